/*
 * Binds a list of Follow entries to RecyclerView rows, each showing the entry's avatar through
 * Glide, with an empty-user placeholder, and its name. The caller supplies the row layout, which
 * must contain the tvUserName and iv_ProfileImage views the holder looks up once per created row.
 * Tapping a row starts ProfileActivity with that entry's name and id as the user_name and user_id
 * extras.
 */
package com.alvolin.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Model.Follow;
import com.alvolin.R;

import java.util.List;

public class OnlineChatUserAdapter extends RecyclerView.Adapter<OnlineChatUserAdapter.ViewHolder> {

    private List<Follow> data;
    private Activity context;
    private int layout;

    /**
     * Keeps the caller's list itself, so later changes to it show only after the caller notifies
     * the adapter. layout is the resource inflated for every row.
     */
    public OnlineChatUserAdapter(Activity context, List<Follow> data, int layout) {
        this.context = context;
        this.data = data;
        this.layout = layout;
    }

    @NonNull
    @Override
    public OnlineChatUserAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OnlineChatUserAdapter.ViewHolder holder, int position) {
        final Follow follow = this.data.get(position);
        Glide.with(this.context).load(follow.getAvatar()).placeholder(R.drawable.ic_empty_user).into(holder.iv_ProfileImage);
        holder.tvUserName.setText(follow.getName());

        // A new listener is set on each bind and captures this row's Follow, so a recycled row
        // opens the profile of the entry it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("user_name", follow.getName());
                intent.putExtra("user_id", follow.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_ProfileImage;
        TextView tvUserName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvUserName = itemView.findViewById(R.id.tvUserName);
            iv_ProfileImage = itemView.findViewById(R.id.iv_ProfileImage);
        }
    }
}
