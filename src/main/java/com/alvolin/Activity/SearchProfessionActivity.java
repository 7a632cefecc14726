/*
 * Loads a list of professions from the server and passes the chosen one to the screen that opened
 * this one. onCreate reads the auth token, binds the views and starts the fetch from initView,
 * then attaches an adapter over two parallel lists. Each successful response appends ids and names
 * to those lists and attaches a fresh adapter over them. The Save handler reads selectedProfession
 * and selectedProfessionId and, depending on the "from" extra, either writes them into static
 * fields of RegisterActivity and goes back, or starts EditProfileActivity with them as extras.
 */
package com.alvolin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Adapter.ProfessionListAdapter;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProfessionActivity extends AppCompatActivity {

    private ImageView img_navigation;
    TextView tvTitle, tvSave;
    private RecyclerView mRecycleLanguage;
    String[] languages = {"english", "french", "german", "italian", "russian", "portuguese", "spanish", "turkish", "dutch", "ukraine"};
    String selectedLan;
    /**
     * In this class only the Save handler reads these two values, and both start as empty strings.
     */
    public String selectedProfession = "";
    public String selectedProfessionId = "";
    public String authToken;

    /**
     * These are parallel lists: the id at index i belongs to the name at index i, because each
     * response item appends to both in the same step. They are filled in place and handed to every
     * adapter that displayDataInView builds.
     */
    ArrayList<String> mProfessionList = new ArrayList<>();
    ArrayList<String> mProfessionId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_language);
        // The token is read before initView because initView starts the fetch with it.
        authToken = String.valueOf(Utils.getUserData(SearchProfessionActivity.this, getApplicationContext()).get("auth_token"));

        initView();
        clickOnView();
        // This runs right after the request is started, so the adapter shows whatever the lists
        // hold at that moment; each successful response calls displayDataInView again.
        displayDataInView();
        Log.e("onCreate: ", mProfessionList.size() + "," + mProfessionId.size());
    }

    private void displayDataInView() {
        // Every call sets a new layout manager and adapter, replacing the previous ones, while
        // passing the same two lists.
        mRecycleLanguage.setLayoutManager(new LinearLayoutManager(SearchProfessionActivity.this));
        ProfessionListAdapter listAdapter = new ProfessionListAdapter(SearchProfessionActivity.this, mProfessionList, selectedLan, mProfessionId);
        mRecycleLanguage.setAdapter(listAdapter);
    }

    private void clickOnView() {
        img_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A "from" value of register writes straight into RegisterActivity's static fields
                // and goes back, so no result Intent is used. Any other non-null value matches
                // neither branch, and Save does nothing.
                if (getIntent().getStringExtra("from") != null) {
                    if (getIntent().getStringExtra("from").equals("register")) {
                        RegisterActivity.profession = selectedProfession;
                        RegisterActivity.professionId = selectedProfessionId;
                        onBackPressed();
                    }

                } else {
                    // Without a "from" extra a new EditProfileActivity is started instead of going
                    // back; finish is not called, so this screen stays on the back stack.
                    Intent intent = new Intent(SearchProfessionActivity.this, EditProfileActivity.class);
                    intent.putExtra("selectedProfession", selectedProfession);
                    intent.putExtra("selectedProfessionId", selectedProfessionId);
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        img_navigation = findViewById(R.id.img_navigation);
        tvTitle = findViewById(R.id.tvTitle);
        tvSave = findViewById(R.id.tvSave);
        mRecycleLanguage = findViewById(R.id.recycleLanguage);

        tvTitle.setText("Profession");
        getProfessions(authToken);
    }

    /**
     * Chooses one of three request paths by the "from" extra: register ends the URL at
     * "?session_id=" with no token, while any other value or no extra appends authToken. All three
     * paths parse the response the same way. params stays empty, so the query string carries the
     * only argument.
     */
    private void getProfessions(String authToken) {
        HashMap<String, String> params = new HashMap<>();
        Log.w("Params :", "" + params);
        if (getIntent().getStringExtra("from") != null) {
            if (getIntent().getStringExtra("from").equals("register")) {
                // Example: a response {"professions":[{"id":"7","name":"A"}]} appends "7" to
                // mProfessionId and "A" to mProfessionList, then rebuilds the adapter.
                new WebRequest().getMethodForNoDataDialog(SearchProfessionActivity.this, Constants.GET_PROFESSIONS + "?session_id=", params, new WebResponse.Listener<String>() {
                    @Override
                    public void onResponse(boolean isSuccess, String result) {
                        // A failed request is ignored without a log entry and leaves the lists as
                        // they were.
                        if (isSuccess) {
                            Log.w("isSuccess :", "" + isSuccess);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                Log.w("Reponse", "" + jsonObject);
                                JSONArray jsonArray = jsonObject.getJSONArray("professions");

                                // Items are appended in the order the server sends them.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject professionObject = jsonArray.getJSONObject(i);
                                    String id = professionObject.getString("id");
                                    String name = professionObject.getString("name");
                                    mProfessionId.add(id);
                                    mProfessionList.add(name);

                                }
                                displayDataInView();

                            } catch (JSONException e) {
                                // A missing key or a wrong type stops the loop. Items parsed
                                // before it stay in the lists, but displayDataInView is skipped
                                // for this response.
                                Log.w("ErrorMessage", "" + e.getMessage());
                            }
                        }
                    }
                });
            } else {
                new WebRequest().getMethodForNoDataDialog(SearchProfessionActivity.this, Constants.GET_PROFESSIONS + "?session_id=" + authToken, params, new WebResponse.Listener<String>() {
                    @Override
                    public void onResponse(boolean isSuccess, String result) {
                        if (isSuccess) {
                            Log.w("isSuccess :", "" + isSuccess);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                Log.w("Reponse", "" + jsonObject);
                                JSONArray jsonArray = jsonObject.getJSONArray("professions");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject professionObject = jsonArray.getJSONObject(i);
                                    String id = professionObject.getString("id");
                                    String name = professionObject.getString("name");
                                    mProfessionId.add(id);
                                    mProfessionList.add(name);

                                }
                                displayDataInView();

                            } catch (JSONException e) {
                                Log.w("ErrorMessage", "" + e.getMessage());
                            }
                        }
                    }
                });
            }

        } else {

            new WebRequest().getMethodForNoDataDialog(SearchProfessionActivity.this, Constants.GET_PROFESSIONS + "?session_id=" + authToken, params, new WebResponse.Listener<String>() {
                @Override
                public void onResponse(boolean isSuccess, String result) {
                    if (isSuccess) {
                        Log.w("isSuccess :", "" + isSuccess);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Log.w("Reponse", "" + jsonObject);
                            JSONArray jsonArray = jsonObject.getJSONArray("professions");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject professionObject = jsonArray.getJSONObject(i);
                                String id = professionObject.getString("id");
                                String name = professionObject.getString("name");
                                mProfessionId.add(id);
                                mProfessionList.add(name);

                            }
                            displayDataInView();

                        } catch (JSONException e) {
                            Log.w("ErrorMessage", "" + e.getMessage());
                        }
                    }
                }
            });
        }
    }

}
