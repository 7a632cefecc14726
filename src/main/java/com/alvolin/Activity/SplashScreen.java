/*
 * Routes the launch: without both a stored user id and an auth token it opens WelcomeActivity at
 * once; otherwise it shows a progress dialog for SPLASH_DISPLAY_LENGTH milliseconds and then opens
 * HomeActivity.
 */
package com.alvolin.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.alvolin.Helper.Utils;
import com.alvolin.R;

public class SplashScreen extends AppCompatActivity {

    private final int SPLASH_DISPLAY_LENGTH = 1000; // 1 sec delay

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Get data from SharedPreferences
        SharedPreferences preferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        String userId = preferences.getString("user_id", null);
        String authToken = preferences.getString("auth_token", null);
        // Either value missing counts as signed out, so both must be present to reach
        // HomeActivity.
        if (userId == null || authToken == null) {
            // Move to the welcome screen if the user is not authenticated
            startActivity(new Intent(SplashScreen.this, WelcomeActivity.class));
            finish();
        } else {
            Utils.displayDialogwithMessage(SplashScreen.this, "Fetching Details...");
            // Wait 1 second before moving to the home page
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(SplashScreen.this, HomeActivity.class);
                    startActivity(mainIntent);
                    finish();
                    // The dialog is dismissed only after HomeActivity starts and this screen
                    // finishes, so it stays up for the whole delay.
                    Utils.stopProgressDialog();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

}
