/*
 * Renders a chat conversation in a RecyclerView with four kinds of row: text or image, each on the
 * left or the right side. getItemViewType picks the kind from each Message.Data, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder casts the holder
 * back by its view type and calls its bind. Left rows show the single userImage avatar given to
 * the constructor, right rows show a seen label, and every row reports long presses to the
 * ConversationListener. notifyData and updateAdapter swap in a new list and redraw all rows.
 */
package com.alvolin.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.alvolin.Model.Message;
import com.alvolin.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    List<Message.Data> messageList;
    private static final int TYPE_MESSAGE_LEFT = 1;
    private static final int TYPE_MESSAGE_RIGHT = 2;
    private static final int TYPE_IMAGE_LEFT = 3;
    private static final int TYPE_IMAGE_RIGHT = 4;
    Context context;
    /**
     * Callback for the screen that owns the list; longPress receives the adapter position of the
     * row that was held.
     */
    public interface ConversationListener {
        void longPress(int position);
    }

    /**
     * Avatar URL shared by every left-side row, both text and image.
     */
    String userImage;

    ConversationListener listener;

    @Override
    public int getItemViewType(int position) {
        // media_type "none" means a text row and any other value an image row. side "left" picks
        // the left layout and every other value the right one. For example, media_type "none" with
        // side "right" gives TYPE_MESSAGE_RIGHT, which is 2.
        Message.Data message = messageList.get(position);
        if (message.media_type.equals("none")) {
            if (message.side.equals("left")) return TYPE_MESSAGE_LEFT;
            else return TYPE_MESSAGE_RIGHT;
        } else {
            if (message.side.equals("left")) return TYPE_IMAGE_LEFT;
            else return TYPE_IMAGE_RIGHT;
        }
    }

    public MessageAdapter(List<Message.Data> messageList, Context context, String userImage, ConversationListener listener) {
        this.messageList = messageList;
        this.context = context;
        this.userImage = userImage;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MESSAGE_LEFT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_message_left,
                    parent, false);
            return new LeftMessageViewHolder(view);
        } else if (viewType == TYPE_MESSAGE_RIGHT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_message_right,
                    parent, false);
            return new RightMessageViewHolder(view);

        } else if (viewType == TYPE_IMAGE_LEFT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_message_left_image,
                    parent, false);
            return new LeftImageViewHolder(view);
        } else if (viewType == TYPE_IMAGE_RIGHT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_message_right_image,
                    parent, false);
            return new RightImageViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message.Data message = messageList.get(position);
        // The switch uses the holder's own view type, which onCreateViewHolder paired with the
        // holder class, so each cast matches.
        switch (holder.getItemViewType()) {
            case TYPE_MESSAGE_LEFT:
                ((LeftMessageViewHolder) holder).bind(message);
                break;
            case TYPE_MESSAGE_RIGHT:
                ((RightMessageViewHolder) holder).bind(message);
                break;
            case TYPE_IMAGE_LEFT:
                ((LeftImageViewHolder) holder).bind(message);
                break;
            case TYPE_IMAGE_RIGHT:
                ((RightImageViewHolder) holder).bind(message);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    class LeftMessageViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage;
        TextView message, time;

        public LeftMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            message = itemView.findViewById(R.id.tvMessage);
            time = itemView.findViewById(R.id.tvDate);

        }

        void bind(Message.Data message) {
            // The text is turned back into bytes as ISO-8859-1 and decoded as UTF-8. This repairs
            // text whose UTF-8 bytes were read as Latin-1, so "Ã©" becomes "é". Any char above
            // U+00FF becomes '?' before decoding.
            String msg = new String(message.message.getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            // The message is rendered as HTML, so tags and entities in it are styled or decoded.
            // The two-argument form exists from API 24, and legacy mode matches the older call
            // used below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.message.setText(Html.fromHtml(msg,Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.message.setText(Html.fromHtml(msg));
            }
            time.setText(message.time);

            // The empty-user drawable shows while the shared avatar loads.
            Glide.with(context).load(userImage).placeholder(R.drawable.ic_empty_user).into(profileImage);

            // Each bind sets a new listener, which replaces the one from the row's previous use.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read at press time, so it follows moves since the bind; it
                    // can be RecyclerView.NO_POSITION (-1) while an update is pending.
                    listener.longPress(getAdapterPosition());

                    // Returning false leaves the long press unconsumed by this listener.
                    return false;
                }
            });
        }
    }

    private class RightMessageViewHolder extends RecyclerView.ViewHolder {
        TextView message, time, tvSeenStatus;

        public RightMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.tvMessage);
            time = itemView.findViewById(R.id.tvDate);
            tvSeenStatus = itemView.findViewById(R.id.tvSeenStatus);
        }

        void bind(Message.Data message) {
            String msg = new String(message.message.getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.message.setText(Html.fromHtml(msg,Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.message.setText(Html.fromHtml(msg));
            }
            time.setText(message.time);
            // seen is a string: "0" shows an empty label and any other value shows "seen".
            if (message.seen.equals("0")) {
                tvSeenStatus.setText("");
            } else {
                tvSeenStatus.setText("seen");
            }
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.longPress(getAdapterPosition());
                    return false;
                }
            });
        }
    }

    private class LeftImageViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage, image;
        TextView time;

        public LeftImageViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            image = itemView.findViewById(R.id.ivUser);
            time = itemView.findViewById(R.id.tvDate);

        }

        void bind(Message.Data message) {

            Glide.with(context).load(userImage).placeholder(R.drawable.ic_empty_user).into(profileImage);

            // The message's media_file is loaded into the image, with the empty-image drawable
            // shown while it loads.
            Glide.with(context).load(message.media_file).placeholder(R.drawable.empty_image).into(image);

            time.setText(message.time);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.longPress(getAdapterPosition());

                    return false;
                }
            });
        }
    }

    private class RightImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView time, tvSeenStatus;

        public RightImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivUser);
            time = itemView.findViewById(R.id.tvDate);
            tvSeenStatus = itemView.findViewById(R.id.tvSeenStatus);

        }

        void bind(Message.Data message) {

            Glide.with(context).load(message.media_file).placeholder(R.drawable.empty_image).into(image);

            time.setText(message.time);
            // Same seen rule as for text rows: "0" leaves the label empty.
            if (message.seen.equals("0")) {
                tvSeenStatus.setText("");
            } else {
                tvSeenStatus.setText("seen");
            }
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.longPress(getAdapterPosition());

                    return false;
                }
            });
        }
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds every row. Later edits to
     * the passed list reach the screen only after another notify.
     */
    public void notifyData(List<Message.Data> messageList) {
        this.messageList = messageList;
        notifyDataSetChanged();
    }

    void fullScreenDialog(String url) {
        Dialog settingsDialog = new Dialog(context,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.raw_layout_full_screen_dialog);

        Window window = settingsDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.8f);
        PhotoView imageView = settingsDialog.findViewById(R.id.photoView);
        Glide.with(context).load(url).placeholder(R.drawable.empty_image).into(imageView);

        settingsDialog.show();
    }

    /**
     * Has the same effect as notifyData: the adapter keeps the new list and redraws all rows.
     */
    public void updateAdapter(List<Message.Data> messageList) {
        this.messageList = messageList;
        notifyDataSetChanged();
    }
}
