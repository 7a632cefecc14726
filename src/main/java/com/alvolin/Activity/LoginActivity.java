/*
 * Checks the username and password fields locally, then posts them to the login endpoint through
 * WebRequest. On a successful response, saveUserData copies each USER_KEYS field of the data
 * object into the USER_PREF preferences, and HomeActivity replaces the whole task. saveUserData is
 * static and package-visible, so RegisterActivity stores a new account through the same code and
 * keys.
 */
package com.alvolin.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with username and password. On success the user is stored in USER_PREF and the home
 * feed opens; a refusal shows the server's message.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText etUsername, etPassword;
    private ImageView ivPassword;
    private Button btnLogin;

    /**
     * The keys every screen reads from USER_PREF, all kept as Strings.
     */
    private static final String[] USER_KEYS = {"user_id", "auth_token", "user_name", "name", "profile_picture", "cover_picture", "is_verified", "is_vip", "post_count", "follower_count", "following_count"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        ivPassword = findViewById(R.id.ivPassword);
        btnLogin = findViewById(R.id.btnLogin);

        ivPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles whether the password is shown, updating the eye icon passed along with
                // the field.
                Utils.eyeOpenClosePassword(etPassword, ivPassword);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString().trim();
                // The username is trimmed but the password is not, so spaces around the password
                // are sent as typed.
                String password = etPassword.getText().toString();
                // The checks run in order, so one tap shows at most one message: an empty username
                // first, then an empty password.
                if (username.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Enter username", Toast.LENGTH_SHORT).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Enter password", Toast.LENGTH_SHORT).show();
                } else {
                    login(username, password);
                }
            }
        });
        findViewById(R.id.tvSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up is pushed on top of this screen, so back returns here.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    private void login(String username, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        new WebRequest().postMethod(LoginActivity.this, "login", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                // Only a success is handled in this listener; a refusal is left to WebRequest.
                if (isSuccess) {
                    try {
                        // If the data object is missing, getJSONObject throws and control reaches
                        // the catch, which shows the exception dialog.
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        // The user is stored before HomeActivity starts, so the next screen reads
                        // the new session.
                        saveUserData(LoginActivity.this, data);
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        // NEW_TASK with CLEAR_TASK removes the sign-in screens from the back
                        // stack, so back from home cannot return to login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        Log.w("ErrorMessage", "" + e.getMessage());
                        Utils.exceptionDialog(LoginActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Writes the signed-in user (the data object of login or register) into USER_PREF.
     */
    static void saveUserData(Activity activity, JSONObject data) throws JSONException {
        // Opens the private preferences file named USER_PREF, which other screens read for the
        // user and NavAdapter clears on logout.
        SharedPreferences.Editor editor = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        for (String key : USER_KEYS) {
            // getString throws on a missing key before commit is reached, so a partial set of
            // edits is never written. Numbers and booleans are coerced to text; e.g. a
            // follower_count of 12 is stored as "12".
            editor.putString(key, data.getString(key));
        }
        // commit writes synchronously, so the values are on disk before the next activity reads
        // them.
        editor.commit();
        Log.w("UserSaved", "" + data.getString("user_name"));
    }
}
