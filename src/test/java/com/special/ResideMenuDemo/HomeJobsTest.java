/*
 * Runs the MenuActivity home screen through its main jobs: placing an order, filling addresses by
 * GPS or voice, booking a time, extra stops, payment methods, order options and phone
 * verification. Most tests launch the activity in a language, fill the form with fill() and change
 * one part of it. They then call send(), which taps the order button, waits for a new order to
 * appear on the server reached through callServer, and returns that order so its fields can be
 * checked. Dialogs and popups are driven through Robolectric shadows, with press() idling the main
 * looper after each dialog button.
 */
package com.special.ResideMenuDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.network.UserHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.madmadgroup.godtaxi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class HomeJobsTest extends AppTestBase {

    // ---- helpers (also used by HomeRulesTest) ----

    static MenuActivity launch(String lang) {
        // The language is written with commit(), which writes synchronously, before the activity
        // is built. It is therefore already set when setup() runs create, start and resume.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lang", lang).commit();
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    static HomeFragment home(MenuActivity a) {
        // Returns null when no fragment carries the tag "fragment".
        return (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void setText(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Start, end and phone filled, red taxi picked. */
    static void fill(MenuActivity a) {
        setText(a, R.id.startTextView, "Mong Kok");
        setText(a, R.id.endTextView, "Central");
        setText(a, R.id.editText1, "91234567");
        click(a, R.id.taxiRadio0);
    }

    /** This device's newest orders (newest first), as the stand-in keeps them. */
    static JsonArray orders() throws Exception {
        return JsonParser.parseString(callServer("GET", "order/" + uuid() + "?start=0&limit=4", null))
                .getAsJsonObject().getAsJsonArray("data");
    }

    /** Taps the order button and returns the order the stand-in got. */
    static JsonObject send(MenuActivity a) throws Exception {
        // Keeping the newest oID before the tap, or -1 when there are no orders, lets the wait
        // tell the order this tap creates from an older one.
        final int before = orders().size() == 0 ? -1 : orders().get(0).getAsJsonObject().get("oID").getAsInt();
        final View call = a.findViewById(R.id.button1);
        call.performClick();
        // Waits until the button is clickable again and the newest order has a different oID. Each
        // check may ask the server up to three times.
        idleUntil(() -> call.isClickable() && orders().size() > 0
                && orders().get(0).getAsJsonObject().get("oID").getAsInt() != before);
        return orders().get(0).getAsJsonObject();
    }

    static String str(JsonObject o, String k) {
        // Missing keys and JSON nulls both give null, so the tests can assert that a field was not
        // sent.
        return o.get(k) == null || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    /**
     * Grants fine location, enables GPS and sets its last known location, so a lookup of the GPS
     * last known location gets this point.
     */
    static void fix(Activity a, double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View inPopup(int id) {
        return popup().getContentView().findViewById(id);
    }

    static Intent nextStarted(Activity a, Class<?> c) {
        Intent i;
        // Started activities are taken off the queue while searching, so any started before the
        // match are dropped. Returns null when none matches.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Matches the timeNeeded strings the orders carry; the booking test parses them with it.
     */
    static final SimpleDateFormat FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // ---- the jobs ----

    @Test
    public void orderTaxiShowsDoneThenHistory() throws Exception {
        MenuActivity a = launch("EN");
        fix(a, 22.3193, 114.1694);
        fill(a);
        setText(a, R.id.editText2, "note");
        JsonObject o = send(a);
        assertEquals("Mong Kok", str(o, "startPoint"));
        assertEquals("Central", str(o, "endPoint"));
        assertEquals("91234567", str(o, "clientPhone"));
        // With only the red taxi picked and no options, the flags are 4096 and the tips are 0. The
        // remark gets a trailing space, payment defaults to 1, and there is one stop.
        assertEquals(4096, o.get("flags").getAsInt());
        assertEquals(0, o.get("tips").getAsInt());
        assertEquals("note ", str(o, "remarks"));
        assertEquals(1, o.get("Stops").getAsInt());
        assertEquals(1, o.get("paymentMethod").getAsInt());
        assertEquals(null, str(o, "timeNeeded"));
        // The coordinates come from the location set above and are sent as strings.
        assertEquals("22.3193", str(o, "latitude"));
        assertEquals("114.1694", str(o, "longitude"));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.Done_please_wait), shadowOf(done).getTitle().toString());
        // The done dialog's neutral button leads to the history page, shown once ProfileFragment
        // fills the main container.
        press(done, AlertDialog.BUTTON_NEUTRAL);
        idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof ProfileFragment);
        assertEquals(a.getString(R.string.History), text(a, android.support.design.R.id.title));
    }

    @Test
    @Config(shadows = {ShadowToastWithView.class, ShadowGeocoderAnswer.class})
    public void gpsButtonsFillTheGeocodedAddress() throws Exception {
        Address addr = new Address(Locale.ENGLISH);
        addr.setAddressLine(0, "1 Nathan Road");
        addr.setAddressLine(1, "Kowloon");
        MenuActivity a = launch("EN");
        try {
            // The geocoder answer is static, so the finally block empties it again for the other
            // tests.
            ShadowGeocoderAnswer.answer = Arrays.asList(addr);
            fix(a, 22.3, 114.17);
            click(a, R.id.imageButton1);
            // The address lines are joined with a comma and a space.
            assertEquals("1 Nathan Road, Kowloon", text(a, R.id.startTextView));
            click(a, R.id.imageButton2);
            assertEquals("1 Nathan Road, Kowloon", text(a, R.id.endTextView));

            // no fix at all: the message, the field kept
            LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
            setText(a, R.id.startTextView, "");
            ShadowToast.reset();
            click(a, R.id.imageButton1);
            assertEquals(a.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
            assertEquals("", text(a, R.id.startTextView));
        } finally {
            ShadowGeocoderAnswer.answer = new ArrayList<>();
        }
    }

    /** Taps the mic, answers the recogniser with what was heard; returns the recogniser request. */
    static Intent speak(MenuActivity a, String heard) {
        click(a, R.id.startAddressMicBtn);
        // Tapping the mic can start other activities for a result first, so requests are skipped
        // until the speech recogniser's request comes up.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        while (!RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(asked.getAction())) {
            asked = shadowOf(a).getNextStartedActivityForResult().intent;
        }
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(heard)));
        // Answers that request as if the recogniser succeeded, with the single phrase as its
        // result list.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, result);
        return asked;
    }

    @Test
    public void voiceInputFillsStartAndEnd() throws Exception {
        MenuActivity en = launch("EN");
        // The recogniser language follows the app language: EN asks for en_US and TW for zh_HK.
        // The phrase is split at "to" into start and end, which are trimmed before comparing.
        assertEquals("en_US", speak(en, "Mong Kok to Central").getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals("Mong Kok", text(en, R.id.startTextView).trim());
        assertEquals("Central", text(en, R.id.endTextView).trim());
        ShadowToast.reset();
        speak(en, "home please");
        // A phrase without the separator shows the invalid-input toast.
        assertEquals(en.getString(R.string.invalid_input_please_try_again), ShadowToast.getTextOfLatestToast());

        MenuActivity tw = launch("TW");
        assertEquals("zh_HK", speak(tw, "旺角到中環").getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The Chinese phrase is split at 到, and there are no spaces to trim.
        assertEquals("旺角", text(tw, R.id.startTextView));
        assertEquals("中環", text(tw, R.id.endTextView));
    }

    @Test
    public void bookingTimeTodayTomorrowAndCancel() throws Exception {
        MenuActivity a = launch("EN");
        fill(a);
        click(a, R.id.bookingBtn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);      // today
        // The lower bound is taken before "in 30 minutes" is chosen and the upper bound after, so
        // the booked time must fall between them. Milliseconds are zeroed on the lower bound
        // because the time sent has second resolution.
        Calendar lo = Calendar.getInstance();
        lo.add(Calendar.MINUTE, 30);
        lo.set(Calendar.MILLISECOND, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);      // in 30 minutes
        Calendar hi = Calendar.getInstance();
        hi.add(Calendar.MINUTE, 30);
        assertEquals(a.getString(R.string.thirty_mins_later), text(a, R.id.bookingBtn));
        long booked = FMT.parse(str(send(a), "timeNeeded")).getTime();
        assertTrue(booked >= lo.getTimeInMillis() && booked <= hi.getTimeInMillis());

        click(a, R.id.bookingBtn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);      // tomorrow
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the picker to 8:05 and confirming shows tmr plus "8:05" on the button. The order
        // carries tomorrow's date with "08:05", compared on its first 16 characters so the seconds
        // do not matter.
        picker.updateTime(8, 5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(a.getString(R.string.tmr) + "8:05", text(a, R.id.bookingBtn));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 08:05",
                str(send(a), "timeNeeded").substring(0, 16));

        click(a, R.id.bookingBtn);
        // The neutral button clears the booking: the label resets and no timeNeeded is sent.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(a.getString(R.string.booking_taxi), text(a, R.id.bookingBtn));
        assertEquals(null, str(send(a), "timeNeeded"));
    }

    static void stations(MenuActivity a, String first, String second, int button) {
        click(a, R.id.home_multi_station_btn);
        // With a null first station the fields are left as they are and only the button is
        // pressed.
        if (first != null) {
            ((TextView) inPopup(R.id.multi_station_et_1)).setText(first);
            ((TextView) inPopup(R.id.multi_station_et_2)).setText(second);
        }
        inPopup(button).performClick();
    }

    @Test
    public void multiStationDialogSetsStops() throws Exception {
        MenuActivity a = launch("EN");
        fill(a);
        // One station with an empty second gives 2 stops. Reopening keeps Wan Chai, and adding
        // Admiralty gives 3 stops with both names joined by a comma.
        stations(a, "Wan Chai", "", R.id.multi_station_confirm_btn);
        JsonObject o = send(a);
        assertEquals(2, o.get("Stops").getAsInt());
        assertEquals("Wan Chai", str(o, "secondEndPoint"));

        click(a, R.id.home_multi_station_btn);
        assertEquals("Wan Chai", ((TextView) inPopup(R.id.multi_station_et_1)).getText().toString());
        ((TextView) inPopup(R.id.multi_station_et_2)).setText("Admiralty");
        inPopup(R.id.multi_station_confirm_btn).performClick();
        assertFalse(popup().isShowing());
        o = send(a);
        assertEquals(3, o.get("Stops").getAsInt());
        assertEquals("Wan Chai,Admiralty", str(o, "secondEndPoint"));

        // The cancel-midway button drops the stations, going back to 1 stop and an empty
        // secondEndPoint.
        stations(a, null, null, R.id.multi_station_cancel_midway_btn);
        o = send(a);
        assertEquals(1, o.get("Stops").getAsInt());
        assertEquals("", str(o, "secondEndPoint"));
    }

    /**
     * Opens the payment popup, sets both checkboxes and presses the given button. It goes straight
     * to the popup, which holds once the notice alert has been accepted, as happens in the payment
     * test before its first call.
     */
    static void pay(MenuActivity a, boolean cash, boolean second, int button) {
        click(a, R.id.home_electric_pay_btn);
        ((android.widget.CheckBox) inPopup(R.id.cash_checkbox)).setChecked(cash);
        ((android.widget.CheckBox) inPopup(R.id.alipay_checkbox)).setChecked(second);
        inPopup(button).performClick();
    }

    @Test
    public void paymentDialogNoticeThenMethods() throws Exception {
        MenuActivity a = launch("EN");
        fill(a);
        click(a, R.id.home_electric_pay_btn);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.electric_payment_alert_message), shadowOf(notice).getMessage().toString());
        press(notice, AlertDialog.BUTTON_POSITIVE);
        // Accepting the notice records it in the startUpData preferences, after which the button
        // opens the popup directly.
        assertEquals("true", a.getSharedPreferences("startUpData", 0).getString("isEPayAlertDisplayed", ""));
        assertTrue(popup().isShowing());
        assertTrue(((android.widget.CheckBox) inPopup(R.id.cash_checkbox)).isChecked());
        ((android.widget.CheckBox) inPopup(R.id.cash_checkbox)).setChecked(false);
        ((android.widget.CheckBox) inPopup(R.id.alipay_checkbox)).setChecked(true);
        inPopup(R.id.electric_payment_confirm_btn).performClick();
        String label = a.getString(R.string.payment_method) + ":";
        assertEquals(label + a.getString(R.string.alipay), text(a, R.id.payment_method_desc_tv));
        // paymentMethod is 1 for cash, 2 for the second method and 3 for both, matching the labels
        // shown.
        assertEquals(2, send(a).get("paymentMethod").getAsInt());

        pay(a, true, true, R.id.electric_payment_confirm_btn);
        assertEquals(label + a.getString(R.string.cash) + "/" + a.getString(R.string.alipay),
                text(a, R.id.payment_method_desc_tv));
        assertEquals(3, send(a).get("paymentMethod").getAsInt());

        // Cancel discards the ticks and falls back to cash alone, not to the previous
        // cash-and-second choice.
        pay(a, false, true, R.id.electric_payment_cancel_btn);
        assertEquals(label + a.getString(R.string.cash), text(a, R.id.payment_method_desc_tv));
        assertEquals(1, send(a).get("paymentMethod").getAsInt());
    }

    @Test
    public void orderOptions() throws Exception {
        MenuActivity a = launch("EN");
        fill(a);
        // The options panel stays hidden until the switch is tapped.
        assertEquals(View.GONE, a.findViewById(R.id.extra).getVisibility());
        click(a, R.id.settingSwitch);
        assertEquals(View.VISIBLE, a.findViewById(R.id.extra).getVisibility());
        TextView tips = (TextView) a.findViewById(R.id.tips);
        click(a, R.id.addBtn);
        click(a, R.id.addBtn);
        // Each add raises the tip by 10 and shows it in black. Three removes from $20 stop at $0,
        // which turns grey.
        assertEquals("$20", tips.getText().toString());
        assertEquals(Color.parseColor("#000000"), tips.getCurrentTextColor());
        for (int i = 0; i < 3; i++) {
            click(a, R.id.minorBtn);
        }
        assertEquals("$0", tips.getText().toString());
        assertEquals(Color.parseColor("#DCDCDC"), tips.getCurrentTextColor());
        click(a, R.id.addBtn);
        click(a, R.id.taxiRadio1);          // green 8192
        click(a, R.id.radio2);              // green tunnel 524288
        click(a, R.id.fiveCarTaxiRadio);    // 8
        click(a, R.id.fullPay);             // 1
        JsonObject o = send(a);
        // The expected flags are the values noted above plus 1024; the red taxi's 4096 is gone
        // once the green taxi is picked.
        assertEquals(8192 + 524288 + 8 + 1 + 1024, o.get("flags").getAsInt());
        assertEquals(10, o.get("tips").getAsInt());
        // An empty note still sends a single space as the remark.
        assertEquals(" ", str(o, "remarks"));
    }

    @Test
    public void phoneVerificationBindAndUnbind() throws Exception {
        MenuActivity a = launch("EN");
        assertEquals(a.getString(R.string.need_verify), text(a, R.id.verifyButton));
        click(a, R.id.verifyButton);
        Intent toSms = nextStarted(a, SMSVerificationActivity.class);
        assertNotNull(toSms);
        // Both directions of the verification flow start a new task and clear the old one, with
        // exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toSms.getFlags());

        SMSVerificationActivity sms = Robolectric.buildActivity(SMSVerificationActivity.class, toSms).setup().get();
        // Confirming without a phone only shows the enter-contact toast.
        click(sms, R.id.sms_confirm_button);
        assertEquals(sms.getString(R.string.enter_contact), ShadowToast.getTextOfLatestToast());
        setText(sms, R.id.sms_phone_edittext, "98765432");
        click(sms, R.id.sms_confirm_button);
        // A valid phone finishes the activity once the server has verified it and the phone is
        // stored on the device.
        idleUntil(sms::isFinishing);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("98765432", UserHandler.getVerifiedPhone(app));
        assertTrue(callServer("POST", "getVerifyStatus", "phone=98765432&deviceId=" + uuid()).contains("\"verified\":\"1\""));
        Intent toMenu = nextStarted(sms, MenuActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toMenu.getFlags());

        // Relaunching from the intent the SMS screen started shows the unbind label and fills the
        // phone field with the verified number.
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class, toMenu).setup().get();
        assertEquals(again.getString(R.string.unbind_phone), text(again, R.id.verifyButton));
        assertEquals("98765432", text(again, R.id.editText1));
        click(again, R.id.verifyButton);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(again.getString(R.string.digits_verify_unlock), "98765432"),
                shadowOf(ask).getMessage().toString());
        // Confirming the unbind clears the stored phone and sends the user back to the SMS screen.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", UserHandler.getVerifiedPhone(app));
        assertNotNull(nextStarted(again, SMSVerificationActivity.class));
    }
}
