/*
 * Lists chat conversations. Each row shows the partner's avatar, a bold name followed by the
 * @username, the time, the last message and an unread-count badge. Row taps and taps on the delete
 * view revealed by swiping are passed to the ChatInterface listener by position; the adapter
 * removes no rows itself. updateAdapter swaps in a new list and redraws every row.
 */
package com.alvolin.Adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvolin.Model.Chat;
import com.alvolin.R;
import com.zerobranch.layout.SwipeLayout;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {


    List<Chat.Data> chatList;
    Context context;
    ChatInterface listener;

    /**
     * The hosting screen implements this. The adapter only reports positions and leaves deletion
     * and navigation to that screen.
     */
    public interface ChatInterface {
        void deleteClick(int position);

        void itemClick(int position);
    }

    public ChatAdapter(List<Chat.Data> chatList, Context context, ChatInterface listener) {
        this.chatList = chatList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.raw_chat_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Chat.Data chat = chatList.get(position);
        // ic_empty_user stays in the avatar slot until Glide finishes loading.
        Glide.with(context).load(chat.avatar).placeholder(R.drawable.ic_empty_user).into(holder.profileImage);

        // The name is wrapped in bold and font tags so Html.fromHtml renders it styled, while the
        // " @" and username after it stay plain. Markup inside chat.name is parsed as well.
        holder.name.setText(Html.fromHtml("<b><font color='#000000'>"+chat.name+"</font></b>"+" @"+chat.username));

        holder.time.setText(chat.time);
        // last_message must be non-null, because the conversion below calls getBytes on it.
        String encodedText = chat.last_message;

        // Re-read the ISO-8859-1 bytes as UTF-8 text
        String message = new String(encodedText.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        // From API 24 the flagged overload is used; older releases only have the single-argument
        // form below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.message.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY
            ));
        } else {
            holder.message.setText(Html.fromHtml(message));
        }

        // The badge shows only when the count is neither "0" nor empty. For example, "3" shows 3.
        // new_messages must be non-null, or equals throws.
        if (!chat.new_messages.equals("0") && !chat.new_messages.equals("")) {
            holder.tvNewMsg.setText("" + chat.new_messages);
            holder.tvNewMsg.setVisibility(View.VISIBLE);
        } else {
            holder.tvNewMsg.setVisibility(View.GONE);
        }


        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swipe is closed before the listener runs. getAdapterPosition gives the row's
                // current index even if items have shifted since binding.
                holder.swipeLayout.close();
                listener.deleteClick(holder.getAdapterPosition());
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position captured at bind time, unlike the delete handler above.
                listener.itemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }


    /**
     * Caches each view of raw_chat_item once, including the SwipeLayout that hides the delete view
     * until the row is swiped.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage;
        TextView name;
        TextView message;
        TextView time;

        LinearLayout deleteLayout;
        ConstraintLayout root;
        SwipeLayout swipeLayout;
        TextView tvNewMsg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            name = itemView.findViewById(R.id.tvFirstLastName);
            tvNewMsg = itemView.findViewById(R.id.tvNewMsg);
            time = itemView.findViewById(R.id.tvTime);
            message = itemView.findViewById(R.id.tvLastMessage);
            deleteLayout = itemView.findViewById(R.id.right_view);
            root = itemView.findViewById(R.id.drag_item);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
        }
    }


    public void updateAdapter(List<Chat.Data> dataList) {
        // Stores the caller's reference rather than a copy. notifyDataSetChanged then rebinds
        // every row, since no per-item differences are computed.
        this.chatList = dataList;
        notifyDataSetChanged();
    }
}
