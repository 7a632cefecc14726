/*
 * Shows notifications in a RecyclerView and handles taps on the rows. Each bind loads the avatar
 * with Glide as a circle, fills the name, subject and time, and colours the row by whether it is
 * chosen. The selected list is shared by the click listeners, the row colours and choose(), so a
 * non-empty choice turns every tap into a toggle. choose() drives NotificationActivity's delete
 * bar, and its delete button makes one server call per chosen row before dropping those rows from
 * data. The context must be a NotificationActivity once a row is chosen, because choose() casts
 * it.
 */
package com.alvolin.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.alvolin.Activity.CommentActivity;
import com.alvolin.Activity.NotificationActivity;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Helper.Utils;
import com.alvolin.Model.Notification;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Notification rows: avatar, name, subject and time. A tap opens the post the notification is
 * about (a mention, like, reply or repost), or else the person's profile. A long tap chooses
 * rows; while rows are chosen, taps choose too and NotificationActivity's delete bar sends them
 * to delete_notifs.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private Activity context;
    private ArrayList<Notification> data;
    private int layout;
    private String type, authToken;
    /**
     * Rows chosen for deletion, matched with Notification's equals, which Notification does not
     * override, so a row matches only its own object.
     */
    private ArrayList<Notification> selected = new ArrayList<>();
    /**
     * Subjects whose userIdOrPostId is a post id; a tap on one of these rows opens CommentActivity
     * with that id as thread_id.
     */
    private static final List<String> POST_SUBJECTS = Arrays.asList("like", "reply", "mention", "repost");

    /**
     * data is kept by reference, so the removals in choose() also change the caller's list. When
     * type equals "mentioned", every tap goes to the post view, whatever the subject.
     */
    public NotificationAdapter(Activity context, ArrayList<Notification> data, int layout, String type, String authToken) {
        this.context = context;
        this.data = data;
        this.layout = layout;
        this.type = type;
        this.authToken = authToken;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the layout id
        // comes from the constructor.
        View view = LayoutInflater.from(context).inflate(layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final Notification notification = data.get(position);

        RequestOptions requestOptions = Utils.requstOption(context, false, true);
        Glide.with(context)
                .load(notification.getAvatar())
                .apply(requestOptions)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.ivImage);
        viewHolder.tvName.setText(notification.getName());
        viewHolder.tvSubject.setText(notification.getSubject());
        viewHolder.tvTime.setText(notification.getTime());
        // Holders are reused, so each bind must set both colours: without the WHITE branch, a row
        // that was grey would stay grey for another notification.
        viewHolder.itemView.setBackgroundColor(selected.contains(notification) ? Color.parseColor("#DDDDDD") : Color.WHITE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once any row is chosen, a tap grows or shrinks the choice instead of opening
                // anything.
                if (!selected.isEmpty()) {
                    choose(notification);
                } else if (type.equals("mentioned") || POST_SUBJECTS.contains(notification.getSubject())) {
                    // Example: subject "like" with userIdOrPostId "42" opens CommentActivity with
                    // thread_id "42". In the "mentioned" list, every row takes this branch.
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("thread_id", notification.getUserIdOrPostId());
                    context.startActivity(intent);
                } else {
                    // Any other subject (subscribe, follow_request, ...) is about the person.
                    Intent intent = new Intent(context, ProfileActivity.class);
                    // In this branch userIdOrPostId is read as the person's user id.
                    intent.putExtra("user_name", notification.getUsername());
                    intent.putExtra("user_id", notification.getUserIdOrPostId());
                    context.startActivity(intent);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                choose(notification);
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
    }

    /**
     * Adds or removes a row from the choice and shows the delete bar while any row is chosen.
     */
    private void choose(Notification notification) {
        if (selected.contains(notification)) {
            selected.remove(notification);
        } else {
            selected.add(notification);
        }
        // Redraws every row so that the toggled row's background follows selected.
        notifyDataSetChanged();
        // Throws ClassCastException if the adapter runs in any other activity.
        final NotificationActivity activity = (NotificationActivity) context;
        if (selected.isEmpty()) {
            activity.r1Delete.setVisibility(View.GONE);
            return;
        }
        activity.r1Delete.setVisibility(View.VISIBLE);
        activity.tvDeleteItem.setText(selected.size() + " selected");
        // The listener is set again on every choice. It reads selected only when pressed, so it
        // acts on the choice at that moment. Example: three chosen rows give three
        // deleteNotification calls, each with a single id.
        activity.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete_notifs takes one "id" (without one it deletes them all).
                for (Notification n : selected) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("session_id", authToken);
                    params.put("id", n.getId());
                    activity.deleteNotification(params);
                }
                data.removeAll(selected);
                // Cleared only after removeAll, which needs the chosen rows to know what to drop
                // from data.
                selected.clear();
                notifyDataSetChanged();
                activity.r1Delete.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binds reuse them without searching
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvName, tvSubject, tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_ProfileImage);
            tvName = itemView.findViewById(R.id.tvName);
            tvSubject = itemView.findViewById(R.id.tvSubject);
            tvTime = itemView.findViewById(R.id.tvTime);
        }
    }
}
