/*
 * Puts a string on the system clipboard as a plain-text clip. It returns true on success; any
 * exception is logged and reported as false.
 */
package com.dralator.otg.libs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard {

    public boolean content(Context context, String content) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", content);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            new Logger().logError(e);
            return false;
        }
    }

}
