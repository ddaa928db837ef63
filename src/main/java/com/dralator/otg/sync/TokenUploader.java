/*
 * upload() starts an AsyncTask so the post runs off the main thread. The task reads the token from
 * the CommonPrefs store, posts it to Config.SERVER_TOKEN, and on any answer other than ok only
 * logs it, leaving firebase_token_sent unchanged.
 */
package com.dralator.otg.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.HashMap;

import com.dralator.otg.Config;
import com.dralator.otg.b.ErrorLogger;
import com.dralator.otg.b.ResponseParser;
import com.dralator.otg.b.ServerClient;

/**
 * Posts the saved Firebase token to the server and marks it sent when the server answers ok.
 */
public class TokenUploader
{
  private Context context;

  public TokenUploader(Context context)
  {
    this.context = context;
  }

  public void upload()
  {
    new UploadTokenTask().execute();
  }

  private class UploadTokenTask extends AsyncTask<Void, Void, Void>
  {
    @Override protected Void doInBackground(Void... voids)
    {
      SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
      HashMap<String, String> postData = new HashMap<String, String>();
      // With no saved token an empty string is posted.
      postData.put("token", prefs.getString("firebase_token", ""));

      // The parser strips line ends first, so a reply of "ok\n" still matches "ok".
      String response = new ResponseParser().parse(new ServerClient(context).post(Config.SERVER_TOKEN, postData));
      if(response.equals("ok"))
      {
        prefs.edit().putBoolean("firebase_token_sent", true).apply();
      }
      else
      {
        new ErrorLogger().logMessage("Token upload failed: " + response);
      }

      return null;
    }
  }
}
