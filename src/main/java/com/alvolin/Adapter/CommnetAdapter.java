/*
 * Shows a list of comments as RecyclerView rows, and each row puts that comment's replies in a
 * child RecyclerView run by another instance of this same adapter. On bind, the comment's reply
 * JSON array is parsed into Feed objects for the child adapter. Then the avatar, name, counts,
 * caption with clickable hashtags and at most one media block (link preview, image or gif grid, or
 * video) are filled in. Like taps go to the OnCommentClick listener that every nesting level
 * shares. The overflow menu can post a report with a reason and free text, and tapping the reply
 * count opens AddReplyActivity. setCaptionAndHashTags runs before getMedia on every bind and hides
 * every media view, so a recycled row shows only the media that getMedia turns back on.
 */
package com.alvolin.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alvolin.Activity.AddReplyActivity;
import com.alvolin.Activity.BookmarkActivity;
import com.alvolin.Activity.HomeActivity;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Feed;
import com.alvolin.R;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import io.github.ponnamkarthik.richlinkpreview.RichLinkView;
import io.github.ponnamkarthik.richlinkpreview.ViewListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one level of the thread: either the top-level comments it was built with,
 * or the replies of a single comment, parsed during the parent row's bind.
 */
public class CommnetAdapter extends RecyclerView.Adapter<CommnetAdapter.Holder> {
    /**
     * list is kept by reference, not copied, so getItemCount and binding see the caller's changes
     * once it notifies. listChildComment is replaced with a new list on every bind and that list
     * goes to that row's child adapter, so a later bind reassigning the field leaves earlier
     * children's data alone.
     */
    ArrayList<Feed> list,listChildComment;
    CommnetAdapter commnetAdapter;
    /**
     * An Activity rather than a plain Context because the adapter starts activities, builds
     * dialogs and bottom sheets, and casts it to host activities for hashtag search.
     */
    Activity mContext;
    Boolean isBookmarked=false;
    boolean isFirstTime=true;
    /**
     * Called from setLikes with the row's holder, so the listener can redraw that row's like count
     * and icon itself.
     */
    OnCommentClick OnCommentLikeClick;
    /**
     * Overwritten by a new helper on each bind that has a caption and used right away on that
     * row's caption view.
     */
    private HashTagHelper mTextHashTagHelper;
    /**
     * commnetAdapter and OnCommentLikeClick are only stored here and passed unchanged to every
     * nested adapter, so a like tapped on a reply at any depth reaches the same listener.
     */
    public CommnetAdapter(Activity context ,ArrayList<Feed> list, CommnetAdapter commnetAdapter, OnCommentClick OnCommentLikeClick){
        this.mContext=context;
        this.list = list;
        this.commnetAdapter=commnetAdapter;
        this.OnCommentLikeClick=OnCommentLikeClick;

    }


    /**
     * Top-level comments and replies inflate the same raw_comment_item layout, so every reply row
     * also has its own child RecyclerView.
     */
    @NonNull
    @Override
    public CommnetAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.raw_comment_item,parent,false);
        return new com.alvolin.Adapter.CommnetAdapter.Holder(view);
    }

    /**
     * RecyclerView binds through the payload overload below, which holds all the binding, so this
     * two-argument version stays empty.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

    }

    /**
     * Payloads are ignored, so every bind, including the one that follows notifyItemChanged after
     * a report, redoes the whole row and builds a new child adapter.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull com.alvolin.Adapter.CommnetAdapter.Holder holder, int position, @NonNull List<Object> payloads) {
        // The listeners set below capture this Feed object, so later taps act on the comment that
        // was bound here.
        Feed data = list.get(position);
        // A recycled row may hold another comment's replies; they go before this comment's are set.
        holder.recyclerViewChildComment.setAdapter(null);
        try{
            // Starts a new list for each bind, so replies from an earlier row never carry into
            // this one.
            listChildComment=new ArrayList<>();
            JSONArray replyArray = data.getReplys();
            // Each reply needs owner, htags, media, id, type, text, og_image, likes_count,
            // replys_count, reposts_count and time, and owner needs name, username, avatar and
            // verified. If any of these is missing, a JSONException jumps to the catch below, the
            // child adapter is never set, and the row shows no replies at all, not even those
            // parsed before the bad one. A null reply array ends in the same catch.
            for (int i = 0; i < replyArray.length(); i++) {
                JSONObject jsonObject1 = replyArray.getJSONObject(i);
                JSONObject owner=jsonObject1.getJSONObject("owner");
                JSONArray htagsArray = jsonObject1.getJSONArray("htags");
                JSONArray media = jsonObject1.getJSONArray("media");
                String postId = jsonObject1.getString("id");
                String name = owner.getString("name");
                String username = owner.getString("username");
                String avatar = owner.getString("avatar");
                String type = jsonObject1.getString("type");
                String caption = jsonObject1.getString("text");
                String postImage = jsonObject1.getString("og_image");
                String like_count = jsonObject1.getString("likes_count");
                String replys_count = jsonObject1.getString("replys_count");
                String reposts_count = jsonObject1.getString("reposts_count");
                String time = jsonObject1.getString("time");
                String og_data = jsonObject1.getString("og_data");
                String verified = owner.getString("verified");
                // Optional keys go through CheckObject, so a reply without can_delete, for
                // example, still parses and gets "" for that field instead of aborting the loop.
                String can_delete= CheckObject(jsonObject1,"can_delete");
                String is_owner = CheckObject(jsonObject1,"is_owner");
                String has_liked = CheckObject(jsonObject1,"has_liked");
                String has_saved = CheckObject(jsonObject1,"has_saved");
                String is_repost = CheckObject(jsonObject1,"is_repost");
                String has_reposted = CheckObject(jsonObject1,"has_reposted");
                String is_blocked = CheckObject(jsonObject1,"is_blocked");
                String is_reported = CheckObject(jsonObject1,"is_reported");
                String me_blocked = CheckObject(jsonObject1,"me_blocked");
                String can_see = CheckObject(jsonObject1,"can_see");
                String url = CheckObject(jsonObject1,"url");
                // Replies are built with an empty thread array, an empty trailing JSONObject and
                // "" as the first constructor argument.
                JSONArray thread = new JSONArray();
                listChildComment.add(new Feed("", postId,name,username,avatar, type,
                        caption, postImage,like_count, reposts_count, time, htagsArray, media,
                        og_data, verified, can_delete, is_owner, has_liked, has_saved, has_reposted, is_blocked, is_reported, me_blocked, can_see, url, thread, replys_count, is_repost, new JSONObject()));

            }

            // The child adapter is only created when at least one reply parsed. With no replies,
            // the child RecyclerView stays empty.
            if(!listChildComment.isEmpty() || listChildComment.size() != 0) {
                // The child gets the same Activity, the same stored adapter reference and the same
                // like listener, so a like on a reply at any depth reaches one handler.
                com.alvolin.Adapter.CommnetAdapter childFeedAdapter = new com.alvolin.Adapter.CommnetAdapter(mContext,listChildComment,commnetAdapter,OnCommentLikeClick);
                holder.recyclerViewChildComment.setItemAnimator(new DefaultItemAnimator());
                holder.recyclerViewChildComment.setAdapter(childFeedAdapter);
                // A vertical LinearLayoutManager stacks the replies underneath the comment, inside
                // this row.
                holder.recyclerViewChildComment.setLayoutManager(new LinearLayoutManager(mContext));
                childFeedAdapter.notifyDataSetChanged();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // options comes from Utils.requstOption. circleCrop makes the avatar round, AUTOMATIC lets
        // Glide choose what to cache on disk, and the cross-fade animates the image in.
        RequestOptions options = Utils.requstOption(mContext, false, false);
        Glide.with(mContext).load(data.getAvatar()).apply(options).circleCrop().diskCacheStrategy(DiskCacheStrategy
                .AUTOMATIC).transition(DrawableTransitionOptions.withCrossFade()).into(holder.ivProfileImage);
        holder.textViewName.setText(data.getName());
        holder.textViewUsername.setText(data.getUsername());
        setLikes(data,holder);
        if (data.getHas_reposted().equals("true")) {

        } else {

        }
        // Only the exact string "0" hides the badge, and any other value shows it.
        if (data.getVerified().equals("0")) {
            holder.ivVerified.setVisibility(View.GONE);
        } else {
            holder.ivVerified.setVisibility(View.VISIBLE);
        }
        setCaptionAndHashTags(holder, data);
        // For a "text" comment without og_data, getMedia turns nothing back on, so the row keeps
        // only its caption.
        getMedia(holder,data,options);
        // The counts are shown as the strings the server sent, with no number formatting.
        holder.textViewLikes.setText(data.getLikesCount());
        holder.textViewComments.setText(data.getReplysCount());
        holder.textViewRetweets.setText(data.getRepostCount());
        holder.textViewUploadDate.setText(data.getTime());

        // Sends the comment's URL as plain text through a system chooser. If starting the chooser
        // throws, the error is only printed and the tap has no visible effect.
        holder.imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    // Add data to the intent, the receiving app will decide
                    // what to do with it.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, data.getUrl());

                    mContext.startActivity(Intent.createChooser(shareIntent, "choose one"));

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Builds a new bottom sheet on every tap, so each one wires its listeners to the Feed
        // captured at bind time.
        holder.imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetDialog bottomSheerDialog = new BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme);
                View bottomSheetView;
                // Every branch inflates the same view_menu_items layout through the host
                // Activity's inflater. The casts only pick the subclass, so the view is the same
                // whichever activity hosts the list.
                if (mContext instanceof HomeActivity) {
                    bottomSheetView = ((HomeActivity) mContext).getLayoutInflater().inflate(R.layout.view_menu_items, null);
                }
                else if (mContext instanceof BookmarkActivity){
                    bottomSheetView = ((BookmarkActivity) mContext).getLayoutInflater().inflate(R.layout.view_menu_items, null);
                }
                else if (mContext instanceof ProfileActivity){
                    bottomSheetView = ((ProfileActivity) mContext).getLayoutInflater().inflate(R.layout.view_menu_items, null);
                }
                else {
                    bottomSheetView = mContext.getLayoutInflater().inflate(R.layout.view_menu_items, null);
                }
                TextView showLikes =
                        bottomSheetView.findViewById(R.id.tvShowLikes);
                TextView addToBookMark =
                        bottomSheetView.findViewById(R.id.tvBookmark);
                TextView reportPost =
                        bottomSheetView.findViewById(R.id.tvReportPost);
                TextView deletePost =
                        bottomSheetView.findViewById(R.id.tvDeletePost);
                TextView blockUser =
                        bottomSheetView.findViewById(R.id.tvBlockUser);

                // On comment rows the likes, bookmark and delete entries are hidden, and report
                // and block are the entries given listeners here.
                showLikes.setVisibility(View.GONE);
                addToBookMark.setVisibility(View.GONE);
                deletePost.setVisibility(View.GONE);


                // Block only closes the sheet and shows a toast, and no request is sent from this
                // listener.
                blockUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheerDialog.dismiss();
                        Toast.makeText(mContext, "Post Blocked Successfully", Toast.LENGTH_LONG).show();
                    }
                });


                reportPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is dismissed before the report dialog is built, so the two are
                        // never on screen together.
                        bottomSheerDialog.dismiss();
                        // layout_form_elements supplies six reason check boxes, one to six, and a
                        // free-text field whose text becomes the report comment.
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View dialogLayout = inflater.inflate(R.layout.layout_form_elements, null, false);
                        CheckBox one = dialogLayout.findViewById(R.id.one);
                        CheckBox two = dialogLayout.findViewById(R.id.two);
                        CheckBox three = dialogLayout.findViewById(R.id.three);
                        CheckBox four = dialogLayout.findViewById(R.id.four);
                        CheckBox five = dialogLayout.findViewById(R.id.five);
                        CheckBox six = dialogLayout.findViewById(R.id.six);

                        EditText nameEditText = dialogLayout.findViewById(R.id.nameEditText);

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setView(dialogLayout).setTitle("Report Post ")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // With no box checked, only a toast appears, nothing is
                                        // sent, and the dialog still closes through the cancel
                                        // call after the branch.
                                        if (!one.isChecked() && !two.isChecked() && !three.isChecked() && !four.isChecked() && !five.isChecked() && !six.isChecked()) {
                                            Toast.makeText(mContext, "None  Selected", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The last checked reason and the text go out with
                                            // the post id, as the feed's report sends them.
                                            Boolean secondChecked = two.isChecked();
                                            Boolean thirdChecked = three.isChecked();
                                            Boolean forthChecked = four.isChecked();
                                            Boolean fifthChecked = five.isChecked();
                                            Boolean sixthChecked = six.isChecked();

                                            // The highest-numbered checked box wins, for example
                                            // two and five checked gives "5". Box one is never
                                            // read: with only one checked, every other test fails
                                            // and the chain falls through to "1".
                                            String reason = sixthChecked ? "6" : fifthChecked ? "5" : forthChecked ? "4" : thirdChecked ? "3" : secondChecked ? "2" : "1";
                                            String input = nameEditText.getText().toString();
                                            if (input != null) {
                                                reportPost(data.getPost_id(),data,position,reason,input);
                                            } else {
                                                Toast.makeText(mContext, "Please take action against this post.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        // Closes the dialog after either branch, whether or not a
                                        // report was sent.
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                });


                bottomSheerDialog.setContentView(bottomSheetView);
                bottomSheerDialog.show();
            }
        });


        // Opens the reply screen for this comment and passes the comment's details as extras for
        // that screen to show.
        holder.textViewComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addReplyIntent = new Intent(mContext, AddReplyActivity.class);
                // AddReplyActivity has to read these exact keys, including the spelling "avtar".
                addReplyIntent.putExtra("postid",data.getPost_id());
                addReplyIntent.putExtra("name", data.getName());
                addReplyIntent.putExtra("time", data.getTime());
                addReplyIntent.putExtra("username", data.getUsername());
                addReplyIntent.putExtra("avtar", data.getAvatar());
                addReplyIntent.putExtra("caption", data.getCaption());
                mContext.startActivity(addReplyIntent);
            }
        });



    }

    /**
     * Returns "" when the key is absent, so optional flags never throw. When the key is present,
     * org.json's getString gives non-string values in text form, for example a boolean true
     * becomes "true", which is the form setLikes compares against.
     */
    private String CheckObject(JSONObject object, String key) throws JSONException {
        return object.has(key) ? object.getString(key) : "";
    }


    @Override
    public int getItemCount() {
        // Counts only this level's comments. Replies are counted by each row's child adapter.
        return list.size();
    }

    /**
     * Looks up every row view once, when the holder is created, and each bind reuses these
     * references.
     */
    public class Holder extends RecyclerView.ViewHolder {
        // RecyclerView Viewholder items....
        public AppCompatImageView imageViewLike;
        private ImageView ivProfileImage;
        private TextView textViewName;
        private TextView textViewUsername;
        private TextView textViewUploadDate;
        TextView textViewCaption;
        public AppCompatTextView  textViewLikes;
        private TextView textViewRetweets;
        LinearLayout listHashtag;
        private ImageView imagePlayPause;
        ConstraintLayout layoutLikesComments;
        RecyclerView mediaRecyclerView;
        private ImageView ivVerified;
        ConstraintLayout layoutMain;
        RichLinkView linkView;
        VideoView videoView;
        ImageView imageViewShare,imageViewMenu;
        TextView textViewComments;
        RecyclerView recyclerViewChildComment;
        /**
         * Each id must exist in raw_comment_item. findViewById returns null for a missing id, and
         * the bind code uses these fields without null checks.
         */
        public Holder(@NonNull View itemView) {
            super(itemView);

            imageViewLike = itemView.findViewById(R.id.imageViewLike);
            ivProfileImage = itemView.findViewById(R.id.iv_ProfileImage);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewUsername = itemView.findViewById(R.id.textViewUsername);
            textViewUploadDate = itemView.findViewById(R.id.textViewUploadDate);
            textViewCaption = itemView.findViewById(R.id.textViewCaption);
            textViewLikes = itemView.findViewById(R.id.textViewLikes);
            textViewRetweets = itemView.findViewById(R.id.textViewRetweets);
            listHashtag = itemView.findViewById(R.id.listHashtag);
            imagePlayPause = itemView.findViewById(R.id.imageViewPlayPause);
            layoutLikesComments = itemView.findViewById(R.id.layoutLikesComments);
            mediaRecyclerView = itemView.findViewById(R.id.recyclerViewMultiImage);
            ivVerified = itemView.findViewById(R.id.ivVerified);
            layoutMain = itemView.findViewById(R.id.layoutMain);
            linkView = itemView.findViewById(R.id.linkView);
            videoView = itemView.findViewById(R.id.videoView);
            imageViewShare = itemView.findViewById(R.id.imageViewShare);
            imageViewMenu = itemView.findViewById(R.id.imageViewMenu);
            textViewComments = itemView.findViewById(R.id.textViewComments);
            recyclerViewChildComment = itemView.findViewById(R.id.recyclerViewChildComment);


        }
    }


    /**
     * has_liked equal to "true" gives the red filled icon tinted colorPrimary, and any other value
     * gives the outline icon tinted black. Both branches run only on API 23 and above, so below
     * that the like drawable is never changed by this method.
     */
    private void setLikes(Feed data,Holder holder) {
        if (data.getHas_liked().equals("true")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textViewLikes.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_like_red_fill_25), null, null, null);
                androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(holder.textViewLikes, ContextCompat.getColorStateList(mContext, R.color.colorPrimary));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textViewLikes.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_like_25), null, null, null);
                androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(holder.textViewLikes, ContextCompat.getColorStateList(mContext, R.color.black));
            }
        }

        // The click listener is set again on every bind so that it captures this row's Feed and
        // post id. The listener also gets the holder so it can update the row in place.
        holder.textViewLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnCommentLikeClick.OnCommentLikeClick(holder, data,data.getPost_id());
            }
        });
        isFirstTime = false;
    }

    private void addToBookMark(String postid,Feed data,int position) {
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        String authToken = prefs.getString("auth_token", null);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("post_id", postid);
        params.put("session_id", authToken);
        Log.e("Params", "Body: post_id=" + postid);
        new WebRequest().postMethod(mContext, "add_bookmark", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isResponse, String Response) {
                if (isResponse) {
                    try {
                        JSONObject rootObject = new JSONObject(Response);
                        JSONObject dataObject = rootObject.getJSONObject("data");
                       boolean isBookmark = dataObject.getBoolean("bookmark");
                        data.setHas_saved(dataObject.getString("bookmark"));
                        notifyItemChanged(position);
                        if(!isBookmark) {
                            Toast.makeText(mContext, "Post UnBookmarked Successfully.", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(mContext, "Post Bookmarked Successfully.", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
    private void showLikes(String postid,Feed data,int position) {
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        String authToken = prefs.getString("auth_token", null);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("post_id", postid);
        params.put("session_id", authToken);
        Log.e("Params", "Body: post_id=" + postid);
        new WebRequest().postMethod(mContext, "fetch_likes", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isResponse, String Response) {
                if (isResponse) {
                    try {
                        JSONObject rootObject = new JSONObject(Response);
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        boolean isBookmark = dataObject.getBoolean("bookmark");
                        data.setHas_saved(dataObject.getString("bookmark"));
                        notifyItemChanged(position);
                        if(!isBookmark) {
                            Toast.makeText(mContext, "Post UnBookmarked Successfully.", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(mContext, "Post Bookmarked Successfully.", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
    /**
     * Posts to publication_report with post_id, session_id, the reason ("1" to "6") and the
     * comment. The server's message is shown as a toast and the row is refreshed.
     */
    private void reportPost(String postid,Feed data,int position,String reason,String comment) {
        // Reads the session token from the USER_PREF preferences. If no token is stored it is
        // null, and that null goes into the map as the session_id value.
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        String authToken = prefs.getString("auth_token", null);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("post_id", postid);
        params.put("session_id", authToken);
        params.put("reason", reason);
        params.put("comment", comment);
        // Only the post id is logged, and the reason and comment text are not.
        Log.e("Params", "Body: post_id=" + postid);
        new WebRequest().postMethod(mContext, "publication_report", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isResponse, String Response) {
                // When isResponse is false nothing happens. A body that isn't JSON or has no
                // "message" is caught and printed, so no toast appears and the row isn't
                // refreshed.
                if (isResponse) {
                    try {
                        JSONObject rootObject = new JSONObject(Response);
                        Toast.makeText(mContext, rootObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // Uses the position captured when the row was bound, which rebinds that
                        // row through the payload overload.
                        notifyItemChanged(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Besides the caption, this method hides the video, play icon, media grid and link preview, so
     * it has to run before getMedia.
     */
    private void setCaptionAndHashTags(Holder holder, Feed feed) {
        holder.videoView.setVisibility(View.GONE);
        holder.imagePlayPause.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.GONE);
        holder.linkView.setVisibility(View.GONE);

        if (feed.getCaption() != null && !feed.getCaption().isEmpty()) {
            holder.textViewCaption.setVisibility(View.VISIBLE);
            // Takes each character's low byte and decodes the bytes as UTF-8. For example, "Ã©"
            // (the UTF-8 bytes of "é" read as Latin-1) becomes "é". Characters above U+00FF can't
            // be encoded in ISO-8859-1 and turn into "?" first.
            String caption = new String(feed.getCaption().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

            // FROM_HTML_MODE_LEGACY exists from API 24 onward, and older devices use the
            // one-argument form. Either way markup such as <b> is rendered and entities such as
            // &amp; are decoded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textViewCaption.setText(Html.fromHtml(caption, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textViewCaption.setText(Html.fromHtml(caption));
            }

            // Tags are colored colorPrimary. A tap runs a hashtag search in the host activity:
            // HomeActivity if it is one, otherwise the CommentActivity that hosts the thread.
            mTextHashTagHelper = HashTagHelper.Creator.create(mContext.getResources().getColor(R.color.colorPrimary), new HashTagHelper.OnHashTagClickListener() {
                @Override
                public void onHashTagClicked(String hashTag) {
                    if (mContext instanceof HomeActivity){
                        ((HomeActivity) mContext).findData(Constants.Hashtag,hashTag);
                    }
                    else {
                        ((com.alvolin.Activity.CommentActivity) mContext).findData(Constants.Hashtag,hashTag);
                    }
                }
            });
            mTextHashTagHelper.handle(holder.textViewCaption);
        } else {
            // A null or empty caption hides the view, so a recycled row doesn't keep showing the
            // previous comment's caption.
            holder.textViewCaption.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the comment type. "image" and "gif" go to the grid, "video" goes to the
     * player, and "text" gets a link preview only when og_data is non-empty JSON with a "url" that
     * URLUtil accepts. A url without a scheme, og_data that doesn't parse, or an unknown type
     * leaves every media view hidden.
     */
    private void getMedia(Holder holder,Feed feed,RequestOptions options) {

        if (feed.getType().equals("text")) {

            if (!feed.getOg_data().equals("")) {
                try {
                    JSONObject ogDataObject = new JSONObject(feed.getOg_data());
                    String url = ogDataObject.getString("url");
                    if (URLUtil.isValidUrl(url)) {
                        showLinkPreview(url,holder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        } else if (feed.getType().equals("image")) {
            showImagePost(feed,holder,"image");
        } else if (feed.getType().equals("video")) {
            showVideoPost(feed,holder);
        } else if (feed.getType().equals("gif")) {
            showImagePost(feed,holder,"gif");
        }
    }

    /**
     * Attaches the likes bar's top to the bottom of the video view. ConstraintSet margins are in
     * pixels, so the gap is 20 px and doesn't scale with density.
     */
    private void showVideoPost(Feed feed, Holder holder) {
        ConstraintSet set = new ConstraintSet();
        set.clone(holder.layoutMain);
        set.connect( holder.layoutLikesComments.getId(),ConstraintSet.TOP, holder.videoView.getId(), ConstraintSet.BOTTOM, 20);
        set.applyTo(holder.layoutMain);

        holder.linkView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.GONE);

        holder.videoView.setVisibility(View.VISIBLE);
        holder.imagePlayPause.setVisibility(View.VISIBLE);


        try {

            // Every media entry sets the video URI in turn, so with several entries only the last
            // one is loaded. An entry without "src" is skipped by the inner catch.
            for (int i = 0; i < feed.getMedia().length(); i++) {
                try {
                    JSONObject jsonObject = feed.getMedia().getJSONObject(i);
                    // The address is the base read from the alvolin.media_url system property, or
                    // its default, with the entry's "src" appended.
                    final String url = System.getProperty("alvolin.media_url", "https://media.example/") + jsonObject.getString("src");
                    holder.videoView.setVideoURI(Uri.parse(url));
                    // The play and pause listeners are attached only once the player reports it is
                    // prepared, so taps made before that do nothing from this bind.
                    holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mediaPlayer) {
                            // tap the play icon to start, tap the video to pause
                            holder.imagePlayPause.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The isPlaying checks keep the two taps from overlapping: the
                                    // play icon only starts a stopped video, and the video only
                                    // pauses one that is playing.
                                    if (!holder.videoView.isPlaying()) {
                                        holder.videoView.start();
                                        holder.imagePlayPause.setVisibility(View.GONE);
                                    }
                                }
                            });

                            holder.videoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (holder.videoView.isPlaying()) {
                                        holder.videoView.pause();
                                        holder.imagePlayPause.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
                e.printStackTrace();
                }
        }

    /**
     * Chooses the grid by media count. One item gives a square single column. Three or more give a
     * square two-column staggered grid. Exactly two, or zero, give a two-column grid at a 2:1
     * ratio, so two images sit side by side.
     */
    private void showImagePost(Feed feed,Holder holder,String type) {
        // Using constraint layout to set the dynamic Topconstraint

        ConstraintSet set = new ConstraintSet();
        set.clone(holder.layoutMain);
        set.connect( holder.layoutLikesComments.getId(),ConstraintSet.TOP, holder.mediaRecyclerView.getId(), ConstraintSet.BOTTOM, 20);
        if (feed.getMedia().length() == 1) {
            set.setDimensionRatio(holder.mediaRecyclerView.getId(),"1:1");
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL,false);
            holder.mediaRecyclerView.setLayoutManager(layoutManager);
        } else if (feed.getMedia().length() > 2) {
            set.setDimensionRatio(holder.mediaRecyclerView.getId(),"1:1");
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            holder.mediaRecyclerView.setLayoutManager(layoutManager);
        } else {
            set.setDimensionRatio(holder.mediaRecyclerView.getId(),"2:1");
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            holder.mediaRecyclerView.setLayoutManager(layoutManager);
        }
        // The constraint changes take effect only when applied to layoutMain, which also pins the
        // likes bar 20 px below the grid.
        set.applyTo(holder.layoutMain);

        // Multiple images and Gif
        holder.linkView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        holder.imagePlayPause.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.VISIBLE);
        ArrayList<String> mediaArrayList = new ArrayList<>();
        for (int i = 0; i < feed.getMedia().length(); i++) {
            try {
                JSONObject jsonObject = feed.getMedia().getJSONObject(i);
                // A gif "src" is used as a complete address, while an image "src" is appended to
                // the media base from the alvolin.media_url property or its default.
                if (type.equals("gif")) {
                    mediaArrayList.add(jsonObject.getString("src"));
                } else {
                    mediaArrayList.add(System.getProperty("alvolin.media_url", "https://media.example/") + jsonObject.getString("src"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Every bind creates a new adapter for the media, so the grid never shows an earlier
        // comment's images.
        MultiPostImageAdapter multiPostImageAdapter = new MultiPostImageAdapter(mContext, mediaArrayList,type);
        holder.mediaRecyclerView.setAdapter(multiPostImageAdapter);
        multiPostImageAdapter.notifyDataSetChanged();
        // A tap on the grid opens the single-image viewer for the comment's og_image.
        holder.mediaRecyclerView.setOnClickListener(v -> {
            showSingleImageView(feed,type);
        });
    }

    /**
     * Shows a dialog with one page: feed.getPostImage(), not the media list. For that reason the
     * page indicator is hidden.
     */
    private void showSingleImageView(Feed feed, String type) {
        List<String> imageList = new ArrayList<>();
        imageList.add(feed.getPostImage());

        Dialog imageDialog = new Dialog(mContext);
        imageDialog.setCancelable(true);
        imageDialog.setContentView(R.layout.raw_layout_imageview);
        ViewPager imageLisView = imageDialog.findViewById(R.id.imageListView);
        // These params assume the pager's parent in raw_layout_imageview is a RelativeLayout,
        // because a parent only accepts its own LayoutParams type when it lays out.
        imageLisView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
       Log.w("SliderArray" , "" + list.size());
        CircleIndicator indicatorLine = imageDialog.findViewById(R.id.imageList_indicator);
        ImageViewAdapter imageViewAdapter = new ImageViewAdapter(mContext, imageList,type);
        imageLisView.setAdapter(imageViewAdapter);
        indicatorLine.setVisibility(View.GONE);

        ImageView ivClose = imageDialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.dismiss();
            }
        });
        // setViewPager is called after setAdapter, so the indicator is linked to the one-page
        // adapter, although it stays hidden.
        indicatorLine.setViewPager(imageLisView);
        indicatorLine.setClickable(true);
        imageDialog.show();
    }

    /**
     * Places the likes bar 20 px below the preview, hides the other media views and asks the
     * preview view to load the url. Both callbacks are empty, so nothing here reacts to a load
     * that succeeds or fails.
     */
    private void showLinkPreview(String url,Holder holder) {
        ConstraintSet set = new ConstraintSet();
        set.clone(holder.layoutMain);
        set.connect( holder.layoutLikesComments.getId(),ConstraintSet.TOP, holder.linkView.getId(), ConstraintSet.BOTTOM, 20);
        set.applyTo(holder.layoutMain);
        holder.mediaRecyclerView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        holder.imagePlayPause.setVisibility(View.GONE);

        holder.linkView.setVisibility(View.VISIBLE);
        holder.linkView.setLink(url, new ViewListener() {
            @Override
            public void onSuccess(boolean status) {

            }

            @Override
            public void onError(Exception e) {
            }
        });
    }
}
