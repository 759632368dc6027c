/*
 * Adapts a DataProvider to RequestSupplier by forwarding each getRequest call to it unchanged.
 */
package com.apptimize;

public class ProviderAdapter implements RequestSupplier {

    final DataProvider dataProvider;

    public ProviderAdapter(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Request getRequest() {
        return dataProvider.getRequest();
    }

}
