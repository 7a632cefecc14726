/*
 * Shows the signed-in user's chat list in a vertical list and a horizontal strip of online
 * followers, both filled from web requests that carry the session token. onCreate must read the
 * stored user data first, because authToken and userId feed getChats and getFollower. getChats
 * runs again on every onResume and on pull-to-refresh, each time refilling chatList and attaching
 * a new ChatAdapter. The follower strip is paged: the scroll listener in setRecyclerView reads the
 * offset_id of the last visible Follow, and getFollower appends the next page to followArrayList.
 * Row taps and deletes come back through the ChatAdapter.ChatInterface callbacks, which index
 * chatList by adapter position.
 */
package com.alvolin.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.alvolin.Adapter.ChatAdapter;
import com.alvolin.Adapter.OnlineChatUserAdapter;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Chat;
import com.alvolin.Model.Follow;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity implements ChatAdapter.ChatInterface {

    /**
     * Each new ChatAdapter is handed this list. getChats refills it in place and deleteDialog
     * removes entries from it, and the position callbacks index into it.
     */
    List<Chat.Data> chatList = new ArrayList<>();
    ChatAdapter adapter;
    ImageView ivProfile;
    ImageView ivSetting, img_notification;
    EditText etSearch;
    SwipeRefreshLayout swipeRefreshLayout;
    String authToken;
    String userId;
    Chat chat;
    DrawerLayout drawer;
    /**
     * getFollower only appends to this list, and this class never clears it, so each page adds to
     * the ones before it.
     */
    private ArrayList<Follow> followArrayList;
    RecyclerView recyclerView, recyclerViewChat;
    OnlineChatUserAdapter followAdpter;
    LinearLayoutManager linearLayoutManager;
    /**
     * offset is the paging cursor for the follower strip and is 0 for the first page.
     * scrollOutItems holds the last visible position that the scroll listener read.
     */
    int offset = 0, scrollOutItems;
    String profilePicture;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initialise();


        // A missing is_vip key gives the empty default, which is not "1", so the interstitial ad
        // is loaded in that case too.
        SharedPreferences sharedpreferences = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        String is_vip = sharedpreferences.getString("is_vip", "");

        if (!is_vip.equals("1")) {
            loadInterstitial();
        }


        HashMap<String, String> userDetials = Utils.getUserData(MessageActivity.this, getApplicationContext());
        Utils.getNavigationBar(MessageActivity.this, drawer, String.valueOf(userDetials.get("name")), String.valueOf(userDetials.get("user_name")), String.valueOf(userDetials.get("profile_picture")), String.valueOf(userDetials.get("follower_count")), String.valueOf(userDetials.get("following_count")), String.valueOf(userDetials.get("post_count")));

        // Unlike the String.valueOf calls above, these toString calls need each key to be present,
        // because toString on a null value throws.
        authToken = userDetials.get("auth_token").toString();
        userId = userDetials.get("user_id").toString();
        profilePicture = userDetials.get("profile_picture").toString();

        // After toString, profilePicture is never null, so only the empty-string check decides
        // whether Glide loads a picture. Otherwise the layout's own image stays.
        if (profilePicture != null && !profilePicture.equals("")) {
            Glide.with(this)
                    .load(profilePicture)
                    .placeholder(R.drawable.ic_empty_user)
                    .into(ivProfile);
        }


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off in setAdapter after a successful getChats
                // response, or in getChats when the request fails.
                swipeRefreshLayout.setRefreshing(true);
                getChats();
            }
        });

        searchTextWatcher();
        // The chats and the first follower page (offset 0) are requested here. onResume follows
        // onCreate, so the chats are requested a second time on first launch.
        getChats();
        getFollower(userId, offset, authToken);

        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(MessageActivity.this, SearchPeopleActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);

            }
        });

    }


    /**
     * Every other method here uses these fields, so this must run first. The vertical
     * LinearLayoutManager made here is later replaced by a horizontal one in setRecyclerView.
     */
    private void initialise() {

        recyclerViewChat = findViewById(R.id.rvChats);
        ivProfile = findViewById(R.id.profile_image);
        ivSetting = findViewById(R.id.ivSetting);
        etSearch = findViewById(R.id.etSearch);
        swipeRefreshLayout = findViewById(R.id.swipeReferesh);
        recyclerView = findViewById(R.id.rvChatsOnline);
        followArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(this);
        img_notification = findViewById(R.id.img_notification);


    }

    /**
     * Runs for the first follower page only. The adapter is given followArrayList itself, so later
     * pages appended to that list appear after notifyDataSetChanged without building a new
     * adapter.
     */
    private void setRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        followAdpter = new OnlineChatUserAdapter(this, followArrayList, R.layout.raw_chat_online_users);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(followAdpter);
        recyclerView.setLayoutManager(linearLayoutManager);
        followAdpter.notifyDataSetChanged();

        // Load the next page once the horizontal list is scrolled to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The listener fires on every scroll state change. It loads a page only when the
                // strip can scroll no further right and has come to rest. Example: if 10 followers
                // are shown and the last visible one, at position 9, has offset_id "42", then
                // offset becomes 42 and the next request asks for 10 entries at offset 42.
                scrollOutItems = linearLayoutManager.findLastVisibleItemPosition();
                if (!recyclerView.canScrollHorizontally(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // If nothing is visible, findLastVisibleItemPosition returns -1 and get
                        // throws. A non-numeric offset_id makes parseInt throw. Either way the
                        // catch skips the assignment, offset keeps its old value and no page is
                        // requested.
                        try {
                            // The field must be set before fetchData runs, because the response
                            // callback reads this field, not its argument, to decide between
                            // building and notifying the adapter.
                            offset = Integer.parseInt(followArrayList.get(scrollOutItems).getOffset_id());
                            fetchData(offset);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }


    private void fetchData(int offset) {
        getFollower(userId, offset, authToken);
    }

    /**
     * Requests one page of online followers with page_size 10 at pageOffset. All arguments travel
     * in the query string and params stays empty. Each entry of the response's data array is
     * parsed into a Follow and appended to followArrayList.
     */
    private void getFollower(String userId, int pageOffset, String authToken) {
        HashMap<String, String> params = new HashMap<>();
        Log.w("Params :", "" + params);
        new WebRequest().getMethodForNoDataDialog(MessageActivity.this, Constants.ONLINE_FOLLOWERS + "?user_id=" + userId + "&session_id=" + authToken + "&offset=" + pageOffset + "&page_size=" + 10 + "", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {

                {
                    // A failed request changes nothing: the list, the adapter and the strip's
                    // visibility keep their current state.
                    if (isSuccess) {
                        Log.w("isSuccess :", "" + isSuccess);

                        try {

                            JSONObject jsonObject1 = new JSONObject(response);
                            Log.w("Reponse", "" + jsonObject1);
                            JSONArray data_array = jsonObject1.getJSONArray("data");
                            // getString throws JSONException when any of these keys is missing.
                            // One incomplete entry therefore ends the loop: entries added before
                            // it stay in the list, but the adapter and visibility steps below are
                            // skipped for that response.
                            for (int i = 0; i < data_array.length(); i++) {
                                JSONObject jsonObject2 = data_array.getJSONObject(i);
                                String id = jsonObject2.getString("id");
                                String offset_id = jsonObject2.getString("offset_id");
                                String about = jsonObject2.getString("about");
                                String followers = jsonObject2.getString("followers");
                                String posts = jsonObject2.getString("posts");
                                String avatar = jsonObject2.getString("avatar");
                                String last_active = jsonObject2.getString("last_active");
                                String username = jsonObject2.getString("username");
                                String fname = jsonObject2.getString("fname");
                                String lname = jsonObject2.getString("lname");
                                String email = jsonObject2.getString("email");
                                String verified = jsonObject2.getString("verified");
                                String follow_privacy = jsonObject2.getString("follow_privacy");
                                String name = jsonObject2.getString("name");
                                String url = jsonObject2.getString("url");
                                String is_following = jsonObject2.getString("is_following");
                                String follow_requested = jsonObject2.getString("follow_requested");
                                String is_user = jsonObject2.getString("is_user");
                                followArrayList.add(new Follow(offset_id, id, about, followers, posts, avatar, last_active, username, fname, lname, email, verified, follow_privacy, name, url, is_following, follow_requested, is_user));

                            }

                            // This tests the offset field, not the pageOffset argument. A 0 here
                            // means the first page, so the adapter is created; later pages only
                            // notify the existing adapter.
                            if (offset == 0) {

                                setRecyclerView();
                            } else {
                                followAdpter.notifyDataSetChanged();
                            }


                            // An empty result hides the strip. The strip shows again once any page
                            // brings entries.
                            if (followArrayList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            Log.w("ErrorMessage", "" + e.getMessage());

                        }
                    }

                }
            }
        });
        if (followArrayList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onCreate, onResume and pull-to-refresh. On success the response's data replaces
     * chatList's contents and setAdapter attaches a fresh adapter. On failure only the refresh
     * spinner is stopped.
     */
    void getChats() {
        HashMap<String, String> map = new HashMap<>();
        String url = "get_chats?session_id=" + authToken;

        new WebRequest().getMethod(MessageActivity.this, url, map, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    // Gson maps the whole response onto Chat. If the data field is absent,
                    // chat.data is null and addAll throws.
                    chat = new Gson().fromJson(response, Chat.class);
                    // Clearing in place, rather than assigning a new list, keeps the same list
                    // object that itemClick and deleteDialog read.
                    chatList.clear();
                    chatList.addAll(chat.data);
                    setAdapter();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });


    }

    /**
     * A new ChatAdapter is made on each successful load, and the adapter field is overwritten.
     * deleteDialog therefore updates whichever adapter is currently attached.
     */
    private void setAdapter() {
        adapter = new ChatAdapter(chatList, MessageActivity.this, this);
        recyclerViewChat.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void searchTextWatcher() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editable.toString().equals("");
            }
        });
    }

    /**
     * Asks for confirmation before removing a chat row. The removal changes chatList and the
     * adapter at once, and asks the server to clear that chat.
     */
    void deleteDialog(int position) {

        // The dialog is not cancelable, so it closes only through one of its two buttons.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.raw_layout_customized_dialog);
        // The window background is made transparent so only the custom layout's own shape shows,
        // and the screen behind is dimmed to 60 percent.
        final Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.60f);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvDescription = dialog.findViewById(R.id.tvDescription);

        tvTitle.setText("Delete");
        // Both the message here and the click handler below index chatList by this position, so
        // they name the same chat only while chatList keeps its order.
        tvDescription.setText("Are you sure you want to delete " + chatList.get(position).name + " messages?");
        Button btnPositive, btnNegative;
        btnPositive = dialog.findViewById(R.id.btnPositive);
        btnNegative = dialog.findViewById(R.id.btnNegative);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The chat is cleared on the server as well, with the call the conversation's
                // Clear Chat makes, so the next reload does not bring it back.
                HashMap<String, String> params = new HashMap<>();
                params.put("session_id", authToken);
                // user_id is read before the removal below, because removing the row shifts every
                // later row down one place.
                params.put("user_id", "" + chatList.get(position).user_id);
                params.put("delete_chat", "1");
                // The response is ignored: the row is removed locally whether the server call
                // succeeds or fails.
                new WebRequest().postMethod(MessageActivity.this, "clear_chat", params, new WebResponse.Listener<String>() {
                    @Override
                    public void onResponse(boolean isSuccess, String response) {
                    }
                });
                // Example: with three chats and position 1, the second row is removed, and the
                // chat that was at position 2 moves to position 1 before updateAdapter redraws the
                // list.
                chatList.remove(position);
                adapter.updateAdapter(chatList);


            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * position comes from ChatAdapter and indexes chatList. The tapped row's user and header data
     * are passed as extras to the conversation screen.
     */
    @Override
    public void itemClick(int position) {
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("user_id", chatList.get(position).user_id);
        intent.putExtra("name", chatList.get(position).name);
        intent.putExtra("username", chatList.get(position).username);
        intent.putExtra("userImage", chatList.get(position).avatar);
        intent.putExtra("time", chatList.get(position).time);
        startActivity(intent);
    }

    @Override
    public void deleteClick(int position) {
        deleteDialog(position);
    }

    /**
     * Reloads the chats each time the screen comes back to the foreground, for example on return
     * from a conversation opened by itemClick.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getChats();
    }


    /**
     * The progress dialog shown first is stopped when the load fails, when the ad is dismissed or
     * when the ad fails to show.
     */
    private void loadInterstitial() {
        Utils.displayProgressDialog(this);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad unit id comes from the string resource inter_ad_msglst.
        InterstitialAd.load(this,getString(R.string.inter_ad_msglst), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;

                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(MessageActivity.this);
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
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Stopping the progress dialog here keeps the screen usable when no ad
                        // arrives.
                        mInterstitialAd = null;
                        Utils.stopProgressDialog();
                    }
                });
    }

}
