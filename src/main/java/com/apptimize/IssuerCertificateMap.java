/*
 * A HashMap that, when built, holds the issuer name of an X.509 certificate under one fixed key
 * and keeps the certificate in a field. The key text is made once in the static initializer.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

final class IssuerCertificateMap extends HashMap<String, Object> {

    final X509Certificate cert;

    private static final String ISSUER_KEY;

    static {
        // Decodes the obfuscated key.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 51;
                    break;
            }
            // Index i uses the cycle value at i % 5; e.g. index 7 gives 2 and XORs with 62.
            // Applying the same cycle twice gives back the input.
            chars[index] = (char) (chars[index] ^ key);
        }
        ISSUER_KEY = new String(chars).intern();
    }

    IssuerCertificateMap(X509Certificate cert) {
        this.cert = cert;
        // A null certificate throws NullPointerException here, before anything is put in the map.
        put(ISSUER_KEY, cert.getIssuerX500Principal().getName());
    }

}
