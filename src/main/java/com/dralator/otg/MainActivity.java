/*
 * Runs every screen in one fragment container. A fresh start places the checker screen and passes
 * it the stored personalized-ads choice as an argument. Menu items then either open another screen
 * through openScreen, share the app, or go to the default handling. openIdeaScreen is the public
 * entry that other screens use to reach the contact form. The onFragmentInteraction callback
 * required by the two listener interfaces does nothing.
 */
package com.dralator.otg;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dralator.otg.b.ShareHelper;

/**
 * Opens on the OTG check. Screens opened from the menu, or the idea screen, replace the current
 * one on the back stack, so Back returns to the check.
 */
public class MainActivity extends AppCompatActivity implements OurAppsFragment.OnFragmentInteractionListener, ContactFragment.OnFragmentInteractionListener
{
  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // After recreation the fragment manager restores the current screen itself, so the checker is
    // only built when there is no saved state; adding it again would put a second fragment over
    // the restored one.
    if(savedInstanceState == null)
    {
      Bundle arguments = new Bundle();
      // A user who never touched the setting gets true, so personalized ads start on; the value is
      // read only here, so a change reaches the checker on the next fresh start.
      arguments.putBoolean("showPersonalizedAds",
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showPersonalizedAds", true));

      CheckerFragment checker = new CheckerFragment();
      checker.setArguments(arguments);
      getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, checker).commit();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    // Unknown ids return the superclass result directly; the three known ids skip that and reach
    // the final return true.
    if(item.getItemId() == R.id.menu_our_apps) openScreen(new OurAppsFragment());
    else if(item.getItemId() == R.id.menu_share_app) new ShareHelper(this).shareApp();
    else if(item.getItemId() == R.id.menu_settings) openScreen(new SettingsFragment());
    else return super.onOptionsItemSelected(item);

    return true;
  }

  public void openIdeaScreen()
  {
    openScreen(new ContactFragment());
  }

  private void openScreen(Fragment fragment)
  {
    getSupportFragmentManager().beginTransaction()
      .replace(R.id.fragment_container, fragment)
      .addToBackStack(null)
      .commit();
  }

  @Override public void onFragmentInteraction(Uri uri)
  {
  }
}
