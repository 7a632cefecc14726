/*
 * Shows a list of hashtags in a RecyclerView in one of two row layouts, and opens SearchActivity
 * for a hashtag when its text is tapped. The layout id given to the constructor decides which
 * views the Holder looks up and which views onBindViewHolder fills. Both checks compare against
 * raw_hashtag_layout, so they must stay in step or binding reaches views that were never found.
 * Rows read HashtagData from the list passed in, which the adapter keeps by reference.
 */
package com.alvolin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Activity.SearchActivity;
import com.alvolin.Model.HashtagData;
import com.alvolin.R;

import java.util.ArrayList;

public class HashtagAdapter extends RecyclerView.Adapter<HashtagAdapter.Holder> {
    Context mContext;
    ArrayList<HashtagData> arr_hashtag;
    /**
     * Row layout inflated for every item: raw_hashtag_layout selects the hashtag-with-count row,
     * and any other id selects the single text row styled below.
     */
    int layout;

    public HashtagAdapter(Context context, ArrayList<HashtagData> arr_hashtag, int layout) {
        this.mContext = context;
        this.arr_hashtag = arr_hashtag;
        this.layout = layout;
    }

    @NonNull
    @Override
    public HashtagAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(layout, parent, false);
        return new HashtagAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HashtagAdapter.Holder holder, int position) {
        HashtagData data = arr_hashtag.get(position);

        if(layout == R.layout.raw_hashtag_layout){
            holder.mTvHashtag.setText(data.getHashtag());
            // The total is appended to fixed text, so a total of 12 shows as "12 Post".
            holder.mTvHashPostCount.setText(data.getTotal()+" Post");
        }else{
            holder.text_menu_drwaer.setText(data.getHashtag());
            holder.text_menu_drwaer.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.text_menu_drwaer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Below API 26 the Title style is not applied, and the text keeps the appearance from
            // the layout plus the color and alignment set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                holder.text_menu_drwaer.setTextAppearance(R.style.Title);
            }
        }

        // Only the views of the inflated layout are bound in the holder
        TextView hashtagView = layout == R.layout.raw_hashtag_layout ? holder.mTvHashtag : holder.text_menu_drwaer;
        hashtagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hashtag is read from the data captured when this row was bound, so the
                // search uses that row's tag.
                String tag = data.getHashtag();
                Intent intent = new Intent(mContext, SearchActivity.class);
                // SearchActivity receives the source as "from" and the hashtag text as "value".
                intent.putExtra("from", "PostData");
                intent.putExtra("value", tag);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arr_hashtag.size();
    }

    /**
     * Inner (non-static) class so the constructor can read the adapter's layout field and find
     * only the views that exist in that layout.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private TextView text_menu_drwaer;
        private ImageView mIvProfileImage;
        private TextView mTvHashtag, mTvHashPostCount;
        
        public Holder(@NonNull View itemView) {
            super(itemView);
            if(layout == R.layout.raw_hashtag_layout){
                mIvProfileImage = itemView.findViewById(R.id.iv_ProfileImage);
                mTvHashtag = itemView.findViewById(R.id.tvHashtag);
                mTvHashPostCount= itemView.findViewById(R.id.tvHashPostCount);
            }else{
                text_menu_drwaer = itemView.findViewById(R.id.text_menu_drwaer);
            }

        }
    }
}
