/*
 * Builds drawer rows from two parallel lists, titles and icons, which must match in length and
 * order; getCount follows titles, so a shorter icon list fails in getView. Each row's click
 * handler picks its screen by position rather than by title, so the mapping holds only while the
 * lists keep that order. The last row signs out by wiping USER_PREF and restarting at
 * LoginActivity in a new task.
 */
package com.alvolin.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvolin.Activity.AboutUsActivity;
import com.alvolin.Activity.BookmarkActivity;
import com.alvolin.Activity.HomeActivity;
import com.alvolin.Activity.LoginActivity;
import com.alvolin.Activity.MessageActivity;
import com.alvolin.Activity.PrivacyPolicyActivity;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.R;

import java.util.ArrayList;

/**
 * The drawer's rows, in the order Utils adds them: Home, Message, Bookmark, Profile, Support,
 * Privacy Policy, Logout. A tap opens the row's screen.
 */
public class NavAdapter extends BaseAdapter {
    /**
     * Starts the screens and owns the preferences used for logout; context is used only to inflate
     * rows.
     */
    private Activity activity;
    private Context context;
    private ArrayList<String> titles;
    private ArrayList<Drawable> icons;

    public NavAdapter(Activity activity, Context context, ArrayList<String> titles, ArrayList<Drawable> icons) {
        this.activity = activity;
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Each item is its title string, and its id below is simply its position.
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, and a new one is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_nav_item, parent, false);
        }
        ImageView ivNavIcon = convertView.findViewById(R.id.ivNavIcon);
        TextView tvNavTitle = convertView.findViewById(R.id.tvNavTitle);
        ivNavIcon.setImageDrawable(icons.get(position));
        tvNavTitle.setText(titles.get(position));

        // A new listener is set on every bind, replacing the one from the row this view showed
        // before, so a recycled view opens the screen for its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("NavItem", "" + titles.get(position));
                // A position above 6 matches no case, so tapping it does nothing beyond the log
                // line.
                switch (position) {
                    case 0:
                        // Screens are pushed without flags, so the activity that owns the drawer
                        // stays underneath them.
                        activity.startActivity(new Intent(activity, HomeActivity.class));
                        break;
                    case 1:
                        activity.startActivity(new Intent(activity, MessageActivity.class));
                        break;
                    case 2:
                        activity.startActivity(new Intent(activity, BookmarkActivity.class));
                        break;
                    case 3:
                        // No extras: ProfileActivity shows the signed-in user.
                        activity.startActivity(new Intent(activity, ProfileActivity.class));
                        break;
                    case 4:
                        activity.startActivity(new Intent(activity, AboutUsActivity.class));
                        break;
                    case 5:
                        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
                        break;
                    case 6:
                        // The same sign-out as the "Unauthorized Access" dialog in Utils.
                        SharedPreferences pref_logout = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref_logout.edit();
                        // Clearing removes every key, auth_token included, so no session is left
                        // for the next screen to read.
                        editor.clear();
                        editor.commit();
                        Intent i = new Intent(activity, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK drops every signed-in screen, so back from
                        // login cannot return to them.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);
                        break;
                }
            }
        });
        return convertView;
    }
}
