/*
 * Checks the home screen's ordering rules through helpers borrowed from HomeJobsTest. Each test
 * launches MenuActivity in a language and edits the form by view id. It then reads the outcome
 * from the JSON that send builds, or from the latest toast, dialog or popup. The tests cover how
 * the taxi type, tunnel, seat and tip controls combine into the flags number, and the order of the
 * form checks that block sending. They also cover how route text is split into start and end, the
 * booking-time floor, and the input checks of the station and payment popups. Robolectric keeps
 * its toasts and alert dialogs in static state, so tests reset them before the action whose
 * message they read.
 */
package com.special.ResideMenuDemo;

import static com.special.ResideMenuDemo.HomeJobsTest.FMT;
import static com.special.ResideMenuDemo.HomeJobsTest.click;
import static com.special.ResideMenuDemo.HomeJobsTest.fill;
import static com.special.ResideMenuDemo.HomeJobsTest.home;
import static com.special.ResideMenuDemo.HomeJobsTest.inPopup;
import static com.special.ResideMenuDemo.HomeJobsTest.launch;
import static com.special.ResideMenuDemo.HomeJobsTest.orders;
import static com.special.ResideMenuDemo.HomeJobsTest.popup;
import static com.special.ResideMenuDemo.HomeJobsTest.send;
import static com.special.ResideMenuDemo.HomeJobsTest.setText;
import static com.special.ResideMenuDemo.HomeJobsTest.speak;
import static com.special.ResideMenuDemo.HomeJobsTest.str;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.madmadgroup.godtaxi.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class HomeRulesTest extends AppTestBase {

    /**
     * Reads the integer flags field from a fresh send, so each call reflects the controls as they
     * stand at that moment; tests call it many times in a row.
     */
    static int flags(MenuActivity a) throws Exception {
        return send(a).get("flags").getAsInt();
    }

    @Test
    public void orderFlagBitsReplaceAndDoNotAccumulate() throws Exception {
        MenuActivity a = launch("EN");
        fill(a);                                           // red
        int[] types = {R.id.taxiRadio0, R.id.taxiRadio1};
        // Column 0 of each row is the taxi-type bit and columns 1 to 3 belong to tunnels radio1 to
        // radio3. For type 0 with radio2 the expected value is 4096 + 131072 = 135168. Checking an
        // exact sum rather than a mask proves that a new tunnel replaces the old tunnel bit
        // instead of being OR-ed onto it.
        int[][] bits = {{4096, 65536, 131072, 32768}, {8192, 33554432, 524288, 262144}};
        int[] tunnels = {R.id.radio1, R.id.radio2, R.id.radio3};
        for (int t = 0; t < 2; t++) {
            click(a, types[t]);
            for (int r = 0; r < 3; r++) {
                click(a, tunnels[r]);
                assertEquals(bits[t][0] + bits[t][r + 1], flags(a));
            }
        }
        // radio0 adds no tunnel bit, so with taxiRadio1 still chosen from the loop only its
        // column-0 value 8192 is left.
        click(a, R.id.radio0);
        assertEquals(8192, flags(a));

        // blue: the green tunnel bit goes, full pay is forced and can't be undone, tunnels add nothing
        click(a, R.id.radio1);
        // radio1 is clicked just before the switch and again after it, yet the expected 16384 + 1
        // = 16385 holds no tunnel bit from either click.
        click(a, R.id.taxiRadio2);
        CheckBox fullPay = (CheckBox) a.findViewById(R.id.fullPay);
        assertTrue(fullPay.isChecked());
        assertFalse(fullPay.isClickable());
        click(a, R.id.radio1);
        assertEquals(16384 + 1, flags(a));

        // back to red: full pay released
        click(a, R.id.taxiRadio0);
        // The tunnel clicked while blue was chosen does not come back: the expected value is the
        // bare 4096, not 4096 + 65536.
        assertFalse(fullPay.isChecked());
        assertEquals(4096, flags(a));

        // five seats on and off
        click(a, R.id.fiveCarTaxiRadio);
        // The second click on the same radio must clear the 8, so this control behaves as a toggle
        // rather than as a normal radio button.
        assertEquals(4096 + 8, flags(a));
        click(a, R.id.fiveCarTaxiRadio);
        assertEquals(4096, flags(a));

        // the tips bit is added per send only
        click(a, R.id.addBtn);
        // Two sends in a row both give 4096 + 1024 = 5120, so sending does not add the bit a
        // second time; after minorBtn the bit is gone again.
        assertEquals(4096 + 1024, flags(a));
        assertEquals(4096 + 1024, flags(a));
        click(a, R.id.minorBtn);
        assertEquals(4096, flags(a));
    }

    @Test
    public void formChecksInOrderSendNothing() throws Exception {
        MenuActivity a = launch("EN");
        // Each row holds start, end, phone and the resource name of the expected toast. A null
        // keeps whatever earlier rows typed, so the fields build up and each row clears one more
        // check than the row before. This reveals the order: pick-up, destination, contact, phone
        // characters, then phone length, where seven digits fail and eight pass, and finally taxi
        // type.
        String[][] steps = {
                {null, null, null, "please_enter_pick_up"},
                {"A", null, null, "enter_d"},
                {null, "B", null, "enter_contact"},
                {null, null, "9123abcd", "phone_format"},
                {null, null, "9123456", "contact_8"},
                {null, null, "91234567", "select_taxi_type"}};
        int[] fields = {R.id.startTextView, R.id.endTextView, R.id.editText1};
        for (String[] step : steps) {
            for (int i = 0; i < 3; i++) {
                if (step[i] != null) {
                    setText(a, fields[i], step[i]);
                }
            }
            // Resetting before each click makes getTextOfLatestToast report only the message of
            // this attempt.
            ShadowToast.reset();
            click(a, R.id.button1);
            // getIdentifier turns the resource name from the table into an id at run time, so the
            // table can hold plain names instead of R.string constants.
            int id = a.getResources().getIdentifier(step[3], "string", a.getPackageName());
            assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
            // A refused submit must leave the button clickable so the user can try again.
            assertTrue(a.findViewById(R.id.button1).isClickable());
        }
        // No row got through the checks, so no order reached the server.
        assertEquals(0, orders().size());
    }

    @Test
    public void splitLocationStringBothLanguages() throws Exception {
        HomeFragment en = home(launch("EN"));
        // The spaces around "to" stay attached to the parts. A string without the marker comes
        // back as a one-element array, not null.
        assertArrayEquals(new String[]{"Mong Kok ", " Central"}, en.splitLocationString("Mong Kok to Central"));
        assertEquals(1, en.splitLocationString("Central").length);
        // "Stonecutters" contains the letters t-o, yet only the standalone word splits it, so the
        // match is not a plain substring search.
        assertArrayEquals(new String[]{"Stonecutters ", " Central"}, en.splitLocationString("Stonecutters to Central"));

        MenuActivity a = launch("TW");
        HomeFragment tw = home(a);
        // Each of the four Chinese markers splits the text by itself, and no spaces are left on
        // the parts.
        for (String marker : new String[]{"去", "到", "過", "返"}) {
            assertArrayEquals(new String[]{"旺角", "中環"}, tw.splitLocationString("旺角" + marker + "中環"));
        }
        // Repeating one marker gives more than two parts.
        assertArrayEquals(new String[]{"A", "B", "C"}, tw.splitLocationString("A到B到C"));
        // Only the first marker tried that is present is used to split, so the other marker stays
        // inside a part.
        assertArrayEquals(new String[]{"A到B", "C"}, tw.splitLocationString("A到B去C"));   // 去 is tried first
        // In Chinese, a marker with nothing after it, or no marker at all, gives null rather than
        // the one-element array seen in English.
        assertNull(tw.splitLocationString("A到"));
        assertNull(tw.splitLocationString("AB"));

        // spoken: three parts use the first two; a part still holding a marker is refused quietly
        speak(a, "A到B到C");
        // A three-part phrase fills start and end from the first two parts and drops C.
        assertEquals("A", text(a, R.id.startTextView));
        assertEquals("B", text(a, R.id.endTextView));
        // X去Y到Z splits on 去 into X and Y到Z. The second part still holds 到, so the fields keep A
        // and B from the previous phrase and no toast is checked.
        speak(a, "X去Y到Z");
        assertEquals("A", text(a, R.id.startTextView));
        assertEquals("B", text(a, R.id.endTextView));
    }

    @Test
    public void bookingTodayIsRaisedToTenMinutesAhead() throws Exception {
        MenuActivity a = launch("EN");
        fill(a);
        click(a, R.id.bookingBtn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);      // today
        // lo is taken before the time is picked and hi after it, both ten minutes ahead, so the
        // booked time must fall between them whatever the clock reads. lo's milliseconds are
        // cleared so a parsed time without milliseconds is not judged too early.
        Calendar lo = Calendar.getInstance();
        lo.add(Calendar.MINUTE, 10);
        lo.set(Calendar.MILLISECOND, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);      // other time
        Calendar hi = Calendar.getInstance();
        hi.add(Calendar.MINUTE, 10);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 00:00 today is earlier than now plus ten minutes at any hour, so the app has to raise it
        // to the floor rather than keep it.
        picker.updateTime(0, 0);                                                 // before now + 10 min
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        String sent = str(send(a), "timeNeeded");
        long booked = FMT.parse(sent).getTime();
        assertTrue(sent, booked >= lo.getTimeInMillis() && booked <= hi.getTimeInMillis());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(booked);
        // The button shows the raised time as an unpadded hour and two-digit minutes, for example
        // 9:05.
        assertEquals(String.format("%d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)),
                text(a, R.id.bookingBtn));
    }

    @Test
    public void stationDialogChecksAndPlainCancel() throws Exception {
        MenuActivity a = launch("EN");
        fill(a);
        click(a, R.id.home_multi_station_btn);
        // Each row holds the first station, the second station and the expected error. Empty
        // fields fail the length check. The third row shows that symbols in the first field are
        // reported even when the second field is empty, and " - " in the second field fails even
        // though the first is valid.
        String[][] bad = {{"", "", "driver_multi_station_length_error"},
                {"", "Admiralty", "driver_multi_station_length_error"},
                {"?!", "", "should_not_enter_symbol"},
                {"Wan Chai", " - ", "should_not_enter_symbol"}};
        for (String[] b : bad) {
            ((TextView) inPopup(R.id.multi_station_et_1)).setText(b[0]);
            ((TextView) inPopup(R.id.multi_station_et_2)).setText(b[1]);
            ShadowToast.reset();
            inPopup(R.id.multi_station_confirm_btn).performClick();
            int id = a.getResources().getIdentifier(b[2], "string", a.getPackageName());
            assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
            // A failed confirm keeps the popup open so the entries can be corrected.
            assertTrue(popup().isShowing());
        }
        // Cancel closes the popup without keeping anything, so the order still has one stop and no
        // second end point.
        inPopup(R.id.multi_station_cancel_btn).performClick();
        assertFalse(popup().isShowing());
        JsonObject o = send(a);
        assertEquals(1, o.get("Stops").getAsInt());
        assertNull(str(o, "secondEndPoint"));
    }

    @Test
    public void paymentDialogChecksAndCodes() throws Exception {
        // The flag is written to startUpData before launch so the app sees it from the first
        // click; it is stored as the string "true", not as a boolean.
        RuntimeEnvironment.getApplication().getSharedPreferences("startUpData", 0).edit()
                .putString("isEPayAlertDisplayed", "true").commit();
        MenuActivity a = launch("EN");
        fill(a);
        // Reset so the null check below sees only alerts raised by this click.
        ShadowAlertDialog.reset();
        click(a, R.id.home_electric_pay_btn);                       // notice already seen: the popup at once
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TextView hint = (TextView) inPopup(R.id.epayAlertDescriptionTextview);
        inPopup(R.id.cash_checkbox).performClick();                  // nothing checked
        assertEquals(a.getString(R.string.please_select_payment_method), hint.getText().toString());
        // Confirming with no box checked keeps the popup open and leaves the earlier choice, cash,
        // in the description.
        inPopup(R.id.electric_payment_confirm_btn).performClick();
        assertTrue(popup().isShowing());
        String label = a.getString(R.string.payment_method) + ":";
        assertEquals(label + a.getString(R.string.cash), text(a, R.id.payment_method_desc_tv));

        // Once a single box is checked the hint changes to a different message, and confirm then
        // closes the popup and shows the new method.
        inPopup(R.id.alipay_checkbox).performClick();
        assertEquals(a.getString(R.string.select_any_one_payment_method), hint.getText().toString());
        inPopup(R.id.electric_payment_confirm_btn).performClick();
        assertFalse(popup().isShowing());
        assertEquals(label + a.getString(R.string.alipay), text(a, R.id.payment_method_desc_tv));

        click(a, R.id.home_electric_pay_btn);                       // opens on the current choice
        assertFalse(((CheckBox) inPopup(R.id.cash_checkbox)).isChecked());
        assertTrue(((CheckBox) inPopup(R.id.alipay_checkbox)).isChecked());
        // The boxes are toggled so that only cash is checked when confirming.
        inPopup(R.id.alipay_checkbox).performClick();
        inPopup(R.id.cash_checkbox).performClick();
        inPopup(R.id.electric_payment_confirm_btn).performClick();
        assertEquals(label + a.getString(R.string.cash), text(a, R.id.payment_method_desc_tv));
        // After switching back, cash is sent as paymentMethod 1.
        assertEquals(1, send(a).get("paymentMethod").getAsInt());
    }
}
