package com.special.ResideMenuDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.example.network.UserHandler;
import com.madmadgroup.godtaxi.R;
import com.manager.APIDataResponseStringInterface;
import com.manager.RequestAPIManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistandin.ApiServer;

/** RequestAPIManager's error paths, which the jobs' messages rest on. */
public class MenuRulesTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test method, so each test starts with this list empty.
     */
    private final List<String> answers = new ArrayList<String>();

    /**
     * Successes are recorded too, as "ok|code", so an unexpected one fails the list comparisons
     * instead of going unseen.
     */
    private final APIDataResponseStringInterface record = new APIDataResponseStringInterface() {
        @Override
        public void onResponse(String response, String code) {
            answers.add("ok|" + code);
        }

        @Override
        public void onErrorResponse(String message, String code) {
            answers.add(message + "|" + code);
        }
    };

    private static Activity device() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("lang", "EN").commit();
        UserHandler.checkUUID(a);
        return a;
    }

    private void order(RequestAPIManager api, String startPoint) {
        api.createOrderAPIRequest("0", "91234567", startPoint, "Airport", null, "token", null, "4096", " ",
                "1", "1", "", "", record);
    }

    @Test
    public void offlineCallsAnswerNoConnectionWithoutRequest() throws Exception {
        Activity a = device();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        RequestAPIManager api = RequestAPIManager.getInstance(a);
        assertFalse(api.checkNetwork());

        order(api, "Central");
        api.getNewsAPI(record);
        // The asserts follow the calls directly, so offline calls must answer before returning,
        // each with No_connection and code "2".
        String offline = a.getString(R.string.No_connection) + "|2";
        assertEquals(Arrays.asList(offline, offline), answers);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, new JSONObject(callServer("GET", "order/" + uuid(), null)).getJSONArray("data").length());
    }

    @Test
    public void serverErrorsReachTheCaller() throws Exception {
        Activity a = device();
        RequestAPIManager api = RequestAPIManager.getInstance(a);

        // createOrder forwards the server's message and status; the loading dialog is closed.
        order(api, "");
        // Answers arrive asynchronously, so each step waits for the expected count before
        // checking.
        idleUntil(() -> answers.size() == 1);
        assertEquals("startPoint is required|400", answers.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // cancelOrder (like news, delete, ...) passes the raw body with "2".
        api.cancelOrderAPIRequest("999999", record);
        idleUntil(() -> answers.size() == 2);
        String body = callServer("POST", "cancelOrder/999999", "deviceId=" + uuid());
        assertEquals(body + "|2", answers.get(1));
    }

    @Test
    public void refusedAndUnreadableAnswersReachTheCaller() throws Exception {
        Activity a = device();
        RequestAPIManager api = RequestAPIManager.getInstance(a);
        int port = server.getPort();
        server.stop();
        final String refused = "{\"status\":0,\"msg\":\"No taxi nearby\"}";
        // A one-element array lets the handler lambda, which needs an effectively final variable,
        // be given a new body between calls.
        final String[] body = {refused};
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        other.createContext("/", ex -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        try {
            // A 200 answer whose status is not 1: the server's msg and status, or the raw body.
            order(api, "Central");
            idleUntil(() -> answers.size() == 1);
            api.requestVerify("91234567", record);
            idleUntil(() -> answers.size() == 2);
            api.cancelOrderAPIRequest("1", record);
            idleUntil(() -> answers.size() == 3);
            // A 200 answer that is not JSON reads as no connection.
            body[0] = "<html>Sign in to this Wi-Fi</html>";
            api.requestVerify("91234567", record);
            idleUntil(() -> answers.size() == 4);
            assertEquals(Arrays.asList("No taxi nearby|0", "No taxi nearby|0", refused + "|2",
                    a.getString(R.string.No_connection) + "|2"), answers);
        } finally {
            other.stop(0);
            server = ApiServer.start(port);
        }
    }

    @Test
    public void noAnswerReachesTheCallerAndOverlappingCallsCloseTheirDialogs() throws Exception {
        Activity a = device();
        RequestAPIManager api = RequestAPIManager.getInstance(a);
        int port = server.getPort();
        server.stop();
        try {
            // The two calls start back to back, so both are in flight together and each must close
            // its own loading dialog.
            api.getStartUpDataAPI(record);
            api.cancelOrderAPIRequest("1", record);
            idleUntil(() -> answers.size() == 2);
            String noConnection = a.getString(R.string.No_connection) + "|2";
            assertEquals(Arrays.asList(noConnection, noConnection), answers);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog.isShowing());
            }
        } finally {
            server = ApiServer.start(port);
        }
    }
}
