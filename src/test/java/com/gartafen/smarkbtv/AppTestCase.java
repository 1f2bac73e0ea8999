package com.gartafen.smarkbtv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.LocalServer;
import server.Members;

/** Runs the app under Robolectric against the local server, reset to data.json before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        server.reset();
    }

    /** The password goes in a request's body, never in its address. */
    @After
    public void noPasswordInAnAddress() {
        synchronized (server) {
            assertEquals("pages sent loginPW in the address", "[]", server.passwordsInQuery.toString());
        }
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    protected String severLink() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getString(R.string.link1) + "/booking" + context.getString(R.string.appID) + "/";
    }

    /** A member who has signed in before: on the server with that code, and in the app's prefs. */
    protected JSONObject signIn(String account, String name) throws Exception {
        JSONObject member = Members.account(server, account).put("code", "123456").put("name", name);
        prefs().edit().putString("Unm", account).putString("Psw", "123456")
                .putString("severLink", severLink()).putString("lang", "en").commit();
        return member;
    }

    /** What the local server answers to a page, sent as another member's phone sends it: name and password in the body. */
    protected String post(String page, String account, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(severLink() + page).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("memberName=" + account + "&loginPW=" + password).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the main looper until the condition holds, while the server answers on its own threads;
     * a condition that throws (a list not filled yet) does not hold yet.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        RuntimeException last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out waiting", last);
    }
}
