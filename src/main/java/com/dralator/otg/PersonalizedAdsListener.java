/*
 * Click listener for the personalized-ads checkbox that passes the checkbox it was created with to
 * SettingsFragment.checkPreference.
 */
package com.dralator.otg;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

class PersonalizedAdsListener implements Preference.OnPreferenceClickListener
{
  final SettingsFragment fragment;
  final CheckBoxPreference preference;

  PersonalizedAdsListener(SettingsFragment fragment, CheckBoxPreference preference)
  {
    this.fragment = fragment;
    this.preference = preference;
  }

  @Override public boolean onPreferenceClick(Preference preference)
  {
    // Uses the checkbox stored at construction, not the clicked preference passed in.
    fragment.checkPreference(this.preference);
    // Returning false marks the click as not handled, so the preference's default click handling
    // still runs.
    return false;
  }
}
