/*
 * Click handler that asks the hosting MainActivity to open the idea screen for the fragment it was
 * given.
 */
package com.dralator.otg;

import android.view.View;

import com.dralator.otg.b.ErrorLogger;

class IdeaClickListener implements View.OnClickListener
{
  // Vars
  final OurAppsFragment fragment;

  /**
   * Constructor
   */
  IdeaClickListener(OurAppsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override public void onClick(View view)
  {
    // A host that is not MainActivity, or a detached fragment with a null activity, throws here;
    // the exception is only logged.
    try
    {
      ((MainActivity)this.fragment.getActivity()).openIdeaScreen();
    }
    catch(Exception e)
    {
      new ErrorLogger().logException(e);
    }
  }
}
