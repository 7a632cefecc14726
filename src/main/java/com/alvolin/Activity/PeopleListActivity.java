/*
 * Shows the follower and following lists of the user whose id arrives in the userId extra, as two
 * tabs of a ViewPager. The from extra picks the opening tab. clickFollowButton posts a follow
 * request for code that holds this activity and updates the given button label from the response.
 */
package com.alvolin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alvolin.Adapter.ViewPagerAdapter;
import com.alvolin.Fragment.FollowerFragment;
import com.alvolin.Fragment.FollowingFragment;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleListActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    private ViewPagerAdapter adapter;
    DrawerLayout drawer;
    String userId;
    /**
     * Keeps the message of the most recent follow response. It starts as an empty string, so it is
     * never null when read.
     */
    String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_list);
        HashMap<String, String> userDetials = Utils.getUserData(PeopleListActivity.this, getApplicationContext());
        Utils.getNavigationBar(PeopleListActivity.this,drawer,String.valueOf(userDetials.get("name")),String.valueOf(userDetials.get("user_name")),String.valueOf(userDetials.get("profile_picture")),String.valueOf(userDetials.get("follower_count")),String.valueOf(userDetials.get("following_count")),String.valueOf(userDetials.get("post_count")));

        Intent intent = getIntent();
       String from = intent.getStringExtra("from");
        userId = intent.getStringExtra("userId");

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);
         adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of the addFragment calls sets the tab indexes used below: Follower is 0 and
        // Following is 1.
        adapter.addFragment(FollowerFragment.newInstance(userId), "Follower");
        adapter.addFragment(FollowingFragment.newInstance(userId), "Following");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // If the from extra is missing, from is null and equals throws, so callers must send it.
        // "followers" opens tab 0; any other value opens tab 1.
        if(from.equals("followers")){
            viewPager.setCurrentItem(0, true);
        }else {
            viewPager.setCurrentItem(1, true);
        }


    }
    /**
     * Returns whatever message holds when this method returns. The listener updates message,
     * shows the toast and labels the row's button "Requested" when the response arrives.
     */
    public String clickFollowButton(String url, HashMap<String, String> params, final TextView label) {
        Log.w("Params :", "" + params);

        // url names the endpoint, and params are posted exactly as given.
        new WebRequest().postMethod(PeopleListActivity.this,url, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        Log.w("Response", "" + jsonObject1);
                        message = jsonObject1.getString("message");
                        Log.w("message", "" + message);
                        JSONObject data_object = jsonObject1.getJSONObject("data");
                        boolean follow = data_object.getBoolean("follow");
                        Log.w("follow", "" + follow);

                    } catch (JSONException e) {
                        Log.w("ErrorMessage", "" + e.getMessage());
                    }
                    // The toast shows even when parsing failed, using whatever message held
                    // before. The label changes to "Requested" only for that exact server message.
                    Toast.makeText(PeopleListActivity.this, message, Toast.LENGTH_SHORT).show();
                    if (message.equals("Subscription request sent successfully")) {
                        label.setText("Requested");
                    }
                }

            }
        });

        return message;
    }
}
