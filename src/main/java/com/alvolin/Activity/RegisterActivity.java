/*
 * Collects the sign-up fields, checks them locally, and posts them with a profession id to the
 * register endpoint. The static profession and professionId fields carry the pick back from
 * SearchProfessionActivity: onCreate clears them, the picker fills them, and onResume shows the
 * name. A successful response is stored through LoginActivity.saveUserData, then SearchActivity
 * replaces the task so the sign-up screens cannot be reached with back.
 */
package com.alvolin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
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
 * The sign-up form. The profession is picked in SearchProfessionActivity, which sets profession
 * and professionId before it returns. On success the user is stored in USER_PREF and the search
 * screen opens on its Peoples tab.
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * Static so the picker can write them without returning a result intent; because they outlive
     * any one instance, onCreate resets them.
     */
    public static String profession, professionId;

    private EditText etFirstName, etLastName, etUsername, etEmail, etPassword;
    private ImageView ivPassword;
    private RadioButton rbMale, rbFemale;
    private TextView tvProfession;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Clears a pick left from an earlier visit; otherwise a fresh form would pass the
        // profession check without the user choosing one.
        profession = null;
        professionId = null;
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etUsername = findViewById(R.id.etUsername);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        ivPassword = findViewById(R.id.ivPassword);
        rbMale = findViewById(R.id.rbMale);
        rbFemale = findViewById(R.id.rbFemale);
        tvProfession = findViewById(R.id.tvProfession);
        btnRegister = findViewById(R.id.btnRegister);

        ivPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.eyeOpenClosePassword(etPassword, ivPassword);
            }
        });
        tvProfession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, SearchProfessionActivity.class);
                // Started with startActivity rather than for a result, since the pick comes back
                // through the static fields; the from extra marks the request as coming from
                // registration.
                intent.putExtra("from", "register");
                startActivity(intent);
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fname = etFirstName.getText().toString().trim();
                String lname = etLastName.getText().toString().trim();
                String username = etUsername.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                // The password is not trimmed, so spaces around it are sent as typed.
                String password = etPassword.getText().toString();
                // The checks run in order, empty text fields first, then gender, then profession,
                // and only the first failure is shown.
                if (fname.isEmpty() || lname.isEmpty() || username.isEmpty() || email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(RegisterActivity.this, "Fill in all fields", Toast.LENGTH_SHORT).show();
                } else if (!rbMale.isChecked() && !rbFemale.isChecked()) {
                    Toast.makeText(RegisterActivity.this, "Choose gender", Toast.LENGTH_SHORT).show();
                } else if (professionId == null || professionId.isEmpty()) {
                    Toast.makeText(RegisterActivity.this, "Choose profession", Toast.LENGTH_SHORT).show();
                } else {
                    // Gender is M when male is checked and F otherwise; the check before
                    // guarantees that one of the two is checked.
                    register(fname, lname, username, email, password, rbMale.isChecked() ? "M" : "F");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from SearchProfessionActivity: show the profession it set.
        if (profession != null && !profession.isEmpty()) {
            // Runs on every return to the form; before any pick the profession is null, so the
            // label keeps its layout text.
            tvProfession.setText(profession);
        }
    }

    private void register(String fname, String lname, String username, String email, String password, String gender) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fname", fname);
        params.put("lname", lname);
        params.put("username", username);
        params.put("email", email);
        params.put("password", password);
        params.put("gender", gender);
        // Non-empty at this point, since the click handler refuses to call register otherwise.
        params.put("profession_id", professionId);
        new WebRequest().postMethod(RegisterActivity.this, "register", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    try {
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        // Stored with the same keys and the same all-or-nothing commit as a login.
                        LoginActivity.saveUserData(RegisterActivity.this, data);
                        Intent intent = new Intent(RegisterActivity.this, SearchActivity.class);
                        // The from value SignUp tells SearchActivity that it follows a new
                        // registration.
                        intent.putExtra("from", "SignUp");
                        // Clears the task, so back from the next screen cannot return to the form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        // A response without a complete data object stores nothing and shows the
                        // exception dialog.
                        Log.w("ErrorMessage", "" + e.getMessage());
                        Utils.exceptionDialog(RegisterActivity.this);
                    }
                }
            }
        });
    }
}
