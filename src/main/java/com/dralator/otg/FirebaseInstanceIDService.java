/*
 * When Firebase refreshes the instance token, it is compared with the one kept in the private
 * "CommonPrefs" preferences and, only if different, stored and handed to an upload.
 */
package com.dralator.otg;

import android.content.SharedPreferences;

import com.dralator.otg.sync.TokenUploader;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private void saveToken(String token) {
        SharedPreferences shprefs = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        if(!shprefs.getString("firebase_token","").equals(token)) {
            SharedPreferences.Editor editor = shprefs.edit();
            editor.putString("firebase_token", token);
            // Clearing firebase_token_sent marks the new token as not yet uploaded.
            editor.putBoolean("firebase_token_sent", false);
            editor.apply();
            // An unchanged token skips this, so repeated refreshes start no upload.
            new TokenUploader(getBaseContext()).upload();
        }
    }

    @Override
    public void onTokenRefresh() {

        String token = FirebaseInstanceId.getInstance().getToken();
        saveToken(token);
    }

}
