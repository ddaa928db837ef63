/*
 * Shows a grid of other apps fetched from the server. onCreateView checks the connection and pings
 * the server first; only on success does it inflate the grid layout, create the empty apps list
 * and start LoadAppsTask, otherwise it shows the no-internet layout. LoadAppsTask shows a progress
 * dialog that cannot be cancelled, parses the server JSON into apps in the background, then closes
 * the dialog and calls showAppGrid to attach an adapter and grid manager. onAttach requires the
 * host to implement OnFragmentInteractionListener.
 */
package com.dralator.otg;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import com.dralator.otg.a.OurAppsAdapter;
import com.dralator.otg.b.ColumnCalculator;
import com.dralator.otg.b.NetworkChecker;
import com.dralator.otg.b.ErrorLogger;
import com.dralator.otg.b.ServerClient;

public class OurAppsFragment extends Fragment
{
  /**
   *---------- Vars ----------
   **/

  private View rootView;
  private ServerClient webClient;
  private NetworkChecker networkChecker;
  private Dialog loadingDialog;
  private JSONObject appsJson;
  /**
   * Created in onCreateView before the task starts. Each entry has "appPackageName", "iconUrl" and
   * one "nameXX" key per language found.
   */
  private ArrayList<HashMap<String, String>> apps;
  private RecyclerView recyclerView;
  private FloatingActionButton ideaButton;

  /**
   * Must run only after apps, recyclerView and webClient are set in onCreateView, since every step
   * uses them.
   */
  private class LoadAppsTask extends AsyncTask<Void, Void, Void>
  {
    @Override protected Void doInBackground(Void... voids)
    {
      // The response must be an object with an "apps" array. Any parse or key error stops the loop
      // and keeps the entries added so far.
      try
      {
        // Retrieve our apps JSON List...
        appsJson = new JSONObject(webClient.postWithDefaults(Config.SERVER_OTHER_APPS));

        // ...and build apps ArrayList
        for(int i = 0; i < appsJson.getJSONArray("apps").length(); i++)
        {
          JSONObject appJSON = appsJson.getJSONArray("apps").getJSONObject(i);
          HashMap<String, String> appItemMap = new HashMap<String, String>();

          // A key such as "name_fr" is stored as "nameFR"; languages missing from the JSON get no
          // key.
          for(String lang : new String[]{"ar", "de", "en", "es", "fa", "fr", "hi", "in", "it", "ja", "ko", "pl", "pt", "ru", "th", "tr", "vi", "zh"})
          {
            if(appJSON.has("name_"+lang))
            {
              appItemMap.put("name"+lang.toUpperCase(), appJSON.getString("name_"+lang));
            }
          }

          // getString throws when package_name or icon_url is missing, which drops this app and
          // all later ones.
          appItemMap.put("appPackageName", appJSON.getString("package_name"));
          appItemMap.put("iconUrl", appJSON.getString("icon_url"));

          // Filled on the background thread; onPostExecute reads it on the UI thread only after
          // this method has returned.
          apps.add(appItemMap);
        }
      }
      catch(Exception e)
      {
        new ErrorLogger().logException(e);
      }

      return null;
    }
    @Override protected void onPreExecute()
    {
      super.onPreExecute();

      // Get "please wait" string
      final String pleaseWait = getText(R.string.please_wait).toString();

      loadingDialog = new ProgressDialog(getContext());
      loadingDialog.setTitle(pleaseWait);
      // Cannot be cancelled, so only onPostExecute closes it.
      loadingDialog.setCancelable(false);
      loadingDialog.show();
    }
    @Override protected void onPostExecute(Void aVoid)
    {
      super.onPostExecute(aVoid);

      // Action
      try
      {
        if(loadingDialog != null && loadingDialog.isShowing())
        {
          loadingDialog.dismiss();
        }

        // Runs even after a failed load, showing whatever apps holds, which may be nothing.
        showAppGrid();
      }
      catch(Exception e)
      {
        new ErrorLogger().logException(e);
      }
    }
  }

  private void showAppGrid()
  {
    try
    {
      recyclerView.invalidate();

      // The adapter shares the apps list, and each tap goes to an OurAppClickListener bound to
      // this fragment.
      OurAppsAdapter adapter = new OurAppsAdapter(
        getContext(),
        apps,
        new OurAppClickListener(this)
      );

      // Columns calculator
      int columns = new ColumnCalculator().calculateColumns(getContext(), 360);

      // Create the layout manager
      GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);

      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(adapter);
    }
    catch(Exception e)
    {
      new ErrorLogger().logException(e);
    }
  }

  /**
   * Throws if the host activity does not implement the marker interface, so the fragment cannot
   * attach to any other host.
   */
  @Override public void onAttach(Context context)
  {
    super.onAttach(context);
    if(context instanceof OnFragmentInteractionListener)
    {
      listener = (OnFragmentInteractionListener)context;
    }
    else
    {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override public void onDetach()
  {
    super.onDetach();
    // Cleared so the fragment holds no reference to the host after detaching.
    listener = null;
  }

  private OnFragmentInteractionListener listener;

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Set title (Our Apps)
    try {
      getActivity().setTitle(getString(R.string.our_apps_title));
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.our_apps_title));
    }catch (Exception e){new ErrorLogger().logException(e); }

    networkChecker = new NetworkChecker(getContext());
    webClient = new ServerClient(getContext());

    // Both checks run before any layout is inflated; the ping is skipped when there is no
    // connection.
    if(networkChecker.isConnected() && webClient.ping("our-apps"))
    {
      // Inflate layout
      rootView = inflater.inflate(R.layout.fragment_our_apps, container, false);

      // Idea button
      ideaButton = rootView.findViewById(R.id.idea_btn);
      ideaButton.setOnClickListener(new IdeaClickListener(this));

      // Must exist before the task starts, because doInBackground adds to it.
      apps = new ArrayList<>();

      recyclerView = rootView.findViewById(R.id.ourAppsRV);
      recyclerView.setVisibility(View.VISIBLE);

      new LoadAppsTask().execute();
    }
    else
    {
      // This layout has no grid and no idea button, and no load is started.
      rootView = inflater.inflate(R.layout.alert_no_internet, container, false);
    }

    return rootView;
  }

  /**
   * Empty marker interface; onAttach checks only that the host implements it.
   */
  public interface OnFragmentInteractionListener {}
}
