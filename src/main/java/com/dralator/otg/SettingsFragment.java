package com.dralator.otg;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.r;

import com.dralator.otg.b.ErrorLogger;

public class SettingsFragment extends r
{
  /**
   * The cast and the listener setup are outside the try, so a missing "showPersonalizedAds" key is
   * not caught here.
   */
  @Override public void c(Bundle savedInstanceState)
  {
    super.c(savedInstanceState);

    try
    {
      e(R.xml.preferences);
    }catch (Exception e)
    {
      new ErrorLogger().logException(e);
    }

    // Personalized ads preference
    CheckBoxPreference personalizedAdsPref = (CheckBoxPreference)a("showPersonalizedAds");

    // Applied once here and again on every click through PersonalizedAdsListener.
    checkPreference(personalizedAdsPref);

    // Listen for it to fire click events.
    personalizedAdsPref.a(new PersonalizedAdsListener(this, personalizedAdsPref));
  }

  @Override public void a(Bundle savedInstanceState, String rootKey)
  {

  }

  protected void checkPreference(CheckBoxPreference preference)
  {
    // Always passes true, whatever the current state.
    preference.c(Boolean.valueOf(true));
  }
}
