/*
 * Shows one thread: the root post in the upper list and its replies in the lower one, both built
 * from a single thread_data response. onCreate reads the session token from USER_PREF and the
 * thread_id intent extra, then callComment fetches and parses the thread. The "post" object
 * becomes a Feed in listFeed and each entry of the "next" array becomes a Feed in listComment.
 * Only after the parse are a CommnetPostAdapter and a CommnetAdapter attached to the two
 * RecyclerViews. Like taps from either adapter return to onLikeClicked or OnCommentLikeClick,
 * which toggle the like locally, animate, play a sound and post like_post.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Adapter.CommnetAdapter;
import com.alvolin.Adapter.CommnetPostAdapter;
import com.alvolin.Adapter.OnCommentClick;
import com.alvolin.Adapter.OnCommentPostClick;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Feed;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity implements OnCommentPostClick, OnCommentClick {
    RecyclerView recyclerViewPost, recyclerViewComment;
    /**
     * listFeed holds the root post and listComment the replies; both start empty and are filled
     * only by callComment's response.
     */
    ArrayList<Feed> listFeed, listComment;
    CommnetPostAdapter commnetPostAdapter;
    CommnetAdapter commnetAdapter;
    String authToken;
    /**
     * Taken from the "thread_id" extra of the starting intent and sent as the thread_id query
     * value.
     */
    String thread_id;

    /**
     * Opens SearchActivity with "from" and "value" extras; only from is logged.
     */
    public void findData(String from, String value) {
        Log.w("Value", "" + from);
        Intent intent = new Intent(CommentActivity.this, SearchActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("value", value);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        SharedPreferences prefs = this.getSharedPreferences("USER_PREF", MODE_PRIVATE);
        authToken = prefs.getString("auth_token", null);
        Intent intent = getIntent();
        thread_id = intent.getStringExtra("thread_id");
        listFeed = new ArrayList<>();
        listComment = new ArrayList<>();
        recyclerViewPost = findViewById(R.id.recyclerViewPost);
        recyclerViewComment = findViewById(R.id.recyclerViewComment);
        // Nothing is attached to either RecyclerView until this request's response has been
        // parsed.
        callComment(authToken, thread_id);
    }

    /**
     * GET to the relative thread_data path with session and thread id in the query and an empty
     * params map; the listener parses the thread and then builds both lists.
     */
    private void callComment(String auth, String thread_id) {
        HashMap<String, String> params = new HashMap<>();
        String URL = "thread_data?session_id=" + auth + "&thread_id=" + thread_id;
        WebRequest webRequest = new WebRequest();
        webRequest.getMethod(CommentActivity.this, URL, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean success, String response) {
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // code is compared as text, and getString turns a numeric 200 into "200"
                        // as well. Any other code skips parsing, yet both adapters are still
                        // attached below over the empty lists.
                        if (jsonObject.getString("code").equals("200")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Root post fields: the owner supplies name, username, avatar and
                            // verified, and every key read with getString is required, so a
                            // missing one throws before the root Feed is added.
                            JSONObject data_post = data.getJSONObject("post");
                            JSONObject js_posts_owner = data_post.getJSONObject("owner");
                            JSONArray js_htags = data_post.getJSONArray("htags");
                            JSONArray js_media = data_post.getJSONArray("media");
                            String id_post = data_post.getString("id");
                            String name_post = js_posts_owner.getString("name");
                            String username_post = js_posts_owner.getString("username");
                            String avatar_post = js_posts_owner.getString("avatar");
                            String type_post = data_post.getString("type");
                            String text_post = data_post.getString("text");
                            String og_image_post = data_post.getString("og_image");
                            String likes_count_post = data_post.getString("likes_count");
                            String replys_count_post = data_post.getString("replys_count");
                            String reposts_count_post = data_post.getString("reposts_count");
                            String time_post = data_post.getString("time");
                            String og_data_post = data_post.getString("og_data");
                            String verified_post = js_posts_owner.getString("verified");
                            // Unlike the bookmark feed, these optional flags are read from the
                            // post object itself; "" stands for an absent flag.
                            String can_delete_post = CheckObject(data_post, "can_delete");
                            String is_owner_post = CheckObject(data_post, "is_owner");
                            String has_liked_post = CheckObject(data_post, "has_liked");
                            String has_saved_post = CheckObject(data_post, "has_saved");
                            String has_reposted_post = CheckObject(data_post, "has_reposted");
                            String is_blocked_post = CheckObject(data_post, "is_blocked");
                            String is_repost_post = CheckObject(data_post, "is_repost");
                            String is_reported_post = CheckObject(data_post, "is_reported");
                            String me_blocked_post = CheckObject(data_post, "me_blocked");
                            String can_see_post = CheckObject(data_post, "can_see");
                            String url_post = CheckObject(data_post, "url");
                            // The root post gets an empty reply array, an empty advertising object
                            // and "" as user_id, while replys_count is passed through from the
                            // response.
                            JSONArray replys_post = new JSONArray();
                            JSONObject js_advertising = new JSONObject();
                            listFeed.add(new Feed("", id_post, name_post, username_post, avatar_post,
                                    type_post, text_post, og_image_post, likes_count_post,
                                    reposts_count_post, time_post,
                                    js_htags, js_media,
                                    og_data_post, verified_post, can_delete_post, is_owner_post, has_liked_post,
                                    has_saved_post, has_reposted_post, is_blocked_post, is_reported_post,
                                    me_blocked_post, can_see_post, url_post, replys_post, replys_count_post,
                                    is_repost_post, js_advertising));
                            // Replies are parsed like the root, in array order. If reply n fails,
                            // replies 0 to n-1 stay in listComment, but the catch skips the
                            // adapter setup, so none of them is shown.
                            JSONArray js_replys = data.getJSONArray("next");
                            for (int i = 0; i < js_replys.length(); i++) {
                                JSONObject js_all_reply = js_replys.getJSONObject(i);
                                JSONObject js_replys_owner = js_all_reply.getJSONObject("owner");
                                JSONArray js_htags1 = js_all_reply.getJSONArray("htags");
                                JSONArray js_media1 = js_all_reply.getJSONArray("media");
                                String id_reply = js_all_reply.getString("id");
                                String name_reply = js_replys_owner.getString("name");
                                String user_name_reply = js_replys_owner.getString("username");
                                String avatar_reply = js_replys_owner.getString("avatar");
                                String type_reply = js_all_reply.getString("type");
                                String text_reply = js_all_reply.getString("text");
                                String og_image_reply = js_all_reply.getString("og_image");
                                String likes_count_reply = js_all_reply.getString("likes_count");
                                String replys_count_reply = js_all_reply.getString("replys_count");
                                String reposts_count_reply = js_all_reply.getString("reposts_count");
                                String time_reply = js_all_reply.getString("time");
                                String og_data_reply = js_all_reply.getString("og_data");
                                String verified_reply = js_replys_owner.getString("verified");
                                String can_delete_reply = CheckObject(js_all_reply, "can_delete");
                                String is_owner_reply = CheckObject(js_all_reply, "is_owner");
                                String has_liked_reply = CheckObject(js_all_reply, "has_liked");
                                String has_saved_reply = CheckObject(js_all_reply, "has_saved");
                                String has_reposted_reply = CheckObject(js_all_reply, "has_reposted");
                                String is_blocked_reply = CheckObject(js_all_reply, "is_blocked");
                                String is_repost_reply = CheckObject(js_all_reply, "is_repost");
                                JSONObject js_advertising_rep = new JSONObject();
                                String is_reported_reply = CheckObject(js_all_reply, "is_reported");
                                String me_blocked_reply = CheckObject(js_all_reply, "me_blocked");
                                String can_see_reply = CheckObject(js_all_reply, "can_see");
                                String url_reply = CheckObject(js_all_reply, "url");
                                // Each reply keeps its own "replys" array, which is required here
                                // and goes into the Feed as received.
                                JSONArray js_replys_reply = js_all_reply.getJSONArray("replys");
                                listComment.add(new Feed("", id_reply, name_reply, user_name_reply, avatar_reply,
                                        type_reply, text_reply, og_image_reply, likes_count_reply,
                                        reposts_count_reply, time_reply,
                                        js_htags1, js_media1,
                                        og_data_reply, verified_reply,
                                        can_delete_reply, is_owner_reply, has_liked_reply,
                                        has_saved_reply, has_reposted_reply, is_blocked_reply,
                                        is_reported_reply, me_blocked_reply, can_see_reply,
                                        url_reply, js_replys_reply, replys_count_reply,is_repost_reply,js_advertising_rep));
                            }
                        }
                        // Runs only after the whole parse has succeeded; the two calls touch
                        // separate views, so their order doesn't matter.
                        setRecyclerView();
                        setRecyclerViewComment();
                    } catch (Exception e) {
                        Log.e("TAG", "Exception : " + e);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Creates a fresh adapter and layout manager on each call, with this activity as the
     * OnCommentPostClick listener for the root row.
     */
    private void setRecyclerView() {
        commnetPostAdapter = new CommnetPostAdapter(CommentActivity.this, listFeed, commnetPostAdapter, this);
        recyclerViewPost.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPost.setAdapter(commnetPostAdapter);
        recyclerViewPost.setLayoutManager(new LinearLayoutManager(this));
        commnetPostAdapter.notifyDataSetChanged();
    }

    /**
     * Same setup for the replies list, with this activity as the OnCommentClick listener.
     */
    private void setRecyclerViewComment() {
        commnetAdapter = new CommnetAdapter(CommentActivity.this, listComment, commnetAdapter, this);
        recyclerViewComment.setItemAnimator(new DefaultItemAnimator());
        recyclerViewComment.setAdapter(commnetAdapter);
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(this));
        commnetAdapter.notifyDataSetChanged();
    }

    /**
     * Reads an optional key: "" when absent, otherwise the value's text, e.g. a JSON true becomes
     * "true", the form both like handlers test.
     */
    private String CheckObject(JSONObject object, String key) throws JSONException {
        String value = "";
        if (object.has(key)) {
            value = object.getString(key);
        }
        return value;
    }

    /**
     * Shows the overlay, plays zoom_in and sets it to GONE when the animation ends, so each like
     * tap shows it once.
     */
    private void animateLike(AppCompatImageView imageViewLike) {
        imageViewLike.setVisibility(View.VISIBLE);
        final Animation myAnim = AnimationUtils.loadAnimation(CommentActivity.this, R.anim.zoom_in);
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
     * POSTs like_post with the session and post id; the listener ignores the outcome, so a failed
     * call leaves the local toggle in place. showDialog is static and stays false for later
     * requests.
     */
    private void callLikeUnlike(String post_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", authToken);
        params.put("post_id", post_id);
        WebRequest webRequest = new WebRequest();
        WebRequest.showDialog = false;
        webRequest.postMethod(this, "like_post", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {

            }
        });
    }

    @Override
    public void onLikeClicked(CommnetPostAdapter.Holder holder, Feed feed, String post_id) {
        // This screen plays R.raw.like; the player is released at once on unlike and after
        // playback completes on like.
        MediaPlayer mediaPlayer = MediaPlayer.create(CommentActivity.this, R.raw.like);
        int like;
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
        // Refreshes through the root post adapter with "payloads" plus the position as payload,
        // e.g. "payloads0" for row 0.
        commnetPostAdapter.notifyItemChanged(holder.getAdapterPosition(), "payloads" + holder.getAdapterPosition());
        // Sends the post_id argument supplied by the adapter, not the id stored in feed.
        callLikeUnlike(post_id);
    }

    /**
     * This handles a reply row the same way as the root post but refreshes the adapter that bound
     * the tapped row (a nested reply's own list). The post_id argument, not feed's id, is what
     * gets sent.
     */
    @Override
    public void OnCommentLikeClick(CommnetAdapter.Holder holder, Feed feed, String post_id) {
        MediaPlayer mediaPlayer = MediaPlayer.create(CommentActivity.this, R.raw.like);
        int like;
        if (feed.getHas_liked().equals("true")) {
            // Same rules as the root post: a liked reply at "3" drops to "2", an unliked one rises
            // to "4", and parseInt throws on a non-integer count.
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
        holder.getBindingAdapter().notifyItemChanged(holder.getAdapterPosition(), "payloads" + holder.getAdapterPosition());
        callLikeUnlike(post_id);
    }
}
