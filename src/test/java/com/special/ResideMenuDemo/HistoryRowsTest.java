/*
 * Checks how the order history list draws each order, with one test per group of statuses and one
 * for the options text. Each test launches the app, sets orders up through order(...) and
 * driver(...) with query-style fields, opens the history and reads views out of row(i). Rows come
 * newest first, so row(0) is the last order set up. The helpers at the end compare a row's status
 * text and colour, the visibility of several views at once, and the payment icons. The countdown
 * test moves the row's timer forward by advancing the main looper.
 */
package com.special.ResideMenuDemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.madmadgroup.godtaxi.R;

import org.junit.Test;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The history row as ProfileFragment draws each status, and the "other options" text. */
public class HistoryRowsTest extends HistoryTestBase {
    /**
     * Status colours the rows are checked against: green for waiting, taken and finished orders,
     * red for failed, cancelled and admin-handled ones.
     */
    static final int GREEN = Color.parseColor("#acd373");
    static final int RED = Color.parseColor("#ff0000");

    @Test
    public void waitingRowCountsDownAndTakenRowsShowTheDriver() throws Exception {
        launch();
        order("&flags=1&tips=30");
        driver(order(""), "status=2&orderStatus=TAKE_ORDER_LOCATION&name=Chan&licensePlate=AB123");
        driver(order(""), "status=2&orderStatus=TAKE_ORDER_LOCATION&licensePlate=CD456");
        driver(order(""), "status=2&orderStatus=TIME_SELECT_2&name=Lee");
        openHistory();

        // The time left is read from the fragment's list before idling, so the expected first
        // display comes from the same figure the row counts down from. List index 3 is the oldest
        // order, the one still waiting.
        long left = fragment.list.get(3).getTimeLeft();
        View waiting = row(3);
        // Runs the pending main-looper work so the row has drawn its first tick before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertStatus(waiting, R.string.Waiting_for_driver, GREEN);
        assertVisibility(waiting, R.id.realTimeModifyPriceLayout, View.VISIBLE, R.id.orderTimerTextview, View.VISIBLE,
                R.id.callLayout, View.GONE, R.id.callBottomLayout, View.GONE);
        assertTips(waiting, 30);
        // Minutes and seconds from milliseconds: with left = 185400, 185400 / 60000 = 3 and 185 %
        // 60 = 5, so the row shows "03:05".
        assertEquals(String.format("%02d:%02d", left / 60000, left / 1000 % 60), text(waiting, R.id.orderTimerTextview));
        // Advances by whole seconds until 125 s plus the sub-second remainder are left. With left
        // = 185400, passed = 60400 / 1000 * 1000 = 60000, which leaves 125400 and shows as
        // "02:05".
        long passed = (left - 125000) / 1000 * 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
        assertEquals("02:05", text(waiting, R.id.orderTimerTextview));
        // Same rounding to reach 7 s: 125400 - 7000 = 118400 rounds down to 118000, which leaves
        // 7400 and shows as "00:07".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((left - passed - 7000) / 1000 * 1000));
        assertEquals("00:07", text(waiting, R.id.orderTimerTextview));
        // Ten more seconds run past the end, and the display has to stop at 00:00 rather than go
        // negative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:00", text(waiting, R.id.orderTimerTextview));

        View onTheWay = row(2);
        // The in-progress text is followed straight by the licence plate, with no separator.
        assertEquals(str(R.string.Order_InProgress) + "AB123", text(onTheWay, R.id.recordstatus));
        // The driver button text carries eight leading spaces and the driver's name in brackets.
        assertEquals("        " + str(R.string.driver) + "(Chan)", text(onTheWay, R.id.button1));
        assertVisibility(onTheWay, R.id.button1, View.VISIBLE, R.id.button2, View.INVISIBLE, R.id.callLabel,
                View.VISIBLE, R.id.realTimeModifyPriceLayout, View.GONE, R.id.callBottomLayout, View.GONE);
        // Row 1 was taken without a driver name, so its driver button is hidden but keeps its
        // space.
        assertVisibility(row(1), R.id.button1, View.INVISIBLE);

        View timeSelect = row(0);
        assertStatus(timeSelect, R.string.driver_take_order_already, GREEN);
        assertEquals("        " + str(R.string.driver) + "(Lee)", text(timeSelect, R.id.button1));
        // A time-selected order can be deleted but not cancelled. It shows the bottom call layout,
        // while the full-pay and report buttons are hidden but keep their space.
        assertVisibility(timeSelect, R.id.cancelButton, View.GONE, R.id.deleteButton, View.VISIBLE,
                R.id.cancelHintsLabel, View.VISIBLE, R.id.callBottomLayout, View.VISIBLE,
                R.id.fullpayButton, View.INVISIBLE, R.id.reportButton, View.INVISIBLE,
                R.id.realTimeModifyPriceLayout, View.GONE);
    }

    @Test
    public void successRowsShowArrivalAndDriverPayment() throws Exception {
        launch();
        String done = "status=2&orderStatus=SUCCESS&name=Wong&allowDriverLocationFetch=true";
        // Rows come out newest first, so the P0 order is row 0 and the admin order, set up first,
        // is row 4. For rows 0 to 3, arriveTime 0 to 3 picks the arrivals array entry of the same
        // index.
        driver(order(""), done + "&arriveTime=0&isAdmin=true&licensePlate=P9");
        driver(order(""), done + "&arriveTime=3&paymentMethodForDriver=0&licensePlate=P3");
        driver(order(""), done + "&arriveTime=2&paymentMethodForDriver=3&licensePlate=P2");
        driver(order(""), done + "&arriveTime=1&paymentMethodForDriver=2&licensePlate=P1");
        driver(order(""), done + "&arriveTime=0&paymentMethodForDriver=1&licensePlate=P0");
        openHistory(5);
        // A finished row reads the finish text, the plate label, the plate and the arrival text;
        // for example, row 1 ends with "P1 " and the five-minute string.
        String finished = str(R.string.Order_Finish) + " " + str(R.string.Vehicle_registration_no) + ": ";
        int[] arrivals = {R.string.Arrived, R.string.Arrive_in_5_minustes, R.string.Arrive_in_8_minustes,
                R.string.Arrive_in_10_minustes};
        for (int i = 0; i < 4; i++) {
            View r = row(i);
            assertEquals(finished + "P" + i + " " + str(arrivals[i]), text(r, R.id.recordstatus));
            assertEquals(GREEN, ((TextView) r.findViewById(R.id.recordstatus)).getCurrentTextColor());
            assertVisibility(r, R.id.mapButton, View.VISIBLE, R.id.deleteButton, View.VISIBLE,
                    R.id.cancelButton, View.GONE, R.id.cancelHintsLabel, View.VISIBLE);
        }
        assertEquals(Color.parseColor("#555555"),
                ((TextView) row(0).findViewById(R.id.driver_payment_title_label)).getCurrentTextColor());
        // paymentMethodForDriver picks the icons: 1 (row 0) leaves only cash at full alpha, 2 (row
        // 1) only the second method, and 3 and 0 (rows 2 and 3) show both. A disabled icon uses
        // its disabled drawable at alpha 0.2.
        assertPayment(row(0), R.drawable.cash, 1f, R.drawable.alipay_icon_no_text_disabled, 0.2f);
        assertPayment(row(1), R.drawable.cash_disable, 0.2f, R.drawable.alipay_icon_no_text, 1f);
        assertPayment(row(2), R.drawable.cash, 1f, R.drawable.alipay_icon_no_text, 1f);
        assertPayment(row(3), R.drawable.cash, 1f, R.drawable.alipay_icon_no_text, 1f);

        View admin = row(4);
        // Text 0 skips the text check, because the admin row's status has two leading spaces and
        // is compared on the next line.
        assertStatus(admin, 0, RED);
        assertEquals("  " + str(R.string.ordered_completed_with_admin), text(admin, R.id.recordstatus));
        assertVisibility(admin, R.id.mapButton, View.GONE);
    }

    @Test
    public void missingWrongPressAndUnreachableRowsAreRed() throws Exception {
        launch();
        // Set up oldest first, so the admin unreachable order ends up as row 3 and the
        // client-missing one as row 0, matching the texts array.
        driver(order(""), "status=2&orderStatus=UNABLE_TO_REACH&name=Ho&isAdmin=true");
        driver(order(""), "status=2&orderStatus=UNABLE_TO_REACH&name=Ho");
        driver(order(""), "status=2&orderStatus=WRONG_PRESS&name=Ho&phone=61234567");
        driver(order(""), "status=2&orderStatus=CLIENT_MISSING&name=Ho");
        openHistory();
        int[] texts = {R.string.client_missing_order, R.string.driver_wrong_press_order,
                R.string.Order_FailToContact, R.string.Order_FailToContact_with_admin};
        for (int i = 0; i < 4; i++) {
            View r = row(i);
            assertStatus(r, texts[i], RED);
            assertVisibility(r, R.id.cancelButton, View.GONE, R.id.deleteButton, View.VISIBLE,
                    R.id.fullpayButton, View.VISIBLE, R.id.reportButton, View.INVISIBLE,
                    R.id.realTimeModifyPriceLayout, View.GONE);
        }
        // Per-status differences: only the client-missing row shows button1 and hides the cancel
        // hint. The wrong-press row, which has a phone, shows button2 and the call label.
        assertVisibility(row(0), R.id.button1, View.VISIBLE, R.id.cancelHintsLabel, View.GONE);
        assertVisibility(row(1), R.id.button2, View.VISIBLE, R.id.callLabel, View.VISIBLE);
        assertVisibility(row(2), R.id.cancelHintsLabel, View.VISIBLE);
        // A taken order that the driver pressed by mistake calls the hotline, not the driver.
        row(1).findViewById(R.id.button1).performClick();
        assertHotlinePicker();
    }

    @Test
    public void expiredReusedAndCancelledRows() throws Exception {
        launch();
        // Rows come out reversed: the status 4 order is row 2 and reads canceled, while statuses 3
        // and 1 read no taxi available.
        driver(order(""), "status=4");
        driver(order(""), "status=3");
        driver(order(""), "status=1");
        openHistory();
        int[] texts = {R.string.No_taxi_available, R.string.No_taxi_available, R.string.canceled};
        // Visibility of button2 per row; the cancelled row hides it but keeps its space.
        int[] reuse = {View.VISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < 3; i++) {
            View r = row(i);
            assertStatus(r, texts[i], RED);
            assertVisibility(r, R.id.button2, reuse[i], R.id.cancelButton, View.GONE, R.id.deleteButton,
                    View.VISIBLE, R.id.fullpayButton, View.VISIBLE, R.id.reportButton, View.INVISIBLE,
                    R.id.realTimeModifyPriceLayout, View.GONE, R.id.cancelHintsLabel, View.GONE);
        }
    }

    @Test
    public void otherOptionsFollowTheFlags() throws Exception {
        launch();
        // Reservation times are built from the current date so the rows fall on today and
        // tomorrow; 86400000 ms is one day. Each value is URL-encoded because it travels in a
        // query string.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = URLEncoder.encode(day.format(new Date()) + " 14:30:00", "UTF-8");
        String tomorrow = URLEncoder.encode(
                day.format(new Date(System.currentTimeMillis() + 86400000L)) + " 08:05:00", "UTF-8");
        // Orders are set up oldest first, so this one is row 2, the next is row 1 and the last is
        // row 0.
        order("&flags=" + (0x4000 | 0x400) + "&tips=0");
        order("&flags=" + (0x2000 | 0x2000000 | 0x80000 | 0x40000) + "&tips=30&stops=1&timeNeeded=" + tomorrow);
        order("&flags=" + (0x1000 | 0x01 | 0x400 | 0x08 | 0x8000 | 0x10000 | 0x20000)
                + "&tips=20&stops=3&secondEndPoint=Mid&timeNeeded=" + today);
        openHistory();
        // Each option in the expected text is followed by one space, which is why the strings end
        // in a trailing space.
        String options = str(R.string.Other_options) + " ";
        assertEquals(options + str(R.string.Urban_taxi) + " " + str(R.string.Original_price) + " "
                + str(R.string.Additional) + "20 " + str(R.string.five_seats_car) + " " + str(R.string.tunnel_e)
                + " " + str(R.string.tunnel_h) + " " + str(R.string.tunnel_w) + " "
                + String.format(str(R.string.Stop_x_stations), 3) + " " + str(R.string.Reserve_for_today)
                + " 14:30 ", text(row(0), R.id.other_options));
        // The second end point is put before the end point and joined to it with a comma.
        assertEquals("Mid,End", text(row(0), R.id.endpoint));
        assertEquals(options + str(R.string.NT_taxi) + " " + str(R.string.tunnel_h2) + " " + str(R.string.tunnel_w2)
                + " " + str(R.string.tunnel_e2) + " " + str(R.string.Reserve_for_tomorrow) + " 08:05 ",
                text(row(1), R.id.other_options));
        assertEquals("End", text(row(1), R.id.endpoint));
        // Row 2's options are joined by a full-width comma instead of the spaces used in the other
        // rows.
        assertEquals(options + str(R.string.Lantau_Island_taxis) + "，" + str(R.string.notice_message_blue_taxi),
                text(row(2), R.id.other_options));
    }

    /** The status line's text (0: not checked) and colour. */
    void assertStatus(View row, int text, int color) {
        // With 0 only the colour is compared.
        if (text != 0) {
            assertEquals(str(text), text(row, R.id.recordstatus));
        }
        assertEquals(color, ((TextView) row.findViewById(R.id.recordstatus)).getCurrentTextColor());
    }

    /** Pairs of view id and expected visibility. */
    static void assertVisibility(View row, int... idAndVisibility) {
        for (int i = 0; i < idAndVisibility.length; i += 2) {
            // The view's resource entry name is the failure message, so a failing pair names its
            // view. An odd-length list throws ArrayIndexOutOfBoundsException on the last id.
            assertEquals(row.getResources().getResourceEntryName(idAndVisibility[i]), idAndVisibility[i + 1],
                    row.findViewById(idAndVisibility[i]).getVisibility());
        }
    }

    /**
     * Checks which drawable resource each payment icon's background was built from, through
     * Robolectric's drawable shadow, and checks its alpha within 0.001.
     */
    static void assertPayment(View row, int cash, float cashAlpha, int alipay, float alipayAlpha) {
        View cashIcon = row.findViewById(R.id.driver_payment_cash_icon);
        View alipayIcon = row.findViewById(R.id.driver_payment_alipay_icon);
        assertEquals(cash, shadowOf(cashIcon.getBackground()).getCreatedFromResId());
        assertEquals(cashAlpha, cashIcon.getAlpha(), 0.001f);
        assertEquals(alipay, shadowOf(alipayIcon.getBackground()).getCreatedFromResId());
        assertEquals(alipayAlpha, alipayIcon.getAlpha(), 0.001f);
    }
}
