/*
 * Loads the stored user's media posts a page at a time and shows them in a list that grows as the
 * user reaches its end. onCreateView reads the token and asks getMedia for the first page.
 * getMedia's response handler turns each post into a Feed and appends it to listFeed, the same
 * list the adapter holds. The first page builds the adapter and a scroll listener in
 * setRecyclerView; that listener calls fetchData, which moves offset forward by pageSize and calls
 * getMedia again. A like tap updates the Feed in place, plays a sound and posts the change to the
 * server.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class MediaFragment extends Fragment implements OnHomeItemClick {
    View view;
    List<String> mediaDataList;

    /**
     * user_id and post_id are overwritten for each parsed post, so after a page they hold the last
     * post's values.
     */
    String authToken, user_id, post_id;
    /**
     * Holds every post loaded so far, in request order; the adapter is built on this same list, so
     * appending here and then notifying is how new pages appear.
     */
    ArrayList<Feed> listFeed;
    ProgressBar progressBar;
    HomeFeedAdapter homeFeedAdapter;
    RecyclerView recyclerview_post;
    List<HashtagData> hashtagDataList;
    LinearLayoutManager manager;

    public MediaFragment() {
        // Required empty public constructor
    }

    /**
     * fetchData uses pageSize as the step it adds to offset, so each request starts where the
     * previous page ended.
     */
    int pageSize = 10;
    int offset = 0;
    /**
     * Filled on each scroll from the layout manager and compared in onScrolled to tell when the
     * last row is on screen.
     */
    int currentItems, totalItems, scrollOutItems;
    /**
     * Set by a touch drag and cleared when a fetch starts, so each drag that reaches the end asks
     * for at most one page.
     */
    Boolean isScrolling = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_media, container, false);
        listFeed = new ArrayList<>();
        hashtagDataList = new ArrayList<>();
        mediaDataList = new ArrayList<>();
        recyclerview_post = view.findViewById(R.id.recyclerview_post);
        // The token read here is used only for liking; getMedia takes its token and user id from
        // Utils.getUserData instead.
        SharedPreferences settings = getActivity().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        authToken = settings.getString("auth_token", null);
        // A new view starts from the first page, which builds its adapter.
        offset = 0;
        getMedia("media", offset, pageSize);

        return view;
    }

    private void fetchData() {
        // Each fetch asks for the page after the last one: 10, 20, 30 and so on.
        offset = offset + pageSize;
        getMedia("media", offset, pageSize);
    }

    /**
     * The offset parameter shadows the field, so the response handler below tests the offset this
     * request was made with, not whatever the field holds when the reply arrives.
     */
    private void getMedia(String type, int offset, int pageSize) {
        HashMap<String, String> userData = Utils.getUserData(getActivity(), null);
        HashMap<String, String> params = new HashMap<>();
        Log.w("Params :", "" + params);
        // The params map is empty, so the token, user id, offset, type and page size all travel in
        // the query string.
        new WebRequest().getMethod(getActivity(), "profile_posts?session_id=" + userData.get("auth_token") + "&user_id=" + userData.get("user_id") + "&offset=" + offset + "&type=" + type + "&page_size=" + pageSize, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObjectdata = jsonObject.getJSONObject("data");

                    JSONArray jsonArrayPost = jsonObjectdata.getJSONArray("posts");
                    Log.w("Params :", "" + jsonObjectdata.toString());


                    // Each entry in data.posts becomes one Feed appended to listFeed. If a post or
                    // its owner lacks a required key, getString throws and the loop ends: posts
                    // already appended stay in the list, and the adapter update below is skipped.
                    for (int i = 0; i < jsonArrayPost.length(); i++) {
                        JSONObject jsonObjectData = jsonArrayPost.getJSONObject(i);

                        JSONObject ownerObjectData = jsonObjectData.getJSONObject("owner");
                        JSONArray hashtagArray = jsonObjectData.getJSONArray("htags");
                        JSONArray mediaArray = jsonObjectData.getJSONArray("media");
                        user_id = jsonObjectData.getString("user_id");
                        post_id = jsonObjectData.getString("id");

                        String name = ownerObjectData.getString("name");
                        String username = ownerObjectData.getString("username");
                        String userprofile_image = ownerObjectData.getString("avatar");

                        String post_type = jsonObjectData.getString("type");
                        String post_tetx = jsonObjectData.getString("text");
                        String og_image = jsonObjectData.getString("og_image");
                        String likescount = jsonObjectData.getString("likes_count");
                        String repostscount = jsonObjectData.getString("reposts_count");
                        String postDate = jsonObjectData.getString("time");
                        String ogData = jsonObjectData.getString("og_data");
                        String is_verified = ownerObjectData.getString("verified");
                        // CheckObject turns each optional flag into an empty string when it is
                        // absent, instead of throwing.
                        String can_delete = CheckObject(jsonObjectData, "can_delete");
                        String is_owner = CheckObject(jsonObjectData, "is_owner");
                        String has_liked = CheckObject(jsonObjectData, "has_liked");
                        String has_saved = CheckObject(jsonObjectData, "has_saved");
                        String has_reposted = CheckObject(jsonObjectData, "has_reposted");
                        String is_blocked = CheckObject(jsonObjectData, "is_blocked");
                        String is_reported = CheckObject(jsonObjectData, "is_reported");
                        String me_blocked = CheckObject(jsonObjectData, "me_blocked");
                        String can_see = CheckObject(jsonObjectData, "can_see");
                        // These Feed arguments are not read from the response; every post gets the
                        // same empty values for them.
                        String offer = "";
                        JSONArray option = new JSONArray();
                        JSONObject answer = new JSONObject();
                        String status = "";
                        String is_answered = "";

                        Feed feed = new Feed(user_id, post_id, name, username, userprofile_image, post_type, post_tetx, og_image, likescount, repostscount, postDate, hashtagArray, mediaArray, ogData, is_verified, can_delete, is_owner, has_liked, has_saved, has_reposted, is_blocked, is_reported, me_blocked, can_see,offer, option, status, is_answered,answer);

                        listFeed.add(feed);
                    }

                    // The first page creates the adapter; later pages only notify it, since it
                    // already holds listFeed.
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
     * Builds the adapter over the passed list, attaches it with a LinearLayoutManager, and adds
     * the listener that pulls further pages. It runs once per view, from the offset-0 response.
     */
    private void setRecyclerView(ArrayList<Feed> listFeed) {
        progressBar = view.findViewById(R.id.progressBar);
        manager = new LinearLayoutManager(getActivity());
        homeFeedAdapter = new HomeFeedAdapter(getActivity(), listFeed, homeFeedAdapter, MediaFragment.this);
        recyclerview_post.setItemAnimator(new DefaultItemAnimator());
        recyclerview_post.setAdapter(homeFeedAdapter);
        recyclerview_post.setLayoutManager(manager);
        recyclerview_post.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // AbsListView's touch-scroll constant has the value 1, the same as RecyclerView's
                // dragging state, so this marks a finger drag.
                if (newState
                        == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                scrollOutItems = (manager.findFirstVisibleItemPosition());

                // The first visible position plus the visible count equals the total only when the
                // last row is showing. For example, with 20 rows and 5 visible from position 15, 5
                // + 15 = 20, which triggers fetchData.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;
                    fetchData();
                }
            }
        });
        homeFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the key's value as a string, or an empty string when the key is absent, so optional
     * flags never abort parsing.
     */
    private String CheckObject(JSONObject jsonObject, String key) throws JSONException {

        if (jsonObject.has(key)) {
            return jsonObject.getString(key);
        }
        return "";
    }


    @Override
    public void onLikeClicked(HomeFeedAdapter.Holder holder, Feed feedData, String postId) {

        MediaPlayer mPlayer = MediaPlayer.create(getContext(), R.raw.like);
        int likeCount;

        // The sound plays only on a new like. On an unlike the player is released at once; on a
        // like it releases itself when playback completes.
        if (feedData.getHas_liked().equals("true")) {
            likeCount = Integer.parseInt(feedData.getLikesCount()) - 1;
            feedData.setHas_liked("false");
            mPlayer.release();
        } else {
            likeCount = Integer.parseInt(feedData.getLikesCount()) + 1;
            feedData.setHas_liked("true");
            mPlayer.setOnCompletionListener(MediaPlayer::release);
            mPlayer.start();
        }

        feedData.setLikesCount(String.valueOf(likeCount));
        // The payload is the string "payloads" followed by the row's position; the row is redrawn
        // from the Feed already updated above.
        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition(), "payloads" + holder.getAdapterPosition());
        callLikeUnlike(holder, feedData);

    }

    @Override
    public void onRetweetClicked(HomeFeedAdapter.Holder holder, Feed feedData, String postId) {

    }

    /**
     * Sends the post id and session token to like_post; the same call serves both like and unlike.
     * The reply is not read, so the counts shown come only from the local toggle.
     */
    private void callLikeUnlike(HomeFeedAdapter.Holder holder, final Feed feedDataModel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", authToken);
        params.put("post_id", feedDataModel.getPost_id());

        WebRequest webRequest = new WebRequest();
        // showDialog is static, so clearing it here changes it for the WebRequest class as a
        // whole, not only for this request.
        WebRequest.showDialog = false;

        webRequest.postMethod(getActivity(), "like_post", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
            }
        });

    }
}
