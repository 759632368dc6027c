/*
 * Task whose run does nothing; it only holds a reference to its image loader.
 */
package com.apptimize;

class NoOpTask extends Task {

    final ImageLoader owner;

    NoOpTask(ImageLoader imageLoader) {
        this.owner = imageLoader;
    }

    @Override
    public void run() {
    }
}
