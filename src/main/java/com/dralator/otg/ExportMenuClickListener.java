/*
 * Menu-item listener that shares the checker fragment's plain-text result through ShareHelper,
 * then returns true so the menu treats the click as handled.
 */
package com.dralator.otg;

import android.view.MenuItem;

import com.dralator.otg.b.ShareHelper;

class ExportMenuClickListener implements MenuItem.OnMenuItemClickListener
{
  // Vars
  final CheckerFragment fragment;

  /**
   * Constructor
   */
  ExportMenuClickListener(CheckerFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * Shares the plain-text report.
   */
  @Override public boolean onMenuItemClick(MenuItem menuItem)
  {
    new ShareHelper(this.fragment.getContext()).shareText(this.fragment.getResultText());
    return true;
  }
}
