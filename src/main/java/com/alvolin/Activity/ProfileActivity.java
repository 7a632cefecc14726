/*
 * Shows a user profile: the signed-in user's own when the launching intent has no extras, or
 * another user's when it carries user_id and user_name extras. The header is filled from the
 * profile endpoint, and a feed list comes from profile_posts in posts, liked or media mode. The
 * field userid doubles as the mode flag: it stays null on the own profile, and several listeners
 * branch on it. The profile reply sets shared state (is_blocked_profile, chatStatus, avatarUrl)
 * that later taps on the tabs, message icon and block menu read, so those taps only take effect
 * after it arrives. Further flows cover likes, follow, report and block, avatar upload with
 * downscaling, an interstitial ad for non-VIP users and a once-a-second online-status poll while
 * the screen is resumed.
 */
package com.alvolin.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.alvolin.Adapter.HomeFeedAdapter;
import com.alvolin.Adapter.OnHomeItemClick;
import com.alvolin.Adapter.ViewPagerAdapter;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.UploadHelper;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.VolleyMultipartRequest;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Feed;
import com.alvolin.Model.HashtagData;
import com.alvolin.Model.Tweet;
import com.alvolin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnHomeItemClick so HomeFeedAdapter rows can report like and retweet taps back to this
 * screen, which passes itself to each adapter it builds.
 */
public class ProfileActivity extends AppCompatActivity implements OnHomeItemClick {

    /**
     * Scroll metrics refreshed on every onScrolled call: visible child count, adapter item count
     * and first visible position.
     */
    int currentItems;
    int totalItems;
    int scrollOutItems;

    ListView list_item;
    HomeFeedAdapter homeFeedAdapter;
    LinearLayoutManager manager;
    /**
     * Overwritten for each parsed post, so after a feed reply they hold the last post's id and
     * owner id.
     */
    String post_id,user_id;
    private ViewPagerAdapter adapter;
    RecyclerView recyclerView;
    CircleImageView iv_ProfileImage,imgVipUser;
    DrawerLayout drawer;
    /**
     * Rows for the current feed; getPost and getUserPosts replace it with a fresh list before each
     * request, and the tab listeners clear the old one first.
     */
    ArrayList<Feed> listFeed;
    List<HashtagData> hashtagDataList;
    List<String> mediaDataList;
    ImageView iv_CoverPhoto;
    private TextView mTvOnlineStatus, mTvName, mTvUserName, mTvTotalFollowers, mTvTotalFollowing, mTvMemberSince, mTvLiveIn, mTvPost, mTvMedia, mTvLike;
    private EmojiTextView mTvTagLine;
    private View mViewPost, mViewLike, mViewMedia;
    TextView tvUserName, tvName, tvDescription, tvTotalFollowers, tvTotalFollowing, tvLiveIn, tvMemberSince, tvTotalPost, tvGender;
    private TextView tvWebUrl,tvProfession;
    LinearLayout l1Followers, l1Following, l1WebsiteUrl,llProfession;
    /**
     * Session token read from stored user data in onCreate; it goes to the privacy request, the
     * block calls and the avatar upload form field.
     */
    String auth_token;
    ProgressBar progressBar;
    private Bitmap bitmap;
    ImageView ic_message;
    Button btnFollow, btnUnfollow;
    SwipeRefreshLayout swipeReferesh;
    TabLayout tabLayout;
    private RecyclerView mRecylerView;
    ImageView ivNavigation, ivSetting;
    private String selectedPicture = "";
    private ImageView mIvCoverPhoto, mIvProfileImage;
    /**
     * Upload button over the avatar; onCreate hides it when another user's profile is opened, and
     * tapping it opens the gallery picker.
     */
    CircleImageView mIvProfileImageUpload;
    private ViewPager2 mViewPager;
    ViewPager viewPager;
    private TabLayout mTabLayout;
    private InterstitialAd mInterstitialAd;


    ArrayList<Tweet> list = new ArrayList<>();
    private static final int STORAGE_PERMISSION_CODE = 123;
    private int PICK_IMAGE_REQUEST = 1;
    private Uri filePath;
    ImageView imageViewMenu;
    /**
     * userid is null on the own profile and holds the viewed user's id otherwise;
     * is_blocked_profile and chatStatus come from the profile reply and stay null until it
     * arrives.
     */
    String userid, is_blocked_profile,chatStatus;
    String username;

    String authToken;


    /**
     * Paging values sent with each feed request; a feed reply builds a new adapter only when the
     * offset it was given is 0.
     */
    int pageSize = 20;
    int offset = 0;
    /**
     * Set when the user starts a touch scroll and cleared once the last row is on screen.
     */
    Boolean isScrolling = false;
    String avatarUrl;
    String path;
    /**
     * Drives the online-status poll: runnable re-posts itself every delay milliseconds (1000)
     * between onResume and onPause.
     */
    Handler handler = new Handler();
    Runnable runnable;
    int delay = 1000;
    /**
     * Message text of the latest follow reply; it is shared across calls, so clickFollowButton
     * toasts and returns whatever value is current.
     */
    String message = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initEmojiCompat(getApplicationContext());
        setContentView(R.layout.activity_profile);
        listFeed = new ArrayList<>();
        hashtagDataList = new ArrayList<>();
        mediaDataList = new ArrayList<>();
        // Extras decide the mode: present means a profile chosen elsewhere, absent means the
        // signed-in user's own profile.
        Bundle bd = getIntent().getExtras();
        // Views must be bound before anything below touches ic_message, imageViewMenu, the tabs or
        // the follow buttons.
        initView();
        displayDataInView();

        // Only a stored is_vip of exactly "1" skips the interstitial; a missing value reads as the
        // empty default and gets the ad.
        SharedPreferences preferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        String isVipUser = preferences.getString("is_vip", "");
        if (!(isVipUser.equals("1"))) {
            loadInterstitial();
        }
        HashMap<String, String> userData = Utils.getUserData(this, getApplicationContext());
        // String.valueOf turns a missing entry into the text "null" instead of throwing, so the
        // drawer header always receives six strings.
        Utils.getNavigationBar(this, drawer, String.valueOf(userData.get("name")), String.valueOf(userData.get("user_name")), String.valueOf(userData.get("profile_picture")),
                String.valueOf(userData.get("follower_count")), String.valueOf(userData.get("following_count")), String.valueOf(userData.get("post_count")));
        auth_token = String.valueOf(userData.get("auth_token"));
        swipeReferesh = findViewById(R.id.swipeReferesh);
        swipeReferesh.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        if (bd != null) {
            userid = bd.getString("user_id");
            username = bd.getString("user_name");
            // The message icon is hidden when the extras name the signed-in user; the ids are
            // compared ignoring case.
            if (userid.equalsIgnoreCase(String.valueOf(userData.get("user_id")))) {
                ic_message.setVisibility(View.GONE);
            } else {
                ic_message.setVisibility(View.VISIBLE);
            }
            // Posts for this profile are not requested here; the profile reply calls getUserPosts
            // once it knows the profile is not blocked.
            getProfile(userid, username, String.valueOf(userData.get("auth_token")));
            clickOnView();
            getPrivacySetting(auth_token);
            // Pull-to-refresh reloads the first page of posts and hides the spinner at once,
            // without waiting for the reply.
            swipeReferesh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getUserPosts("posts", offset, pageSize);
                    swipeReferesh.setRefreshing(false);
                }
            });
            // Another user's profile shows the block and report menu and loses the avatar upload
            // button.
            imageViewMenu.setVisibility(View.VISIBLE);
            mIvProfileImageUpload.setVisibility(View.GONE);

        } else {
            if (userid != null) {
                if (userid.equalsIgnoreCase(String.valueOf(userData.get("user_id")))) {
                    ic_message.setVisibility(View.GONE);
                } else {
                    ic_message.setVisibility(View.VISIBLE);
                }
            }
            // Own profile: ids and token come from stored user data, and posts load straight away
            // because no block check applies.
            getProfile(String.valueOf(userData.get("user_id")), String.valueOf(userData.get("user_name")), String.valueOf(userData.get("auth_token")));
            clickOnView();
            getPost("posts", offset, pageSize);
            swipeReferesh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getPost("posts", offset, pageSize);
                    swipeReferesh.setRefreshing(false);
                }
            });


        }
    }
    /**
     * Shows the shared progress dialog, loads the interstitial unit named in resources and shows
     * the ad as soon as it loads. The dialog is stopped when the ad is dismissed, fails to show or
     * fails to load, so it stays over the screen while the ad is pending.
     */
    private void loadInterstitial() {
        Utils.displayProgressDialog(this);
        AdRequest interAdRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.inter_ad), interAdRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(ProfileActivity.this);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        Utils.stopProgressDialog();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                        Utils.stopProgressDialog();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Drop the reference once the ad has been shown.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load clears the ad reference and the dialog so the profile becomes
                // usable without an ad.
                mInterstitialAd = null;
                Utils.stopProgressDialog();
            }
        });
    }

    private void fetchData() {
        if (offset == 0) {
            offset = 592;
        } else {
            offset -= 20;
        }
    }

    /**
     * Posts the viewed user's id to LAST_ACTIVE without a dialog, since it runs every second, and
     * updates the status label. Any is_online text containing Online only makes the label visible;
     * any other text is shown after "Last seen", so "5 minutes ago" becomes "Last seen 5 minutes
     * ago". Replies without code 200 or with bad JSON change nothing.
     */
    private void getOnlineStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", "" + userid);
        WebRequest webRequest = new WebRequest();

        webRequest.showDialog = false;

        webRequest.postMethod(ProfileActivity.this, Constants.LAST_ACTIVE, map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        if (code.equals("200")) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            if (object.getString("is_online").contains("Online")) {
                                mTvOnlineStatus.setVisibility(View.VISIBLE);
                            } else {
                                mTvOnlineStatus.setText("Last seen " + object.getString("is_online"));

                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }
        });
    }

    /**
     * Loads one page of another user's feed of the given type (posts, liked or media) from
     * profile_posts by userid, with an empty session_id, and turns each post into a Feed. The
     * parameter offset hides the field of the same name, so the adapter check below uses the value
     * passed in.
     */
    private void getUserPosts(String type, int offset, int page_size) {
        HashMap<String, String> userData = Utils.getUserData(this, null);
        HashMap<String, String> map = new HashMap<>();
        // A fresh list per request, so rows from an earlier reply are never mixed into this page.
        listFeed = new ArrayList<>();
        Log.w("Params :", "" + map);
        WebRequest webRequest = new WebRequest();
        webRequest.getMethod(ProfileActivity.this, "profile_posts?session_id=&user_id=" + userid + "&offset=" + offset + "&type=" + type + "&page_size=" + page_size, map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {
                // The isSuccess flag is not consulted; any JSONException, including one from a
                // missing required key, reaches the catch and abandons the whole page, and rows
                // parsed so far are not shown because the adapter is set only after the loop.
                try {
                    JSONArray htagArray;
                    JSONArray mediaArray;



                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("posts");
                    Log.w("Params :", "" + data.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        JSONObject owner = jsonObj.getJSONObject("owner");

                        // Optional arrays come back as null when their key is absent, and Feed
                        // receives that null.
                        JSONArray htagsJsonArray = CheckObjectArray(jsonObj, "htags");
                        if (htagsJsonArray != null) {
                            htagArray = CheckObjectArray(jsonObj, "htags");
                        } else {
                            htagArray = null;
                        }

                        JSONArray mediaJsonArray = CheckObjectArray(jsonObj, "media");
                        if (mediaJsonArray != null) {
                            mediaArray = CheckObjectArray(jsonObj, "media");
                        } else {
                            mediaArray = null;
                        }

                        // id, user_id and the owner's name, username, avatar and verified are read
                        // with getString, so they are required; every other key goes through
                        // CheckObject and defaults to an empty string.
                        post_id = jsonObj.getString("id");
                        user_id = jsonObj.getString("user_id");
                        String ownerName = owner.getString("name");
                        String userName = owner.getString("username");
                        String avatar = owner.getString("avatar");
                        String postType = CheckObject(jsonObj, "type");
                        String text = CheckObject(jsonObj, "text");
                        String og_image = CheckObject(jsonObj, "og_image");
                        String likesCount = CheckObject(jsonObj, "likes_count");
                        String repostsCount = CheckObject(jsonObj, "reposts_count");
                        String timePosted = CheckObject(jsonObj, "time");
                        String ogData = CheckObject(jsonObj, "og_data");
                        String ownerIsVerified = owner.getString("verified");
                        String canDesete = CheckObject(jsonObj, "can_delete");
                        String isOwner = CheckObject(jsonObj, "is_owner");
                        String hasLiked = CheckObject(jsonObj, "has_liked");
                        String hassaved = CheckObject(jsonObj, "has_saved");
                        String hasreposter = CheckObject(jsonObj, "has_reposted");
                        String is_blocked = CheckObject(jsonObj, "is_blocked");
                        String is_reported = CheckObject(jsonObj, "is_reported");
                        String me_blocked = CheckObject(jsonObj, "me_blocked");
                        String can_see = CheckObject(jsonObj, "can_see");
                        String url = CheckObject(jsonObj, "url");
                        String advertising = CheckObject(jsonObj, "advertising");
                        String postfrom = CheckObject(jsonObj, "post_from");
                        String is_repost = CheckObject(jsonObj, "is_repost");
                        String replys_count = CheckObject(jsonObj, "replys_count");
                        String ogText = CheckObject(jsonObj, "og_text");
                        // Replies are not loaded on this screen, so each Feed gets an empty reply
                        // array; reposter stays an empty object unless is_repost is exactly the
                        // text true.
                        JSONArray replyArray = new JSONArray();
                        JSONObject reposter = new JSONObject();
                        if (is_repost.equals("true")) {
                            reposter = jsonObj.getJSONObject("reposter");
                        }


                        // Ad posts carry five extra keys (cover, company, target_url, description,
                        // cta) and use the longer Feed constructor; every other post uses the
                        // shorter one.
                        if (advertising.equals("true")) {

                            String cover = CheckObject(jsonObj, "cover");
                            String company = CheckObject(jsonObj, "company");
                            String target_url = CheckObject(jsonObj, "target_url");
                            String ad_description = CheckObject(jsonObj, "description");
                            String cta = CheckObject(jsonObj, "cta");
                            listFeed.add(new Feed(user_id, post_id, ownerName, userName, avatar, postType, text, og_image, likesCount, repostsCount, timePosted, htagArray, mediaArray, ogData, ownerIsVerified, canDesete,
                                    isOwner, hasLiked, hassaved, hasreposter, is_blocked, is_reported, me_blocked, can_see, url, replyArray, replys_count, is_repost, reposter, advertising, cover, company, target_url, ad_description, cta, postfrom, ogText));
                        } else {
                            listFeed.add(new Feed(user_id, post_id, ownerName, userName, avatar, postType, text, og_image, likesCount, repostsCount, timePosted, htagArray, mediaArray, ogData, ownerIsVerified, canDesete,
                                    isOwner, hasLiked, hassaved, hasreposter, is_blocked, is_reported, me_blocked, can_see, url, replyArray, replys_count, is_repost, reposter, advertising, postfrom, ogText));
                        }

                    }
                    // With offset 0 a new adapter and layout manager are installed for this list;
                    // otherwise the existing adapter is only told to redraw.
                    if (offset == 0) {
                        setRecyclerView(listFeed);
                    } else {

                        homeFeedAdapter.notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });


    }

    /**
     * Same parsing as getUserPosts, but for the signed-in user's own profile: the URL carries the
     * stored auth token as session_id and the stored user id instead of userid.
     */
    private void getPost(String type, int offset, int page_size) {
        HashMap<String, String> userData = Utils.getUserData(this, null);
        HashMap<String, String> map = new HashMap<>();
        listFeed = new ArrayList<>();

        Log.w("Params :", "" + map);
        WebRequest webRequest = new WebRequest();
        webRequest.getMethod(ProfileActivity.this, "profile_posts?session_id=" + userData.get("auth_token") + "&user_id=" + userData.get("user_id") + "&offset=" + offset + "&type=" + type + "&page_size=" + page_size, map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {
                try {
                    JSONArray htagArray;
                    JSONArray mediaArray;



                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("posts");
                    Log.w("Params :", "" + data.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        JSONObject owner = jsonObj.getJSONObject("owner");

                        JSONArray htagsJsonArray = CheckObjectArray(jsonObj, "htags");
                        if (htagsJsonArray != null) {
                            htagArray = CheckObjectArray(jsonObj, "htags");
                        } else {
                            htagArray = null;
                        }

                        JSONArray mediaJsonArray = CheckObjectArray(jsonObj, "media");
                        if (mediaJsonArray != null) {
                            mediaArray = CheckObjectArray(jsonObj, "media");
                        } else {
                            mediaArray = null;
                        }

                        post_id = jsonObj.getString("id");
                        user_id = jsonObj.getString("user_id");
                        String ownerName = owner.getString("name");
                        String userName = owner.getString("username");
                        String avatar = owner.getString("avatar");
                        String postType = CheckObject(jsonObj, "type");
                        String text = CheckObject(jsonObj, "text");
                        String og_image = CheckObject(jsonObj, "og_image");
                        String likesCount = CheckObject(jsonObj, "likes_count");
                        String repostsCount = CheckObject(jsonObj, "reposts_count");
                        String timePosted = CheckObject(jsonObj, "time");
                        String ogData = CheckObject(jsonObj, "og_data");
                        String ownerIsVerified = owner.getString("verified");
                        String canDesete = CheckObject(jsonObj, "can_delete");
                        String isOwner = CheckObject(jsonObj, "is_owner");
                        String hasLiked = CheckObject(jsonObj, "has_liked");
                        String hassaved = CheckObject(jsonObj, "has_saved");
                        String hasreposter = CheckObject(jsonObj, "has_reposted");
                        String is_blocked = CheckObject(jsonObj, "is_blocked");
                        String is_reported = CheckObject(jsonObj, "is_reported");
                        String me_blocked = CheckObject(jsonObj, "me_blocked");
                        String can_see = CheckObject(jsonObj, "can_see");
                        String url = CheckObject(jsonObj, "url");
                        String advertising = CheckObject(jsonObj, "advertising");
                        String postfrom = CheckObject(jsonObj, "post_from");
                        String is_repost = CheckObject(jsonObj, "is_repost");
                        String replys_count = CheckObject(jsonObj, "replys_count");
                        String ogText = CheckObject(jsonObj, "og_text");
                        JSONArray replyArray = new JSONArray();
                        JSONObject reposter = new JSONObject();
                        if (is_repost.equals("true")) {
                            reposter = jsonObj.getJSONObject("reposter");
                        }


                        if (advertising.equals("true")) {

                            String cover = CheckObject(jsonObj, "cover");
                            String company = CheckObject(jsonObj, "company");
                            String target_url = CheckObject(jsonObj, "target_url");
                            String ad_description = CheckObject(jsonObj, "description");
                            String cta = CheckObject(jsonObj, "cta");
                            listFeed.add(new Feed(user_id, post_id, ownerName, userName, avatar, postType, text, og_image, likesCount, repostsCount, timePosted, htagArray, mediaArray, ogData, ownerIsVerified, canDesete,
                                    isOwner, hasLiked, hassaved, hasreposter, is_blocked, is_reported, me_blocked, can_see, url, replyArray, replys_count, is_repost, reposter, advertising, cover, company, target_url, ad_description, cta, postfrom, ogText));
                        } else {
                            listFeed.add(new Feed(user_id, post_id, ownerName, userName, avatar, postType, text, og_image, likesCount, repostsCount, timePosted, htagArray, mediaArray, ogData, ownerIsVerified, canDesete,
                                    isOwner, hasLiked, hassaved, hasreposter, is_blocked, is_reported, me_blocked, can_see, url, replyArray, replys_count, is_repost, reposter, advertising, postfrom, ogText));
                        }

                    }
                    // As in getUserPosts, an offset of 0 installs a new adapter over the freshly
                    // parsed list.
                    if (offset == 0) {
                        setRecyclerView(listFeed);
                    } else {

                        homeFeedAdapter.notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });


    }

    /**
     * Returns the array under the given key, or null when the key is absent; a key holding a value
     * that is not an array makes getJSONArray throw.
     */
    private JSONArray CheckObjectArray(JSONObject jsonObj, String htags) throws JSONException {
        JSONArray result;
        if (jsonObj.has(htags)) {
            result = jsonObj.getJSONArray(htags);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Builds a new HomeFeedAdapter over the given list, passing the previous adapter (null on the
     * first call) and this activity as click listener, and attaches it with a new vertical
     * LinearLayoutManager. The scroll listener keeps the scroll metrics in the fields above
     * current.
     */
    private void setRecyclerView(ArrayList<Feed> list) {
        progressBar = findViewById(R.id.progressBar);
        manager = new LinearLayoutManager(ProfileActivity.this);
        homeFeedAdapter = new HomeFeedAdapter(ProfileActivity.this, list, homeFeedAdapter, this);
        mRecylerView.setItemAnimator(new DefaultItemAnimator());
        mRecylerView.setAdapter(homeFeedAdapter);
        mRecylerView.setLayoutManager(manager);
        homeFeedAdapter.notifyDataSetChanged();
        mRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The AbsListView constant is compared with RecyclerView's scroll state; both use
                // 1 for a finger drag, so this fires when the user starts dragging.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                scrollOutItems = manager.findFirstVisibleItemPosition();
                // The bottom is reached when visible rows plus rows scrolled off the top equal the
                // total: with 20 items, 6 on screen and the first visible at position 14, 6 + 14 =
                // 20.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;

                }

            }
        });
    }

    @Override
    public void onRetweetClicked(final HomeFeedAdapter.Holder holder, final Feed feed, final String postId) {

    }

    /**
     * Returns the value under the key as text, or an empty string when the key is absent;
     * Android's getString also turns numbers and booleans into text, so a likes_count of 12
     * arrives as "12".
     */
    private String CheckObject(JSONObject jsonObj, String text) throws JSONException {
        String result;
        if (jsonObj.has(text)) {
            result = jsonObj.getString(text);
        } else {
            result = "";
        }
        return result;
    }


    /**
     * Toggles the like locally before the server answers: the Feed's count and has_liked flag
     * change first, the row is redrawn, then like_post is sent. Example: has_liked "true" with
     * likesCount "12" becomes "false" and "11"; the opposite tap gives "13", runs the like
     * animation and plays the sound.
     */
    @Override
    public void onLikeClicked(final HomeFeedAdapter.Holder holder, final Feed feed, String postId) {
        int like;
        // A new MediaPlayer per tap: released at once on unlike, or by its completion listener
        // after the like sound has played.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.like);
        if (feed.getHas_liked().equals("true")) {
            // Integer.parseInt throws on an empty or non-numeric count, so likes_count must hold
            // digits here.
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

        // Passing a payload lets the adapter update just this row through its payload bind path
        // rather than a full rebind.
        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition(), ("payloads" + holder.getAdapterPosition()));
        // The same endpoint is called for both like and unlike; the reply is ignored, so the local
        // toggle stays whatever the server answers.
        callLikeUnlike(holder, feed.getPost_id());
    }

    /**
     * Makes the like overlay visible, plays the zoom_in animation on it and hides it again when
     * the animation ends.
     */
    private void animateLike(AppCompatImageView imageViewLike) {
        imageViewLike.setVisibility(View.VISIBLE);
        Animation zoomin = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        imageViewLike.startAnimation(zoomin);
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewLike.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Posts the stored token as session_id with the post id to like_post, without a progress
     * dialog, and ignores the reply.
     */
    private void callLikeUnlike(HomeFeedAdapter.Holder holder, String postId) {
        HashMap<String, String> userData = Utils.getUserData(this, getApplicationContext());
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", String.valueOf(userData.get("auth_token")));
        map.put("post_id", postId);

        WebRequest webRequest = new WebRequest();

        webRequest.showDialog = false;

        webRequest.postMethod(ProfileActivity.this, "like_post", map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {

            }
        });

    }

    /**
     * Wires the tabs, the follower and following counters, the drawer and settings icons and the
     * message icon. Each tab tap shows only its own underline view, clears the current rows and
     * reloads with its type; on the own profile (userid null) it calls getPost, otherwise
     * getUserPosts, and the latter only once the profile reply has said the profile is not
     * blocked.
     */
    private void clickOnView() {
        mTvPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPost.setVisibility(View.VISIBLE);
                mViewLike.setVisibility(View.GONE);
                mViewMedia.setVisibility(View.GONE);
                listFeed.clear();
                Utils.getUserData(ProfileActivity.this, null);
                if (userid == null) {
                    getPost("posts", offset, pageSize);
                } else {
                    // Before the profile reply is_blocked_profile is null, so a tap that early
                    // loads nothing.
                    if (is_blocked_profile != null && is_blocked_profile.equals("false")) {
                        getUserPosts("posts", offset, pageSize);
                    }
                }
            }
        });
        mTvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPost.setVisibility(View.GONE);
                mViewLike.setVisibility(View.VISIBLE);
                mViewMedia.setVisibility(View.GONE);
                listFeed.clear();
                Utils.getUserData(ProfileActivity.this, null);
                if (userid == null) {
                    getPost("liked", offset, pageSize);
                } else {
                    if (is_blocked_profile != null) {
                        if (is_blocked_profile.equals("false")) {
                            getUserPosts("liked", offset, pageSize);
                        }
                    }
                }
            }
        });
        mTvMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPost.setVisibility(View.GONE);
                mViewLike.setVisibility(View.GONE);
                mViewMedia.setVisibility(View.VISIBLE);
                listFeed.clear();
                Utils.getUserData(ProfileActivity.this, null);
                if (userid == null) {
                    getPost("media", offset, pageSize);
                } else {
                    if (is_blocked_profile != null && is_blocked_profile.equals("false")) {
                        getUserPosts("media", offset, pageSize);
                    }
                }
            }
        });
        // userid is null on the own profile and is passed to PeopleListActivity as it is, together
        // with the list kind.
        l1Followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(ProfileActivity.this, PeopleListActivity.class);
                mIntent.putExtra("userId", userid);
                mIntent.putExtra("from", "followers");
                startActivity(mIntent);
            }
        });
        l1Following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(ProfileActivity.this, PeopleListActivity.class);
                mIntent.putExtra("userId", userid);
                mIntent.putExtra("from", "following");
                startActivity(mIntent);
            }
        });
        // Toggles the drawer on the start (left in left-to-right layouts) edge.
        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                } else {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileActivity.this, EditProfileActivity.class);
                startActivity(i);
            }
        });
        ic_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // chatStatus is null until the profile reply has come (or when it failed).
                if (chatStatus == null) return;
                // A chat value of Y in any case opens the conversation; any other value shows the
                // chat-disabled dialog.
                if(chatStatus.equalsIgnoreCase("Y")){
                    Intent intent_conversation = new Intent(ProfileActivity.this, ConversationActivity.class);
                    // The id is sent as an int, so userid must be numeric; name and username are
                    // copied from the header labels, and the avatar URL from the last profile
                    // reply.
                    intent_conversation.putExtra("user_id", Integer.parseInt(userid));
                    intent_conversation.putExtra("name", tvName.getText());
                    intent_conversation.putExtra("username", mTvUserName.getText());
                    intent_conversation.putExtra("userImage", avatarUrl);
                    startActivity(intent_conversation);
                }else{
                    Utils.customDialogDisChat(ProfileActivity.this);
                }
            }
        });
    }

    /**
     * Binds each view once and installs the listeners for the menu, avatar upload and follow
     * buttons. Several fields share one id (tvName and mTvName, tvTotalFollowers and
     * mTvTotalFollowers, and so on), so either name updates the same view.
     */
    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);
        tvTotalPost = findViewById(R.id.tvTotalPost);
        tvDescription = findViewById(R.id.tvDescription);
        tvTotalFollowers = findViewById(R.id.tvTotalFollowers);
        tvTotalFollowing = findViewById(R.id.tvTotalFollowing);
        iv_ProfileImage = findViewById(R.id.iv_ProfileImage);
        tvUserName = findViewById(R.id.tvUserName);
        tvGender = findViewById(R.id.tvGender);
        tvName = findViewById(R.id.tvName);
        tvLiveIn = findViewById(R.id.tvLiveIn);
        tvMemberSince = findViewById(R.id.tvMemberSince);
        iv_CoverPhoto = findViewById(R.id.iv_CoverPhoto);
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);
        mTvName = findViewById(R.id.tvName);
        mTvUserName = findViewById(R.id.tvUserName);
        tvWebUrl = findViewById(R.id.tvWebUrl);
        l1WebsiteUrl = findViewById(R.id.l1WebsiteUrl);
        mTvTotalFollowers = findViewById(R.id.tvTotalFollowers);
        mTvTotalFollowing = findViewById(R.id.tvTotalFollowing);
        mTvLiveIn = findViewById(R.id.tvLiveIn);
        mTvMemberSince = findViewById(R.id.tvMemberSince);
        mIvCoverPhoto = findViewById(R.id.iv_CoverPhoto);
        mIvProfileImage = findViewById(R.id.iv_ProfileImage);
        mIvProfileImageUpload = findViewById(R.id.iv_ProfileImageUpload);
        imageViewMenu = findViewById(R.id.imageViewMenu);
        ic_message = findViewById(R.id.ic_message);
        btnFollow = findViewById(R.id.btnFollow);
        btnUnfollow = findViewById(R.id.btnUnfollow);
        mTvTagLine = findViewById(R.id.tvTagLine);
        l1Followers = findViewById(R.id.l1Followers);
        l1Following = findViewById(R.id.l1Following);
        // Rebinds tvTotalPost to the tvPost view, replacing the binding made above; getProfile
        // writes the post count into this one.
        tvTotalPost = findViewById(R.id.tvPost);
        ivNavigation = findViewById(R.id.ivNavigation);
        ivSetting = findViewById(R.id.ivSetting);
        drawer = findViewById(R.id.drawer_layout);
        mRecylerView = findViewById(R.id.RecylerView);
        mTvPost = findViewById(R.id.tvAllPost);
        mViewPost = findViewById(R.id.viewPost);
        mTvLike = findViewById(R.id.tvLike);
        mViewLike = findViewById(R.id.viewLike);
        mTvMedia = findViewById(R.id.tvMedia);
        mViewMedia = findViewById(R.id.viewMedia);
        mTvOnlineStatus = findViewById(R.id.tvOnlineStatus);
        imgVipUser = findViewById(R.id.imgVipUser);
        llProfession = findViewById(R.id.llProfession);
        tvProfession = findViewById(R.id.tvProfession);


        // Builds a fresh bottom sheet with report and block entries each time the menu icon is
        // tapped.
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomSheetDialog bottomSheerDialog = new BottomSheetDialog(ProfileActivity.this, R.style.AppBottomSheetDialogTheme);
                @SuppressLint("InflateParams") final View sheetView = ProfileActivity.this.getLayoutInflater().inflate(R.layout.view_menu_block, null);

                TextView tvreportabuse = sheetView.findViewById(R.id.tvreportabuse);
                TextView block = sheetView.findViewById(R.id.block);
                // The label mirrors the last profile reply: Unblock only when is_blocked_profile
                // is "true", Block when it is anything else or not yet known.
                if (is_blocked_profile == null) {
                    block.setText("Block");
                } else {
                    if (is_blocked_profile.equals("true")) {
                        block.setText("Unblock");
                    } else {
                        block.setText("Block");
                    }
                }
                tvreportabuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheerDialog.dismiss();
                        LayoutInflater li = (LayoutInflater) ProfileActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View promptsView = li.inflate(R.layout.layout_form_elements, null, false);
                        // report reason check boxes
                        final CheckBox cb1 = promptsView.findViewById(R.id.one);
                        final CheckBox cb2 = promptsView.findViewById(R.id.two);
                        final CheckBox cb3 = promptsView.findViewById(R.id.three);
                        final CheckBox cb4 = promptsView.findViewById(R.id.four);
                        final CheckBox cb5 = promptsView.findViewById(R.id.five);
                        final CheckBox cb6 = promptsView.findViewById(R.id.six);
                        final EditText nameEditText = promptsView.findViewById(R.id.nameEditText);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileActivity.this);
                        alertDialogBuilder.setView(promptsView);
                        alertDialogBuilder.setTitle("Report Profile ");
                        alertDialogBuilder
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // OK with no reason checked only shows a toast; the
                                                // dialog closes either way through cancel below.
                                                if (!(cb1.isChecked()) && !(cb2.isChecked()) && !(cb3.isChecked()) && !(cb4.isChecked())
                                                        && !(cb5.isChecked()) && !(cb6.isChecked())) {
                                                    Toast.makeText(ProfileActivity.this, "None  Selected", Toast.LENGTH_SHORT).show();

                                                } else {
                                                    // the last checked box decides the reason
                                                    String reason = null;
                                                    if (cb1.isChecked()) {

                                                        reason = "1";
                                                    }
                                                    if (cb2.isChecked()) {

                                                        reason = "2";
                                                    }
                                                    if (cb3.isChecked()) {
                                                        reason = "3";
                                                    }
                                                    if (cb4.isChecked()) {
                                                        reason = "4";
                                                    }
                                                    if (cb5.isChecked()) {
                                                        reason = "5";
                                                    }
                                                    if (cb6.isChecked()) {
                                                        reason = "6";
                                                    }
                                                    // The free text goes out as the comment, empty when
                                                    // nothing was typed.
                                                    String comment = nameEditText.getText().toString();
                                                    if (comment != null) {
                                                        HashMap<String, String> userData = Utils.getUserData(ProfileActivity.this, null);
                                                        String authToken = String.valueOf(userData.get("auth_token"));
                                                        // The token is read again from stored user data here
                                                        // rather than taken from auth_token.
                                                        reportPost(authToken, userid, reason, comment);
                                                    } else {
                                                        Toast.makeText(ProfileActivity.this, "Please take action against this post.", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });
                block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped label picks the request: Unblock sends reason "8", Block
                        // sends reason "7", both through reportblock to profile_report.
                        if (block.getText().equals("Unblock")) {
                            reportblock(auth_token, userid, "8", "Unblock Profile");
                        } else {
                            reportblock(auth_token, userid, "7", "block Profile");
                        }
                        bottomSheerDialog.dismiss();
                    }
                });
                bottomSheerDialog.setContentView(sheetView);
                bottomSheerDialog.show();


            }
        });
        mIvProfileImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAddPhoto();

            }
        });
        // Swaps to the Unfollow button at once, before the reply arrives; the request goes to the
        // follow endpoint with the viewed id and token.
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> userData = Utils.getUserData(null, getApplicationContext());
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userid);
                map.put("session_id", String.valueOf(userData.get("auth_token")));
                // This request's reply labels the button "Requested"; until then it reads "Unfollow".
                btnUnfollow.setText("Unfollow");
                clickFollowButton("follow", map);
                btnUnfollow.setVisibility(View.VISIBLE);
                btnFollow.setVisibility(View.GONE);
            }
        });
        // Unfollow posts the same map to the same follow endpoint and swaps back to Follow
        // immediately; the server reply only produces a toast.
        btnUnfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> userData = Utils.getUserData(null, getApplicationContext());
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userid);
                map.put("session_id", String.valueOf(userData.get("auth_token")));
                clickFollowButton("follow", map);
                btnFollow.setVisibility(View.VISIBLE);
                btnUnfollow.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Posts the map to the endpoint named by the first argument and, on success, toasts the
     * reply's message. data.follow is only logged; button visibility is already set by the caller.
     * If parsing throws after message was read, the toast still shows it; if it throws before, the
     * toast shows the previous message.
     */
    public String clickFollowButton(String follow, HashMap<String, String> map) {
        Log.w("Params :", "" + map.keySet());
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(ProfileActivity.this, follow, map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {
                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.w("Response", "" + jsonObject);
                        message = jsonObject.getString("message");
                        Log.w("message", "" + message);
                        JSONObject object = jsonObject.getJSONObject("data");
                        boolean is_follow = object.getBoolean("follow");
                        Log.w("follow", "" + is_follow);
                    } catch (JSONException e) {
                        Log.w("ErrorMessage", "" + e.getMessage());
                    }
                    Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Only this exact message text marks a pending request, and the Unfollow
                    // button then reads Requested.
                    if (message.equals("Subscription request sent successfully")) {
                        btnUnfollow.setText("Requested");
                    }
                }
            }
        });
        // the request is asynchronous, so this is the message of the previous response; the reply sets "Requested"
        return message;
    }


    /**
     * Sends a block or unblock request to profile_report with the token, viewed user id, reason
     * code and comment. A code of 200 returns to HomeActivity and finishes this screen; any other
     * reply leaves it unchanged.
     */
    private void reportblock(String sesstion_id,String user_id, String reason, String comment) {
        HashMap<String, String> map = new HashMap<>();
        map.put ("session_id",sesstion_id);
        map.put("user_id",user_id);
        map.put("reason",reason);
        map.put("comment",comment);
        Log.e("Params", "Body: " + map.keySet());
        WebRequest webRequest = new WebRequest ();
        webRequest.postMethod (ProfileActivity.this, "profile_report", map, new WebResponse.Listener<String> ( ) {
            @Override
            public void onResponse (boolean isSuccess, String result) {
                try {
                    if (isSuccess) {
                        JSONObject responsejson = new JSONObject (result);
                        String code = responsejson.getString ("code");
                        if (code.equals ("200")) {
                            Intent intent = new Intent (ProfileActivity.this, HomeActivity.class);
                            startActivity (intent);
                            finish ( );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace ( );
                }

            }
        });
    }

    /**
     * Sends the report form to profile_report; on a successful request it toasts the reply message
     * and opens a new ProfileActivity with no extras, which onCreate treats as the signed-in
     * user's own profile. This screen is not finished, so it stays below the new one.
     */
    private void reportPost(String sesstion_id,String user_id, String reason, String comment) {
        HashMap<String, String> map = new HashMap<>();
        map.put ("session_id",sesstion_id);
        map.put("user_id",user_id);
        map.put("reason",reason);
        map.put("comment",comment);
        Log.e("Params", "Body: " + map.keySet());
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(ProfileActivity.this, "profile_report", map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {
                if (isSuccess) {
                    try {

                        JSONObject responsejson = new JSONObject(result);
                        System.out.println("---jObj" + responsejson);
                        String message = responsejson.getString("message");

                        Toast.makeText(ProfileActivity.this, ""+message, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ProfileActivity.this, ProfileActivity.class);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });


    }


    /**
     * Loads a profile by id and username and fills the header. It also sets the shared state other
     * flows read: avatarUrl for the chat screen, is_blocked_profile for the tabs and block menu,
     * chatStatus for the message icon. Every key is read with getString, so one missing key
     * throws, the catch logs it and the header is left partly filled.
     */
    private void getProfile(String user_id, String user_name, String authToken) {
        HashMap<String, String> map = new HashMap<>();
        Log.w("Params :", "" + map);
        WebRequest webRequest = new WebRequest();
        webRequest.getMethod(ProfileActivity.this, "profile?user_id=" + user_id + "&username=" + user_name
                + "&session_id=" + authToken, map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {
                if (isSuccess) {
                    Log.w("Profile Response :", "" + result);
                    Log.w("isSuccess :", "" + isSuccess);
                    Log.d("Rowan :", "" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // message is only logged, but reading it means a reply without message
                        // fails before any field is applied.
                        Log.w("Message", "" + jsonObject.getString("message"));
                        Log.w("Profile Response", "" + jsonObject);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        String id = jsonObject1.getString("id");
                        String first_name = jsonObject1.getString("first_name");
                        String last_name = jsonObject1.getString("last_name");
                        String avatar = jsonObject1.getString("avatar");
                        avatarUrl = avatar;
                        String cover = jsonObject1.getString("cover");
                        String email = jsonObject1.getString("email");
                        String is_verified = jsonObject1.getString("is_verified");
                        String website = jsonObject1.getString("website");
                        String about_you = jsonObject1.getString("about_you");
                        String gender = jsonObject1.getString("gender");
                        String country = jsonObject1.getString("country");
                        String post_count = jsonObject1.getString("post_count");
                        String ip_address = jsonObject1.getString("ip_address");
                        String following_count = jsonObject1.getString("following_count");
                        String follower_count = jsonObject1.getString("follower_count");
                        String language = jsonObject1.getString("language");
                        String last_active = jsonObject1.getString("last_active");
                        String member_since = jsonObject1.getString("member_since");
                        String profile_privacy = jsonObject1.getString("profile_privacy");
                        String is_vip = jsonObject1.getString("is_vip");
                        String profession = jsonObject1.getString("profession");

                        // The nested user object carries the viewer-relative flags: block state
                        // and follow state.
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("user");
                        is_blocked_profile = jsonObject2.getString("is_blocked_profile");

                        chatStatus = jsonObject1.getString("allow_chat_message");


                        // Only an is_vip of "1" loads the badge; otherwise imgVipUser keeps what
                        // the layout shows.
                        if(is_vip.equals("1")){
                            Glide.with(ProfileActivity.this).load(R.drawable.ic_vip).into(imgVipUser);
                        }
                        // Another user's posts are fetched only here, once the block flag is
                        // "false"; on the own profile userid is null and onCreate has already
                        // called getPost.
                        if (is_blocked_profile.equals("false")) {
                            if (userid != null) {
                                getUserPosts("posts", offset, pageSize);
                            }
                        }
                        System.out.println("-user---" + jsonObject2);
                        String is_following = jsonObject2.getString("is_following");
                        mTvName.setText(first_name + " " + last_name);
                        // The username shown is the one passed in, not a value from the reply.
                        mTvUserName.setText(user_name);
                        // Only M in any case gives Male; every other gender value, including
                        // empty, shows Female.
                        if (gender.equalsIgnoreCase("M")) {
                            tvGender.setText("Male");
                        } else {
                            tvGender.setText("Female");
                        }
                        // getString never yields null here, so the empty check decides the row.
                        // The value is HTML-escaped before going into the bold coloured markup, so
                        // a character such as < in it shows as text.
                        if(profession == null || profession.equals("")){
                            llProfession.setVisibility(View.GONE);
                        }else{
                            llProfession.setVisibility(View.VISIBLE);
                            tvProfession.setText(Html.fromHtml("Profession - "+"<b><font color='#F199B7'>"+TextUtils.htmlEncode(profession)+"</font></b>"));
                        }

                        if (about_you.equals("")) {
                            mTvTagLine.setVisibility(View.GONE);
                        } else {
                            String myString = null;
                            try {
                                // Re-reads the text's bytes as Latin-1 and decodes them as UTF-8,
                                // which turns UTF-8 text that had been decoded as Latin-1 back
                                // into the intended characters: "cafÃ©" becomes "café".
                                myString = new String(about_you.getBytes("ISO-8859-1"), "UTF-8");
                                mTvTagLine.setText(myString);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }
                        // Follow buttons are set only for other users' profiles; the own profile
                        // keeps the layout's visibility.
                        if (userid != null) {
                            if (is_following.equals("false")) {
                                btnFollow.setVisibility(View.VISIBLE);
                                btnUnfollow.setVisibility(View.GONE);

                            } else {
                                btnFollow.setVisibility(View.GONE);
                                btnUnfollow.setVisibility(View.VISIBLE);

                            }
                        }
                        if (website.equals("")) {
                            l1WebsiteUrl.setVisibility(View.GONE);
                        } else {
                            l1WebsiteUrl.setVisibility(View.VISIBLE);
                            // Same Latin-1 to UTF-8 step as the tagline; the result is parsed as
                            // HTML, with FROM_HTML_MODE_LEGACY on API 24 and later and the
                            // one-argument form before, and LinkMovementMethod makes links in it
                            // tappable.
                            String myString = new String(website.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tvWebUrl.setText(Html.fromHtml(myString, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                tvWebUrl.setText(Html.fromHtml(myString));
                            }
                            tvWebUrl.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        // Counts are shown as the reply's text, with no number formatting.
                        tvTotalPost.setText(post_count);
                        mTvTotalFollowers.setText(follower_count);
                        mTvTotalFollowing.setText(following_count);
                        mTvMemberSince.setText(member_since);
                        mTvLiveIn.setText(country);
                        Glide.with(ProfileActivity.this).load(avatar).into(mIvProfileImage);


                    } catch (JSONException e) {
                        Log.w("Error", "" + e.getMessage());
                    }
                }
            }
        });
    }

    private void callLikeUnlike(HomeFeedAdapter.Holder holder, Feed feed, String postId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", auth_token);
        map.put("post_id", postId);

        WebRequest webRequest = new WebRequest();

        webRequest.showDialog = false;

        webRequest.postMethod(ProfileActivity.this, "like_post", map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {

            }
        });


    }
    private void updateProfilepicture(String encodedImage, String jwtToken) {

        Log.w("Params  encodedImage:", "" + encodedImage);
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", jwtToken);
        map.put("avatar", encodedImage);
        Log.w("Params :", "" + map.keySet());
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(ProfileActivity.this, "avatar", map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {
                if (isSuccess) {
                    Log.w("Profile Response :", "" + result);
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.w("Message", "" + jsonObject.getString("message"));
                        Log.w("Response", "" + jsonObject);
                    } catch (JSONException e) {
                        Log.w("Error", "" + e.getMessage());
                    }


                }
            }
        });

    }

    /**
     * Handles the gallery pick: finds the file path through the content resolver, decodes it (or
     * the Uri's bytes when the path gives nothing), scales large images down and uploads the
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_GALLERY && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // The DATA column name is the same for image and video rows, so it yields the picked
            // image's file path where the provider has one.
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // The first row holds the picked item; the cursor stays open until after scaling.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 keeps full colour at four bytes per pixel, which is why large images are
            // scaled down below.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(picturePath, options);
            if (bitmap == null) {
                // The raw path is missing or unreadable (scoped storage): the picked Uri is read instead.
                byte[] picked = UploadHelper.getFileDataFromUri(this, selectedImage);
                bitmap = BitmapFactory.decodeByteArray(picked, 0, picked.length, options);
            }

            int file_width = bitmap.getWidth();
            int file_height = bitmap.getHeight();
            int newWidth = 0;
            int newHeight = 0;

            // Either side over 5000 px scales both by 0.2, over 2000 px by 0.5, otherwise the size
            // is kept, preserving the aspect ratio: 6000x4000 becomes 1200x800, 3000x1800 becomes
            // 1500x900, 1920x1080 stays.
            if (file_width > 5000 || file_height > 5000) {
                newWidth = (int) (file_width * 0.2f);
                newHeight = (int) (file_height * 0.2f);

            } else if (file_width > 2000 || file_height > 2000) {
                newWidth = (int) (file_width * 0.5f);
                newHeight = (int) (file_height * 0.5f);

            } else {
                newWidth = file_width;
                newHeight = file_height;
            }
            // With filter set to true the scaled copy is smoothed rather than taking nearest
            // pixels.
            Bitmap proportionalBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

            cursor.close();
        uploadBitmap(proportionalBitmap);

        }
    }


    /**
     * Asks for the permission only when it is currently denied; when already granted it opens the
     * gallery picker straight away.
     */
    public void checkPermission(String permission, int requestCode)
    {
        // Checking if permission is not granted
        if (ContextCompat.checkSelfPermission(ProfileActivity.this, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(ProfileActivity.this, new String[] { permission }, requestCode);
        }
        else {
            onClickAddPhoto();
        }
    }
    /**
     * Only reports the result by toast for the camera and storage codes; a grant does not reopen
     * the picker, so the user taps again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(ProfileActivity.this, "Camera Permission Granted", Toast.LENGTH_SHORT) .show();
            }
            else {
                Toast.makeText(ProfileActivity.this, "Camera Permission Denied", Toast.LENGTH_SHORT) .show();
            }
        }
        else if (requestCode == Constants.STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(ProfileActivity.this, "Storage Permission Granted", Toast.LENGTH_SHORT) .show();
            }
            else {
                Toast.makeText(ProfileActivity.this, "Storage Permission Denied", Toast.LENGTH_SHORT) .show();
            }
        }
    }
    /**
     * Opens an ACTION_PICK chooser limited to image types; the choice arrives in onActivityResult
     * under REQUEST_GALLERY.
     */
    private void onClickAddPhoto() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, Constants.REQUEST_GALLERY);
    }

    /**
     * Uploads the scaled avatar as a multipart POST to BASE_URL plus avatar: a session_id form
     * field and an avatar file part holding the JPEG bytes. Without a connection it only shows the
     * no-internet dialog. The progress dialog opened here is stopped on a code 200 reply, on a
     * JSON error and on any network error.
     */
    private void uploadBitmap(Bitmap proportionalBitmap) {
        if (!Utils.isInternet(ProfileActivity.this)) {
            Utils.noInternetConnectionDialog(ProfileActivity.this);
        } else {
            Utils.displayProgressDialog(this);
            VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, Constants.BASE_URL +"avatar", new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // Decodes the body with the platform default charset, which is UTF-8 on
                    // Android.
                    String resultResponse = new String(response.data);
                    try {
                        JSONObject result = new JSONObject(resultResponse);
                        String message = result.getString("message");
                        String code = result.getString("code");
                        JSONObject data = result.getJSONObject("data");
                        String avatar_url = data.getString("avatar_url");
                        // On code 200 the new avatar URL is loaded straight into the header image,
                        // without another profile request.
                        if(code.equals("200")){
                            Glide.with(ProfileActivity.this).load(avatar_url).into(mIvProfileImage);
                            Utils.stopProgressDialog();
                        }
                    } catch (JSONException e) {
                        Utils.stopProgressDialog();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.stopProgressDialog();
                    String errorMessage = "Unknown error";
                    // No response at all means a transport failure: timeouts and connection
                    // failures get their own text, and the exact-class test does not match their
                    // subclasses.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }
                    } else {
                        // With a response, the body must be JSON holding status and message, or
                        // the generic text is kept. Only 400, 401, 404 and 500 change the text,
                        // and the result is only logged.
                        String result = new String(error.networkResponse.data);
                        try {
                            JSONObject response = new JSONObject(result);
                            String status = response.getString("status");
                            String message = response.getString("message");

                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            if (error.networkResponse.statusCode == 404) {
                                errorMessage = "Resource not found";
                            } else if (error.networkResponse.statusCode == 401) {
                                errorMessage = message + " Please login again";
                            } else if (error.networkResponse.statusCode == 400) {
                                errorMessage = message + " Check your inputs";
                            } else if (error.networkResponse.statusCode == 500) {
                                errorMessage = message + " Something is getting wrong";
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
                    // auth_token is set in onCreate, so it holds the stored token by the time a
                    // pick can finish.
                    params.put("session_id", auth_token);
                    return params;
                }


                @Override
                protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The avatar part carries the bitmap compressed to JPEG under the file name
                    // file.jpeg.
                    params.put("avatar", new DataPart("file.jpeg", getFileDataFromDrawable(proportionalBitmap), "image/jpeg"));

                    return params;
                }

            };

            request.setShouldCache(false);
            // A 50000 ms timeout with zero retries, so a slow upload is never sent twice.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A new request queue is created for this single upload.
            Volley.newRequestQueue(getBaseContext()).add(request);
        }
    }

    /*
     * Compresses the bitmap to JPEG at 80% quality
     * and returns the bytes to send to the server.
     * */
    private byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }


    @Override
    protected void onResume() {
        // poll the online status every delay milliseconds
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // Rescheduling first keeps the cycle going regardless of the reply; replies are
                // not awaited, so slow ones can overlap.
                handler.postDelayed(runnable, delay);
               getOnlineStatus();
            }
        }, delay);
        super.onResume();
    }

    // Stop the online status polling while paused
    @Override
    protected void onPause() {
        // Removes any pending run so no status request fires while the screen is not in front;
        // onResume starts a new chain.
        handler.removeCallbacks(runnable);
        super.onPause();
    }
   private void getPrivacySetting(String authToken) {

        HashMap<String, String> map = new HashMap<>();
        Log.w("Params :", "" + map);
        WebRequest webRequest = new WebRequest();
       String url = "get_priv_settings?&session_id=" + authToken;
        webRequest.getMethod(ProfileActivity.this, url, map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {
                if (isSuccess) {
                    Log.w("Profile Response :", "" + result);
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.w("Message", "" + jsonObject.getString("message"));
                        Log.w("Response", "" + jsonObject);
                        JSONObject data = jsonObject.getJSONObject("data");

                    } catch (JSONException e) {
                        Log.w("Error", "" + e.getMessage());
                    }

                }
            }
        });

    }
    private void displayDataInView() {
    }
}
