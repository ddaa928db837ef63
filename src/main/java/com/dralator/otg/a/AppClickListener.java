/*
 * Forwards a click on one app row to the adapter's OnAppClickListener, passing that row's app map,
 * so the callback learns which app was tapped.
 */
package com.dralator.otg.a;

import android.view.View;

import java.util.HashMap;

class AppClickListener implements View.OnClickListener {

    AppClickListener(OurAppsAdapter.AppViewHolder holder, OurAppsAdapter.OnAppClickListener listener, HashMap<String, String> app) {
        this.holder = holder;
        this.listener = listener;
        this.app = app;
    }

    final OurAppsAdapter.AppViewHolder holder;
    final OurAppsAdapter.OnAppClickListener listener;
    final HashMap<String, String> app;

    @Override
    public void onClick(View v) {
        listener.onAppClick(app);
    }
}
