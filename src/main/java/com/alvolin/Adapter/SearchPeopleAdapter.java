/*
 * Shows people search results as read-only RecyclerView rows: avatar, name, username and about
 * text. The row layout has follow buttons, but every bind hides both. Tapping the avatar or the
 * name opens ProfileActivity with the person's username and id.
 */
package com.alvolin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Helper.Utils;
import com.alvolin.Model.SearchPeopleData;
import com.alvolin.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SearchPeopleAdapter extends RecyclerView.Adapter<SearchPeopleAdapter.Holder> {
    Context mContext;
    ArrayList<SearchPeopleData> arr_people;


    /**
     * Holds the caller's list directly, and rows read it live, so changes need a notify call on
     * the adapter.
     */
    public SearchPeopleAdapter(Context mContext, ArrayList<SearchPeopleData> arr_people) {
        this.mContext = mContext;
        this.arr_people = arr_people;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.raw_hashtag_people_layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Each bind reads the item at position and sets every shown field again, so the holder
        // keeps no item state.
        final SearchPeopleData searchPeopleData = arr_people.get(position);
        holder.tvName.setText(searchPeopleData.getName());
        holder.tvUserName.setText(searchPeopleData.getUsername());
        Glide.with(mContext).load(searchPeopleData.getAvatar()).placeholder(R.drawable.ic_empty_user).into(holder.mIvProfileImage);

        // Hidden on every bind, so no row in this list offers a follow or unfollow action, even
        // where the layout shows the buttons by default.
        holder.btnFollow.setVisibility(View.GONE);
        holder.btnUnfollow.setVisibility(View.GONE);

        // Every Java platform must support both charsets, so failure is not expected. If it
        // happened, only the stack trace would be printed, and tvAbout would keep whatever text a
        // recycled row last held.
        try {
            // Re-decode text whose UTF-8 bytes were read as Latin-1
            String about = new String(searchPeopleData.getAbout().getBytes("ISO-8859-1"),"UTF-8");
            holder.tvAbout.setText(about);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Utils.requstOption(mContext,false,false);

        // The avatar and the name both open the same profile screen, passing the username, not the
        // display name, as user_name.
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
    }

    @Override
    public int getItemCount() {
        return arr_people.size();
    }

    /**
     * Inner, non-static holder that finds the row views once, when the row is created.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private ImageView mIvProfileImage;
        private TextView tvName;
        private TextView tvUserName;
        TextView tvAbout;
        private Button btnFollow;
        private Button btnUnfollow;

        public Holder(@NonNull View itemView) {
            super(itemView);

            mIvProfileImage = itemView.findViewById(R.id.iv_ProfileImage);
            tvName = itemView.findViewById(R.id.tvName);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvAbout = itemView.findViewById(R.id.tvAbout);
            btnFollow = itemView.findViewById(R.id.btnFollow);
            btnUnfollow = itemView.findViewById(R.id.btnUnfollow);
            mIvProfileImage = itemView.findViewById(R.id.iv_ProfileImage);
        }
    }
}
