package com.alvolin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server once for the test JVM and points the app's hosts at it. */
public abstract class AppTestBase {

    static {
        if (System.getProperty("alvolin.base_url") == null) {
            String host = "http://127.0.0.1:" + StubServer.start(0).port() + "/";
            System.setProperty("alvolin.base_url", host + "mobile_api/");
            System.setProperty("alvolin.chat_url", host + "mobile_api/");
            System.setProperty("alvolin.verify_url", host + "mobile_api/verify_user");
            System.setProperty("alvolin.media_url", host);
            System.setProperty("alvolin.media_host_url", host);
        }
    }

    private static int users;

    /** A POST straight to the stand-in server, for a test's setup; answers the reply. */
    protected static JSONObject call(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("alvolin.base_url") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Signs up a new user on the server; answers the sign-up reply's data (user_id, auth_token, ...). */
    protected static JSONObject newUser(String name) throws Exception {
        String username = name.toLowerCase() + (++users) + System.nanoTime() % 100000;
        return call("register", "fname", name, "lname", "Tester", "username", username,
                "email", username + "@example.com", "password", "secret1", "gender", "M", "profession_id", "1")
                .getJSONObject("data");
    }

    protected static String token(JSONObject user) {
        return user.optString("auth_token");
    }

    /** Publishes a post on the server: its text, or the publish_post fields given; answers its id. */
    protected static String post(JSONObject user, String... fields) throws Exception {
        List<String> kv = new ArrayList<>(List.of("session_id", token(user)));
        kv.addAll(fields.length == 1 ? List.of("post_text", fields[0]) : List.of(fields));
        return call("publish_post", kv.toArray(new String[0])).getJSONObject("data").getString("id");
    }

    protected static JSONObject follow(JSONObject user, JSONObject other) throws Exception {
        return call("follow", "session_id", token(user), "user_id", other.getString("user_id"));
    }

    protected static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Writes the signed-in user into USER_PREF, as the sign-in screen does. */
    protected static void signIn(JSONObject user) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, user.optString(key));
        }
        editor.commit();
    }

    /** Runs the main looper until the condition holds (network replies come on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in time");
    }

    /** Lets the requests under way finish and their replies be delivered. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with that id inside a view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts shown on the activity's screen, in layout order. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts shown inside a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
