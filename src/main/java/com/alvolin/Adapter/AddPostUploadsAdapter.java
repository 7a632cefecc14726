/*
 * Shows the images picked for a new post as removable thumbnails. Two lists back it: bitmaps added
 * one at a time through addImage, and a GIF list that addGifImage fills with a single path after
 * emptying both lists. While the GIF list is non-empty, it alone drives getItemCount, binding and
 * removal; otherwise the bitmap list does. Tapping a thumbnail's close icon reports its position
 * to the OnPostUploadRemoveClick callback, then removes that entry from the active list and
 * animates the removal.
 */
package com.alvolin.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.alvolin.Helper.Utils;
import com.alvolin.R;

import java.util.ArrayList;

public class AddPostUploadsAdapter extends RecyclerView.Adapter<AddPostUploadsAdapter.AddPostUploadsViewHolder> {

    private final ArrayList<Bitmap> listUploads = new ArrayList<>();
    /**
     * Holds at most one path, because addGifImage clears the list before adding.
     */
    private final ArrayList<String> listGifUploads = new ArrayList<>();
    private final Context context;
    private final OnPostUploadRemoveClick onPostUploadRemoveClick;


    public AddPostUploadsAdapter(Context context, OnPostUploadRemoveClick onPostUploadRemoveClick) {
        this.context = context;
        this.onPostUploadRemoveClick = onPostUploadRemoveClick;
    }


    public void addImage(Bitmap image) {
        listUploads.add(image);
        // While a GIF is held, the added bitmap is stored but not shown, because getItemCount and
        // binding read the GIF list first.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so the caller sees later adds and removals made here.
     */
    public ArrayList<Bitmap> getListUploads() {
        return listUploads;
    }

    // A GIF replaces every other upload
    public void addGifImage(String image) {
        listUploads.clear();
        listGifUploads.clear();
        listGifUploads.add(image);
        notifyDataSetChanged();
    }

    public ArrayList<String> getGifListUploads() {
        return listGifUploads;
    }

    @NonNull
    @Override
    public AddPostUploadsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddPostUploadsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_post_uploads_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddPostUploadsViewHolder holder, int position) {
        // A non-empty GIF list means position indexes that list; otherwise it indexes the bitmaps.
        if (listGifUploads.size() != 0) {
            RequestOptions requestOptions = Utils.requstOption(context, false, false);
            // Glide loads the GIF path asynchronously and shows icon_image_not_found if the load
            // fails.
            Glide.with(context)
                    .asGif()
                    .load(listGifUploads.get(position))
                    .error(R.drawable.icon_image_not_found)
                    .apply(requestOptions)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imageViewUploadItem);
        } else {
            holder.imageViewUploadItem.setImageBitmap(listUploads.get(position));
        }

        holder.imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while the removal animates finds no position left, and is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The callback runs before the entry is removed, so the caller gets the index of
                // an item still in the list.
                onPostUploadRemoveClick.OnUploadPostRemoveClick(holder.getAdapterPosition());
                if (listGifUploads.size() != 0) {
                    listGifUploads.remove(holder.getAdapterPosition());
                } else {
                    listUploads.remove(holder.getAdapterPosition());
                }
                // The list shrinks before the notify, so the count matches what the RecyclerView
                // expects. For example, removing index 1 of 3 leaves 2 items and slides the last
                // one up.
                notifyItemRemoved(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        // Uses the same test as onBindViewHolder, so the count matches the list that binding
        // indexes.
        if (listGifUploads.size() != 0) {
            return listGifUploads.size();
        } else {
            return listUploads.size();
        }
    }


    /**
     * Caches the thumbnail and close views from add_post_uploads_list_item, so binding does not
     * search the layout again.
     */
    public static class AddPostUploadsViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView imageViewUploadItem;
        AppCompatImageView imageViewClose;

        public AddPostUploadsViewHolder(View itemView) {
            super(itemView);
            imageViewUploadItem = itemView.findViewById(R.id.imageViewUploadItem);
            imageViewClose = itemView.findViewById(R.id.imageViewClose);
        }

    }

}
