/*
 * Exercises the home feed and the screens reached from it under Robolectric, with each test
 * signing up fresh users through AppTestBase and seeding posts, uploads, likes, ads and stories
 * with direct server calls before opening HomeActivity. home() signs in and builds the screen;
 * row() lays the post list out tall so deep rows are bound; tap() and opened() click and then read
 * the intent the app started, since Robolectric launches nothing itself. Each follow-on screen is
 * built from that intent, and results are checked both on screen and through the server's own
 * replies (feed, likes, get_stories). The feed lists the newest post first, which fixes each row's
 * position.
 */
package com.alvolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.ViewPager;

import com.alvolin.Activity.*;
import com.alvolin.Helper.Utils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the home feed, its rows and menu, stories, new posts and bookmarks, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTestBase {
    /**
     * Fixed PNG bytes, decoded from Base64 once and uploaded wherever a test needs an image file.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * The media host AppTestBase set; upload() strips it from stored paths, and tests add it back
     * where the app expects a full URL.
     */
    static final String MEDIA = System.getProperty("alvolin.media_host_url");

    /**
     * The user's feed from the server, newest first, as the order checks at the end of several
     * tests rely on.
     */
    static JSONArray feed(JSONObject user) throws Exception {
        return call("feeds", "session_id", token(user)).getJSONObject("data").getJSONArray("feeds");
    }

    /** A multipart upload of one file, as the app's pickers send it; answers the stored path. */
    static String upload(JSONObject user, String path, String type, String fileName, byte[] bytes) throws Exception {
        // The boundary is made unique by nanoTime, and part is the prefix that opens each form
        // field.
        String b = "b" + System.nanoTime(), part = "--" + b + "\r\nContent-Disposition: form-data; name=";
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("alvolin.base_url") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            // Sends the session_id and type fields, then the header of the file part; the raw
            // bytes follow, and the closing boundary ends with "--".
            out.write((part + "\"session_id\"\r\n\r\n" + token(user) + "\r\n" + part + "\"type\"\r\n\r\n" + type + "\r\n"
                    + part + "\"file\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes());
            out.write(bytes);
            out.write(("\r\n--" + b + "--\r\n").getBytes());
        }
        JSONObject data = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
        // Answers what is left of the stored source URL once the media host is removed; for
        // example, a source of the host followed by a path gives just that path.
        return data.getString("source").replace(MEDIA, "");
    }

    /** Signs the user in and opens the home screen, as SplashScreen does; with rows, waits for the first page. */
    static HomeActivity home(JSONObject user, boolean rows) {
        // Robolectric decodes no media: every sound the app plays is taken as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The user must be in USER_PREF before the activity is built, because onCreate starts the
        // screen's requests as that user.
        signIn(user);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerViewHome);
        // A user with no posts never gets a row, so waiting would fail after fifteen seconds;
        // rows=false skips the wait.
        if (rows) waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Lets the screen's other startup requests finish too.
        settle();
        return home;
    }

    static HomeActivity home(JSONObject user) {
        return home(user, true);
    }

    /** The row at position of the screen's post list, laid out as on a tall screen. */
    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewHome);
        // A 40000 px height binds rows deep in the list, such as position 20 in the paging test.
        layout(list, 40000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        // Idling after the click runs the work the click handler posts, so assertions see its
        // effect.
        view.performClick();
        idle();
    }

    static void tap(View parent, int id) {
        tap(parent.findViewById(id));
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** The next screen the app started (passing over the Dexter library's permission screen), checked to be of the class given. */
    static Intent opened(Activity activity, Class<?> screen) {
        // Drains the started intents in order, passing over any that name a class outside
        // com.alvolin. An intent with no component, such as a chooser or a view of a URL, is
        // taken, and passing screen as null expects exactly that.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() == null || i.getComponent().getClassName().startsWith("com.alvolin")) {
                assertEquals(screen == null ? null : screen.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
                return i;
            }
        throw new AssertionError("nothing opened");
    }

    static ClickableSpan tag(View row) {
        Spanned caption = (Spanned) ((TextView) row.findViewById(R.id.textViewCaption)).getText();
        // Answers the caption's first clickable span, the hashtag in these tests; a caption
        // without one makes the array index throw.
        return caption.getSpans(0, caption.length(), ClickableSpan.class)[0];
    }

    static int likes(JSONObject user, String postId) {
        try {
            // Counts likes from the server, turning the checked exception into an AssertionError
            // so the call fits in waitUntil's lambda.
            return call("fetch_likes", "session_id", token(user), "post_id", postId).getJSONArray("data").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the row's menu and taps one of its items; answers the menu. */
    static Dialog menu(View row, int item) {
        tap(row, R.id.imageViewMenu);
        Dialog menu = ShadowDialog.getLatestDialog();
        // An item of 0 only opens the menu, so the caller can inspect it first.
        if (item != 0) tap(menu.findViewById(item));
        return menu;
    }

    static int tint(View row) {
        // The tint on the likes drawable is red once the post is liked and black once it is not,
        // as the like test asserts.
        return TextViewCompat.getCompoundDrawableTintList(row.findViewById(R.id.textViewLikes)).getDefaultColor();
    }

    @Test
    public void feedShowsPostsNewestFirstAndPagesOnScroll() throws Exception {
        JSONObject me = newUser("Mia"), friend = newUser("Finn");
        // A user with nothing to show sees tvNoData; home(me, false) is used because no row will
        // ever load.
        assertEquals(View.VISIBLE, home(me, false).findViewById(R.id.tvNoData).getVisibility());

        follow(me, friend);
        post(me, "My first post");
        // Twenty posts from the friend fill the first page, so Mia's own older post only arrives
        // with the second page.
        for (int i = 1; i <= 20; i++) post(friend, "Note " + i + " from #Lisbon");
        HomeActivity home = home(me);
        RecyclerView list = home.findViewById(R.id.recyclerViewHome);
        assertEquals(20, list.getAdapter().getItemCount());
        View top = row(home, 0);
        // The top row is the friend's newest post, with zero likes, comments and reposts.
        assertEquals(List.of("Finn Tester", friend.getString("user_name"), "just now", "Note 20 from #Lisbon", "0", "0", "0"),
                List.of(text(top, R.id.textViewName), text(top, R.id.textViewUsername), text(top, R.id.textViewUploadDate),
                        text(top, R.id.textViewCaption), text(top, R.id.textViewLikes), text(top, R.id.textViewComments), text(top, R.id.textViewRetweets)));
        ImageView avatar = top.findViewById(R.id.iv_ProfileImage);
        // The image loader shows a progress drawable until the download finishes.
        waitUntil(() -> !(avatar.getDrawable() instanceof CircularProgressDrawable));
        // A created-from id of -1 means the drawable came from no resource, so it is the
        // downloaded picture.
        assertEquals(-1, shadowOf(avatar.getDrawable()).getCreatedFromResId());  // the loaded picture, not the error image
        TextPaint paint = new TextPaint();
        tag(top).updateDrawState(paint);
        assertEquals(ContextCompat.getColor(home, R.color.colorPrimary), paint.getColor());

        // a finger drag to the end of the list loads the next page
        layout(list, 1920);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 1800}, {MotionEvent.ACTION_MOVE, 1700}, {MotionEvent.ACTION_MOVE, -90000}, {MotionEvent.ACTION_UP, -90000}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, e[0], 500, e[1], 0));
        // 21 rows: the first page's 20 plus Mia's post.
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("My first post", text(row(home, 20), R.id.textViewCaption));
    }

    /** The like sounds played have been freed once they ended (an unlike's sound at once). */
    static void soundsReleased(List<MediaPlayer> sounds, int index) {
        // Two seconds of looper time lets a short clip complete, and each sound must then be
        // released; index + 1 sounds have been created by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(index + 1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(index)).getState());
    }

    @Test
    public void likeAndUnlikeFollowTheServer() throws Exception {
        JSONObject me = newUser("Mia");
        String id = post(me, "Coffee time");
        List<MediaPlayer> sounds = new ArrayList<>();
        // Records every MediaPlayer the app creates, so the like sound can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        HomeActivity home = home(me);
        View row = row(home, 0), heart = row.findViewById(R.id.imageViewLike);
        // performClick without idling, so the heart's visibility and animation are checked while
        // it is still showing.
        row.findViewById(R.id.textViewLikes).performClick();
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertNotNull(heart.getAnimation());
        assertEquals(R.raw.like, shadowOf(sounds.get(0)).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
        // The count and tint change locally straight away; the server's like is awaited separately
        // below.
        assertEquals("1", text(row(home, 0), R.id.textViewLikes));
        assertEquals(ContextCompat.getColor(home, R.color.red), tint(row(home, 0)));
        waitUntil(() -> likes(me, id) == 1);
        soundsReleased(sounds, 0);

        // The unlike creates a second sound, index 1, which is released at once.
        tap(row(home, 0), R.id.textViewLikes);
        assertEquals("0", text(row(home, 0), R.id.textViewLikes));
        assertEquals(ContextCompat.getColor(home, R.color.black), tint(row(home, 0)));
        waitUntil(() -> likes(me, id) == 0);
        soundsReleased(sounds, 1);
    }

    @Test
    public void repostShowsToastAndReposterLabel() throws Exception {
        JSONObject me = newUser("Mia"), friend = newUser("Finn");
        follow(me, friend);
        post(friend, "Worth sharing");
        HomeActivity home = home(me);
        tap(row(home, 0), R.id.textViewRetweets);
        waitToast("ReTweet Successfully !");
        // The repost opens a new HomeActivity and finishes this one.
        opened(home, HomeActivity.class);
        assertTrue(home.isFinishing());  // the new copy replaces this one
        View top = row(home(me), 0);
        // On the new home screen the top row is the repost, labelled with Mia's name in capitals,
        // with one repost counted.
        assertEquals("MIA TESTER REPOSTED", text(top, R.id.textViewRepostedStatus));
        assertEquals("1", text(top, R.id.textViewRetweets));
    }

    @Test
    public void nameAndAvatarOpenTheAuthorsProfile() throws Exception {
        JSONObject me = newUser("Mia"), friend = newUser("Finn");
        follow(me, friend);
        post(friend, "Find me");
        HomeActivity home = home(me);
        // The name and the avatar each open the author's profile with the same extras.
        for (int id : new int[]{R.id.textViewName, R.id.iv_ProfileImage}) {
            tap(row(home, 0), id);
            Intent intent = opened(home, ProfileActivity.class);
            assertEquals(friend.getString("user_id"), intent.getStringExtra("user_id"));
            assertEquals("Finn Tester", intent.getStringExtra("user_name"));
        }
    }

    @Test
    public void postMenuLikesBookmarkBlockReportDelete() throws Exception {
        JSONObject me = newUser("Mia"), friend = newUser("Finn");
        follow(me, friend);
        post(me, "Delete me");
        String theirs = post(friend, "Menu post");
        // Mia likes the friend's post, so its likers list holds her.
        call("like_post", "session_id", token(me), "post_id", theirs);
        HomeActivity home = home(me);

        // Row 0 is the friend's post, published after Mia's own.
        menu(row(home, 0), R.id.tvShowLikes);
        // The likers dialog only appears once the server's reply arrives.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rvLike) != null);
        RecyclerView likers = ShadowDialog.getLatestDialog().findViewById(R.id.rvLike);
        layout(likers, 2000);
        assertEquals("Mia Tester", text(likers.getChildAt(0), R.id.tvName));

        menu(row(home, 0), R.id.tvBookmark);
        waitToast("Post Bookmarked Successfully.");
        Dialog menu = menu(row(home, 0), 0);
        // After the bookmark, the same menu item reads UnBookmarked and undoes it.
        assertEquals("UnBookmarked", text(menu.getWindow().getDecorView(), R.id.tvBookmark));
        tap(menu.findViewById(R.id.tvBookmark));
        waitToast("Post UnBookmarked Successfully.");

        menu(row(home, 0), R.id.tvBlockUser);
        // The block toast appears at once, with no wait.
        assertEquals("Post Blocked Successfully", ShadowToast.getTextOfLatestToast());

        menu(row(home, 0), R.id.tvReportPost);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("None  Selected", ShadowToast.getTextOfLatestToast());
        menu(row(home, 0), R.id.tvReportPost);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks reason three and writes a comment; the request parameters are logged under the
        // Params tag, which the check below searches.
        tap(report.findViewById(R.id.three));
        ((TextView) report.findViewById(R.id.nameEditText)).setText("Spam link");
        tap(report.getButton(AlertDialog.BUTTON_POSITIVE));
        waitToast("The post was reported");
        assertTrue(ShadowLog.getLogsForTag("Params").stream().anyMatch(l -> l.msg.contains("reason=3") && l.msg.contains("comment=Spam link")));
        // The server now marks the post as reported.
        assertEquals("true", feed(me).getJSONObject(0).getString("is_reported"));

        // Row 1 is Mia's own post; after the delete the feed holds only the friend's post.
        menu(row(home, 1), R.id.tvDeletePost);
        waitToast("The post was deleted");
        assertEquals(theirs, feed(me).getJSONObject(0).getString("id"));
        assertEquals(1, feed(me).length());
    }

    @Test
    public void shareSendsThePostUrl() throws Exception {
        JSONObject me = newUser("Mia");
        String id = post(me, "Share this");
        HomeActivity home = home(me);
        tap(row(home, 0), R.id.imageViewShare);
        // Share opens a chooser with no component, wrapping a text/plain send of the post URL: the
        // media host, then "post/" and the post id.
        Intent chooser = opened(home, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(MEDIA + "post/" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tagTapOpensSearch() throws Exception {
        JSONObject me = newUser("Mia");
        post(me, "Sunset at #Lisbon");
        HomeActivity home = home(me);
        View top = row(home, 0);
        // The span's onClick is called directly; search opens with from set to Hashtag and the tag
        // word without its "#".
        tag(top).onClick(top.findViewById(R.id.textViewCaption));
        Intent intent = opened(home, SearchActivity.class);
        assertEquals("Hashtag", intent.getStringExtra("from"));
        assertEquals("Lisbon", intent.getStringExtra("value"));
    }

    @Test
    public void mediaRowsShowLinkPreviewGridsAndVideos() throws Exception {
        JSONObject me = newUser("Mia");
        // An HTML page with an og:title, uploaded as an image file, which the link preview reads.
        byte[] page = "<html><head><meta property=\"og:title\" content=\"Lisbon guide\"></head></html>".getBytes();
        // Posted in this order: link, three images, GIF, webm, mp4. Newest first, the feed rows
        // are 0 mp4, 1 webm, 2 GIF, 3 images, 4 link.
        post(me, "Read " + MEDIA + upload(me, "upload_post_media", "image", "guide.html", page));
        String images = "";
        for (int i = 0; i < 3; i++) images += ",{\"value\":\"" + upload(me, "upload_post_media", "image", "p.png", PNG) + "\"}";
        // poll_data is a JSON array of {"value": path} objects; substring(1) drops the leading
        // comma.
        post(me, "post_text", "Three views", "poll_data", "[" + images.substring(1) + "]");
        post(me, "post_text", "A gif", "gif_src", MEDIA + upload(me, "upload_post_media", "image", "a.gif", PNG));
        // An og_data path to a webm clip plays inline in a VideoView.
        post(me, "post_text", "Inline clip", "og_data", upload(me, "upload_post_media", "video", "clip.webm", new byte[64]));
        String mp4 = upload(me, "upload_post_media", "video", "clip.mp4", new byte[64]);
        post(me, "post_text", "Mp4 clip", "og_data", mp4);
        HomeActivity home = home(me);

        View link = row(home, 4).findViewById(R.id.linkView);
        assertEquals(View.VISIBLE, link.getVisibility());
        // The preview is fetched in the background, so the title is awaited.
        waitUntil(() -> texts(link).contains("Lisbon guide"));

        RecyclerView grid = row(home, 3).findViewById(R.id.recyclerViewMultiImage);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
        // Tapping the second image opens a pager dialog with three pages and three indicator dots.
        tap(grid.getChildAt(1), R.id.imageViewPostItem);
        Dialog pager = ShadowDialog.getLatestDialog();
        assertEquals(3, ((ViewPager) pager.findViewById(R.id.imageListView)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) pager.findViewById(R.id.imageList_indicator)).getChildCount());
        // The GIF post shows as a grid of one image.
        assertEquals(1, ((RecyclerView) row(home, 2).findViewById(R.id.recyclerViewMultiImage)).getAdapter().getItemCount());

        View inline = row(home, 1);
        VideoView video = inline.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(shadowOf(video).getVideoURIString().endsWith(".webm"));
        // Robolectric's VideoView prepares nothing, so the test reports the clip as prepared
        // itself.
        shadowOf(video).getOnPreparedListener().onPrepared(null);  // what the platform's player reports once it has the clip
        tap(inline, R.id.imageViewPlayPause);
        assertTrue(video.isPlaying());
        // A tap on the playing video pauses it and brings back the play button.
        tap(video);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, inline.findViewById(R.id.imageViewPlayPause).getVisibility());

        View clip = row(home, 0);
        assertEquals(View.VISIBLE, clip.findViewById(R.id.imageViewPlayVideo).getVisibility());
        // The mp4 clip opens a dialog whose PlayerView plays the clip's full media URL.
        tap(clip, R.id.imageViewPost);
        Dialog player = ShadowDialog.getLatestDialog();
        PlayerView view = player.findViewById(R.id.playerView);
        assertEquals(MEDIA + mp4, view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        tap(player.findViewById(R.id.ivClose));
        assertFalse(player.isShowing());
    }

    @Test
    public void advertAndBlockedAuthorRows() throws Exception {
        JSONObject me = newUser("Mia"), friend = newUser("Finn"), blocked = newUser("Bo");
        follow(me, friend);
        // The advert is served as the top row of Mia's feed.
        call("create_ad", "session_id", token(me), "company", "Acme Bikes", "description", "Ride more",
                "cover", MEDIA + upload(me, "upload_post_media", "image", "c.png", PNG), "target_url", "https://acme.example/bikes", "cta", "Shop");
        // The friend reposts Bo's post, which brings it into Mia's feed through her follow.
        call("publication_repost", "session_id", token(friend), "post_id", post(blocked, "Bo's post"));
        // Mia's report of Bo, reason 7 with "block Profile", makes Bo's posts show as blocked for
        // her.
        call("profile_report", "session_id", token(me), "user_id", blocked.getString("user_id"), "reason", "7", "comment", "block Profile");
        HomeActivity home = home(me);

        View ad = row(home, 0);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.llAdvertise).getVisibility());
        assertEquals("Acme Bikes", text(ad, R.id.txtTitle));
        assertEquals("Ride more", text(ad, R.id.txtDesc));
        assertEquals(View.GONE, ad.findViewById(R.id.layoutLikesComments).getVisibility());
        tap(ad, R.id.txtDownloadLink);
        // The call-to-action opens an intent whose data is the advert's target URL.
        assertEquals("https://acme.example/bikes", opened(home, null).getDataString());

        View row = row(home, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.blockedLayout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.layoutMain).getVisibility());
    }

    @Test
    public void addPostFromBottomBarShowsAtTop() throws Exception {
        JSONObject me = newUser("Mia");
        post(me, "Older post");
        AddNewPostActivity add = postTab(me);
        tap(add, R.id.btnPost);
        // Posting empty text shows this toast and publishes nothing.
        assertEquals("Enter Detail", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.etPostText)).setText("Fresh from the bottom bar");
        publish(add);
        assertEquals("Fresh from the bottom bar", text(row(home(me), 0), R.id.textViewCaption));
    }

    private static AddNewPostActivity postTab(JSONObject me) {
        HomeActivity home = home(me, false);
        tap(home.findViewById(R.id.bottom_navigation), R.id.ic_add_post);
        // The bottom bar's add item starts AddNewPostActivity, built here from the intent it
        // started.
        return Robolectric.buildActivity(AddNewPostActivity.class, opened(home, AddNewPostActivity.class)).setup().get();
    }

    private static void publish(AddNewPostActivity add) {
        tap(add, R.id.btnPost);
        // Publishing uploads in the background; the screen finishes when done and opens
        // HomeActivity.
        waitUntil(add::isFinishing);
        opened(add, HomeActivity.class);
    }

    @Test
    public void postTabPostsPhotosVideoAndGif() throws Exception {
        // Registers ThreadTest.MediaStoreStandIn under the media authority, so ThreadTest.pick can
        // hand files to the pickers.
        Robolectric.setupContentProvider(ThreadTest.MediaStoreStandIn.class, "media");
        JSONObject me = newUser("Mia");
        AddNewPostActivity add = postTab(me);
        // Three photos of different colours; once photos are chosen the video button is disabled.
        for (int rgb : new int[]{0xFF0000, 0x00FF00, 0x0000FF}) ThreadTest.pick(add, R.id.imageViewAddPhoto, ThreadTest.file("p.png", ThreadTest.png(rgb)));
        assertFalse(add.findViewById(R.id.imageViewAddVideo).isClickable());
        // Removes the first photo from the pending strip, leaving two.
        tap(ThreadTest.row(add, R.id.recyclerViewUploads, 0), R.id.imageViewClose);  // the other two stay
        publish(add);

        add = postTab(me);
        ThreadTest.pick(add, R.id.imageViewAddVideo, ThreadTest.file("clip.mp4", new byte[64]));
        // A chosen video disables the GIF search, and a second video is refused with a toast.
        assertFalse(add.findViewById(R.id.imageViewSearch).isClickable());
        tap(add, R.id.imageViewAddVideo);
        assertEquals("upload only 1 video", ShadowToast.getTextOfLatestToast());
        publish(add);

        add = postTab(me);
        ThreadTest.pickGif(add, "3o7TKSjRrfIPjeiVyM");
        // A chosen GIF refuses a second one the same way.
        tap(add, R.id.imageViewSearch);
        assertEquals("upload only 1 gif", ShadowToast.getTextOfLatestToast());
        publish(add);

        HomeActivity home = home(me);
        // Newest first: the GIF post shows as a one-image grid, the video has a play badge, and
        // the photo post keeps two images.
        assertEquals(1, ((RecyclerView) row(home, 0).findViewById(R.id.recyclerViewMultiImage)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(home, 1).findViewById(R.id.imageViewPlayVideo).getVisibility());
        assertEquals(2, ((RecyclerView) row(home, 2).findViewById(R.id.recyclerViewMultiImage)).getAdapter().getItemCount());
        JSONArray posts = feed(me);
        String[] types = {"gif", "video", "image"};
        for (int i = 0; i < 3; i++) assertEquals(types[i], posts.getJSONObject(i).getString("type"));

        // a refused upload closes the overlay and publishes nothing
        add = postTab(new JSONObject(me.toString()).put("auth_token", "no-such-session"));
        ThreadTest.pick(add, R.id.imageViewAddPhoto, ThreadTest.file("p.png", ThreadTest.png(0xFFFF00)));
        tap(add, R.id.btnPost);
        // The progress overlay closes, and the feed still holds only the three posts.
        waitUntil(() -> !Utils.dialog.isShowing());
        assertEquals(3, feed(me).length());
    }

    @Test
    public void bookmarksFromDrawerListSavedPostsWithLikeAndTag() throws Exception {
        JSONObject me = newUser("Mia"), friend = newUser("Finn");
        follow(me, friend);
        String id = post(friend, "Saved for #travel");
        post(friend, "Not saved");
        call("add_bookmark", "session_id", token(me), "post_id", id);
        HomeActivity home = home(me);
        ViewGroup drawer = home.findViewById(R.id.list_item);
        // The drawer list must be laid out before its children exist; child 2 opens the bookmarks.
        layout(drawer, 2000);
        tap(drawer.getChildAt(2));
        BookmarkActivity marks = Robolectric.buildActivity(BookmarkActivity.class, opened(home, BookmarkActivity.class)).setup().get();
        RecyclerView list = marks.findViewById(R.id.recyclerViewHome);
        // Only the bookmarked post is listed.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Saved for #travel", text(row(marks, 0), R.id.textViewCaption));
        List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        tap(row(marks, 0), R.id.textViewLikes);
        assertEquals("1", text(row(marks, 0), R.id.textViewLikes));
        waitUntil(() -> likes(me, id) == 1);
        soundsReleased(sounds, 0);
        tap(row(marks, 0), R.id.textViewLikes);
        // The unlike's sound is created second and released at once.
        soundsReleased(sounds, 1);
        // A tag tapped in the bookmarks opens search for the word without its "#".
        tag(row(marks, 0)).onClick(list);
        assertEquals("travel", opened(marks, SearchActivity.class).getStringExtra("value"));
    }

    // ------------------------------------------------ stories

    static void story(JSONObject user, String type, String file, byte[] bytes) throws Exception {
        // A story is an upload to the story media endpoint followed by a publish with empty text.
        upload(user, "upload_swift_media", type, file, bytes);
        call("publish_swift_media", "session_id", token(user), "swift_text", "");
    }

    /** The home screen's stories strip, laid out. */
    static RecyclerView strip(Activity home) {
        RecyclerView strip = home.findViewById(R.id.recyclerViewUploads);
        layout(strip, 200);
        return strip;
    }

    /** Taps the first story in the user's strip; answers the StoriesActivity it opens. */
    static StoriesActivity openStories(JSONObject user) {
        HomeActivity home = home(user, false);
        // One strip entry for the user's story group, which is then tapped to open it.
        waitUntil(() -> strip(home).getChildCount() == 1);
        tap(strip(home).getChildAt(0));
        return Robolectric.buildActivity(StoriesActivity.class, opened(home, StoriesActivity.class)).setup().get();
    }

    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void storiesPlayInTurnPauseOnHoldAndReturnHome() throws Exception {
        JSONObject me = newUser("Mia"), friend = newUser("Finn");
        follow(me, friend);
        story(friend, "image", "sun.png", PNG);
        story(friend, "video", "clip.mp4", new byte[64]);
        StoriesActivity stories = openStories(me);
        assertEquals(View.VISIBLE, shown(stories, R.id.image));
        // Stories by another user hide the delete button; skip moves to the video and reverse
        // comes back.
        assertEquals(View.GONE, shown(stories, R.id.imgDelete));
        tap(stories, R.id.skip);
        assertEquals(View.VISIBLE, shown(stories, R.id.videoView));
        assertEquals(View.GONE, shown(stories, R.id.image));
        tap(stories, R.id.reverse);
        assertEquals(View.VISIBLE, shown(stories, R.id.image));

        // a hold stops the bar while the finger is down, and letting go does not skip
        View right = stories.findViewById(R.id.skip);
        // The first bar in the stories container tracks the first story, the one being held.
        ProgressBar bar = (ProgressBar) ((ViewGroup) stories.findViewById(R.id.stories)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        int held = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The progress stays unchanged through three seconds of looper time while the finger is
        // down.
        assertEquals(held, bar.getProgress());
        Thread.sleep(600);  // the app times a hold by the wall clock
        // Letting go after more than half a second counts as a hold, so the image story stays.
        right.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals(View.VISIBLE, shown(stories, R.id.image));

        // Twenty-one seconds of looper time runs both stories out; the screen then finishes and
        // opens HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(stories.isFinishing());
        opened(stories, HomeActivity.class);

        StoriesActivity again = openStories(me);
        // The close button also finishes the screen.
        tap(again, R.id.imgClose);
        assertTrue(again.isFinishing());
    }

    static Player player(StoriesActivity stories) {
        return ((PlayerView) stories.findViewById(R.id.videoView)).getPlayer();
    }

    @Test
    public void storyPlayersFreedAsStoriesChange() throws Exception {
        JSONObject me = newUser("Mia"), friend = newUser("Finn");
        follow(me, friend);
        story(friend, "video", "a.mp4", new byte[64]);
        story(friend, "video", "b.mp4", new byte[64]);
        story(friend, "image", "sun.png", PNG);
        StoriesActivity stories = openStories(me);
        Player first = player(stories);
        tap(stories, R.id.skip);
        // playerReleased is read by reflection from the player object; skipping on releases the
        // first video's player.
        assertTrue(ReflectionHelpers.<Boolean>getField(first, "playerReleased"));
        Player second = player(stories);
        tap(stories, R.id.reverse);
        // Going back releases the second video's player in the same way.
        assertTrue(ReflectionHelpers.<Boolean>getField(second, "playerReleased"));
        tap(stories, R.id.skip);
        tap(stories, R.id.skip);  // on to the image: the video before it is silent
        assertEquals(View.VISIBLE, shown(stories, R.id.image));
        // On the image story, the player still held by the video view is released, so nothing
        // plays.
        assertTrue(ReflectionHelpers.<Boolean>getField(player(stories), "playerReleased"));
    }

    @Test
    public void ownerDeletesStory() throws Exception {
        JSONObject me = newUser("Mia");
        story(me, "image", "sun.png", PNG);
        StoriesActivity stories = openStories(me);
        // A separate home screen built here to check the strip after the story is gone.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> strip(home.get()).getChildCount() == 1);
        assertEquals(View.VISIBLE, shown(stories, R.id.imgDelete));
        tap(stories, R.id.imgDelete);
        waitToast("story deleted successfully");
        assertTrue(stories.isFinishing());
        // The server holds no stories for Mia afterwards.
        assertEquals(0, call("get_stories", "session_id", token(me)).getJSONArray("data").length());
        home.pause().resume();  // back home, the story is gone and a new one may be posted
        settle();
        assertEquals(0, strip(home.get()).getChildCount());
        // With no story posted, the avatar opens the video picker again.
        tap(home.get(), R.id.iv_ProfileImage);
        assertEquals(Intent.ACTION_PICK, shadowOf(home.get()).getNextStartedActivityForResult().intent.getAction());
    }

    /** The gallery's provider: answers a picked video's file path, as MediaStore does (video 8 has none). */
    public static class Gallery extends ContentProvider {
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the first requested column is filled, so callers must project exactly one
            // column; uri 8 answers null, any other a fixed path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getLastPathSegment().equals("8") ? null : "/sdcard/Movies/clip.mp4"});
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            // Every uri is reported as an mp4 video.
            return "video/mp4";
        }

        public Uri insert(Uri uri, ContentValues values) {
            // The remaining provider operations change nothing.
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void postVideoStoryFromAvatarOncePerSession() throws Exception {
        JSONObject me = newUser("Mia");
        HomeActivity home = home(me, false);
        tap(home, R.id.iv_ProfileImage);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());

        byte[] video = "a tiny mp4 payload".getBytes();
        Uri picked = Uri.parse("content://media/external/video/media/7");
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The picked uri's content stream is registered, so the app reads these bytes when it
        // uploads.
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(video));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitToast("story published successfully");
        waitUntil(() -> strip(home).getChildCount() == 1);
        // The first swift in the first story group is the one just published.
        JSONObject story = call("get_stories", "session_id", token(me)).getJSONArray("data").getJSONObject(0).getJSONArray("swift").getJSONObject(0);
        // The stored file matches the picked bytes exactly.
        assertArrayEquals(video, new URL(story.getJSONObject("media").getString("source")).openStream().readAllBytes());

        tap(home, R.id.iv_ProfileImage);
        // A second story in one session is refused with a toast.
        assertEquals("You have already posted story", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedStoryUploadClosesItsOverlayAndAllowsAnother() throws Exception {
        HomeActivity home = home(newUser("Mia"), false);
        tap(home, R.id.iv_ProfileImage);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // Uri 8 answers no file path from Gallery, so the app has to read the content stream.
        Uri picked = Uri.parse("content://media/external/video/media/8");
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[64]));
        // A local server that answers every request with 503.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);  // answers 503 to all
        down.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        ProxySelector direct = ProxySelector.getDefault();
        // Pointing the default proxy at it sends the app's HTTP requests there instead of the real
        // server.
        ProxySelector.setDefault(ProxySelector.of(down.getAddress()));
        try {
            shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            waitToast("Unknown error");
        } finally {
            // Restoring the proxy in finally keeps later tests reaching the real server even when
            // this wait fails.
            ProxySelector.setDefault(direct);
            down.stop(0);
        }
        // The failed upload closes its progress overlay, and the avatar opens the picker again.
        assertFalse(Utils.dialog1.isShowing());
        tap(home, R.id.iv_ProfileImage);
        assertEquals(Intent.ACTION_PICK, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void secondStoryRefusedWhileFollowedUsersHaveStories() throws Exception {
        JSONObject me = newUser("Mia"), friend = newUser("Finn");
        follow(me, friend);
        story(me, "video", "mine.mp4", new byte[64]);
        story(friend, "image", "sun.png", PNG);
        HomeActivity home = home(me, false);
        // Two strip entries: Mia's own story and Finn's.
        waitUntil(() -> strip(home).getChildCount() == 2);
        tap(home, R.id.iv_ProfileImage);
        // Mia already has a story, so another is refused.
        assertEquals("You have already posted story", ShadowToast.getTextOfLatestToast());
    }
}
