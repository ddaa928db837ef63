/*
 * Robolectric tests of the checker screen. Each test fakes the USB state and the USB host feature
 * through shadows before startApp, because the check runs while the screen is created. The tests
 * then read the result views, the device list, the checklist icons, the ad views and the analytics
 * logs. They also read the JSON the app posts to the test backend and the report that export
 * shares or copies.
 */
package com.dralator.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CheckerFragmentTest extends AppTestBase
{
  /**
   * Two devices plus one accessory give three list rows, and the accessory always comes third.
   */
  private static void plugTwoDevicesAndAnAccessory()
  {
    UsbManager usbManager = (UsbManager)app().getSystemService(Context.USB_SERVICE);
    for(String name : new String[]{"Keyboard", "Mouse"})
    {
      UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
      // Shadow.newInstanceOf builds a UsbDevice without running a constructor, so its name fields
      // are set by reflection.
      ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/" + name);
      ReflectionHelpers.setField(device, "mProductName", name);
      shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }
    // The arguments are used in UsbAccessory constructor order: manufacturer, model, description,
    // version, uri and serial.
    shadowOf(usbManager).setAttachedUsbAccessory(new UsbAccessory("Maker", "Dock", "Desk dock", "1", "uri", "42"));
  }

  private static void setUsbHost(boolean available)
  {
    // This turns the FEATURE_USB_HOST system feature on or off for the shadowed package manager.
    shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, available);
  }

  @Test public void checkShowsTheResultDevicesChecklistBuildAndAdAndPostsIt() throws Exception
  {
    plugTwoDevicesAndAnAccessory();
    setUsbHost(true);

    // Nothing is tapped: the checks below show that the check has already run once startApp
    // returns.
    View root = screen(startApp()).getView();

    assertEquals(View.VISIBLE, root.findViewById(R.id.compatible).getVisibility());
    assertEquals(View.GONE, root.findViewById(R.id.not_compatible).getVisibility());
    ListView devices = root.findViewById(R.id.connected_devices_listLV);
    assertEquals(3, devices.getAdapter().getCount());
    for(int i = 0; i < 3; i++)
    {
      TextView line = (TextView)devices.getAdapter().getView(i, null, devices);
      // Rows are numbered from 1 with a "#n " prefix, for example "#2 " for the second row.
      assertTrue(line.getText().toString().startsWith("#" + (i + 1) + " "));
    }
    // The accessory row is "#3 " followed by model, description and the manufacturer in brackets.
    assertEquals("#3 Dock Desk dock (Maker)", ((TextView)devices.getAdapter().getView(2, null, devices)).getText().toString());
    for(int id : new int[]{R.id.details_usbmanager_icon_checked, R.id.details_usbhost_icon_checked, R.id.details_usbdevicelist_checked})
    {
      assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
    }
    assertEquals(View.GONE, root.findViewById(R.id.result_details_checklist_usbhost_nok_container).getVisibility());
    assertEquals(Build.MODEL, text(root, R.id.buildModel));
    // The fingerprint shows each "/" after a line break, so "a/b" shows as "a\n/b".
    assertEquals(Build.FINGERPRINT.replace("/", "\n/"), text(root, R.id.buildFingerprint));

    FrameLayout adContainer = root.findViewById(R.id.adViewNativeContainer);
    assertEquals("Placeholder ad", text(adContainer, R.id.ad_headline));
    // The log items are joined into one string. The trailing space added to each event below keeps
    // a name from matching a longer event name that starts with it.
    String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
    for(String event : new String[]{"ad_unified_native_load", "ad_unified_native_display", "ad_interstitial_loaded"})
    {
      assertTrue(event, events.contains(event + " "));
    }

    // The posted form field "result" holds the JSON report; lastPost returns the latest post to
    // that path.
    JSONObject posted = new JSONObject(lastPost("/otg/result").get("result"));
    assertEquals(Build.MODEL, posted.getString("MODEL"));
    JSONObject result = posted.getJSONObject("Result");
    assertEquals("OK", result.getString("USBManager"));
    assertEquals("OK", result.getString("USBHost"));
    assertEquals("OK", result.getString("USBDeviceList"));
    // The device list inside the JSON uses "- " before each numbered row.
    assertTrue(result.getString("USB Device List").startsWith("- #1 "));
  }

  /**
   * Three taps: open, close, open again. Only one "show" entry may appear in the InterstitialAd
   * log across all of them.
   */
  @Test public void detailsToggleOpensAndClosesAndShowsTheInterstitialOnce()
  {
    View root = screen(startApp()).getView();
    View toggle = root.findViewById(R.id.show_result_details);

    toggle.performClick();
    assertEquals(View.VISIBLE, root.findViewById(R.id.result_details).getVisibility());
    assertEquals(View.VISIBLE, root.findViewById(R.id.show_result_details_opened).getVisibility());
    assertEquals(View.GONE, root.findViewById(R.id.show_result_details_closed).getVisibility());

    toggle.performClick();
    assertEquals(View.GONE, root.findViewById(R.id.result_details).getVisibility());
    assertEquals(View.GONE, root.findViewById(R.id.show_result_details_opened).getVisibility());
    assertEquals(View.VISIBLE, root.findViewById(R.id.show_result_details_closed).getVisibility());

    toggle.performClick();
    assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").stream().filter(item -> item.msg.startsWith("show")).count());
  }

  /**
   * With the host feature off, the not-compatible note, the outline icon and the host note replace
   * the checked icon.
   */
  @Test public void withoutTheHostFeatureTheNoteAndOutlineIconShow()
  {
    setUsbHost(false);

    View root = screen(startApp()).getView();

    assertEquals(View.VISIBLE, root.findViewById(R.id.not_compatible).getVisibility());
    assertEquals(View.VISIBLE, root.findViewById(R.id.details_usbhost_icon_outline).getVisibility());
    assertEquals(View.GONE, root.findViewById(R.id.details_usbhost_icon_checked).getVisibility());
    assertEquals(View.VISIBLE, root.findViewById(R.id.result_details_checklist_usbhost_nok_container).getVisibility());
  }

  @Test public void exportSharesTheReport()
  {
    plugTwoDevicesAndAnAccessory();
    MainActivity activity = startApp();

    // The export item is reached through the options panel, as the action bar builds it, not
    // through a shadow click.
    tapOptionsItem(activity, R.id.toolbar_export);

    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    String report = sent.getStringExtra(Intent.EXTRA_TEXT);
    // The report starts with the checklist title, a blank line and then "USBManager: OK" on its
    // own line.
    assertTrue(report, report.startsWith(activity.getString(R.string.result_details_checklist) + "\n\nUSBManager: OK\n"));
    assertTrue(report, report.contains("USB Device List: - #1 "));
    assertTrue(report, report.contains("\n- #3 Dock Desk dock (Maker)\n"));
    assertTrue(report, report.contains("MODEL: " + Build.MODEL + "\n"));
    // The report ends with the store web address followed by the app package name.
    assertTrue(report, report.endsWith(activity.getString(R.string.appstore_url) + "com.dralator.otg"));
  }

  @Test public void exportWithoutTheUsbServiceKeepsTheDeviceInfo()
  {
    // The activity is built step by step so the USB service can be removed after create() and
    // before the rest of the lifecycle, where the check runs.
    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create();
    Shadow.<ShadowContextImpl>extract(app.get().getBaseContext()).removeSystemService(Context.USB_SERVICE);
    MainActivity activity = app.start().postCreate(null).resume().visible().get();
    idle();

    tapOptionsItem(activity, R.id.toolbar_export);

    String report = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    // With no USB service the device list is NOK, and the device info section still follows
    // straight after it.
    assertTrue(report, report.contains("USBDeviceList: NOK\n\n" + activity.getString(R.string.result_details_device_infos) + "\n\nID: "));
    assertTrue(report, report.contains("MODEL: " + Build.MODEL + "\n"));
  }

  @Test public void exportWithNoAppToShareToCopiesTheReport()
  {
    MainActivity activity = startApp();
    // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
    // resolves the intent, which sends the export down its clipboard path.
    shadowOf(activity.getApplication()).checkActivities(true);

    tapOptionsItem(activity, R.id.toolbar_export);

    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
    String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    assertTrue(copied, copied.startsWith(activity.getString(R.string.result_details_checklist)));
    // The toast text is the two strings joined with nothing in between.
    assertEquals(activity.getString(R.string.no_app_to_share_to) + activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
  }
}
