/*
 * Robolectric tests for SearchActivity's tabs, the results SearchActivity shows for a tapped tag,
 * and SearchPeopleActivity, run against a live server. Each test sets up users and posts through
 * inherited helpers such as newUser, post and call, signs in, opens the screen, and reads what is
 * on it by walking the visible, laid-out text views and scrolling lists one position at a time.
 * Requests are answered on the main looper, so every action that sends one is followed by pause or
 * waitUntil before anything is asserted. The static helpers keep no fields; they share only the
 * main looper and Robolectric's records of started activities, dialogs and toasts.
 */
package com.alvolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvolin.Activity.HomeActivity;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Activity.SearchActivity;
import com.alvolin.Activity.SearchPeopleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issues 10 and 17: search's tabs, a tapped tag's results and the people search, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    /** Lets requests and their replies finish, and the progress overlays (closed 2 s after a reply) go. */
    static void pause() {
        // The 2500 ms idle outlasts the 2 s delay before overlays close; settle runs on both sides
        // so work queued before and after that delay is handled.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        settle();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, resume and visible; a null intent is allowed, as the tests
        // that open SearchActivity without extras pass. The pause lets the first page arrive
        // before the caller reads the screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        pause();
        return activity;
    }

    /** The texts of the visible, laid-out text views under view: what is on screen there. */
    static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        // A zero width or height means the view is not laid out or is scrolled out, so it and all
        // its children are skipped. The walk is depth first, so a row with a name above a username
        // gives [name, username].
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(shown(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Every row's texts, read by scrolling the list through its positions. */
    static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        // getItemCount is read again on each pass, and row binds each position in turn, so rows
        // far below the screen are read too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(shown(row(list, i)));
        return rows;
    }

    static View row(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout; the 50 ms idle lets that pass run so a holder
        // exists, because findViewHolderForAdapterPosition gives null for an unbound position and
        // the next line would then throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls from the top to the end of the list, as a finger does, and lets the next page come. */
    static void scrollToEnd(RecyclerView list) {
        // Starting from position 0 makes the smooth scroll cross the whole list, so scroll
        // listeners see it move toward the end.
        row(list, 0);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        pause();
    }

    static void scrollToLast(RecyclerView list) {
        // count starts at -1, so the first pass always runs; the loop stops once a scroll to the
        // end adds no rows. For example 20 rows, then 21 after one scroll, then 21 again stops it
        // after two passes.
        for (int count = -1; count != list.getAdapter().getItemCount(); ) {
            count = list.getAdapter().getItemCount();
            scrollToEnd(list);
        }
    }

    /** A finger's drag by dy that ends without a fling, as the list tells its scroll listeners. */
    static void drag(RecyclerView list, int dy) throws Exception {
        // setScrollState is private, so reflection sets DRAGGING before scrollBy and IDLE after
        // it; listeners see a drag start and end with no SETTLING state between them.
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        list.scrollBy(0, dy);
        state.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The list's end reached twice before its next page comes (a second drag there), then the replies. */
    static void endTwice(RecyclerView list) throws Exception {
        // Binding the last row puts the list at its end, so both 10 px drags land there before any
        // reply arrives. Pausing only after the second drag lets a repeated page request show up
        // as duplicate rows.
        row(list, list.getAdapter().getItemCount() - 1);
        drag(list, 10);
        drag(list, 10);
        pause();
    }

    /** Makes the fragment's view anew, as a pager does with a page it let go, and lets its replies come. */
    static void remake(FragmentActivity activity, Fragment page) {
        // detach destroys the fragment's view and attach builds a new one while the fragment
        // object and its fields stay; commitNow applies each transaction at once, so attach runs
        // on the detached page.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        pause();
    }

    static Fragment page(AppCompatActivity activity, int pagerId, int index) {
        // FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position; the
        // result is null if that page has not been made.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + index);
    }

    static void selectTab(Activity activity, int tabsId, int index) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(tabsId)).getChildAt(0)).getChildAt(index).performClick();
        pause();
    }

    /** The list in the pager's page index, or (index -1) in the fragment SearchActivity.findData put in. */
    static RecyclerView list(AppCompatActivity activity, int pagerId, int index, int listId) {
        // Pager pages carry tags and the fragment added outside the pager has none, which is what
        // index -1 matches. The first match wins, and its view must already exist.
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
            if (index < 0 ? page.getTag() == null : ("android:switcher:" + pagerId + ":" + index).equals(page.getTag()))
                return page.getView().findViewById(listId);
        return null;
    }

    /** The next of the app's activities that activity started, which must be a type. */
    static Intent next(Activity activity, Class<?> type) {
        // Each getNextStartedActivity call takes one intent off the queue. An empty queue, or an
        // intent with no component, makes this loop throw instead of returning null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (!intent.getComponent().getClassName().startsWith("com.alvolin.")) intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts of the dialogs showing. */
    static List<String> dialogs() {
        List<String> out = new ArrayList<>();
        // getShownDialogs keeps every dialog ever shown, so isShowing narrows it to those still
        // open; an empty result means no progress overlay is left.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) out.addAll(shown(dialog.getWindow().getDecorView()));
        return out;
    }

    private static int indexOf(List<List<String>> rows, String text) {
        // Matches a whole text element of a row, not a substring; -1 when no row has it.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        return -1;
    }

    /** A pull's end: SwipeRefreshLayout's listener, called as the layout does once its spinner settles
     *  (under Robolectric that spinner's animation never ends); the reply comes at the next pause. */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // mListener is private, so reflection reads it; if no listener was set, the value is null
        // and the call throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void trendingListsHashtagsWithCountsRefreshesAndPages() throws Exception {
        JSONObject ann = newUser("Ann"), bob = newUser("Bob");
        // The digits from nanoTime modulo 1,000,000 keep this run's hashtags apart from those of
        // other runs on the server.
        String stem = "tr" + System.nanoTime() % 1000000 + "x";
        // Tags stem0 to stem20 make 21 distinct tags, one more than a 20-row page holds; with the
        // two extra posts below, stem0 is used three times.
        for (int i = 0; i < 21; i++) post(ann, "Day " + i + " #" + stem + i);
        for (int i = 0; i < 2; i++) post(ann, "Again #" + stem + "0");
        signIn(bob);
        SearchActivity search = open(SearchActivity.class, null);
        RecyclerView trending = list(search, R.id.viewPager, 0, R.id.rvHashtags);
        assertEquals(20, trending.getAdapter().getItemCount());
        // endTwice checks that two end hits fetch the second page only once. The HashSet size
        // equals the list size only if no row repeats.
        endTwice(trending);
        scrollToLast(trending);
        List<List<String>> rows = rows(trending);
        assertEquals(rows.size(), new HashSet<>(rows).size());
        // A row reads [tag, count]; stem0 has 3 posts, every other tag 1.
        assertTrue(rows.contains(List.of(stem + "0", "3 Post")));
        for (int i = 1; i < 21; i++) assertTrue(rows.contains(List.of(stem + i, "1 Post")));

        // pull to refresh starts again from the first page, with the new count
        post(ann, "More #" + stem + "0");
        // swipeReferesh is the Trending page's SwipeRefreshLayout id as the layout names it.
        pullToRefresh(search.findViewById(R.id.swipeReferesh));
        pause();
        rows = rows(trending);
        // A refresh keeps only the new first page: 20 rows, with stem0 now at 4 posts.
        assertEquals(20, rows.size());
        assertTrue(rows.contains(List.of(stem + "0", "4 Post")));
    }

    @Test
    public void peoplesListsPeopleNotFollowedWithFollowAndProfile() throws Exception {
        JSONObject bob = newUser("Bob"), cat = newUser("Cat"), ann = newUser("Ann"), kim = newUser("Kim");
        // Bob already follows Cat, so Cat must be missing from Bob's list.
        call("follow", "session_id", bob.getString("auth_token"), "user_id", cat.getString("user_id"));
        // With follow_privacy set to "followers", following Kim sends a request rather than a
        // follow.
        call("set_priv_settings", "session_id", token(kim), "follow_privacy", "followers");
        for (int i = 0; i < 8; i++) newUser("Lee");  // more rows than the screen holds
        signIn(bob);
        SearchActivity search = open(SearchActivity.class, null);
        // Selecting the page, leaving it and coming back loads it twice; the HashSet check below
        // fails if the second load appended its rows to the first.
        selectTab(search, R.id.tabLayout, 1);
        selectTab(search, R.id.tabLayout, 0); // and back: nobody is listed twice
        selectTab(search, R.id.tabLayout, 1);
        RecyclerView people = list(search, R.id.viewPager, 1, R.id.rvPeople);
        endTwice(people);
        scrollToLast(people);
        List<List<String>> rows = rows(people);
        assertEquals(rows.size(), new HashSet<>(rows).size());
        remake(search, page(search, R.id.viewPager, 1)); // after paging, a new view lists the same rows
        people = list(search, R.id.viewPager, 1, R.id.rvPeople);
        assertEquals(rows, rows(people));
        // indexOf gives -1 when Ann is missing, so rows.get would throw here.
        int at = indexOf(rows, ann.getString("user_name"));
        assertTrue(rows.get(at).containsAll(List.of("Ann Tester", "Follow")));
        // Neither someone Bob follows nor Bob himself is listed.
        assertEquals(-1, indexOf(rows, cat.getString("user_name")));
        assertEquals(-1, indexOf(rows, bob.getString("user_name")));

        // row rebinds the position each time, so each assertion sees what the adapter holds after
        // the reply, not a stale view.
        row(people, at).findViewById(R.id.btnFollow).performClick();
        waitUntil(() -> ("You are now following " + ann.optString("user_name")).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Ann Tester", ann.getString("user_name"), "Unfollow"), shown(row(people, at)));
        row(people, at).findViewById(R.id.btnUnfollow).performClick();
        waitUntil(() -> ("You unfollowed " + ann.optString("user_name")).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(row(people, at)).contains("Follow"));

        row(people, at).findViewById(R.id.tvName).performClick();
        // Tapping the name starts ProfileActivity with Ann's user_id as an extra.
        assertEquals(ann.getString("user_id"), next(search, ProfileActivity.class).getStringExtra("user_id"));

        // a private account's row says "Requested", from this request's reply
        int kimAt = indexOf(rows, kim.getString("user_name"));
        row(people, kimAt).findViewById(R.id.btnFollow).performClick();
        waitToast("Subscription request sent successfully");
        assertTrue(shown(row(people, kimAt)).contains("Requested"));

        // after following, a pull lists the people not followed anew
        row(people, at).findViewById(R.id.btnFollow).performClick();
        waitToast("You are now following " + ann.getString("user_name"));
        // Binding the last row scrolls to the end of the list before the pull.
        row(people, people.getAdapter().getItemCount() - 1);
        pullToRefresh(search.findViewById(R.id.swiperefresh_ppl));
        people.scrollBy(0, -200);  // before the reply: the emptied list was told
        pause();
        // Ann, followed again just above, is gone from the reloaded list.
        assertEquals(-1, indexOf(rows(people), ann.getString("user_name")));
    }

    @Test
    public void postsListPostsWithLikeRepostAndPaging() throws Exception {
        // Every media source reports a 300 ms duration so the sounds can be prepared; the create
        // listener collects each player made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        JSONObject ann = newUser("Ann"), bob = newUser("Bob");
        String stem = "p" + System.nanoTime() % 1000000;
        post(ann, "Oldest " + stem);
        // 21 posts, newest first: "Post 20" heads the first page and "Oldest" is 21st, on the
        // second.
        for (int i = 1; i <= 20; i++) post(ann, "Post " + i + " " + stem);
        signIn(bob);
        SearchActivity search = open(SearchActivity.class, null);
        selectTab(search, R.id.tabLayout, 2);
        RecyclerView posts = list(search, R.id.viewPager, 2, R.id.recyclerview_post);
        assertEquals(20, posts.getAdapter().getItemCount());
        assertEquals("Post 20 " + stem, text(row(posts, 0), R.id.textViewCaption));
        endTwice(posts);
        int oldest = 0; // the next page came once
        // Counting captions across all positions: a second page fetched twice would show "Oldest"
        // twice.
        for (int i = 0; i < posts.getAdapter().getItemCount(); i++) if (texts(row(posts, i)).contains("Oldest " + stem)) oldest++;
        assertEquals(1, oldest);
        scrollToEnd(posts);
        // Position 20 is the 21st row, the only one on the second page.
        assertEquals("Oldest " + stem, text(row(posts, 20), R.id.textViewCaption));

        row(posts, 0).findViewById(R.id.textViewLikes).performClick();
        // The count reads 1 straight after the tap, before the server confirms; the next line
        // polls the server's has_liked.
        assertEquals("1", text(row(posts, 0), R.id.textViewLikes));
        waitUntil(() -> serverPost(bob, "Post 20 " + stem).optString("has_liked").equals("true"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the sound played is let go
        // The 400 ms idle is longer than the 300 ms sound, and END is the state of a released
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(sounds.size() - 1)).getState());
        row(posts, 0).findViewById(R.id.textViewLikes).performClick(); // an unlike's sound, never played, too
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(sounds.size() - 1)).getState());

        row(posts, 0).findViewById(R.id.textViewRetweets).performClick();
        waitUntil(() -> "ReTweet Successfully !".equals(ShadowToast.getTextOfLatestToast()));
        // A repost also starts HomeActivity; next fails if anything else comes first.
        next(search, HomeActivity.class);
        assertEquals("true", serverPost(bob, "Post 20 " + stem).getString("has_reposted"));
    }

    private static JSONObject serverPost(JSONObject user, String text) {
        // Takes the first match of a text search; any exception becomes an AssertionError, so
        // callers, lambdas included, declare no checked exception.
        try {
            return call("search_posts", "session_id", user.getString("auth_token"), "query", text).getJSONArray("data").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tappedTagShowsItsResultsOnScreen() throws Exception {
        JSONObject ann = newUser("Ann"), bob = newUser("Bob");
        String tag = "tg" + System.nanoTime() % 1000000;
        // The decoy tag shares the digits but not the "tg" prefix, so it must not show among the
        // tag's results.
        post(ann, "Plain day #pl" + tag.substring(2));
        for (int i = 0; i < 20; i++) post(ann, "Day " + i + " #" + tag);
        // "Sunny day" is the newest post, so it is row 0 in the Posts tab.
        post(ann, "Sunny day #" + tag);
        signIn(bob);
        SearchActivity search = open(SearchActivity.class, null);
        selectTab(search, R.id.tabLayout, 2);
        TextView caption = row(list(search, R.id.viewPager, 2, R.id.recyclerview_post), 0).findViewById(R.id.textViewCaption);
        Spanned text = (Spanned) caption.getText();
        // The first clickable span in that caption is its hashtag; calling onClick directly does
        // what a tap on it does.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(caption);
        Intent intent = next(search, SearchActivity.class);
        // The tag goes in the "value" extra without its '#'.
        assertEquals(List.of("Hashtag", tag), List.of(intent.getStringExtra("from"), intent.getStringExtra("value")));

        // the tag's hashtags show in the results put over the tabs' pages, without the tabs; a pull keeps them
        SearchActivity tagSearch = open(SearchActivity.class, intent);
        // Index -1 picks the untagged fragment; pager id 0 is not used in that case.
        RecyclerView tags = list(tagSearch, 0, -1, R.id.rvHashtags);
        // One row, and the count 21 shows that the decoy's post is not counted.
        assertEquals(List.of(tag, "21 Post"), shown(tags));
        assertEquals(List.of(), dialogs());
        assertFalse(shown(tagSearch.getWindow().getDecorView()).contains("Peoples"));
        // The list's direct parent is the SwipeRefreshLayout; the rows are checked with no pause,
        // so the pull must not clear what is shown.
        pullToRefresh((SwipeRefreshLayout) tags.getParent());
        assertEquals(List.of(tag, "21 Post"), shown(tags));

        // a Trending row opens the posts with that tag
        tags.getChildAt(0).findViewById(R.id.tvHashtag).performClick();
        SearchActivity postSearch = open(SearchActivity.class, next(tagSearch, SearchActivity.class));
        RecyclerView results = list(postSearch, 0, -1, R.id.recyclerview_post);
        // 20 of the tag's 21 posts on the first page, newest first.
        assertEquals(20, results.getAdapter().getItemCount());
        assertTrue(shown(results).contains("Sunny day #" + tag));
        assertEquals(List.of(), dialogs());
        scrollToEnd(results); // the next page is the tag's too
        assertEquals(21, results.getAdapter().getItemCount());
        // The 21st row is the oldest post with the tag, not the decoy that was posted before it.
        assertEquals("Day 0 #" + tag, text(row(results, 20), R.id.textViewCaption));
    }

    @Test
    public void searchPeopleListsEveryoneNarrowsPagesAndOpensProfiles() throws Exception {
        JSONObject bob = newUser("Bob");
        String stem = "Zo" + System.nanoTime() % 1000000;
        List<JSONObject> found = new ArrayList<>();
        // 21 users share the first name stem, kept in creation order to match the expected row
        // order.
        for (int i = 0; i < 21; i++) found.add(newUser(stem));
        signIn(bob);
        SearchActivity search = open(SearchActivity.class, null);
        // On the search screen the img_notification view starts SearchPeopleActivity.
        search.findViewById(R.id.img_notification).performClick();
        SearchPeopleActivity people = open(SearchPeopleActivity.class, next(search, SearchPeopleActivity.class));
        RecyclerView list = people.findViewById(R.id.rvHashtags);
        // With nothing typed yet, the first page of 20 lists everyone.
        assertEquals(20, list.getAdapter().getItemCount());

        ((EditText) people.findViewById(R.id.tvContent)).setText(stem);
        // The query runs while typing; the wait ends once row 0 holds one of this run's users.
        waitUntil(() -> text(row(list, 0), R.id.tvName).startsWith(stem));
        List<List<String>> rows = rows(list);
        assertEquals(20, rows.size());
        // Rows come in creation order, each as [first name + " Tester", username].
        for (int i = 0; i < 20; i++) assertEquals(List.of(stem + " Tester", found.get(i).optString("user_name")), rows.get(i));

        scrollToEnd(list);
        rows = rows(list);
        assertEquals(21, rows.size());
        // The 21st user arrives on the next page after a scroll to the end.
        assertEquals(List.of(stem + " Tester", found.get(20).optString("user_name")), rows.get(20));

        String name = found.get(3).getString("user_name");
        ((EditText) people.findViewById(R.id.tvContent)).setText(name);
        // An exact username narrows the list to that one user.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(name, text(row(list, 0), R.id.tvUserName));
        row(list, 0).findViewById(R.id.tvName).performClick();
        assertEquals(found.get(3).getString("user_id"), next(people, ProfileActivity.class).getStringExtra("user_id"));

        JSONObject duo = newUser("Duo"); // typed text is sent encoded: a name with '&' finds its one user
        call("gen_settings", "session_id", token(duo), "first_name", stem + " & Co");
        ((EditText) people.findViewById(R.id.tvContent)).setText(stem + " & Co");
        // The wait needs both one row and Duo's username in it, so a reply from the earlier query
        // cannot satisfy it.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.tvUserName).equals(duo.optString("user_name")));

        people.findViewById(R.id.ivBack).performClick();
        // ivBack finishes the activity.
        assertTrue(people.isFinishing());
    }
}
