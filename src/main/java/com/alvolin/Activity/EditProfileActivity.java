/*
 * Runs a profile settings screen that loads the signed-in user's profile and privacy settings from
 * the server, lets the user unlock and edit fields, and posts the changes back. onCreate reads the
 * stored session, starts the profile and privacy GET requests, and then binds views and click
 * handlers. The reply handlers fill shared fields such as countryId, professionId, language and
 * the privacy strings, which later saves send back. Bottom sheets handle privacy, password change,
 * account deletion and a verification form. The form's video is picked through onActivityResult,
 * kept as contentURI and uploaded as multipart by uploadVideo, while every other call goes through
 * WebRequest.
 */
package com.alvolin.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.VolleyMultipartRequest;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {
    private EditText mEdtFName, mEdtUName, mEdtEmail, edtCountry, edtLanguage, mEdtLName, edtProfession;
    private TextView mTvTitle, mTvSave, mTvLogOut;
    private ImageView mMainLogo, mImgNavigation, mImgNotification, mImgFName, mImgPassword, mImgLName, mImgUName, mImgEmail, mImgUrl;
    private ImageView mImgAbout, mImgTerms, mImgPrivacyPolicy, mImgCookie, mImgAboutUs;
    private EditText mEdtUrl, mEdtPassword, mEdAbout;
    private RadioButton mRbMale, mRbFemale;
    /**
     * Both are read from the stored user data in onCreate. authToken is sent as session_id on
     * every server call made here, including the multipart upload.
     */
    public String authToken, user_id;
    /**
     * Set in onActivityResult to the picked video's Uri. uploadVideo opens it, and the verify form
     * will not send while it is still null.
     */
    Uri contentURI;
    /**
     * Privacy values loaded by getPrivacySetting and then rewritten by the privacy sheet's radio
     * buttons. follow_privacy is set only when saving, and chat_enable is derived from chatStatus
     * each time the sheet opens.
     */
    String profile_visibility, contact_privacy, follow_privacy, chat_enable;
    boolean chatStatus;
    /**
     * A single sheet reused for the privacy and password layouts. Each setContentView call
     * replaces what it showed before, and several reply handlers dismiss this instance.
     */
    BottomSheetDialog bottomSheetDialog;
    private LinearLayout mLlTerms, mLlCountry, mLlLanguage, mLlSePassword, mLlDeleteAccount, l1FirstName, l1LastName, l1UserName, l1Email, l1WebsiteUrl, l1About, llProfession;
    private ImageView mImgDelete, mImgAccountPrivacy, mImgAccountVerify;
    File videoFile;
    /**
     * Request code that ties the picker started in onClickAddVideo to the matching branch in
     * onActivityResult.
     */
    private final int PICK_VIDEO_REQUEST_PROFILE = 102;
    String can_view_profile = "";
    /**
     * country, countryId, profession and professionId start from the launch intent extras, where
     * null means no extra was passed. The profile and update replies then fill in server values
     * according to their own precedence rules.
     */
    String language, country = null, countryId = null, profession = null, professionId = null, is_blocked_visitor, is_following, profile_privacy;
    private LinearLayout mLlAccountPrivacy;
    /**
     * Stays null until the privacy reply has been parsed this far, and the privacy click handler
     * uses that as its ready signal.
     */
    String search_visibility = null;
    /**
     * The USER_PREF preferences file, which is cleared after a successful account deletion.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        bottomSheetDialog = new BottomSheetDialog(EditProfileActivity.this);
        // If a key is missing from the stored data, String.valueOf turns the null into the
        // four-letter text null. So user_id and authToken are never Java null, though they may
        // hold that word.
        HashMap<String, String> userData = Utils.getUserData(this, getApplicationContext());
        user_id = String.valueOf(userData.get("user_id"));
        authToken = String.valueOf(userData.get("auth_token"));

        // All four extras are optional. When they are absent the getProfile reply supplies country
        // and the IDs, and it displays the server profession.
        Intent intent = getIntent();
        country = intent.getStringExtra("selectedCountry");
        countryId = intent.getStringExtra("selectedCountryId");
        profession = intent.getStringExtra("selectedProfession");
        professionId = intent.getStringExtra("selectedProfessionId");
        sharedPreferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);

        // Both requests start before initView runs, yet their reply handlers write to view fields
        // that initView assigns. The handlers therefore rely on the views being bound by the time
        // a reply is delivered.
        getProfile(String.valueOf(userData.get("user_id")), String.valueOf(userData.get("user_name")), String.valueOf(userData.get("auth_token")));
        getPrivacySetting(authToken);
        // initView must come before clickOnView and displayDataInView, because both dereference
        // the widget fields it assigns.
        initView();
        clickOnView();
        displayDataInView();
    }

    /**
     * Loads the privacy settings into the activity fields without showing anything to the user.
     * The session goes in the query string and the params map stays empty. On failure or a parse
     * error the fields keep their previous values, which are null on first load.
     */
    private void getPrivacySetting(String session) {
        String endPoint = "get_priv_settings?&session_id=" + session;
        HashMap<String, String> params = new HashMap<>();
        Log.w("Params :", "" + params);
        WebRequest webRequest = new WebRequest();
        webRequest.getMethod(EditProfileActivity.this, endPoint, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    Log.w("Profile Response :", "" + response);
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        Log.w("Message", "" + message);
                        Log.w("Response", "" + jsonObject);
                        // getString throws on a missing key, so a partial reply stops the
                        // assignments at the first absent key and the later fields keep their old
                        // values.
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        profile_visibility = jsonObject1.getString("profile_visibility");
                        contact_privacy = jsonObject1.getString("contact_privacy");
                        search_visibility = jsonObject1.getString("search_visibility");
                        // org.json's getBoolean also accepts the strings true and false, while any
                        // other value throws and leaves chatStatus unchanged.
                        chatStatus = jsonObject1.getBoolean("allow_chat_message");
                    } catch (JSONException e) {
                        Log.w("Error", "" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Binds every widget field to the activity_edit_profile layout. Nothing else in this class
     * assigns these fields, so they stay null until this runs.
     */
    private void initView() {
        mLlAccountPrivacy = findViewById(R.id.llAccountPrivacy);
        mImgAccountPrivacy = findViewById(R.id.imgAccountPrivacy);
        mLlTerms = findViewById(R.id.llTerms);
        mEdtFName = findViewById(R.id.edtFName);
        mImgFName = findViewById(R.id.imgFName);
        mEdtLName = findViewById(R.id.edtLName);
        mImgLName = findViewById(R.id.imgLName);
        mEdtUName = findViewById(R.id.edtUName);
        mImgUName = findViewById(R.id.imgUName);
        mEdtEmail = findViewById(R.id.edtEmail);
        mEdtUrl = findViewById(R.id.edtUrl);
        mImgUrl = findViewById(R.id.imgUrl);
        mEdAbout = findViewById(R.id.edtAbout);
        mRbFemale = findViewById(R.id.rbFemale);
        mRbMale = findViewById(R.id.rbMale);
        mEdtPassword = findViewById(R.id.edtPassword);
        edtCountry = findViewById(R.id.edtCountry);
        edtLanguage = findViewById(R.id.edtLanguage);
        mImgPassword = findViewById(R.id.imgPassword);
        mTvLogOut = findViewById(R.id.tvLogOut);
        mImgEmail = findViewById(R.id.imgEmail);
        mImgAbout = findViewById(R.id.imgAbout);
        mImgTerms = findViewById(R.id.imgTerms);
        mImgPrivacyPolicy = findViewById(R.id.imgPrivacyPolicy);
        mImgCookie = findViewById(R.id.imgCookie);
        mImgAboutUs = findViewById(R.id.imgAboutUs);
        mImgNavigation = findViewById(R.id.img_navigation);
        mImgNotification = findViewById(R.id.img_notification);
        mMainLogo = findViewById(R.id.main_logo);
        mTvTitle = findViewById(R.id.tvTitle);
        mImgAccountVerify = findViewById(R.id.imgAccountVerify);
        mImgDelete = findViewById(R.id.imgDelete);
        mTvSave = findViewById(R.id.tvSave);
        mLlSePassword = findViewById(R.id.llSePassword);
        mLlLanguage = findViewById(R.id.llLanguage);
        mLlCountry = findViewById(R.id.llCountry);
        l1FirstName = findViewById(R.id.l1FirstName);
        l1LastName = findViewById(R.id.l1LastName);
        l1UserName = findViewById(R.id.l1UserName);
        l1Email = findViewById(R.id.l1Email);
        l1WebsiteUrl = findViewById(R.id.l1WebsiteUrl);
        l1About = findViewById(R.id.l1About);
        mLlDeleteAccount = findViewById(R.id.llDeleteAccount);
        llProfession = findViewById(R.id.llProfession);
        edtProfession = findViewById(R.id.edtProfession);
    }

    /**
     * Attaches all click handlers. Row clicks unlock the matching text field, icon clicks open
     * info screens or bottom sheets, and the save text sends the edited profile through
     * updateProfile.
     */
    private void clickOnView() {
        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gender defaults to M and becomes F only when the female button is checked, so a
                // form with neither button checked is saved as M.
                String gender = "M";
                if (mRbFemale.isChecked()) {
                    gender = "F";
                }
                if (mEdtUrl.getText().toString().isEmpty() || mEdtUrl.getText().toString().contains("://")) {
                    updateProfile(mEdtFName.getText().toString(), mEdtLName.getText().toString(), mEdAbout.getText().toString(), gender, mEdtEmail.getText().toString(), mEdtUName.getText().toString(), mEdtUrl.getText().toString(), countryId);
                } else {
                    updateProfile(mEdtFName.getText().toString(), mEdtLName.getText().toString(), mEdAbout.getText().toString(), gender, mEdtEmail.getText().toString(), mEdtUName.getText().toString(), "http://" + mEdtUrl.getText().toString(), countryId);
                }
            }
        });
        mImgAccountPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the privacy reply has come (or when it failed) its values are still null,
                // search_visibility being the last one set, so the sheet is not opened.
                if (search_visibility == null) return;
                // The layout has to be set on the shared dialog before AccountPrivayChanges looks
                // up its radio buttons through that dialog.
                bottomSheetDialog.setContentView(R.layout.raw_account_privacy_layout);
                AccountPrivayChanges(bottomSheetDialog);
            }
        });
        mImgAccountVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the verification form. Its video link and send button are wired inside
                // OpenBottomDialog.
                OpenBottomDialog(bottomSheetDialog, R.layout.raw_account_verify_layout);
            }
        });
        mLlDeleteAccount.setOnClickListener(new View.OnClickListener() {
            // These fields belong to the listener object and are rebound to the newly inflated
            // sheet on every click.
            private EditText mEdtPassword;
            private Button mBtnDeleteButton;

            private void initView(View view) {
                mEdtPassword = view.findViewById(R.id.edtPassword);
                mBtnDeleteButton = view.findViewById(R.id.btnDeleteButton);
            }

            @Override
            public void onClick(View v) {
                // OpenBottomDialog returns the inflated view, so the password field and button are
                // found within that sheet and not in the activity layout.
                View view = OpenBottomDialog(bottomSheetDialog, R.layout.raw_account_delete_layout);
                initView(view);
                // One map is created per opened sheet. Each button press overwrites both keys with
                // the current session and the typed password before sending.
                final HashMap<String, String> map = new HashMap<>();
                mBtnDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        map.put("session_id", authToken);
                        map.put("password", mEdtPassword.getText().toString());
                        deleteAccount(map);
                    }
                });
            }
        });
        mLlSePassword.setOnClickListener(new View.OnClickListener() {
            private EditText mEdtPassword, edtNewPassword, edtConfirmPassword;
            private Button btnChangePassword;

            // Lookups go through the shared dialog, so they find the change-password layout only
            // after setContentView has installed it.
            private void initView(BottomSheetDialog bottomSheetDialog) {
                mEdtPassword = bottomSheetDialog.findViewById(R.id.edtCurrentPassword);
                edtNewPassword = bottomSheetDialog.findViewById(R.id.edtNewPassword);
                edtConfirmPassword = bottomSheetDialog.findViewById(R.id.edtConfirmPassword);
                btnChangePassword = bottomSheetDialog.findViewById(R.id.btnChangePassword);
            }

            @Override
            public void onClick(View v) {
                // setContentView must come before initView, or the lookups would search the layout
                // the dialog showed previously.
                bottomSheetDialog.setContentView(R.layout.raw_account_change_password_layout);
                initView(bottomSheetDialog);
                bottomSheetDialog.show();
                final HashMap<String, String> map = new HashMap<>();
                btnChangePassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the new password and its confirmation are compared, exactly as
                        // typed, so an empty pair counts as a match and is sent. The current
                        // password is checked by the server, not here.
                        if (edtNewPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                            map.put("session_id", authToken);
                            map.put("old_password", mEdtPassword.getText().toString());
                            map.put("new_password", edtNewPassword.getText().toString());
                            changePassword(map);
                        } else {
                            Toast.makeText(getApplicationContext(), "Password doesn't match", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        // Each row click unlocks its own field and highlights its icon through changeEditText. The
        // field and icon pairs are fixed per row.
        l1FirstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEditText(mEdtFName, mImgFName);
            }
        });
        l1LastName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEditText(mEdtLName, mImgLName);
            }
        });
        l1UserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEditText(mEdtUName, mImgUName);
            }
        });
        l1Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEditText(mEdtEmail, mImgEmail);
            }
        });
        l1WebsiteUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEditText(mEdtUrl, mImgUrl);
            }
        });
        l1About.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEditText(mEdAbout, mImgAbout);
            }
        });
        // The info icons open static screens and pass no extras.
        mImgTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EditProfileActivity.this, TermsActivity.class));
            }
        });
        mImgCookie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EditProfileActivity.this, CookiesActivity.class));
            }
        });
        mImgPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EditProfileActivity.this, PrivacyPolicyActivity.class));
            }
        });
        mImgAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EditProfileActivity.this, AboutUsActivity.class));
            }
        });
        mImgNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new ProfileActivity without finishing this screen, so back returns
                // here.
                Intent intent = new Intent(EditProfileActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });
        mLlLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current language, set by a profile or update reply, is passed as the
                // language extra. It is null until one of those replies arrives.
                Intent intent = new Intent(EditProfileActivity.this, SearchLanguageActivity.class);
                intent.putExtra("language", language);
                startActivity(intent);
            }
        });
        mLlCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Country selection also opens SearchLanguageActivity, but here without any
                // extras.
                startActivity(new Intent(EditProfileActivity.this, SearchLanguageActivity.class));
            }
        });
        llProfession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profession search with no extras. onCreate later reads the chosen
                // profession from the selectedProfession and selectedProfessionId extras.
                startActivity(new Intent(EditProfileActivity.this, SearchProfessionActivity.class));
            }
        });
    }

    /**
     * Posts the general settings and, on success, refreshes the form from the returned user
     * record. The reply's country_id and profession_id replace the stored IDs, so the next save
     * sends what the server now holds.
     */
    private void updateProfile(String fName, String lName, String about, String gender, String email, String uName, String url, String countryId) {
        String endPoint = "gen_settings";
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("session_id", authToken);
        params.put("first_name", fName);
        params.put("last_name", lName);
        params.put("about", about);
        params.put("gender", gender);
        params.put("email", email);
        params.put("username", uName);
        params.put("website", url);
        params.put("country_id", countryId);
        // professionId comes from the intent, from getProfile or from an earlier save response.
        params.put("profession", professionId);
        Log.w("Params :", "" + params.keySet());
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(EditProfileActivity.this, endPoint, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    Log.w("Profile Response :", "" + response);
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        Log.w("Message", "" + message);
                        Log.w("Response", "" + jsonObject);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        String id = jsonObject1.getString("id");
                        String first_name = jsonObject1.getString("first_name");
                        String last_name = jsonObject1.getString("last_name");
                        String email = jsonObject1.getString("email");
                        String is_verified = jsonObject1.getString("is_verified");
                        String web_url = jsonObject1.getString("website");
                        String about = jsonObject1.getString("about_you");
                        String gen = jsonObject1.getString("gender");
                        // The server country is used only when none was chosen locally, and an
                        // empty string counts as none here. getProfile differs, since it checks
                        // for null only.
                        if (country == null || country.isEmpty()) {
                            country = jsonObject1.getString("country");
                            edtCountry.setText(country);
                        } else {
                            edtCountry.setText(country);
                        }
                        // Same rule as country: a locally chosen profession wins, otherwise the
                        // server value is stored in profession and shown.
                        if (profession == null || profession.isEmpty()) {
                            profession = jsonObject1.getString("profession");
                            edtProfession.setText(profession);
                        } else {
                            edtProfession.setText(profession);
                        }
                        String post_count = jsonObject1.getString("post_count");
                        String ip_address = jsonObject1.getString("ip_address");
                        String following_count = jsonObject1.getString("following_count");
                        String follower_count = jsonObject1.getString("follower_count");
                        language = jsonObject1.getString("language");
                        String last_active = jsonObject1.getString("last_active");
                        String member_since = jsonObject1.getString("member_since");
                        // The qualified name is needed because the countryId parameter shadows the
                        // field. An unqualified assignment would change only the parameter.
                        EditProfileActivity.this.countryId = jsonObject1.getString("country_id");
                        professionId = jsonObject1.getString("profession_id");
                        mEdtFName.setText(first_name);
                        // The username field shows the value that was sent, not a field taken from
                        // the reply.
                        mEdtUName.setText(uName);
                        mEdtEmail.setText(email);
                        mEdtLName.setText(last_name);
                        // The fixed default site address is treated as having no website, so the
                        // URL field keeps whatever it already held.
                        if (!web_url.equals("https://social.example/")) {
                            mEdtUrl.setText(web_url);
                        }
                        // Any gender value other than M, including an empty one, selects the
                        // female button.
                        if (gen.equals("M")) {
                            mRbMale.setChecked(true);
                            mRbFemale.setChecked(false);
                        } else {
                            mRbMale.setChecked(false);
                            mRbFemale.setChecked(true);
                        }
                        if (about.equals("")) {
                            mEdAbout.setText("");
                        } else {
                            // Each character is taken as one Latin-1 byte and the bytes are
                            // decoded as UTF-8. For example, the two characters Ã± (bytes C3 B1)
                            // become ñ, while characters beyond Latin-1 turn into ? before
                            // decoding.
                            try {
                                // for example " ñ à é è ¡ ¿ ç $ % & ? "
                                String text = new String(about.getBytes("ISO-8859-1"), "UTF-8");
                                mEdAbout.setText(text);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        edtLanguage.setText(language);
                        edtCountry.setText(country);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        // A missing key aborts the rest of the refresh. Fields updated before it
                        // keep their new values, and no toast is shown.
                        Log.w("Error", "" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Precondition: getPrivacySetting must have answered first (its click listener checks this).
     * Calling equals() on any of the three null strings would throw. Each pair of radio buttons
     * preloads from the current value and writes the user's choice back into the activity field.
     */
    private void AccountPrivayChanges(BottomSheetDialog bottomSheetDialog) {
        // All lookups go through the dialog, so its content must already be the privacy layout.
        // show is called before the checked states are applied.
        RadioButton rbSearchAgree = bottomSheetDialog.findViewById(R.id.rbAgreeSearch);
        RadioButton rbSearchNotAgree = bottomSheetDialog.findViewById(R.id.rbNotAgreeSearch);
        RadioButton rbDirectMessageAgree = bottomSheetDialog.findViewById(R.id.rbDirectMessageAgree);
        RadioButton rbDirectMessageNotAgree = bottomSheetDialog.findViewById(R.id.rbDirectMessageNotAgree);
        RadioButton rbProfileEveryOne = bottomSheetDialog.findViewById(R.id.rbProfileSeeEveryone);
        RadioButton rbProfileNotSeeEveryone = bottomSheetDialog.findViewById(R.id.rbProfileNotSeeEveryone);
        RadioButton rbChatEnable = bottomSheetDialog.findViewById(R.id.rbChatEnable);
        RadioButton rbChatDisable = bottomSheetDialog.findViewById(R.id.rbChatDisable);
        Button btnSave = bottomSheetDialog.findViewById(R.id.btnSavePrivacy);
        bottomSheetDialog.show();
        // Any value other than everyone is normalised to followed, so contact_privacy always holds
        // one of the two strings the save request sends.
        if (contact_privacy.equals("everyone")) {
            rbProfileEveryOne.setChecked(true);
            rbProfileNotSeeEveryone.setChecked(false);
            contact_privacy = "everyone";
        } else {
            rbProfileEveryOne.setChecked(false);
            rbProfileNotSeeEveryone.setChecked(true);
            contact_privacy = "followed";
        }
        // The boolean from the server becomes Y or N, which is the form the save request uses for
        // allow_chat_message.
        if (chatStatus) {
            rbChatEnable.setChecked(true);
            rbChatDisable.setChecked(false);
            chat_enable = "Y";
        } else {
            rbChatEnable.setChecked(false);
            rbChatDisable.setChecked(true);
            chat_enable = "N";
        }
        // Clicks only update the activity fields, and nothing is sent until Save. If the sheet is
        // closed without saving, the changed values stay in the fields and preload the next
        // opening.
        rbProfileEveryOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact_privacy = "everyone";
            }
        });
        rbProfileNotSeeEveryone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact_privacy = "followed";
            }
        });
        // The direct-message pair drives profile_visibility, and any value other than everyone
        // becomes followers.
        if (profile_visibility.equals("everyone")) {
            rbDirectMessageAgree.setChecked(true);
            rbDirectMessageNotAgree.setChecked(false);
            profile_visibility = "everyone";
        } else {
            rbDirectMessageAgree.setChecked(false);
            rbDirectMessageNotAgree.setChecked(true);
            profile_visibility = "followers";
        }
        rbDirectMessageAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_visibility = "everyone";
            }
        });
        rbDirectMessageNotAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_visibility = "followers";
            }
        });
        // The loaded value is compared with the text true and then replaced by Y or N, the form
        // the save request sends.
        if (search_visibility.equals("true")) {
            rbSearchAgree.setChecked(true);
            rbSearchNotAgree.setChecked(false);
            search_visibility = "Y";
        } else {
            rbSearchAgree.setChecked(false);
            rbSearchNotAgree.setChecked(true);
            search_visibility = "N";
        }
        rbSearchAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_visibility = "Y";
            }
        });
        rbSearchNotAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_visibility = "N";
            }
        });
        rbChatEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chat_enable = "Y";
            }
        });
        rbChatDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chat_enable = "N";
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // follow_privacy is not offered in the sheet and is always sent as everyone.
                follow_privacy = "everyone";
                savePrivacySettings(authToken, profile_visibility, contact_privacy, follow_privacy, search_visibility, chat_enable);
            }
        });
    }

    /**
     * Posts the six privacy values. On a parseable reply it closes the shared sheet and shows the
     * server message. The activity fields are not reloaded, so they keep the values just sent.
     */
    private void savePrivacySettings(String session, String profile_visibility, String contact_privacy, String follow_privacy, String search_visibility, String chatability) {
        String endPoint = "set_priv_settings";
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", session);
        params.put("profile_visibility", profile_visibility);
        params.put("contact_privacy", contact_privacy);
        params.put("follow_privacy", follow_privacy);
        params.put("search_visibility", search_visibility);
        params.put("allow_chat_message", chatability);
        Log.w("Params :", "" + params.keySet());
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(EditProfileActivity.this, endPoint, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    Log.w("Profile Response :", "" + response);
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        Log.w("Message", "" + message);
                        Log.w("Response", "" + jsonObject);
                        // The sheet is dismissed only after the message parses, so a malformed
                        // reply leaves it open.
                        bottomSheetDialog.dismiss();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } catch (JSONException jsonException) {
                        Log.w("Error", "" + jsonException.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Inflates the layout into a new dialog styled with the app's sheet theme, shows it, and
     * returns the inflated view so callers can look up its widgets. Only the verify layout gets
     * handlers attached here.
     */
    private View OpenBottomDialog(BottomSheetDialog bottomSheetDialog, int layout) {
        BottomSheetDialog dialog = new BottomSheetDialog(EditProfileActivity.this, R.style.AppBottomSheetDialogTheme);
        View bottomSheetView = getLayoutInflater().inflate(layout, null);
        dialog.setContentView(bottomSheetView);
        dialog.show();
        if (layout == R.layout.raw_account_verify_layout) {
            EditText edt_full_name_detail = bottomSheetView.findViewById(R.id.edtFName);
            EditText edt_message = bottomSheetView.findViewById(R.id.edtReview);
            TextView tv_videoUpload = bottomSheetView.findViewById(R.id.tvVideo);
            Button sendDetail = bottomSheetView.findViewById(R.id.btnsave);
            tv_videoUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The video link goes through checkPermission to the picker, and the picked
                    // Uri comes back through onActivityResult.
                    checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Constants.STORAGE_PERMISSION_CODE);
                }
            });
            sendDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The form is only checked locally for a non-empty full name, message and a
                    // picked video (contentURI, which uploadVideo reads), in that order.
                    Utils.Check(getApplicationContext());
                    if (edt_full_name_detail.getText().toString().isEmpty()) {
                        edt_full_name_detail.setError("Please Enter Your Full Name ");
                        edt_full_name_detail.requestFocus();
                    } else if (edt_message.getText().toString().isEmpty()) {
                        edt_message.setError("Please Enter Your Message");
                        edt_message.requestFocus();
                    } else if (contentURI == null) {
                        Toast.makeText(getApplicationContext(), "Please choose a video", Toast.LENGTH_SHORT).show();
                    } else {
                        // The typed name and message go as form fields next to the video bytes.
                        uploadVideo(edt_full_name_detail.getText().toString(), edt_message.getText().toString());
                    }
                }
            });
        }
        return bottomSheetView;
    }

    /**
     * Unlocks a field for typing. It enables the field, tints its icon with the primary color,
     * focuses it, and puts the cursor after the last character before raising the keyboard.
     */
    private void changeEditText(EditText edtText, ImageView imTint) {
        edtText.setEnabled(true);
        // setImageTintList exists only from API 21, so older devices keep the untinted icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imTint.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this,
                    R.color.primary)));
        }
        edtText.requestFocus();
        // A selection at the text length puts the cursor at the end; for a five-character name
        // that is index 5.
        edtText.setSelection(edtText.getText().length());
        Utils.showKeyBoard(EditProfileActivity.this, edtText);
    }

    /**
     * Turns the shared header into this screen's title bar by hiding the notification icon and
     * logo and showing the title and the save action.
     */
    private void displayDataInView() {
        mImgNotification.setVisibility(View.GONE);
        mMainLogo.setVisibility(View.GONE);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("Profile Settings");
        mTvSave.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the user's profile and fills the form. Unlike updateProfile, locally chosen values
     * win for country and for both IDs, and the server profession is only displayed, never stored
     * in the profession field.
     */
    private void getProfile(String user_id, String user_name, String session) {
        String endPoint = "profile?user_id=" + user_id + "&username=" + user_name + "&session_id=" + session;
        HashMap<String, String> params = new HashMap<>();
        Log.w("Params :", "" + params);
        WebRequest webRequest = new WebRequest();
        webRequest.getMethod(EditProfileActivity.this, endPoint, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    Log.w("Profile Response :", "" + response);
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        Log.w("Message", "" + message);
                        Log.w("Response", "" + jsonObject);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        String id = jsonObject1.getString("id");
                        String first_name = jsonObject1.getString("first_name");
                        String last_name = jsonObject1.getString("last_name");
                        String profile = jsonObject1.getString("avatar");
                        String background = jsonObject1.getString("cover");
                        String email = jsonObject1.getString("email");
                        String isVerified = jsonObject1.getString("is_verified");
                        String web_url = jsonObject1.getString("website");
                        String about = jsonObject1.getString("about_you");
                        String gen = jsonObject1.getString("gender");
                        String serverProfession = jsonObject1.getString("profession");
                        // Only null counts as no choice here, so an empty intent extra is shown as
                        // an empty country.
                        if (country == null) {
                            country = jsonObject1.getString("country");
                            edtCountry.setText(country);
                        } else {
                            edtCountry.setText(country);
                        }
                        // profession stays null on this path, so a later updateProfile reply will
                        // still replace it with the server value.
                        if (profession == null) {
                            edtProfession.setText(serverProfession);
                        } else {
                            edtProfession.setText(profession);

                        }
                        String post_count = jsonObject1.getString("post_count");
                        String country_id = jsonObject1.getString("country_id");
                        String ip_address = jsonObject1.getString("ip_address");
                        String following_count = jsonObject1.getString("following_count");
                        String follower_count = jsonObject1.getString("follower_count");
                        language = jsonObject1.getString("language");
                        String last_active = jsonObject1.getString("last_active");
                        String member_since = jsonObject1.getString("member_since");
                        is_blocked_visitor = jsonObject1.getString("is_blocked_visitor");
                        is_following = jsonObject1.getString("is_following");
                        profile_privacy = jsonObject1.getString("profile_privacy");
                        can_view_profile = jsonObject1.getString("can_view_profile");
                        mEdtFName.setText(first_name);
                        // The username comes from the stored user data passed in, not from the
                        // reply.
                        mEdtUName.setText(user_name);
                        mEdtEmail.setText(email);
                        mEdtLName.setText(last_name);
                        // countryId and professionId are only filled from the server when the
                        // intent did not supply them.
                        if (countryId == null) {
                            countryId = jsonObject1.getString("country_id");
                        }
                        if (professionId == null) {
                            professionId = jsonObject1.getString("profession_id");
                        }
                        if (!web_url.equals("https://social.example/")) {
                            mEdtUrl.setText(web_url);
                        }
                        if (gen.equals("M")) {
                            mRbMale.setChecked(true);
                            mRbFemale.setChecked(false);
                        } else {
                            mRbMale.setChecked(false);
                            mRbFemale.setChecked(true);
                        }
                        if (about.equals("")) {
                            mEdAbout.setText("");
                        } else {
                            try {
                                // for example " ñ à é è ¡ ¿ ç $ % & ? "
                                String text = new String(about.getBytes("ISO-8859-1"), "UTF-8");
                                mEdAbout.setText(text);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        edtLanguage.setText(language);
                        edtCountry.setText(country);

                    } catch (JSONException e) {
                        Log.w("Error", "" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends the delete request with the session and the typed password. When the reply parses with
     * a message and a data array, USER_PREF is cleared. On any successful transport reply it then
     * opens LoginActivity and closes the task's activities, even if parsing failed.
     */
    public void deleteAccount(HashMap<String, String> params) {
        Log.w("Params :", "" + params.keySet());
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(EditProfileActivity.this, "delete_account", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.w("Reponse", "" + jsonObject);
                        String message = jsonObject.getString("message");
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        Toast.makeText(EditProfileActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // apply writes asynchronously, so the login screen may start before the
                        // cleared preferences reach disk.
                        editor.clear();
                        editor.apply();
                    } catch (JSONException jsonException) {
                        Log.w("ErrorMessage", "" + jsonException.getMessage());
                    }
                    startActivity(new Intent(EditProfileActivity.this, LoginActivity.class));
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, so back does not return to the settings screen.
                    finishAffinity();
                    bottomSheetDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts the session with the old and new passwords. The sheet closes and the message shows
     * only when the reply has both a message and a data array; otherwise the error is logged and
     * the sheet stays open.
     */
    public void changePassword(HashMap<String, String> params) {
        Log.w("Params :", "" + params.keySet());
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(EditProfileActivity.this, "change_password", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.w("Reponse", "" + jsonObject);
                        String message = jsonObject.getString("message");
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        Toast.makeText(EditProfileActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        bottomSheetDialog.dismiss();
                    } catch (JSONException jsonException) {
                        Log.w("ErrorMessage", "" + jsonException.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Entry point from the verify form's video link, and it opens the picker through
     * onClickAddVideo.
     */
    public void checkPermission(String permission, int requestcode) {
        onClickAddVideo();
    }

    /**
     * Starts a pick action with a video MIME type. The result comes back to onActivityResult under
     * PICK_VIDEO_REQUEST_PROFILE.
     */
    private void onClickAddVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, PICK_VIDEO_REQUEST_PROFILE);
    }

    /**
     * Handles the picker result. Cancelled picks and other request codes are ignored, which leaves
     * any earlier contentURI in place. A picked Uri is stored for uploadVideo, and a size query is
     * run against it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_VIDEO_REQUEST_PROFILE) {
                String filePath = data.getData().toString();
                videoFile = new File(filePath);
                contentURI = data.getData();

                String[] projection = {MediaStore.Images.Media.SIZE};
                Cursor cursor = getContentResolver().query(contentURI, projection, null, null, null);
                // moveToFirst positions the cursor on the first row before the size column is
                // read.
                cursor.moveToFirst();

                cursor.getDouble(cursor.getColumnIndex(projection[0]));
                cursor.close();
            }
        }
    }

    /**
     * Reads the whole picked video into memory, then posts it as multipart together with the
     * session, message and full name. Both listeners stop the progress dialog. Success shows the
     * server message and closes the shared sheet, while failures are only logged.
     */
    private void uploadVideo(String fullName, String TextMessage) {
        Utils.displayProgressDialog(EditProfileActivity.this);
        try {
            // The bytes are read once here, before the request is built, and the getByteData
            // override below captures this array.
            final byte[] inputData = getBytes(getContentResolver().openInputStream(contentURI));
            // The endpoint can be overridden with the alvolin.verify_url system property, and the
            // built-in default is used otherwise.
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, System.getProperty("alvolin.verify_url", "https://social.example/mobile_api/verify_user"),
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            Utils.stopProgressDialog();
                            String resultResponse = new String(response.data);
                            try {
                                JSONObject result = new JSONObject(resultResponse);
                                String message = result.getString("message");
                                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                                bottomSheetDialog.dismiss();
                                Log.e("TAG", "onResponse: "+result );

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.stopProgressDialog();
                    String errorMessage="Unknown error";
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        // The class comparison is exact, so subclasses of these error types fall
                        // through and keep Unknown error.
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                           errorMessage = "Failed to connect server";
                        }
                    } else {
                        // An error body must be JSON with both status and message, or the text
                        // stays Unknown error. Codes other than 404, 401, 400 and 500 keep it as
                        // well; a 403 with valid JSON, for example, still logs Unknown error.
                        String result = new String(networkResponse.data);
                        try {
                            JSONObject response = new JSONObject(result);
                            String status = response.getString("status");
                            String message = response.getString("message");
                            Log.e("Error Status", status);
                            Log.e("Error Message", message);
                            if (networkResponse.statusCode == 404) {
                                errorMessage = "Resource not found";
                            } else if (networkResponse.statusCode == 401) {
                                // For a 401 whose message is Expired, the logged text becomes
                                // Expired Please login again.
                                errorMessage = message+" Please login again";
                            } else if (networkResponse.statusCode == 400) {
                                errorMessage = message+" Check your inputs";
                            } else if (networkResponse.statusCode == 500) {
                                errorMessage = message+" Something is getting wrong";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("Error", errorMessage);
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("session_id", authToken);
                    params.put("text_message", TextMessage);
                    params.put("full_name", fullName);
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The part is always named file.mp4 with type video/mp4, whatever the picked
                    // file's real format.
                    params.put("video_message", new DataPart("file.mp4", inputData, "video/mp4"));
                    return params;
                }
            };
            volleyMultipartRequest.setShouldCache(false);
            // With zero retries and a 50 s timeout, a slow upload fails once and is not resent.
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //50000 means 50 seconds.
            RequestQueue requestQueue = Volley.newRequestQueue(getBaseContext());
            requestQueue.add(volleyMultipartRequest);
        } catch (FileNotFoundException e) {
            // Opening or reading the Uri failed; the error is only printed and no request is
            // queued.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a stream into a byte array in chunks of up to 1024 bytes until read returns -1. A
     * 2500-byte stream might arrive as 1024, 1024 and 452 bytes. Only len bytes of each read are
     * written, so leftover bytes from an earlier, longer read never reach the output.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }
}
