/*
 * Exercises MenuActivity against the API server, covering the startup request that fills
 * startUpData and the menu rows and what each one starts. It also covers the news roller and ad
 * timers, permissions, push registration and notifications, forced update, the first-launch notice
 * and the language switch. launch waits until the startup reply has stored a red hotline, so tests
 * that use it begin after that reply is handled. Expected values are fetched with callServer and
 * compared with what the app stored or shows. Started activities and services are read from
 * Robolectric's shadow queues, which lastStarted drains so later reads see only new starts. Tests
 * that stop the server or change its startup data restore it in a finally block.
 */
package com.special.ResideMenuDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.network.UserHandler;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.madmadgroup.godtaxi.R;
import com.manager.Constraint;
import com.special.ResideMenu.ResideMenuItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import gcm.MyGcmListenerService;
import gcm.RegistrationIntentService;

public class MenuJobsTest extends AppTestBase {

    /**
     * The app's default preferences, where lang, isAllowPhoneCall, isOpenedBefore and
     * sentTokenToServer are written and read.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Launches the menu in English and waits until the startup answer is stored. */
    private static MenuActivity launch() throws Exception {
        // lang is written before the activity is built so the app starts in English.
        prefs().edit().putString("lang", "EN").commit();
        final MenuActivity a = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // A non-empty redClientHotline in startUpData marks the startup reply as handled. With the
        // server down it stays empty, so the server-down test builds the activity itself instead
        // of calling launch.
        idleUntil(() -> !startUp(a).getString("redClientHotline", "").isEmpty());
        return a;
    }

    private static SharedPreferences startUp(Context c) {
        return c.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
    }

    /**
     * The startup reply's data object, as the server gives it, used as the expected values.
     */
    private static JSONObject serverStartUp() throws Exception {
        return new JSONObject(callServer("GET", "startup", null)).getJSONObject("data");
    }

    /**
     * Runs main-looper tasks that fall due within the given span of simulated time; the roller,
     * banner and notice timers are stepped with it.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity started last (the launch also starts AdActivity); forgets the earlier ones. */
    private static Intent lastStarted(Activity a) {
        // Returns the first intent getNextStartedActivity gives, then drains the queue so a later
        // call sees only activities started after this one. Tests call it once before an action to
        // clear earlier starts.
        Intent last = shadowOf(a).getNextStartedActivity();
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        return last;
    }

    /**
     * The popup window Robolectric recorded last for the application; it stays the same object
     * until another popup is shown.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void launchShowsMenuHomeAndStartupData() throws Exception {
        MenuActivity a = launch();
        JSONObject data = serverStartUp();

        assertEquals(a.getString(R.string.first_page_title), ((TextView) a.findViewById(R.id.title)).getText().toString());
        // Every listed row must exist; its text serves as the failure message.
        for (int row : new int[]{R.string.Request_taxi, R.string.History, R.string.Feedback, R.string.hotline_24_hour,
                R.string.t_and_c, R.string.scanned, R.string.change_lang, R.string.icon_facebook_page,
                R.string.icon_offical_page, R.string.icon_rating, R.string.tutorial_icon}) {
            assertNotNull(a.getString(row), menuItem(a, row));
        }
        int versionCode = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
        // The version row reads v, the Constraint version and the versionCode in brackets; for
        // version 2.1 and code 21 that is v2.1(21).
        assertNotNull(findByText(a.getResideMenu(), "v" + Constraint.getVersion() + "(" + versionCode + ")", ResideMenuItem.class));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof HomeFragment);

        JSONObject hotline = data.getJSONObject("hotline").getJSONObject("godTaxi");
        // The stored hotlines must match the server's, and the online count is the Online_driver
        // label followed directly by active.total.
        assertEquals(hotline.getString("redClient"), startUp(a).getString("redClientHotline", ""));
        assertEquals(hotline.getString("blueClient"), startUp(a).getString("blueClientHotline", ""));
        assertEquals(a.getString(R.string.Online_driver) + data.getJSONObject("active").getInt("total"),
                ((TextView) a.findViewById(R.id.activeUser)).getText().toString());
        assertFalse(uuid().isEmpty());

        // News roller: first title now, the next one 15 s later; a banner at 1 s, then every 5 s.
        JSONArray roller = data.getJSONArray("roller");
        TextView news = (TextView) a.findViewById(R.id.topNewsLabel);
        assertEquals(roller.getJSONObject(0).getString("title"), news.getText().toString());
        PublisherAdView ad = (PublisherAdView) a.findViewById(R.id.publisherAdView);
        // One second loads the banner once and five more load it again. Nine more bring the total
        // to 15 s, when the roller shows the second title.
        advance(1000);
        assertEquals(1, ad.getLoadCount());
        advance(5000);
        assertEquals(2, ad.getLoadCount());
        advance(9000);
        assertEquals(roller.getJSONObject(1).getString("title"), news.getText().toString());
        // Once Home's view is gone, its roller stops.
        menuItem(a, R.string.History).performClick();
        // Leaving Home removes its view. A further 16 s would pass the next 15 s roller step, yet
        // the title stays on the second entry.
        advance(16000);
        assertEquals(roller.getJSONObject(1).getString("title"), news.getText().toString());

        // Permissions asked; the CALL_PHONE answer is stored.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Fine location and CALL_PHONE are asked for in one request, and the answers are passed
        // back by hand with request code 1. Only the CALL_PHONE answer decides the stored string:
        // granted location with denied phone stores "false", and the reverse stores "true".
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE),
                Arrays.asList(asked));
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("false", prefs().getString("isAllowPhoneCall", ""));
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("true", prefs().getString("isAllowPhoneCall", ""));
    }

    @Test
    public void launchRegistersPushToken() throws Exception {
        MenuActivity a = launch();
        // The launch starts RegistrationIntentService; the test runs it itself and then waits for
        // its registrationComplete local broadcast.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        final AtomicBoolean completed = new AtomicBoolean();
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.set(true);
            }
        }, new IntentFilter("registrationComplete"));
        // buildIntentService does not run the service by itself; handleIntent runs it with the
        // intent the launch sent.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        idleUntil(completed::get);

        // After the broadcast a push token is stored and sentTokenToServer is true.
        assertFalse(UserHandler.getGCMToken(a).isEmpty());
        assertTrue(prefs().getBoolean("sentTokenToServer", false));
    }

    @Test
    public void serverDownLaunchAndOrderShowNoConnection() throws Exception {
        // The port is kept so the finally block can restart the server on it and later tests reach
        // the same address.
        int port = server.getPort();
        server.stop();
        try {
            prefs().edit().putString("lang", "EN").commit();
            MenuActivity a = Robolectric.buildActivity(MenuActivity.class).setup().get();
            // With no reply the startup values stay empty and the activity keeps running.
            advance(1000);
            assertTrue(startUp(a).getString("redClientHotline", "").isEmpty());
            assertFalse(a.isFinishing());

            // The coupon ad that the launch started can be closed at once, keeping nothing.
            Intent started;
            do { // the permission request is started too
                started = shadowOf(a).getNextStartedActivity();
            } while (started.getComponent() == null);
            // The launch starts AdActivity even with the server down; closing it with the cross
            // returns code 101 and finishes it.
            assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
            AdActivity ad = Robolectric.buildActivity(AdActivity.class, started).setup().get();
            final View cross = ad.findViewById(R.id.iv_cross);
            // The cross becomes visible asynchronously, so the test waits for it before clicking.
            idleUntil(() -> cross.getVisibility() == View.VISIBLE);
            cross.performClick();
            assertEquals(101, shadowOf(ad).getResultCode());
            assertTrue(ad.isFinishing());

            // Start, end, an eight-digit phone and a taxi type get past every form check, so the
            // submit reaches the network and fails there.
            View home = a.getSupportFragmentManager().findFragmentByTag("fragment").getView();
            ((TextView) home.findViewById(R.id.startTextView)).setText("Central");
            ((TextView) home.findViewById(R.id.endTextView)).setText("Airport");
            ((TextView) home.findViewById(R.id.editText1)).setText("91234567");
            home.findViewById(R.id.taxiRadio0).performClick();
            final String noConnection = a.getString(R.string.No_connection);
            // Checked first so the later match cannot come from a toast shown during launch.
            assertNotEquals(noConnection, ShadowToast.getTextOfLatestToast());
            home.findViewById(R.id.button1).performClick();
            idleUntil(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
            // After the failed send the button is usable again.
            assertTrue(home.findViewById(R.id.button1).isClickable());
        } finally {
            server = apistandin.ApiServer.start(port);
        }
    }

    @Test
    public void newerServerVersionBlocksWithUpdateDialog() throws Exception {
        // Raising the server's client version to 9.5 makes the launch show a non-cancelable update
        // dialog with 9.5 in its text; finally puts the value back to 2.1.
        callServer("POST", "startup", "aosClientAppVersion=9.5");
        try {
            final MenuActivity a = launch();
            final String message = String.format(a.getString(R.string.force_update_version), "9.5");
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && message.equals(textOf(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.message)));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(shadowOf(dialog).isCancelable());

            // Drains the starts made by the launch so the next lastStarted returns only the store
            // intent.
            lastStarted(a);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent store = lastStarted(a);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.madmadgroup.godtaxi", store.getDataString());
            // The dialog is still showing after the store is opened.
            assertTrue(dialog.isShowing());
        } finally {
            callServer("POST", "startup", "aosClientAppVersion=2.1");
        }
    }

    /**
     * Text of a dialog's child view, or null if the id is absent or not a TextView.
     */
    private static String textOf(Dialog dialog, int id) {
        View v = dialog.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    @Test
    public void firstLaunchShowsNoticeOnce() throws Exception {
        MenuActivity a = launch();
        // Within half a second of launch the notice popup shows and loads the clientStartUpWebView
        // URL that the server sent.
        advance(500);
        PopupWindow popup = latestPopup();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        WebView web = (WebView) popup.getContentView().findViewById(R.id.notice_webView);
        String url = startUp(a).getString("clientStartUpWebView", "");
        assertEquals(serverStartUp().getString("clientStartUpWebView"), url);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        View back = popup.getContentView().findViewById(R.id.backBtn);
        assertEquals(View.INVISIBLE, back.getVisibility());
        // Counting the 500 ms already run, the back button is still hidden half a second before
        // STARTUPWEBVIEWTIMER and visible half a second after it.
        advance(Constraint.STARTUPWEBVIEWTIMER - 1000);
        assertEquals(View.INVISIBLE, back.getVisibility());
        advance(1000);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertFalse(popup.isShowing());

        // A second launch with the same preferences shows none.
        launch();
        // assertSame with the earlier popup proves the second launch showed no new popup.
        advance(1000);
        assertSame(popup, latestPopup());
    }

    @Test
    public void feedbackRowOpensMailChooser() throws Exception {
        MenuActivity a = launch();
        menuItem(a, R.string.Feedback).performClick();
        // The row starts a chooser wrapping an ACTION_SEND intent of type message/rfc822 with
        // exactly one recipient.
        Intent chooser = lastStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void hotlinePickerDialsStoredNumber() throws Exception {
        MenuActivity a = launch();
        JSONObject hotline = serverStartUp().getJSONObject("hotline").getJSONObject("godTaxi");

        // The title-bar button and the hotline row open the same three-item picker. Item 1 dials
        // greenClient and item 2 dials blueClient, both from the startup data.
        a.findViewById(R.id.title_bar_right_menu).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(picker).getItems().length);
        assertEquals(a.getString(R.string.call_admin_green), shadowOf(picker).getItems()[1].toString());
        // Clears earlier starts so the dial intent is the one read next.
        lastStarted(a);
        shadowOf(picker).clickOnItem(1);
        Intent dial = lastStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + hotline.getString("greenClient"), dial.getDataString());

        menuItem(a, R.string.hotline_24_hour).performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(picker).getItems().length);
        shadowOf(picker).clickOnItem(2);
        assertEquals("tel:" + hotline.getString("blueClient"), lastStarted(a).getDataString());
    }

    @Test
    public void newsListOpensDetail() throws Exception {
        MenuActivity a = launch();
        // The expected list comes straight from the server's news endpoint.
        JSONArray news = new JSONObject(callServer("GET", "news", null)).getJSONArray("data");

        menuItem(a, R.string.t_and_c).performClick();
        // The fragment swap and the filling of the list are asynchronous, hence the two waits.
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof InfoFragment);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_main);
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals(news.length(), list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(news.getJSONObject(0).getString("title"),
                ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        lastStarted(a);
        row.performClick();
        Intent detail = lastStarted(a);
        assertEquals(InfoDetailFragment.class.getName(), detail.getComponent().getClassName());
        // InfoDetailFragment is started as an activity, so it is built with buildActivity from the
        // started intent.
        InfoDetailFragment d = Robolectric.buildActivity(InfoDetailFragment.class, detail).setup().get();
        assertEquals(news.getJSONObject(0).getString("detail"),
                ((TextView) d.findViewById(R.id.tv_detail)).getText().toString());
    }

    @Test
    public void languageSwitchTogglesAndSchedulesRelaunch() throws Exception {
        MenuActivity a = launch();
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // This security manager permits everything but turns System.exit into a SecurityException,
        // so the relaunch path runs without ending the test JVM. The previous manager is restored
        // in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // EN: the offer is made in Chinese; confirming stores TW.
            confirmLanguage(a, "確定");
            // Confirming stores the new language and schedules an alarm whose pending intent
            // starts MenuActivity, before the exit is attempted.
            assertEquals("TW", prefs().getString("lang", ""));
            assertEquals(MenuActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                    .getSavedIntent().getComponent().getClassName());

            // TW: the offer is made in English; confirming stores EN.
            confirmLanguage(a, "Confirm");
            assertEquals("EN", prefs().getString("lang", ""));
            assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * Opens the language dialog and checks that the confirm text is in the other language. It then
     * clicks confirm, expecting the exit that the security manager turns into an exception, and
     * dismisses the dialog afterwards.
     */
    private static void confirmLanguage(MenuActivity a, String yes) {
        menuItem(a, R.string.change_lang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(yes, textOf(dialog, R.id.tv_yes));
        boolean exited = false;
        try {
            dialog.findViewById(R.id.tv_yes).performClick();
        } catch (SecurityException e) {
            exited = true;
        }
        assertTrue(exited);
        dialog.dismiss();
    }

    @Test
    public void linkRowsOpenPagesStoreAndTutorial() throws Exception {
        prefs().edit().putBoolean("isOpenedBefore", true).commit();
        MenuActivity a = launch();

        menuItem(a, R.string.icon_facebook_page).performClick();
        Intent facebook = lastStarted(a);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/taxi.app.example", facebook.getDataString());
        menuItem(a, R.string.icon_offical_page).performClick();
        assertEquals("http://taxi-app.example/", lastStarted(a).getDataString());

        // Rating first opens the market scheme. A browser is then registered for the web listing,
        // and checkActivities makes starts with no handler fail, so the same row opens the web
        // address instead. The check is turned off again before the tutorial row.
        menuItem(a, R.string.icon_rating).performClick();
        assertEquals("market://details?id=" + a.getPackageName(), lastStarted(a).getDataString());
        // No store app: the listing opens in a browser.
        String web = "https://play.google.com/store/apps/details?id=" + a.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menuItem(a, R.string.icon_rating).performClick();
        assertEquals(web, lastStarted(a).getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // The tutorial row shows the same notice page, with the back button visible at once rather
        // than after the timer.
        menuItem(a, R.string.tutorial_icon).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals(startUp(a).getString("clientStartUpWebView", ""),
                shadowOf((WebView) popup.getContentView().findViewById(R.id.notice_webView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.backBtn).getVisibility());
    }

    @Test
    public void pushMessagePostsNotificationOpeningMenu() {
        // setupService creates the service. The message under notificationMessage becomes the text
        // of the single notification, and tapping it opens MenuActivity.
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        Bundle data = new Bundle();
        data.putString("notificationMessage", "Your taxi is near");
        service.onMessageReceived("from", data);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your taxi is near", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MenuActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
