/*
 * Shows a three-tab search screen (hashtag, people and post pages) in a pager, with a navigation
 * bar filled from the stored user data. When launched with a "from" extra matching one of those
 * kinds, findData lays a single fragment carrying the "value" extra over the pager and hides the
 * tabs. A "SignUp" launch moves the pager to the people page after three seconds instead. initView
 * must run before displayDataInView and findData, since both use the tab strip and pager it looks
 * up. The people list in arr_People goes through saveData and loadData as JSON in shared
 * preferences, and findData hands it to PeopleFragment. clickFollowButton posts a follow request
 * and relabels the row's button from the reply.
 */
package com.alvolin.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvolin.Constants.Constants;
import com.alvolin.Fragment.HashtagsFragment;
import com.alvolin.Fragment.PeopleFragment;
import com.alvolin.Fragment.PostFragment;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.SearchPeopleData;
import com.alvolin.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * The pager adapter from com.alvolin.Adapter, not the nested ViewPagerAdapter below; it holds
     * the three tab fragments and their titles.
     */
    private com.alvolin.Adapter.ViewPagerAdapter adapter;
    ImageView img_notification;
    DrawerLayout drawer;

    FrameLayout frameLayout;
    /**
     * Both are read from the launching intent in onCreate; value is also handed out by getMyData.
     */
    String from;
    String value;

    Fragment fragment;
    int scrollOutItems, offset = 0;

    /**
     * Replaced wholesale by getPeople and by loadData, and passed to PeopleFragment as
     * "peopleList" in findData.
     */
    ArrayList<SearchPeopleData> arr_People;
    /**
     * Shared by every clickFollowButton call, so it keeps the last reply's message until a newer
     * reply overwrites it.
     */
    String message = "";
    /**
     * Raw map read for the navigation bar fields and for auth_token, which getPeople sends as
     * session_id.
     */
    HashMap userData;

    /**
     * Builds a banner ad and appends it to the banner_ad layout, so it needs setContentView to
     * have run first.
     */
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
        setContentView(R.layout.activity_search);


        // String.valueOf turns a key missing from this map into the text "null" rather than
        // failing.
        userData = Utils.getUserData(this, getApplicationContext());

        Utils.getNavigationBar(this, drawer, String.valueOf(userData.get("name")),
                String.valueOf(userData.get("user_name")),
                String.valueOf(userData.get("profile_picture")),
                String.valueOf(userData.get("follower_count")),
                String.valueOf(userData.get("following_count")),
                String.valueOf(userData.get("post_count")));

        img_notification = findViewById(R.id.img_notification);
        // Opens SearchPeopleActivity in a new task; setOnClickListener keeps only the latest
        // listener, so later calls in initView and clickOnView replace this one.
        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followIntent = new Intent(SearchActivity.this, SearchPeopleActivity.class);
                followIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(followIntent);
            }
        });

        // clickOnView runs after initView, so its listener is the one left on img_notification.
        initView();
        clickOnView();
        displayDataInView();

        // These three values are only logged further down.
        SharedPreferences userSharedPreferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        String name = userSharedPreferences.getString("name", null);
        String user_name = userSharedPreferences.getString("user_name", null);
        String profile_picture = userSharedPreferences.getString("profile_picture", null);

        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            value = intent.getStringExtra("value");
            Log.w("from", "" + from);
            Log.w("Value", "" + value);

            // Without a "from" extra, or with a value matching no branch, the pager keeps its tabs
            // and nothing is laid over it.
            if (from != null) {

                if (from.equals(Constants.Hashtag)) {
                    HashtagsFragment fragment = new HashtagsFragment();
                    findData(from, value, fragment);
                } else if (from.equals(Constants.People)) {
                    PeopleFragment fragment = new PeopleFragment();
                    findData(from, value, fragment);
                } else if (from.equals(Constants.Post)) {
                    PostFragment fragment = new PostFragment();
                    findData(from, value, fragment);
                } else if (from.equals("SignUp")) {
                    // Page 1 is the "Peoples" tab added in displayDataInView.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mViewPager.setCurrentItem(1, true);
                        }
                    }, 3000);
                }


            }
        }

        Log.w("Name", "" + name);
        Log.w("user_name", "" + user_name);
        Log.w("profile_picture", "" + profile_picture);


    }

    /**
     * Shows the given fragment over the tabs' pages, in the frameLayout that holds the pager, and
     * hides the tab strip, whose tabs would only switch the pages beneath it. The Hashtag branch
     * uses the literal key "Hashtag", while the other branches use the constant itself as the key.
     * If from matches no branch, the transaction is never committed.
     */
    public void findData(String from, String value, Fragment fragment) {

        // The tab strip is hidden before from is checked, so an unmatched from hides the tabs and
        // shows no fragment.
        mTabLayout.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (from.equals(Constants.Hashtag)) {
            Bundle bundle = new Bundle();
            bundle.putString("Hashtag", value);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            fragmentTransaction.commit();
        } else if (from.equals(Constants.People)) {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.People, value);
            // Passes arr_People as it stands at this moment, the list last set by getPeople or
            // loadData.
            bundle.putParcelableArrayList("peopleList", arr_People);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            fragmentTransaction.commit();
        } else if (from.equals(Constants.Post)) {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.Post, value);
            // value must be non-null here, since toString is called on it.
            System.out.println("---value--" + value.toString());
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * Returns the "value" extra read in onCreate; null before onCreate reads it or when the extra
     * is absent.
     */
    public String getMyData() {
        return value;
    }

    /**
     * Also makes the activity the click listener for img_notification, so onClick below handles
     * taps until clickOnView replaces it.
     */
    private void initView() {
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);
        img_notification.setOnClickListener(this);


    }

    /**
     * Page order is 0 Trending (HashtagsFragment), 1 Peoples, 2 Posts; setupWithViewPager takes
     * the tab titles from the adapter.
     */
    private void displayDataInView() {
        adapter = new com.alvolin.Adapter.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HashtagsFragment(), "Trending");
        adapter.addFragment(new PeopleFragment(), "Peoples");
        adapter.addFragment(new PostFragment(), "Posts");
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // The posted runnable runs on the main thread after onCreate returns, so after any
        // findData call there. On a first run arr_People is still null, so Gson writes "null" and
        // loadData turns it into an empty list.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                saveData();
                mViewPager.setCurrentItem(0, true);
            }
        });


    }

    /**
     * Maps pager positions to new fragments for a ViewPager2-style adapter.
     */
    private class ViewPagerAdapter extends FragmentStateAdapter {


        public ViewPagerAdapter(FragmentManager supportFragmentManager, Lifecycle lifecycle) {
            super(supportFragmentManager, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // getItemCount reports 3, so only positions 0 to 2 are requested; the final null
            // covers any other value.
            if (position == 0) {
                return new HashtagsFragment();
            } else if (position == 1) {
                return new PeopleFragment();
            } else if (position == 2) {
                return new PostFragment();


            }
            return null;
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

    private void clickOnView() {
        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followIntent = new Intent(SearchActivity.this, SearchPeopleActivity.class);
                followIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(followIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only img_notification is handled; taps from any other view are ignored.
        if (v.getId() == R.id.img_notification) {
            Intent followIntent = new Intent(this, SearchPeopleActivity.class);
            followIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(followIntent);
        }
    }

    /**
     * The request is asynchronous, so the returned message is the one left by the previous
     * completed response ("" before any), not the result of this call; this call's reply labels
     * the row's button "Requested".
     */
    public String clickFollowButton(String url, HashMap<String, String> params, final TextView label) {


        Log.w("Params :", "" + params);
        WebRequest webRequest = new WebRequest();
        // The listener runs later, when the POST reply arrives, after this method has already
        // returned message.
        webRequest.postMethod(SearchActivity.this, url, params,
                new WebResponse.Listener<String>() {
                    @Override
                    public void onResponse(boolean success, String result) {
                        if (success) {
                            Log.w("isSuccess :", "" + success);
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                Log.w("Response", "" + jsonObject);

                                // If "message" is missing, getString throws and message keeps its
                                // earlier value, so the toast below shows the previous text.
                                message = jsonObject.getString("message");
                                Log.w("message", "" + message);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                // follow is only logged; a missing "data" object throws after
                                // message has already been updated.
                                boolean follow = jsonObject1.getBoolean("follow");
                                Log.w("follow", "" + follow);

                            } catch (JSONException err) {
                                Log.w("ErrorMessage", "" + err.getMessage());
                            }

                            Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();
                            // The relabel depends on this exact server text; any other message
                            // leaves the label unchanged.
                            if (message.equals("Subscription request sent successfully")) {
                                label.setText("Requested");
                            }
                        }
                    }
                });

        return message;
    }

    /**
     * Fetches one page of up to 20 people for the query, starting at offset, and keeps only those
     * not yet followed.
     */
    private void getPeople(int offset, String search) {

        HashMap<String, String> params = new HashMap<>();

        // For offset 40 and search "abc" this gives search_people?query=abc&session_id=(stored
        // auth_token)&offset=40&page_size=20; the params map stays empty.
        String url = "search_people" + "?query=" + search + "&session_id=" + userData.get("auth_token") + "&offset=" + offset + "&page_size=20";
        Log.w("Params :", "" + params);
        WebRequest webRequest = new WebRequest();
        webRequest.getMethod(SearchActivity.this, url, params,
                new WebResponse.Listener<String>() {
                    @Override
                    public void onResponse(boolean success, String result) {
                        if (success) {

                            Log.w("isSuccess :", "" + success);
                            try {


                                JSONObject jsonResponse = new JSONObject(result);
                                Log.w("Response", "" + jsonResponse);


                                JSONArray jsonArray = jsonResponse.getJSONArray("data");


                                // A new list per response, so each reply replaces the earlier
                                // results rather than adding to them.
                                arr_People = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    Log.w("Response", "" + jsonArray);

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

                                    SearchPeopleData searchPeopleData;
                                    // Only rows whose is_following string is exactly "false" are
                                    // kept.
                                    if (isFollowing.equals("false")) {
                                        searchPeopleData = new SearchPeopleData(id, about, followers, posts, avatar, lastActive, username, fname, lname,
                                                email, verified, followPrivacy, name, url, isUser, isFollowing, followRequested);
                                        arr_People.add(searchPeopleData);
                                    }
                                }


                                Log.w("array_people", "" + arr_People.size());


                                // Reached only when every row parsed; a JSONException leaves the
                                // partly filled list in arr_People without saving it.
                                saveData();
                            } catch (JSONException err) {
                                Log.w("ErrorMessage", "" + err.getMessage());
                            }
                        }


                    }
                });


    }


    /**
     * Writes arr_People as JSON under "courses" in the "shared preferences" file, then reads it
     * back through loadData, so arr_People ends up as a freshly deserialized list.
     */
    private void saveData() {
        SharedPreferences sharedPreferences = getSharedPreferences("shared preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(arr_People);

        editor.putString("courses", json);
        // apply updates the in-memory preferences at once, so the loadData call right after sees
        // the new string.
        editor.apply();
        loadData();
    }

    private void loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences("shared preferences", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("courses", null);
        // The TypeToken keeps the element type, so Gson builds SearchPeopleData objects rather
        // than generic maps.
        Type type = new TypeToken<ArrayList<SearchPeopleData>>() {
        }.getType();
        arr_People = gson.fromJson(json, type);

        // fromJson returns null when the key is absent or holds "null"; an empty list stands in
        // for that case.
        if (arr_People == null) {
            arr_People = new ArrayList<>();
        }

    }


}
