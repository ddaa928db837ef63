/*
 * Shares text through the system share sheet. If no app can take it, the text is copied to the
 * clipboard and a toast tells the user.
 */
package com.dralator.otg.b;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dralator.otg.R;

public class ShareHelper {
    private Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void shareApp() {
        // The package name is appended directly to the store URL string, with no separator.
        shareText(context.getString(R.string.share_this_app_content) + " " + context.getString(R.string.appstore_url) + context.getPackageName());
    }

    public void shareText(String text) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, text);
            i.setType("text/plain");
            context.startActivity(i);
        } catch (Exception e) {
            String msg = context.getString(R.string.no_app_to_share_to);
            boolean copied = new ClipboardHelper().copyToClipboard(context, text);

            // The clipboard notice is added only when the copy worked, so the toast never claims a
            // copy that failed.
            if (copied)
                msg += context.getText(R.string.copied_to_clipboard);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            new ErrorLogger().logException(e);
        }
    }
}
