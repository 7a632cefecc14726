/*
 * Hosts two tabs, Notification and Mentioned, each a fragment in a ViewPager bound to a TabLayout.
 * onCreate first builds the navigation drawer from the stored user data, then fills the pager. The
 * pager and the delete-row views are public fields, and deleteNotification is a public method.
 * deleteNotification posts whatever parameters its caller gives to delete_notifs and shows the
 * server's message as a toast.
 */
package com.alvolin.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.alvolin.Adapter.ViewPagerAdapter;
import com.alvolin.Fragment.MentionedFragment;
import com.alvolin.Fragment.NotificationFragement;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    /**
     * This instance's pager, freed with it.
     */
    public ViewPager viewPager;
    /**
     * Public, like viewPager, so code that holds this activity can reach the delete-row views.
     */
    public RelativeLayout r1Delete;
    public ImageView ivDelete;
    public TextView tvDeleteItem;
    ImageView img_notification;
    TabLayout tabLayout;
    private ViewPagerAdapter adapter;
    /**
     * setupTabIcons reads index 0 and index 1, matching the order in which onCreate adds the
     * fragments.
     */
    private int[] tabIcons = {
            R.drawable.ic_select_notification_black,
            R.drawable.ic_mentioned,

    };
    DrawerLayout drawer;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        HashMap<String, String> userDetails = Utils.getUserData(NotificationActivity.this, getApplicationContext());
        Utils.getNavigationBar(NotificationActivity.this, drawer, String.valueOf(userDetails.get("name")), String.valueOf(userDetails.get("user_name")), String.valueOf(userDetails.get("profile_picture")), String.valueOf(userDetails.get("follower_count")), String.valueOf(userDetails.get("following_count")), String.valueOf(userDetails.get("post_count")));

        getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);


        viewPager = findViewById(R.id.view_pager);
        r1Delete = findViewById(R.id.r1Delete);
        ivDelete = findViewById(R.id.ivDelete);
        tvDeleteItem = findViewById(R.id.tvDeleteItem);
        tabLayout = findViewById(R.id.tabs);
        img_notification = findViewById(R.id.img_notification);
        // The order of the addFragment calls fixes the tab indexes: Notification is page 0 and
        // Mentioned is page 1. Both are added before setAdapter, so the pager starts with both
        // pages.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new NotificationFragement(), "Notification");
        adapter.addFragment(new MentionedFragment(), "Mentioned");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Posted to this thread's Handler, so the page change runs after onCreate returns rather
        // than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0, true);
            }
        });

        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(NotificationActivity.this, SearchPeopleActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
        });

    }




    /**
     * getTabAt returns null for a missing index, so this needs both tabs to exist and must run
     * after setupWithViewPager.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);

    }


    /**
     * The same interstitial flow as MessageActivity.loadInterstitial, using the inter_ad_notify ad
     * unit. The progress dialog is stopped when the load fails, when the ad is dismissed or when
     * it fails to show.
     */
    private void loadInterstitial() {
        Utils.displayProgressDialog(this);
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,getString(R.string.inter_ad_notify), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;

                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(NotificationActivity.this);
                        } else {
                            Log.d("TAG", "The interstitial ad wasn't ready yet.");
                        }
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                Utils.stopProgressDialog();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                                Utils.stopProgressDialog();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                        Utils.stopProgressDialog();
                    }
                });
    }


    /**
     * The caller must supply everything delete_notifs needs, because this method adds nothing to
     * params.
     */
    public void deleteNotification(HashMap<String, String> params) {
        Log.w("Params :", "" + params);

        new WebRequest().postMethod(NotificationActivity.this,"delete_notifs", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        Log.w("Reponse", "" + jsonObject1);
                        // Both message and data must be present. If either key is missing, or data
                        // is not an array, the JSONException skips the toast and only a log line
                        // is written.
                        String message = jsonObject1.getString("message");
                        jsonObject1.getJSONArray("data");

                        Toast.makeText(NotificationActivity.this, "" + message, Toast.LENGTH_SHORT).show();



                    } catch (JSONException e) {
                        Log.w("ErrorMessage", "" + e.getMessage());

                    }
                }

            }
        });

    }
}
