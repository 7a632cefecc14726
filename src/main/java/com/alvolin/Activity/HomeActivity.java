/*
 * Runs the home screen: a paged post feed, a strip of stories, a one-video story upload and
 * several start-up tasks. onCreate reads the user data from Utils.getUserData and the stored
 * session token, finds the views, and then starts these: the stories adapter, the push-token
 * upload, the first feed page, a people search and a remote version check. callHomeFeed appends
 * each page to listFeed and keeps the next cursor in offSet; scrolling to the last row asks for
 * the page after it. Picking a video from the profile image uploads it as a multipart request,
 * publishes it and reloads the stories, and those stories also set canPostStory. The feed adapter
 * reports like and repost taps back through the OnHomeItemClick methods, which call the server.
 */
package com.alvolin.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.alvolin.Adapter.AddStoryPostUploadsAdapter;
import com.alvolin.Adapter.HomeFeedAdapter;
import com.alvolin.Adapter.OnHomeItemClick;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.UploadHelper;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.VolleyMultipartRequest;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Feed;
import com.alvolin.Model.SearchPeopleData;
import com.alvolin.Model.Swift;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnHomeItemClick and passes itself to HomeFeedAdapter, so taps on like and repost in
 * feed rows come back to onLikeClicked and onRetweetClicked.
 */
public class HomeActivity extends AppCompatActivity implements OnHomeItemClick {

    private static final String TAG = "Alex";
    RecyclerView recyclerView, recyclerViewUploads;
    ArrayList<Feed> listFeed;
    LinearLayoutManager manager;
    /**
     * Built in setRecyclerView. It stays null until the first non-empty feed page arrives.
     */
    HomeFeedAdapter homeFeedAdapter;
    /**
     * Number of posts asked for per feed page. It is sent as page_size on every feed request.
     */
    int pageSize = 20;
    /**
     * offSet is the cursor for the next feed page. It starts at "0", which callHomeFeed treats as
     * the first page. Each regular post then overwrites it with its offset_id, so after a page it
     * holds the value of the last non-advertising post. user_id and post_id are overwritten for
     * every parsed post and keep only the last one.
     */
    String user_id, post_id, offSet = "0";
    ProgressBar progressBar;
    ImageView ivNoData_Found, img_notification, iv_ProfileImage, iv_ProfileImageUpload;
    TextView tvNoData;
    DrawerLayout drawer;
    /**
     * Raw map from Utils.getUserData. It feeds the navigation bar and the profile image, and
     * getStories reads its user_id to decide canPostStory.
     */
    HashMap userData;
    String authToken;
    String currentVersion, latestVersion;
    /**
     * isScrolling is set by a touch drag and cleared as soon as a page is requested, so one drag
     * asks for at most one page. isMediaVideoSelected blocks the profile image from a second pick
     * from the moment a video is chosen until its upload ends.
     */
    Boolean isScrolling = false, isMediaVideoSelected = false, isMediaImageSelected = false, isMediaGifSelected = false;
    /**
     * Scratch values from the layout manager, refreshed on every scroll event by the feed's scroll
     * listener.
     */
    int currentItems, scrollOutItems, totalItems;
    /**
     * Uri of the last picked video. It is read when the multipart body is built, so it must be set
     * before uploadVideo runs.
     */
    Uri pickedVideo;
    private PackageInfo pInfo;
    /**
     * getStories replaces this list with a new object rather than only refilling it.
     * setStoryRecyclerView has to run after such a swap so that an adapter is built on the new
     * object.
     */
    ArrayList<Swift.Datum> arr_Stories;
    AddStoryPostUploadsAdapter addPostUploadsAdapter;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * True unless the last stories answer held a story owned by the logged-in user. It decides
     * whether the profile image opens the video picker.
     */
    boolean canPostStory = true;
    Dialog dialogforUpdate;
    /**
     * People from the last search_people page whom the user does not follow. saveData stores it as
     * JSON.
     */
    ArrayList<SearchPeopleData> arr_People;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initEmojiCompat(getApplicationContext());
        setContentView(R.layout.activity_home);

        //Navigation Bar
        userData = Utils.getUserData(this, getApplicationContext());
        // Every value goes through String.valueOf, so a key missing from userData reaches the
        // navigation bar as the text "null" and not as a null reference.
        Utils.getNavigationBar(this, drawer, String.valueOf(userData.get("name")), String.valueOf(userData.get("user_name")), String.valueOf(userData.get("profile_picture")), String.valueOf(userData.get("follower_count")), String.valueOf(userData.get("following_count")), String.valueOf(userData.get("post_count")));

        SharedPreferences preferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        // The session token is sent as session_id by every request in this class. With no stored
        // token it is null, and the URLs built from it then carry the text "null".
        authToken = preferences.getString("auth_token", null);

        // Ads show unless is_vip is exactly "1". A missing preference defaults to "", so a user
        // without the flag sees the banner.
        String isVip = preferences.getString("is_vip", "");
        if (!isVip.equals("1")) {
            bannerAd();
        }

        // Asks for all runtime permissions up front. The listener ignores the outcome, so nothing
        // below depends on it.
        checkPermissions();

        // The views and lists must exist before the calls below. setStoryRecyclerView binds
        // arr_Stories, and callHomeFeed sets the no-data views as soon as it has handed off its
        // request.
        recyclerViewUploads = findViewById(R.id.recyclerViewUploads);
        listFeed = new ArrayList<>();
        arr_Stories = new ArrayList<>();
        iv_ProfileImage = findViewById(R.id.iv_ProfileImage);
        iv_ProfileImageUpload = findViewById(R.id.iv_ProfileImageUpload);
        recyclerView = findViewById(R.id.recyclerViewHome);
        ivNoData_Found = findViewById(R.id.ivNoData_Found);
        tvNoData = findViewById(R.id.tvNoData);
        img_notification = findViewById(R.id.img_notification);
        // setRecyclerView replaces this when the first page arrives. The scroll listener reads
        // whichever manager the field holds at that moment.
        manager = new LinearLayoutManager(this);

        // Glide loads the avatar into the profile image, which also serves as the add-story
        // button.
        Glide.with(this).load(userData.get("profile_picture")).into(iv_ProfileImage);

        setStoryRecyclerView();
        sendNotificationTokenOnServer();
        // Starts the feed at offset "0". That value makes the response build the adapter and the
        // scroll listener.
        callHomeFeed(offSet, pageSize);
        // Loads the first 20 people for the query "%20". The result is only written to shared
        // preferences by saveData.
        getPeople(0, "%20");

        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification icon opens SearchPeopleActivity in a new task.
                Intent myIntent = new Intent(HomeActivity.this, SearchPeopleActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
            }
        });

        iv_ProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two checks gate the picker: canPostStory from the last stories answer, then the
                // lock held while an earlier video uploads. The picker opens directly, without
                // going through checkVideoPermission.
                if (canPostStory) {
                    if (!isMediaVideoSelected) {
                        onClickAddVideo();
                    } else {
                        Toast.makeText(HomeActivity.this, "upload only 1 video", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HomeActivity.this, "You have already posted story", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The default equals the installed version code. If the remote config sets no value, the
        // comparison below finds the two equal and no dialog shows.
        HashMap<String, Object> firebaseDefaultMap = new HashMap<>();
        firebaseDefaultMap.put("new_version_code", String.valueOf(getVersionCode()));

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A 10 second minimum fetch interval means almost every launch fetches from the server
        // instead of using a cached value.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(firebaseDefaultMap);
        // The listener is bound to this activity, so the Task API drops it if the activity stops
        // before the fetch ends.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // The store link uses this fixed package name and not getPackageName(). Only
                    // the web fallback in showTheDialog uses the app's own package name.
                    String packageName = "com.kpp.alvolin";
                    final String newVersionCode = mFirebaseRemoteConfig.getString("new_version_code");

                    // The two codes are compared as integers. For example, remote "15" against
                    // installed 14 gives 15 > 14 and shows the dialog, while "14" or lower shows
                    // nothing.
                    if(Integer.parseInt(newVersionCode)>getVersionCode()) {
                        showTheDialog(packageName, newVersionCode);
                    }

                } else {
                    Log.e("MYLOG", "mFirebaseRemoteConfig.fetchAndActivate() NOT Successful");
                }
            }
        });
    }

    /**
     * Opens the picker only when the permission is already granted. Otherwise it only requests it,
     * and the picker opens on a later call once the permission is granted.
     */
    public void checkVideoPermission(String permission, int requestCode) {
        int grant = ContextCompat.checkSelfPermission(this, permission);
        if (grant == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            onClickAddVideo();
        }
    }

    private void onClickAddVideo() {
        Intent pickVideo = new Intent(Intent.ACTION_PICK);
        pickVideo.setType("video/*");
        startActivityForResult(pickVideo, Constants.REQUEST_VIDEO);
    }

    /**
     * Builds a new adapter around whatever list object arr_Stories holds at this moment.
     * getStories calls it again after it swaps in a new list.
     */
    private void setStoryRecyclerView() {
        addPostUploadsAdapter = new AddStoryPostUploadsAdapter(this, arr_Stories);
        recyclerViewUploads.setAdapter(addPostUploadsAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read. An empty array, as when the request is interrupted,
        // takes the Denied branch.
        if (requestCode == Constants.CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Camera Permission Granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == Constants.STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Storage Permission Granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }

        // Code 456 is checked apart from the two above. If its first permission is refused, the
        // app's notification settings screen opens; an empty result does nothing.
        if (requestCode == 456) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent()
                        .setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only for a successful video pick that returned data. A cancelled pick leaves the
        // lock and the media flags as they were.
        if (requestCode == Constants.REQUEST_VIDEO && resultCode == RESULT_OK && data != null) {
            pickedVideo = data.getData();
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            // Asks the content resolver for MediaStore's DATA column of the picked Uri and reads
            // the file path from the cursor's first row.
            Cursor cursor = getContentResolver().query(pickedVideo, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);
            cursor.close();
            // A video without a raw path (scoped storage) gets no thumbnail; the upload reads the Uri.
            if (filePath != null) {
                ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
            }

            // The lock is set before the upload starts, so the profile image refuses a second pick
            // until the upload clears it.
            isMediaVideoSelected = true;
            isMediaImageSelected = false;
            isMediaGifSelected = false;

            // The upload reads pickedVideo, which was assigned above.
            uploadVideo();
        }
    }

    /**
     * versionMessage is the remote version code, shown in the message text.
     */
    private void showTheDialog(String packageName, String versionMessage) {
        AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this)
                .setTitle("Update")
                .setMessage("This version is absolete, please update to version: " + versionMessage)
                .setPositiveButton("UPDATE", null)
                .setNegativeButton("SKIP", null)
                .show();
        // Back presses and taps outside the dialog can't close it.
        alertDialog.setCancelable(false);

        // The click listeners are set on the buttons after show(), in place of the builder's null
        // ones. Tapping UPDATE therefore leaves the dialog open, and only the SKIP listener calls
        // dismiss.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app handles the market scheme, the web store page opens instead. That
                    // page is built from this app's own package name, not from packageName.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + HomeActivity.this.getPackageName() + "&hl=en")));
                }
            }
        });

        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Reads versionCode from the PackageManager's record of this package and keeps the PackageInfo
     * in pInfo. onCreate calls it twice: once for the remote default and once for the comparison.
     */
    public int getVersionCode() {
        pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("MYLOG", "NameNotFoundException: " + e.getMessage());
        }
        return pInfo.versionCode;
    }

    /**
     * Builds the banner in code with the BANNER size and the unit id from R.string.banner_ad,
     * starts loading it, then adds it to the banner_ad container.
     */
    private void bannerAd() {
        AdView mAdView = new AdView(HomeActivity.this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.banner_ad));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        LinearLayout lin_Container = findViewById(R.id.banner_ad);
        lin_Container.addView(mAdView);
    }

    //Listing HOME FEED
    private void setRecyclerView() {
        // Called from callHomeFeed only when the request's offset was "0". It builds a new manager
        // and adapter over listFeed and attaches the paging scroll listener.
        progressBar = findViewById(R.id.progressBar);
        manager = new LinearLayoutManager(this);
        homeFeedAdapter = new HomeFeedAdapter(this, listFeed, homeFeedAdapter, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(homeFeedAdapter);
        recyclerView.setLayoutManager(manager);
        homeFeedAdapter.notifyDataSetChanged();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A drag by the user sets the flag. State changes that start without a drag never
                // set it.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The three counts come from the manager field, which setRecyclerView assigns
                // before adding this listener.
                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                scrollOutItems = manager.findFirstVisibleItemPosition();

                // Fires when the last row is on screen. For example, 5 visible rows starting at
                // position 15 of 20 give 5 + 15 = 20. The flag is cleared first so that the rest
                // of the same drag does not request the page again.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;
                    fetchData();
                }
            }
        });
    }

    //CallBacks after clicking on LIKE button and start Animation
    @Override
    public void onLikeClicked(HomeFeedAdapter.Holder holder, Feed feed, String postId) {
        // Updates the post on screen before the server answers. For example, likes "12" with
        // has_liked "true" becomes "11" and "false". The count goes through Integer.parseInt, so
        // it must be a plain number string.
        int like;
        // A new MediaPlayer is made for each tap. An unlike releases it without playing, and a
        // like releases it when the sound completes.
        MediaPlayer mediaPlayer = MediaPlayer.create(HomeActivity.this, R.raw.like);

        if (feed.getHas_liked().equals("true")) {
            like = Integer.parseInt(feed.getLikesCount()) - 1;
            feed.setHas_liked("false");
            mediaPlayer.release();
        } else {
            like = Integer.parseInt(feed.getLikesCount()) + 1;
            feed.setHas_liked("true");
            animateLike(holder.imageViewLike);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }

        feed.setLikesCount(String.valueOf(like));
        // The non-null string payload reaches the adapter's payload-aware bind for that row.
        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition(), "payloads" + holder.getAdapterPosition());
        // Only the session and post id go to like_post, with no direction. The toggle above is
        // what the screen shows, and the server reply is not read.
        callLikeUnlike(holder, postId);

    }

    //CallBacks after clicking on RETWEET button
    @Override
    public void onRetweetClicked(HomeFeedAdapter.Holder holder, Feed feed, String postId) {
        callRetweet(holder, postId);
    }

    //Like Animation method
    private void animateLike(final AppCompatImageView imageViewLike) {
        imageViewLike.setVisibility(View.VISIBLE);
        Animation zoomIn = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
        imageViewLike.startAnimation(zoomIn);
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The like overlay is hidden again when the zoom ends, so it shows only for the
                // length of the animation.
                imageViewLike.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    //Calling Retweet API
    private void callRetweet(HomeFeedAdapter.Holder holder, String postId) {
        // Posts session_id and post_id to publication_repost, with the WebRequest dialog turned
        // off.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("session_id", authToken);
        hashMap.put("post_id", postId);
        WebRequest webRequest = new WebRequest();
        webRequest.showDialog = false;
        webRequest.postMethod(HomeActivity.this, "publication_repost", hashMap, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                try {
                    // A body that is not JSON, or lacks data or repost, ends in the catch and
                    // changes nothing on screen.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject json_data = jsonObject.getJSONObject("data");
                    String repost = json_data.getString("repost");
                    // Both "true" and "false" trigger the same refresh and restart of this screen,
                    // which the new copy replaces; "true" also shows a toast. Any other value does
                    // nothing.
                    if (repost.equals("true")) {
                        Toast.makeText(getApplicationContext(), "ReTweet Successfully !", Toast.LENGTH_LONG).show();
                        homeFeedAdapter.notifyDataSetChanged();
                        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition());
                        callHomeFeed(offSet, pageSize);
                        Intent myIntent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(myIntent);
                        finish();
                    } else if (repost.equals("false")) {
                        homeFeedAdapter.notifyDataSetChanged();
                        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition());
                        callHomeFeed(offSet, pageSize);
                        Intent myIntent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(myIntent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Calling Like Unlike API
    private void callLikeUnlike(HomeFeedAdapter.Holder holder, String postId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("session_id", authToken);
        hashMap.put("post_id", postId);
        WebRequest webRequest = new WebRequest();
        webRequest.showDialog = false;
        webRequest.postMethod(HomeActivity.this, "like_post", hashMap, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
            }
        });
    }

    //Fetch more data according to page size
    private void fetchData() {
        // Asks for the page after the current offSet. The scroll listener calls it when the last
        // row shows.
        callHomeFeed(offSet, pageSize);
    }

    //HOME FEED API callback
    private void callHomeFeed(String offset, int pageSize) {
        HashMap<String, String> hashMap = new HashMap<>();
        WebRequest webRequest = new WebRequest();
        // The parameters travel in the query string, and the map passed to getMethod stays empty.
        String url = "feeds?offset=" + offset + "&session_id=" + authToken + "&page_size=" + pageSize;
        Log.e("TAG", "callHomeFeed");
        webRequest.getMethod(HomeActivity.this, url, hashMap, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                // A failed request shows the no-data views and hides the list, even when pages
                // were loaded before.
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject apiObj = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = apiObj.getJSONArray("feeds");

                        // An empty feeds array changes nothing on screen, so on the first call no
                        // adapter is built.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                JSONObject owner = jsonObject1.getJSONObject("owner");
                                JSONArray htags = null;
                                JSONArray media = null;

                                // htags and media stay null when the key is absent, and the Feed
                                // receives them that way.
                                if (CheckObjectArray(jsonObject1, "htags") != null) {
                                    htags = CheckObjectArray(jsonObject1, "htags");
                                }
                                if (CheckObjectArray(jsonObject1, "media") != null) {
                                    media = CheckObjectArray(jsonObject1, "media");
                                }

                                // user_id, id and the owner fields are read with getString and
                                // throw when missing. The catch then skips the rest of the page
                                // and the adapter update, though posts already added stay in
                                // listFeed.
                                user_id = jsonObject1.getString("user_id");
                                post_id = jsonObject1.getString("id");
                                String ownerName = owner.getString("name");
                                String userName = owner.getString("username");
                                String avatar = owner.getString("avatar");
                                // Optional fields go through CheckObject and become "" when
                                // absent.
                                String type = CheckObject(jsonObject1, "type");
                                String text = CheckObject(jsonObject1, "text");
                                String is_online = CheckObject(jsonObject1, "is_online");
                                String imageUrl = CheckObject(jsonObject1, "og_image");
                                String likesCount = CheckObject(jsonObject1, "likes_count");

                                String replys_count = CheckObject(jsonObject1, "replys_count");
                                String repostsCount = CheckObject(jsonObject1, "reposts_count");

                                String timePosted = CheckObject(jsonObject1, "time");
                                String og_data = CheckObject(jsonObject1, "og_data");

                                String verified = owner.getString("verified");
                                String can_delete = CheckObject(jsonObject1, "can_delete");
                                String is_owner = CheckObject(jsonObject1, "is_owner");
                                String has_liked = CheckObject(jsonObject1, "has_liked");
                                String has_saved = CheckObject(jsonObject1, "has_saved");
                                String has_reposted = CheckObject(jsonObject1, "has_reposted");
                                String is_blocked = CheckObject(jsonObject1, "is_blocked");

                                String is_repost = CheckObject(jsonObject1, "is_repost");
                                String advertising = CheckObject(jsonObject1, "advertising");
                                String profession = CheckObject(jsonObject1, "profession");
                                String post_from = CheckObject(jsonObject1, "post_from");
                                String og_text = CheckObject(jsonObject1, "og_text");

                                JSONObject reposter = new JSONObject();

                                // Only reposts carry a reposter object. Every other post gets an
                                // empty JSONObject.
                                if (is_repost.equals("true")) {
                                    reposter = jsonObject1.getJSONObject("reposter");
                                }

                                String is_reported = CheckObject(jsonObject1, "is_reported");
                                String me_blocked = CheckObject(jsonObject1, "me_blocked");
                                String can_see = CheckObject(jsonObject1, "can_see");
                                String url = CheckObject(jsonObject1, "url");

                                // Advertising posts use the Feed constructor with the ad fields
                                // and do not move offSet.
                                if (advertising.equals("true")) {
                                    String cover = CheckObject(jsonObject1, "cover");
                                    String company = CheckObject(jsonObject1, "company");
                                    String target_url = CheckObject(jsonObject1, "target_url");
                                    String description = CheckObject(jsonObject1, "description");
                                    String cta = CheckObject(jsonObject1, "cta");

                                    listFeed.add(new Feed(user_id, post_id, ownerName, userName, avatar, type, text, imageUrl, likesCount, repostsCount, timePosted, htags, media, og_data,
                                            verified, can_delete, is_owner, has_liked, has_saved, has_reposted, is_blocked, is_reported, me_blocked, can_see,
                                            url, new JSONArray(), replys_count, is_repost, reposter, advertising, cover, company, target_url, description, cta, post_from, og_text));
                                } else {
                                    // Every non-advertising post overwrites the cursor, with "" if
                                    // the post has no offset_id, so the next page starts after the
                                    // last such post.
                                    offSet = CheckObject(jsonObject1, "offset_id");
                                    listFeed.add(new Feed(user_id, post_id, ownerName, userName, avatar, type, text, imageUrl, likesCount, repostsCount, timePosted, htags, media, og_data,
                                            verified, can_delete, is_owner, has_liked, has_saved, has_reposted, is_blocked, is_reported, me_blocked, can_see,
                                            url, new JSONArray(), replys_count, is_repost, reposter, advertising, post_from, og_text, profession));

                                }
                            }

                            // This checks the offset the call was made with, not the field. "0"
                            // builds the list and its scroll listener; any other value only tells
                            // the existing adapter about the added rows.
                            if (offset.equals("0")) {
                                setRecyclerView();
                            } else {
                                homeFeedAdapter.notifyDataSetChanged();
                            }

                            if (listFeed.size() == 0) {
                                ivNoData_Found.setVisibility(View.VISIBLE);
                                tvNoData.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                ivNoData_Found.setVisibility(View.GONE);
                                tvNoData.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    ivNoData_Found.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // The progress overlay is stopped whatever the outcome, including after a parse
                // error.
                Utils.stopProgressDialog1();
            }
        });

        // These lines run as soon as getMethod returns, with listFeed as it stands then. On the
        // call from onCreate the list is new and empty, so the no-data views show until a response
        // hides them.
        if (listFeed.size() == 0) {
            ivNoData_Found.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            ivNoData_Found.setVisibility(View.GONE);
            tvNoData.setVisibility(View.GONE);
        }
    }

    //Returns the value, or an empty string when the key is absent
    private String CheckObject(JSONObject jsonObject1, String str) throws JSONException {
        String data = "";
        if (jsonObject1.has(str)) {
            data = jsonObject1.getString(str);
        }
        return data;
    }

    //Returns the array, or null when the key is absent
    private JSONArray CheckObjectArray(JSONObject jsonObject1, String str) throws JSONException {
        JSONArray jsonArray = null;
        if (jsonObject1.has(str)) {
            jsonArray = jsonObject1.getJSONArray(str);
        }
        return jsonArray;
    }

    //Opens the search screen
    public void findData(String from, String data) {
        // Starts SearchActivity with the two arguments as the "from" and "value" extras. It is
        // public so that callers outside this class can use it.
        Log.w("Value", "" + from);
        Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("value", data);
        startActivity(intent);
    }


    //Notification Token on Server
    private void sendNotificationTokenOnServer() {
        // Fetches the FCM registration token asynchronously. A failed task is logged and nothing
        // is sent.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.e("Token", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                Log.d("Token", "FCM registration token received");

                // A null or empty token is not sent.
                if (token != null && !token.isEmpty()) {
                    callSendToken(token);
                }

            }
        });
    }

    //Notification Token on Servers API Callbacks
    public void callSendToken(String token) {
        // Registers the token for this session as an android device at save_pnotif_token. The
        // reply's code is only logged, and a parse failure is caught and printed.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("session_id", authToken);
        hashMap.put("token", token);
        hashMap.put("type", "android");

        WebRequest request = new WebRequest();
        request.postMethod(HomeActivity.this, "save_pnotif_token", hashMap, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    Log.d("Jamie", " code : " + code);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Get Stories List
    public void getStories() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Builds the URL from Constants.GET_STORIES with the session as its only query parameter.
        String url = Constants.GET_STORIES + "?session_id=" + authToken;

        WebRequest request = new WebRequest();
        request.getMethod(HomeActivity.this, url, hashMap, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                // A failed request leaves the shown stories and canPostStory as they were.
                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        Log.w("Response", "" + jsonObject);
                        JSONArray array = jsonObject.getJSONArray("data");

                        // Every answer, an empty one too, replaces the stories shown and starts
                        // from no story of the user's own.
                        canPostStory = true;
                        arr_Stories.clear();
                        addPostUploadsAdapter.notifyDataSetChanged();
                        if (array.length() > 0) {
                            // A new list replaces the cleared one. The adapter notified above
                            // still holds the old, empty list until setStoryRecyclerView builds a
                            // new adapter on this one.
                            arr_Stories = new ArrayList<>();

                            Log.w("data_story", "" + array.length());
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject jsonObject2 = array.getJSONObject(i);
                                ArrayList<Swift.Swift__1> swift__1_arrayList = new ArrayList<>();
                                Log.w("Response", "" + array);

                                // Each story owner is parsed on its own. A malformed entry is
                                // logged and skipped, and the others still show.
                                try {
                                    Integer id = jsonObject2.getInt("id");
                                    String username = jsonObject2.getString("username");
                                    String fname = jsonObject2.getString("fname");
                                    String lname = jsonObject2.getString("lname");
                                    String avatar = jsonObject2.getString("avatar");
                                    String name = jsonObject2.getString("name");
                                    String url = jsonObject2.getString("url");
                                    boolean is_user = jsonObject2.getBoolean("is_user");
                                    JSONArray swift = jsonObject2.getJSONArray("swift");

                                    for (int j = 0; j < swift.length(); j++) {
                                        JSONObject jsonObject3 = swift.getJSONObject(j);
                                        String time = jsonObject3.getString("time");
                                        String type = jsonObject3.getString("type");
                                        String status = jsonObject3.getString("status");
                                        Integer exp_time = jsonObject3.getInt("exp_time");
                                        String text = jsonObject3.getString("text");
                                        Integer seen = jsonObject3.getInt("seen");
                                        String swid = jsonObject3.getString("swid");
                                        JSONObject media = jsonObject3.getJSONObject("media");
                                        // The media URL comes from "source", or from "src" when
                                        // "source" is missing. With neither it is "".
                                        String source = CheckObject(media, "source");
                                        if (source.equals("")) {
                                            source = CheckObject(media, "src");
                                        }
                                        swift__1_arrayList.add(new Swift.Swift__1(time, type, status, exp_time, text, seen, swid, source));
                                    }

                                    arr_Stories.add(new Swift.Datum(id, username, fname, lname, avatar, name, url, is_user, swift__1_arrayList));

                                    // canPostStory is false when any story owner is the
                                    // logged-in user, comparing the ids as text.
                                    if (userData.get("user_id").equals(String.valueOf(id))) {
                                        canPostStory = false;
                                    }

                                } catch (Exception e) {
                                    Log.w("Exception", "" + e.getMessage());
                                }
                            }
                            // A new adapter is built only when at least one entry parsed. If none
                            // did, the strip keeps showing the cleared list.
                            if (arr_Stories.size() > 0) {
                                Log.w("array_story", "" + arr_Stories.size());

                                setStoryRecyclerView();

                                addPostUploadsAdapter.notifyDataSetChanged();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //Upload VIDEO on Server
    private void uploadVideo() {

        // Without a connection the no-internet dialog shows and no request is made.
        if (!Utils.isInternet(HomeActivity.this)) {
            Utils.stopProgressDialog();
            Utils.noInternetConnectionDialog(HomeActivity.this);
        } else {
            Utils.displayProgressDialog1(HomeActivity.this);
            // Multipart POST to BASE_URL plus UPLOAD_SWIFT_MEDIA. The text fields come from
            // getParams and the file from getByteData.
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Constants.BASE_URL + Constants.UPLOAD_SWIFT_MEDIA,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // The response bytes are decoded with the platform default charset.
                            String resultResponse = new String(response.data);
                            try {
                                JSONObject result = new JSONObject(resultResponse);
                                String code = result.getString("code");

                                // Only code "200" leads to publishStoryCall. Any other code in a
                                // JSON body shows no message.
                                if (code.equals("200")) {
                                    // The single-video lock on the profile image is released when
                                    // the upload returns code "200" or a body that is not JSON, or
                                    // fails.
                                    isMediaVideoSelected = false;
                                    Toast.makeText(HomeActivity.this, "story posted successfully", Toast.LENGTH_LONG).show();
                                    publishStoryCall();
                                }

                            } catch (JSONException e) {
                                Toast.makeText(HomeActivity.this, "please select another media", Toast.LENGTH_LONG).show();
                                isMediaVideoSelected = false;
                                e.printStackTrace();
                            }
                            // On this success path the upload overlay closes one second later,
                            // whether or not the body parsed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.stopProgressDialog1();
                                }
                            }, 1000);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse errorResponse = error.networkResponse;
                            String errorMsg = "Unknown error";
                            // Without an HTTP response, only timeouts and connection failures get
                            // their own text. Any other error keeps "Unknown error".
                            if (errorResponse == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMsg = "Request timeout";
                                    Utils.stopProgressDialog();
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMsg = "Failed to connect server";
                                    Utils.stopProgressDialog();
                                }
                            } else {
                                String result = new String(errorResponse.data);
                                try {
                                    // status and message are read before the status code is
                                    // checked. A body without them ends in the catch, and the text
                                    // stays "Unknown error" whatever the code.
                                    JSONObject responseObj = new JSONObject(result);
                                    String status = responseObj.getString("status");
                                    String message = responseObj.getString("message");

                                    Log.e("Error Status", status);
                                    Log.e("Error Message", message);

                                    if (errorResponse.statusCode == 404) {
                                        errorMsg = "Resource not found";
                                    } else if (errorResponse.statusCode == 401) {
                                        // The server's message comes first. For example, message
                                        // "Invalid session" with a 401 gives "Invalid session
                                        // Please login again".
                                        errorMsg = message + " Please login again";

                                    } else if (errorResponse.statusCode == 400) {
                                        errorMsg = message + " Check your inputs";

                                    } else if (errorResponse.statusCode == 500) {
                                        errorMsg = message + " Something is getting wrong";
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Utils.stopProgressDialog();
                            }
                            Log.i("Error", errorMsg);
                            error.printStackTrace();
                            // A failed upload closes its overlay, says why and lets another video be picked.
                            Utils.stopProgressDialog1();
                            Toast.makeText(HomeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                            isMediaVideoSelected = false;

                        }
                    }) {

                /*
                 * If you want to add more parameters with the video
                 * you can do it here
                 *  */

                @Override
                protected Map<String, String> getParams() {
                    // Text fields of the multipart body: the session and a media type of "video".
                    Map<String, String> params = new HashMap<>();
                    params.put("session_id", authToken);
                    params.put("type", "video");
                    return params;
                }

                /* The picked video is sent as "file.mp4" with type video/mp4
                 */

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();

                    // UploadHelper supplies the bytes for pickedVideo. The part is always named
                    // "file.mp4" with type video/mp4, whatever format was picked.
                    params.put("file", new DataPart("file.mp4", UploadHelper.getFileDataFromUri(HomeActivity.this, pickedVideo), "video/mp4"));

                    return params;
                }

            };

            // Responses are not cached. A 50000 ms timeout with zero retries allows a single
            // attempt, so the backoff multiplier has no effect.
            volleyMultipartRequest.setShouldCache(false);
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            volleyMultipartRequest.setRetryPolicy(retryPolicy);
            // A new request queue is created for each upload.
            Volley.newRequestQueue(this.getBaseContext()).add(volleyMultipartRequest);
        }
    }

    //Calling Publish Story API
    private void publishStoryCall() {
        // Sends the session with an empty swift_text, without the WebRequest dialog.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("session_id", authToken);
        hashMap.put("swift_text", "");
        WebRequest webRequest = new WebRequest();
        webRequest.showDialog = false;
        webRequest.postMethod(HomeActivity.this, Constants.PUBLISH_SWIFT_MEDIA, hashMap, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        Toast.makeText(HomeActivity.this, "story published successfully", Toast.LENGTH_LONG).show();
                    }
                    // Stories reload after any JSON reply that has a code, not only "200", so the
                    // strip and canPostStory follow the server. A reply without a code goes to the
                    // catch and skips the reload.
                    getStories();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getPeople(int offset, String query) {
        HashMap<String, String> hashMap = new HashMap<>();

        // Page size is fixed at 20. query is inserted as given, so callers pass it already
        // encoded, for example "%20".
        String url = "search_people?query=" + query + "&session_id=" + authToken + "&offset=" + offset + "&page_size=" + 20;
        WebRequest webRequest = new WebRequest();
        Log.w("Params :", "" + hashMap);
        webRequest.getMethod(HomeActivity.this, url, hashMap, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {


                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        Log.w("Response", "" + jsonObject);
                        JSONArray array = jsonObject.getJSONArray("data");

                        // Each response replaces the list rather than adding to it.
                        arr_People = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject2 = array.getJSONObject(i);

                            Log.w("Response", "" + array);

                            // Every field is required. One missing key sends the whole page to the
                            // catch, saveData is not reached, and the stored list stays as before.
                            String id = jsonObject2.getString("id");
                            String about = jsonObject2.getString("about");
                            String followers = jsonObject2.getString("followers");
                            String posts = jsonObject2.getString("posts");
                            String avatar = jsonObject2.getString("avatar");
                            String lastActive = jsonObject2.getString("last_active");
                            String userName = jsonObject2.getString("username");
                            String fName = jsonObject2.getString("fname");
                            String lName = jsonObject2.getString("lname");
                            String email = jsonObject2.getString("email");
                            String verified = jsonObject2.getString("verified");
                            String followPrivacy = jsonObject2.getString("follow_privacy");
                            String name = jsonObject2.getString("name");
                            String url = jsonObject2.getString("url");
                            String isUser = jsonObject2.getString("is_user");
                            String is_following = jsonObject2.getString("is_following");
                            String followRequested = jsonObject2.getString("follow_requested");

                            // Only people whose is_following is exactly "false" are kept.
                            if (is_following.equals("false")) {
                                arr_People.add(new SearchPeopleData(id, about, followers, posts, avatar, lastActive, userName, fName,
                                        lName, email, verified, followPrivacy, name, url, isUser, is_following, followRequested));
                            }
                        }

                        saveData();

                    } catch (JSONException e) {
                        Log.w("ErrorMessage", "" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Writes arr_People as Gson JSON under the key "courses" in the "shared preferences" file.
     * apply() writes in the background, so the method returns at once.
     */
    private void saveData() {
        SharedPreferences settings = getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arr_People);
        editor.putString("courses", json);
        editor.apply();
    }

    @Override
    protected void onResume() {
        // Stories reload each time the screen comes to the front, the first start included, since
        // onResume follows onCreate. The call comes before super.onResume.
        getStories();
        super.onResume();
    }

    /**
     * Requests eight permissions in one Dexter call. Both listener methods are empty, so neither
     * grants nor refusals change anything here.
     */
    void checkPermissions() {

        Dexter.withContext(HomeActivity.this)
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                    }
                }).check();
    }
}
