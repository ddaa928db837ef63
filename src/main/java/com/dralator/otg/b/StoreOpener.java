package com.dralator.otg.b;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dralator.otg.R;

public class StoreOpener {

    /**
     * Opens the package's page in the store app, or on the store's web site where no app takes
     * the market link.
     */
    public void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.appstore_url) + packageName)));
        }
    }
}
