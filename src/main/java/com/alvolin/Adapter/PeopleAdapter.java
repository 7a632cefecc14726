/*
 * Shows people search results in RecyclerView rows with avatar, name, username and about text,
 * plus a follow or unfollow button chosen by the item's is_following string. Tapping the avatar or
 * the name opens ProfileActivity for that person. The follow buttons build a header map from the
 * person's id and the stored auth token and pass it, together with btnUnfollow, to
 * SearchActivity.clickFollowButton. They then swap which button is visible without waiting for the
 * reply. The context passed in must be a SearchActivity, or a button tap throws a
 * ClassCastException.
 */
package com.alvolin.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Activity.SearchActivity;
import com.alvolin.Helper.Utils;
import com.alvolin.Model.SearchPeopleData;
import com.alvolin.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class PeopleAdapter  extends RecyclerView.Adapter<PeopleAdapter.Holder> {
    Context mContext;
    ArrayList<SearchPeopleData> arr_people;
    Activity activity;


    /**
     * mContext inflates rows, loads images and starts activities, and button taps cast it to
     * SearchActivity. The list is held by reference, so rows read the caller's list live.
     */
    public PeopleAdapter(Context mContext, ArrayList<SearchPeopleData> arr_people, Activity activity) {
        this.mContext = mContext;
        this.arr_people = arr_people;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.raw_hashtag_people_layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final SearchPeopleData searchPeopleData = arr_people.get(position);
        holder.tvName.setText(searchPeopleData.getName());
        holder.tvUserName.setText(searchPeopleData.getUsername());
        Glide.with(mContext).load(searchPeopleData.getAvatar()).placeholder(R.drawable.ic_empty_user).into(holder.mIvProfileImage);

        // Every Java platform must support both charsets, so the catch branch is not expected to
        // run. If it did, a short toast would appear and tvAbout would keep any text a recycled
        // row left.
        try {
            // Re-decode text whose UTF-8 bytes were read as Latin-1
            String about = new String(searchPeopleData.getAbout().getBytes("ISO-8859-1"),"UTF-8");
            holder.tvAbout.setText(about);
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Only the exact strings "false" and "true" change the buttons. Any other value leaves
        // both as the layout or a recycled row had them.
        if (searchPeopleData.getIs_following().equals("false")) {
            holder.btnFollow.setVisibility(View.VISIBLE);
            holder.btnUnfollow.setVisibility(View.GONE);
        } else if (searchPeopleData.getIs_following().equals("true")) {
            holder.btnUnfollow.setVisibility(View.VISIBLE);
            holder.btnFollow.setVisibility(View.GONE);
        }

        // The profile screen gets the username, not the display name, as its user_name extra, plus
        // the person's id.
        holder.mIvProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("user_name",searchPeopleData.getUsername());
                intent.putExtra("user_id",searchPeopleData.getId());
                mContext.startActivity(intent);
            }
        });

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("user_name",searchPeopleData.getUsername());
                intent.putExtra("user_id",searchPeopleData.getId());
                mContext.startActivity(intent);
            }
        });

        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored token goes out as session_id. If auth_token is missing,
                // String.valueOf turns the null into the text "null" rather than throwing.
                HashMap<String, String> userData = Utils.getUserData(null, mContext);

                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("user_id", searchPeopleData.getId());
                headerMap.put("session_id", String.valueOf(userData.get("auth_token")));

                // The button reads "Unfollow" until this request's reply, which labels it
                // "Requested" for the exact text "Subscription request sent successfully".
                holder.btnUnfollow.setText("Unfollow");
                ((SearchActivity) mContext).clickFollowButton("follow", headerMap, holder.btnUnfollow);
                // Visibility flips as soon as the request is handed off, not when it answers.
                holder.btnUnfollow.setVisibility(View.VISIBLE);
                holder.btnFollow.setVisibility(View.GONE);
            }
        });
        holder.btnUnfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the same user_id and session_id map as the follow button, then shows the
                // follow button again.
                HashMap<String, String> userData = Utils.getUserData(null, mContext);

                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("user_id", searchPeopleData.getId());
                headerMap.put("session_id", String.valueOf(userData.get("auth_token")));

                ((SearchActivity) mContext).clickFollowButton("follow", headerMap, holder.btnUnfollow);
                holder.btnFollow.setVisibility(View.VISIBLE);
                holder.btnUnfollow.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arr_people.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter. It looks up the row
     * views once per created row.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private ImageView mIvProfileImage;
        private TextView tvName;
        private TextView tvOnlineStatus;
        private TextView tvUserName;
        TextView tvAbout;
        private Button btnFollow;
        private Button btnUnfollow;

        public Holder(@NonNull View itemView) {
            super(itemView);

            mIvProfileImage = itemView.findViewById(R.id.iv_ProfileImage);
            tvName = itemView.findViewById(R.id.tvName);
            tvOnlineStatus = itemView.findViewById(R.id.tvOnlineStatus);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvAbout = itemView.findViewById(R.id.tvAbout);
            btnFollow = itemView.findViewById(R.id.btnFollow);
            btnUnfollow = itemView.findViewById(R.id.btnUnfollow);
        }
    }
}
