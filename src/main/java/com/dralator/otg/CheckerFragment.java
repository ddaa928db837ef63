/*
 * Checks whether the device can act as a USB host, shows the result with any connected devices and
 * the build details, then sends a JSON summary to the server. onCreate reads the personalized-ads
 * argument; onCreateView sets up the ads and calls checkUsbCompatibility. That call fills
 * usbManager, the availability flags and, through loadUsbDevices and loadAccessories, the two
 * device lists. The views, buildDeviceInfo, getResultText and the upload task all read this state
 * afterwards, so they rely on the check having run first in onCreateView. The export menu item and
 * the details toggle pass the fragment itself to their click listeners.
 */
package com.dralator.otg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import com.dralator.otg.a.DeviceListAdapter;
import com.dralator.otg.b.AdsManager;
import com.dralator.otg.b.ErrorLogger;
import com.dralator.otg.b.NetworkChecker;
import com.dralator.otg.b.ServerClient;

public class CheckerFragment extends Fragment
{
  //--- Vars ---
  private View rootView;
  /**
   * Looked up again on each menu build in onCreateOptionsMenu.
   */
  private MenuItem exportMenuItem;

  /**
   * Null until checkUsbCompatibility runs. It stays null if the system service lookup fails, and
   * then the device lists are never loaded.
   */
  private UsbManager usbManager;

  /**
   * Set to true once the USB system service is obtained, and to false if it is null.
   */
  private boolean usbManagerAvailable;
  /**
   * Stays false if the USB manager is missing, because the check returns before the feature query.
   * It also keeps its old value if the query throws.
   */
  private boolean usbHostAvailable;
  /**
   * Set only after the first getDeviceList call returns without throwing. While it is false,
   * buildDeviceInfo writes "NOK" and no device list.
   */
  private boolean deviceListChecked;
  /**
   * Set only once getAccessoryList has returned without throwing.
   */
  private boolean accessoriesChecked;
  /**
   * Holds USB devices followed by accessories. Every entry has a "name" key; only USB devices also
   * have vendor_id and product_id. Stays null when the USB manager is missing.
   */
  private ArrayList<HashMap<String, String>> usbDevices;
  /**
   * One map per accessory with the keys manufacturer, description, model and serial.
   */
  private ArrayList<HashMap<String, String>> accessories;

  /**
   * These three are assigned only when at least one device or accessory was found.
   */
  private LinearLayout connectedDevicesLayout;
  private ListView connectedDevicesList;
  private DeviceListAdapter deviceListAdapter;

  private LinearLayout showDetailsButton;
  /**
   * Package-private, so other classes in this package can reach these details views and the
   * open/closed state; detailsVisible starts as closed.
   */
  LinearLayout resultDetailsLayout;
  ImageView detailsOpenedIcon;
  ImageView detailsClosedIcon;
  boolean detailsVisible = false;

  AdsManager adManager;
  /**
   * Read from the fragment arguments in onCreate, which runs before onCreateView passes it to the
   * ad manager.
   */
  private boolean showPersonalizedAds;

  /**
   * Posts the buildDeviceInfo JSON as the "result" field to Config.SERVER_RESULT. onPreExecute
   * runs on the UI thread before doInBackground and creates the helpers that doInBackground uses.
   * Nothing is reported back and a failed send is not retried.
   */
  public class UploadResultTask extends AsyncTask<Void, Integer, Void>
  {
    private NetworkChecker networkChecker;
    private ServerClient webClient;
    private Context context;

    @Override protected Void doInBackground(Void... voids)
    {
      try
      {
        HashMap<String, String> postData = new HashMap<String, String>();
        // The JSON is built from the fields that checkUsbCompatibility set in onCreateView before
        // this task was started.
        postData.put("result", buildDeviceInfo().toString());

        // Short-circuit: the ping is skipped when there is no connection, and nothing is posted
        // unless both checks pass.
        if(networkChecker.isConnected() && webClient.pingDefault())
        {
          webClient.post(Config.SERVER_RESULT, postData);
        }
      }
      catch(Exception e)
      {
        // Every failure, including a network error, is only logged; the task still ends normally.
        new ErrorLogger().logException(e);
      }

      return null;
    }
    @Override protected void onPreExecute()
    {
      super.onPreExecute();

      // The context is taken here on the UI thread so both helpers share it.
      context = getContext();
      networkChecker = new NetworkChecker(context);
      webClient = new ServerClient(context);
    }
    @Override protected void onPostExecute(Void aVoid) { super.onPostExecute(aVoid); }
  }

  /**
   Loads plugged USB accessories in an array
   */
  private void loadAccessories()
  {
    // A new list on each call, so running it again replaces the earlier results instead of
    // appending to them.
    accessories = new ArrayList<>();

    // USB Accessories list
    try
    {
      // getAccessoryList may return null when nothing is attached; the null check below handles
      // that.
      UsbAccessory[] accessoryList = usbManager.getAccessoryList();
      // Set before the list is read, so an empty or null list still counts as checked.
      accessoriesChecked = true;

      // List is not empty
      if(accessoryList != null && accessoryList.length > 0)
      {
        // For each item in list
        for(UsbAccessory accessory : accessoryList)
        {
          // Build item map
          HashMap<String, String> accessoryMap = new HashMap<>();
          // String.valueOf turns a null field into the text "null", so every key is always
          // present.
          accessoryMap.put("manufacturer", String.valueOf(accessory.getManufacturer()));
          accessoryMap.put("description", String.valueOf(accessory.getDescription()));
          accessoryMap.put("model", String.valueOf(accessory.getModel()));
          accessoryMap.put("serial", String.valueOf(accessory.getSerial()));
          accessories.add(accessoryMap);
        }
      }
    }
    catch(Exception e)
    {
      new ErrorLogger().logException(e);
    }
  }

  /**
   * Puts ten Build fields at the top level and a "Result" sub-object with "OK" or "NOK" for each
   * check. If a put throws, the partly filled object is still returned. For example, two devices
   * named "#1 A" and "#2 B" give a "USB Device List" of "- #1 A\n- #2 B".
   */
  private JSONObject buildDeviceInfo()
  {
    JSONObject deviceInfo = new JSONObject();

    try
    {
      // System info
      deviceInfo.put("ID", Build.ID);
      deviceInfo.put("DEVICE", Build.DEVICE);
      deviceInfo.put("MODEL", Build.MODEL);
      deviceInfo.put("PRODUCT", Build.PRODUCT);
      deviceInfo.put("BRAND", Build.BRAND);
      deviceInfo.put("MANUFACTURER", Build.MANUFACTURER);
      deviceInfo.put("FINGERPRINT", Build.FINGERPRINT);
      deviceInfo.put("DISPLAY", Build.DISPLAY);
      deviceInfo.put("HOST", Build.HOST);
      deviceInfo.put("HARDWARE", Build.HARDWARE);

      // Detailed sub-section
      JSONObject deviceInfoResult = new JSONObject();

      // USBManager line
      if(usbManagerAvailable)
      {
        deviceInfoResult.put("USBManager", "OK");
      }
      else
      {
        deviceInfoResult.put("USBManager", "NOK");
      }

      // USBHost line
      if(usbHostAvailable)
      {
        deviceInfoResult.put("USBHost", "OK");
      }
      else
      {
        deviceInfoResult.put("USBHost", "NOK");
      }

      // USB Devices list
      if(deviceListChecked)
      {
        deviceInfoResult.put("USBDeviceList", "OK");

        // USB Device List
        String usbDeviceList = "";
        // usbDevices is non-null here because loadUsbDevices creates it before deviceListChecked
        // can become true.
        for(int i = 0; i < this.usbDevices.size(); i++)
        {
          // A newline goes only between entries. With no devices the value stays "", which
          // getResultText then skips.
          if(!usbDeviceList.equals("")) usbDeviceList += "\n";
          usbDeviceList += "- " + this.usbDevices.get(i).get("name");
        }

        // This key, with spaces, holds the names; "USBDeviceList" holds the status flag.
        deviceInfoResult.put("USB Device List", usbDeviceList);
      }
      else
      {
        // When the list could not be read, no "USB Device List" key is written at all.
        deviceInfoResult.put("USBDeviceList", "NOK");
      }

      deviceInfo.put("Result", deviceInfoResult);
    }
    catch(Exception e)
    {
      new ErrorLogger().logException(e);
    }

    return deviceInfo;
  }

  /**
   * Builds the shareable plain-text report: a checklist header, the three flags, the optional
   * device list, a device-info header, the ten Build fields and a store-link footer. It is not
   * private, so other classes in this package can call it.
   */
  final String getResultText()
  {
    String resultDetails = "";
    try
    {
      resultDetails = getString(R.string.result_details_checklist) + "\n\n";
      JSONObject deviceInfo = buildDeviceInfo();
      // Throws if buildDeviceInfo failed before adding "Result"; the catch then keeps only the
      // checklist header.
      JSONObject deviceInfoResult = deviceInfo.getJSONObject("Result");

      resultDetails += "USBManager: " + deviceInfoResult.getString("USBManager") + "\n";
      resultDetails += "USBHost: " + deviceInfoResult.getString("USBHost") + "\n";
      resultDetails += "USBDeviceList: " + deviceInfoResult.getString("USBDeviceList") + "\n";
      // The device list line is left out when the list is empty or could not be read.
      if(!deviceInfoResult.optString("USB Device List").equals(""))
      {
        resultDetails += "USB Device List: " + deviceInfoResult.getString("USB Device List") + "\n";
      }

      resultDetails += "\n" + getString(R.string.result_details_device_infos) + "\n\n";
      resultDetails += "ID: " + deviceInfo.getString("ID") + "\n";
      resultDetails += "DEVICE: " + deviceInfo.getString("DEVICE") + "\n";
      resultDetails += "MODEL: " + deviceInfo.getString("MODEL") + "\n";
      resultDetails += "PRODUCT: " + deviceInfo.getString("PRODUCT") + "\n";
      resultDetails += "BRAND: " + deviceInfo.getString("BRAND") + "\n";
      resultDetails += "MANUFACTURER: " + deviceInfo.getString("MANUFACTURER") + "\n";
      resultDetails += "FINGERPRINT: " + deviceInfo.getString("FINGERPRINT") + "\n";
      resultDetails += "DISPLAY: " + deviceInfo.getString("DISPLAY") + "\n";
      resultDetails += "HOST: " + deviceInfo.getString("HOST") + "\n";
      resultDetails += "HARDWARE: " + deviceInfo.getString("HARDWARE") + "\n";
    }
    catch(Exception e)
    {
      new ErrorLogger().logException(e);
    }

    // Outside the try, so the footer is added even after a partial report. The package name is
    // appended directly to the store URL string.
    resultDetails += "\n" + getContext().getText(R.string.results_using) + " " + getContext().getString(R.string.appstore_url) + getContext().getPackageName();

    return resultDetails;
  }

  /**
   USB Devices List
   */
  private void loadUsbDevices()
  {
    // Numbers USB devices and then accessories in one sequence. For example, two devices and one
    // accessory give "#1 …", "#2 …" and "#3 model description (manufacturer)".
    usbDevices = new ArrayList<>();
    // Not reset between the two loops, so accessory numbers continue after the device numbers.
    int lineNbr = 1;

    // USB Devices list
    try
    {
      // This first call acts as a probe. If it throws, deviceListChecked stays false and the loop
      // is skipped, but accessories are still loaded below.
      usbManager.getDeviceList();
      deviceListChecked = true;

      // List is not empty
      if(usbManager.getDeviceList().values().size() > 0)
      {
        // For each item in list
        for(UsbDevice usbDevice : usbManager.getDeviceList().values())
        {
          // Build item map
          HashMap<String, String> usbDeviceMap = new HashMap<>();
          usbDeviceMap.put("vendor_id", String.valueOf(usbDevice.getVendorId()));
          usbDeviceMap.put("product_id", String.valueOf(usbDevice.getProductId()));
          // getProductName needs API 21 (LOLLIPOP). Older versions use getDeviceName instead, and
          // a null product name becomes "null" in the text.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
          {
            usbDeviceMap.put("name", "#" + lineNbr + " " + usbDevice.getProductName());
          }
          else
          {
            usbDeviceMap.put("name", "#" + lineNbr + " " + usbDevice.getDeviceName());
          }
          usbDevices.add(usbDeviceMap);
          lineNbr++;
        }
      }
    }
    catch(Exception e)
    {
      new ErrorLogger().logException(e);
    }

    // Runs even if reading the device list failed, so accessories can still be listed.
    loadAccessories();

    // Add accessories into USBDevices list
    if(accessories != null && accessories.size() > 0)
    {
      for(HashMap<String, String> accessory : accessories)
      {
        // Build item map
        HashMap<String, String> usbAccessoryMap = new HashMap<>();
        // Accessory entries carry only a display name, which is all the adapter and the report
        // read.
        usbAccessoryMap.put("name",
          "#" + lineNbr + " " +
            accessory.get("model") + " " +
            accessory.get("description") + " (" +
            accessory.get("manufacturer") + ")");
        usbDevices.add(usbAccessoryMap);
        lineNbr++;
      }
    }
  }

  /**
   Checks USB Compatibility

   1/ Tests the availability of UsbManager
   2/ Tests the availability of USB Host feature
   3/ Tests if the list of plugged devices is accessible
   4/ Tests if the list of plugged USB accessories is accessible

   @return bool OTG compatibility
   */
  private boolean checkUsbCompatibility()
  {
    try
    {
      // Init vars
      usbManager = (UsbManager)getContext().getSystemService(Context.USB_SERVICE);
    }
    catch(Exception e)
    {
      new ErrorLogger().logException(e);
    }

    // Check if USB Manager API is available
    if(usbManager == null)
    {
      // Returning here leaves both lists null and usbHostAvailable and deviceListChecked false.
      usbManagerAvailable = false;
      return false;
    }
    else
    {
      usbManagerAvailable = true;
    }

    // Check if USB Host feature is available
    try
    {
      // If this throws, usbHostAvailable keeps its earlier value, which is false on first use.
      usbHostAvailable = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }
    catch(Exception e)
    {
      new ErrorLogger().logException(e);
    }

    // Sets deviceListChecked, accessoriesChecked, usbDevices and accessories, which the return
    // expression below reads.
    loadUsbDevices();

    // Test
    return (this.usbDevices != null && this.usbDevices.size() > 0) ||
      (this.accessories != null && this.accessories.size() > 0) ||
      (usbManagerAvailable && usbHostAvailable && (deviceListChecked || accessoriesChecked));
  }

  @Override public void onDetach()
  {
    super.onDetach();
  }

  /**
   * Order matters: the ads are set up, checkUsbCompatibility runs inside the
   * compatible/not-compatible lookup, then the fields it set drive the views, and the upload
   * starts last.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Without this, onCreateOptionsMenu is not called and the export item never appears.
    setHasOptionsMenu(true);

    try
    {
      // Set title
      getActivity().setTitle(getString(R.string.app_name));
      ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
    }
    catch(Exception e)
    {
      new ErrorLogger().logException(e);
    }

    // Get fragment's layout
    rootView = inflater.inflate(R.layout.fragment_default, container, false);

    // AdMob
    adManager = new AdsManager(
      getContext(),
      rootView,
      getString(R.string.admob_app_id)
    );

    // The value comes from the arguments read in onCreate. It is false when there are no
    // arguments or no such key.
    adManager.setPersonalizedAds(showPersonalizedAds);
    // Both ad requests use the personalized setting applied just above.
    adManager.loadInterstitial(getString(R.string.admob_ad_id_otg_inter));
    adManager.loadNativeAd(R.id.adViewNativeContainer, R.layout.admob_native_advanced, getString(R.string.admob_ad_id_otg_native_goo));

    // Show "compatible" or "not compatible" layout according to checkUsbCompatibility() result
    rootView.findViewById(
      (checkUsbCompatibility() ? R.id.compatible : R.id.not_compatible)
    ).setVisibility(View.VISIBLE);

    // Show connected devices/accessories list if exists
    connectedDevicesLayout = rootView.findViewById(R.id.connected_devices_list);
    // usbDevices already contains the accessories, so it is the only list handed to the adapter.
    if(
      (this.usbDevices != null && this.usbDevices.size() > 0) ||
      (this.accessories != null && this.accessories.size() > 0)
    )
    {
      connectedDevicesLayout.setVisibility(View.VISIBLE);
      connectedDevicesList = rootView.findViewById(R.id.connected_devices_listLV);
      deviceListAdapter = new DeviceListAdapter(this.usbDevices);
      connectedDevicesList.setAdapter(deviceListAdapter);
    }

    // Displays USB Details
    if(usbManagerAvailable)
    {
      // Each check shows exactly one of two icons: a check mark when it passed, an outline when it
      // failed.
      rootView.findViewById(R.id.details_usbmanager_icon_checked)
        .setVisibility(View.VISIBLE);
    }
    else
    {
      rootView.findViewById(R.id.details_usbmanager_icon_outline)
        .setVisibility(View.VISIBLE);
    }
    if(usbHostAvailable)
    {
      rootView.findViewById(R.id.details_usbhost_icon_checked)
        .setVisibility(View.VISIBLE);
    }
    else
    {
      rootView.findViewById(R.id.details_usbhost_icon_outline)
        .setVisibility(View.VISIBLE);
      // The extra USB host explanation is shown only when that feature is missing.
      rootView.findViewById(R.id.result_details_checklist_usbhost_nok_container)
        .setVisibility(View.VISIBLE);
    }
    if(deviceListChecked)
    {
      rootView.findViewById(R.id.details_usbdevicelist_checked)
        .setVisibility(View.VISIBLE);
    }
    else
    {
      rootView.findViewById(R.id.details_usbdevicelist_outline)
        .setVisibility(View.VISIBLE);
    }

    // Display system infos
    try
    {
      // Shows each Build field in its own TextView. The fingerprint is broken before every "/", so
      // "a/b" is shown as "a" and "/b" on two lines. A failed lookup stops the remaining fields
      // and is logged.
      JSONObject deviceInfo = buildDeviceInfo();

      ((TextView)rootView.findViewById(R.id.buildID))
        .setText(deviceInfo.getString("ID"));
      ((TextView)rootView.findViewById(R.id.buildDevice))
        .setText(deviceInfo.getString("DEVICE"));
      ((TextView)rootView.findViewById(R.id.buildModel))
        .setText(deviceInfo.getString("MODEL"));
      ((TextView)rootView.findViewById(R.id.buildProduct))
        .setText(deviceInfo.getString("PRODUCT"));
      ((TextView)rootView.findViewById(R.id.buildBrand))
        .setText(deviceInfo.getString("BRAND"));
      ((TextView)rootView.findViewById(R.id.buildManufacturer))
        .setText(deviceInfo.getString("MANUFACTURER"));
      ((TextView)rootView.findViewById(R.id.buildFingerprint))
        .setText(deviceInfo.getString("FINGERPRINT").replace("/", "\n/"));
      ((TextView)rootView.findViewById(R.id.buildDisplay))
        .setText(deviceInfo.getString("DISPLAY"));
      ((TextView)rootView.findViewById(R.id.buildHost))
        .setText(deviceInfo.getString("HOST"));
      ((TextView)rootView.findViewById(R.id.buildHardware))
        .setText(deviceInfo.getString("HARDWARE"));
    }
    catch(Exception e)
    {
      new ErrorLogger().logException(e);
    }

    // Details toggle button
    if(rootView.findViewById(R.id.show_result_details)!=null)
    {
      // Results details
      resultDetailsLayout = rootView.findViewById(R.id.result_details);
      // These views are set only when the toggle button exists in the layout; otherwise they stay
      // null.
      detailsOpenedIcon = rootView.findViewById(R.id.show_result_details_opened);
      detailsClosedIcon = rootView.findViewById(R.id.show_result_details_closed);

      showDetailsButton = rootView.findViewById(R.id.show_result_details);
      // The listener receives the fragment and works with the details views assigned just above.
      showDetailsButton.setOnClickListener(new ResultDetailsClickListener(this));
    }

    // Started on each view creation, so every time the view is rebuilt another result is sent.
    new UploadResultTask().execute();

    return rootView;
  }

  @Override public void onAttach(Context context)
  {
    super.onAttach(context);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
  {
    // The export item must exist in checker_menu, because findItem returning null would make the
    // calls below throw.
    menuInflater.inflate(R.menu.checker_menu, menu);
    super.onCreateOptionsMenu(menu, menuInflater);

    // Looked up in each new menu build: an item kept from an earlier build no longer shows.
    exportMenuItem = menu.findItem(R.id.toolbar_export);

    exportMenuItem.setVisible(true);
    // Gets the fragment so the export action can reach its report.
    exportMenuItem.setOnMenuItemClickListener(new ExportMenuClickListener(this));
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // getBoolean returns false when the key is absent; with no arguments the field keeps its
    // default of false.
    if(getArguments()!=null) this.showPersonalizedAds = getArguments().getBoolean("showPersonalizedAds");
  }
}
