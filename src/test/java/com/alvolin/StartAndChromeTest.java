/*
 * Robolectric tests for the app's start (splash, welcome, sign-up, sign-in) and for the chrome
 * shared by main screens: drawer, bottom bar, badges, and the unauthorized and no-connection
 * dialogs. Each test sets up server state through inherited helpers, builds an activity with
 * Robolectric, and follows navigation by taking the intent it started with next and building the
 * target activity itself, because Robolectric launches nothing by itself. Time moves only through
 * idle, so delayed work such as the splash delay and the badge poll runs when a test calls it. The
 * tests share the "USER_PREF" preferences read by prefs and the Utils static dialogs reset before
 * each test.
 */
package com.alvolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvolin.Activity.AboutUsActivity;
import com.alvolin.Activity.AddNewPostActivity;
import com.alvolin.Activity.BookmarkActivity;
import com.alvolin.Activity.HomeActivity;
import com.alvolin.Activity.LoginActivity;
import com.alvolin.Activity.MessageActivity;
import com.alvolin.Activity.NotificationActivity;
import com.alvolin.Activity.PeopleListActivity;
import com.alvolin.Activity.PrivacyPolicyActivity;
import com.alvolin.Activity.ProfileActivity;
import com.alvolin.Activity.RegisterActivity;
import com.alvolin.Activity.SearchActivity;
import com.alvolin.Activity.SearchProfessionActivity;
import com.alvolin.Activity.SplashScreen;
import com.alvolin.Activity.WelcomeActivity;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the start, splash, sign-up, sign-in and the chrome every main screen shares (drawer, bottom bar). */
@RunWith(RobolectricTestRunner.class)
public class StartAndChromeTest extends AppTestBase {

    @Before
    public void forgetDialogs() {
        Utils.dialog = Utils.dialog1 = null;  // static: one left "showing" by an earlier test's window would block new ones
    }

    /** Job 2: a stored user and token show "Fetching Details..." and open the home feed after a second. */
    @Test
    public void splashWithStoredUserOpensHome() throws Exception {
        signIn(newUser("Splash"));
        // Only create runs, so the overlay made in onCreate can be checked before start and before
        // any intent exists.
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).create();
        Dialog fetching = ShadowDialog.getLatestDialog();
        assertEquals("Fetching Details...", text(fetching, R.id.tvupload));
        assertNull(next(controller.get()));
        controller.start().resume().visible();
        idle(1000);
        // After resume, 1000 ms of idle lets the splash's delayed start of HomeActivity run, and
        // the overlay is closed by then.
        assertEquals(HomeActivity.class.getName(), next(controller.get()).getComponent().getClassName());
        assertFalse(fetching.isShowing());
    }

    /** Job 3: sign up from the welcome screen, picking a profession; a taken username shows the server's message. */
    @Test
    public void signUpWithProfessionOpensPeoplesTab() throws Exception {
        // A user who already exists supplies a taken username, to get the server's refusal.
        String taken = newUser("Taken").getString("user_name");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btnSignUp).performClick();
        // The controller is kept so the form can later be paused and resumed, as on coming back
        // from the picker.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, next(welcome)).setup();
        RegisterActivity form = controller.get();
        type(form, R.id.etFirstName, "Nina");
        type(form, R.id.etLastName, "Berg");
        type(form, R.id.etUsername, taken);
        type(form, R.id.etEmail, "nina" + System.nanoTime() + "@example.com");
        type(form, R.id.etPassword, "secret1");
        form.findViewById(R.id.rbFemale).performClick();

        form.findViewById(R.id.tvProfession).performClick();
        Intent pick = next(form);
        // The "from" extra tells the picker it was opened from registration.
        assertEquals("register", pick.getStringExtra("from"));
        SearchProfessionActivity professions = Robolectric.buildActivity(SearchProfessionActivity.class, pick).setup().get();
        RecyclerView list = professions.findViewById(R.id.recycleLanguage);
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        // Without a measure and layout the list makes no row views, and
        // findViewHolderForAdapterPosition would give null.
        layOut(list);
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rbLanguage);
        second.performClick();
        professions.findViewById(R.id.tvSave).performClick();
        assertTrue(professions.isFinishing());
        // The form shows the picked profession only after this pause and resume, like returning
        // from the picker.
        controller.pause().resume();
        assertEquals(second.getText().toString(), text(form, R.id.tvProfession));

        form.findViewById(R.id.btnRegister).performClick();
        // text is null while no dialog is up, so the wait simply keeps polling.
        waitUntil(() -> "Username already exists".equals(text(ShadowDialog.getLatestDialog(), R.id.tvTitle)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Modulo 100000 keeps the name short while making it differ from run to run.
        String username = "nina" + System.nanoTime() % 100000;
        type(form, R.id.etUsername, username);
        form.findViewById(R.id.btnRegister).performClick();
        Intent search = awaitNext(form);
        // A successful sign-up stores user_name in the preferences.
        assertEquals(username, prefs().getString("user_name", null));

        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // 3100 ms of idle lets the search screen's delayed work run before the current tab is
        // read.
        idle(3100);
        ViewPager pager = searchActivity.findViewById(R.id.viewPager);
        TabLayout tabs = searchActivity.findViewById(R.id.tabLayout);
        assertEquals("Peoples", tabs.getTabAt(pager.getCurrentItem()).getText().toString());
    }

    /** Job 4: a wrong password shows the server's message; the right one opens home with the drawer header filled. */
    @Test
    public void signInFillsDrawerHeader() throws Exception {
        JSONObject user = newUser("Sign");
        // Two users follow this one and it follows one, so the header should read 2 followers and
        // 1 following, with 0 posts.
        for (int i = 0; i < 2; i++) {
            call("follow", "session_id", newUser("Fan").getString("auth_token"), "user_id", user.getString("user_id"));
        }
        call("follow", "session_id", user.getString("auth_token"), "user_id", newUser("Idol").getString("user_id"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btnSignIn).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(welcome)).setup().get();
        type(login, R.id.etUsername, user.getString("user_name"));
        type(login, R.id.etPassword, "wrong-one");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> "Invalid username or password".equals(text(ShadowDialog.getLatestDialog(), R.id.tvTitle)));
        // A refused login stores no token.
        assertNull(prefs().getString("auth_token", null));

        // This password makes the login succeed for a user made by newUser.
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        Intent home = awaitNext(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        settle();
        assertEquals(user.getString("name"), text(homeActivity, R.id.tvName));
        assertEquals("@" + user.getString("user_name"), text(homeActivity, R.id.tvUsername));
        assertEquals(Arrays.asList("0", "2", "1"), Arrays.asList(text(homeActivity, R.id.tvTotalPost),
                text(homeActivity, R.id.tvTotalFollowers), text(homeActivity, R.id.tvTotalFollowing)));
    }

    /** Job 5: the menu icon opens the drawer, each row opens its screen, Logout signs out. */
    @Test
    public void drawerRowsOpenTheirScreensAndLogout() throws Exception {
        signIn(newUser("Drawer"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.img_navigation).performClick();
        // At most 50 frames of 20 ms are tried, so a drawer that never opens fails the assertion
        // below instead of looping forever.
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(android.view.Gravity.START); i++) {
            idle(20);
            drawer.computeScroll();  // a frame: Robolectric draws nothing, so the slide would not move
        }
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        home.findViewById(R.id.img_navigation).performClick();  // tapped again, the open drawer closes
        for (int i = 0; i < 50 && drawer.isDrawerOpen(android.view.Gravity.START); i++) {
            idle(20);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));

        ListView rows = home.findViewById(R.id.list_item);
        // The ListView makes its row views only once measured and laid out.
        layOut(rows);
        List<Class<?>> screens = Arrays.asList(HomeActivity.class, MessageActivity.class, BookmarkActivity.class,
                ProfileActivity.class, AboutUsActivity.class, PrivacyPolicyActivity.class, LoginActivity.class);
        // One drawer row per screen, in the same order; the last row opens LoginActivity.
        assertEquals(screens.size(), rows.getChildCount());
        for (int i = 0; i < screens.size(); i++) {
            rows.getChildAt(i).performClick();
            assertEquals(screens.get(i).getName(), next(home).getComponent().getClassName());
        }
        // After Logout the preferences are fully cleared.
        assertTrue(prefs().getAll().isEmpty());
    }

    /** Job 6: the bottom bar on each main screen selects its own item and opens the others; Followers / Following open their tab. */
    @Test
    public void bottomBarOpensEachScreen() throws Exception {
        signIn(newUser("Bar"));
        List<Class<? extends Activity>> screens = Arrays.asList(HomeActivity.class, SearchActivity.class,
                NotificationActivity.class, AddNewPostActivity.class, MessageActivity.class);
        // items[s] belongs to screens[s]; the loop relies on that order.
        int[] items = {R.id.ic_home, R.id.ic_search, R.id.ic_notification, R.id.ic_add_post, R.id.ic_message};
        for (int s = 0; s < screens.size(); s++) {
            Activity screen = Robolectric.buildActivity(screens.get(s)).setup().get();
            settle();
            BottomNavigationView bar = screen.findViewById(R.id.bottom_navigation);
            assertEquals(items[s], bar.getSelectedItemId());
            while (next(screen) != null) ;
            for (int i = 0; i < items.length; i++) {
                // Every item, the screen's own included, starts its screen.
                bar.findViewById(items[i]).performClick();
                assertEquals(screens.get(i).getName(), next(screen).getComponent().getClassName());
            }
        }

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        String[] from = {"followers", "following"};
        int[] links = {R.id.l1Followers, R.id.l1Following};
        for (int i = 0; i < 2; i++) {
            while (next(home) != null) ;
            home.findViewById(links[i]).performClick();
            Intent people = next(home);
            // The "from" extra tells PeopleListActivity which tab to show: 0 for followers, 1 for
            // following.
            assertEquals(from[i], people.getStringExtra("from"));
            Activity list = Robolectric.buildActivity(PeopleListActivity.class, people).setup().get();
            settle();
            assertEquals(i, ((ViewPager) list.findViewById(R.id.view_pager)).getCurrentItem());
        }
    }

    /** Job 7: the getcount poll puts the unread notification and message counts on the bottom bar. */
    @Test
    public void pollPutsCountsOnBadges() throws Exception {
        JSONObject me = newUser("Badge");
        JSONObject other = newUser("Sender");
        // One follow makes one notification, and two messages make the message badge read 2.
        call("follow", "session_id", other.getString("auth_token"), "user_id", me.getString("user_id"));
        call("send_message", "session_id", other.getString("auth_token"), "user_id", me.getString("user_id"), "message", "Hello");
        call("send_message", "session_id", other.getString("auth_token"), "user_id", me.getString("user_id"), "message", "Again");
        signIn(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation);
        // 2000 ms of idle lets the first poll run; its reply arrives later, so a wait follows.
        idle(2000);
        waitUntil(() -> bar.getBadge(R.id.ic_message) != null && bar.getBadge(R.id.ic_notification) != null);
        assertEquals(1, bar.getBadge(R.id.ic_notification).getNumber());
        assertEquals(2, bar.getBadge(R.id.ic_message).getNumber());

        call("send_message", "session_id", other.getString("auth_token"), "user_id", me.getString("user_id"), "message", "Third");
        // 10000 ms of idle lets another poll run and pick up the third message.
        idle(10000);
        waitUntil(() -> bar.getBadge(R.id.ic_message).getNumber() == 3);
    }

    /** Job 8: an unknown session gets "Unauthorized Access", whose button signs out to LoginActivity. */
    @Test
    public void unauthorizedAccessSignsOut() throws Exception {
        JSONObject user = newUser("Gone");
        // A token the server does not know leads to the unauthorized dialog.
        user.put("auth_token", "no-such-session");
        signIn(user);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> "Unauthorized Access".equals(text(ShadowDialog.getLatestDialog(), R.id.tvTitle)));
        while (next(home) != null) ;
        idle(3000);  // the refusal's delayed overlay stop and the badge poll have run
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        // Its Ok button opens LoginActivity and clears every stored preference.
        assertTrue(prefs().getAll().isEmpty());
    }

    /** Job 9: with no connection a request shows the no-internet dialog (Ok opens the settings) and its listener gets the failure. */
    @Test
    public void noConnectionShowsDialogAndFailsListener() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A null active network is how the app finds there is no connection.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.etUsername, "someone");
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please check internet connection!", text(dialog, R.id.tvDescription));
        dialog.findViewById(R.id.btnOk).performClick();
        // The settings intent has no app component, so it is read straight from the shadow, not
        // through next, which would skip it.
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());

        String[] got = new String[1];
        // Called directly, with no connection, the request calls the listener before postMethod
        // returns, with false and an empty body, so got[0] is "false:".
        new WebRequest().postMethod(login, "login", new HashMap<>(), new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean success, String response) {
                got[0] = success + ":" + response;
            }
        });
        assertEquals("false:", got[0]);
    }

    // ------------------------------------------------------------------ helpers

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static android.content.SharedPreferences prefs() {
        // The same preferences file the app's sign-in, sign-up and logout use.
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        // Returns null when no dialog or no such view exists, so waitUntil can poll before a
        // dialog appears.
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static void layOut(View view) {
        // An exact 1080 by 1920 size gives the view room to make its rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The next activity the app started from this one, skipping other apps' intents (Dexter's); null if none. */
    private static Intent next(Activity activity) {
        // Other apps' intents are taken off the queue and dropped; an intent with no component is
        // skipped too.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().startsWith("com.alvolin.")) {
                return started;
            }
        }
        return null;
    }

    private static Intent awaitNext(Activity activity) {
        // A one-element array holds the result, since the lambda cannot assign a local variable;
        // the wait polls next until an intent appears.
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = next(activity)) != null);
        return found[0];
    }
}
