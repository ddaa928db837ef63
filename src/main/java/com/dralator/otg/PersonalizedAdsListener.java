package com.dralator.otg;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

class PersonalizedAdsListener implements Preference.d_2
{
  final SettingsFragment fragment;
  final CheckBoxPreference preference;

  PersonalizedAdsListener(SettingsFragment fragment, CheckBoxPreference preference)
  {
    this.fragment = fragment;
    this.preference = preference;
  }

  /**
   * Every click runs checkPreference again on the same preference.
   */
  @Override public boolean a(Preference preference)
  {
    fragment.checkPreference(this.preference);
    return false;
  }
}
