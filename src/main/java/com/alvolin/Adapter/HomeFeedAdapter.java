/*
 * Binds each Feed post into a feed row, choosing among a blocked-user view, an advertisement, a
 * text post with a link preview, an image or gif grid, and video layouts. The three-argument
 * onBindViewHolder fills the header, flags and counters and wires taps to the profile, comment,
 * reply and share screens. It then calls setCaptionAndHashTags, which hides the video, grid and
 * link views, and getMedia, which reveals the view that fits the post type and moves the like and
 * comment bar under it. The overflow menu starts the bookmark, report, delete and likes-list
 * requests, each sending the session token kept in the USER_PREF preferences. Like and repost taps
 * go back to the caller through OnHomeItemClick.
 */
package com.alvolin.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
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
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alvolin.Activity.AddReplyActivity;
import com.alvolin.Activity.BookmarkActivity;
import com.alvolin.Activity.CommentActivity;
import com.alvolin.Activity.HomeActivity;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Activity.SearchActivity;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Feed;
import com.alvolin.Model.Like;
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
 * Rows come straight from the caller's list, and getItemCount reads its size on every call, so the
 * caller must notify this adapter after changing that list.
 */
public class HomeFeedAdapter extends RecyclerView.Adapter<HomeFeedAdapter.Holder> {

    /**
     * The hosting activity: it inflates the menus and dialogs, starts every screen opened from a
     * row, and is the context for Glide, shared preferences and each web request.
     */
    Activity mContext;
    /**
     * Held by reference, not copied, so items the caller adds or removes are seen here; adapter
     * positions index into it directly.
     */
    ArrayList<Feed> list;
    /**
     * Receives like and repost taps from setLikes, along with the row's holder, so the caller can
     * redraw that row itself.
     */
    OnHomeItemClick onHomeItemClick;
    /**
     * Replaced on every bind that has a caption; each new helper is attached to the caption view
     * of the row being bound.
     */
    private HashTagHelper mTextHashTagHelper;
    HomeFeedAdapter homeFeedAdapter;
    String tvShowLikes, tvBookmark;
    String iv_ProfileImagee;
    /**
     * One list serves every likes sheet: showLikes clears and refills it when a fetch_likes
     * response succeeds, then hands it to a new LikeAdapter.
     */
    ArrayList<Like> arr_Like;
    Boolean isBookmarked = false;
    boolean isFirstTime = true;

    private InterstitialAd mInterstitialAd;

    /**
     * Stores the arguments as given; the likes list starts empty and only showLikes fills it.
     */
    public HomeFeedAdapter(Activity context, ArrayList<Feed> list, HomeFeedAdapter homeFeedAdapter, OnHomeItemClick onHomeItemClick) {
        this.mContext = context;
        this.list = list;
        this.arr_Like = new ArrayList<>();
        this.homeFeedAdapter = homeFeedAdapter;
        this.onHomeItemClick = onHomeItemClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets the right layout params, but attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.raw_feed_list_item, parent, false);
        return new HomeFeedAdapter.Holder(view);
    }

    /**
     * Does nothing. RecyclerView calls the payload overload below, and that overload does all the
     * binding without delegating here.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

    }


    /**
     * Payloads are ignored, so a partial update such as notifyItemChanged(position) rebinds the
     * whole row, exactly as a full bind does.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position, List<Object> payloads) {
        // Each listener set below captures this Feed. A later bind of the same row sets new
        // listeners, so a tap always acts on the post the row last showed.
        final Feed data = list.get(position);
        // A single set of Glide options, built by Utils, serves the blocked avatar, the
        // advertisement cover and the normal avatar.
        RequestOptions requestOptions = Utils.requstOption(mContext, false, false);
        // Only the exact string "true" blocks. A blocked post shows the small blocked layout with
        // the author's avatar in place of the main layout; the rest of the binding still runs on
        // the hidden views.
        if (data.getIs_blocked().equals("true")) {
            //Blocked User
            holder.blockedLayout.setVisibility(View.VISIBLE);
            holder.layoutMain.setVisibility(View.GONE);

            Glide.with(mContext).load(data.getAvatar())
                    .apply(requestOptions)
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.ivProfileImageBlocked);
        } else {
            // Both layouts are set on every bind because rows are recycled: a row that last showed
            // a blocked post would otherwise stay collapsed.
            holder.blockedLayout.setVisibility(View.GONE);
            holder.layoutMain.setVisibility(View.VISIBLE);
        }

        // Opens the post's target URL in whatever app handles ACTION_VIEW for it.
        holder.txtDownloadLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getTarget_url()));
                mContext.startActivity(browserIntent);
            }
        });

        // An advertisement shows its company, description and cover and hides the like and comment
        // bar. When the flag is null, this block leaves both views as they were.
        if (data.getAdvertising() != null) {
            if (data.getAdvertising().equals("true")) {
                holder.llAdvertise.setVisibility(View.VISIBLE);
                holder.txtTitle.setText(data.getCompany());
                holder.txtDesc.setText(data.getDescription());

                Glide.with(mContext).load(data.getCover())
                        .apply(requestOptions)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imgAdvertise);
                holder.layoutLikesComments.setVisibility(View.GONE);
            } else {
                holder.llAdvertise.setVisibility(View.GONE);
                holder.layoutLikesComments.setVisibility(View.VISIBLE);
            }
        }


        // A null or empty profession hides the line, so no bare "Profession - " label is left on
        // the row.
        if (data.getProfession() == null || data.getProfession().equals("")) {
            holder.textViewProfession.setVisibility(View.GONE);
        } else {
            holder.textViewProfession.setVisibility(View.VISIBLE);
            // The profession is escaped before it goes into the markup. Its characters then show
            // literally: "R&D" becomes "R&amp;D" in the HTML and displays as "R&D".
            holder.textViewProfession.setText(Html.fromHtml("Profession - <b><font color='#F199B7'>" + TextUtils.htmlEncode(data.getProfession()) + "</font></b>"));
        }
        // The animated loader is put into the progress view on every bind; the media methods below
        // decide whether it is shown.
        Glide.with(mContext).load(R.drawable.video_loader)
                .into(holder.imageViewVideoProgress);

        // circleCrop gives the round avatar; the cross-fade makes a recycled row fade from its old
        // image to the new one.
        Glide.with(mContext).load(data.getAvatar())
                .apply(requestOptions)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.ivProfileImage);
        holder.textViewName.setText(data.getName());
        holder.textViewUsername.setText(data.getUsername());
        // The leading space keeps the label apart from the text before it, giving for example "
        // post from web".
        holder.textViewPostFrom.setText(" post from " + data.getPost_from());
        // Sets the like icon and the like and repost tap handlers; see setLikes.
        setLikes(data, holder);

        // The flags are strings, so only the exact text "true" counts. The label is the reposter's
        // name plus " reposted", in upper case: "abc" shows as "ABC REPOSTED"; a reposter without
        // a name shows "REPOSTED".
        if (data.getIs_repost().equals("true")) {
            // Reposts also colour the repost counter dark blue, and every other post sets it back
            // to black, so a recycled row never keeps the blue.
            JSONObject jsonObject = data.getReposter();

            holder.textViewRepostedStatus.setVisibility(View.VISIBLE);
            String strName = "reposted";
            try {
                strName = jsonObject.getString("name") + " reposted";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.textViewRepostedStatus.setText(strName.toUpperCase());
            holder.textViewRetweets.setTextColor(mContext.getResources().getColor(R.color.blue_dark));
        } else {
            holder.textViewRepostedStatus.setVisibility(View.GONE);
            holder.textViewRetweets.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // Only the exact text "0" hides the badge; any other value, including an empty string,
        // shows it.
        if (data.getVerified().equals("0")) {
            holder.ivVerified.setVisibility(View.GONE);
        } else {
            holder.ivVerified.setVisibility(View.VISIBLE);
        }

        // The name, the avatar and the blocked avatar all open ProfileActivity with the same two
        // extras, user_name and user_id.
        holder.textViewName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("user_name", data.getName());
                intent.putExtra("user_id", data.getUser_id());
                mContext.startActivity(intent);
            }
        });

        holder.ivProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("user_name", data.getName());
                intent.putExtra("user_id", data.getUser_id());
                mContext.startActivity(intent);
            }
        });

        // The avatar stays tappable on a blocked row, so the author's profile can still be reached
        // from it.
        holder.ivProfileImageBlocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("user_name", data.getName());
                intent.putExtra("user_id", data.getUser_id());
                mContext.startActivity(intent);
            }
        });

        // A new bottom sheet and menu view are built on each tap, so the labels and handlers
        // always reflect the current state of this post.
        holder.imageViewMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final BottomSheetDialog bottomSheerDialog = new BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme);
                View contentView = null;
                // Every branch inflates the same menu layout through the activity's inflater; the
                // instanceof checks change only the cast.
                if (mContext instanceof HomeActivity) {
                    contentView = ((HomeActivity) mContext).getLayoutInflater().inflate(R.layout.view_menu_items, null, false);
                } else if (mContext instanceof BookmarkActivity) {
                    contentView = ((BookmarkActivity) mContext).getLayoutInflater().inflate(R.layout.view_menu_items, null, false);
                } else if (mContext instanceof ProfileActivity) {
                    contentView = ((ProfileActivity) mContext).getLayoutInflater().inflate(R.layout.view_menu_items, null, false);
                } else {
                    contentView = mContext.getLayoutInflater().inflate(R.layout.view_menu_items, null, false);
                }
                // These locals hide the adapter fields with the same names; only the views from
                // this freshly inflated menu are used.
                TextView tvShowLikes = contentView.findViewById(R.id.tvShowLikes);
                TextView tvBookmark = contentView.findViewById(R.id.tvBookmark);
                TextView tvReportPost = contentView.findViewById(R.id.tvReportPost);
                TextView tvDeletePost = contentView.findViewById(R.id.tvDeletePost);
                TextView tvBlockUser = contentView.findViewById(R.id.tvBlockUser);

                // The label follows the string flag, so the menu offers "UnBookmarked" only when
                // has_saved is exactly "true".
                if (data.getHas_saved().equals("true")) {
                    tvBookmark.setText("UnBookmarked");
                } else {
                    tvBookmark.setText("Bookmark");
                }

                Log.w("IsPostsaved", "" + data.getHas_saved());
                // The post id and bind-time position are passed on; the sheet closes as soon as
                // the request has been started.
                tvShowLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLikes(data.getPost_id(), data, position);
                        bottomSheerDialog.dismiss();
                    }
                });

                // The sheet is dismissed before the request starts. Every activity type makes the
                // same addToBookMark call.
                tvBookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheerDialog.dismiss();
                        if (mContext instanceof HomeActivity) {
                            addToBookMark(data.getPost_id(), data, position);
                        } else if (mContext instanceof BookmarkActivity) {
                            addToBookMark(data.getPost_id(), data, position);
                        } else if (mContext instanceof ProfileActivity) {
                            addToBookMark(data.getPost_id(), data, position);
                        } else {
                            addToBookMark(data.getPost_id(), data, position);
                        }
                    }
                });

                // Closes the sheet and shows a toast.
                tvBlockUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheerDialog.dismiss();
                        Toast.makeText(mContext, "Post Blocked Successfully", Toast.LENGTH_LONG).show();
                    }
                });

                // Builds a report form with six reason boxes and a free-text field inside a dialog
                // that has a single OK button.
                tvReportPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheerDialog.dismiss();
                        // The form is inflated again for each report, so all boxes start unticked
                        // and the text field starts empty.
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View formView = inflater.inflate(R.layout.layout_form_elements, null, false);
                        final CheckBox one, two, three, four, five, six;
                        one = formView.findViewById(R.id.one);
                        two = formView.findViewById(R.id.two);
                        three = formView.findViewById(R.id.three);
                        four = formView.findViewById(R.id.four);
                        five = formView.findViewById(R.id.five);
                        six = formView.findViewById(R.id.six);
                        final EditText nameEditText = formView.findViewById(R.id.nameEditText);

                        AlertDialog.Builder builder = new AlertDialog
                                .Builder(mContext)
                                .setView(formView)
                                .setTitle("Report Post ")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // With no box ticked, only a toast is shown and nothing is
                                        // sent.
                                        if (!one.isChecked() && !two.isChecked() && !three.isChecked() && !four.isChecked() && !five.isChecked() && !six.isChecked()) {
                                            Toast.makeText(mContext, "None  Selected", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The last checked reason wins
                                            String strOne, strTwo, strThree, strFour, strFive, strSix;
                                            // Boxes one to six map to the reason ids "1" to "6".
                                            // With two and five ticked, strId becomes "2" and then
                                            // "5", so "5" is sent.
                                            String strId = null;
                                            if (one.isChecked()) {
                                                strOne = "1";
                                                strId = strOne;
                                            }
                                            if (two.isChecked()) {
                                                strTwo = "2";
                                                strId = strTwo;
                                            }
                                            if (three.isChecked()) {
                                                strThree = "3";
                                                strId = strThree;
                                            }
                                            if (four.isChecked()) {
                                                strFour = "4";
                                                strId = strFour;
                                            }
                                            if (five.isChecked()) {
                                                strFive = "5";
                                                strId = strFive;
                                            }
                                            if (six.isChecked()) {
                                                strSix = "6";
                                                strId = strSix;
                                            }

                                            // The text is sent as typed, even when it is empty.
                                            String strComment = nameEditText.getText().toString();

                                            if (strComment != null) {
                                                reportPost(data.getPost_id(), data, position, strId.toString(), strComment.toString());
                                            } else {
                                                Toast.makeText(mContext, "Please take action against this post.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        // Runs in both branches, so pressing OK always closes the
                                        // form, including after the "None Selected" toast.
                                        dialog.cancel();
                                    }
                                });
                        builder.show();


                    }
                });

                // Closes the sheet and asks the server to delete the post; see deletePost.
                tvDeletePost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheerDialog.dismiss();

                        deletePost(data.getPost_id(), data, position);
                    }
                });
                // The content view is set only after all the handlers are wired, then the sheet is
                // shown.
                bottomSheerDialog.setContentView(contentView);
                bottomSheerDialog.show();
            }
        });

        // Order matters here: setCaptionAndHashTags hides the video, grid and link views, and
        // getMedia then reveals one of them. Called the other way round, the media view just shown
        // would be hidden again.
        setCaptionAndHashTags(holder, data);
        getMedia(holder, data, requestOptions);


        // The counters and upload time are shown as the Feed returns them, with no formatting.
        holder.textViewLikes.setText(data.getLikesCount());
        holder.textViewComments.setText(data.getReplysCount());
        holder.textViewRetweets.setText(data.getRepostCount());
        holder.textViewUploadDate.setText(data.getTime());

        // Shares the post URL as plain text through the system chooser; any failure to start it is
        // only logged.
        holder.imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareBody = data.getUrl();
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    mContext.startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        // Tapping the comment count opens the reply screen, passing the post id and the author and
        // caption details it displays.
        holder.textViewComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddReplyActivity.class);
                intent.putExtra("postid", data.getPost_id());
                intent.putExtra("name", data.getName());
                intent.putExtra("time", data.getTime());
                intent.putExtra("username", data.getUsername());
                intent.putExtra("avtar", data.getAvatar());
                intent.putExtra("caption", data.getCaption());
                mContext.startActivity(intent);
            }
        });

        // Tapping the caption, or the row's click area below, opens the thread screen for this
        // post id.
        holder.textViewCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("thread_id", data.getPost_id());
                mContext.startActivity(intent);
            }
        });

        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("thread_id", data.getPost_id());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Sets the liked or unliked heart with a red or black tint, and sends like and repost taps to
     * the caller. The icon and tint are changed only on API 23 and above; older devices keep the
     * layout's default.
     */
    private void setLikes(Feed data, Holder holder) {
        if (data.getHas_liked().equals("true")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textViewLikes.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_like_red_fill_25), null, null, null);
                TextViewCompat.setCompoundDrawableTintList(holder.textViewLikes, ContextCompat.getColorStateList(mContext, R.color.red));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textViewLikes.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_like_25), null, null, null);
                TextViewCompat.setCompoundDrawableTintList(holder.textViewLikes, ContextCompat.getColorStateList(mContext, R.color.black));
            }
        }

        // The holder goes to the caller with the Feed so the caller can update this row's icon and
        // counts after its own request.
        holder.textViewLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomeItemClick.onLikeClicked(holder, data, data.getPost_id());
            }
        });
        holder.textViewRetweets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomeItemClick.onRetweetClicked(holder, data, data.getPost_id());
            }
        });
        isFirstTime = false;
    }

    /**
     * Posts post_id and session_id to "delete_post". On success it shows the server's message,
     * rebinds the row and starts HomeActivity so the feed is loaded again. A failed request shows
     * nothing.
     */
    private void deletePost(String post_id, Feed feed, int position) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        Map<String, String> mapvalues = new HashMap<>();
        mapvalues.put("post_id", post_id);
        // The token stored under "auth_token"; when no token is stored the map holds null for
        // session_id.
        String sessionId = sharedPreferences.getString("auth_token", null);
        mapvalues.put("session_id", sessionId);
        Log.e("Params", "Body: " + mapvalues.toString());
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(mContext, "delete_post", mapvalues, new WebResponse.Listener<String>() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String strMessage = jsonObject.getString("message");
                        Toast.makeText(mContext, "" + strMessage, Toast.LENGTH_SHORT).show();

                        // position is the adapter position from when the row was bound and the
                        // menu built, captured with the listener.
                        notifyItemChanged(position);
                        Intent refreshIntent = new Intent(mContext, HomeActivity.class);
                        mContext.startActivity(refreshIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * Posts post_id and session_id to "add_bookmark". The response's data.bookmark field becomes
     * the new saved state of the Feed, and a toast reports which way it went.
     */
    private void addToBookMark(String post_id, Feed feed, int position) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        Map<String, String> mapvalues = new HashMap<>();

        mapvalues.put("post_id", post_id);
        String sessionId = sharedPreferences.getString("auth_token", null);
        mapvalues.put("session_id", sessionId);
        Log.e("Params", "Body: " + mapvalues.toString());
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(mContext, "add_bookmark", mapvalues, new WebResponse.Listener<String>() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jObj = jsonObject.getJSONObject("data");
                        // getBoolean accepts either a JSON boolean or the strings "true" and
                        // "false". getString on the same field yields "true" or "false", matching
                        // the equals("true") checks used for the menu label.
                        boolean isBookmark = jObj.getBoolean("bookmark");
                        feed.setHas_saved(jObj.getString("bookmark"));

                        // The rebind happens before the toast, and only after the Feed has been
                        // updated, so the rebound row reads the new flag.
                        notifyItemChanged(position);
                        if (!isBookmark) {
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
     * Fetches the users who liked a post with a GET request and shows them in a bottom sheet list.
     * The parameters travel in the URL, so the params map stays empty.
     */
    private void showLikes(String post_id, Feed feed, int position) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);

        String sessionId = sharedPreferences.getString("auth_token", null);

        Map<String, String> params = new HashMap<>();
        Log.w("Params :", "" + params);


        // For post id 42 this builds
        // "fetch_likes?post_id=42&session_id=<token>&offset=0&page_size=", with page_size sent
        // without a value.
        String url = "fetch_likes" + "?post_id=" + post_id + "&session_id=" + sessionId + "&offset=" + "0" + "&page_size=";
        WebRequest webRequest = new WebRequest();
        webRequest.getMethod(mContext, url, params, new WebResponse.Listener<String>() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);
                    // The list is cleared only when the request succeeds; on failure the sheet
                    // below still opens and shows whatever the previous fetch left in arr_Like.
                    arr_Like.clear();
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        Log.w("Response 1", "" + jsonObject);

                        // The message is toasted before the data is read. If "message" or "data"
                        // is missing, the outer catch skips the whole list.
                        String message= jsonObject.getString("message");
                        Toast.makeText(mContext,""+message,Toast.LENGTH_SHORT).show();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObjectData = jsonArray.getJSONObject(i);
                            Log.w("Response 11", "" + jsonArray);
                            // Each liker is read separately: a missing key throws, that entry is
                            // logged and dropped, and the loop goes on to the next.
                            try {
                                final String strid = jObjectData.getString("id");
                                final String strabout = jObjectData.getString("about");
                                final String strfollowers = jObjectData.getString("followers");
                                final String strposts = jObjectData.getString("posts");
                                final String stravatar = jObjectData.getString("avatar");
                                final String strlastactive = jObjectData.getString("last_active");
                                final String strusername = jObjectData.getString("username");
                                final String strfname = jObjectData.getString("fname");
                                final String strlname = jObjectData.getString("lname");
                                final String stremail = jObjectData.getString("email");
                                final String strverified = jObjectData.getString("verified");
                                final String strfollow_privacy = jObjectData.getString("follow_privacy");
                                final String strname = jObjectData.getString("name");
                                final String strurl = jObjectData.getString("url");
                                final String strisuser = jObjectData.getString("is_user");
                                final String strisfollowing = jObjectData.getString("is_following");
                                final String strfollow_requested = jObjectData.getString("follow_requested");

                                // The seventeen strings are passed in the order the Like
                                // constructor takes them; adding or moving a field means changing
                                // both.
                                arr_Like.add(new Like(strid, strabout, strfollowers, strposts, stravatar, strlastactive, strusername, strfname, strlname,
                                        stremail, strverified, strfollow_privacy, strname, strurl, strisuser, strisfollowing, strfollow_requested));

                            } catch (Exception ex) {
                                Log.w("Exception", "" + ex);
                            }
                        }
                    } catch (JSONException ex) {
                        ex.getMessage();
                        Log.w("ErrorMessage", "" + ex.getMessage());
                    }
                }
                // A new sheet and LikeAdapter are built on every response, whether or not the
                // request succeeded.
                final BottomSheetDialog bottomSheerDialog = new BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme);
                View contentView = mContext.getLayoutInflater().inflate(R.layout.fragment_likes, null, false);
                RecyclerView rvLike = contentView.findViewById(R.id.rvLike);
                LikeAdapter likeAdapter = new LikeAdapter(mContext, arr_Like);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                rvLike.setLayoutManager(layoutManager);
                rvLike.setAdapter(likeAdapter);
                likeAdapter.notifyDataSetChanged();

                bottomSheerDialog.setContentView(contentView);
                bottomSheerDialog.show();

            }
        });
    }

    /**
     * Posts post_id, session_id, reason and comment to "publication_report". On success it shows
     * the server's message, rebinds the row and starts HomeActivity so the feed is loaded again.
     */
    private void reportPost(String post_id, Feed feed, int position, String strId, String strComment) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        Map<String, String> mapvalues = new HashMap<>();
        mapvalues.put("post_id", post_id);
        String sessionId = sharedPreferences.getString("auth_token", null);
        mapvalues.put("session_id", sessionId);
        // strId is the reason id "1" to "6" chosen in the report form, and strComment is the typed
        // text.
        mapvalues.put("reason", strId.toString());
        mapvalues.put("comment", strComment.toString());

        Log.e("Params", "Body: " + mapvalues.toString());
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(mContext, "publication_report", mapvalues, new WebResponse.Listener<String>() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                if (isSuccess) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        System.out.println("---jObj" + jObj);
                        String strMessage = jObj.getString("message");

                        Toast.makeText(mContext, "" + strMessage, Toast.LENGTH_SHORT).show();
                        notifyItemChanged(position);
                        Intent refreshIntent = new Intent(mContext, HomeActivity.class);
                        mContext.startActivity(refreshIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * Clears the media area of a recycled row and shows the caption as HTML with clickable
     * hashtags, or hides the caption when it is null or empty.
     */
    private void setCaptionAndHashTags(final Holder holder, final Feed feed) {
        // The video view, play button, image grid and link preview are hidden first, so media from
        // the post this row showed before never lingers. getMedia shows the right one afterwards.
        holder.videoView.setVisibility(View.GONE);
        holder.imagePlayPause.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.GONE);
        holder.linkView.setVisibility(View.GONE);

        if (feed.getCaption() != null && !feed.getCaption().isEmpty()) {
            holder.textViewCaption.setVisibility(View.VISIBLE);
            // Reinterpret the caption's Latin-1 bytes as UTF-8
            String decoded = new String(feed.getCaption().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            // FROM_HTML_MODE_LEGACY on API 24 and above gives the same result as the one-argument
            // fromHtml used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textViewCaption.setText(Html.fromHtml(decoded, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textViewCaption.setText(Html.fromHtml(decoded));
            }
            // Hashtags are coloured with the primary colour. A tap searches for that tag in place
            // when the host is HomeActivity, and otherwise opens SearchActivity with "from" set to
            // the hashtag constant and "value" set to the tag.
            mTextHashTagHelper = HashTagHelper.Creator.create(mContext.getResources().getColor(R.color.colorPrimary), new HashTagHelper.OnHashTagClickListener() {
                @Override
                public void onHashTagClicked(String hashTag) {
                    if (mContext instanceof HomeActivity) {
                        ((HomeActivity) mContext).findData(Constants.Hashtag, hashTag);
                    } else {
                        Intent intent = new Intent(mContext, SearchActivity.class);
                        intent.putExtra("from", Constants.Hashtag);
                        intent.putExtra("value", hashTag);
                        mContext.startActivity(intent);
                    }
                }
            });
            // The helper is attached after setText, so it marks up the caption text set just
            // above.
            mTextHashTagHelper.handle(holder.textViewCaption);
        } else {
            holder.textViewCaption.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the media view from the post type: "text" gets a link preview, "image" and "gif" get
     * the grid, and "video" gets a player. Any other type leaves the media views as
     * setCaptionAndHashTags left them.
     */
    private void getMedia(Holder holder, Feed feed, RequestOptions requestOptions) {
        if (feed.getType().equals("text")) {
            // When og_data is not empty it is read as JSON and its "url" field is previewed if
            // valid. Parse errors and a missing url are only logged.
            if (!feed.getOg_data().equals("")) {
                try {
                    JSONObject og_data = new JSONObject(feed.getOg_data());
                    String url = og_data.getString("url");
                    // isValidUrl accepts only strings that start with a known URL scheme, so plain
                    // text or an empty string shows no preview.
                    if (URLUtil.isValidUrl(url)) {
                        showLinkPreview(url, holder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without og_data, og_text is stripped of its HTML tags. The preview appears only
                // when what remains is itself a whole valid URL.
                String url = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    url = Html.fromHtml(feed.getOg_text(), Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    url = Html.fromHtml(feed.getOg_text()).toString();
                }
                if (URLUtil.isValidUrl(url)) {
                    showLinkPreview(url.toString(), holder);
                }
            }
        } else if (feed.getType().equals("image")) {
            // The loader is hidden for image and gif posts, since there is nothing to buffer.
            holder.imageViewVideoProgress.setVisibility(View.GONE);
            showImagePost(feed, holder, "image");

        } else if (feed.getType().equals("video")) {
            // Each media item picks its own player: a src containing "mp4" anywhere, such as
            // "clip.mp4", opens the MP4 thumbnail view, and any other src goes to the VideoView.
            // With several items, the last one's setup is what stays.
            for (int j = 0; j < feed.getMedia().length(); j++) {
                try {
                    JSONObject media = feed.getMedia().getJSONObject(j);
                    if (media.getString("src").contains("mp4")) {
                        showVideoPostMP4(feed, holder);
                    } else {
                        showVideoPost(feed, holder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (feed.getType().equals("gif")) {
            holder.imageViewVideoProgress.setVisibility(View.GONE);
            showImagePost(feed, holder, "gif");
        }
    }

    /**
     * Shows the video at postVideo in the row's VideoView, with the play button and loader visible
     * until the video is prepared.
     */
    private void showVideoPostText(Feed feed, final Holder holder, String postVideo) {
        // The row's constraints are copied, the like and comment bar is anchored 20 pixels below
        // the video view, and the set is applied back to the main layout.
        ConstraintSet cs = new ConstraintSet();
        cs.clone(holder.layoutMain);
        cs.connect(holder.layoutLikesComments.getId(), ConstraintSet.TOP, holder.videoView.getId(), ConstraintSet.BOTTOM, 20);
        cs.applyTo(holder.layoutMain);
        holder.linkView.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.VISIBLE);
        holder.imagePlayPause.setVisibility(View.VISIBLE);
        holder.imageViewVideoProgress.setVisibility(View.VISIBLE);

        try {
            // Concatenating with "" turns a null argument into the string "null" instead of
            // passing null to Uri.parse.
            String finalPostVideo = "" + postVideo;
            holder.videoView.setVideoURI(Uri.parse(finalPostVideo));

            // The play and pause taps are wired only once the video is prepared, so taps during
            // loading do nothing. After that, the button starts playback and hides itself, and
            // tapping a playing video pauses it and shows the button again.
            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    holder.imageViewVideoProgress.setVisibility(View.GONE);
                    holder.imagePlayPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a non-MP4 video in the row's VideoView, with the item's src appended to the media
     * host. The static thumbnail and its play icon are hidden.
     */
    private void showVideoPost(Feed feed, final Holder holder) {
        ConstraintSet cs = new ConstraintSet();
        cs.clone(holder.layoutMain);
        cs.connect(holder.layoutLikesComments.getId(), ConstraintSet.TOP, holder.videoView.getId(), ConstraintSet.BOTTOM, 20);
        cs.applyTo(holder.layoutMain);
        holder.linkView.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.VISIBLE);
        holder.imagePlayPause.setVisibility(View.VISIBLE);
        holder.imageViewVideoProgress.setVisibility(View.VISIBLE);
        holder.imageViewPost.setVisibility(View.GONE);
        holder.imageViewPlayVideo.setVisibility(View.GONE);
        try {
            // Every media item sets the URI and the prepared listener again, so with several items
            // only the last item's video stays loaded.
            for (int j = 0; j < feed.getMedia().length(); j++) {
                try {
                    JSONObject media = feed.getMedia().getJSONObject(j);
                    // The host prefix comes from the "alvolin.media_host_url" system property,
                    // with a fixed fallback when the property is unset; src is appended as it
                    // stands.
                    String postVideo = System.getProperty("alvolin.media_host_url", "https://media-host.example/") + media.getString("src");
                    holder.videoView.setVideoURI(Uri.parse(postVideo));

                    holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            holder.imageViewVideoProgress.setVisibility(View.GONE);
                            holder.imagePlayPause.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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
     * Shows the post's images or gifs in the nested grid and sizes the grid from the item count.
     * Tapping the grid opens a full-screen viewer.
     */
    private void showImagePost(Feed feed, Holder holder, String type) {
        ConstraintSet cs = new ConstraintSet();
        cs.clone(holder.layoutMain);
        cs.connect(holder.layoutLikesComments.getId(), ConstraintSet.TOP, holder.mediaRecyclerView.getId(), ConstraintSet.BOTTOM, 20);
        RecyclerView.LayoutManager mLayoutManager = null;
        // One item uses a single column with a 1:1 box. More than two items use a two-column
        // staggered grid, also 1:1. Exactly two items, or none, fall to the last branch: two
        // columns in a 2:1 box, so two images sit side by side at twice the height in width.
        if (feed.getMedia().length() == 1) {
            cs.setDimensionRatio(holder.mediaRecyclerView.getId(), "1:1");
            mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            holder.mediaRecyclerView.setLayoutManager(mLayoutManager);
        } else if (feed.getMedia().length() > 2) {
            mLayoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
            cs.setDimensionRatio(holder.mediaRecyclerView.getId(), "1:1");
            holder.mediaRecyclerView.setLayoutManager(mLayoutManager);
        } else {
            mLayoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
            cs.setDimensionRatio(holder.mediaRecyclerView.getId(), "2:1");
            holder.mediaRecyclerView.setLayoutManager(mLayoutManager);
        }
        // Applied after the ratio is chosen, so the anchor and the ratio take effect together.
        cs.applyTo(holder.layoutMain);
        holder.linkView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        holder.imagePlayPause.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.VISIBLE);
        holder.imageViewPost.setVisibility(View.GONE);
        holder.imageViewPlayVideo.setVisibility(View.GONE);
        // A media item that fails to parse is logged and skipped, so the grid may hold fewer
        // images than the media array.
        ArrayList<String> imagesList = new ArrayList<>();
        for (int j = 0; j < feed.getMedia().length(); j++) {
            try {
                JSONObject media = feed.getMedia().getJSONObject(j);
                String postImage;
                // Gif sources are used as given; image sources get the media host prefix in front,
                // as in the video methods.
                if (type.equals("gif")) {
                    postImage = media.getString("src");
                } else {
                    postImage = System.getProperty("alvolin.media_host_url", "https://media-host.example/") + media.getString("src");
                }
                imagesList.add(postImage);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new grid adapter is created on every bind, so a recycled row never shows the previous
        // post's images.
        MultiPostImageAdapter multiPostImageAdapter = new MultiPostImageAdapter(mContext, imagesList, type);
        holder.mediaRecyclerView.setAdapter(multiPostImageAdapter);
        multiPostImageAdapter.notifyDataSetChanged();

        // The viewer gets a one-item list with getPostImage, not the grid's image list, so the
        // page indicator is hidden.
        holder.mediaRecyclerView.setOnClickListener(view -> {
            List<String> strings = new ArrayList<>();
            strings.add(feed.getPostImage());
            final Dialog dialog = new Dialog(mContext);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.raw_layout_imageview);
            ViewPager viewPager = dialog.findViewById(R.id.imageListView);
            viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Logs the size of the whole feed list, not of the images shown.
            Log.w("SliderArray", "" + list.size());
            CircleIndicator indicator = dialog.findViewById(R.id
                    .imageList_indicator);
            ImageViewAdapter imageViewAdapter = new ImageViewAdapter(mContext, strings, type);
            viewPager.setAdapter(imageViewAdapter);
            ImageView ivClose = dialog.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            indicator.setVisibility(View.GONE);
            // The indicator is still bound to the pager, so showing it again would make it track
            // the pages.
            indicator.setViewPager(viewPager);
            indicator.setClickable(true);
            dialog.show();
        });
    }

    /**
     * Anchors the like and comment bar under the link preview, hides the other media views and
     * loads the preview. The load callbacks only log the URL or the error.
     */
    private void showLinkPreview(String url, final Holder holder) {
        ConstraintSet cs = new ConstraintSet();
        cs.clone(holder.layoutMain);
        cs.connect(holder.layoutLikesComments.getId(), ConstraintSet.TOP, holder.linkView.getId(), ConstraintSet.BOTTOM, 20);
        cs.applyTo(holder.layoutMain);
        holder.mediaRecyclerView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        holder.imagePlayPause.setVisibility(View.GONE);
        holder.linkView.setVisibility(View.VISIBLE);
        holder.imageViewPost.setVisibility(View.GONE);
        holder.imageViewPlayVideo.setVisibility(View.GONE);
        if (URLUtil.isValidUrl(url)) {
            holder.linkView.setLink("" + url, new ViewListener() {
                @Override
                public void onSuccess(boolean status) {
                    Log.e("getMedia: ", "" + url);
                }

                @Override
                public void onError(Exception e) {
                    Log.e("getMedia: ", "" + e.getMessage());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches each row's view lookups once, when the row is inflated, so binding never searches the
     * view tree again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private TextView textViewPostFrom;
        TextView tvOnlineStatus;
        public AppCompatImageView imageViewLike;
        ImageView imgAdvertise;
        private ImageView ivProfileImage;
        private ImageView ivProfileImageBlocked;
        private TextView textViewName, textViewUsername, textViewUploadDate;
        TextView textViewCaption;
        public AppCompatTextView textViewLikes;
        private TextView textViewRetweets;
        LinearLayout listHashtag;
        private ImageView imagePlayPause, imageViewMenu;
        ConstraintLayout layoutLikesComments;
        RecyclerView mediaRecyclerView;
        private ImageView ivVerified;
        ConstraintLayout layoutMain;
        RichLinkView linkView;
        VideoView videoView;
        ImageView imageViewShare;
        TextView textViewComments;
        TextView textViewRepostedStatus;
        RelativeLayout click;
        ImageView imageViewVideoProgress;
        RelativeLayout blockedLayout;
        LinearLayout llAdvertise;
        TextView txtTitle, txtDesc, txtDownloadLink;
        ImageView imageViewPost;
        ImageView imageViewPlayVideo;
        RelativeLayout rlVideo;
        TextView textViewProfession;

        /**
         * Several fields take their view from an ID with a different name: imagePlayPause from
         * imageViewPlayPause, mediaRecyclerView from recyclerViewMultiImage, and ivProfileImage
         * from iv_ProfileImage.
         */
        public Holder(View itemView) {
            super(itemView);
            textViewPostFrom = itemView.findViewById(R.id.textViewPostFrom);
            tvOnlineStatus = itemView.findViewById(R.id.tvOnlineStatus);
            imageViewLike = itemView.findViewById(R.id.imageViewLike);
            imgAdvertise = itemView.findViewById(R.id.imgAdvertise);
            ivProfileImage = itemView.findViewById(R.id.iv_ProfileImage);
            ivProfileImageBlocked = itemView.findViewById(R.id.iv_ProfileImageBlocked);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewUsername = itemView.findViewById(R.id.textViewUsername);
            textViewUploadDate = itemView.findViewById(R.id.textViewUploadDate);
            textViewCaption = itemView.findViewById(R.id.textViewCaption);
            textViewLikes = itemView.findViewById(R.id.textViewLikes);
            textViewRetweets = itemView.findViewById(R.id.textViewRetweets);
            listHashtag = itemView.findViewById(R.id.listHashtag);
            imagePlayPause = itemView.findViewById(R.id.imageViewPlayPause);
            imageViewMenu = itemView.findViewById(R.id.imageViewMenu);
            layoutLikesComments = itemView.findViewById(R.id.layoutLikesComments);
            mediaRecyclerView = itemView.findViewById(R.id.recyclerViewMultiImage);
            ivVerified = itemView.findViewById(R.id.ivVerified);
            layoutMain = itemView.findViewById(R.id.layoutMain);
            linkView = itemView.findViewById(R.id.linkView);
            videoView = itemView.findViewById(R.id.videoView);
            imageViewShare = itemView.findViewById(R.id.imageViewShare);
            textViewComments = itemView.findViewById(R.id.textViewComments);
            textViewRepostedStatus = itemView.findViewById(R.id.textViewRepostedStatus);
            click = itemView.findViewById(R.id.click);
            imageViewVideoProgress = itemView.findViewById(R.id.imageViewVideoProgress);
            blockedLayout = itemView.findViewById(R.id.blockedLayout);
            llAdvertise = itemView.findViewById(R.id.llAdvertise);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDesc = itemView.findViewById(R.id.txtDesc);
            txtDownloadLink = itemView.findViewById(R.id.txtDownloadLink);
            imageViewPost = itemView.findViewById(R.id.imageViewPost);
            imageViewPlayVideo = itemView.findViewById(R.id.imageViewPlayVideo);
            rlVideo = itemView.findViewById(R.id.rlVideo);
            textViewProfession = itemView.findViewById(R.id.textViewProfession);

        }
    }

    /**
     * Grabs one frame of a local or remote video as a Bitmap. Any failure is logged and rethrown
     * as a Throwable whose message carries the cause.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // On API 14 and above, the header-map overload is used with an empty map; it accepts
            // network URLs as well as file paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            // The time is in microseconds, so 1 asks for the frame closest to the very start of
            // the video. The result may be null when no frame can be decoded.
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

        } finally {
            // The retriever is released in finally, whether the frame was read or an exception was
            // thrown.
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    /**
     * Shows a static thumbnail with a play icon instead of the inline VideoView. Tapping the
     * thumbnail opens a dialog that plays the MP4 with ExoPlayer.
     */
    private void showVideoPostMP4(Feed feed, final Holder holder) {
        ConstraintSet cs = new ConstraintSet();
        cs.clone(holder.layoutMain);
        cs.connect(holder.layoutLikesComments.getId(), ConstraintSet.TOP, holder.rlVideo.getId(), ConstraintSet.BOTTOM, 20);
        cs.applyTo(holder.layoutMain);
        holder.linkView.setVisibility(View.GONE);
        holder.mediaRecyclerView.setVisibility(View.GONE);
        holder.imageViewPost.setVisibility(View.VISIBLE);
        holder.videoView.setVisibility(View.GONE);
        holder.imagePlayPause.setVisibility(View.GONE);
        holder.imageViewVideoProgress.setVisibility(View.GONE);
        holder.imageViewPlayVideo.setVisibility(View.VISIBLE);
        cs.setDimensionRatio(holder.imageViewPost.getId(), "1:1");

        // Each media item replaces the thumbnail's click listener, so with several items only the
        // last item's URL is played.
        for (int j = 0; j < feed.getMedia().length(); j++) {
            try {
                JSONObject media = feed.getMedia().getJSONObject(j);
                String  postVideo  = System.getProperty("alvolin.media_host_url", "https://media-host.example/") + media.getString("src");
                holder.imageViewPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog = new Dialog(mContext);
                        // The dialog cannot be closed with back or an outside tap, so the close
                        // button is the only way out shown here, and it also releases the player.
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.raw_layout_video_post_mp4);
                        PlayerView playerView = dialog.findViewById(R.id.playerView);
                        ImageView ivClose = dialog.findViewById(R.id.ivClose);

                        // The data source factory, with its user-agent string, serves both the
                        // progressive MP4 source and the player's default media source factory.
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "mediaPlayerSample"));
                        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(postVideo));
                        DefaultMediaSourceFactory defaultMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
                        // A new player is built on each tap and belongs to this dialog; nothing
                        // else holds a reference to it.
                        SimpleExoPlayer simpleExoPlayer = new SimpleExoPlayer.Builder(mContext).setMediaSourceFactory(defaultMediaSourceFactory).build();
                        simpleExoPlayer.addMediaSource(source);
                        // With playWhenReady set before prepare, playback starts as soon as enough
                        // of the file has buffered.
                        simpleExoPlayer.setPlayWhenReady(true);
                        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
                        playerView.setPlayer(simpleExoPlayer);
                        playerView.requestFocus();
                        simpleExoPlayer.prepare();

                        // The dialog is dismissed and the player released, stopping playback and
                        // freeing its decoders and network connection.
                        ivClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                simpleExoPlayer.release();
                            }
                        });
                        dialog.show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
