/*
 * Binds each Feed of a comment thread into a row showing avatar, name, verified badge, like state,
 * counts, caption with clickable hashtags and one media area. The media area shows a link preview,
 * an image or GIF grid, or a video, chosen by the post type. setCaptionAndHashTags hides every
 * media view first, and getMedia then shows the one that fits and moves the likes bar beneath it
 * through a ConstraintSet. Like taps go to the OnCommentPostClick callback with the holder. Share,
 * report and reply actions start intents, dialogs or the "publication_report" request, and the
 * request sends the session token kept in the USER_PREF preferences.
 */
package com.alvolin.Adapter;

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
import androidx.core.widget.TextViewCompat;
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
import com.alvolin.Activity.CommentActivity;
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

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter over a list of Feed items, each drawn with the raw_comment_post_item
 * layout.
 */
public class CommnetPostAdapter extends RecyclerView.Adapter<CommnetPostAdapter.Holder> {


    /**
     * The feed list shown, indexed by adapter position; the constructor keeps the caller's
     * reference, so edits made to it appear after a notify call.
     */
    ArrayList<Feed> list;
    private HashTagHelper mTextHashTagHelper;
    /**
     * Host activity, used for inflating, Glide loads, starting intents and the instanceof checks
     * that pick the hashtag handler.
     */
    Activity mContext;
    CommnetPostAdapter commnetPostAdapter;
    Boolean isBookmarked = false;
    boolean isFirstTime = true;
    /**
     * Callback that receives like taps together with the holder and post id, so the caller can
     * update the row itself.
     */
    OnCommentPostClick OnCommentPostClick;

    /**
     * Stores the host activity, the caller's list and the click callback; nothing is loaded or
     * requested here.
     */
    public CommnetPostAdapter(Activity context, ArrayList<Feed> list, CommnetPostAdapter commnetPostAdapter, OnCommentPostClick onCommentPostClick) {
        mContext = context;
        this.list = list;
        this.commnetPostAdapter = commnetPostAdapter;
        OnCommentPostClick = onCommentPostClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false gives the row its layout params
        // without adding it, which RecyclerView does itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.raw_comment_post_item, parent, false);
        return new Holder(view);
    }

    /**
     * All binding happens in the payload overload below, which RecyclerView calls for every bind;
     * this overload is left with no body.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List<Object> payloads) {
        // data and position are captured by the click listeners set below, so each listener acts
        // on the item bound at this moment.
        Feed data = list.get(position);
        // Built once per bind, used for the avatar and passed on to getMedia.
        RequestOptions options = Utils.requstOption(mContext, false, false);
        // Loads the avatar cropped to a circle, with a cross-fade and Glide's automatic disk
        // caching.
        Glide.with(mContext)
                .load(data.getAvatar())
                .apply(options)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.ivProfileImage);


        holder.textViewName.setText(data.getName());
        holder.textViewUsername.setText(data.getUsername());
        setLikes(data, holder);
        data.getHas_reposted().equals("true");

        // Only the exact string "0" hides the badge; any other value, such as "1", shows it.
        if (data.getVerified().equals("0"))
            holder.ivVerified.setVisibility(View.GONE);
        else
            holder.ivVerified.setVisibility(View.VISIBLE);

        // Must run before getMedia: it hides all media views, and getMedia then shows only the one
        // for this post's type.
        setCaptionAndHashTags(holder, data);
        getMedia(holder, data, options);

        // Counts and time are shown exactly as the feed supplies them, with no formatting.
        holder.textViewLikes.setText(data.getLikesCount());
        holder.textViewComments.setText(data.getReplysCount());
        holder.textViewRetweets.setText(data.getRepostCount());
        holder.textViewUploadDate.setText(data.getTime());
        // Shares the post URL as plain text through the system chooser; any exception while
        // starting it is printed and ignored.
        holder.imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, data.getUrl());
                    mContext.startActivity(Intent.createChooser(sendIntent, "choose one"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens a bottom sheet with post actions. All three instanceof branches inflate the same
        // view_menu_items layout with that activity's inflater, just like the final fallback.
        holder.imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetDialog bottomSheerDialog = new BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme);
                View view;

                if (mContext instanceof HomeActivity)
                    view = ((HomeActivity) mContext).getLayoutInflater().inflate(R.layout.view_menu_items, null);
                else if (mContext instanceof BookmarkActivity)
                    view = ((BookmarkActivity) mContext).getLayoutInflater().inflate(R.layout.view_menu_items, null);
                else if (mContext instanceof ProfileActivity)
                    view = ((ProfileActivity) mContext).getLayoutInflater().inflate(R.layout.view_menu_items, null);
                else
                    view = mContext.getLayoutInflater().inflate(R.layout.view_menu_items, null);

                TextView showLikesView = view.findViewById(R.id.tvShowLikes);
                TextView bookmarkView = view.findViewById(R.id.tvBookmark);
                TextView reportView = view.findViewById(R.id.tvReportPost);
                TextView deleteView = view.findViewById(R.id.tvDeletePost);
                TextView blockView = view.findViewById(R.id.tvBlockUser);

                // Of the five rows looked up, show-likes, bookmark and delete are hidden, leaving
                // report and block.
                showLikesView.setVisibility(View.GONE);
                bookmarkView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);

                // Blocking only closes the sheet and shows a toast; no request is sent from here.
                blockView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheerDialog.dismiss();
                        Toast.makeText(mContext, "Post Blocked Successfully", Toast.LENGTH_LONG).show();
                    }
                });


                reportView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet closes first, and the report form then opens as its own
                        // AlertDialog with six reason checkboxes and a free-text field.
                        bottomSheerDialog.dismiss();

                        LayoutInflater inflater = (LayoutInflater) mContext
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        final View formElementsView = inflater.inflate(R.layout.layout_form_elements, null,
                                false);

                        final CheckBox one=formElementsView.findViewById(R.id.one);
                        final CheckBox two=formElementsView.findViewById(R.id.two);
                        final CheckBox three=formElementsView.findViewById(R.id.three);
                        final CheckBox four=formElementsView.findViewById(R.id.four);
                        final CheckBox five=formElementsView.findViewById(R.id.five);
                        final CheckBox six=formElementsView.findViewById(R.id.six);

                        final EditText nameEditText = formElementsView.findViewById(R.id.nameEditText);



                        new AlertDialog.Builder(mContext)
                                .setView(formElementsView).setTitle("Report Post ")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // With no box ticked, only a toast appears and no report
                                        // is sent.
                                        if ((!one.isChecked()) &&  (!two.isChecked()) &&  (!three.isChecked())
                                                &&  (!four.isChecked()) &&  (!five.isChecked()) &&  (!six.isChecked())) {
                                            Toast.makeText(mContext, "None  Selected", Toast.LENGTH_SHORT).show();
                                        } else {
                                            one.isChecked();
                                            two.isChecked();
                                            three.isChecked();
                                            four.isChecked();
                                            five.isChecked();
                                            six.isChecked();
                                            // The last checked reason and the text go out with the
                                            // post id, as the feed's report sends them.
                                            String reason = six.isChecked() ? "6" : five.isChecked() ? "5" : four.isChecked() ? "4" : three.isChecked() ? "3" : two.isChecked() ? "2" : "1";
                                            if (nameEditText.getText().toString()!=null){
                                                // With boxes two and five ticked, reason becomes
                                                // "5"; the typed text goes along as entered,
                                                // including when it is empty.
                                                reportPost(data.getPost_id(), data, position, reason, nameEditText.getText().toString());
                                            }else {
                                                Toast.makeText(mContext, "Please take action against this post.", Toast.LENGTH_SHORT).show();
                                            }


                                        }
                                        arg0.cancel();
                                    }

                                })
                                .show();

                    }
                });

                // Content is set only after every listener is wired, then the sheet is shown.
                bottomSheerDialog.setContentView(view);
                bottomSheerDialog.show();
            }
        });

        holder.textViewComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, CommentActivity.class);
                intent.putExtra("thread_id",data.getPost_id());
                mContext.startActivity(intent);
            }
        });
        // Tapping the comment count opens AddReplyActivity with the post id, author name,
        // username, avatar, time and caption as extras.
        holder.textViewComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, AddReplyActivity.class);
                intent.putExtra("postid",data.getPost_id());
                intent.putExtra("name",data.getName());
                intent.putExtra("time",data.getTime());
                intent.putExtra("username",data.getUsername());
                intent.putExtra("avtar",data.getAvatar());
                intent.putExtra("caption",data.getCaption());
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Picks the like icon from has_liked. "true" gives the filled red icon tinted colorPrimary,
     * and anything else gives the outline icon tinted black. Both run only on API 23 and up, and
     * below that the drawable is not touched.
     */
    private void setLikes(Feed data, Holder holder) {

        String isLiked = data.getHas_liked();
        if (isLiked.equals("true")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textViewLikes.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_like_red_fill_25), null, null, null);
                TextViewCompat.setCompoundDrawableTintList(holder.textViewLikes, ContextCompat.getColorStateList(mContext, R.color.colorPrimary));
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textViewLikes.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_like_25), null, null, null);
                TextViewCompat.setCompoundDrawableTintList(holder.textViewLikes, ContextCompat.getColorStateList(mContext, R.color.black));
            }
        }
        // The like tap is not handled here; the callback gets the holder so it can redraw
        // textViewLikes after its own request.
        holder.textViewLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnCommentPostClick.onLikeClicked(holder, data, data.getPost_id());
            }
        });

        isFirstTime = false;
    }


    private void addToBookMark(String postId, Feed feed, int position) {

        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        String auth_token = prefs.getString("auth_token", null);

        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("session_id", auth_token);
        Log.e("Params", "Body: post_id=" + postId);
        WebRequest webRequest = new WebRequest();

        webRequest.postMethod(mContext, "add_bookmark", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean success, String result) {
                if (success) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        boolean check = jsonObject_data.getBoolean("bookmark");

                        feed.setHas_saved(jsonObject_data.getString("bookmark"));
                        notifyItemChanged(position);
                        if (!check) {
                            Toast.makeText(mContext, "Post UnBookmarked Successfully.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "Post Bookmarked Successfully.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showLikes(String postId, Feed feed, int position) {

        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        String auth_token = prefs.getString("auth_token", null);

        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("session_id", auth_token);
        Log.e("Params", "Body: post_id=" + postId);
        WebRequest webRequest = new WebRequest();

        webRequest.postMethod(mContext, "fetch_likes", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean success, String result) {
                if (success) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        boolean check = jsonObject_data.getBoolean("bookmark");

                        feed.setHas_saved(jsonObject_data.getString("bookmark"));
                        notifyItemChanged(position);
                        if (!check) {
                            Toast.makeText(mContext, "Post UnBookmarked Successfully.", Toast.LENGTH_SHORT).show();
                        } else {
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
     * Reports a post through the "publication_report" endpoint. The body holds post_id, the stored
     * auth_token as session_id (null if none is saved), the reason digit and the comment text. On
     * a failed response nothing is shown, and parse errors are only printed.
     */
    private void reportPost(String postId, Feed feed, int position, String reason, String comment) {

        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        String auth_token = prefs.getString("auth_token", null);

        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("session_id", auth_token);
        params.put("reason", reason);
        params.put("comment", comment);
        Log.e("Params", "Body: post_id=" + postId);
        WebRequest webRequest = new WebRequest();

        webRequest.postMethod(mContext, "publication_report", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean success, String result) {
                if (success) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // The report reply carries the server's message, shown as it is.
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // Rebinds the reported row at the position captured when the menu was
                        // bound.
                        notifyItemChanged(position);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list directly, so the caller must notify after changing it.
        return list.size();
    }

    /**
     * Resets the media area and fills the caption. Video, play overlay, image grid and link
     * preview are all hidden, so a recycled row keeps no media from its previous item. A null or
     * empty caption hides the caption view.
     */
    private void setCaptionAndHashTags(Holder holder, Feed data) {
        holder.videoView.setVisibility(View.GONE);
        holder.imagePlayPause.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.GONE);
        holder.linkView.setVisibility(View.GONE);

        if (data.getCaption() != null && !data.getCaption().isEmpty()) {
            holder.textViewCaption.setVisibility(View.VISIBLE);

            // Re-decode the caption as UTF-8 text
            String finalCaption = new String(data.getCaption().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

            // API 24 and up use the flagged fromHtml; older versions use the one-argument form, so
            // the caption's HTML is rendered on both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textViewCaption.setText(Html.fromHtml(finalCaption, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textViewCaption.setText(Html.fromHtml(finalCaption));
            }

            // A new helper is made on each bind and attached to the caption view, coloring
            // hashtags with colorPrimary and sending taps to the host's findData with the Hashtag
            // constant.
            mTextHashTagHelper = HashTagHelper.Creator.create(mContext.getResources().getColor(R.color.colorPrimary), new HashTagHelper.OnHashTagClickListener() {
                @Override
                public void onHashTagClicked(String hashTag) {
                    // mContext is a HomeActivity or the CommentActivity that hosts the thread.
                    if (mContext instanceof HomeActivity)
                        ((HomeActivity) mContext).findData(Constants.Hashtag, hashTag);
                    else
                        ((CommentActivity) mContext).findData(Constants.Hashtag, hashTag);
                }
            });
            mTextHashTagHelper.handle(holder.textViewCaption);
        } else {
            holder.textViewCaption.setVisibility(View.GONE);
        }
    }


    /**
     * Picks the media view by the type string: "text", "image", "video" or "gif". Any other type
     * leaves every media view hidden. A text post shows a preview only when og_data is non-empty
     * JSON whose "url" passes URLUtil.isValidUrl; bad JSON or a missing key is printed and
     * skipped.
     */
    private void getMedia(Holder holder, Feed data, RequestOptions options) {
        if (data.getType().equals("text")) {
            if (!data.getOg_data().equals("")) {
                try {
                    JSONObject ogData = new JSONObject(data.getOg_data());

                    String url = ogData.getString("url");
                    if (URLUtil.isValidUrl(url)) {
                        showLinkPreview(url, holder);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (data.getType().equals("image")) {
            showImagePost(data, holder, "image");
        } else if (data.getType().equals("video")) {
            showVideoPost(data, holder);
        } else if (data.getType().equals("gif")) {
            showImagePost(data, holder, "gif");
        }
    }

    /**
     * Pins the likes bar 20px under the video view, then shows the video and its play overlay.
     */
    private void showVideoPost(Feed data, Holder holder) {
        ConstraintSet set = new ConstraintSet();
        set.clone((holder.layoutMain));
        set.connect(holder.layoutLikesComments.getId(), ConstraintSet.TOP, holder.videoView.getId(), ConstraintSet.BOTTOM, 20);
        set.applyTo(holder.layoutMain);

        holder.linkView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.GONE);

        holder.videoView.setVisibility(View.VISIBLE);
        holder.imagePlayPause.setVisibility(View.VISIBLE);

        try {
            // Every media entry sets the URI and listener again, so only the last entry is played;
            // with two entries, the second one's src is loaded.
            for (int i = 0; i < data.getMedia().length(); i++) {
                try {
                    // Video paths are relative: the src is appended to the prefix from the
                    // alvolin.media_host_url system property, or to its built-in default.
                    String mediaSrc = System.getProperty("alvolin.media_host_url", "https://media-host.example/") + data.getMedia().getJSONObject(i).getString("src");
                    holder.videoView.setVideoURI(Uri.parse(mediaSrc));

                    // Controls are wired only once the player is prepared. Tapping the overlay
                    // starts playback and hides it, and tapping the playing video pauses it and
                    // shows the overlay again.
                    holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            holder.imagePlayPause.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!holder.videoView.isPlaying()) {
                                        holder.videoView.start();
                                        holder.imagePlayPause.setVisibility(View.GONE);
                                    }
                                }
                            });
                            holder.videoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
     * Lays out image or GIF media in the nested RecyclerView, with the likes bar pinned 20px below
     * it. The count picks the shape: one item gives a vertical list in a 1:1 box, and more than
     * two give a two-column staggered grid in a 1:1 box. Exactly two, or none, give the two-column
     * grid in a 2:1 box, so two images sit side by side.
     */
    private void showImagePost(Feed data, Holder holder, String type) {

        ConstraintSet set = new ConstraintSet();
        set.clone((holder.layoutMain));
        set.connect(holder.layoutLikesComments.getId(), ConstraintSet.TOP, holder.mediaRecyclerView.getId(), ConstraintSet.BOTTOM, 20);

        if (data.getMedia().length() == 1) {
            set.setDimensionRatio(holder.mediaRecyclerView.getId(), "1:1");
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            holder.mediaRecyclerView.setLayoutManager(mLayoutManager);
        } else if (data.getMedia().length() > 2) {
            set.setDimensionRatio(holder.mediaRecyclerView.getId(), "1:1");
            StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            holder.mediaRecyclerView.setLayoutManager(mLayoutManager);
        } else {
            set.setDimensionRatio(holder.mediaRecyclerView.getId(), "2:1");
            StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            holder.mediaRecyclerView.setLayoutManager(mLayoutManager);
        }

        set.applyTo(holder.layoutMain);

        holder.linkView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        holder.imagePlayPause.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.VISIBLE);


        ArrayList<String> postImage = new ArrayList<>();
        for (int i = 0; i < data.getMedia().length(); i++) {
            try {
                JSONObject mediaSrc = data.getMedia().getJSONObject(i);
                // GIF sources are used as given, while image sources get the same media-host
                // prefix as videos; an entry without a readable "src" is printed and skipped.
                String src = (type.equals("gif")) ? mediaSrc.getString("src") : System.getProperty("alvolin.media_host_url", "https://media-host.example/") + mediaSrc.getString("src");
                postImage.add(src);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new image adapter is built on each bind from the resolved URLs, with the type passed
        // along.
        MultiPostImageAdapter multiPostAdapter = new MultiPostImageAdapter(mContext, postImage, type);
        holder.mediaRecyclerView.setAdapter(multiPostAdapter);
        multiPostAdapter.notifyDataSetChanged();

        // A tap on the media list opens a cancelable dialog whose ViewPager holds the single URL
        // from getPostImage, not the grid's list; the page indicator is hidden and the close icon
        // dismisses the dialog.
        holder.mediaRecyclerView.setOnClickListener(v -> {
            List<String> SliderArray = new ArrayList<>();
            SliderArray.add(data.getPostImage());
            Dialog imageViewDialog = new Dialog(mContext);
            imageViewDialog.setCancelable(true);

            imageViewDialog.setContentView(R.layout.raw_layout_imageview);
            ViewPager viewPager = imageViewDialog.findViewById(R.id.imageListView);
            viewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT));

            Log.w("SliderArray", list.size() + "");

            CircleIndicator indicator = imageViewDialog.findViewById(R.id.imageList_indicator);
            viewPager.setAdapter(new ImageViewAdapter(mContext, SliderArray, type));

            ImageView ivClose = imageViewDialog.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewDialog.dismiss();
                }
            });
            indicator.setVisibility(View.GONE);
            indicator.setViewPager(viewPager);
            indicator.setClickable(true);
            imageViewDialog.show();

        });
    }

    /**
     * Pins the likes bar 20px under the link view, hides the other media views and shows the
     * preview. RichLinkView loads the page for the URL, and both its success and error callbacks
     * do nothing here.
     */
    private void showLinkPreview(String url, Holder holder) {
        ConstraintSet set = new ConstraintSet();
        set.clone((holder.layoutMain));
        set.connect(holder.layoutLikesComments.getId(), ConstraintSet.TOP, holder.linkView.getId(), ConstraintSet.BOTTOM, 20);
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

    /**
     * Looks up every row view once per inflated row and keeps them for reuse; imageViewLike and
     * textViewLikes are public so the like callback can reach them through the holder.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public AppCompatImageView imageViewLike;
        private ImageView ivProfileImage;
        private TextView textViewName;
        private TextView textViewUsername;
        private TextView textViewUploadDate;
        TextView textViewCaption;
        public AppCompatTextView textViewLikes;
        private TextView textViewRetweets;
        LinearLayout listHashtag;
        private ImageView ivVerified;
        private ImageView imagePlayPause;
        ConstraintLayout layoutLikesComments;
        ConstraintLayout layoutMain;
        RecyclerView mediaRecyclerView;
        RichLinkView linkView;
        VideoView videoView;
        ImageView imageViewShare;
        ImageView imageViewMenu;
        TextView textViewComments;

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
        }
    }

}
