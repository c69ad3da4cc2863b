/*
 * Each test launches a fresh MenuActivity, creates orders for the device's uuid through the
 * server's order endpoint, and changes them as a driver would with driver(). It then opens
 * History, a ProfileFragment, and checks the rows its adapter draws against what the server
 * stored. HistoryTestBase keeps the activity and the fragment and list of the most recent
 * openHistory, so later helpers act on the latest screen. row and dialog idle the main looper
 * first, so anything posted by a click is applied before reading. closeApp tears the activity down
 * after every test.
 */
package com.special.ResideMenuDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.madmadgroup.godtaxi.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Timer;
import java.util.TimerTask;

/** The history jobs (15 to 21), each on its own device's orders in the API stand-in. */
public class HistoryJobsTest extends HistoryTestBase {

    @Test
    public void historyListsOwnOrdersPagesAndRefreshes() throws Exception {
        launch();
        openHistory();
        // No orders exist yet, so the first answer shows the empty label textView1.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.textView1).getVisibility());
        // Nine orders, S0 to S8, split into pages of four as 4, 4 and 1.
        for (int i = 0; i < 9; i++) {
            order("&startPoint=S" + i);
        }
        // Opened again: page 1 is limit 4, newest first.
        final long opened = System.currentTimeMillis();
        openHistory();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.textView1).getVisibility());
        // Newest first puts the last created order, S8, at the top of page one.
        assertEquals("S8", text(list.getChildAt(0), R.id.startpoint));
        // Selecting index 3, the last loaded row, reaches the end of the list and loads page 2.
        // Eight rows then run from S8 down to S1, so index 7 is S1.
        list.setSelection(3);
        idleUntil(() -> list.getAdapter().getCount() == 8);
        assertEquals(2, fragment.page);
        assertEquals("S1", fragment.list.get(7).getStartPoint());
        // After the timer's first run (1 s), a driver-side change shows with the next one (10 s
        // later), not before.
        idleUntil(() -> System.currentTimeMillis() - opened > 3000);
        // A taken order with a licence plate is drawn as the in-progress text followed by the
        // plate, here ending in "AB123".
        driver(fragment.list.get(0).getoID(), "status=2&orderStatus=TAKE_ORDER_LOCATION&name=Chan&licensePlate=AB123");
        idleUntil(() -> System.currentTimeMillis() - opened > 8000);
        assertEquals(str(R.string.Waiting_for_driver), text(row(0), R.id.recordstatus));
        // idleUntil's 20 s limit covers the wait for the run at about 11 s.
        idleUntil(() -> text(row(0), R.id.recordstatus).equals(str(R.string.Order_InProgress) + "AB123"));

        // The view's refresh timer ends with the view; the new view has its own.
        java.lang.reflect.Field timer = ProfileFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Timer old = (Timer) timer.get(fragment);
        // commitNow detaches and attaches synchronously, so the fragment's view is destroyed and
        // recreated before the next line.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        try {
            // Scheduling on a cancelled java.util.Timer throws IllegalStateException, so reaching
            // the throw means the old timer was still live.
            old.schedule(new TimerTask() {
                public void run() {
                }
            }, 1000);
            throw new AssertionError("the old view's timer still runs");
        } catch (IllegalStateException cancelled) {
            // The field must now hold a different Timer, made for the new view.
            assertTrue(timer.get(fragment) != old);
        }
    }

    @Test
    public void cancelOrder() throws Exception {
        launch();
        order("");
        openHistory();
        // With the server gone, cancelling shows the no-connection toast.
        int port = server.getPort();
        server.stop();
        try {
            // In this confirmation dialog the negative button is the one that cancels the order.
            row(0).findViewById(R.id.cancelButton).performClick();
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idleUntil(() -> str(R.string.No_connection).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The restart is in finally so later steps have a server even if the toast check
            // fails. The new server holds no orders, so the next order is the only row.
            server = apistandin.ApiServer.start(port); // a new stand-in, without that order
        }

        int oid = order("");
        openHistory();
        row(0).findViewById(R.id.cancelButton).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> text(row(0), R.id.recordstatus).equals(str(R.string.canceled)));
        // The server stores the cancelled order with status "4", the same status the delete test
        // sets to get canceled rows.
        assertEquals("4", stored(oid).get("status").getAsString());
    }

    @Test
    public void reuseAndFullPayReuse() throws Exception {
        launch();
        int older = order("");
        int newer = order("");
        // Both orders are set to status 1 from the driver side, and the row then offers the reuse
        // button, button2.
        driver(older, "status=1");
        driver(newer, "status=1");
        openHistory();
        View expired = row(0);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.button2).getVisibility());
        expired.findViewById(R.id.button2).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(row(0), R.id.recordstatus).equals(str(R.string.Waiting_for_driver)));
        // A plain reuse leaves bit 0x01 of flags clear on the newer order, while the full-pay
        // reuse below sets it and standardPrice.
        assertEquals(0, stored(newer).get("flags").getAsInt() & 0x01);
        row(1).findViewById(R.id.fullpayButton).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The older order counts as resubmitted once the server holds its status as "0".
        idleUntil(() -> "0".equals(stored(older).get("status").getAsString()));
        assertEquals(0x01, stored(older).get("flags").getAsInt() & 0x01);
        assertTrue(stored(older).get("standardPrice").getAsBoolean());
        idleUntil(() -> text(row(1), R.id.recordstatus).equals(str(R.string.Waiting_for_driver)));
    }

    @Test
    public void deleteOneRecordThenClearAll() throws Exception {
        launch();
        int kept = order("");
        int deleted = order("");
        // Status 4 for both orders gives rows with the delete button.
        driver(kept, "status=4");
        driver(deleted, "status=4");
        openHistory();
        View row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteButton).getVisibility());
        // Row 0 is the newer order, "deleted", so only "kept" may remain in the adapter and on the
        // server.
        row.findViewById(R.id.deleteButton).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(kept, fragment.list.get(0).getoID());
        assertEquals(1, orders().size());

        // Clear-all replaces the History fragment, so the old reference is kept to detect the swap
        // and the field is then reread.
        final ProfileFragment before = fragment;
        View clean = activity.findViewById(R.id.title_bar_right_clean);
        assertEquals(View.VISIBLE, clean.getVisibility());
        clean.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment") != before);
        fragment = (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        idleUntil(() -> fragment.getView().findViewById(R.id.textView1).getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.getView().<ListView>findViewById(R.id.listView1).getAdapter().getCount());
        assertEquals(0, orders().size());
    }

    @Test
    public void changeTipOfWaitingOrder() throws Exception {
        launch();
        // -1 is passed rather than 0 because no amount is at most -1, so all six buttons must be
        // plain. With 0 the full-pay button would count as selected.
        int oid = order("&tips=0");
        openHistory();
        assertTips(row(0), -1);
        // With a tip of 50, the 0, 10, 20, 30 and 50 buttons are expected selected and 100 plain.
        row(0).findViewById(R.id.appPrice50Btn).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> stored(oid).get("tips").getAsInt() == 50);
        assertTrue(stored(oid).get("standardPrice").getAsBoolean());
        idleUntil(() -> fragment.list.get(0).getTips() == 50);
        assertTips(row(0), 50);
    }

    @Test
    public void callTheDriverOrTheHotline() throws Exception {
        launch();
        int cancelled = order("");
        driver(cancelled, "status=4");
        int taken = order("");
        driver(taken, "status=2&orderStatus=TAKE_ORDER_LOCATION&name=Chan&phone=61234567&licensePlate=AB123");
        // Request code 1 with a grant is expected to store "isAllowPhoneCall" as "true" in the
        // default preferences.
        permission(PackageManager.PERMISSION_GRANTED);
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(activity).getString("isAllowPhoneCall", ""));
        openHistory();
        // Empties the queue of started activities so the next one read is the dial intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the launch's own intents
        }
        Button call = row(0).findViewById(R.id.button1);
        // The label is eight spaces, the "driver" string and the driver's name in parentheses.
        assertEquals("        " + str(R.string.driver) + "(Chan)", call.getText().toString());
        call.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:61234567", dial.getDataString());

        permission(PackageManager.PERMISSION_DENIED);
        row(0).findViewById(R.id.button1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(str(R.string.please_turn_on_call_phone_permission), ShadowToast.getTextOfLatestToast());

        // Row 1 is the older order, cancelled with no driver details, and its call button opens
        // the hotline picker instead of dialling.
        row(1).findViewById(R.id.button1).performClick();
        assertHotlinePicker();
    }

    @Test
    public void rateAndReportDriver() throws Exception {
        launch();
        // The number is 6 plus seven digits taken from this device's uuid hash. For example, a
        // hash of 123456789 gives 123456789 % 10000000 = 3456789, so the phone is "63456789".
        String phone = "6" + String.format("%07d", Math.abs(uuid.hashCode()) % 10000000);
        String driver = "status=2&orderStatus=SUCCESS&arriveTime=0&name=Rater&licensePlate=RT1&phone=" + phone;
        // Two other completed orders of the same driver are rated 5 first, so the popup's average
        // line shows the not-enough-ratings text.
        for (int i = 0; i < 2; i++) {
            int other = order("");
            driver(other, driver);
            callServer("POST", "complaint/" + other, "rating=5&content=ok");
        }
        int oid = order("");
        driver(oid, driver);
        openHistory();
        View popup = openRating();
        assertEquals(str(R.string.not_enough_rating), text(popup, R.id.rating_dialog_driver_rating_textview));
        Button confirm = popup.findViewById(R.id.report_dialog_rating_confirmBtn);
        EditText comment = popup.findViewById(R.id.report_dialog_edittext);
        // Confirm is pressed after each change to reach each check in turn: no rating, then no
        // comment, then a refused comment, then a valid one that leads to the warning dialog.
        confirm.performClick();
        assertEquals(str(R.string.please_best_cusomer_service), ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.report_dialog_rating_btn_3).performClick();
        confirm.performClick();
        assertEquals(str(R.string.driver_report_dialog_hint), ShadowToast.getTextOfLatestToast());
        comment.setText("?! ...");
        confirm.performClick();
        assertEquals(str(R.string.driver_report_content_error), ShadowToast.getTextOfLatestToast());
        comment.setText("Kind driver");
        confirm.performClick();
        AlertDialog warning = dialog();
        assertEquals(str(R.string.rating_warning_message), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> str(R.string.thank_you_for_your_comment).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The server's comment endpoint must hold rating 3 and the text for this order.
        JsonObject rate = data(callServer("GET", "comment/" + uuid + "/" + oid, null)).getAsJsonObject();
        assertEquals(3, rate.get("orderRating").getAsInt());
        assertEquals("Kind driver", rate.get("orderComment").getAsString());

        popup = openRating();
        assertEquals(str(R.string.already_rated), text(popup, R.id.report_dialog_please_rate_driver_tv));
        assertFalse(popup.findViewById(R.id.report_dialog_rating_btn_1).isEnabled());
        assertFalse(popup.findViewById(R.id.report_dialog_edittext).isEnabled());
        assertEquals("Kind driver", text(popup, R.id.report_dialog_edittext));
        // The average of ratings 5, 5 and 3 is 13 / 3 = 4.33, shown as "4.3", and the count is 3.
        assertEquals("4.3", text(popup, R.id.rating_dialog_driver_rating_textview));
        assertEquals("3" + str(R.string.already_rated_count), text(popup, R.id.rating_dialog_driver_rating_count_textview));
        popup.findViewById(R.id.report_dialog_rating_confirmBtn).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Robolectric keeps the latest popup across opens, so the new one is told apart from the popup
     * that was latest before the click.
     */
    private View openRating() throws Exception {
        final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(0).findViewById(R.id.reportButton).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private void permission(int answer) {
        // The permission answer goes straight into the activity's callback, with no system dialog.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {answer});
    }
}

/** Launch, orders in the stand-in, the History screen and its rows. */
abstract class HistoryTestBase extends AppTestBase {
    ActivityController<MenuActivity> controller;
    MenuActivity activity;
    String uuid;
    /**
     * fragment and list are replaced on every openHistory, so they always refer to the latest
     * History screen.
     */
    ProfileFragment fragment;
    ListView list;

    @After
    public void closeApp() {
        // controller stays null when a test fails before launch, and there is then nothing to tear
        // down.
        if (controller != null) {
            controller.pause().stop().destroy(); // also stops the history's refresh timer
        }
    }

    /** Launches the app in English for a returning user (no first-open notice). */
    void launch() {
        // commit() writes synchronously, so the values are stored before setup starts the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lang", "EN").putBoolean("isOpenedBefore", true).commit();
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        activity = controller.get();
        uuid = uuid();
    }

    /** A new order of this device (extra form fields may override the defaults); its id. */
    int order(String extra) throws Exception {
        // The form is built by hand without URL encoding, so extra must be empty or begin with
        // "&".
        String body = callServer("POST", "order", "deviceId=" + uuid
                + "&clientPhone=91234567&startPoint=Start&endPoint=End" + extra);
        // The new order sits under "data", and its oID is the id used by driver, stored and the
        // app's rows.
        return data(body).getAsJsonObject().get("oID").getAsInt();
    }

    static void driver(int oid, String form) throws Exception {
        callServer("POST", "driver/" + oid, form);
    }

    /**
     * A reply without a "data" key gives null here.
     */
    static JsonElement data(String body) {
        return JsonParser.parseString(body).getAsJsonObject().get("data");
    }

    JsonArray orders() throws Exception {
        return data(callServer("GET", "order/" + uuid, null)).getAsJsonArray();
    }

    /** The order as the stand-in keeps it. */
    JsonObject stored(int oid) throws Exception {
        // The device's full list is fetched again on each call, so polling through stored sees the
        // server's latest state.
        for (JsonElement e : orders()) {
            if (e.getAsJsonObject().get("oID").getAsInt() == oid) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + oid);
    }

    /** Opens History from the side menu and waits for its first answer. */
    void openHistory() throws Exception {
        menuItem(activity, R.string.History).performClick();
        // Idling lets the menu's fragment transaction run before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        list = fragment.getView().findViewById(R.id.listView1);
        final View empty = fragment.getView().findViewById(R.id.textView1);
        // Either at least one row or the empty label ends the wait, so both outcomes of the first
        // answer are accepted.
        idleUntil(() -> list.getAdapter().getCount() > 0 || empty.getVisibility() == View.VISIBLE);
    }

    /** Opens History and scrolls to the bottom until the list holds that many rows. */
    void openHistory(final int rows) throws Exception {
        // Each pass selects the current last row to load the next page and waits for the count to
        // grow. If no page comes, idleUntil fails after 20 s.
        openHistory();
        while (list.getAdapter().getCount() < rows) {
            final int count = list.getAdapter().getCount();
            list.setSelection(count - 1);
            idleUntil(() -> list.getAdapter().getCount() > count);
        }
    }

    /** The row the history's adapter draws at that position (newest first). */
    View row(int position) {
        // Idling first applies pending updates, so the adapter's data is current before the row is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getView(position, null, list);
    }

    String str(int id) {
        return activity.getString(id);
    }

    static AlertDialog dialog() {
        // A dialog shown from a click may be posted to the looper, so idling comes before reading
        // the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The tip buttons as drawn for a full-pay order: every amount up to the tip is selected. */
    static void assertTips(View row, int tips) {
        int[] buttons = {R.id.appPrice0Btn, R.id.appPrice10Btn, R.id.appPrice20Btn, R.id.appPrice30Btn,
                R.id.appPrice50Btn, R.id.appPrice100Btn};
        int[] amounts = {0, 10, 20, 30, 50, 100};
        int[] plain = {R.drawable.app_pirce_full, R.drawable.app_pirce_10, R.drawable.app_pirce_20,
                R.drawable.app_pirce_30, R.drawable.app_pirce_50, R.drawable.app_pirce_100};
        int[] selected = {R.drawable.app_pirce_full_selected, R.drawable.app_pirce_10_selected,
                R.drawable.app_pirce_20_selected, R.drawable.app_pirce_30_selected,
                R.drawable.app_pirce_50_selected, R.drawable.app_pirce_100_selected};
        for (int i = 0; i < buttons.length; i++) {
            // A button is selected when its amount is at most the tip. With 30, the 0, 10, 20 and
            // 30 buttons are selected, and 50 and 100 stay plain.
            int expected = amounts[i] <= tips ? selected[i] : plain[i];
            assertEquals("tip button " + amounts[i], expected,
                    shadowOf(row.findViewById(buttons[i]).getBackground()).getCreatedFromResId());
        }
    }

    void assertHotlinePicker() {
        AlertDialog picker = dialog();
        assertEquals(str(R.string.call_admin_title), shadowOf(picker).getTitle().toString());
        CharSequence[] items = shadowOf(picker).getItems();
        // Only the count and the first item, the red hotline, are checked.
        assertEquals(3, items.length);
        assertEquals(str(R.string.call_admin_red), items[0].toString());
    }
}
