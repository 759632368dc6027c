/*
 * Maps each key to a file in the app's cache directory and reads it as a CachedConfig made from
 * the file's modification time and its UTF-8 text. loadCachedConfig consumes the file, removing it
 * after a successful read. loadLatestConfig only reads, so the file survives for later calls. The
 * environment arguments are not consulted.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * DeviceCache's state files in the app's cache directory. A file reads back as a CachedConfig:
 * its last change is the date and its text the details. A cached config is read once (the file
 * is deleted as it is read, which is also how old files are cleaned up); the latest config stays.
 */
final class ConfigStorage {
    private static final String TAG = ConfigStorage.class.getSimpleName();

    private ConfigStorage() {
    }

    static File getDirectory(Context context) {
        return context.getCacheDir();
    }

    static File getFile(Context context, String key) {
        return new File(getDirectory(context), key);
    }

    static CachedConfig loadCachedConfig(Context context, Environment environment, String key) {
        File file = getFile(context, key);
        CachedConfig config = read(file);
        if (config != null) {
            // Only a successful read deletes the file, so a missing or unreadable file stays as it
            // was.
            file.delete();
        }
        return config;
    }

    static CachedConfig loadLatestConfig(Context context, Environment environment, String key) {
        return read(getFile(context, key));
    }

    private static CachedConfig read(File file) {
        // A missing path or a directory gives null without touching the disk further.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The whole file is read into memory and decoded as UTF-8.
            return new CachedConfig(new Date(file.lastModified()),
                    new String(CryptoUtils.readAllBytes(new FileInputStream(file)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Read errors are logged with the file name and then treated like a missing file.
            ApptimizeLogger.warning(TAG, file.getName(), e);
            return null;
        }
    }
}
