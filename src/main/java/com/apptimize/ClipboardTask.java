/*
 * Task that sets the given ClipData as the primary clip through the system ClipboardManager,
 * reached through the context it holds.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts the data on the device's clipboard (AppUtils.runAndWait runs it and waits).
 */
class ClipboardTask extends Task {
    final Context context;
    final ClipData data;
    final String tag;

    ClipboardTask(Context context, ClipData data, String tag) {
        this.context = context;
        this.data = data;
        this.tag = tag;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces any primary clip that was there before.
        clipboard.setPrimaryClip(data);
    }
}
