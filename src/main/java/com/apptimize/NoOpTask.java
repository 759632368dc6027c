package com.apptimize;

class NoOpTask extends Counter {

    final NameUtils owner;

    NoOpTask(NameUtils appearanceUtils) {
        this.owner = appearanceUtils;
    }

    @Override
    public void run() {
    }
}
