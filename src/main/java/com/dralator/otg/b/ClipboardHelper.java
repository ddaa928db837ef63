/*
 * Copies plain text to the system clipboard and returns true on success; any exception is sent to
 * ErrorLogger and reported as false instead of being thrown.
 */
package com.dralator.otg.b;

import android.content.Context;

public class ClipboardHelper {

    public boolean copyToClipboard(Context context, String text) {
        try {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            new ErrorLogger().logException(e);
            return false;
        }

    }
}
