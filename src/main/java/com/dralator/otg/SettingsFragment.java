package com.dralator.otg;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.dralator.otg.b.ErrorLogger;

public class SettingsFragment extends PreferenceFragmentCompat
{
  /**
   * The lookup and the listener setup are outside the try, so a missing "showPersonalizedAds" key
   * is not caught here.
   */
  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    try
    {
      addPreferencesFromResource(R.xml.preferences);
    }catch (Exception e)
    {
      new ErrorLogger().logException(e);
    }

    // Personalized ads preference
    CheckBoxPreference personalizedAdsPref = findPreference("showPersonalizedAds");

    // Applied once here and again on every click through PersonalizedAdsListener.
    checkPreference(personalizedAdsPref);

    // Listen for it to fire click events.
    personalizedAdsPref.setOnPreferenceClickListener(new PersonalizedAdsListener(this, personalizedAdsPref));
  }

  @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
  {

  }

  protected void checkPreference(CheckBoxPreference preference)
  {
    // Always passes true, whatever the current state.
    preference.callChangeListener(true);
  }
}
