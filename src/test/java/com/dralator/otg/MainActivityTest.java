/*
 * Robolectric tests of MainActivity navigation and settings. The tests open menu screens through
 * shadow menu clicks or a real touch, press Back to return to the checker, check that the share
 * intent carries the store link, and follow the personalized-ads setting into the ad request log
 * of later starts. The main looper is idled after each step so fragment transactions finish.
 */
package com.dralator.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTestBase
{
  @Test public void startsOnTheCheckWithTheActionBarTitled()
  {
    MainActivity activity = startApp();

    assertTrue(screen(activity) instanceof CheckerFragment);
    assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
  }

  @Test public void eachMenuScreenOpensAndBackReturnsToTheCheck()
  {
    MainActivity activity = startApp();

    // Each menu screen must replace the checker and set its own title; after Back the checker must
    // be current again.
    shadowOf(activity).clickMenuItem(R.id.menu_our_apps);
    idle();
    assertTrue(screen(activity) instanceof OurAppsFragment);
    assertEquals(activity.getString(R.string.our_apps_title), activity.getSupportActionBar().getTitle().toString());
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle();
    assertTrue(screen(activity) instanceof CheckerFragment);

    shadowOf(activity).clickMenuItem(R.id.menu_settings);
    idle();
    assertTrue(screen(activity) instanceof SettingsFragment);
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle();
    assertTrue(screen(activity) instanceof CheckerFragment);
  }

  @Test public void shareThisAppSendsTheStoreLink()
  {
    MainActivity activity = startApp();

    shadowOf(activity).clickMenuItem(R.id.menu_share_app);

    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals(activity.getString(R.string.share_this_app_content) + " " + activity.getString(R.string.appstore_url) + "com.dralator.otg",
      sent.getStringExtra(Intent.EXTRA_TEXT));
  }

  /**
   * This dispatches a real touch at the button's centre instead of calling performClick, so the
   * test fails if another view covers the button at that point.
   */
  @Test public void ideaButtonOpensTheContactForm()
  {
    MainActivity activity = startApp();
    shadowOf(activity).clickMenuItem(R.id.menu_our_apps);
    idle();

    View button = activity.findViewById(R.id.idea_btn);
    int[] at = new int[2];
    button.getLocationInWindow(at);
    // The centre is found from the window position plus half the size, for example a 200 px wide
    // button at x 100 gets x 200.
    float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
    View window = activity.getWindow().getDecorView();
    window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    // The up event comes 50 ms after the down event at the same point, so together they read as a
    // tap.
    window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    idle();

    assertTrue(screen(activity) instanceof ContactFragment);
  }

  /**
   * An ad request carrying "npa=1" means non-personalized ads, so its presence in the latest log
   * entry tracks the setting.
   */
  @Test public void personalizedAdsChoiceReachesTheNextCheck()
  {
    MainActivity activity = startApp();
    assertFalse(lastAdRequest().contains("npa=1"));

    shadowOf(activity).clickMenuItem(R.id.menu_settings);
    idle();
    SettingsFragment settings = (SettingsFragment)screen(activity);
    assertTrue(((CheckBoxPreference)settings.findPreference("showPersonalizedAds")).isChecked());
    // The first preference row is the showPersonalizedAds checkbox, and clicking it turns the
    // stored value from true to false.
    settings.getListView().getChildAt(0).performClick();
    idle();
    assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("showPersonalizedAds", true));
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle();

    // A new activity reads the preference again, so its ad request now carries "npa=1".
    startApp();
    assertTrue(lastAdRequest().contains("npa=1"));

    // commit() writes at once, so the next start sees true.
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("showPersonalizedAds", true).commit();
    startApp();
    assertFalse(lastAdRequest().contains("npa=1"));
  }

  /**
   * This returns the message of the newest InterstitialAd log entry and fails if there is none.
   */
  private static String lastAdRequest()
  {
    List<ShadowLog.LogItem> loads = ShadowLog.getLogsForTag("InterstitialAd");
    assertFalse(loads.isEmpty());
    return loads.get(loads.size() - 1).msg;
  }
}
