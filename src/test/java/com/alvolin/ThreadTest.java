package com.alvolin;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvolin.Activity.AddReplyActivity;
import com.alvolin.Activity.CommentActivity;
import com.alvolin.Activity.HomeActivity;
import com.alvolin.Activity.SearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Threads and replies (issue 8): each job starts from Ann's post in her feed. */
@RunWith(RobolectricTestRunner.class)
public class ThreadTest extends AppTestBase {

    /**
     * Stand-in for the MediaStore provider that a gallery pick points at: answers the picked file's path, or,
     * with no path known, only its name, without the DATA column, as newer devices do.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Keyed by the Uri a pick hands back; a null value makes the provider answer without a
         * DATA column. It is static so that pick, a static helper, can fill it while Robolectric
         * owns the provider instance.
         */
        static final Map<Uri, String> paths = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = paths.get(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{path == null ? MediaStore.MediaColumns.DISPLAY_NAME : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path == null ? uri.getLastPathSegment() : path});
            return cursor;
        }

        /**
         * Only query answers anything; the other operations return null or 0 and change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A small MP4 file: an ftyp box and an empty mdat box. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
    /**
     * Counter behind the picked Uris' last segment; it only grows, so no two picks in a run share
     * a Uri or a registered stream.
     */
    private static int picks;
    private JSONObject ann, bob;
    /**
     * Id of the root post that each test replies to or opens; it also serves as the thread id.
     */
    private String post;

    @Before
    public void annPosts() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ann = newUser("Ann");
        bob = newUser("Bob");
        // An empty thread id publishes a top-level post, while replies pass this post's id.
        post = publish(ann, "Root post #sunset", "");
        // Screens opened later act as the post's author, so replies published by the other user
        // belong to someone else.
        signIn(ann);
    }

    private static String publish(JSONObject user, String text, String thread, String... media) throws Exception {
        // Flattens into alternating keys and values: the three fixed pairs first, then the media
        // varargs as further pairs. For example, publish(user, "", post, "gif_src", url) sends
        // gif_src=url as a fourth pair.
        String[] args = Stream.concat(Stream.of("session_id", user.getString("auth_token"), "post_text", text,
                "thread_id", thread), Stream.of(media)).toArray(String[]::new);
        // Answers the new post's id from data.id of the server's answer.
        return call("publish_post", args).getJSONObject("data").getString("id");
    }

    /** The thread as the server holds it for Ann: data.post and data.next (the direct replies). */
    private JSONObject held() {
        // Wraps any failure in AssertionError, so callers, including the waitUntil conditions,
        // need not handle checked exceptions, and a failed fetch fails the test.
        try {
            return call("thread_data", "session_id", ann.getString("auth_token"), "thread_id", post).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String reply(int i, String key) throws Exception {
        // Field key of the i-th direct reply in the server's order, e.g. reply(0, "type").
        return held().getJSONArray("next").getJSONObject(i).getString(key);
    }

    /** The next com.alvolin activity that {@code from} started, built and shown. */
    private static Activity next(Activity from) throws Exception {
        // Drains the recorded started intents in order, skipping any without a component or
        // outside the com.alvolin package, such as a share chooser. It builds the first match
        // through setup(), which runs it through create, start and resume.
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (name.startsWith("com.alvolin.")) {
                return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started).setup().get();
            }
        }
        // Reached when the queue empties without a com.alvolin activity.
        throw new AssertionError("no activity started");
    }

    /** Lays the screen out so the lists' rows exist; answers row i of the list. */
    static View row(Activity activity, int listId, int i) {
        // Measure and layout at a fixed 1080x1920 are needed because a RecyclerView binds rows
        // only during layout. Without them, findViewHolderForAdapterPosition answers null and the
        // itemView access throws.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Throws the same way if row i falls outside the laid-out area.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static int count(Activity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        // -1 means no adapter yet, which lets shown wait for an adapter even when the list has 0
        // rows.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** A person's tap: only a view that takes taps gets one. */
    private static void tap(View view) {
        // Fails the test if the view is not clickable, which the picker tests rely on to prove a
        // control was turned off.
        assertTrue("takes taps", view.isClickable());
        view.performClick();
        // Runs work the click posted to the main looper, so its effects are visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Ann's feed and taps a view of its first row (her post). */
    private static Activity fromFeed(int viewId) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the feed to fill; its row 0 is taken to be the post made in the setup.
        waitUntil(() -> count(home, R.id.recyclerViewHome) > 0);
        tap(row(home, R.id.recyclerViewHome, 0).findViewById(viewId));
        // The tapped view decides which screen opens; next builds it from the recorded intent.
        return next(home);
    }

    private static CommentActivity openThread() throws Exception {
        // Tapping the caption opens the thread screen; shown then waits for its reply list to get
        // an adapter.
        return shown((CommentActivity) fromFeed(R.id.textViewCaption));
    }

    private static CommentActivity shown(CommentActivity thread) {
        // count answers -1 until an adapter exists, so >= 0 also accepts an empty thread.
        waitUntil(() -> count(thread, R.id.recyclerViewComment) >= 0);
        return thread;
    }

    private static AddReplyActivity composer() throws Exception {
        // Tapping the reply count opens the composer instead of the thread.
        return (AddReplyActivity) fromFeed(R.id.textViewComments);
    }

    /** Taps Reply; the composer closes and the thread opens. */
    private static CommentActivity send(AddReplyActivity composer) throws Exception {
        tap(composer.findViewById(R.id.buttonPost));
        // Waits for the composer to finish before reading started intents, so the thread screen it
        // launches after posting has been recorded.
        waitUntil(composer::isFinishing);
        return shown((CommentActivity) next(composer));
    }

    /** Taps a picker and answers it as the gallery does: with a content Uri of the picked file. */
    static void pick(Activity composer, int pickerId, File file) throws Exception {
        // The picked file's own path is reported as its DATA.
        pick(composer, pickerId, file, file.getPath());
    }

    /** As above; the provider answers {@code path} as the file's DATA (null: no DATA, as newer devices do). */
    static void pick(Activity composer, int pickerId, File file, String path) throws Exception {
        tap(composer.findViewById(pickerId));
        // The picker must have been started for a result with ACTION_PICK, and the test answers
        // that same request.
        ShadowActivity.IntentForResult request = shadowOf(composer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        Uri uri = Uri.parse("content://media/external/file/" + (++picks));
        MediaStoreStandIn.paths.put(uri, path);
        // Opening the Uri through the resolver yields the file's bytes, which still works when the
        // provider gives no DATA path.
        shadowOf(composer.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        // Delivers RESULT_OK with the Uri as data, as a gallery would.
        shadowOf(composer).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Taps the GIF button and picks the GIF with this id in the Giphy dialog. */
    static void pickGif(FragmentActivity composer, String id) {
        // The GIF button must show a DialogFragment tagged giphy_dialog. Its child 0 is used as
        // the id field and child 1 as the control that confirms it, so this relies on that child
        // order.
        tap(composer.findViewById(R.id.imageViewSearch));
        ViewGroup dialog = (ViewGroup) ((DialogFragment) composer.getSupportFragmentManager().findFragmentByTag("giphy_dialog")).getView();
        ((EditText) dialog.getChildAt(0)).setText(id);
        tap(dialog.getChildAt(1));
    }

    static byte[] png(int rgb) throws Exception {
        // Makes an 8x8 solid image: step i paints column i % 8 and row i / 8, e.g. i = 9 paints
        // (1, 1), so the 64 steps cover every pixel once.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) image.setRGB(i % 8, i / 8, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    static File file(String name, byte[] bytes) throws Exception {
        // Written into the application's cache directory; Files.write replaces an existing file of
        // that name, so tests can reuse names like red.png.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] served(String path) throws Exception {
        // Reads a stored file back by appending its path to the alvolin.media_url property.
        return new URL(System.getProperty("alvolin.media_url") + path).openStream().readAllBytes();
    }

    /** Uploads a file to upload_post_media as the composer does; answers its path. */
    private static String upload(String token, String type, String name, byte[] bytes) throws Exception {
        // b already carries the two dashes each delimiter line needs, and the header names the
        // boundary without them, so b = "--b123" gives boundary=b123. part begins with CRLF, so
        // each delimiter is followed by a line break.
        String b = "--b" + System.nanoTime(), part = "\r\nContent-Disposition: form-data; name=";
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("alvolin.base_url") + "upload_post_media").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + b.substring(2));
        try (OutputStream out = c.getOutputStream()) {
            // Sends three parts in order: session_id, then type, then the file part, whose header
            // ends with the blank line before the raw bytes.
            out.write((b + part + "\"session_id\"\r\n\r\n" + token + "\r\n" + b + part + "\"type\"\r\n\r\n" + type + "\r\n"
                    + b + part + "\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
            out.write(bytes);
            // A CRLF ends the file bytes, and the delimiter with a trailing -- closes the body.
            out.write(("\r\n" + b + "--\r\n").getBytes("UTF-8"));
        }
        // Answers data.url, the stored path that later publish calls pass as media and that served
        // reads back.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getString("url");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void captionOpensThreadWithNestedReplies() throws Exception {
        // Builds a two-level thread: the other user replies to the root post, then the post's
        // author answers that reply.
        publish(ann, "Nested answer", publish(bob, "First reply", post));

        CommentActivity thread = openThread();

        assertEquals("Root post #sunset", text(row(thread, R.id.recyclerViewPost, 0), R.id.textViewCaption));
        // The reply count reads 1: it counts only the direct reply, not the nested answer.
        assertEquals("1", text(row(thread, R.id.recyclerViewPost, 0), R.id.textViewComments));
        assertEquals(1, count(thread, R.id.recyclerViewComment));
        View first = row(thread, R.id.recyclerViewComment, 0);
        assertEquals("First reply", text(first, R.id.textViewCaption));
        assertEquals(bob.getString("user_name"), text(first, R.id.textViewUsername));
        // The nested answer sits in the reply row's own child list, not as a second top-level row.
        assertEquals(1, ((RecyclerView) first.findViewById(R.id.recyclerViewChildComment)).getAdapter().getItemCount());
        assertTrue(texts(thread).contains("Nested answer"));
    }

    @Test
    public void likeAndUnlikePostAndReply() throws Exception {
        publish(ann, "Nested answer", publish(bob, "First reply", post));
        // Each created player reports a 300 ms duration with no preparation delay, so the 500 ms
        // idle below takes every sound past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> sounds = new ArrayList<>();
        // Records every MediaPlayer the app creates, to count the like sounds and check that each
        // was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        CommentActivity thread = openThread();

        tap(row(thread, R.id.recyclerViewPost, 0).findViewById(R.id.textViewLikes));
        tap(row(thread, R.id.recyclerViewComment, 0).findViewById(R.id.textViewLikes));
        assertEquals("1", text(row(thread, R.id.recyclerViewPost, 0), R.id.textViewLikes));
        assertEquals("1", text(row(thread, R.id.recyclerViewComment, 0), R.id.textViewLikes));
        tap(nested(thread).findViewById(R.id.textViewLikes));
        assertEquals("1", text(nested(thread), R.id.textViewLikes)); // the tapped nested row, not only the server
        // The regex matches once at least two likes_count fields in the server's thread data read
        // "1".
        waitUntil(() -> held().toString().matches(".*\"likes_count\":\"1\".*\"likes_count\":\"1\".*"));
        tap(row(thread, R.id.recyclerViewPost, 0).findViewById(R.id.textViewLikes));
        assertEquals("0", text(row(thread, R.id.recyclerViewPost, 0), R.id.textViewLikes));
        // Waits until the server records that the post was unliked.
        waitUntil(() -> held().optJSONObject("post").optString("likes_count").equals("0"));
        tap(nested(thread).findViewById(R.id.textViewLikes));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));  // past the like sound
        // Five taps make five players: like the post, like the reply, like the nested answer,
        // unlike the post, unlike the nested answer; each must end in the END state.
        assertEquals(5, sounds.size());
        for (MediaPlayer sound : sounds) assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());

        // A new screen built from the same intent shows what the server kept: the post is back to
        // 0 and the reply still has 1.
        CommentActivity again = shown(Robolectric.buildActivity(CommentActivity.class, thread.getIntent()).setup().get());
        assertEquals("0", text(row(again, R.id.recyclerViewPost, 0), R.id.textViewLikes));
        assertEquals("1", text(row(again, R.id.recyclerViewComment, 0), R.id.textViewLikes));
    }

    /** The first nested reply, inside the first reply's row. */
    private static View nested(CommentActivity thread) {
        // A second RecyclerView inside the reply row; the layout pass in row has already bound its
        // rows.
        RecyclerView children = row(thread, R.id.recyclerViewComment, 0).findViewById(R.id.recyclerViewChildComment);
        return children.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void textReplyOpensThreadWithIt() throws Exception {
        AddReplyActivity composer = composer();
        View screen = composer.getWindow().getDecorView();
        // The replying-to label shows the author's name with a leading space.
        assertEquals(" " + ann.getString("user_name"), text(screen, R.id.textViewReplayingTo));
        assertEquals("Root post #sunset", text(screen, R.id.textViewCaption));

        tap(composer.findViewById(R.id.buttonPost));
        // Posting with neither text nor media is refused with a toast, and the composer stays
        // open.
        assertEquals("Enter Detail", ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());

        ((EditText) composer.findViewById(R.id.tvContent)).setText("Nice one");
        CommentActivity thread = send(composer);
        // The thread opened after sending carries the root post's id as thread_id.
        assertEquals(post, thread.getIntent().getStringExtra("thread_id"));
        assertEquals("Nice one", text(row(thread, R.id.recyclerViewComment, 0), R.id.textViewCaption));
    }

    @Test
    public void replyWithPhotosVideoAndGif() throws Exception {
        File red = file("red.png", png(0xFF0000)), blue = file("blue.png", png(0x0000FF));
        AddReplyActivity composer = composer();
        pick(composer, R.id.imageViewAddPhoto, red);
        // Reply 1 has one photo.
        send(composer);

        composer = composer();
        pick(composer, R.id.imageViewAddPhoto, red);
        pick(composer, R.id.imageViewAddPhoto, blue);
        pick(composer, R.id.imageViewAddPhoto, red);
        // Row 0 is the first red pick.
        tap(row(composer, R.id.recyclerViewUploads, 0).findViewById(R.id.imageViewClose)); // two photos stay
        assertEquals(2, count(composer, R.id.recyclerViewUploads));
        assertFalse(composer.findViewById(R.id.imageViewAddVideo).isClickable()); // still a photo reply
        // The third photo is picked with no DATA path, so the composer has only the Uri's name and
        // stream; reply 2 then holds three photos.
        pick(composer, R.id.imageViewAddPhoto, blue, null);
        send(composer);

        composer = composer();
        pick(composer, R.id.imageViewAddVideo, file("clip.mp4", MP4));
        // Reply 3: once a video is picked, the photo picker is off, and a second tap on the video
        // picker only raises a toast.
        assertFalse(composer.findViewById(R.id.imageViewAddPhoto).isClickable());
        tap(composer.findViewById(R.id.imageViewAddVideo));
        assertEquals("upload only 1 video", ShadowToast.getTextOfLatestToast());
        send(composer);

        composer = composer();
        // Reply 4 is a GIF; a second tap on the GIF button is refused with a toast.
        pickGif(composer, "3o7TKSjRrfIPjeiVyM");
        tap(composer.findViewById(R.id.imageViewSearch));
        assertEquals("upload only 1 gif", ShadowToast.getTextOfLatestToast());
        CommentActivity thread = send(composer);

        // The four replies come back in the order they were sent, and each is checked by type and
        // media count.
        assertEquals(4, count(thread, R.id.recyclerViewComment));
        JSONArray replies = held().getJSONArray("next");
        String[] types = {"image", "image", "video", "gif"};
        int[] media = {1, 3, 1, 1};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], replies.getJSONObject(i).getString("type"));
            assertEquals(media[i], replies.getJSONObject(i).getJSONArray("media").length());
        }
        // The red photo must read back as an 8-pixel-wide image and the video as exactly
        // MP4.length (32) bytes. The GIF is stored as the public URL built from its id.
        String photo = replies.getJSONObject(0).getJSONArray("media").getJSONObject(0).getString("src");
        assertEquals(8, ImageIO.read(new ByteArrayInputStream(served(photo))).getWidth());
        assertEquals(MP4.length, served(replies.getJSONObject(2).getJSONArray("media").getJSONObject(0).getString("src")).length);
        assertEquals("https://i.giphy.com/media/3o7TKSjRrfIPjeiVyM/giphy.gif",
                replies.getJSONObject(3).getJSONArray("media").getJSONObject(0).getString("src"));
    }

    @Test
    public void removingAnAttachmentBringsThePickersBack() throws Exception {
        AddReplyActivity composer = composer();
        pick(composer, R.id.imageViewAddPhoto, file("red.png", png(0xFF0000)));
        // A photo turns off both the video and GIF pickers.
        assertFalse(composer.findViewById(R.id.imageViewAddVideo).isClickable());
        assertFalse(composer.findViewById(R.id.imageViewSearch).isClickable());
        View close = row(composer, R.id.recyclerViewUploads, 0).findViewById(R.id.imageViewClose);
        tap(close);
        tap(close); // a second quick tap while the row goes does nothing
        // The list ends at 0 rows after the double tap.
        assertEquals(0, count(composer, R.id.recyclerViewUploads));

        // A GIF likewise blocks photos; removing it turns the photo and video pickers back on.
        pickGif(composer, "xT9IgG50Fb7Mi0prBC");
        assertFalse(composer.findViewById(R.id.imageViewAddPhoto).isClickable());
        tap(row(composer, R.id.recyclerViewUploads, 0).findViewById(R.id.imageViewClose));
        assertEquals(0, count(composer, R.id.recyclerViewUploads));
        assertTrue(composer.findViewById(R.id.imageViewAddPhoto).isClickable());
        assertTrue(composer.findViewById(R.id.imageViewAddVideo).isClickable());
        // A video picked without a DATA path still shows in the uploads, and is then removed
        // again.
        pick(composer, R.id.imageViewAddVideo, file("clip.mp4", MP4), null);
        assertFalse(composer.findViewById(R.id.imageViewAddPhoto).isClickable());
        tap(row(composer, R.id.recyclerViewUploads, 0).findViewById(R.id.imageViewClose));

        ((EditText) composer.findViewById(R.id.tvContent)).setText("Just words");
        send(composer);
        // With every attachment removed, the reply is stored as plain text.
        assertEquals("text", reply(0, "type"));
    }

    @Test
    public void replyRowMenuSharesReportsAndBlocks() throws Exception {
        // The other user makes two direct replies; the first also gets a nested answer from the
        // post's author.
        publish(ann, "Nested answer", publish(bob, "First reply", post));
        publish(bob, "Second reply", post);
        CommentActivity thread = openThread();
        View reply = row(thread, R.id.recyclerViewComment, 0);

        tap(reply.findViewById(R.id.imageViewShare));
        // The share tap starts a chooser; the real SEND intent rides in its EXTRA_INTENT and
        // carries the reply's server url as text.
        Intent share = shadowOf(thread).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(reply(0, "url"), share.getStringExtra(Intent.EXTRA_TEXT));

        tap(reply.findViewById(R.id.imageViewMenu));
        // Delete is hidden in the menu of a reply the signed-in user did not write.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tvDeletePost).getVisibility());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvReportPost));
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(report.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming a report with no reason ticked is refused with a toast.
        assertEquals("None  Selected", ShadowToast.getTextOfLatestToast());
        report(reply, R.id.two, "2", "Off topic");
        // Waits until the server marks the reported reply.
        waitUntil(() -> held().toString().contains("\"is_reported\":\"true\""));
        report(row(thread, R.id.recyclerViewPost, 0), R.id.five, "5", "Spam");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the reported rows are redrawn
        // After the redraw, row 1 is the second reply; an empty note is accepted too.
        report(row(thread, R.id.recyclerViewComment, 1), R.id.three, "3", "");
        assertFalse(texts(row(thread, R.id.recyclerViewComment, 1)).contains("Nested answer")); // a redrawn row shows only its own answers
        // Fetched again because the redraw can replace the earlier row view.
        reply = row(thread, R.id.recyclerViewComment, 0);

        tap(reply.findViewById(R.id.imageViewMenu));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvBlockUser));
        // Blocking from the reply menu is confirmed with a toast.
        assertEquals("Post Blocked Successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Reports a row from its menu with one reason and a note; the server's answer is shown and has both. */
    private static void report(View row, int box, String reason, String note) {
        // Clears earlier toasts, so the wait below can't be satisfied by a previous report's
        // message.
        ShadowToast.reset();
        tap(row.findViewById(R.id.imageViewMenu));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvReportPost));
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) report.findViewById(box)).setChecked(true);
        ((EditText) report.findViewById(R.id.nameEditText)).setText(note);
        tap(report.getButton(DialogInterface.BUTTON_POSITIVE));
        // The dialog must close once a reason is ticked.
        assertFalse(report.isShowing());
        waitToast("The post was reported");
        // A logged request must carry reason=<the box's number> and comment=<note>, e.g. reason=2
        // and comment=Off topic.
        assertTrue(ShadowLog.getLogsForTag("Aman").stream().anyMatch(l -> l.msg.contains("reason=" + reason) && l.msg.contains("comment=" + note)));
    }

    @Test
    public void tagInThreadOpensSearch() throws Exception {
        publish(bob, "Look #sea", post);
        CommentActivity thread = openThread();

        // The root post's #sunset tag starts search with the tag text minus the hash. This intent
        // is only inspected and is consumed here, so next below sees the later one.
        tapTag(row(thread, R.id.recyclerViewPost, 0));
        Intent search = shadowOf(thread).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("sunset", search.getStringExtra("value"));

        tapTag(row(thread, R.id.recyclerViewComment, 0));
        // The reply's #sea tag opens the search screen, built here to check that it arrived with
        // from=Hashtag.
        SearchActivity searching = (SearchActivity) next(thread);
        assertEquals("Hashtag", searching.getIntent().getStringExtra("from"));
        assertEquals("sea", searching.getIntent().getStringExtra("value"));
    }

    /** Taps the first #tag of a row's caption. */
    private static void tapTag(View row) {
        // Calls the first ClickableSpan's onClick directly instead of simulating a touch on its
        // text; a caption with no span throws.
        TextView caption = row.findViewById(R.id.textViewCaption);
        ((Spanned) caption.getText()).getSpans(0, caption.length(), ClickableSpan.class)[0].onClick(caption);
    }

    @Test
    public void mediaRepliesShowInTheirRows() throws Exception {
        // Media are uploaded as the other user and published directly, without the composer.
        String token = bob.getString("auth_token");
        String red = upload(token, "image", "a.png", png(0xFF0000)), green = upload(token, "image", "b.png", png(0x00FF00));
        // Three replies with empty text: two images passed as a poll_data array of {value: path}
        // objects, a GIF as gif_src, and a video path as og_data.
        publish(bob, "", post, "poll_data", "[{\"value\":\"" + red + "\"},{\"value\":\"" + green + "\"}]");
        publish(bob, "", post, "gif_src", "https://i.giphy.com/media/abc/giphy.gif");
        String clip = upload(token, "video", "c.mp4", MP4);
        publish(bob, "", post, "og_data", clip);
        CommentActivity thread = openThread();

        RecyclerView grid = row(thread, R.id.recyclerViewComment, 0).findViewById(R.id.recyclerViewMultiImage);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        ImageView picture = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewPostItem);
        // The image loads asynchronously; once the cell holds a TransitionDrawable, its layer 1 is
        // the loaded bitmap.
        waitUntil(() -> picture.getDrawable() instanceof TransitionDrawable);
        Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) picture.getDrawable()).getDrawable(1)).getBitmap();
        // The first grid cell shows the red upload, fully opaque: 0xFFFF0000.
        assertEquals(0xFFFF0000, shown.getPixel(2, 2));
        tap(picture);
        // Tapping a picture opens a dialog whose pager holds both images.
        assertEquals(2, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.imageListView)).getAdapter().getCount());

        View gif = row(thread, R.id.recyclerViewComment, 1);
        // The GIF reply is shown through the same image grid.
        assertEquals(View.VISIBLE, gif.findViewById(R.id.recyclerViewMultiImage).getVisibility());
        View video = row(thread, R.id.recyclerViewComment, 2);
        VideoView player = video.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.imageViewPlayPause).getVisibility());
        // The player's URI is the alvolin.media_url property plus the stored video path.
        assertEquals(System.getProperty("alvolin.media_url") + clip, shadowOf(player).getVideoURIString());
    }
}
