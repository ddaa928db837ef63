/*
 * Robolectric tests of the our-apps screen. Each test opens it from the menu, then checks the grid
 * of apps, the ping posted to the test backend when an app is tapped, and the store intent, which
 * falls back to the store web page when only a browser can open it. It also checks that the idea
 * button's word is drawn, and that the no-internet layout replaces the grid offline or when the
 * ping fails.
 */
package com.dralator.otg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class OurAppsFragmentTest extends AppTestBase
{
  private static MainActivity openOurApps()
  {
    MainActivity activity = startApp();
    shadowOf(activity).clickMenuItem(R.id.menu_our_apps);
    idle();
    return activity;
  }

  @Test public void gridShowsTheAppsAndATapPingsAndOpensTheStorePage()
  {
    MainActivity activity = openOurApps();

    RecyclerView grid = activity.findViewById(R.id.ourAppsRV);
    assertEquals(View.VISIBLE, grid.getVisibility());
    // Three apps are listed, with Torch first and Bubble level second.
    assertEquals(3, grid.getAdapter().getItemCount());
    View torch = firstApp(grid);
    assertEquals("Torch", text(torch, R.id.appName));
    assertEquals("Bubble level", text(grid.getChildAt(1), R.id.appName));

    // Tapping an app both pings the backend and opens that app's store page; idle() lets the
    // ping's main-thread work finish.
    torch.performClick();
    idle();

    // The ping's "extra" names the screen and the tapped package, joined by " > ".
    assertEquals("our-apps > com.dralator.torch", lastPost("/ping/otg").get("extra"));
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.dralator.torch", store.getDataString());
  }

  /**
   * A RecyclerView only creates child views during layout, so the grid is measured and laid out at
   * exactly 1080 by 1920 before reading its first child.
   */
  private static View firstApp(RecyclerView grid)
  {
    grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 1080, 1920);
    return grid.getChildAt(0);
  }

  /**
   * NATIVE graphics mode is needed for window.draw to produce real pixels that can be counted.
   */
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void ideaButtonShowsItsWordReadably()
  {
    MainActivity activity = openOurApps();
    View button = activity.findViewById(R.id.idea_btn);
    View window = activity.getWindow().getDecorView();
    ArrayList<View> words = new ArrayList<>();
    // Exactly one view may show "Idea", and its top-left corner must match the button's, so the
    // word is the button's own text.
    window.findViewsWithText(words, "Idea", View.FIND_VIEWS_WITH_TEXT);
    assertEquals(1, words.size());
    int[] wordAt = new int[2], buttonAt = new int[2];
    words.get(0).getLocationInWindow(wordAt);
    button.getLocationInWindow(buttonAt);
    assertArrayEquals(buttonAt, wordAt);

    Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(shot));
    // Every pixel inside the button's bounds whose colour equals text_on_accent is counted; more
    // than 20 means the word is drawn in that colour.
    int textColor = activity.getColor(R.color.text_on_accent), textPixels = 0;
    for (int x = buttonAt[0]; x < buttonAt[0] + button.getWidth(); x++)
      for (int y = buttonAt[1]; y < buttonAt[1] + button.getHeight(); y++)
        if (shot.getPixel(x, y) == textColor) textPixels++;
    assertTrue(textPixels > 20);
  }

  @Test public void withoutAStoreAppTheStoreWebPageOpens()
  {
    MainActivity activity = openOurApps();
    String webPage = activity.getString(R.string.appstore_url) + "com.dralator.torch";
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "com.example.browser";
    browser.activityInfo.name = "Browser";
    // Only the web address resolves, to a browser entry. With checkActivities(true) the market
    // link throws ActivityNotFoundException, so StoreOpener falls back to the web page.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
    shadowOf(activity.getApplication()).checkActivities(true);

    firstApp(activity.findViewById(R.id.ourAppsRV)).performClick();

    assertEquals(webPage, shadowOf(activity).getNextStartedActivity().getDataString());
  }

  /**
   * Offline, the screen has no grid at all, and its root's first child is the alert text.
   */
  @Test public void offlineShowsTheNoInternetLayout()
  {
    goOffline();

    MainActivity activity = openOurApps();

    assertNull(activity.findViewById(R.id.ourAppsRV));
    TextView alert = (TextView)((ViewGroup)screen(activity).getView()).getChildAt(0);
    assertEquals(activity.getString(R.string.no_internet_message), alert.getText().toString());
  }

  @Test public void aFailedPingShowsTheNoInternetLayout() throws Exception
  {
    MainActivity activity = startApp();

    // The screen is opened while the backend is down, so its ping fails and the grid is never
    // shown.
    withBackendStopped(() -> {
      shadowOf(activity).clickMenuItem(R.id.menu_our_apps);
      idle();
    });

    assertNull(activity.findViewById(R.id.ourAppsRV));
  }
}
