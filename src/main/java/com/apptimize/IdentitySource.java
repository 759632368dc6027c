/*
 * Looks up the source's name in the request's value provider and returns that value, or null when
 * the provider has no entry for the name.
 */
package com.apptimize;

/**
 * A condition source reading an identity property of the request (app key, device id, user id,
 * app version) through its getter of the given name.
 */
class IdentitySource extends ConditionSource {
    IdentitySource(String name) {
        super(name);
    }

    @Override
    Object lookup(Request request) {
        ValueProvider provider = request.getValueProvider();
        return provider.contains(name) ? provider.get(name) : null;
    }
}
