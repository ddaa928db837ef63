/*
 * Shares text through an ACTION_SEND plain-text intent. If starting it throws, the text is copied
 * to the clipboard, a toast explains why, and the error is logged.
 */
package com.dralator.otg.libs;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dralator.otg.R;

public class Share {
    private Context context;

    public Share(Context context) {
        this.context = context;
    }

    public void txt(String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");

            context.startActivity(sendIntent);
        } catch (Exception e) {
            String no_app_message = context.getString(R.string.no_app_to_share_to);

            // The clipboard note is added to the toast only when the copy succeeded.
            if (new Clipboard().content(context, text)) {
                no_app_message += context.getText(R.string.copied_to_clipboard);
            }
            Toast.makeText(context, no_app_message, Toast.LENGTH_LONG).show();
            new Logger().logError(e);
        }
    }

    public void shareThisApp() {
        // The package name is appended straight after appstore_url with no separator.
        String text = context.getString(R.string.share_this_app_content) + " " + context.getString(R.string.appstore_url) + context.getPackageName();
        txt(text);
    }
}
