/*
 * Drives the app's chat screens under Robolectric against the StubServer that AppTestBase starts.
 * Before each test two fresh users are signed up and Ann is signed in; each test seeds follows and
 * messages with direct server calls, opens MessageActivity or ConversationActivity, acts as a
 * person would, and checks both the rows on screen and what the server stores afterwards. Replies
 * arrive on other threads, so every check that follows a network action waits, either with the
 * looper's clock held (waitUntil, settle) or advancing (waitPolling) so the screens' timed polls
 * come due. Rows only exist after row() lays a list out at a fixed size.
 */
package com.alvolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvolin.Activity.ConversationActivity;
import com.alvolin.Activity.HomeActivity;
import com.alvolin.Activity.MessageActivity;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Activity.SearchPeopleActivity;
import com.alvolin.Helper.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Chat between two users a run makes: the chat list, a conversation, sending, deleting, the options menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

    /**
     * Both users are new in every test, so chats and unread counts start empty; me is the
     * signed-in user whose screens are shown and pal is the other side.
     */
    private JSONObject me, pal;

    /**
     * Runs before each test; signIn writes me into USER_PREF, so every screen built afterwards
     * acts as Ann.
     */
    @Before
    public void twoUsers() throws Exception {
        me = newUser("Ann");
        pal = newUser("Ben");
        signIn(me);
    }

    /**
     * Builds the send_message form: session and recipient first, then the extra pairs copied in
     * after them. For example, send(pal, me, "message", "Hi") yields six entries. The extras must
     * come in key/value pairs, because call reads them two at a time.
     */
    private JSONObject send(JSONObject from, JSONObject to, String... more) throws Exception {
        String[] kv = new String[4 + more.length];
        kv[0] = "session_id";
        kv[1] = from.getString("auth_token");
        kv[2] = "user_id";
        kv[3] = to.getString("user_id");
        System.arraycopy(more, 0, kv, 4, more.length);
        return call("send_message", kv);
    }

    /** Like waitUntil, but lets the looper's clock run, so the screens' timed polls fire. */
    private static void waitPolling(BooleanSupplier condition) {
        // Twenty seconds of wall clock, more than waitUntil's fifteen, because each round also has
        // to wait for a timed poll's network reply.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Unlike idle(), idleFor moves the looper's virtual clock 100 ms per round, so after
            // ten rounds a 1 s poll is due and after fifty a 5 s poll is due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                // The pause gives the network threads time to answer before the condition is
                // checked again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in time");
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out, so
     * findViewHolderForAdapterPosition would give null here without these two steps. The position
     * asked for must fall within the 1600 px height, or the holder is null and itemView throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sends a down event, ten moves on the straight line between the two points, and an up event,
     * 20 ms apart. For example, from y=10 to y=900 each move goes 89 px further, and the up comes
     * 220 ms after the down.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void chatListShowsChatsFollowersAndRefreshes() throws Exception {
        // Pal follows Ann first and ten more users follow after him, so Ann has eleven followers:
        // the online strip's first page shows ten, and the eleventh only arrives when the strip
        // pages on.
        call("follow", "session_id", pal.getString("auth_token"), "user_id", me.getString("user_id"));
        for (int i = 0; i < 10; i++) {
            JSONObject fan = newUser("Fan");
            call("follow", "session_id", fan.getString("auth_token"), "user_id", me.getString("user_id"));
        }
        // Two unread messages from the same sender make one chat row, showing the later text and
        // an unread count of 2.
        send(pal, me, "message", "Hello Ann");
        send(pal, me, "message", "Are you there?");

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView chats = activity.findViewById(R.id.rvChats);
        RecyclerView online = activity.findViewById(R.id.rvChatsOnline);
        // Only pal has written, so the chat list settles at one row; the follower strip settles at
        // ten, one page.
        waitUntil(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 1
                && online.getAdapter() != null && online.getAdapter().getItemCount() == 10);
        // Lets the screen's remaining startup requests finish before the rows are read.
        settle();
        // the interstitial never loads here; its failure path frees the screen
        assertFalse(Utils.dialog != null && Utils.dialog.isShowing());

        View chat = row(chats, 0);
        // The name cell joins the full name with "@" and the server's user_name for pal.
        assertEquals("Ben Tester @" + pal.getString("user_name"), text(chat, R.id.tvFirstLastName));
        assertEquals("Are you there?", text(chat, R.id.tvLastMessage));
        assertEquals("2", text(chat, R.id.tvNewMsg));
        assertFalse(text(chat, R.id.tvTime).isEmpty());

        // pull to refresh brings the newest message
        send(pal, me, "message", "Still here");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeReferesh);
        // A downward drag of 890 px from the top edge goes past the refresh distance, so the
        // layout enters its refreshing state.
        drag(swipe, 100, 10, 100, 900);
        assertTrue(swipe.isRefreshing());
        // Android ends the spinner's animation while drawing, and that end calls onRefresh;
        // Robolectric does not draw, so the test ends it as the frame would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected in View, so reflection needs setAccessible before the call.
        end.setAccessible(true);
        end.invoke(swipe.getChildAt(1));
        // The reload after the refresh brings the newest text into row 0; the unread count then
        // counts all three messages.
        waitPolling(() -> text(row(chats, 0), R.id.tvLastMessage).equals("Still here"));
        assertEquals("3", text(row(chats, 0), R.id.tvNewMsg));
        assertFalse(swipe.isRefreshing());

        // a tap on an online follower opens that profile
        row(online, 0).performClick();
        // Pal's row is first in the strip, and the profile intent carries his user_id.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(pal.getString("user_id"), profile.getStringExtra("user_id"));

        // the strip pages on to the 11th follower when scrolled to its end
        online.smoothScrollToPosition(9);
        // Scrolling to position 9, the last row of the first page, is what makes the strip request
        // the next page, which grows it from 10 to 11.
        waitPolling(() -> online.getAdapter().getItemCount() == 11);

        activity.findViewById(R.id.img_notification).performClick();
        assertEquals(SearchPeopleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the chat list and taps its first row, as a person does; answers the conversation screen. */
    private ConversationActivity openChat() {
        // Needs at least one chat on the server, or the wait fails after fifteen seconds.
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView chats = list.findViewById(R.id.rvChats);
        waitUntil(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() > 0);
        // The tap goes to the row's drag_item child, the same sliding part that
        // swipedChatRowIsDeleted moves.
        row(chats, 0).findViewById(R.id.drag_item).performClick();
        // Robolectric records the started intent without launching it, so the test builds the
        // conversation from that intent itself.
        return open(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Each open() replaces this controller, so a lifecycle call on it always acts on the
     * conversation opened last.
     */
    private ActivityController<ConversationActivity> shown;

    private ConversationActivity open(Intent intent) {
        shown = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        ConversationActivity chat = shown.get();
        RecyclerView messages = chat.findViewById(R.id.rvMessage);
        // The adapter is set once the first get_messages reply has arrived, so row counts read
        // afterwards come from the server.
        waitUntil(() -> messages.getAdapter() != null);
        return chat;
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The messages between the two users, as the server now holds them for {@code viewer}. */
    private static JSONArray stored(JSONObject viewer, JSONObject other) throws Exception {
        // A page of 200 from offset 0 covers every message a test creates. Fetching as viewer also
        // marks the other side's messages as seen, which
        // conversationShowsBothSidesSeenAndNewMessages relies on.
        return call("get_messages", "session_id", viewer.getString("auth_token"), "user_id", other.getString("user_id"),
                "offset_up", "0", "page_size", "200").getJSONArray("data");
    }

    @Test
    public void conversationShowsBothSidesSeenAndNewMessages() throws Exception {
        // Pal sends a text and an image, Ann answers with a text and an image, pal reads them, and
        // then Ann sends one more, which gives five rows in all.
        send(pal, me, "message", "Hi Ann");
        // An empty message with a gif_src is stored as an image message; the sender's profile
        // picture URL supplies the image.
        send(pal, me, "message", "", "gif_src", pal.getString("profile_picture"));
        send(me, pal, "message", "Hi Ben");
        send(me, pal, "message", "", "gif_src", me.getString("profile_picture"));
        // The reply is not used: reading the thread as pal marks Ann's two earlier messages seen,
        // so rows 2 and 3 show "seen" while row 4, sent afterwards, shows nothing.
        stored(pal, me);
        send(me, pal, "message", "Still there?");

        ConversationActivity chat = openChat();
        RecyclerView messages = chat.findViewById(R.id.rvMessage);
        assertEquals("Ben Tester", ((TextView) chat.findViewById(R.id.tvName)).getText().toString());
        assertEquals(5, count(messages));
        // Rows 0 and 1 are pal's, so they carry his avatar; the image row also has the ivUser
        // picture.
        View left = row(messages, 0), leftImage = row(messages, 1);
        assertEquals("Hi Ann", text(left, R.id.tvMessage));
        assertNotNull(left.findViewById(R.id.profile_image));
        assertNotNull(leftImage.findViewById(R.id.ivUser));
        assertNotNull(leftImage.findViewById(R.id.profile_image));
        assertEquals("Hi Ben", text(row(messages, 2), R.id.tvMessage));
        assertEquals("seen", text(row(messages, 2), R.id.tvSeenStatus));
        assertNotNull(row(messages, 3).findViewById(R.id.ivUser));
        assertEquals("seen", text(row(messages, 3), R.id.tvSeenStatus));
        assertEquals("Still there?", text(row(messages, 4), R.id.tvMessage));
        assertEquals("", text(row(messages, 4), R.id.tvSeenStatus));

        // the other user's status comes with the 5 s poll; a new message with the 1 s poll
        waitPolling(() -> ((TextView) chat.findViewById(R.id.tvUsername)).getText().toString().equals("Online"));
        send(pal, me, "message", "Yes, here");
        // The 1 s poll appends the new message at the end and leaves the earlier rows in place.
        waitPolling(() -> count(messages) == 6);
        assertEquals("Hi Ann", text(row(messages, 0), R.id.tvMessage));
        assertEquals("Yes, here", text(row(messages, 5), R.id.tvMessage));

        // cleared from Ann's other device, the next poll empties the screen
        call("clear_chat", "session_id", me.getString("auth_token"), "user_id", pal.getString("user_id"));
        // The chat is cleared on the server only; the open screen learns of it through its next
        // poll.
        waitPolling(() -> count(messages) == 0);

        // left by the back arrow, the screen polls no more: a later message stays unread
        chat.findViewById(R.id.ivBack).performClick();
        assertTrue(chat.isFinishing());
        // Drives the finished activity through pause, stop and destroy, the lifecycle a real
        // finish would run.
        shown.pause().stop().destroy();
        send(pal, me, "message", "Gone?");
        long later = SystemClock.uptimeMillis() + 3000;
        // Three seconds of looper time is more than the 1 s poll interval, so a poll still running
        // would have fetched the new message by now.
        waitPolling(() -> SystemClock.uptimeMillis() > later);
        settle();
        // One unread message on the server shows that no poll fetched "Gone?" after the screen was
        // destroyed.
        assertEquals("1", call("getcount", "session_id", me.getString("auth_token")).getString("messages"));
    }

    @Test
    public void sendTextImageAndGif() throws Exception {
        // One message from pal gives openChat a chat row to tap.
        send(pal, me, "message", "Send me things");
        ConversationActivity chat = openChat();
        RecyclerView messages = chat.findViewById(R.id.rvMessage);
        EditText field = chat.findViewById(R.id.etMessage);

        // Text that is only spaces counts as empty, so the send shows a toast and adds no row.
        field.setText("   ");
        chat.findViewById(R.id.ivSend).performClick();
        assertEquals("Enter Message", ShadowToast.getTextOfLatestToast());

        field.setText("Hello Ben");
        chat.findViewById(R.id.ivSend).performClick();
        // Two rows: pal's message and the sent one. The input field is cleared after the send.
        waitUntil(() -> count(messages) == 2);
        assertEquals("Hello Ben", text(row(messages, 1), R.id.tvMessage));
        assertEquals("", field.getText().toString());

        // a photo picked from the gallery: a real JPEG kept by the media provider, handed back as its content Uri
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting the row makes the media provider assign a file path, which is then read back
        // from the DATA column.
        Uri uri = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 150, 100);
        try (Cursor file = chat.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            file.moveToFirst();
            File path = new File(file.getString(0));
            path.getParentFile().mkdirs();
            // A real 300×200 JPEG is written at that path, so the app's upload reads real bytes
            // through the Uri.
            ImageIO.write(image, "jpg", path);
        }
        chat.findViewById(R.id.ivGallery).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the pick result to the screen's onActivityResult, as the gallery would on return.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitUntil(() -> count(messages) == 3);
        assertNotNull(row(messages, 2).findViewById(R.id.ivUser));
        // Index 2 is the third stored message, the photo just sent.
        JSONObject sent = stored(pal, me).getJSONObject(2);
        assertEquals("image", sent.getString("media_type"));
        BufferedImage arrived = ImageIO.read(new URL(sent.getString("media_file")));
        // The downloaded picture keeps 300×200, so it arrives at its original size.
        assertEquals(300, arrived.getWidth());
        assertEquals(200, arrived.getHeight());

        // a GIF chosen in the Giphy picker is sent at once and shown as pending until removed
        chat.findViewById(R.id.ivSelectGIF).performClick();
        // Runs the fragment transaction, so the picker dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment giphy = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("giphy_dialog");
        // In this picker, child 0 is the id field and child 1 the button that sends.
        ViewGroup picker = (ViewGroup) giphy.getView();
        ((EditText) picker.getChildAt(0)).setText("3o7TKSjRrfIPjeiVyM");
        picker.getChildAt(1).performClick();
        waitUntil(() -> count(messages) == 4);
        // The server stores the chosen GIF id as a GIF URL built from that id.
        assertEquals("https://i.giphy.com/media/3o7TKSjRrfIPjeiVyM/giphy.gif",
                stored(pal, me).getJSONObject(3).getString("media_file"));
        RecyclerView pending = chat.findViewById(R.id.recyclerViewUploads);
        assertEquals(1, count(pending));
        // Closing the only pending entry empties the strip and hides it.
        row(pending, 0).findViewById(R.id.imageViewClose).performClick();
        assertEquals(View.GONE, pending.getVisibility());
        assertEquals(0, count(pending));

        // a photo from a gallery that answers no file path, as newer devices do
        Robolectric.setupContentProvider(ThreadTest.MediaStoreStandIn.class, "media");
        ThreadTest.pick(chat, R.id.ivGallery, ThreadTest.file("green.png", ThreadTest.png(0x00FF00)), null);
        waitUntil(() -> count(messages) == 5);
        assertEquals("image", stored(pal, me).getJSONObject(4).getString("media_type"));
    }

    @Test
    public void longPressDeletesMessage() throws Exception {
        // Ann's message is sent second, so it is row 1 in the conversation.
        send(pal, me, "message", "Keep me");
        send(me, pal, "message", "Delete me");
        ConversationActivity chat = openChat();
        RecyclerView messages = chat.findViewById(R.id.rvMessage);
        assertEquals(2, count(messages));

        row(messages, 1).performLongClick();
        // The long press opens a dialog; tapping its root view is what deletes the message.
        ShadowDialog.getLatestDialog().findViewById(R.id.root).performClick();
        waitUntil(() -> count(messages) == 1);
        assertEquals("Keep me", text(row(messages, 0), R.id.tvMessage));
        // Read back as Ann, only pal's message remains on the server.
        JSONArray left = stored(me, pal);
        assertEquals(1, left.length());
        assertEquals("Keep me", left.getJSONObject(0).getString("message"));
    }

    private static View option(ConversationActivity chat, int id) {
        chat.findViewById(R.id.ivOption).performClick();
        // Each call opens the options popup again and returns the item from the popup opened last.
        return shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void optionsMenuClearsReportsAndBlocks() throws Exception {
        send(pal, me, "message", "One");
        send(me, pal, "message", "Two");
        ConversationActivity chat = openChat();
        RecyclerView messages = chat.findViewById(R.id.rvMessage);
        assertEquals(2, count(messages));

        option(chat, R.id.tvClearChat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // The toast text starts with a space and must match exactly.
        waitUntil(() -> " Chat deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(messages));
        long later = SystemClock.uptimeMillis() + 2500;
        // Two and a half seconds of looper time lets at least two 1 s polls run, and the cleared
        // chat must stay empty through them.
        waitPolling(() -> SystemClock.uptimeMillis() > later);
        settle();
        assertEquals(0, count(messages));
        // A second conversation built from the same intent loads from the server and also finds
        // nothing.
        RecyclerView reloaded = open(chat.getIntent()).findViewById(R.id.rvMessage);
        assertEquals(0, count(reloaded));

        // Report: nothing ticked, then a reason ticked
        option(chat, R.id.tvReport).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No reason ticked gives this toast; its two spaces are part of the text.
        assertEquals("None  Selected", ShadowToast.getTextOfLatestToast());
        option(chat, R.id.tvReport).performClick();
        report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) report.findViewById(R.id.one)).setChecked(true);
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Report submitted successfully", ShadowToast.getTextOfLatestToast());

        // Block: home opens, and the server refuses further messages between them
        option(chat, R.id.tvBlock).performClick();
        // Blocking finishes the conversation and opens HomeActivity; the server then refuses
        // messages either way with status 400.
        waitUntil(chat::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals(400, send(me, pal, "message", "Hello?").getInt("status"));
    }

    @Test
    public void swipedChatRowIsDeleted() throws Exception {
        // Cal writes last, and the newest chat is listed first, so Cal's row is at position 0.
        JSONObject cal = newUser("Cal");
        send(pal, me, "message", "From Ben");
        send(cal, me, "message", "From Cal");
        ActivityController<MessageActivity> list = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity activity = list.get();
        RecyclerView chats = activity.findViewById(R.id.rvChats);
        waitUntil(() -> chats.getAdapter() != null && count(chats) == 2);

        View first = row(chats, 0);
        assertEquals("From Cal", text(first, R.id.tvLastMessage));
        // A leftward drag across the row, from x=400 to x=100, slides drag_item aside to uncover
        // right_view.
        drag(first, 400, 30, 100, 30);
        // The slide is animated, so the looper clock has to move before the row shows the revealed
        // state.
        waitPolling(() -> first.findViewById(R.id.right_view).getVisibility() == View.VISIBLE
                && first.findViewById(R.id.drag_item).getTranslationX() < 0);
        first.findViewById(R.id.right_view).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete Cal Tester messages?",
                ((TextView) confirm.findViewById(R.id.tvDescription)).getText().toString());
        confirm.findViewById(R.id.btnPositive).performClick();
        // The row leaves the list as soon as the delete is confirmed, before any server reply.
        assertEquals(1, count(chats));
        assertEquals("From Ben", text(row(chats, 0), R.id.tvLastMessage));

        // back on the screen, the list reloads without the deleted chat
        settle();
        // Pausing and resuming makes the list reload from the server; still one row shows the
        // deletion was stored.
        list.pause().resume();
        settle();
        assertEquals(1, count(chats));
    }
}

