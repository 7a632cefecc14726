/*
 * Drives the app's profile screens under Robolectric, mostly against server data set up through
 * call and its related helpers. Each test creates users, shapes their posts, follows and settings,
 * signs one user in, then builds a screen, clicks its views and checks both the shown texts and
 * the server's later replies. The helpers shown, next and open lay out, build and open screens,
 * and menu and report drive the profile's menu dialog. Gallery answers content queries for a
 * picked file through the static field it shares with its pick method, and the avatar and
 * verification tests use it. The media player info set before each test applies to every player a
 * test creates.
 */
package com.alvolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvolin.Activity.*;
import com.alvolin.Fragment.FollowerFragment;
import com.alvolin.Fragment.FollowingFragment;
import com.alvolin.Fragment.LikesFragment;
import com.alvolin.Fragment.MediaFragment;
import com.alvolin.Fragment.ProfilePostFragment;
import com.alvolin.Helper.Utils;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, follow lists, the avatar and the profile settings (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    @Before
    public void sounds() {
        // Each MediaPlayer the screens create gets a 100 ms duration and no preparation delay,
        // whatever source it is given, so playing a sound finishes within a short idle of the main
        // looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0)); // R.raw.like
    }

    /** A server reply, for checks inside a wait. */
    private static String ask(String path, String... keysAndValues) {
        // Lambdas passed to waitUntil cannot throw checked exceptions, so any failure of call is
        // rethrown unchecked and fails the test at once.
        try {
            return call(path, keysAndValues).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the screen out so list rows exist; answers its texts. */
    private static List<String> shown(Activity activity) {
        // Without an explicit measure and layout pass a RecyclerView creates no child rows, and
        // the texts of rows that do not exist cannot be collected.
        View root = activity.getWindow().getDecorView();
        // Both specs are EXACTLY, so the decor view is 1080 wide and 8000 tall. The large height
        // lets many rows of a list be laid out at once instead of only the few a phone screen
        // would hold.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return texts(activity);
    }

    /** Builds the app's activity that {@code from} started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Only the most recent start request is taken, so the caller must call this right after
        // the click that starts the activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started class is checked first, so a click that starts the wrong screen fails here
        // rather than when the activity is built.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built from the very intent that was started, so extras set by the caller
        // screen, such as a user id, reach it unchanged.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    /** The own profile (no user) or another user's, as a feed row opens it. */
    private static ProfileActivity open(JSONObject user) {
        // A null user gives a null intent, which the profile screen treats as the signed-in user's
        // own profile. Otherwise only user_id and user_name are passed, each taken with optString,
        // so a missing key becomes an empty string.
        Intent intent = user == null ? null : new Intent().putExtra("user_id", user.optString("user_id"))
                .putExtra("user_name", user.optString("user_name"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        settle();
        return profile;
    }

    /** Once every reply has come, the post shows in one row: the profile's reply alone fills the list. */
    private static void shownOnce(ProfileActivity profile, String post) {
        // Some replies can arrive after the post is first shown, so the check waits, then settles,
        // and only then counts the row. A post shown by two replies at once would be counted twice
        // and fail the assertion.
        waitUntil(() -> shown(profile).contains(post));
        settle();
        assertEquals(1, Collections.frequency(shown(profile), post));
    }

    /**
     * Row 0 is looked up by adapter position after a full layout. Without the layout done by
     * shown, findViewHolderForAdapterPosition could return null for a row that was never bound.
     */
    private static TextView likes(Activity profile) {
        shown(profile);
        RecyclerView list = profile.findViewById(R.id.RecylerView);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewLikes);
    }

    /**
     * The own profile shows the details stored by gen_settings and counts of 2 posts, 1 follower
     * and 0 followed users. The posts, likes and media tabs each filter the list. A
     * pull-to-refresh brings in a newer post, and the like button on a row toggles the server's
     * liked list.
     */
    @Test
    public void ownProfileShowsDetailsTabsRefreshAndLikes() throws Exception {
        JSONObject me = newUser("Olive"), pete = newUser("Pete");
        // Country id 3 and profession id 2 are the ids whose names the assertion below expects,
        // Canada and Teacher.
        call("gen_settings", "session_id", token(me), "about", "Hello there", "website", "https://olive.example",
                "country_id", "3", "profession", "2");
        post(me, "post_text", "My first post");
        post(me, "post_text", "With a picture", "og_data", "upload/photos/d-avatar.png");
        // The other user's post is liked only by the signed-in user and is never shown in the own
        // posts tab. It should appear only once the likes tab is chosen.
        call("like_post", "session_id", token(me), "post_id", post(pete, "post_text", "Pete says hi"));
        // This one follow is what makes the follower count 1 in the "2 1 0" check. The signed-in
        // user follows nobody, which gives the 0.
        call("follow", "session_id", token(pete), "user_id", me.getString("user_id"));
        signIn(me);

        ProfileActivity profile = open(null);
        waitUntil(() -> shown(profile).contains("My first post"));
        // The joined-since text is built with the same MMM yyyy pattern and US locale as the
        // expected screen text, using the test's own run date.
        String since = new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date());
        assertTrue(shown(profile).containsAll(Arrays.asList("Olive Tester", me.getString("user_name"), "Male",
                "Profession - Teacher", "Hello there", "https://olive.example", "Canada", since, "With a picture")));
        // The three counters are joined with spaces so a single comparison checks posts, followers
        // and following together.
        assertEquals("2 1 0", text(profile, R.id.tvPost) + " " + text(profile, R.id.tvTotalFollowers) + " " + text(profile, R.id.tvTotalFollowing));
        assertFalse(shown(profile).contains("Pete says hi"));

        profile.findViewById(R.id.tvLike).performClick();
        // Each tab switch must both add the tab's posts and remove the previous tab's, so the
        // condition checks one post present and one absent.
        waitUntil(() -> shown(profile).contains("Pete says hi") && !shown(profile).contains("My first post"));
        profile.findViewById(R.id.tvMedia).performClick();
        waitUntil(() -> shown(profile).contains("With a picture") && !shown(profile).contains("Pete says hi"));
        assertFalse(shown(profile).contains("My first post"));

        post(me, "post_text", "Written later");
        // SwipeRefreshLayout keeps its listener in a private field. Reading it by reflection and
        // calling onRefresh runs exactly the code a pull down would run, without simulating the
        // touch gesture.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener"); // as a pull down calls it
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(profile.findViewById(R.id.swipeReferesh))).onRefresh();
        waitUntil(() -> shown(profile).contains("Written later"));

        // The liked list is asked from the server directly, so the test checks stored likes and
        // not only the counter on screen.
        String liked = "profile_posts?type=liked&user_id=" + me.getString("user_id");
        likes(profile).performClick(); // row 0: the newest post
        // The condition requires both the counter text and the server reply to change. A screen
        // that only updated its counter locally would never satisfy the wait.
        waitUntil(() -> likes(profile).getText().toString().equals("1") && ask(liked).contains("Written later"));
        likes(profile).performClick();
        waitUntil(() -> likes(profile).getText().toString().equals("0") && !ask(liked).contains("Written later"));
    }

    /**
     * Another user's profile shows their posts once and an online status. Follow and unfollow
     * change the button and the server's following list, and the message icon opens a
     * conversation. A profile that accepts follow requests only and refuses messages gets a
     * request and a dialog instead. A profile whose reply failed opens nothing.
     */
    @Test
    public void otherProfileFollowsChatsAndShowsOnline() throws Exception {
        JSONObject me = newUser("Mia"), rob = newUser("Rob"), kim = newUser("Kim");
        post(rob, "post_text", "Rob writes");
        post(kim, "post_text", "Kim writes");
        // With follow_privacy set to followers and allow_chat_message set to N, this user's
        // profile takes follows by request only and refuses chat messages, which the second part
        // of the test depends on.
        call("set_priv_settings", "session_id", token(kim), "profile_visibility", "everyone", "contact_privacy", "everyone",
                "follow_privacy", "followers", "search_visibility", "Y", "allow_chat_message", "N");
        signIn(me);

        ProfileActivity profile = open(rob);
        waitUntil(() -> shown(profile).containsAll(Arrays.asList("Rob writes", "Rob Tester")));
        // The main looper clock moves forward 1.1 s before the rows are counted, so any delayed
        // reload within that time has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shownOnce(profile, "Rob writes");
        assertFalse(Utils.dialog.isShowing()); // the interstitial stand-in failed to load: its overlay is gone
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvOnlineStatus).getVisibility());
        assertEquals("Online", text(profile, R.id.tvOnlineStatus));

        // This path embeds the signed-in user's id and session token in its query string, so each
        // ask returns that user's current following list.
        String following = "following?user_id=" + me.getString("user_id") + "&session_id=" + token(me);
        profile.findViewById(R.id.btnFollow).performClick();
        waitToast("You are now following " + rob.getString("user_name"));
        assertEquals("Unfollow", text(profile, R.id.btnUnfollow));
        assertTrue(ask(following).contains(rob.getString("user_name")));
        profile.findViewById(R.id.btnUnfollow).performClick();
        waitToast("You unfollowed " + rob.getString("user_name"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnFollow).getVisibility());
        assertFalse(ask(following).contains(rob.getString("user_name")));
        profile.findViewById(R.id.ic_message).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The conversation intent carries user_id as an int extra. The default 0 is returned if
        // the extra is missing or of another type, which would fail this comparison.
        assertEquals(rob.getInt("user_id"), chat.getIntExtra("user_id", 0));

        ProfileActivity closed = open(kim); // follows by request only, takes no messages
        waitUntil(() -> shown(closed).contains("Kim Tester"));
        shownOnce(closed, "Kim writes");
        closed.findViewById(R.id.btnFollow).performClick();
        waitToast("Subscription request sent successfully");
        assertEquals("Requested", text(closed, R.id.btnUnfollow));
        closed.findViewById(R.id.ic_message).performClick();
        // The refused message shows a dialog and starts no activity. Its negative button must
        // dismiss it, and the later null check proves that no conversation screen was started.
        Dialog disabled = ShadowDialog.getLatestDialog();
        assertTrue(disabled.isShowing());
        disabled.findViewById(R.id.btnNegative).performClick();
        assertFalse(disabled.isShowing());
        assertNull(shadowOf(closed).getNextStartedActivity());

        JSONObject gone = newUser("Gon"); // a profile whose reply fails: the message icon opens nothing
        // Deleting the account makes the later profile request fail, so the screen never learns a
        // user to chat with. The message click must then start nothing.
        call("delete_account", "session_id", token(gone), "password", "secret1");
        ProfileActivity failed = open(gone);
        failed.findViewById(R.id.ic_message).performClick();
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    /**
     * Each call opens the menu again and returns the item from the newest dialog, so a view
     * returned from an earlier call belongs to a dialog that is no longer the latest.
     */
    private static View menu(ProfileActivity profile, int item) {
        profile.findViewById(R.id.imageViewMenu).performClick();
        return ShadowDialog.getLatestDialog().findViewById(item);
    }

    /**
     * A reason of 0 leaves every checkbox unchecked, which exercises the form's refusal. Any other
     * value is the id of the checkbox to tick. The positive click runs its handler on the main
     * looper, so the looper is idled to let the toast or request start.
     */
    private static void report(ProfileActivity profile, int reason) {
        menu(profile, R.id.tvreportabuse).performClick();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        if (reason != 0) ((CheckBox) form.findViewById(reason)).setChecked(true);
        ((EditText) form.findViewById(R.id.nameEditText)).setText("Rude replies");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reporting with no reason is refused and starts nothing. Reporting with a reason opens the
     * own profile. Blocking finishes the profile and opens the home feed with a blocked notice in
     * place of that user's post. Opening the same profile again offers Unblock, which brings the
     * post back into the feed.
     */
    @Test
    public void menuReportsBlocksAndUnblocks() throws Exception {
        JSONObject me = newUser("Zoe"), bob = newUser("Bob"), cal = newUser("Cal");
        String bobs = post(bob, "post_text", "Bob posted this");
        call("follow", "session_id", token(me), "user_id", cal.getString("user_id"));
        // The signed-in user follows a third user, and that user reposts the profile owner's post,
        // so the post reaches the feed without following its author.
        call("publication_repost", "session_id", token(cal), "post_id", bobs); // so Bob's post is in Zoe's feed
        signIn(me);

        ProfileActivity profile = open(bob);
        shownOnce(profile, "Bob posted this");
        report(profile, 0);
        // The toast text has two spaces between the words, and the assertion compares it exactly.
        assertEquals("None  Selected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());
        report(profile, R.id.five);
        waitToast("The profile was reported");
        // The profile opened after reporting carries no extras at all, not merely an empty user
        // id.
        assertNull(shadowOf(profile).getNextStartedActivity().getExtras()); // then the own profile

        TextView block = (TextView) menu(profile, R.id.block);
        assertEquals("Block", block.getText().toString());
        block.performClick();
        waitUntil(profile::isFinishing);
        HomeActivity home = next(profile, HomeActivity.class);
        waitUntil(() -> shown(home).contains("You have blocked this user"));
        assertFalse(shown(home).contains("Bob posted this"));

        ProfileActivity again = open(bob);
        waitUntil(() -> shown(again).contains("Bob Tester"));
        TextView unblock = (TextView) menu(again, R.id.block);
        assertEquals("Unblock", unblock.getText().toString());
        unblock.performClick();
        waitUntil(again::isFinishing);
        HomeActivity home2 = next(again, HomeActivity.class);
        waitUntil(() -> shown(home2).contains("Bob posted this") && !shown(home2).contains("You have blocked this user"));
    }

    /**
     * The people list hosts both tabs as fragments at once, so the wanted list is found by
     * fragment type rather than by tab position. A missing fragment fails with its class name.
     */
    private static RecyclerView list(PeopleListActivity people, Class<?> tab) {
        for (Fragment f : people.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.rvFollow);
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /**
     * True only when the list holds exactly one row and that row shows the given user's user_name,
     * so an extra row or a wrong name both keep a wait going.
     */
    private static boolean lists(RecyclerView list, JSONObject user) {
        return list.getChildCount() == 1 && user.optString("user_name").equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tvUserName)).getText().toString());
    }

    /**
     * The followers and following tabs each list the single related user. Row buttons follow and
     * unfollow on the server, and once those users accept requests only, a follow from either list
     * shows Requested. Tapping a row's picture opens that user's profile.
     */
    @Test
    public void followersAndFollowingListsFollowAndOpenProfiles() throws Exception {
        JSONObject me = newUser("Nia"), ann = newUser("Ann"), ben = newUser("Ben");
        call("follow", "session_id", token(ann), "user_id", me.getString("user_id"));
        call("follow", "session_id", token(me), "user_id", ben.getString("user_id"));
        signIn(me);

        ProfileActivity profile = open(null);
        // The followers counter is waited for before clicking, so the people list is opened only
        // after the profile reply has arrived.
        waitUntil(() -> text(profile, R.id.tvTotalFollowers).equals("1"));
        profile.findViewById(R.id.l1Followers).performClick();
        PeopleListActivity people = next(profile, PeopleListActivity.class);
        assertTrue(shown(people).containsAll(Arrays.asList("Follower", "Following")));
        RecyclerView followers = list(people, FollowerFragment.class), following = list(people, FollowingFragment.class);
        // shown(people) is called only for its layout pass, which makes both tab lists create
        // their rows. Its result is never null, so the condition depends on the two lists alone.
        waitUntil(() -> shown(people) != null && lists(followers, ann) && lists(following, ben));

        // The row views are kept and reused after each click, which relies on the row buttons
        // updating in place rather than the list rebuilding its rows.
        View annRow = followers.getChildAt(0), benRow = following.getChildAt(0);
        annRow.findViewById(R.id.btnFollow).performClick();
        waitToast("You are now following " + ann.getString("user_name"));
        assertEquals(View.VISIBLE, annRow.findViewById(R.id.btnUnfollow).getVisibility());
        benRow.findViewById(R.id.btnUnfollow).performClick();
        waitToast("You unfollowed " + ben.getString("user_name"));
        assertEquals(View.VISIBLE, benRow.findViewById(R.id.btnFollow).getVisibility());
        String now = ask("following", "session_id", token(me), "user_id", me.getString("user_id"));
        assertTrue(now.contains(ann.getString("user_name")) && !now.contains(ben.getString("user_name")));

        // once they take requests only, a follow from either list says "Requested", from this request's reply
        for (JSONObject user : Arrays.asList(ann, ben)) call("set_priv_settings", "session_id", token(user), "follow_privacy", "followers");
        // The first user is followed at this point from the earlier click, so the row is
        // unfollowed first. Only a fresh follow meets the new request-only setting.
        annRow.findViewById(R.id.btnUnfollow).performClick();
        waitToast("You unfollowed " + ann.getString("user_name"));
        annRow.findViewById(R.id.btnFollow).performClick();
        waitToast("Subscription request sent successfully");
        assertEquals("Requested", text(annRow, R.id.btnUnfollow));
        benRow.findViewById(R.id.btnFollow).performClick();
        // No toast text is checked for the second row, only the button's Requested label.
        waitUntil(() -> text(benRow, R.id.btnUnfollow).equals("Requested"));

        annRow.findViewById(R.id.ivImage).performClick();
        ProfileActivity annProfile = next(people, ProfileActivity.class);
        waitUntil(() -> shown(annProfile).contains("Ann Tester"));
    }

    /**
     * Twenty-one followers fill one page of 20 and one more row. Reaching the list end twice in a
     * row must load the second page only once, leaving exactly 21 items rather than a duplicated
     * page.
     */
    @Test
    public void followersPageComesOnceWhenTheEndIsReachedTwice() throws Exception {
        JSONObject me = newUser("Pia");
        for (int i = 0; i < 21; i++) follow(newUser("Fan"), me);
        signIn(me);
        ProfileActivity profile = open(null);
        profile.findViewById(R.id.l1Followers).performClick();
        RecyclerView followers = list(next(profile, PeopleListActivity.class), FollowerFragment.class);
        waitUntil(() -> followers.getAdapter().getItemCount() == 20);
        SearchTest.endTwice(followers);
        assertEquals(21, followers.getAdapter().getItemCount());
    }

    /** The own posts, media and likes lists, hosted as a screen hosts a fragment. */
    @Test
    public void ownPostsMediaAndLikesListsPageLikeAndComeBack() throws Exception {
        // Each of the 11 posts carries an image and is liked by its own author, so it belongs in
        // the posts, media and likes lists alike. The 11 are one more than the first page of 10.
        JSONObject me = newUser("Lia");
        for (int i = 0; i < 11; i++)
            call("like_post", "session_id", token(me), "post_id", post(me, "post_text", "Pic " + i, "og_data", "upload/photos/d-avatar.png"));
        String liked = "profile_posts?type=liked&user_id=" + me.getString("user_id");
        signIn(me);
        List<MediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created during the test is collected in order, so the last one in the
        // list is the player for the most recent like click.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        // A bare AppCompatActivity hosts each fragment in android.R.id.content, so the fragment is
        // tested without the profile screen around it.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (Fragment page : Arrays.asList(new ProfilePostFragment(), new MediaFragment(), new LikesFragment())) {
            // The likes page names its list differently from the posts and media pages.
            int id = page instanceof LikesFragment ? R.id.rvLike : R.id.recyclerview_post;
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
            SearchTest.pause();
            RecyclerView list = page.getView().findViewById(id);
            // The first drag to the end loads the second page, taking the count to 11. The second
            // finds nothing more and must not add rows.
            for (int drag = 0; drag < 2; drag++) { // the end twice: the second page, then nothing more
                SearchTest.drag(list, 100000);
                SearchTest.pause();
            }
            assertEquals(11, list.getAdapter().getItemCount());

            // Pic 10 was posted last, so as the newest it sits in row 0. The first click removes
            // the like, and the last player is already in the END state.
            SearchTest.row(list, 0).findViewById(R.id.textViewLikes).performClick(); // unlikes the newest, silently
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(sounds.size() - 1)).getState());
            waitUntil(() -> !ask(liked).contains("Pic 10"));
            // Only the newest post loses its like. The oldest post is still in the server's liked
            // list, so the click did not clear every like.
            assertTrue(ask(liked).contains("Pic 0"));
            SearchTest.row(list, 0).findViewById(R.id.textViewLikes).performClick();
            waitUntil(() -> ask(liked).contains("Pic 10"));
            // The media info gives every sound 100 ms, so 200 ms of looper time lets the like
            // sound complete, after which its player is expected to be in END.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the like's sound, played, let go
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(sounds.size() - 1)).getState());

            // After the fragment's view is rebuilt, only the first page of 10 is listed again, and
            // the earlier second page is not kept.
            SearchTest.remake(host, page); // a new view lists the first page again
            assertEquals(10, ((RecyclerView) page.getView().findViewById(id)).getAdapter().getItemCount());
        }
    }

    /** The gallery's provider, as MediaStore answers: the picked file's path (_data) or size (_size). */
    public static class Gallery extends ContentProvider {
        /**
         * Set by pick and read by query. Being static, it holds the last picked file for every
         * instance the provider setup creates, so pick must run before any query.
         */
        static File picked;

        /**
         * The provider is registered under the media authority, and the file's bytes are
         * registered as the input stream of its content uri. Both a path or size query and an
         * openInputStream on that uri then reach the same file.
         */
        static Uri pick(Activity activity, File file) throws Exception {
            picked = file;
            Robolectric.setupContentProvider(Gallery.class, "media");
            Uri uri = Uri.parse("content://media/external/file/" + file.getName());
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
            return uri;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Exactly one row with one value is returned. A first projection column of _data gets
            // the file's path, and any other gets its length in bytes. For a 19-byte file, a _size
            // query answers 19.
            cursor.addRow(new Object[]{projection[0].equals("_data") ? picked.getPath() : picked.length()});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Checks only the centre pixel of a bitmap drawable, and any other drawable counts as not red.
     * Pure Color.RED, 255, 0, 0, passes the thresholds of over 200 red and under 50 green and
     * blue, which leave room for scaling.
     */
    private static boolean red(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50;
    }

    /**
     * Tapping the avatar starts an image pick. A red 48 by 48 PNG returned through the gallery
     * provider is uploaded, after which the server's avatar no longer ends with d-avatar.png and
     * the profile image shows red.
     */
    @Test
    public void avatarChangeUploadsAndShows() throws Exception {
        JSONObject me = newUser("Ava");
        signIn(me);
        ProfileActivity profile = open(null);
        waitUntil(() -> shown(profile).contains("Ava Tester"));
        profile.findViewById(R.id.iv_ProfileImageUpload).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
        File png = File.createTempFile("face", ".png");
        // A solid fill makes the centre pixel red at any scale the image view applies, which is
        // what the red check reads.
        Bitmap face = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.pick(profile, png)));
        waitUntil(() -> !profile(me).optString("avatar").endsWith("d-avatar.png"));
        waitUntil(() -> red(profile.findViewById(R.id.iv_ProfileImage)));
    }

    // ------------------------------------------------ settings: EditProfileActivity, its pickers, sheets and pages

    /** The settings screen once the server's profile has filled it and its progress overlays are gone. */
    private static EditProfileActivity settings(Intent intent) {
        // A null intent builds the signed-in user's own settings.
        EditProfileActivity form = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // A non-empty first name field shows that the server's profile has filled the form.
        waitUntil(() -> text(form, R.id.edtFName).length() > 0);
        settle();
        // Three seconds of looper time let the form's progress overlays finish and close before
        // the test starts tapping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return form;
    }

    private static JSONObject profile(JSONObject user) {
        try {
            // The profile call carries no session token, only the user id, and returns the stored
            // profile under data. Tests read this to check what a save stored.
            return call("profile", "user_id", user.getString("user_id")).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Dialog sheet(Activity form, int tap) {
        form.findViewById(tap).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog sheet, int id, String text) {
        ((EditText) sheet.findViewById(id)).setText(text);
    }

    @Test
    public void settingsFilledFromServerEditedAndSaved() throws Exception {
        JSONObject me = newUser("Eve");
        // Gender F, country id 2 and profession id 4 are expected on screen as a checked female
        // button, United Kingdom and Designer.
        call("gen_settings", "session_id", token(me), "about", "Loves tea", "gender", "F",
                "website", "https://eve.example", "country_id", "2", "profession", "4");
        signIn(me);
        ProfileActivity own = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        own.findViewById(R.id.ivSetting).performClick();
        Intent opened = shadowOf(own).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), opened.getComponent().getClassName());
        EditProfileActivity form = settings(opened);

        assertTrue(texts(form).containsAll(Arrays.asList("Profile Settings", "Eve", "Tester", me.getString("user_name"),
                "https://eve.example", "Loves tea", "United Kingdom", "Designer", "English")));
        assertTrue(((CompoundButton) form.findViewById(R.id.rbFemale)).isChecked());

        EditText first = form.findViewById(R.id.edtFName);
        // Fields start disabled, so typing before tapping the row would have no effect.
        assertFalse(first.isEnabled());
        form.findViewById(R.id.l1FirstName).performClick();
        assertTrue(first.isEnabled());
        first.setText("Evelyn");
        form.findViewById(R.id.l1WebsiteUrl).performClick();
        ((EditText) form.findViewById(R.id.edtUrl)).setText("eve.example");
        form.findViewById(R.id.tvSave).performClick();
        waitToast("Your profile was updated successfully");
        assertEquals("http://eve.example", text(form, R.id.edtUrl)); // refilled from the reply
        JSONObject saved = profile(me);
        assertEquals("Evelyn http://eve.example Loves tea", saved.getString("first_name") + " " + saved.getString("website")
                + " " + saved.getString("about_you"));
        // Clearing the toasts makes the wait below pass only on a toast from the second save,
        // since its text is the same as the first.
        ShadowToast.reset();
        form.findViewById(R.id.tvSave).performClick(); // a website with a scheme goes as typed
        waitToast("Your profile was updated successfully");
        assertEquals("http://eve.example", profile(me).getString("website"));
    }

    private static <T extends Activity> T pick(T picker, int position) {
        RecyclerView list = picker.findViewById(R.id.recycleLanguage);
        // The raw ints are used as measure specs whose mode bits are zero, so both dimensions are
        // UNSPECIFIED, with sizes 1080 and 8000. Rows are still laid out, and the wanted position
        // gets a view holder.
        list.measure(1080, 8000);
        list.layout(0, 0, 1080, 8000);
        // Clicking the row's radio button selects that entry before save sends the choice.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rbLanguage).performClick();
        picker.findViewById(R.id.tvSave).performClick();
        return picker;
    }

    /**
     * The country and profession pickers each return a new settings screen carrying the choice,
     * which saving stores. Position 2 gives Canada and Doctor. The language picker finishes itself
     * after a pick and lists french.
     */
    @Test
    public void countryAndProfessionPickersComeBackAndSave() throws Exception {
        JSONObject me = newUser("Fay");
        signIn(me);
        EditProfileActivity form = settings(null);

        form.findViewById(R.id.llCountry).performClick();
        SearchLanguageActivity countries = next(form, SearchLanguageActivity.class);
        assertEquals("Country", text(countries, R.id.tvTitle));
        // The picker starts a new settings screen instead of returning a result, so that screen is
        // built from the picker's started intent.
        EditProfileActivity withCountry = settings(shadowOf(pick(countries, 2)).getNextStartedActivity());
        assertEquals("Canada", text(withCountry, R.id.edtCountry));
        withCountry.findViewById(R.id.tvSave).performClick();
        waitToast("Your profile was updated successfully");
        assertEquals("Canada", profile(me).getString("country"));

        withCountry.findViewById(R.id.llProfession).performClick();
        SearchProfessionActivity professions = next(withCountry, SearchProfessionActivity.class);
        // The profession list is filled from a reply, so the test waits for its 8 entries before
        // picking.
        waitUntil(() -> ((RecyclerView) professions.findViewById(R.id.recycleLanguage)).getAdapter().getItemCount() == 8);
        EditProfileActivity withProfession = settings(shadowOf(pick(professions, 2)).getNextStartedActivity());
        assertEquals("Doctor", text(withProfession, R.id.edtProfession));
        ShadowToast.reset(); // the same toast as the first save
        withProfession.findViewById(R.id.tvSave).performClick();
        waitToast("Your profile was updated successfully");
        assertEquals("Doctor Canada", profile(me).getString("profession") + " " + profile(me).getString("country"));

        withProfession.findViewById(R.id.llLanguage).performClick();
        SearchLanguageActivity languages = next(withProfession, SearchLanguageActivity.class);
        assertEquals("Language", text(languages, R.id.tvTitle));
        assertTrue(pick(languages, 1).isFinishing());
        // The picker's texts are read after it finished, so they still show the list it was built
        // with.
        assertTrue(texts(languages).contains("french"));
    }

    private static boolean checked(Dialog sheet, int id) {
        return ((CompoundButton) sheet.findViewById(id)).isChecked();
    }

    @Test
    public void privacySheetShowsStoredChoicesAndSaves() throws Exception {
        JSONObject me = newUser("Gus");
        // These stored settings must show as checked buttons when the sheet opens. Note that
        // saving returns values in another form, such as true for search visibility.
        call("set_priv_settings", "session_id", token(me), "profile_visibility", "followers", "contact_privacy", "everyone",
                "follow_privacy", "everyone", "search_visibility", "N", "allow_chat_message", "N");
        // A copy of the user with a session token the server does not know makes the privacy
        // request fail, and the original user object is left intact for signing in below.
        signIn(new JSONObject(me.toString()).put("auth_token", "no-such-session"));
        EditProfileActivity failed = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        settle();
        // Nothing is asserted after this tap. The test continues only if the click does not throw.
        failed.findViewById(R.id.imgAccountPrivacy).performClick(); // the privacy reply failed: no sheet opens
        signIn(me);
        Dialog sheet = sheet(settings(null), R.id.imgAccountPrivacy);
        assertTrue(checked(sheet, R.id.rbDirectMessageNotAgree) && checked(sheet, R.id.rbProfileSeeEveryone)
                && checked(sheet, R.id.rbNotAgreeSearch) && checked(sheet, R.id.rbChatDisable));
        for (int id : new int[]{R.id.rbDirectMessageAgree, R.id.rbProfileNotSeeEveryone, R.id.rbAgreeSearch, R.id.rbChatEnable}) {
            sheet.findViewById(id).performClick();
        }
        // The four clicks flip every choice, and the stored reply is read back below to check all
        // four fields in one comparison.
        sheet.findViewById(R.id.btnSavePrivacy).performClick();
        waitToast("Privacy settings saved");
        assertFalse(sheet.isShowing());
        JSONObject stored = call("get_priv_settings", "session_id", token(me)).getJSONObject("data");
        assertEquals("everyone followed true true", stored.getString("profile_visibility") + " " + stored.getString("contact_privacy")
                + " " + stored.getString("search_visibility") + " " + stored.getString("allow_chat_message"));
    }

    /**
     * The verification sheet refuses to send without a video. After a video is picked through the
     * gallery provider, the same save sends the request.
     */
    @Test
    public void verificationSendsPickedVideoAndRefusesNone() throws Exception {
        signIn(newUser("Hal"));
        EditProfileActivity form = settings(null);
        Dialog sheet = sheet(form, R.id.imgAccountVerify);
        type(sheet, R.id.edtFName, "Hal Tester");
        type(sheet, R.id.edtReview, "Please verify me");
        sheet.findViewById(R.id.btnsave).performClick();
        waitToast("Please choose a video");

        sheet.findViewById(R.id.tvVideo).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK + " video/*", pick.getAction() + " " + pick.getType());
        File video = File.createTempFile("clip", ".mp4");
        // The file's content is plain text. Only its bytes, path and size go through the provider,
        // and nothing checks that it is a real video.
        Files.write(video.toPath(), "a short video of me".getBytes());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.pick(form, video)));
        sheet.findViewById(R.id.btnsave).performClick();
        waitToast("Your verification request was sent");
    }

    /**
     * The three fields are filled in the order the sheet shows them, and then the change button is
     * clicked.
     */
    private static void change(Dialog sheet, String old, String fresh, String again) {
        type(sheet, R.id.edtCurrentPassword, old);
        type(sheet, R.id.edtNewPassword, fresh);
        type(sheet, R.id.edtConfirmPassword, again);
        sheet.findViewById(R.id.btnChangePassword).performClick();
    }

    @Test
    public void changePasswordChecksAndChanges() throws Exception {
        JSONObject me = newUser("Ian");
        signIn(me);
        // The sheet stays open between attempts, so the same dialog is reused for all three
        // changes.
        Dialog sheet = sheet(settings(null), R.id.llSePassword);
        change(sheet, "secret1", "newpass1", "newpass2");
        // The mismatch toast is read without waiting, so new and confirm passwords are compared
        // before any request.
        assertEquals("Password doesn't match", ShadowToast.getTextOfLatestToast());
        change(sheet, "wrong1", "newpass1", "newpass1");
        // A wrong current password opens a second dialog. The wait needs a dialog other than the
        // sheet that is also showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog().isShowing());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Your current password is incorrect", ((TextView) refused.findViewById(R.id.tvTitle)).getText().toString());
        refused.findViewById(R.id.btnOk).performClick();
        change(sheet, "secret1", "newpass1", "newpass1");
        waitToast("Your password was changed");
        assertFalse(sheet.isShowing());
        // A login with the new password returning 200 shows that the server stored the change and
        // not just the screen.
        assertEquals(200, call("login", "username", me.getString("user_name"), "password", "newpass1").getInt("status"));
    }

    @Test
    public void deleteAccountSignsOut() throws Exception {
        JSONObject me = newUser("Jon");
        signIn(me);
        EditProfileActivity form = settings(null);
        Dialog sheet = sheet(form, R.id.llDeleteAccount);
        type(sheet, R.id.edtPassword, "secret1");
        sheet.findViewById(R.id.btnDeleteButton).performClick();
        waitToast("Your account was deleted");
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
        // Deleting the account must clear every key in the USER_PREF preferences, not only the
        // session.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getAll().isEmpty());
        // The old password now gives status 400 at login, since the account no longer exists.
        assertEquals(400, call("login", "username", me.getString("user_name"), "password", "secret1").getInt("status"));
    }

    @Test
    public void pagesOpenAndGoBack() throws Exception {
        signIn(newUser("Kai"));
        EditProfileActivity form = settings(null);
        // The four arrays are matched by index: each tap opens the page class and title at the
        // same position.
        int[] taps = {R.id.imgTerms, R.id.imgCookie, R.id.imgPrivacyPolicy, R.id.imgAboutUs};
        Class<?>[] pages = {TermsActivity.class, CookiesActivity.class, PrivacyPolicyActivity.class, AboutUsActivity.class};
        String[] titles = {"Terms of use", "Cookies", "Privacy policy", "About us"};
        for (int i = 0; i < taps.length; i++) {
            form.findViewById(taps[i]).performClick();
            Activity page = next(form, pages[i].asSubclass(Activity.class));
            assertEquals(titles[i], text(page, R.id.tvPageTitle));
            // A text longer than 20 characters shows the page has real content rather than an
            // empty or placeholder field.
            assertTrue(text(page, R.id.tvPageText).length() > 20);
            // The back arrow must finish the page itself, and the test does not press the system
            // back button.
            page.findViewById(R.id.ivBack).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
