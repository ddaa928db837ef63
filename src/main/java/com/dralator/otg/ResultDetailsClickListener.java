package com.dralator.otg;

import android.view.View;

class ResultDetailsClickListener implements View.OnClickListener
{
  // Vars
  final CheckerFragment fragment;
  private boolean interstitialShown = false;

  /**
   * Constructor
   */
  ResultDetailsClickListener(CheckerFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * Opens or closes the details and swaps the arrows. The interstitial is shown on the first tap
   * that finds it loaded, and never again.
   */
  @Override public void onClick(View view)
  {
    fragment.detailsVisible = !fragment.detailsVisible;
    fragment.resultDetailsLayout.setVisibility(fragment.detailsVisible ? View.VISIBLE : View.GONE);
    fragment.detailsOpenedIcon.setVisibility(fragment.detailsVisible ? View.VISIBLE : View.GONE);
    fragment.detailsClosedIcon.setVisibility(fragment.detailsVisible ? View.GONE : View.VISIBLE);

    if(!interstitialShown && fragment.adManager.isInterstitialLoaded())
    {
      interstitialShown = true;
      fragment.adManager.showInterstitial();
    }
  }
}
