/*
 * Searches posts through the search_posts endpoint and shows them as a feed, and handles like and
 * repost taps from the adapter. Each response is parsed into Feed objects appended to listFeed.
 * offSet moves to the offset_id of the last non-ad post, so the next request continues from there.
 * A response to an offset "0" request builds the adapter and scroll listener, while later pages
 * only notify it; the loading flag stops the scroll listener from asking again mid-request. Likes
 * change locally first and are then posted; reposts are posted, then the feed re-requests and
 * HomeActivity opens.
 */
package com.alvolin.Fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Activity.HomeActivity;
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

public class PostFragment extends Fragment implements OnHomeItemClick {
    View view;
    RecyclerView recyclerview_post;
    ArrayList<Feed> listFeed;
    List<HashtagData> hashtagDataList;
    List<String> mediaDataList;
    String authToken;
    String user_id, post_id;
    ProgressBar progressBar;
    int scrollOutItems;
    LinearLayoutManager manager;
    /**
     * Offset for the next request, as text. It is "0" for the first page, then the offset_id of
     * the last non-ad post parsed, or "" if that post had none.
     */
    String offSet = "0";
    HomeFeedAdapter homeFeedAdapter;
    int pageSize = 20;
    /**
     * Set in onCreateView from the PostData argument and put into the URL exactly as given.
     */
    String searchQuery;
    /** True while a page is on its way, so the list's end asks for it once. */
    boolean loading;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_media, container, false);
        recyclerview_post = view.findViewById(R.id.recyclerview_post);
        Bundle bundle = getArguments();
        listFeed = new ArrayList<>();
        hashtagDataList = new ArrayList<>();
        mediaDataList = new ArrayList<>();
        manager = new LinearLayoutManager(getContext());
        searchQuery = null;
        if (bundle != null) {
            searchQuery = bundle.getString("PostData", null);
        }
        try {
            if (searchQuery != null) {
                getPost(searchQuery,offSet,pageSize);
            } else {
                offSet = "0";
                getPost("%20",offSet,pageSize);
            }
        } catch (Exception e) {
            Log.w("Exception", "" + e);
        }
        return view;
    }

    /**
     * Later pages keep the first page's query: the PostData argument, or "%20" without it.
     */
    private void fetchData() {
        getPost(searchQuery != null ? searchQuery : "%20",offSet,pageSize);
    }

    /**
     * Reads the user data again on each call to get the session token, then joins the query,
     * offset and page size into the GET path; params stays empty. The offset argument, not the
     * offSet field, later decides whether the adapter is rebuilt.
     */
    private void getPost(String query, String offset, int pageSize) {
        HashMap userData = Utils.getUserData(getActivity(), null);
        HashMap params = new HashMap<>();
        Log.w("Params :", "" + params);
        loading = true;
        new WebRequest().getMethod(getActivity(), "search_posts?query=" + query + "&session_id=" + userData.get("auth_token") + "&offset=" + offset + "&page_size=" + pageSize, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String data) {
                // The body is parsed whether or not isSuccess is true. A body without a data array
                // ends in the catch before any row is added.
                loading = false;
                try {
                    JSONObject rootObject = new JSONObject(data);
                    JSONArray dataArray = rootObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject mObject = dataArray.getJSONObject(i);
                        // owner, user_id and id, plus the owner's name, username, avatar and
                        // verified, are required. A missing one throws and drops the rest of the
                        // page, and rows already appended stay. The other fields go through
                        // CheckObject and default to "".
                        JSONObject ownerObject = mObject.getJSONObject("owner");
                        JSONArray hashtagArray;
                        // htags and media are optional arrays. CheckObjectArray is called twice
                        // per key, and Feed gets null when the key is absent.
                        if (CheckObjectArray(mObject, "htags") != null) {
                            hashtagArray = CheckObjectArray(mObject, "htags");
                        } else {
                            hashtagArray = null;
                        }
                        JSONArray mediaArray;
                        if (CheckObjectArray(mObject, "media") != null) {
                            mediaArray = CheckObjectArray(mObject, "media");
                        } else {
                            mediaArray = null;
                        }
                        user_id = mObject.getString("user_id");
                        post_id = mObject.getString("id");
                        String owner_name = ownerObject.getString("name");
                        String owner_username = ownerObject.getString("username");
                        String avatar = ownerObject.getString("avatar");
                        String type = CheckObject(mObject, "type");
                        String text = CheckObject(mObject, "text");
                        String og_image = CheckObject(mObject, "og_image");
                        String likesCount = CheckObject(mObject, "likes_count");
                        String reposts_count = CheckObject(mObject, "reposts_count");
                        String time = CheckObject(mObject, "time");
                        String og_data = CheckObject(mObject, "og_data");
                        String owner_verified = ownerObject.getString("verified");
                        String canDelete = CheckObject(mObject, "can_delete");
                        String isOwner = CheckObject(mObject, "is_owner");
                        String has_liked = CheckObject(mObject, "has_liked");
                        String has_saved = CheckObject(mObject, "has_saved");
                        String has_reposted = CheckObject(mObject, "has_reposted");
                        String is_blocked = CheckObject(mObject, "is_blocked");
                        String is_reported = CheckObject(mObject, "is_reported");
                        String me_blocked = CheckObject(mObject, "me_blocked");
                        String can_see = CheckObject(mObject, "can_see");
                        String url = CheckObject(mObject, "url");
                        String advertising = CheckObject(mObject, "advertising");
                        String post_from = CheckObject(mObject, "post_from");
                        String is_repost = CheckObject(mObject, "is_repost");
                        String replies_count = CheckObject(mObject, "replys_count");
                        String og_text = CheckObject(mObject, "og_text");
                        // Non-reposts get an empty JSONObject, so Feed never receives null here. A
                        // post marked as a repost must carry a reposter object, or getJSONObject
                        // throws.
                        JSONObject reposter = new JSONObject();
                        if (is_repost.equals("true")) {
                            reposter = mObject.getJSONObject("reposter");
                        }
                        // Ads use the longer constructor with cover, company, target_url,
                        // description and cta, and leave offSet untouched, so paging continues
                        // from the last ordinary post. For example, offset_ids 120, 118, then an
                        // ad, then 115 leave offSet at "115".
                        if (advertising.equals("true")) {
                            String ad_cover = CheckObject(mObject, "cover");
                            String company = CheckObject(mObject, "company");
                            String target_url = CheckObject(mObject, "target_url");
                            String decription = CheckObject(mObject, "description");
                            String cta = CheckObject(mObject, "cta");
                            listFeed.add(new Feed(user_id, post_id, owner_name, owner_username, avatar, type, text, og_image, likesCount, reposts_count,
                                    time, hashtagArray, mediaArray, og_data, owner_verified, canDelete, isOwner, has_liked, has_saved, has_reposted,
                                    is_blocked, is_reported, me_blocked, can_see, url, new JSONArray(), replies_count, is_repost, reposter, advertising,
                                    ad_cover, company, target_url, decription, cta, post_from, og_text));
                        } else {
                            offSet = CheckObject(mObject, "offset_id");
                            listFeed.add(new Feed(user_id, post_id, owner_name, owner_username, avatar, type, text, og_image, likesCount, reposts_count,
                                    time, hashtagArray, mediaArray, og_data, owner_verified, canDelete, isOwner, has_liked, has_saved,
                                    has_reposted, is_blocked, is_reported, me_blocked, can_see, url, new JSONArray(), replies_count, is_repost, reposter, advertising, post_from, og_text));
                        }
                    }
                    // Compares the offset this request was sent with. A "0" request builds a new
                    // adapter and scroll listener through setRecyclerView; any other offset only
                    // notifies the existing adapter. In both cases getPost only appends rows.
                    if (offset.equals("0")) {
                        setRecyclerView();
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
     * Returns the array under key, or null when the key is absent. A key holding anything other
     * than an array makes getJSONArray throw.
     */
    private JSONArray CheckObjectArray(JSONObject mObject, String key) throws JSONException {
        if (mObject.has(key)) {
            return mObject.getJSONArray(key);
        }
        return null;
    }

    private void setRecyclerView() {
        progressBar = view.findViewById(R.id.progressBar);
        // Replaces the manager made in onCreateView. The scroll listener below reads whichever
        // manager the field holds when it runs.
        manager = new LinearLayoutManager(getActivity());
        // The adapter reads listFeed, the same list getPost appends to, and receives this fragment
        // as its OnHomeItemClick listener.
        homeFeedAdapter = new HomeFeedAdapter(getActivity(), listFeed, homeFeedAdapter, this);
        recyclerview_post.setItemAnimator(new DefaultItemAnimator());
        recyclerview_post.setAdapter(homeFeedAdapter);
        recyclerview_post.setLayoutManager(manager);
        homeFeedAdapter.notifyDataSetChanged();
        recyclerview_post.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollOutItems = manager.findLastVisibleItemPosition();
                // Calls fetchData once the list cannot scroll further down and has come to rest,
                // unless a page is still loading. Any exception from the request is dropped.
                if (!recyclerView.canScrollVertically(1) && newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
                    try {
                        fetchData();
                    } catch (Exception ignored) {
                    }
                }
            }

        });
    }

    /**
     * Missing keys become "". Present values come back as text, so JSON booleans read as "true" or
     * "false", and the checks in getPost compare strings.
     */
    private String CheckObject(JSONObject mObject, String key) throws JSONException {
        if (mObject.has(key)) {
            return mObject.getString(key);
        }
        return "";
    }


    @Override
    public void onLikeClicked(HomeFeedAdapter.Holder holder, Feed feed, String publication_id) {
        MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.like);
        int likeCount;
        // The count and flag change locally before the request. A liked post with "12" becomes
        // "11" and "false"; an unliked one becomes "13" and "true", with the zoom animation and
        // the sound. A likes_count of "" makes parseInt throw before anything changes.
        if (feed.getHas_liked().equals("true")) {
            likeCount = Integer.parseInt(feed.getLikesCount()) - 1;
            feed.setHas_liked("false");
            // The sound plays only on a like, so on an unlike the player is released at once. On a
            // like it is released when playback completes.
            mPlayer.release();
        } else {
            likeCount = Integer.parseInt(feed.getLikesCount()) + 1;
            feed.setHas_liked("true");
            animateLike(holder.imageViewLike);
            mPlayer.setOnCompletionListener(MediaPlayer::release);
            mPlayer.start();
        }
        feed.setLikesCount(String.valueOf(likeCount));
        // Passes the string, e.g. "payloads3" for position 3, as the change payload for that one
        // row.
        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition(), "payloads" + holder.getAdapterPosition());
        callLikeUnlike(holder, publication_id);
    }

    @Override
    public void onRetweetClicked(HomeFeedAdapter.Holder holder, Feed feed, String publication_id) {
        callRetweet(holder, publication_id);
    }

    /**
     * Makes the overlay image visible, plays the zoom_in animation on it, and hides the image
     * again when the animation ends.
     */
    private void animateLike(AppCompatImageView imageViewLike) {
        imageViewLike.setVisibility(View.VISIBLE);
        Animation zoom_in = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
        imageViewLike.startAnimation(zoom_in);
        zoom_in.setAnimationListener(new Animation.AnimationListener() {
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
     * Sends like_post with the session token and post id for both a like and an unlike. The
     * response is ignored, so the count set in onLikeClicked is never compared with the server's.
     */
    private void callLikeUnlike(HomeFeedAdapter.Holder holder, String publication_id) {
        HashMap data = Utils.getUserData(getActivity(), null);
        HashMap request = new HashMap<>();
        request.put("session_id", "" + data.get("auth_token"));
        request.put("post_id", publication_id);
        WebRequest webRequest = new WebRequest();
        // showDialog is static, so turning it off here also holds for every later WebRequest, not
        // just this one.
        WebRequest.showDialog = false;
        webRequest.postMethod(getActivity(), "like_post", request, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String data) {
            }
        });
    }

    private void callRetweet(HomeFeedAdapter.Holder holder, String publication_id) {
        HashMap data = Utils.getUserData(getActivity(), null);
        HashMap request = new HashMap<>();
        request.put("session_id", "" + data.get("auth_token"));
        request.put("post_id", publication_id);
        WebRequest webRequest = new WebRequest();
        WebRequest.showDialog = false;
        webRequest.postMethod(getActivity(), "publication_repost", request, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String data) {
                try {
                    JSONObject rootObject = new JSONObject(data);
                    JSONObject dataObject = rootObject.getJSONObject("data");
                    String reposted = dataObject.getString("repost");
                    // On "true" or "false", the adapter is notified, getPost re-requests with the
                    // current offSet (appending the page after the last parsed post), and
                    // HomeActivity is started; only "true" shows the toast. Any other value does
                    // nothing, and a malformed reply ends in the printed exception.
                    if (reposted.equals("true")) {
                        Toast.makeText(getActivity(), "ReTweet Successfully !", Toast.LENGTH_LONG).show();
                        homeFeedAdapter.notifyDataSetChanged();
                        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition());
                        getPost("%20",offSet,pageSize);
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                    } else if (reposted.equals("false")) {
                        homeFeedAdapter.notifyDataSetChanged();
                        homeFeedAdapter.notifyItemChanged(holder.getAdapterPosition());
                        getPost("%20",offSet,pageSize);
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
