/*
 * Turns incoming push data messages into system notifications whose tap opens a screen chosen by
 * the message type. onMessageReceived reads the data map, picks a target id by "type", and for
 * chat messages also parses a nested JSON string into fields, then hands everything to
 * showNotification. That method builds the launch intent, creates the notification channel on
 * Android O and later, and posts the notification. The target id also serves as the PendingIntent
 * request code and the notification id, so it must parse as an integer for every type.
 */
package com.alvolin.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvolin.Activity.CommentActivity;
import com.alvolin.Activity.ConversationActivity;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Activity.SplashScreen;
import com.alvolin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Only the chat_message branch sets these, and they persist on the service instance between
     * messages; avatar is read when building the conversation intent.
     */
    String name,avatar;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("FirebaseMessaging", "From: " + remoteMessage.getData());


        if (remoteMessage.getData() != null) {
            //getting the title and the body

            String channelId = remoteMessage.getData().get("android_channel_id");
            // The type values checked here must match those in showNotification, because that
            // method picks the launch screen from the same string.
            String type = remoteMessage.getData().get("type");

            String data="0";
            String body=remoteMessage.getData().get("body");
            // The title is passed on as showNotification's username parameter, where it becomes
            // both the notification title and the name extras.
            String title=remoteMessage.getData().get("title");

            // "reply" and "like" carry a post id, "visit" and "subscribe" a user id; any other
            // type leaves data "0" and opens SplashScreen.
            if(type.equals("reply")){
                data=remoteMessage.getData().get("post_id");
            }else if(type.equals("like")){
                data=remoteMessage.getData().get("post_id");
            }else if(type.equals("visit")){
                data=remoteMessage.getData().get("user_id");
            }else if(type.equals("subscribe")){
                data=remoteMessage.getData().get("user_id");
            }else if(type.equals("chat_message")){

                // The chat id, name and avatar come from a nested JSON string. name and avatar
                // live in fields so showNotification can read them, and they keep earlier
                // values if parsing fails.
                String chatMessage=remoteMessage.getData().get("chat_message");
                try {
                    JSONObject obj=new JSONObject(chatMessage);
                    // For a chat_message of {"user_id":"42","name":"x","avatar":"y"}, data becomes
                    // "42", which later becomes the request code and notification id 42.
                    data=obj.getString("user_id");
                    name=obj.getString("name");
                    avatar=obj.getString("avatar");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            //then here we can use the title and body to build a notification
            showNotification(channelId,data,body,type,title);

        }
    }


    /**
     * channelID should be the message's android_channel_id, and data must be numeric because each
     * PendingIntent and notification id is derived from it.
     */
    private void showNotification(String channelID,String data,String body,String type, String username) {
        Intent intent = new Intent(this,SplashScreen.class);
            if(type.equals("like") || type.equals("reply")){
            intent= new Intent(this, CommentActivity.class);
            intent.putExtra("thread_id",data);
        }else if(type.equals("chat_message")){
            intent= new Intent(this, ConversationActivity.class);
            // The conversation screen receives user_id as an int, while the profile branch below
            // passes it as a String; each receiving activity must read the matching type.
            intent.putExtra("user_id",Integer.parseInt(data));
            intent.putExtra("name",username);
            intent.putExtra("username",username);
            intent.putExtra("userImage",avatar);

        }else if(type.equals("subscribe") || type.equals("visit")){
            intent= new Intent(this, ProfileActivity.class);
            intent.putExtra("user_name",username);
            intent.putExtra("user_id",data);

        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(SplashScreen.class);
        stackBuilder.addNextIntent(intent);

        // From Android 12 (S) a PendingIntent must state its mutability, so this uses mutable
        // there and immutable on older versions.
        PendingIntent notificationPendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code is the target's id, so each post or user keeps its own
            // PendingIntent and FLAG_UPDATE_CURRENT only refreshes the one for the same target.
            notificationPendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            notificationPendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // On O and later the notification is only shown if a channel with this id exists, which
        // the block below ensures before notify is called.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelID)

                        .setSmallIcon(R.drawable.logo)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentTitle(username)
                        .setContentText(body)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true);

        notificationBuilder.setContentIntent(notificationPendingIntent);


        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(this);
        // Creating a channel whose id already exists keeps the user's chosen importance, so
        // repeated messages do not reset it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = "Alvolin";
            int importance = NotificationManager.IMPORTANCE_HIGH;


            NotificationChannel mChannel = new NotificationChannel(channelID, name, importance);
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);

            mNotifyMgr.createNotificationChannel(mChannel);
        }

        // A second like on post 7 replaces the first notification because both use id 7, and all
        // types that fall through to SplashScreen share id 0.
        mNotifyMgr.notify(Integer.parseInt(data), notificationBuilder.build());

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }





}
