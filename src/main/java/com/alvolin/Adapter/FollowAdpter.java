/*
 * Binds a list of Follow users into rows inflated from a layout the caller chooses. Each row shows
 * avatar, name, username, bio, a verified badge, and either a follow or an unfollow button.
 * Tapping the avatar opens ProfileActivity for that user. Each button builds a map of the user's
 * offset id and the stored auth token, then passes it with the unfollow button to
 * PeopleListActivity.clickFollowButton. Each click swaps which button is visible at once, without
 * waiting for any reply.
 */
package com.alvolin.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.alvolin.Activity.PeopleListActivity;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Helper.Utils;
import com.alvolin.Model.Follow;
import com.alvolin.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class FollowAdpter extends RecyclerView.Adapter<FollowAdpter.ViewHolder> {

    private Activity context;
    private List<Follow> data;
    /**
     * Layout resource id from the caller. It must contain every id the ViewHolder looks up,
     * because findViewById returns null for a missing id and binding then throws on that view.
     */
    private int layout;
    /**
     * IsOpen and count are package-visible fields that nothing in this class reads or writes after
     * they are set up.
     */
    boolean IsOpen = false;
    int count = 0;

    public FollowAdpter(Activity context, List<Follow> data, int layout) {

        this.context = context;
        this.data = data;
        this.layout = layout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layout, viewGroup, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        final Follow follow = data.get(position);

        RequestOptions requestOptions = Utils.requstOption(context, false, true);

        // circleCrop crops the avatar to a circle, and the crossfade fades it in once it has
        // loaded.
        Glide.with(context)
                .load(follow.getAvatar())
                .apply(requestOptions)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.ivImage);

        String s = null;
        try {
            // Re-reading the ISO-8859-1 bytes as UTF-8 restores a bio whose UTF-8 bytes were
            // decoded one byte per character. Both charsets always exist on the JVM, so the catch
            // does not trigger. getAbout must still be non-null.
            s = new String(follow.getAbout().getBytes("ISO-8859-1"), "UTF-8");
            viewHolder.tvBio.setText(s);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        viewHolder.tvName.setText(follow.getName());
        viewHolder.tvUserName.setText(follow.getUsername());


        // Only the exact string "1" shows the badge; any other value hides it.
        if (follow.getVerified().equals("1")) {

            viewHolder.ivVerified.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVerified.setVisibility(View.GONE);

        }

        // A value other than "false" or "true" changes neither button, so a recycled row keeps
        // whatever visibility it had last.
        if (follow.getIs_following().equals("false")) {
            viewHolder.btnFollow.setVisibility(View.VISIBLE);
            viewHolder.btnUnfollow.setVisibility(View.GONE);
        } else if (follow.getIs_following().equals("true")) {
            viewHolder.btnUnfollow.setVisibility(View.VISIBLE);
            viewHolder.btnFollow.setVisibility(View.GONE);

        }

        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProfileActivity.class);
                // ProfileActivity gets both the username and the id, under "user_name" and
                // "user_id".
                i.putExtra("user_name", follow.getUsername());
                i.putExtra("user_id", follow.getId());
                context.startActivity(i);

            }
        });

        viewHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The buttons flip before the request is sent, so the row shows its new state at
                // once.
                viewHolder.btnFollow.setVisibility(View.GONE);
                viewHolder.btnUnfollow.setVisibility(View.VISIBLE);

                HashMap<String, String> submap = Utils.getUserData(null, context);
                HashMap<String, String> submit_data = new HashMap<>();
                // The offset id is sent as user_id, not the id used for the profile link.
                // String.valueOf turns a missing auth_token into the text "null" rather than
                // throwing.
                submit_data.put("user_id", follow.getOffset_id());
                submit_data.put("session_id", String.valueOf(submap.get("auth_token")));


                // The context must be a PeopleListActivity, or this cast throws
                // ClassCastException. This request's reply, matched against exact text, labels the
                // button "Requested"; until then it reads "Unfollow".
                viewHolder.btnUnfollow.setText("Unfollow");
                ((PeopleListActivity) context).clickFollowButton("follow", submit_data, viewHolder.btnUnfollow);

                // These repeat the visibility set at the top of the handler, so the row ends with
                // Unfollow showing.
                viewHolder.btnUnfollow.setVisibility(View.VISIBLE);
                viewHolder.btnFollow.setVisibility(View.GONE);

            }
        });

        viewHolder.btnUnfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the same request map as the follow handler, from the same offset id and
                // token.
                HashMap<String, String> submap = Utils.getUserData(null, context);
                HashMap<String, String> submit_data = new HashMap<>();
                submit_data.put("user_id", follow.getOffset_id());
                submit_data.put("session_id", String.valueOf(submap.get("auth_token")));


                ((PeopleListActivity) context).clickFollowButton("follow", submit_data, viewHolder.btnUnfollow);

                // After the request is handed off, the row flips back to showing Follow.
                viewHolder.btnFollow.setVisibility(View.VISIBLE);
                viewHolder.btnUnfollow.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up each view by id once. Any id missing from the chosen layout leaves its field null.
     * FollowingAdapter also uses this holder class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPostImage, ivImage, ivVerified;
        TextView tvUserName, tvName, tvTime, tvunFollow, tvFollow;
        EmojiTextView tvBio;

        CardView cardMain;

        Button btnFollow;
        Button btnUnfollow;



        public ViewHolder(View itemView) {
            super(itemView);
            cardMain = itemView.findViewById(R.id.cardMain);
            tvName = itemView.findViewById(R.id.tvName);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvunFollow = itemView.findViewById(R.id.tvunFollow);
            tvFollow = itemView.findViewById(R.id.tvFollow);

            tvBio = itemView.findViewById(R.id.tvBio);
            ivVerified = itemView.findViewById(R.id.ivVerified);
            btnFollow = itemView.findViewById(R.id.btnFollow);
            btnUnfollow = itemView.findViewById(R.id.btnUnfollow);

        }
    }
}
