/*
 * Lists people matching a typed query, fetched page by page from a search endpoint, and shows a
 * banner ad to users not flagged VIP. onCreate requests the first page with an empty query, and
 * each text change requests the first page again for the new text. The first successful reply
 * builds the RecyclerView adapter and its scroll listener over arr_People; later replies refill
 * that same list and notify the adapter. Scrolling to the bottom sets offset to the id of the last
 * visible row and fetches the next page with the current text.
 */
package com.alvolin.Activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.emoji.widget.EmojiEditText;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.alvolin.Adapter.SearchPeopleAdapter;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.SearchPeopleData;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeopleActivity extends AppCompatActivity {

    /**
     * Shows arr_People through SearchPeopleAdapter; it is looked up under the id rvHashtags.
     */
    private RecyclerView mRvPeople;
    SearchPeopleAdapter adapter;
    /**
     * One list shared with the adapter and changed in place by getPeople, so the adapter sees new
     * rows after a notify without being rebuilt.
     */
    ArrayList<SearchPeopleData> arr_People;
    EmojiEditText tvContent;
    ImageView ivBack;

    LinearLayoutManager linearLayoutManager;
    /**
     * Paging cursor: 0 for a first page, otherwise the id of the last visible row.
     */
    int scrollOutItems, offset = 0;

    HashMap userData;

    private void bannerAd() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner_ad));
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Ads
        adView.loadAd(adRequest);
        LinearLayout linearLayout = findViewById(R.id.banner_ad);
        linearLayout.addView(adView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_people);


        arr_People = new ArrayList<>();
        mRvPeople = findViewById(R.id.rvHashtags);
        tvContent = findViewById(R.id.tvContent);
        ivBack = findViewById(R.id.ivBack);
        userData = Utils.getUserData(this, null);

        // "%20" is an encoded space, used as the query while nothing is typed.
        getPeople(offset, "%20");

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences preferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);

        // A missing flag reads as "", so the banner shows unless is_vip is exactly "1".
        String is_vip = preferences.getString("is_vip", "");
        if (!is_vip.equals("1")) {
            bannerAd();
        }


        tvContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends a new request from the first page with the typed text
                // encoded into the URL.
                offset = 0;
                getPeople(offset, Uri.encode("" + s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Called from the first successful reply only, so the adapter and scroll listener are attached
     * once.
     */
    private void setRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(this);


        adapter = new SearchPeopleAdapter(this, arr_People);
        mRvPeople.setItemAnimator(new DefaultItemAnimator());
        mRvPeople.setAdapter(adapter);
        mRvPeople.setLayoutManager(linearLayoutManager);
        adapter.notifyDataSetChanged();

        mRvPeople.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                scrollOutItems = linearLayoutManager.findLastVisibleItemPosition();
                // The end is reached when the list can no longer scroll down and scrolling has
                // stopped. For example, if the last visible row has id "152", the next request
                // uses offset=152, so paging follows row ids rather than counts. A non-numeric id
                // or a position outside arr_People throws, and the empty catch skips the request.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        offset = Integer.parseInt(arr_People.get(scrollOutItems).getId());
                        fetchData(offset);


                    } catch (Exception e) {

                    }

                }
            }
        });
    }

    private void fetchData(int offset) {
        // Paging keeps the text typed in tvContent, or "%20" while none is typed.
        getPeople(offset, tvContent.getText().length() > 0 ? Uri.encode("" + tvContent.getText()) : "%20");
    }

    /**
     * Requests one page of up to 20 people from search_all_people, with the query, offset and
     * stored auth_token in the URL. For offset 0 and "ann" this gives
     * search_all_people?query=ann&session_id=(token)&offset=0&page_size=20. The callback reads the
     * offset parameter, not the field.
     */
    private void getPeople(int offset, String search) {

        HashMap<String, String> params = new HashMap<>();
        String url = "search_all_people" + "?query=" + search + "&session_id=" + userData.get("auth_token") + "&offset=" + offset + "&page_size=20";
        Log.w("Params :", "" + params);
        WebRequest webRequest = new WebRequest();
        webRequest.getMethodSearch(SearchPeopleActivity.this, url, params,
                new WebResponse.Listener<String>() {
                    @Override
                    public void onResponse(boolean success, String result) {
                        if (success) {
                            // A first page replaces the rows shown; a later page adds to them.
                            if (offset == 0) arr_People.clear();
                            Log.w("isSuccess :", "" + success);
                            try {


                                JSONObject jsonResponse = new JSONObject(result);
                                Log.w("Response", "" + jsonResponse);
                                // message is read only to require it: without it getString throws
                                // and the whole page is dropped without notifying the adapter.
                                String message = jsonResponse.getString("message");

                                JSONArray jsonArray = jsonResponse.getJSONArray("data");


                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    Log.w("Response", "" + jsonArray);
                                    // Each row has its own try, so a row missing a key is logged
                                    // and skipped while the remaining rows are still added.
                                    try {

                                        String id = jsonObject.getString("id");
                                        String about = jsonObject.getString("about");
                                        String followers = jsonObject.getString("followers");
                                        String posts = jsonObject.getString("posts");
                                        String avatar = jsonObject.getString("avatar");
                                        String lastActive = jsonObject.getString("last_active");
                                        String username = jsonObject.getString("username");
                                        String fname = jsonObject.getString("fname");
                                        String lname = jsonObject.getString("lname");
                                        String email = jsonObject.getString("email");
                                        String verified = jsonObject.getString("verified");
                                        String followPrivacy = jsonObject.getString("follow_privacy");
                                        String name = jsonObject.getString("name");
                                        String url = jsonObject.getString("url");
                                        String isUser = jsonObject.getString("is_user");
                                        String isFollowing = jsonObject.getString("is_following");
                                        String followRequested = jsonObject.getString("follow_requested");


                                        arr_People.add(new SearchPeopleData(id, about, followers, posts, avatar, lastActive, username, fname, lname,
                                                email, verified, followPrivacy, name, url, isUser, isFollowing, followRequested));


                                    } catch (Exception e) {
                                        Log.w("Exception", "" + e);
                                    }

                                }


                                // The first response builds the adapter (and its one scroll
                                // listener); later ones refill the same list and only notify it.
                                if (adapter == null){
                                    setRecyclerView();
                                }else {
                                    adapter.notifyDataSetChanged();

                                }

                            } catch (JSONException err) {
                                Log.w("ErrorMessage", "" + err.getMessage());
                            }
                        }


                    }
                });


    }


}
