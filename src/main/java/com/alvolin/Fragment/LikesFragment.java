/*
 * Lists the posts the signed-in user has liked, ten per page, from the profile_posts endpoint with
 * type liked. getLikedPost parses each post into a Feed appended to listFeed. The first page, at
 * offset zero, builds the HomeFeedAdapter with this fragment as its click handler, and later pages
 * only notify it. Scroll listeners call fetchData when a drag reaches the list's end, which moves
 * the offset on by the page size. A like tap flips the feed's liked state and count at once,
 * redraws that row, then posts like_post to the server without reading its reply.
 */
package com.alvolin.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Adapter.HomeFeedAdapter;
import com.alvolin.Adapter.LikeListAdapter;
import com.alvolin.Adapter.OnHomeItemClick;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Feed;
import com.alvolin.Model.Tweet;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesFragment extends Fragment implements OnHomeItemClick {

    View view;
    /**
     * Tweet rows shown by displayDataInView's LikeListAdapter, separate from listFeed.
     */
    ArrayList<Tweet> list;
    private RecyclerView mRvLike;
    /**
     * user_id and auth_token are read from the USER_PREF preferences; auth_token is the session
     * sent by callLikeUnlike, while page requests take theirs from Utils.getUserData.
     */
    String user_id, auth_token, authToken, userid, post_id;
    LinearLayoutManager manager;
    ArrayList<Feed> listFeed;
    HomeFeedAdapter homeFeedAdapter;
    ProgressBar progressBar;
    /**
     * Page size sent with each request and the step fetchData adds to the offset.
     */
    int pageSize = 10;
    /**
     * currentItems, totalItems and scrollOutItems hold the onScrolled readings for the end-of-list
     * check; offset is the start of the last requested page.
     */
    int currentItems, totalItems, scrollOutItems, offset = 0;
    /**
     * Set when a drag starts and cleared when the end is reached, so one drag fetches at most one
     * page.
     */
    Boolean isScrolling = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_likes, container, false);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", null);
        auth_token = sharedPreferences.getString("auth_token", null);
        list = new ArrayList<>();
        listFeed = new ArrayList<>();
        manager = new LinearLayoutManager(getActivity());
        // A new view starts from the first page, which builds its adapter.
        offset = 0;
        // The feed adapter is built here, before any response, so the list has an adapter while
        // the first page loads.
        initView(view);
        clickOnView();
        getLikedPost("liked", offset, pageSize);

        return view;
    }


    /**
     * Swaps in a LikeListAdapter over list with a new layout manager, replacing whatever adapter
     * mRvLike had.
     */
    private void displayDataInView() {
        mRvLike.setLayoutManager(new LinearLayoutManager(getActivity()));
        LikeListAdapter mLikeListAdapter = new LikeListAdapter(getActivity(), list);
        mRvLike.setAdapter(mLikeListAdapter);

    }

    private void initView(View view) {
        mRvLike = view.findViewById(R.id.rvLike);
        progressBar = view.findViewById(R.id.progressBar);
        manager = new LinearLayoutManager(getActivity());
        // The third argument is the field's value before this assignment, null on a fresh
        // fragment, and no click handler is given; setRecyclerView later rebuilds the adapter with
        // this fragment as handler.
        homeFeedAdapter = new HomeFeedAdapter(getActivity(), listFeed, homeFeedAdapter,null);
        mRvLike.setItemAnimator(new DefaultItemAnimator());
        mRvLike.setAdapter(homeFeedAdapter);
        mRvLike.setLayoutManager(manager);
        homeFeedAdapter.notifyDataSetChanged();
        mRvLike.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // AbsListView's SCROLL_STATE_TOUCH_SCROLL has the value 1, the same as RecyclerView's
        // SCROLL_STATE_DRAGGING, so this matches a finger drag; a fling alone leaves isScrolling
        // as it is.
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
        isScrolling = true;
        }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        currentItems = manager.getChildCount();
        totalItems = manager.getItemCount();
        scrollOutItems = manager.findFirstVisibleItemPosition();
        // Example: with 10 rows loaded, 6 on screen and the first visible at position 4, 6 + 4 =
        // 10, so the next page is fetched.
        if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
        isScrolling = false;
        fetchData();
        }
        }
        });
    }

    private void clickOnView() {

    }

    private void fetchData() {
        // Each fetch asks for the page after the last one: 10, 20, 30 and so on.
        offset = offset + pageSize;
        getLikedPost("liked", offset, pageSize);
    }

    private void getLikedPost(String type, int offset, int size) {
        // The session and user id here come from Utils.getUserData, not from the USER_PREF values;
        // params stays empty because everything is in the query string.
        HashMap<String, String> userData = Utils.getUserData(getActivity(), null);
        HashMap<String, String> params = new HashMap<>();
        Log.w("Params :", "" + params);
        new WebRequest().getMethod(getActivity(), "profile_posts?session_id="
                        + userData.get("auth_token") + "&user_id="
                        + userData.get("user_id") +
                        "&offset="
                        + offset + "&type="
                        + type + "&page_size=" + size,
                params, new WebResponse.Listener<String>() {
        @Override
        public void onResponse(boolean isSuccess, String response) {

        // isSuccess is not checked: any reply is parsed, and one that isn't JSON or lacks
        // data.posts throws and is printed with nothing added.
        try {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject data = jsonObject.getJSONObject("data");
        JSONArray posts = data.getJSONArray("posts");
        Log.w("Params :", "" + data.toString());


        for (int i = 0; i < posts.length(); i++) {
            // A post missing any key read with getString or getJSONObject throws and ends the page
            // there; posts before it stay in listFeed, but the adapter is neither set nor notified
            // for them.
            JSONObject postObject = posts.getJSONObject(i);
            JSONObject owner = postObject.getJSONObject("owner");

            JSONArray htagsArray = postObject
                    .getJSONArray("htags");
            JSONArray mediaArray = postObject.getJSONArray("media");
            // These are fields, so after the loop they hold the last post's values. callLikeUnlike
            // sends the tapped feed's own id instead.
            userid = postObject.getString("user_id");
            post_id = postObject.getString("id");
            String fullname = owner.getString("name");
            String userName = owner.getString("username");
            String avatarURL = owner.getString("avatar");
            String postType = postObject.getString("type");
            String postContent = postObject.getString("text");
            String postImage = postObject.getString("og_image");
            String postLikeCount = postObject.getString("likes_count");
            String postRepostCount = postObject.getString("reposts_count");
            String postTime = postObject.getString("time");
            String ogURL = postObject.getString("og_data");
            String isVerified = owner.getString("verified");
            // The nine flags read through CheckObject may be absent from a post, and then become
            // an empty string.
            String canDelete = CheckObject(postObject, "can_delete");
            String isOwner = CheckObject(postObject, "is_owner");
            String hasLiked = CheckObject(postObject, "has_liked");
            String hasSaved = CheckObject(postObject, "has_saved");
            String hasRetweeted = CheckObject(postObject, "has_reposted");
            String isBlocked = CheckObject(postObject, "is_blocked");
            String isReported = CheckObject(postObject, "is_reported");
            String meBlocked = CheckObject(postObject, "me_blocked");
            String canSee = CheckObject(postObject, "can_see");

            // The last five arguments are fixed empty values, not read from the response.
            listFeed.add(new Feed(userid, post_id, fullname,
                    userName, avatarURL, postType, postContent,
                    postImage, postLikeCount,
                    postRepostCount, postTime,
                    htagsArray, mediaArray, ogURL, isVerified,
                    canDelete, isOwner, hasLiked, hasSaved, hasRetweeted,
                    isBlocked, isReported, meBlocked, canSee, "",
                    new JSONArray(), "", "", new JSONObject()
            ));
        }
        // The offset parameter hides the field, so this tests the offset this request was sent
        // with.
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
     * Lets optional keys read as an empty string instead of throwing; a key that is present still
     * goes through getString.
     */
    private String CheckObject(JSONObject object, String key) throws JSONException {
        return object.has(key) ? object.getString(key) : "";
    }

    /**
     * Rebuilds the adapter over the same listFeed, now with this fragment handling taps, and sets
     * a new layout manager that the scroll listeners read through the manager field.
     */
    private void setRecyclerView(ArrayList<Feed> listFeed) {
        progressBar = view.findViewById(R.id.progressBar);
        manager = new LinearLayoutManager(getActivity());
        homeFeedAdapter = new HomeFeedAdapter(getActivity(), listFeed, homeFeedAdapter, this);
        mRvLike.setItemAnimator(new DefaultItemAnimator());
        mRvLike.setAdapter(homeFeedAdapter);
        mRvLike.setLayoutManager(manager);
        homeFeedAdapter.notifyDataSetChanged();
        // This listener is added beside initView's. Both read the same manager and isScrolling
        // fields, and the first one to reach the end clears isScrolling, so one drag to the end
        // fetches one page.
        mRvLike.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
        isScrolling = true;
        }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        currentItems = manager.getChildCount();
        totalItems = manager.getItemCount();
        scrollOutItems = manager.findFirstVisibleItemPosition();
        if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
        isScrolling = false;
        fetchData();
        }
        }
        });
    }


    @Override
    public void onLikeClicked(HomeFeedAdapter.Holder holder, Feed feed, String post_id) {
        int count = 0;
        MediaPlayer touchsound = MediaPlayer.create(getContext(),
                R.raw.like);
        // has_liked is compared with the string "true", and any other value counts as not liked.
        // Example: likes "5" with has_liked "true" become "4" and "false".
        if (feed.getHas_liked().equals("true")) {
            count = Integer.parseInt(feed.getLikesCount()) - 1;
            feed.setHas_liked("false");
            // On an unlike the player is released at once; on a like it is released after
            // playback, so each tap's player is freed.
            touchsound.release();

        } else {
            count = Integer.parseInt(feed.getLikesCount()) + 1;
            feed.setHas_liked("true");
            touchsound.setOnCompletionListener(MediaPlayer::release);
            touchsound.start();
        }
        feed.setLikesCount(String.valueOf(count));
        // The row is redrawn, with a payload string built from its position, before the server is
        // told, so the change shows at once.
        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition(), "payloads" + holder.getAdapterPosition());
        callLikeUnlike(holder, feed);
    }

    private void callLikeUnlike(HomeFeedAdapter.Holder holder, Feed feed) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", auth_token);
        params.put("post_id", feed.getPost_id());
        WebRequest webRequest = new WebRequest();
        // showDialog is static, so this value is shared by every WebRequest instance, not only
        // this one.
        WebRequest.showDialog = false;
        webRequest.postMethod(getActivity(), "like_post", params, new WebResponse.Listener<String>() {
        // The reply is ignored, so the local liked state and count are kept even if the request
        // fails.
        @Override
        public void onResponse(boolean isSuccess, String response) {
        }
        });
    }
    /**
     * Repost taps do nothing in this list.
     */
    @Override
    public void onRetweetClicked(HomeFeedAdapter.Holder holder, Feed feed, String post_id) {
    }
}
