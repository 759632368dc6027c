/*
 * Each call returns a connection for one upload; a failure to open it is thrown as an IOException.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Where the SDK's events go when they leave the device: opens one connection to the server that takes
 * them for each upload of {@link DefaultControllerDelegate}.
 */
interface UploadConnectionFactory {
    HttpURLConnection openConnection() throws IOException;
}
