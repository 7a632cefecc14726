/*
 * Shows a user's posts, requested from the profile_posts endpoint ten at a time with the stored
 * session token and user id. onCreateView asks for the first page. Each response is parsed into
 * Feed objects that are appended to the shared listFeed. The first page builds HomeFeedAdapter and
 * a scroll listener, while later pages only redraw. When a drag brings the last item into view,
 * fetchData advances offset by pageSize and requests the next page. Like clicks flip the Feed's
 * state and count in place, refresh that row, play a sound and animation on a like, and send the
 * change to like_post.
 */
package com.alvolin.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Adapter.HomeFeedAdapter;
import com.alvolin.Adapter.OnHomeItemClick;
import com.alvolin.Adapter.PostAdapter;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Feed;
import com.alvolin.Model.HashtagData;
import com.alvolin.Model.Tweet;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePostFragment extends Fragment implements OnHomeItemClick {

    /**
     * Sample tweets, filled only by getStaticData and shown through PostAdapter, kept apart from
     * the Feed list used for server posts.
     */
    ArrayList<Tweet> list = new ArrayList<>();
    View view;
    RecyclerView recyclerview_post;
    ListView listview;
    /**
     * offset is the index of the first post requested; it starts at 0 and grows by pageSize for
     * each further page.
     */
    int pageSize = 10;
    int offset = 0;
    /**
     * Overwritten with the ids of each parsed post, so after a response they hold the ids of the
     * last post on that page.
     */
    String user_id;
    String post_id;
    /**
     * Shared with HomeFeedAdapter: later pages are appended to this same list and the adapter is
     * told to redraw, so the list must not be replaced after the adapter is built.
     */
    ArrayList<Feed> listFeed;
    LinearLayoutManager manager;
    ProgressBar progressBar;
    DrawerLayout drawer;
    /**
     * Set when the user starts dragging and cleared when a page is requested, so one drag gesture
     * triggers at most one fetch.
     */
    Boolean isScrolling = false;
    int currentItems;
    int totalItems;
    int scrollOutItems;
    HomeFeedAdapter homeFeedAdapter;
    List<HashtagData> hashtagDataList;
    List<String> mediaDataList;
    RecyclerView recyclerView;
    String authToken;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_post, container, false);
        listFeed = new ArrayList<>();
        hashtagDataList = new ArrayList<>();
        mediaDataList = new ArrayList<>();
        recyclerview_post = view.findViewById(R.id.recyclerview_post);
        // Requests the first page at offset 0, also for a new view after paging, so the response
        // builds the adapter instead of refreshing one.
        offset = 0;
        getPost("posts",offset,pageSize);
        return view;
    }

    private void fetchData() {
        // Each fetch asks for the page after the last one: 10, 20, 30 and so on.
        offset = offset + pageSize;
        getPost("posts",offset,pageSize);
    }

    /**
     * The session token, user id, offset, type and page size all travel in the URL query, while
     * the params map stays empty. For offset 20 and page size 10 the query ends with
     * "&offset=20&type=posts&page_size=10".
     */
    private void getPost(String type,int offset, int pagesize) {
        HashMap<String, String> hashMap = Utils.getUserData(getActivity(), null);

        HashMap<String, String> params = new HashMap<>();

        Log.w("Params :", params.toString());

        new WebRequest().getMethod(getActivity(), "profile_posts?session_id="+hashMap.get("auth_token")+"&user_id="+hashMap.get("user_id")+"&offset="+offset+"&type="+type+"&page_size="+pagesize, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean success, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject objData = jsonObject.getJSONObject("data");
                    JSONArray postsArray = objData.getJSONArray("posts");

                    Log.w("Params :", objData.toString());

                    for (int i = 0; i < postsArray.length(); i++) {

                        JSONObject objOfPosts = postsArray.getJSONObject(i);

                        JSONObject objOfOwner = objOfPosts.getJSONObject("owner");
                        JSONArray arrayOfHtag = objOfPosts.getJSONArray("htags");
                        JSONArray arrayOfMedia = objOfPosts.getJSONArray("media");

                        // getString throws JSONException on any missing required key, which jumps
                        // to the catch. Posts already added from this page stay in listFeed, but
                        // neither the adapter build nor the redraw below runs.
                        user_id = objOfPosts.getString("user_id");
                        post_id = objOfPosts.getString("id");
                        String name = objOfOwner.getString("name");
                        String username = objOfOwner.getString("username");
                        String avatar = objOfOwner.getString("avatar");
                        String type = objOfPosts.getString("type");
                        String text = objOfPosts.getString("text");
                        String img_url = objOfPosts.getString("og_image");
                        String likesCount = objOfPosts.getString("likes_count");
                        String reposts_count = objOfPosts.getString("reposts_count");
                        String time = objOfPosts.getString("time");
                        String og_url = objOfPosts.getString("og_data");
                        String isVerified = objOfOwner.getString("verified");
                        // Optional flags become "" when the server leaves them out, instead of
                        // failing the whole page.
                        String canDelete = CheckObject(objOfPosts, "can_delete");
                        String isOwner = CheckObject(objOfPosts, "is_owner");
                        String hasLiked = CheckObject(objOfPosts, "has_liked");
                        String hasSaved = CheckObject(objOfPosts, "has_saved");
                        String hasRetweeted = CheckObject(objOfPosts, "has_reposted");
                        String isBlocked = CheckObject(objOfPosts, "is_blocked");
                        String isReported = CheckObject(objOfPosts, "is_reported");
                        String isMeBlocked = CheckObject(objOfPosts, "me_blocked");
                        String canSee = CheckObject(objOfPosts, "can_see");


                        // The last five constructor arguments are the same fixed empty values for
                        // every post built here.
                        listFeed.add(new Feed(user_id, post_id, name, username, avatar, type, text, img_url, likesCount, reposts_count, time, arrayOfHtag, arrayOfMedia, og_url, isVerified, canDelete, isOwner, hasLiked, hasSaved, hasRetweeted, isBlocked, isReported, isMeBlocked, canSee,"", new JSONArray(), "", "", new JSONObject()));
                    }
                    // Tests the offset this request was made with, captured from the parameter
                    // rather than the field. The first page creates the adapter and scroll
                    // listener; any later page only redraws the list that already holds the new
                    // items.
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
     * Fills list with ten fixed sample tweets and shows them through a new PostAdapter, replacing
     * whatever adapter recyclerview_post had.
     */
    private void getStaticData() {
        list.add(new Tweet("Alex Morgan", "@alexm", "10m", "Hello Everyone !!\nGood Morning", R.drawable.img_profile_4, "#61045F", 150, 550, 1000));
        list.add(new Tweet("Jamie Lee", "@jamielee", "30m", "Hey there !!", R.drawable.img_main_profile_2, "#44322E", 0, 5, 1));
        list.add(new Tweet("Ariel Pollich", "@Ariel49", "40m", "Hey there !!", R.drawable.img_profile_4, "#333B2E", 4, 500, 10));
        list.add(new Tweet("Sasha Ho", "@Makenna38", "50m", "Hey there !!", R.drawable.img_profile_2, "#44322E", 1, 8, 25));
        list.add(new Tweet("Zia Burkett", "@Burketto", "1h", "Hey there !!", R.drawable.img_profile_1, "#3689F3", 5, 1, 5));
        list.add(new Tweet("Alex Morgan", "@alexm", "10m", "Hello Everyone !!\nGood Morning", R.drawable.img_profile_4, "#61045F", 150, 550, 1000));
        list.add(new Tweet("Doug Judy", "@Judy98", "30m", "Hey there !!", R.drawable.img_profile_3, "#61045F", 0, 5, 1));
        list.add(new Tweet("Ariel Pollich", "@Ariel49", "40m", "Hey there !!", R.drawable.img_profile_4, "#333B2E", 4, 500, 10));
        list.add(new Tweet("Sasha Ho", "@Makenna38", "50m", "Hey there !!", R.drawable.img_profile_2, "#44322E", 1, 8, 25));
        list.add(new Tweet("Zia Burkett", "@Burketto", "1h", "Hey there !!", R.drawable.img_profile_1, "#3689F3", 5, 1, 5));
        PostAdapter postAdapter = new PostAdapter(getContext(), list);
        recyclerview_post.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview_post.setAdapter(postAdapter);
        postAdapter.notifyDataSetChanged();

    }
    /**
     * Creates the adapter over the shared listFeed and attaches paging. It runs once per
     * first-page response, and each call adds another scroll listener to the same RecyclerView.
     */
    private void setRecyclerView(final ArrayList<Feed> feedArrayList) {
        progressBar = view.findViewById(R.id.progressBar);
        manager = new LinearLayoutManager(getActivity());
        homeFeedAdapter = new HomeFeedAdapter(getActivity(), feedArrayList, homeFeedAdapter,this);
        recyclerview_post.setItemAnimator(new DefaultItemAnimator());
        recyclerview_post.setAdapter(homeFeedAdapter);
        recyclerview_post.setLayoutManager(manager);
        recyclerview_post.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The AbsListView touch-scroll constant has the same value as RecyclerView's
                // dragging state, so this flags a finger drag, not a fling or a settle.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getChildCount counts the rows currently laid out, getItemCount counts all items
                // in the adapter, and findFirstVisibleItemPosition gives the index of the top
                // visible row.
                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                scrollOutItems = manager.findFirstVisibleItemPosition();
                // Load the next page once the last item becomes visible
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    // Example: 5 rows laid out, the first visible at position 5 and 10 items in
                    // total gives 5 + 5 == 10, so the next page is requested.
                    isScrolling = false;
                    fetchData();
                }
            }
        });
        homeFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the key's value as a string, or "" when the key is absent; a present key still goes
     * through getString.
     */
    private String CheckObject(JSONObject objOfPosts, String key) throws JSONException {
        String value = "";
        if (objOfPosts.has(key)) {
            value = objOfPosts.getString(key);
        }
        return value;
    }

    @Override
    public void onLikeClicked(final HomeFeedAdapter.Holder holder, Feed feed, String postId) {
        // The sound is only started on a like, not on an unlike, which releases it at once.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.like);
        // Likes are kept as strings. A count of "12" with has_liked "true" becomes "11" and
        // "false"; otherwise it becomes "13" and "true". A non-numeric count makes parseInt throw
        // NumberFormatException.
        int likesCount = 0;
        if (feed.getHas_liked().equals("true")) {
            likesCount = Integer.parseInt(feed.getLikesCount()) - 1;
            feed.setHas_liked("false");
            mp.release();
        } else {
            likesCount = Integer.parseInt(feed.getLikesCount()) + 1;
            feed.setHas_liked("true");
            animateLike(holder.imageViewLike);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
        feed.setLikesCount((String.valueOf(likesCount)));
        // Redraws only this row, with a payload so the adapter can update it in place. The local
        // change is made before, and independent of, the server reply.
        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition(), "payloads" + holder.getAdapterPosition());
        callLikeUnlike(holder,feed.getPost_id());
    }

    /**
     * Shows the like overlay, plays the zoom_in animation on it and sets it to GONE when the
     * animation ends, so the overlay is visible only while the animation runs.
     */
    private void animateLike(final AppCompatImageView imageViewLike) {
        imageViewLike.setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
        imageViewLike.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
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

    @Override
    public void onRetweetClicked(HomeFeedAdapter.Holder holder, Feed feed, String postId) {
    }

    /**
     * Sends the session token and post id to like_post. The same endpoint is used whether the
     * click liked or unliked. The response is ignored, so the counter changed in onLikeClicked
     * stays as set whatever the server answers.
     */
    private void callLikeUnlike(final HomeFeedAdapter.Holder holder, String post_id) {


        final HashMap<String, String> hashMap = Utils.getUserData(getActivity(), getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", String.valueOf(hashMap.get("auth_token")));
        params.put("post_id", post_id);
        WebRequest webRequest = new WebRequest();
        // showDialog is a static field, so setting it here changes it for every WebRequest, not
        // only this one.
        WebRequest.showDialog = false;
        webRequest.postMethod(getActivity(), "like_post", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean success, String response) {
            }
        });


    }

}
