package com.special.ResideMenuDemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenuItem;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import apistandin.ApiServer;

/**
 * Runs the app in Robolectric against one API stand-in, started inside the test JVM on a free port
 * before any app class reads the taxi.api.host setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowToastWithView.class})
public abstract class AppTestBase {

    /** The stand-in; a test may stop it and start it again on the same port. */
    static ApiServer server;

    static {
        if (System.getProperty("taxi.api.host") == null) {
            server = ApiServer.start(0);
            System.setProperty("taxi.api.host", "http://127.0.0.1:" + server.getPort() + "/");
        }
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for at most 20 s. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** The text of a TextView under root. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** This device's uuid, made by MenuActivity. */
    static String uuid() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("uuidInfo", Context.MODE_PRIVATE)
                .getString("uuid", "");
    }

    /** The side-menu row whose title is the given string. */
    static ResideMenuItem menuItem(MenuActivity activity, int title) {
        return (ResideMenuItem) findByText(activity.getResideMenu(), activity.getString(title), ResideMenuItem.class);
    }

    /** The first view of that type in the tree that holds a TextView showing the text. */
    static View findByText(View view, String text, Class<?> type) {
        if (type.isInstance(view) && hasText(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Calls the stand-in directly, as the driver's side or the operator would; returns the body. */
    static String callServer(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("taxi.api.host") + "en/" + path)
                .openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }
}
