/*
 * Binds Tweet items to RecyclerView rows of raw_layout_post. Each row has a circle-cropped avatar,
 * name, handle, optional text, an optional content image, and comment, repost and like counts.
 * Both images load through Glide with the same options from Utils.requstOption, automatic disk
 * caching and a cross-fade. Each bind shows or hides the text and image sections, so a reused row
 * never keeps content from an earlier item.
 */
package com.alvolin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.alvolin.Helper.Utils;
import com.alvolin.Model.Tweet;
import com.alvolin.R;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.Holder> {

    Context mContext;
    ArrayList<Tweet> arr_tweet;
    TextView[] t;

    /**
     * Holds the caller's list directly, and getItemCount and binding read it live. The caller must
     * therefore notify the adapter after changing the list.
     */
    public PostAdapter(Context mContext, ArrayList<Tweet> arr_tweet) {
        this.mContext = mContext;
        this.arr_tweet = arr_tweet;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.raw_layout_post, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Tweet tweet = arr_tweet.get(position);

        // Built once per bind and reused for both the avatar and the content image, so the two
        // loads share the same options.
        RequestOptions requestoption = Utils.requstOption(mContext, false, false);
        // The avatar is circle-cropped here, while the content image below keeps its own shape.
        Glide.with(mContext)
                .load(tweet.getProfile())
                .apply(requestoption)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.rowProfImg);
        holder.rowName.setText(tweet.getName());
        holder.rowHandle.setText(tweet.getHandle());
        // Null or empty content hides rowContent, so a recycled row shows no earlier text.
        if (null != tweet.getContent() && !tweet.getContent().isEmpty()) {
            holder.rowContent.setVisibility(View.VISIBLE);
            holder.rowContent.setText(tweet.getContent());
        } else {
            holder.rowContent.setVisibility(View.GONE);
        }



        // URLUtil.isValidUrl checks only the text's scheme prefix. A well-formed but unreachable
        // address still passes and falls back to the error drawable.
        boolean isURL = URLUtil.isValidUrl(tweet.getConImg());
        // Only a non-empty, valid URL shows the image view. A failed load shows
        // icon_image_not_found. Otherwise the view is cleared and hidden, so a recycled row drops
        // the earlier picture and its pending load.
        if (null != tweet.getConImg() && !tweet.getConImg().isEmpty() && isURL) {
            holder.rowConImg.setVisibility(View.VISIBLE);

            Glide.with(mContext)
                    .load(tweet.getConImg())
                    .error(R.drawable.icon_image_not_found)
                    .apply(requestoption)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.rowConImg);
        } else {
            Glide.with(mContext).clear(holder.rowConImg);
            holder.rowConImg.setVisibility(View.GONE);
        }

        // Counts go through String.valueOf because TextView.setText with an int would look the
        // number up as a string resource id.
        holder.txtComment.setText(String.valueOf(tweet.getTotalComments()));
        holder.txtRT.setText(String.valueOf(tweet.getTotalRepost()));
        holder.txtLike.setText(String.valueOf(tweet.getTotalLikes()));
    }

    @Override
    public int getItemCount() {
        return arr_tweet.size();
    }

    /**
     * Looks up every row view once per created row, so binding only sets values.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private TextView rowName, rowHandle, rowMin, rowContent;
        private ImageView rowConImg, rowProfImg;
        LinearLayout l1Hastags;
        private TextView txtComment, txtRT, txtLike;

        public Holder(@NonNull View itemView) {
            super(itemView);
            rowName = itemView.findViewById(R.id.name);
            rowHandle = itemView.findViewById(R.id.handle);
            rowMin = itemView.findViewById(R.id.min);
            rowContent = itemView.findViewById(R.id.content);
            rowConImg = itemView.findViewById(R.id.conImg);
            rowProfImg = itemView.findViewById(R.id.profImg);
            l1Hastags = itemView.findViewById(R.id.l1Hasgtags);
            txtComment = itemView.findViewById(R.id.txtComment);
            txtRT = itemView.findViewById(R.id.txtRT);
            txtLike = itemView.findViewById(R.id.txtLike);
        }
    }
}
