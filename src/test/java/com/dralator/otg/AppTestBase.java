package com.dralator.otg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the backend stand-in once, points otg.server at it, and runs AsyncTasks inline. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
  static final BackendServer backend = startBackend();

  private static BackendServer startBackend()
  {
    BackendServer server = new BackendServer();
    try { server.start(); }
    catch(IOException e) { throw new IllegalStateException(e); }
    System.setProperty("otg.server", server.address());
    return server;
  }

  @Before public void runTasksInline()
  {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  static MainActivity startApp()
  {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    idle();
    return activity;
  }

  static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static Fragment screen(MainActivity activity)
  {
    return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  /** Builds the options menu as the action bar does and taps the item, as its listener sees it. */
  static void tapOptionsItem(MainActivity activity, int id)
  {
    MenuBuilder menu = new MenuBuilder(activity);
    activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
    menu.performIdentifierAction(id, 0);
  }

  /** The text of the TextView with that id under root. */
  static String text(View root, int id)
  {
    return ((TextView)root.findViewById(id)).getText().toString();
  }

  static Context app()
  {
    return RuntimeEnvironment.getApplication();
  }

  static void goOffline()
  {
    shadowOf((ConnectivityManager)app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  static Map<String, String> lastPost(String path)
  {
    List<Map<String, String>> posts = backend.received(path);
    return posts.isEmpty() ? null : posts.get(posts.size() - 1);
  }

  /** Runs the step with the backend stand-in stopped, then starts it again on the same port. */
  static void withBackendStopped(Runnable step) throws IOException
  {
    backend.stop();
    try { step.run(); }
    finally { backend.start(); }
  }
}
