/*
 * Robolectric tests for the notifications screen and push messages. Users are created and act
 * through server calls such as likes, follows, posts and replies, and then the signed-in user
 * opens NotificationActivity. The tests check its list rows, paging, mentions tab, selection
 * delete bar, and which activity a tap starts. The push test passes RemoteMessage maps straight to
 * the messaging service and reads the posted Notification back from the shadow
 * NotificationManager, using an id taken from the payload. It then fires the notification's
 * content intent and checks the started activity and its extra.
 */
package com.alvolin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Activity.CommentActivity;
import com.alvolin.Activity.ConversationActivity;
import com.alvolin.Activity.NotificationActivity;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Activity.SearchPeopleActivity;
import com.alvolin.Activity.SplashScreen;
import com.alvolin.Services.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static com.alvolin.SearchTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issues 11 and 17: the notifications screen and push notifications, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTestBase {

    /**
     * Has user like postId through the like_post call, passing the user's auth_token as
     * session_id; the post's author then gets a like notification, which the tests below count on.
     */
    private static void like(JSONObject user, String postId) throws Exception {
        call("like_post", "session_id", user.getString("auth_token"), "post_id", postId);
    }

    /**
     * The notifications RecyclerView is on page 0 of view_pager; the mentions list is on page 1
     * under recyclerview_mention.
     */
    private static RecyclerView notifications(NotificationActivity activity) {
        return list(activity, R.id.view_pager, 0, R.id.recyclerview_notification);
    }

    @Test
    public void notificationsListNewestFirstPageAndMentions() throws Exception {
        JSONObject bob = newUser("Bob"), ann = newUser("Ann"), cat = newUser("Cat");
        signIn(bob);
        // With no activity yet, both pages show their ivNoData_Found view, reached through each
        // list's parent, and no dialog is open.
        NotificationActivity none = open(NotificationActivity.class, null);
        for (int page = 0; page < 2; page++) {
            View list = list(none, R.id.view_pager, page, page == 0 ? R.id.recyclerview_notification : R.id.recyclerview_mention);
            assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.ivNoData_Found).getVisibility());
        }
        assertEquals(List.of(), dialogs());

        // 21 likes plus one follow make 22 rows on the notifications page, while the mention goes
        // only to the mentions tab; the first load shows 20, so the last 2 need a second page.
        for (int i = 1; i <= 21; i++) like(ann, post(bob, "Note " + i));
        call("follow", "session_id", cat.getString("auth_token"), "user_id", bob.getString("user_id"));
        post(ann, "Hello @" + bob.getString("user_name"));
        NotificationActivity activity = open(NotificationActivity.class, null);
        RecyclerView list = notifications(activity);
        assertEquals(20, list.getAdapter().getItemCount());
        // Newest first: Cat's follow came after all of Ann's likes, so it heads the list as a
        // subscribe row, with Ann's latest like below it.
        assertEquals(List.of("Cat Tester", "subscribe"), shown(row(list, 0)).subList(0, 2));
        assertEquals(List.of("Ann Tester", "like"), shown(row(list, 1)).subList(0, 2));
        // After endTwice the count is 22, the first 20 plus the 2 left, with nothing loaded twice;
        // one more scroll to the end finds no further page and leaves the count at 22.
        endTwice(list);
        assertEquals(22, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(22, list.getAdapter().getItemCount());

        selectTab(activity, R.id.tabs, 1);
        List<List<String>> mentions = rows(list(activity, R.id.view_pager, 1, R.id.recyclerview_mention));
        assertEquals(1, mentions.size());
        assertEquals(List.of("Ann Tester", "mention"), mentions.get(0).subList(0, 2));

        // after paging, each page's view made anew lists its first rows again, once
        remake(activity, page(activity, R.id.view_pager, 0));
        remake(activity, page(activity, R.id.view_pager, 1));
        // Only the first page is listed again: 20 rows, not 22 or 40, and the mentions page keeps
        // its single row.
        assertEquals(20, notifications(activity).getAdapter().getItemCount());
        assertEquals(1, list(activity, R.id.view_pager, 1, R.id.recyclerview_mention).getAdapter().getItemCount());
    }

    @Test
    public void aTappedRowOpensItsThreadOrProfile() throws Exception {
        JSONObject bob = newUser("Bob"), ann = newUser("Ann");
        String thread = post(bob, "Look at this");
        // Ann's reply comes before her follow, so the follow is row 0 and opens Ann's profile, and
        // the reply is row 1 and opens the thread in CommentActivity.
        call("publish_post", "session_id", ann.getString("auth_token"), "thread_id", thread, "post_text", "Nice");
        call("follow", "session_id", ann.getString("auth_token"), "user_id", bob.getString("user_id"));
        signIn(bob);
        NotificationActivity activity = open(NotificationActivity.class, null);
        RecyclerView list = notifications(activity);
        row(list, 0).performClick();
        assertEquals(ann.getString("user_id"), next(activity, ProfileActivity.class).getStringExtra("user_id"));
        row(list, 1).performClick();
        assertEquals(thread, next(activity, CommentActivity.class).getStringExtra("thread_id"));
    }

    @Test
    public void chosenRowsShowTheDeleteBarAndAreDeleted() throws Exception {
        JSONObject bob = newUser("Bob"), ann = newUser("Ann");
        for (int i = 1; i <= 3; i++) like(ann, post(bob, "Post " + i));
        signIn(bob);
        NotificationActivity activity = open(NotificationActivity.class, null);
        RecyclerView list = notifications(activity);
        // A long click starts selection and shows the r1Delete bar with its count; after that, a
        // plain click on another row adds it to the selection instead of opening it.
        row(list, 0).performLongClick();
        pause();
        assertEquals(List.of("1 selected"), shown(activity.r1Delete));
        row(list, 1).performClick();
        pause();
        assertEquals(List.of("2 selected"), shown(activity.r1Delete));
        // Deleting the two chosen rows leaves 1 of the 3 likes; the toast marks the end of the
        // call, after which the bar is hidden, and a freshly opened NotificationActivity also
        // loads 1 row, so the delete reached the server.
        activity.ivDelete.performClick();
        waitUntil(() -> "Notifications deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.r1Delete.getVisibility());
        assertEquals(1, notifications(open(NotificationActivity.class, null)).getAdapter().getItemCount());
    }

    @Test
    public void topBarIconOpensPeopleSearch() throws Exception {
        signIn(newUser("Bob"));
        NotificationActivity activity = open(NotificationActivity.class, null);
        // The img_notification icon in the top bar starts SearchPeopleActivity, not another
        // notifications screen.
        activity.findViewById(R.id.img_notification).performClick();
        next(activity, SearchPeopleActivity.class);
    }

    @Test
    public void pushPostsANotificationThatOpensItsTarget() throws Exception {
        JSONObject bob = newUser("Bob"), ann = newUser("Ann");
        String postId = post(bob, "Pushed"), annId = ann.getString("user_id");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Each row holds the type, the payload key and value, the activity a tap should open, and
        // its extra's key and expected value; for chat_message the payload is JSON and the
        // expected user_id extra is an int, so push[5].toString() still gives the notification id.
        Object[][] pushes = {
                {"reply", "post_id", postId, CommentActivity.class, "thread_id", postId},
                {"like", "post_id", postId, CommentActivity.class, "thread_id", postId},
                {"visit", "user_id", annId, ProfileActivity.class, "user_id", annId},
                {"subscribe", "user_id", annId, ProfileActivity.class, "user_id", annId},
                {"chat_message", "chat_message", "{\"user_id\":\"" + annId + "\",\"name\":\"Ann Tester\",\"avatar\":\"a.png\"}",
                        ConversationActivity.class, "user_id", Integer.parseInt(annId)}};
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Object[] push : pushes) {
            // android_channel_id names the channel the notification is posted to, and the
            // assertions below expect that channel to exist with the name Alvolin.
            service.onMessageReceived(new RemoteMessage(Map.of("android_channel_id", "alvolin", "type", (String) push[0],
                    "title", "Ann Tester", "body", "Ann sent a " + push[0], (String) push[1], (String) push[2])));
            // The notification id is the post or user id from the payload; for example, post 7 is
            // posted as notification 7, so pushes about different ids each keep their own
            // notification.
            Notification notification = shadowOf(manager).getNotification(Integer.parseInt(push[5].toString()));
            assertEquals("alvolin", notification.getChannelId());
            assertEquals("Alvolin", manager.getNotificationChannel("alvolin").getName());
            assertEquals("Ann Tester: Ann sent a " + push[0], shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
            // Sending the content intent starts the target activity, which the shadow application
            // records as the next started activity.
            notification.contentIntent.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) push[3]).getName(), opened.getComponent().getClassName());
            assertEquals(push[5], opened.getExtras().get((String) push[4]));
        }

        // an older like's notification still opens its own post after a reply to another; a type not listed opens SplashScreen
        String liked = post(bob, "Liked"), replied = post(bob, "Replied");
        service.onMessageReceived(new RemoteMessage(Map.of("android_channel_id", "alvolin", "type", "like", "title", "Ann Tester", "body", "Ann liked", "post_id", liked)));
        // The like's PendingIntent is taken before the reply to another post is pushed, so this
        // checks that the later notification doesn't change which thread the earlier tap opens.
        PendingIntent likeTap = shadowOf(manager).getNotification(Integer.parseInt(liked)).contentIntent;
        service.onMessageReceived(new RemoteMessage(Map.of("android_channel_id", "alvolin", "type", "reply", "title", "Ann Tester", "body", "Ann replied", "post_id", replied)));
        likeTap.send();
        assertEquals(liked, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("thread_id"));
        // story_view carries neither post_id nor user_id, so its notification is found under id 0.
        service.onMessageReceived(new RemoteMessage(Map.of("android_channel_id", "alvolin", "type", "story_view", "title", "Ann Tester", "body", "Ann saw your story")));
        shadowOf(manager).getNotification(0).contentIntent.send();
        assertEquals(SplashScreen.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
