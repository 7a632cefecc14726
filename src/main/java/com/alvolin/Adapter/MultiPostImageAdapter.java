/*
 * Shows the images of one post as RecyclerView items, and opens a dialog pager over all of them
 * when one is tapped. Each item loads its URL with Glide, as an animated GIF when the type is
 * "gif". A tap builds a Dialog whose ViewPager uses ImageViewAdapter over the same list and type.
 * A CircleIndicator marks the current page, and a close icon dismisses the dialog.
 */
package com.alvolin.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.alvolin.Helper.Utils;
import com.alvolin.R;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

class MultiPostImageAdapter extends RecyclerView.Adapter<MultiPostImageAdapter.MultiPostViewHolder> {
    Context mContext;
    ArrayList<String> list;
    private static int currentPage = -1;
    /**
     * Media type shared by every image of this post; "gif" switches both this list and the
     * dialog's pager to GIF loading.
     */
    String type ;

    public MultiPostImageAdapter(Context context, ArrayList<String> list, String type) {
        this.mContext = context;
        this.list = list;
        this.type = type ;
    }

    @NonNull
    @Override
    public MultiPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.raw_multi_image_list_item, parent, false);
        return new MultiPostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiPostViewHolder holder, int position) {
        Boolean is_cache = false;
        Boolean is_circular = false;
        RequestOptions options = Utils.requstOption(mContext, is_cache, is_circular);

        // type must be non-null here, because equals is called on it.
        if (type.equals("gif")) {
            // Every "webp" in the URL becomes "gif", so ".../p.webp" loads as ".../p.gif".
            String gif_url = list.get(position).replace("webp", "gif");

            Glide.with(mContext).asGif().load(gif_url).error(R.drawable.icon_image_not_found).apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imageViewPost);
        }else {
            // Still images use the same options, caching and not-found drawable as the GIF branch.
            Glide.with(mContext).load(list.get(position)).error(R.drawable.icon_image_not_found).apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imageViewPost);
        }



        holder.imageViewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh dialog with its own pager and adapter; nothing is kept
                // between taps.
                final Dialog dialog = new Dialog(mContext);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.raw_layout_imageview);

                ViewPager sliderViewPager = dialog.findViewById(R.id.imageListView);
                // The RelativeLayout params make the pager fill its parent in
                // raw_layout_imageview, so that parent is expected to be a RelativeLayout.
                sliderViewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Logs the number of images handed to the pager under the tag "SliderArray".
                Log.w("SliderArray", "" + list.size());
                CircleIndicator indicator = dialog.findViewById(R.id.imageList_indicator);

                // The pager shares this adapter's list by reference, so it shows the same images
                // in the same order.
                ImageViewAdapter mAdapter = new ImageViewAdapter(mContext, list, type);
                sliderViewPager.setAdapter(mAdapter);

                ImageView ivClose = dialog.findViewById(R.id.ivClose);

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The indicator is attached after setAdapter, since it reads the page count from
                // the pager's adapter.
                indicator.setVisibility(View.VISIBLE);
                indicator.setViewPager(sliderViewPager);
                indicator.setClickable(true);

                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One item per image URL in the post.
        return list.size();
    }

    public static class MultiPostViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewPost;
        private AppCompatTextView textViewSeeMore;

        /**
         * Only the post image view is looked up; it is the one view that binding and the click
         * handler use.
         */
        public MultiPostViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewPost = itemView.findViewById(R.id.imageViewPostItem);
        }
    }
}
