/*
 * Checks whether the phone can act as a USB host (OTG), shows the verdict with a checklist, the
 * connected USB devices and the build details, and sends the same result to the server.
 * onCreateView drives this: isOTG fills usbManager, the status flags and the devices and
 * accessories lists. The later steps read that shared state (the device list, the checklist icons,
 * getDetails and the upload task), so isOTG must run first. getDetails puts the build fields and
 * the checklist into one JSON object, which the detail TextViews, the export text from
 * getDetailsFlat and UpdateResults all reuse. Ads are a banner loaded with a personalization flag
 * taken from the arguments, plus an interstitial shown once on the first details toggle.
 */
package com.dralator.otg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralator.otg.a.DeviceListAdapter;
import com.dralator.otg.b.NetworkChecker;
import com.dralator.otg.libs.HttpHandler;
import com.dralator.otg.libs.Logger;
import com.dralator.otg.libs.Share;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OTGCheckerFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private View rootView;
    private InterstitialAd mInterstitialAd;
    private AdView adViewBan;
    /**
     * Read from the arguments in onCreate; it is false when no arguments were set, which leads to
     * non-personalized banner ads.
     */
    private boolean showPersonalizedAds;
    /**
     * Set once the interstitial has been shown, so later toggles of the details panel do not show
     * it again for this fragment instance.
     */
    private boolean interAdShown = false;
    private UsbManager usbManager;
    /**
     * Status flags set by isOTG and its helpers; each one feeds both a checklist icon and the JSON
     * result.
     */
    private boolean USBManagerOK;
    private boolean USBHostOK;
    private boolean USBDeviceListOK;
    private boolean USBAccessoriesListOK;
    private LinearLayout show_result_details;
    private LinearLayout result_details;
    private LinearLayout connected_devices_list;
    private ListView connected_devices_listLV;
    private DeviceListAdapter adapter;
    /**
     * Rows for the device list adapter; after getDevicesAndAccessories it holds the USB devices
     * followed by the accessories, and each row has a "name" key.
     */
    private ArrayList<HashMap<String, String>> devices;
    /**
     * Accessory data with manufacturer, description, model and serial keys, filled by
     * getAccessories.
     */
    private ArrayList<HashMap<String, String>> accessories;
    private ImageView result_details_opened;
    private ImageView result_details_closed;
    private MenuItem appBarExportBtn;

    public OTGCheckerFragment() {
    }

    /**
     * Stores showPersonalizedAds in the arguments bundle, so onCreate restores the choice when the
     * fragment is recreated.
     */
    public static OTGCheckerFragment newInstance(boolean showPersonalizedAds) {
        OTGCheckerFragment fragment = new OTGCheckerFragment();
        Bundle args = new Bundle();
        args.putBoolean("showPersonalizedAds", showPersonalizedAds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showPersonalizedAds = getArguments().getBoolean("showPersonalizedAds");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the export item appears.
        setHasOptionsMenu(true);
        // ActionBar title
        try {
            getActivity().setTitle(getString(R.string.app_name));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
        } catch (Exception e) {
            Logger log = new Logger();
            log.logError(e);
        }
        // If smartphone is compatible / error and retry button
        rootView = inflater.inflate(R.layout.fragment_default, container, false);

        // Ads
        MobileAds.initialize(getContext(), getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.admob_ad_id_otg_inter));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {

                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }
        });
        adViewBan = (AdView) rootView.findViewById(R.id.adViewBan);
        Bundle extras = new Bundle();
        // With personalization off, the AdMob network extra "npa" set to "1" requests
        // non-personalized ads; with it on, the extras bundle is sent empty.
        if (!showPersonalizedAds) {
            extras.putString("npa", "1");
        }
        AdRequest rq = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adViewBan.loadAd(rq);

        // isOTG must run here, before the device list and the checklist below, because it sets the
        // flags and lists they read. Exactly one of the compatible and not_compatible layouts is
        // made visible.
        if (isOTG()) {
            RelativeLayout compatible = (RelativeLayout) rootView.findViewById(R.id.compatible);
            compatible.setVisibility(View.VISIBLE);

        } else {
            RelativeLayout not_compatible = (RelativeLayout) rootView.findViewById(R.id.not_compatible);
            not_compatible.setVisibility(View.VISIBLE);

        }
        // If USB device(s) connected
        connected_devices_list = (LinearLayout) rootView.findViewById(R.id.connected_devices_list);
        // The panel shows when either list is non-empty; the adapter gets only devices because
        // getDevicesAndAccessories has already appended the accessory rows to it.
        if ((devices != null && devices.size() > 0) || (accessories != null && accessories.size() > 0)) {
            connected_devices_list.setVisibility(View.VISIBLE);
            connected_devices_listLV = (ListView) rootView.findViewById(R.id.connected_devices_listLV);
            // adapter
            adapter = new DeviceListAdapter(devices);
            connected_devices_listLV.setAdapter(adapter);
        }

        // Checklist
        if (USBManagerOK) {
            rootView.findViewById(R.id.details_usbmanager_icon_checked).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.details_usbmanager_icon_outline).setVisibility(View.VISIBLE);
        }
        if (USBHostOK) {
            rootView.findViewById(R.id.details_usbhost_icon_checked).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.details_usbhost_icon_outline).setVisibility(View.VISIBLE);
            LinearLayout requirement_usbhost = (LinearLayout) rootView.findViewById(R.id.result_details_checklist_usbhost_nok_container);
            requirement_usbhost.setVisibility(View.VISIBLE);
        }
        if (USBDeviceListOK) {
            rootView.findViewById(R.id.details_usbdevicelist_checked).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.details_usbdevicelist_outline).setVisibility(View.VISIBLE);
        }

        // Get smartphone details
        try {
            // Any missing key or view stops this block, so the remaining fields stay unset; the
            // error is only logged.
            JSONObject details = getDetails();
            TextView buildID = (TextView) rootView.findViewById(R.id.buildID);
            buildID.setText(details.getString("ID"));

            TextView buildDevice = (TextView) rootView.findViewById(R.id.buildDevice);
            buildDevice.setText(details.getString("DEVICE"));

            TextView buildModel = (TextView) rootView.findViewById(R.id.buildModel);
            buildModel.setText(details.getString("MODEL"));

            TextView buildProduct = (TextView) rootView.findViewById(R.id.buildProduct);
            buildProduct.setText(details.getString("PRODUCT"));

            TextView buildBrand = (TextView) rootView.findViewById(R.id.buildBrand);
            buildBrand.setText(details.getString("BRAND"));

            TextView buildManufacturer = (TextView) rootView.findViewById(R.id.buildManufacturer);
            buildManufacturer.setText(details.getString("MANUFACTURER"));

            TextView buildFingerprint = (TextView) rootView.findViewById(R.id.buildFingerprint);
            // A fingerprint such as "a/b/c" becomes "a", "/b" and "/c" on three lines, so the long
            // value breaks at its parts.
            buildFingerprint.setText(details.getString("FINGERPRINT").replace("/", "\n/"));

            TextView buildDisplay = (TextView) rootView.findViewById(R.id.buildDisplay);
            buildDisplay.setText(details.getString("DISPLAY"));

            TextView buildHost = (TextView) rootView.findViewById(R.id.buildHost);
            buildHost.setText(details.getString("HOST"));

            TextView buildHardware = (TextView) rootView.findViewById(R.id.buildHardware);
            buildHardware.setText(details.getString("HARDWARE"));

        } catch (Exception e) {
            Logger log = new Logger();
            log.logError(e);
        }

        // Device details (ic_show_less_arrow)
        if (rootView.findViewById(R.id.show_result_details) != null) {
            result_details = (LinearLayout) rootView.findViewById(R.id.result_details);
            result_details_opened = (ImageView) rootView.findViewById(R.id.show_result_details_opened);
            result_details_closed = (ImageView) rootView.findViewById(R.id.show_result_details_closed);
            show_result_details = (LinearLayout) rootView.findViewById(R.id.show_result_details);
            show_result_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click flips the panel between GONE and VISIBLE and swaps the two arrow
                    // icons to match.
                    if (result_details.getVisibility() == View.GONE) {
                        result_details.setVisibility(View.VISIBLE);
                        result_details_closed.setVisibility(View.GONE);
                        result_details_opened.setVisibility(View.VISIBLE);
                    } else {
                        result_details.setVisibility(View.GONE);
                        result_details_opened.setVisibility(View.GONE);
                        result_details_closed.setVisibility(View.VISIBLE);
                    }

                    // Interstitial, shown only once
                    if (mInterstitialAd.isLoaded() && !interAdShown) {
                        interAdShown = true;
                        mInterstitialAd.show();
                    }
                }
            });
        }
        // Save result
        UpdateResults u = new UpdateResults();
        u.execute();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.checker_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // MenuItems
        appBarExportBtn = menu.findItem(R.id.toolbar_export);
        // The export item shares the plain-text report from getDetailsFlat through Share;
        // returning true marks the click as handled.
        appBarExportBtn.setVisible(true);
        appBarExportBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Share s = new Share(getContext());
                s.txt(getDetailsFlat());
                return true;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns true when a USB manager exists and either some device or accessory is attached, or
     * the host feature is present and at least one list call succeeded. Example: with no host
     * feature but one device attached, the result is true. With the host feature, nothing attached
     * and a working device list call, it is also true. A null manager returns false at once,
     * before the other flags are set.
     */
    private boolean isOTG() {
        try {
            usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        } catch (Exception e) {
            Logger log = new Logger();
            log.logError(e);
        }

        // getSystemService can return null
        if (usbManager == null) {
            USBManagerOK = false;
            return false;
        } else {
            USBManagerOK = true;
        }
        try {
            // If hasSystemFeature throws, USBHostOK keeps its previous value, which is false for a
            // new fragment.
            USBHostOK = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        } catch (Exception e) {
            Logger log = new Logger();
            log.logError(e);
        }

        // If USB device(s) connected
        getDevicesAndAccessories();
        if ((devices != null && devices.size() > 0) || (accessories != null && accessories.size() > 0)) {
            return true;
        } else if (USBManagerOK && USBHostOK && (USBDeviceListOK || USBAccessoriesListOK)) { // ... but no USB device connected
            return true;
        }
        return false;
    }

    // Devices
    private void getDevicesAndAccessories() {
        devices = new ArrayList<>();
        // Running number shown in front of each name; it starts at 1 and continues into the
        // accessory rows.
        int nb_devices = 1;
        // Classic USB devices (keypads, audio devices...)
        try {
            // This first call only tests that getDeviceList does not throw; USBDeviceListOK is set
            // right after it, so an exception leaves the flag unset.
            usbManager.getDeviceList();
            USBDeviceListOK = true;
            if (usbManager.getDeviceList().values().size() > 0) { // Connected devices
                for (UsbDevice device : usbManager.getDeviceList().values()) {
                    HashMap<String, String> this_device = new HashMap<String, String>();
                    this_device.put("vendor_id", String.valueOf(device.getVendorId()));
                    this_device.put("product_id", String.valueOf(device.getProductId()));
                    // getProductName exists only from Lollipop on, so older systems use the device
                    // name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this_device.put("name", "#" + nb_devices + " " + device.getProductName());
                    } else {
                        this_device.put("name", "#" + nb_devices + " " + device.getDeviceName());
                    }
                    devices.add(this_device);
                    nb_devices++;
                }
            }
        } catch (Exception e) {
            Logger log = new Logger();
            log.logError(e);
        }

        // USB accessories
        getAccessories();
        // Accessory numbering continues from the devices: with two devices named X and Y the rows
        // are "#1 X" and "#2 Y", and the first accessory becomes "#3 model description
        // (manufacturer)".
        int nb_accessories = nb_devices;
        if (accessories != null && accessories.size() > 0) {
            for (HashMap<String, String> accessory : accessories) {
                HashMap<String, String> this_accessory = new HashMap<String, String>();
                this_accessory.put("name", "#" + nb_accessories + " " + accessory.get("model") + " " + accessory.get("description") + " (" + accessory.get("manufacturer") + ")");
                devices.add(this_accessory);
                nb_accessories++;
            }
        }
    }

    // Accessories
    private void getAccessories() {
        accessories = new ArrayList<>();
        try {
            UsbAccessory[] accessoryList = usbManager.getAccessoryList();
            // Set once getAccessoryList returns without throwing, even when it returns null or an
            // empty array.
            USBAccessoriesListOK = true;
            if (accessoryList != null && accessoryList.length > 0) {
                for (UsbAccessory accessory : accessoryList) {
                    HashMap<String, String> structure = new HashMap<String, String>();
                    // String.valueOf turns a null field into the text "null" instead of failing.
                    structure.put("manufacturer", String.valueOf(accessory.getManufacturer()));
                    structure.put("description", String.valueOf(accessory.getDescription()));
                    structure.put("model", String.valueOf(accessory.getModel()));
                    structure.put("serial", String.valueOf(accessory.getSerial()));
                    accessories.add(structure);
                }
            }
        } catch (Exception e) {
            Logger log = new Logger();
            log.logError(e);
        }
    }

    // Build details
    private JSONObject getDetails() {
        JSONObject details = new JSONObject();
        try {
            // Build
            details.put("ID", Build.ID);
            details.put("DEVICE", Build.DEVICE);
            details.put("MODEL", Build.MODEL);
            details.put("PRODUCT", Build.PRODUCT);
            details.put("BRAND", Build.BRAND);
            details.put("MANUFACTURER", Build.MANUFACTURER);
            details.put("FINGERPRINT", Build.FINGERPRINT);
            details.put("DISPLAY", Build.DISPLAY);
            details.put("HOST", Build.HOST);
            details.put("HARDWARE", Build.HARDWARE);
            // Result
            JSONObject result = new JSONObject();
            // Each check is stored as the text "OK" or "NOK".
            if (USBManagerOK) result.put("USBManager", "OK");
            else result.put("USBManager", "NOK");
            if (USBHostOK) result.put("USBHost", "OK");
            else result.put("USBHost", "NOK");
            if (USBDeviceListOK) { // Result UsbManager.getDeviceList()
                result.put("USBDeviceList", "OK");
                // Device names are joined as lines that start with "- ", so two rows give "- #1
                // X\n- #2 Y". The "USB Device List" key is only added when the device list call
                // succeeded.
                String d = "";
                for (int i = 0; i < devices.size(); i++) {
                    if (!d.equals("")) d += "\n";
                    d += "- " + devices.get(i).get("name");
                }
                result.put("USB Device List", d);
            } else {
                result.put("USBDeviceList", "NOK");
            }
            details.put("Result", result);
        } catch (Exception e) {
            Logger log = new Logger();
            log.logError(e);
        }
        return details;
    }

    // Build details
    private String getDetailsFlat() {
        String ret = "";
        try {
            ret = getString(R.string.result_details_checklist) + "\n\n";
            // Build Result
            JSONObject details = getDetails();
            JSONObject result = details.getJSONObject("Result");
            ret += "USBManager: " + result.getString("USBManager") + "\n";
            ret += "USBHost: " + result.getString("USBHost") + "\n";
            ret += "USBDeviceList: " + result.getString("USBDeviceList") + "\n";
            // optString returns "" for a missing key, so the device list line is skipped when the
            // list is empty or absent.
            if (!result.optString("USB Device List").equals(""))
                ret += "USB Device List: " + result.getString("USB Device List") + "\n";
            // Build Details
            ret += "\n" + getString(R.string.result_details_device_infos) + "\n\n";
            ret += "ID: " + details.getString("ID") + "\n";
            ret += "DEVICE: " + details.getString("DEVICE") + "\n";
            ret += "MODEL: " + details.getString("MODEL") + "\n";
            ret += "PRODUCT: " + details.getString("PRODUCT") + "\n";
            ret += "BRAND: " + details.getString("BRAND") + "\n";
            ret += "MANUFACTURER: " + details.getString("MANUFACTURER") + "\n";
            ret += "FINGERPRINT: " + details.getString("FINGERPRINT") + "\n";
            ret += "DISPLAY: " + details.getString("DISPLAY") + "\n";
            ret += "HOST: " + details.getString("HOST") + "\n";
            ret += "HARDWARE: " + details.getString("HARDWARE") + "\n";
        } catch (Exception e) {
            Logger log = new Logger();
            log.logError(e);
        }
        // The footer with the store link and the package name is appended even when building the
        // body failed.
        ret += "\n" + getContext().getText(R.string.results_using) + " " + getContext().getString(R.string.appstore_url) + getContext().getPackageName();
        return ret;
    }

    // Update results to server
    public class UpdateResults extends AsyncTask<Void, Integer, Void> {
        private Context context;
        private NetworkChecker web;
        private HttpHandler http;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The helpers are built in onPreExecute on the UI thread, where getContext is read
            // while the fragment is attached.
            context = getContext();
            web = new NetworkChecker(context);
            http = new HttpHandler(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HashMap<String, String> postData = new HashMap<String, String>();
                // getDetails runs on the background thread and reads the flags and lists that
                // isOTG set before the task started.
                postData.put("result", getDetails().toString());
                // The post is sent only when the phone is online and pingServer returns true;
                // otherwise the result is dropped, and any exception is only logged.
                if (web.isConnected() && http.pingServer()) {
                    http.SendPostData(Config.SERVER_RESULT, postData);
                }
            } catch (Exception e) {
                Logger log = new Logger();
                log.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
