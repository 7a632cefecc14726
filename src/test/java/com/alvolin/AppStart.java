package com.alvolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alvolin.Activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the manifest's launcher activity, SplashScreen, under Robolectric against the
 * stand-in server, follows each activity it starts, and prints each one's name and on-screen texts.
 * Run it with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    /** Follows the app from SplashScreen through at most {@code most} activities; answers their names. */
    public static List<String> follow(int most) throws Exception {
        List<String> names = new ArrayList<>();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        while (next != null && names.size() < most) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            settle();
            names.add(type.getSimpleName());
            System.out.println("== " + type.getSimpleName());
            for (String text : texts(activity)) {
                System.out.println("   " + text);
            }
            next = null;
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next == null && started.getComponent() != null
                        && started.getComponent().getClassName().startsWith("com.alvolin.")) {
                    next = started;
                }
            }
        }
        return names;
    }

    @Test
    public void start() throws Exception {
        follow(10);
    }
}
