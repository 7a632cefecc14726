/*
 * Shows a row of story avatars, one for each Swift.Datum in the list given to the constructor.
 * Tapping an avatar opens StoriesActivity with that entry's stories and id. Binding and the item
 * count read only arr_StoriesList. The bitmap and GIF upload lists are filled and returned through
 * their own add and get methods, and addGifImage empties both before it stores one path.
 */
package com.alvolin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvolin.Activity.StoriesActivity;
import com.alvolin.Model.Swift;
import com.alvolin.R;

import java.util.ArrayList;

public class AddStoryPostUploadsAdapter extends RecyclerView.Adapter<AddStoryPostUploadsAdapter.AddPostUploadsViewHolder> {

    private final ArrayList<Bitmap> listUploads = new ArrayList<>();
    private final ArrayList<String> listGifUploads = new ArrayList<>();
    private final Context context;

    public AddStoryPostUploadsAdapter(Context context, ArrayList<Swift.Datum> arr_StoriesList) {
        this.context = context;
        // Field initializers run before the constructor body, so this assignment replaces the
        // empty default list declared below with the caller's own reference.
        this.arr_StoriesList = arr_StoriesList;
    }

    ArrayList<Swift.Datum> arr_StoriesList = new ArrayList<>();

    public void addImage(Bitmap image) {
        listUploads.add(image);
        // This redraws every row, and the row count depends only on arr_StoriesList.
        notifyDataSetChanged();
    }

    public ArrayList<Bitmap> getListUploads() {
        return listUploads;
    }

    public void addGifImage(String image) {
        // Clearing both lists first leaves the new GIF path as the only upload held.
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
                .inflate(R.layout.raw_layout_story_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddPostUploadsViewHolder holder, int position) {

        // Glide loads the avatar asynchronously and shows icon_image_not_found if the load fails.
        Glide.with(context)
                .load(arr_StoriesList.get(position).getAvatar())
                .error(R.drawable.icon_image_not_found)
                .into(holder.iv_ProfileImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, StoriesActivity.class);
                // The listener reads the position captured at bind time, so it uses whichever
                // entry sits at that index when the tap happens. The stories and the id travel
                // under the keys "storyList" and "id".
                intent.putParcelableArrayListExtra("storyList", arr_StoriesList.get(position).getSwift());
                intent.putExtra("id", arr_StoriesList.get(position).getId());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        if (arr_StoriesList.size() != 0) {
            return arr_StoriesList.size();
        } else {
            return arr_StoriesList.size();
        }
    }


    /**
     * Holds only the avatar view from raw_layout_story_profile.
     */
    public static class AddPostUploadsViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_ProfileImage;


        public AddPostUploadsViewHolder(View itemView) {
            super(itemView);
            iv_ProfileImage = itemView.findViewById(R.id.iv_ProfileImage);
        }

    }

}
