/*
 * Handles a tap on an app in the list: when online it sends a ping tagged with the app's package
 * name, then it always opens that package's store page.
 */
package com.dralator.otg;

import java.util.HashMap;

import com.dralator.otg.a.OurAppsAdapter;
import com.dralator.otg.b.NetworkChecker;
import com.dralator.otg.b.ServerClient;
import com.dralator.otg.b.StoreOpener;

class OurAppClickListener implements OurAppsAdapter.OnAppClickListener
{
  // Vars
  final OurAppsFragment fragment;

  /**
   Constructor
   */
  OurAppClickListener(OurAppsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override public void onAppClick(HashMap<String, String> appInfos)
  {
    // Check internet connection and ping server
    NetworkChecker networkChecker = new NetworkChecker(this.fragment.getContext());
    // Only the ping depends on the connection; the store page below opens either way.
    if(networkChecker.isConnected()){
      ServerClient webClient = new ServerClient(this.fragment.getContext());
      // The tag is "our-apps > " plus the package name, for example "our-apps > x.y".
      webClient.pingAsync("our-apps > " + appInfos.get("appPackageName"));
    }

    // Open store page
    new StoreOpener().openStorePage(this.fragment.getContext(), appInfos.get("appPackageName"));
  }
}
