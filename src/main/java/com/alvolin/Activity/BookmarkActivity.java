/*
 * Shows the signed-in user's bookmarked posts in one feed list, with a banner ad for accounts
 * whose stored is_vip flag isn't "1". onCreate wires an empty listFeed to a HomeFeedAdapter and
 * then requests the first page through callBookmarks. The response handler parses each post into a
 * Feed and appends it to listFeed. It then either rebuilds the list (first page) or notifies the
 * existing adapter. The adapter calls back into onLikeClicked, which flips the like state and
 * count locally, animates, plays a sound and posts like_post through callLikeUnlike.
 */
package com.alvolin.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.alvolin.Adapter.HomeFeedAdapter;
import com.alvolin.Adapter.OnHomeItemClick;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Feed;
import com.alvolin.Model.HashtagData;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkActivity extends AppCompatActivity implements OnHomeItemClick {
    LinearLayoutManager manager;
    RecyclerView recyclerView;
    /**
     * Backing list shared by every HomeFeedAdapter built here; the response handler only appends
     * to it, so rows from successive responses stack up in arrival order.
     */
    ArrayList<Feed> listFeed;
    HomeFeedAdapter homeFeedAdapter;
    DrawerLayout drawer;
    /**
     * Overwritten for each parsed row, so after a response these hold the ids of its last post;
     * each Feed gets its own row's values instead.
     */
    String user_id;
    String post_id;
    ProgressBar progressBar;
    String authToken;
    int totalItems, scrollOutItems, currentItems;
    /**
     * Paging position sent as the offset query value; onCreate starts at 0 with pageSize 100, and
     * fetchData moves it.
     */
    int offset = 0;
    int pageSize = 100;
    Boolean isScrolling = false;
    /**
     * Collect every media src and hashtag seen, in parse order, across all rows and all responses,
     * since nothing in this class clears them.
     */
    List<String> mediaDataList;
    List<HashtagData> hashtagDataList;
    int conunter = 10;

    /**
     * Builds the banner in code: the unit id comes from the banner_ad string resource, and the
     * AdView is appended to the LinearLayout with the banner_ad id after loadAd is called on it.
     */
    private void bannerAd() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(this.getString(R.string.banner_ad));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        ((LinearLayout) findViewById(R.id.banner_ad)).addView(mAdView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        // String.valueOf on each map value turns a missing entry into the text "null" rather than
        // a null reference, so the navigation header receives non-null strings.
        HashMap<String, String> user = Utils.getUserData(this, getApplicationContext());
        Utils.getNavigationBar(this,drawer ,String.valueOf(user.get("name")), String.valueOf(user.get("user_name")), String.valueOf(user.get("profile_picture")),
                String.valueOf(user.get("follower_count")), String.valueOf(user.get("following_count")),
                String.valueOf(user.get("post_count")));
        SharedPreferences prefs = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        // Null when no token was saved; callLikeUnlike uses this field, while callBookmarks reads
        // the preference again on its own.
        authToken = prefs.getString("auth_token", null);
        // A missing flag defaults to "", which is not "1", so accounts without the flag see the
        // banner.
        String vip = prefs.getString("is_vip", "");
        if (!vip.equals("1")) {
            bannerAd();
        }
        /** Setting Recycler View*/
        listFeed = new ArrayList<>();
        hashtagDataList = new ArrayList<>();
        mediaDataList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerViewHome);
        manager = new LinearLayoutManager(this);
        homeFeedAdapter = new HomeFeedAdapter(this, listFeed, homeFeedAdapter, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(homeFeedAdapter);
        recyclerView.setLayoutManager(manager);
        // listFeed is empty at this point. Rows arrive in callBookmarks's response.
        homeFeedAdapter.notifyDataSetChanged();
        // The first request uses offset 0, which makes its response handler call setRecyclerView.
        callBookmarks(offset, pageSize);
    }

    /**
     * Replaces the adapter and layout manager with new ones over the same listFeed and looks up
     * the progress bar. callBookmarks runs this only for an offset-0 response, so the list rebinds
     * from scratch with whatever has been parsed so far.
     */
    private void setRecyclerView() {
        progressBar = findViewById(R.id.progressBar);
        manager = new LinearLayoutManager(this);
        homeFeedAdapter = new HomeFeedAdapter(this, listFeed, homeFeedAdapter, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(homeFeedAdapter);
        recyclerView.setLayoutManager(manager);
        homeFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the paging offset and requests that page: from 0 it jumps to 592, otherwise it steps
     * back by 20, so repeated calls request 592, 572, 552 and so on, each with page size 100.
     */
    private void fetchData() {
        if (offset == 0) {
            offset = 592;
        } else {
            offset = offset - 20;
        }
        callBookmarks(offset, pageSize);
    }

    /**
     * Requests one page of bookmarks as a GET to the relative get_bookmarks path, with offset,
     * session and page size in the query string and an empty params map. The offset parameter
     * shadows the field and is final, so the listener sees the value this request was made with.
     */
    private void callBookmarks(final int offset, int pageSize) {
        SharedPreferences prefs = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        String auth_token = prefs.getString("auth_token", null);
        final HashMap<String, String> params = new HashMap<>();
        String URL = "get_bookmarks?offset=" + offset + "&session_id=" + auth_token + "&page_size=" + pageSize;
        Log.e("TAG", "callBookmarks");
        WebRequest webRequest = new WebRequest();
        webRequest.getMethod(BookmarkActivity.this, URL, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean success, String response) {
                // A failed request leaves the list untouched. If parsing throws partway, the posts
                // added before the error stay in listFeed and the adapter is notified of them.
                if (success) {
                    try {
                        // The body must be an object holding a "data" array; anything else throws
                        // and lands in the catch below.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            // getString throws when a key is missing, so every key read this way
                            // is required: a post lacking any of them stops the loop, and later
                            // posts in the same response are not added.
                            post_id = (data.getString("id"));
                            user_id = (data.getString("user_id"));
                            JSONObject js_owner;
                            JSONArray js_reply_array = new JSONArray();
                            String is_repost, url;
                            // owner is a required object; name, username, avatar and verified are
                            // read from it rather than from the post.
                            js_owner = data.getJSONObject("owner");
                            String owner_name = js_owner.getString("name");
                            String user_name = js_owner.getString("username");
                            String owner_profile_image = js_owner.getString("avatar");
                            String og_text = data.getString("og_text");
                            String type = data.getString("type");
                            String text = data.getString("text");
                            String og_image = data.getString("og_image");
                            String likes_count = (data.getString("likes_count"));
                            String reposts_count = data.getString("reposts_count");
                            String time = (data.getString("time"));
                            String og_data = data.getString("og_data");
                            String verified = js_owner.getString("verified");
                            // These stay fixed for bookmark rows: no repost marker or url is read,
                            // and the reply array and advertising object are left empty.
                            is_repost = "";
                            url = "";
                            /** Hashtag Array*/
                            JSONArray js_hashtag = data.getJSONArray("htags");
                            Log.w("Getdata", "" + og_data);
                            if (js_hashtag.length() != 0) {
                                for (int j = 0; j < js_hashtag.length(); j++) {
                                    JSONObject innerData = js_hashtag.getJSONObject(j);
                                    String id = innerData.getString("id");
                                    String tag = innerData.getString("tag");
                                    // Each tag is appended to the shared hashtagDataList; the Feed
                                    // itself keeps the raw js_hashtag array.
                                    hashtagDataList.add(new HashtagData(id, tag));
                                }
                            }
                            /** Media Array*/
                            JSONArray jsonArray1 = data.getJSONArray("media");
                            Log.w("Getdata", "" + og_data);
                            if (jsonArray1.length() != 0) {
                                for (int a = 0; a < jsonArray1.length(); a++) {
                                    JSONObject js_all_media = jsonArray1.getJSONObject(a);
                                    // Only "src" is kept; the other fields are still required to be present
                                    js_all_media.getString("id");
                                    js_all_media.getString("pub_id");
                                    js_all_media.getString("type");
                                    String src = js_all_media.getString("src");
                                    js_all_media.getString("json_data");
                                    js_all_media.getString("time");
                                    mediaDataList.add(src);
                                }
                            }
                            // The optional flags are looked up on the owner object, not on the
                            // post; CheckObject gives "" for any that are absent.
                            String can_delete = CheckObject(js_owner, "can_delete");
                            String is_owner = CheckObject(js_owner, "is_owner");
                            String has_liked = CheckObject(js_owner, "has_liked");
                            String has_saved = CheckObject(js_owner, "has_saved");
                            // A row without has_saved is shown as saved.
                            if (has_saved.equals("")) {
                                has_saved = "true";
                            }
                            String has_reposted = CheckObject(js_owner, "has_reposted");
                            String is_blocked = CheckObject(js_owner, "is_blocked");
                            String is_reported = CheckObject(js_owner, "is_reported");
                            String me_blocked = CheckObject(js_owner, "me_blocked");
                            String can_see = CheckObject(js_owner, "can_see");
                            JSONObject js_advertising = new JSONObject();
                            String advertising = CheckObject(data, "advertising");
                            // Arguments are positional: hashtags and media go in as the raw JSON
                            // arrays, and the reply-count slot gets "".
                            listFeed.add(new Feed(user_id, post_id, owner_name, user_name, owner_profile_image,
                                    type, text, og_image, likes_count, reposts_count, time, js_hashtag, jsonArray1,
                                    og_data, verified, can_delete, is_owner, has_liked, has_saved, has_reposted, is_blocked,
                                    is_reported, me_blocked, can_see, url, js_reply_array, "", is_repost, js_advertising));
                        }
                        // Tests the request's offset parameter: for the first page the adapter is
                        // rebuilt, for any other page the existing one is told the whole data set
                        // changed.
                        if (offset == 0) {
                            setRecyclerView();
                        } else {
                            homeFeedAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The rows parsed before the error are shown.
                        homeFeedAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Reads an optional key: "" when the key is absent, otherwise the value's text, e.g. a JSON
     * true becomes "true", the form onLikeClicked compares against.
     */
    private String CheckObject(JSONObject object, String key) throws JSONException {
        String value = "";
        if (object.has(key)) {
            value = object.getString(key);
        }
        return value;
    }

    /**
     * Opens SearchActivity with the two strings as the "from" and "value" extras.
     */
    public void findData(String from, String value) {
        Log.w("Value", "" + value);
        Intent intent = new Intent(BookmarkActivity.this, SearchActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("value", value);
        startActivity(intent);
    }

    @Override
    public void onLikeClicked(HomeFeedAdapter.Holder holder, Feed feed, String postID) {
        int like;
        MediaPlayer mediaPlayer;
        // A player is created on every tap; unliking releases it at once without playing, liking
        // plays the sound and releases it when playback completes.
        mediaPlayer = MediaPlayer.create(BookmarkActivity.this, R.raw.like_sound);
        if (feed.getHas_liked().equals("true")) {
            like = Integer.parseInt(feed.getLikesCount());
            like = like - 1;
            feed.setHas_liked("false");
            mediaPlayer.release();
        } else {
            like = Integer.parseInt(feed.getLikesCount());
            like = like + 1;
            feed.setHas_liked("true");
            animateLike(holder.imageViewLike);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }
        feed.setLikesCount(String.valueOf(like));
        // The payload is "payloads" plus the position, e.g. "payloads4" for row 4, so the
        // adapter's bind receives a non-empty payload list for a partial rebind.
        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition(), "payloads" + holder.getAdapterPosition());
        // The same like_post request is sent for liking and unliking; it carries only the session
        // and post id.
        callLikeUnlike(holder, feed.getPost_id());
    }

    /**
     * Shows the overlay heart, plays zoom_in on it and hides it with GONE when the animation ends.
     */
    private void animateLike(AppCompatImageView imageViewLike) {
        imageViewLike.setVisibility(View.VISIBLE);
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        imageViewLike.startAnimation(myAnim);
        myAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewLike.setVisibility(View.GONE);
            }

        });

    }

    /**
     * POST to like_post whose listener ignores the result, so the local toggle made in
     * onLikeClicked stays as set whether the call succeeds or fails.
     */
    private void callLikeUnlike(HomeFeedAdapter.Holder holder, String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", authToken);
        params.put("post_id", id);
        WebRequest webRequest = new WebRequest();
        // showDialog is static, so turning it off here also applies to later WebRequest calls
        // anywhere until something sets it back.
        WebRequest.showDialog = false;
        webRequest.postMethod(this, "like_post", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {

            }
        });
    }

    @Override
    public void onRetweetClicked(HomeFeedAdapter.Holder holder, Feed feed, String post_id) {

    }
}
