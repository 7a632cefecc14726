/*
 * Fills ListView rows of tweet_row from Tweet items through ArrayAdapter. It reuses a passed-in
 * row when there is one and inflates a new row only when convertView is null. Views are looked up
 * on every call rather than cached, and every field is set again, so a reused row shows only the
 * current tweet.
 */
package com.alvolin.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvolin.Model.Tweet;
import com.alvolin.R;

import java.util.ArrayList;

public class TweetAdapter extends ArrayAdapter<Tweet> {

    public TweetAdapter(Context context, int resource) {
        super(context, resource);
    }

    public TweetAdapter(Context context, int resource, ArrayList<Tweet> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Tweet tweet = getItem(position);

        // ListView passes back a scrapped row as convertView when it can. Inflating with
        // attachToRoot false lets the list add the row itself.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.tweet_row, parent, false);
        }

        TextView name = convertView.findViewById(R.id.name);
        TextView handle = convertView.findViewById(R.id.handle);
        TextView min = convertView.findViewById(R.id.min);
        TextView content = convertView.findViewById(R.id.content);
        TextView conImg = convertView.findViewById(R.id.conImg);
        ImageView profImg = convertView.findViewById(R.id.profImg);

        TextView comment = convertView.findViewById(R.id.txtComment);
        TextView rt = convertView.findViewById(R.id.txtRT);
        TextView like = convertView.findViewById(R.id.txtLike);

        name.setText(tweet.getName());
        handle.setText(tweet.getHandle());
        min.setText(tweet.getMinutes());
        content.setText(tweet.getContent());
        // getProf must be a drawable resource id, because setImageResource treats the int as one.
        profImg.setImageResource(tweet.getProf());

        // String.valueOf keeps the counts from being read as string resource ids by setText.
        comment.setText(String.valueOf(tweet.getComment()));
        rt.setText(String.valueOf(tweet.getRt()));
        like.setText(String.valueOf(tweet.getLike()));

        // setBackgroundTintList exists only from API 21, so older devices skip the tint.
        // Color.parseColor throws IllegalArgumentException if getConImg is not a color string it
        // understands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            conImg.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(tweet.getConImg())));
        }
        return convertView;
    }
}
