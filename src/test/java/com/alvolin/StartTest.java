/*
 * Checks, under Robolectric, that starting the app with no one signed in goes from the splash
 * screen to the welcome screen.
 */
package com.alvolin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void signedOutStartReachesWelcome() throws Exception {
        assertEquals(Arrays.asList("SplashScreen", "WelcomeActivity"), AppStart.follow(10));
    }
}
