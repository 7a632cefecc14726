/*
 * Binds Tweet objects into tweet_row rows of a RecyclerView. onBindViewHolder copies the name,
 * handle, time, content and the comment, retweet and like counts into text views. Holder looks up
 * those views once per row.
 */
package com.alvolin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mikepenz.iconics.view.IconicsTextView;
import com.alvolin.Model.Tweet;
import com.alvolin.R;

import java.util.ArrayList;

public class LikeListAdapter extends RecyclerView.Adapter<LikeListAdapter.Holder> {
    Context context;
    ArrayList<Tweet>list;

    public LikeListAdapter(Context context, ArrayList<Tweet> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater=LayoutInflater.from(context);
        View view=layoutInflater.inflate(R.layout.tweet_row,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The same Tweet is also reached through list.get(position) on the next line; both refer
        // to the element at this position.
        Tweet tweet=list.get(position);

        holder.mName.setText(list.get(position).getName());
        holder.mHandle.setText(tweet.getHandle());
        holder.mMin.setText(tweet.getMinutes());
        holder.mContent.setText(tweet.getContent());
        // String.valueOf turns the counts into text, so setText receives a CharSequence; TextView
        // would treat a bare int as a string resource id.
        holder.mTxtComment.setText(String.valueOf(tweet.getComment()));
        holder.mTxtRT.setText(String.valueOf(tweet.getRt()));
        holder.mTxtLike.setText(String.valueOf(tweet.getLike()));
    }

    @Override
    public int getItemCount() {
        // One row per Tweet; an empty list shows no rows.
        return list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        RoundedImageView mProfImg;
        TextView mTxtComment,mTxtRT,mTxtLike;
        TextView mName,mHandle,mDotSep,mMin;
        IconicsTextView mDropDown;
        TextView mContent;
        ImageView mConImg;

        /**
         * Every view of tweet_row is found once here, so that onBindViewHolder can reuse the
         * references each time the row is recycled.
         */
        public Holder(@NonNull View itemView) {
            super(itemView);
            mProfImg=itemView.findViewById(R.id.profImg);
            mName=itemView.findViewById(R.id.name);
            mHandle=itemView.findViewById(R.id.handle);
            mDotSep=itemView.findViewById(R.id.dotSep);
            mMin=itemView.findViewById(R.id.min);
            mDropDown=itemView.findViewById(R.id.dropDown);
            mContent=itemView.findViewById(R.id.content);
            mConImg=itemView.findViewById(R.id.conImg);
            mTxtComment=itemView.findViewById(R.id.txtComment);
            mTxtRT=itemView.findViewById(R.id.txtRT);
            mTxtLike=itemView.findViewById(R.id.txtLike);
        }
    }
}
