/*
 * Robolectric tests of the token refresh service. Each refresh starts the service with the
 * instance-id event intent, idles the main looper, and returns the CommonPrefs store, where the
 * tests check the saved token and the firebase_token_sent flag. They also check the token post
 * recorded by the test backend.
 */
package com.dralator.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirebaseInstanceIDServiceTest extends AppTestBase
{
  /**
   * This is the event intent that the manifest must route to FirebaseInstanceIDService.
   */
  private static final Intent REFRESH = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage("com.dralator.otg");

  private static SharedPreferences refreshToken()
  {
    // startCommand(0, 1) passes no flags and start id 1.
    Robolectric.buildService(FirebaseInstanceIDService.class, REFRESH).create().startCommand(0, 1);
    idle();
    return app().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
  }

  @Test public void aNewTokenIsSavedAndUploadedOnce()
  {
    // The first service that resolves the intent must be this one, which shows the manifest
    // registers it.
    assertEquals(FirebaseInstanceIDService.class.getName(),
      app().getPackageManager().queryIntentServices(REFRESH, 0).get(0).serviceInfo.name);
    String token = FirebaseInstanceId.getInstance().getToken();

    SharedPreferences prefs = refreshToken();

    assertEquals(token, prefs.getString("firebase_token", null));
    assertEquals(token, lastPost("/token/otg").get("token"));
    assertTrue(prefs.getBoolean("firebase_token_sent", false));

    // The flag is now set, so a second refresh must not post the token again; the count stays the
    // same.
    int posts = backend.received("/token/otg").size();
    refreshToken();
    assertEquals(posts, backend.received("/token/otg").size());
  }

  @Test public void aFailedUploadLeavesTheTokenUnsent() throws Exception
  {
    // With the backend stopped the post fails, so the flag stays false.
    withBackendStopped(() -> assertFalse(refreshToken().getBoolean("firebase_token_sent", false)));
  }
}
