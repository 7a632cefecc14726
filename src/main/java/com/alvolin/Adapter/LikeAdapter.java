/*
 * Lists users who liked something, each row with an avatar, a name, a username and either a follow
 * or an unfollow button. onCreateViewHolder inflates raw_hashtag_people_layout, and Holder looks
 * up the row's views once. onBindViewHolder fills them from the Like at that position in the list
 * passed to the constructor.
 */
package com.alvolin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.alvolin.Helper.Utils;
import com.alvolin.Model.Like;
import com.alvolin.R;

import java.util.ArrayList;

public class LikeAdapter  extends RecyclerView.Adapter<LikeAdapter.Holder> {
    Context mContext;
    ArrayList<Like> arr_like;

     public LikeAdapter(Context context, ArrayList<Like> arr_like) {
        this.mContext = context;
        this.arr_like = arr_like;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.raw_hashtag_people_layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LikeAdapter.Holder holder, int position) {
         Like data = arr_like.get(position);

         holder.tvName.setText(data.getName());
         holder.tvUserName.setText(data.getUsername());

        Boolean is_cache = false;
        Boolean is_circular = false;
        // Options come from Utils.requstOption with both flags false. The Glide call below adds
        // circleCrop itself, so the avatar is still drawn round.
        RequestOptions options = Utils.requstOption(mContext, is_cache, is_circular);

        // is_following is a string, not a boolean: "false" shows only Follow and "true" shows only
        // Unfollow. Any other value changes neither button, so a recycled row keeps the visibility
        // it had before.
        if(data.getIs_following().equals("false")) {
            holder.btnFollow.setVisibility(View.VISIBLE);
            holder.btnUnfollow.setVisibility(View.GONE);
        }else if(data.getIs_following().equals("true")) {
            holder.btnUnfollow.setVisibility(View.VISIBLE);
            holder.btnFollow.setVisibility(View.GONE);
        }

        // The avatar URL loads with automatic disk caching and a crossfade into the profile image.
        Glide.with(mContext)
                .load(data.getAvatar())
                .apply(options)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.mIvProfileImage);

    }

    @Override
    public int getItemCount() {
        return arr_like.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private TextView tvName, tvUserName;
        /**
         * Both buttons are kept so that binding can switch which one is visible instead of
         * changing a single button's text.
         */
        Button btnFollow, btnUnfollow;
        private ImageView mIvProfileImage;

        public Holder(@NonNull View itemView) {
            super(itemView);

            mIvProfileImage = itemView.findViewById(R.id.iv_ProfileImage);
            tvName = itemView.findViewById(R.id.tvName);
            tvUserName= itemView.findViewById(R.id.tvUserName);
            btnFollow = itemView.findViewById(R.id.btnFollow);
            btnUnfollow = itemView.findViewById(R.id.btnUnfollow);


            mIvProfileImage = itemView.findViewById(R.id.iv_ProfileImage);
        }
    }
}
