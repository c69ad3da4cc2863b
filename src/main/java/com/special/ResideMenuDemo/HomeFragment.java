/*
 * Builds the taxi order form and sends the order. onCreateView inflates the layout, binds the
 * widgets and wires one shared click listener and one shared radio listener. It then starts the
 * startup data request, fills the pick-up address from GPS and reports the client language.
 * Choices the user makes build up in fields: the bit sum in flag, countTips, timeNeeded, stop with
 * secondEndPointString, and ePaySelection. createOrderAPI reads all of these once checkEditText
 * passes. Addresses come from GPS geocoding, from MapActivity results or from speech recognition,
 * and the last two arrive through onActivityResult.
 */
package com.special.ResideMenuDemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.example.network.UserHandler;
import com.google.gson.Gson;
import com.madmadgroup.godtaxi.R;
import com.manager.APIDataResponseStringInterface;
import com.manager.AlertBuilderInterface;
import com.manager.Constraint;
import com.manager.DialogManager;
import com.manager.EPaymentDialogInterface;
import com.manager.MultiStationDialogInterface;
import com.manager.RequestAPIManager;
import com.manager.UtiltiesManager;
import com.special.ResideMenu.ResideMenu;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import object.AppStartUpObject;
import object.UploadErrorResponseObject;

/**
 * Fragment for the main order screen. Its fields hold the form state between taps, so each view
 * callback reads and changes this shared state instead of passing values to the others.
 */
public class HomeFragment extends Fragment {

    private View rootView;
    private ResideMenu resideMenu;
    private EditText phone;
    private EditText remarkText;
    private Button callBtn;

    public ImageButton startButton;
    public ImageButton endButton;
    public ImageButton cleanStartBtn;
    public ImageButton cleanEndBtn;
    private LinearLayout startLinearLayout;
    private LinearLayout endLinearLayout;
    private LinearLayout extra;
    private TextView tips;
    private CheckBox discount;
    private CheckBox fullPay;

    private TextView startTextView;
    private TextView endTextView;

    private TextView topNewsTextView;
    private TextView noticeServicesView;

    private Button minorButton;
    private Button addButton;

    private SegmentedGroup tunnelRadioGroup;
    private SegmentedGroup fiveCarRadioGroup;
    private RadioButton tunnel_null;
    private RadioButton tunnel_Central;
    private RadioButton tunnel_west;
    private RadioButton tunnel_east;
    private RadioButton fiveCarTaxiRadio;

    private SegmentedGroup taxiGroup;
    private RadioButton redTaxi;
    private RadioButton greenTaxi;

    private Switch settingSwitch;
    private LinearLayout tunnelLinearLayout;

    private GPSTracker mGPS;
    private TextView activeUser;

    private Button bookingBtn;
    private Button multiStationBtn;
    private Button electricPayBtn;
    private Button mVerifyButton;

    private TimePickerDialog timePickerDialog;
    public ImageButton startAddressMicBtn;
    private View.OnClickListener listener;
    private ScrollView mScrollView;

    private RadioGroup.OnCheckedChangeListener rListener;

    /**
     * Tip in dollars, changed in steps of 10 by the plus and minus buttons. The minus button does
     * nothing at 0, so the value never goes negative.
     */
    private int countTips = 0;
    private String secondEndPointString;
    /**
     * True while the tip is above zero. createOrderAPI uses it to add the extra-payment bit to the
     * flag and to pad the comment with spaces.
     */
    private Boolean checkTips = false;
    /**
     * Sum of option bits sent as the order flag. The full-pay box, the five-car toggle, the taxi
     * group and the tunnel group each add their own bit and later remove it.
     */
    private int flag = 0;
    /**
     * Bit of the current taxi type, or 0 until a taxi radio is picked. checkEditText refuses the
     * order while it is 0.
     */
    private int taxiTypeBit = 0;
    /**
     * Bit of the current tunnel choice, or 0 for no tunnel. A new tunnel pick subtracts it before
     * this field is replaced.
     */
    private int tunnelBit = 0;
    /**
     * Stop count from the multi-station dialog: 1, 2 or 3. It is sent as a string in
     * createOrderAPI.
     */
    private int stop = 1;
    /**
     * Taxi type in use: 0 red, 1 green, 2 blue. It decides which tunnel bits apply and which
     * online-driver count is shown.
     */
    private int taxiTypeFlag = 0;
    /**
     * Index of the next roller title to show. It wraps to 0 after the last title and is kept
     * across runs of the roller.
     */
    private int changeTitleCount = 0;
    /**
     * Runs the news roller while the view lives.
     */
    private final Handler rollerHandler = new Handler();
    /**
     * Mirrors whether the five-car radio is checked, so that one button can work as an on/off
     * toggle.
     */
    private boolean isFiveCarClicked = false;

    /**
     * Booking time as "yyyy-MM-dd HH:mm:ss". It is null or empty for an immediate order, and the
     * cancel button in showBookingDialog sets it back to null.
     */
    private String timeNeeded;
    private String[] bookingTimeStringList;
    private String[] arrivalTimeStringList;

    private TextView ePayDescTextView;

    /**
     * Payment choice: 1 cash, 2 Alipay, 3 cash or Alipay. It starts at 1 to match the cash label
     * set in onCreateView.
     */
    private int ePaySelection = 1;

    /**
     * Default shared preferences. They are read for the "lang" key, which picks the English or
     * Chinese speech handling.
     */
    SharedPreferences sp;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The roller belongs to this view; the next onCreateView starts it again.
        rollerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on each view creation. It binds the widgets, installs the listeners, starts the
     * background requests and sets the screen's starting state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation and before any resource strings are read below.
        UtiltiesManager.updateLanguageLocale(getActivity());

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rootView = inflater.inflate(R.layout.home, container, false);

        phone = (EditText) rootView.findViewById(R.id.editText1);
        remarkText = (EditText) rootView.findViewById(R.id.editText2);
        // Both fields drop focus so that neither one grabs input when the screen first shows.
        remarkText.clearFocus();
        phone.clearFocus();
        callBtn = (Button) rootView.findViewById(R.id.button1);

        startButton = (ImageButton) rootView.findViewById(R.id.imageButton1);
        endButton = (ImageButton) rootView.findViewById(R.id.imageButton2);
        settingSwitch = (Switch) rootView.findViewById(R.id.settingSwitch);

        cleanStartBtn = (ImageButton) rootView.findViewById(R.id.imageButtonClean1);
        cleanEndBtn = (ImageButton) rootView.findViewById(R.id.imageButtonClean2);
        startLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        endLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
        extra = (LinearLayout) rootView.findViewById(R.id.extra);

        tunnelRadioGroup = (SegmentedGroup) rootView.findViewById(R.id.radioGroup1);
        fiveCarRadioGroup = (SegmentedGroup) rootView.findViewById(R.id.radioGroup4);
        tunnel_null = (RadioButton) rootView.findViewById(R.id.radio0);
        tunnel_Central = (RadioButton) rootView.findViewById(R.id.radio1);
        tunnel_west = (RadioButton) rootView.findViewById(R.id.radio2);
        tunnel_east = (RadioButton) rootView.findViewById(R.id.radio3);

        fiveCarTaxiRadio = (RadioButton) rootView.findViewById(R.id.fiveCarTaxiRadio);

        taxiGroup = (SegmentedGroup) rootView.findViewById(R.id.taxiGroup);
        redTaxi = (RadioButton) rootView.findViewById(R.id.taxiRadio0);
        greenTaxi = (RadioButton) rootView.findViewById(R.id.taxiRadio1);

        addButton = (Button) rootView.findViewById(R.id.addBtn);
        minorButton = (Button) rootView.findViewById(R.id.minorBtn);
        tips = (TextView) rootView.findViewById(R.id.tips);

        activeUser = (TextView) rootView.findViewById(R.id.activeUser);

        startTextView = (TextView) rootView.findViewById(R.id.startTextView);
        endTextView = (TextView) rootView.findViewById(R.id.endTextView);
        fullPay = (CheckBox) rootView.findViewById(R.id.fullPay);

        // Each clean button swaps visibility with its locate button. Both clean buttons stay
        // hidden until an address is filled in.
        cleanStartBtn.setVisibility(View.INVISIBLE);
        cleanEndBtn.setVisibility(View.INVISIBLE);
        tunnelLinearLayout = (LinearLayout) rootView.findViewById(R.id.tunnelLayout);

        topNewsTextView = (TextView) rootView.findViewById(R.id.topNewsLabel);
        noticeServicesView = (TextView) rootView.findViewById(R.id.notice_message_textview);

        startAddressMicBtn = (ImageButton) rootView.findViewById(R.id.startAddressMicBtn);

        bookingBtn = (Button) rootView.findViewById(R.id.bookingBtn);

        multiStationBtn = (Button) rootView.findViewById(R.id.home_multi_station_btn);

        electricPayBtn = (Button) rootView.findViewById(R.id.home_electric_pay_btn);


        // block emoji input
        remarkText.setFilters(new InputFilter[]{UtiltiesManager.EMOJI_FILTER_RETURN_EMPTY});

        ePayDescTextView = (TextView) rootView.findViewById(R.id.payment_method_desc_tv);


        mVerifyButton = (Button) rootView.findViewById(R.id.verifyButton);


        // Index 0 means today and index 1 means tomorrow. showBookingDialog passes the tapped
        // index to ShowAlertDialogAndList, which uses the same meaning.
        bookingTimeStringList = new String[]{getActivity().getResources().getString(R.string.Reserve_for_today), getActivity().getResources().getString(R.string.Reserve_for_tomorrow)};

        // A TextView must be selected before a marquee-style scroll of its text can run.
        topNewsTextView.setSelected(true);

        mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);


        // Indexes 0 to 5 of this array are the "which" values tested in ShowAlertDialogAndList.
        arrivalTimeStringList = new String[]{
                getString(R.string.fifteen_mins_later),
                getString(R.string.thirty_mins_later),
                getString(R.string.one_hour_later),
                getString(R.string.two_hours_later),
                getString(R.string.three_hour_later),
                getString(R.string.Other_timeslot)
        };


        // The bit is added on check and removed on uncheck. setChecked calls in changeTunnelView
        // also fire this listener when the state really changes, which keeps flag in step with the
        // box.
        fullPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    flag = flag + ProfileFragment.DEFINE_FLAGS_DRIVER_FULL_PAY;

                } else {
                    flag = flag - ProfileFragment.DEFINE_FLAGS_DRIVER_FULL_PAY;
                }
            }

        });


        // change tunnel choice via radio selection
        // changeTunnel radio view by taxiTypeFlag
        rListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rgroup, int checkid) {


                // flag is a sum of power-of-two bits sent to the server as the order flag. Each
                // radio group keeps its own current bit (taxiTypeBit for taxi type, tunnelBit for
                // tunnel), so a new pick adds the new bit and subtracts the old one. Example: red
                // (4096) then green gives 4096 + 8192 - 4096 = 8192.
                switch (checkid) {

                    case R.id.radio0:

                        // radio0 means no tunnel. Its bit is removed and tunnelBit is zeroed, so
                        // the next tunnel pick subtracts nothing.
                        flag = flag - tunnelBit;
                        tunnelBit = 0;

                        break;

                    case R.id.radio1:

                        // Tunnel bits depend on the taxi type already chosen. For taxiTypeFlag 2
                        // neither branch runs, so flag and tunnelBit stay unchanged.
                        if (taxiTypeFlag == 0){
                            flag = flag + ProfileFragment.DEFINE_FLAGS_TUNNEL_CENTRAL;
                            flag = flag - tunnelBit;
                            tunnelBit = ProfileFragment.DEFINE_FLAGS_TUNNEL_CENTRAL;
                        }else if (taxiTypeFlag == 1){
                            flag = flag + ProfileFragment.DEFINE_FLAGS_TUNNEL_LIONROCK;
                            flag = flag - tunnelBit;
                            tunnelBit = ProfileFragment.DEFINE_FLAGS_TUNNEL_LIONROCK;
                        }

                        break;

                    case R.id.radio2:

                        if (taxiTypeFlag == 0){
                            flag = flag + ProfileFragment.DEFINE_FLAGS_TUNNEL_WEST;
                            flag = flag - tunnelBit;
                            tunnelBit = ProfileFragment.DEFINE_FLAGS_TUNNEL_WEST;
                        }else if (taxiTypeFlag == 1){
                            flag = flag + ProfileFragment.DEFINE_FLAGS_TUNNEL_SHINGMUN;
                            flag = flag - tunnelBit;
                            tunnelBit = ProfileFragment.DEFINE_FLAGS_TUNNEL_SHINGMUN;
                        }

                        break;

                    case R.id.radio3:

                        if (taxiTypeFlag == 0){
                            flag = flag + ProfileFragment.DEFINE_FLAGS_TUNNEL_EAST;
                            flag = flag - tunnelBit;
                            tunnelBit = ProfileFragment.DEFINE_FLAGS_TUNNEL_EAST;

                        }else if (taxiTypeFlag == 1){
                            flag = flag + ProfileFragment.DEFINE_FLAGS_TUNNEL_TAILAM;
                            flag = flag - tunnelBit;
                            tunnelBit = ProfileFragment.DEFINE_FLAGS_TUNNEL_TAILAM;

                        }

                        break;

                }

                // A taxi pick calls changeTunnelView, which checks tunnel_null. That fires the
                // radio0 case above and removes any tunnel bit that belonged to the previous taxi
                // type.
                switch (checkid) {

                    case R.id.taxiRadio0:

                        flag = flag + ProfileFragment.DEFINE_FLAGS_CLIENT_TAXI_RED;
                        flag = flag - taxiTypeBit;
                        taxiTypeBit = ProfileFragment.DEFINE_FLAGS_CLIENT_TAXI_RED;

                        // change taxi tunnel choice view to red background
                        taxiGroup.setTintColor(getResources().getColor(R.color.home_red), getResources().getColor(R.color.white));
                        // taxiTypeFlag is set before the two calls because setupActiveUserView
                        // reads the field. Later tunnel picks also read it to choose their bits.
                        taxiTypeFlag = 0;
                        changeTunnelView(taxiTypeFlag);
                        setupActiveUserView();


                        break;


                    case R.id.taxiRadio1:

                        flag = flag + ProfileFragment.DEFINE_FLAGS_CLIENT_TAXI_GREEN;
                        flag = flag - taxiTypeBit;
                        taxiTypeBit = ProfileFragment.DEFINE_FLAGS_CLIENT_TAXI_GREEN;

                        // change taxi tunnel choice view to green background
                        taxiGroup.setTintColor(getResources().getColor(R.color.home_grn), getResources().getColor(R.color.white));
                        taxiTypeFlag = 1;
                        changeTunnelView(taxiTypeFlag);
                        setupActiveUserView();

                        break;

                    case R.id.taxiRadio2:

                        flag = flag + ProfileFragment.DEFINE_FLAGS_CLIENT_TAXI_BLUE;
                        flag = flag - taxiTypeBit;
                        taxiTypeBit = ProfileFragment.DEFINE_FLAGS_CLIENT_TAXI_BLUE;

                        // change taxi tunnel choice view to blue background
                        taxiGroup.setTintColor(getResources().getColor(R.color.home_blut_flat), getResources().getColor(R.color.white));
                        // Blue has no tunnel case in the switch above, and changeTunnelView hides
                        // the tunnel row for it.
                        taxiTypeFlag = 2;
                        changeTunnelView(taxiTypeFlag);
                        setupActiveUserView();

                        break;

                }

            }
        };


        // Shared click handler. It tells the sources apart by identity against the bound views.
        listener = new View.OnClickListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                // 203 fills the pick-up address. getCurrentLocation sends any other code, such as
                // 205, to the destination.
                if (v == startButton) {
                    getCurrentLocation(203);
                } else if (v == endButton) {
                    getCurrentLocation(205);
                } else if (v == cleanStartBtn) {

                    // remove start point text view and set start point btn back to visible
                    startButton.setVisibility(View.VISIBLE);
                    // Only the text is cleared here. flag and the other order fields are left as
                    // they are.
                    cleanStartBtn.setVisibility(View.INVISIBLE);
                    startTextView.setText("");

                } else if (v == cleanEndBtn) {

                    // remove end point text view and set end point btn back to visible
                    endButton.setVisibility(View.VISIBLE);
                    cleanEndBtn.setVisibility(View.INVISIBLE);
                    endTextView.setText("");

                } else if (v == startLinearLayout) {

                    // The pageSource extra tells MapActivity which address it is for. Request code
                    // 204 (pick-up) or 206 (destination) routes the result in onActivityResult.
                    Intent intent = new Intent();
                    intent.putExtra("pageSource", 203);
                    intent.setClass(getActivity(), MapActivity.class);
                    startActivityForResult(intent, 204);

                } else if (v == endLinearLayout) {

                    Intent intent = new Intent();
                    intent.putExtra("pageSource", 205);
                    intent.setClass(getActivity(), MapActivity.class);
                    startActivityForResult(intent, 206);

                } else if (v == callBtn) {

                    // The button stays unclickable until createOrderAPI's response or error
                    // callback turns it back on. This blocks duplicate orders while the request is
                    // in flight.
                    if (checkEditText()) {
                        callBtn.setClickable(false);
                        createOrderAPI();
                    }

                } else if (v == addButton) {
                    // The first tap also darkens the text and sets checkTips. Example: 0 becomes
                    // 10 and shows "$10", and later taps show "$20", "$30" and so on.
                    if (countTips == 0) {
                        tips.setTextColor(Color.parseColor("#000000"));
                        checkTips = true;
                        countTips = countTips + 10;
                        tips.setText("$" + countTips);
                    } else {
                        countTips += 10;
                        tips.setText("$" + countTips);
                    }
                } else if (v == minorButton) {
                    // Going down from 10 to 0 also greys the text and clears checkTips. At 0
                    // neither branch matches, so the tap is ignored.
                    if (countTips > 10) {
                        countTips -= 10;
                        tips.setText("$" + countTips);
                    } else if (countTips == 10) {
                        checkTips = false;
                        tips.setTextColor(Color.parseColor("#DCDCDC"));
                        countTips -= 10;
                        tips.setText("$" + countTips);
                    }

                } else if (v == fiveCarTaxiRadio){

                    // reverse isFiveCarClicked and do equivalent flag for server
                    if (isFiveCarClicked){
                        // remove the five-car bit (1 << 3)
                        flag = flag - ProfileFragment.DEFINE_FLAGS_FIVE_PEOPLE_CAR;
                        // Tapping a checked RadioButton again does not uncheck it, so this second
                        // tap clears the group directly. isFiveCarClicked tells which tap this is.
                        fiveCarRadioGroup.clearCheck();
                        isFiveCarClicked = false;
                    } else {
                        // set the five-car bit (1 << 3)
                        flag = flag + ProfileFragment.DEFINE_FLAGS_FIVE_PEOPLE_CAR;
                        isFiveCarClicked = true;
                    }

                }else if (v == startAddressMicBtn) {


                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);// 启动语音识别引擎

                    String languageCode;

                    // A missing "lang" key gives "", which selects Chinese. The same test in
                    // onActivityResult picks the matching way to split the spoken text.
                    if (sp.getString("lang", "").equals("EN")) {
                        languageCode = "en_US";

                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Enter Format: A To B");

                    } else {
                        languageCode = "zh_HK";

                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "輸入格式:A到B,\n支持 去, 到, 過, 返");
                    }

                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode);

                    // Even if the voice you are speaking is not in default language you will get result only in your preferred language.
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languageCode);


                    // Results are limited to the chosen language, which keeps them in the form
                    // splitLocationString expects for that language.
                    intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);// limit language

                    try {
                        // The recognised text comes back to onActivityResult under request code
                        // 1010. A device with no recogniser gets a toast instead of a crash.
                        startActivityForResult(intent, 1010);
                    } catch (ActivityNotFoundException e) {
                        DialogManager.getInstance(getActivity()).showToast(getActivity().getResources().getString(R.string.device_not_support_speech));
                    }


                } else if (v == bookingBtn) {

                    showBookingDialog();


                } else if (v == multiStationBtn) {

                    showMultiStationListDialog();


                } else if (v == electricPayBtn) {

                    showElectricPayAlertDialog();


                } else if (v == mVerifyButton) {

                    UtiltiesManager.updateLanguageLocale(getActivity());

                    // With no verified phone, the user goes straight to verification. Otherwise a
                    // yes/no dialog shows the number, and "yes" clears it and then verifies again.
                    if (UserHandler.getVerifiedPhone(getActivity()) == null
                            || UserHandler.getVerifiedPhone(getActivity()).length() == 0) {

                        UserHandler.clearVerifiedPhone(getActivity());

                        // go to verification page as a fresh task
                        Intent i = new Intent(getActivity(), SMSVerificationActivity.class);
                        // These flags together clear the current task before the verification
                        // activity starts, so Back cannot return to this screen.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);

                    } else {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        UserHandler.clearVerifiedPhone(getActivity());

                                        // go to verification page as a fresh task
                                        Intent i = new Intent(getActivity(), SMSVerificationActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:

                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(String.format(getActivity().getString(R.string.digits_verify_unlock), UserHandler.getVerifiedPhone(getActivity())))
                                .setPositiveButton(getActivity().getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(getActivity().getString(R.string.no), dialogClickListener).show();

                    }

                }
            }
        };

        fiveCarTaxiRadio.setOnClickListener(listener);
        addButton.setOnClickListener(listener);
        minorButton.setOnClickListener(listener);
        callBtn.setOnClickListener(listener);
        startButton.setOnClickListener(listener);
        endButton.setOnClickListener(listener);
        cleanStartBtn.setOnClickListener(listener);
        cleanEndBtn.setOnClickListener(listener);
        startLinearLayout.setOnClickListener(listener);
        endLinearLayout.setOnClickListener(listener);
        tunnelRadioGroup.setOnCheckedChangeListener(rListener);
        taxiGroup.setOnCheckedChangeListener(rListener);
        startAddressMicBtn.setOnClickListener(listener);
        bookingBtn.setOnClickListener(listener);
        multiStationBtn.setOnClickListener(listener);
        electricPayBtn.setOnClickListener(listener);
        mVerifyButton.setOnClickListener(listener);

        // show the extra options when switched on
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The scroll is posted so that it runs after the panel that was just made visible
                // has been laid out and added to the scroll height.
                if (isChecked) {

                    extra.setVisibility(View.VISIBLE);


                    // Auto scroll to bottom
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0, mScrollView.getHeight());
                        }
                    });

                } else {
                    extra.setVisibility(View.GONE);
                }

            }
        });


        // The panel starts hidden, and only the switch listener shows it.
        extra.setVisibility(View.GONE);


        // API Integration ~!
        getStartUpAPI();


        // The pick-up address is filled from GPS on each view creation. This also sets mGPS, which
        // createOrderAPI reads for coordinates.
        getCurrentLocation(203);


        // check phone verification
        if (UserHandler.getVerifiedPhone(getActivity()) == null
                || UserHandler.getVerifiedPhone(getActivity()).length() == 0) {

            mVerifyButton.setText(getActivity().getResources().getString(R.string.need_verify));
            phone.setText("");

        } else {

            mVerifyButton.setText(getActivity().getResources().getString(R.string.unbind_phone));
            phone.setText(UserHandler.getVerifiedPhone(getActivity()));
        }

        // tell server the client language
        updateCurrentLanguageAPI();

        // set e payment textview
        ePayDescTextView.setText(getActivity().getResources().getString(R.string.payment_method) + ":" + getActivity().getResources().getString(R.string.cash));


        return rootView;
    }


    /**
     * Shows the startup notice page at newsURL, taken from the startup response, in a dialog.
     */
    private void showStartUpWebView(final String newsURL) {


        // Shown only on first app open. The 500 ms delay and the checks stop it showing over a
        // closing activity or after this fragment has left it. Dialog errors are swallowed.
        if (UtiltiesManager.checkIsFirstTimeOpenAnApp(getActivity())) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        try {
                            DialogManager.getInstance(getActivity()).showLatestNoticeDialog(newsURL, true);
                        } catch (Exception e) {
                        }
                    }
                }
            }, 500);
        }


    }


    /**
     * Shows a one-time notice before the payment dialog. The "isEPayAlertDisplayed" key in the
     * "startUpData" preferences, stored as the string "true", skips it afterwards. Cancelling
     * leaves the key unset, so the notice comes back on the next tap.
     */
    private void showElectricPayAlertDialog() {

        UtiltiesManager.updateLanguageLocale(getActivity());

        final SharedPreferences settings = getActivity().getSharedPreferences("startUpData", Context.MODE_PRIVATE);

        if (settings.getString("isEPayAlertDisplayed", "false").equals("true")) {

            showElectricPayDialog();

        } else {
            AlertBuilderInterface alertBuilderInterface = new AlertBuilderInterface() {

                @Override
                public void onOkClick() {

                    SharedPreferences.Editor editor = settings.edit();

                    editor.putString("isEPayAlertDisplayed", "true");

                    // commit writes the key at once, so a quick second tap skips the notice.
                    editor.commit();

                    showElectricPayDialog();

                }

                @Override
                public void onCancelClick() {

                }

            };

            DialogManager.getInstance(getActivity()).showAlertDialogBuilder(getActivity().getResources().getString(R.string.electric_payment_alert_message), alertBuilderInterface);
        }

    }

    /**
     * Opens the payment picker with the current ePaySelection. It then updates the label, the
     * button style and ePaySelection from the picked type.
     */
    private void showElectricPayDialog() {

        UtiltiesManager.updateLanguageLocale(getActivity());

        EPaymentDialogInterface ePaymentDialogInterface = new EPaymentDialogInterface() {

            @Override
            public void onCancelClick() {

                // Cancelling always returns to cash (1), whatever was picked before.
                ePayDescTextView.setText(getActivity().getResources().getString(R.string.payment_method) + ":" + getActivity().getResources().getString(R.string.cash));
                ePaySelection = 1;
                electricPayBtn.setTextColor(Color.parseColor("#51B7BA"));
                electricPayBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded_border_edittext));
            }


            @Override
            public void onOkClick(int ePaymentType) {

                // Only types 1, 2 and 3 are handled. Any other value leaves ePaySelection and the
                // views unchanged.
                switch (ePaymentType) {

                    case 1:

                        ePayDescTextView.setText(getActivity().getResources().getString(R.string.payment_method) + ":" + getActivity().getResources().getString(R.string.cash));
                        ePaySelection = 1;
                        electricPayBtn.setTextColor(Color.parseColor("#51B7BA"));
                        electricPayBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded_border_edittext));
                        break;

                    case 2:
                        ePayDescTextView.setText(getActivity().getResources().getString(R.string.payment_method) + ":" + getActivity().getResources().getString(R.string.alipay));
                        ePaySelection = 2;
                        electricPayBtn.setTextColor(Color.parseColor("#ffffff"));
                        electricPayBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded_border_edittext_selected));
                        break;

                    case 3:
                        ePayDescTextView.setText(getActivity().getResources().getString(R.string.payment_method) + ":" + getActivity().getResources().getString(R.string.cash) + "/" + getActivity().getResources().getString(R.string.alipay));
                        ePaySelection = 3;
                        electricPayBtn.setTextColor(Color.parseColor("#ffffff"));
                        electricPayBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded_border_edittext_selected));
                        break;

                }
            }
        };


        DialogManager.getInstance(getActivity()).showEPaymentDialog(ePaySelection, ePaymentDialogInterface);

    }

    /**
     * Opens the multi-station picker with the current second end point. The picked stop count and
     * text are then stored for createOrderAPI.
     */
    private void showMultiStationListDialog() {

        UtiltiesManager.updateLanguageLocale(getActivity());

        MultiStationDialogInterface multiStationDialogInterface = new MultiStationDialogInterface() {

            @Override
            public void onCancelClick() {

            }


            @Override
            public void onOkClick(String returnValues, int stopSelection) {


                // One stop clears the second end point. Two or three stops keep the text returned
                // by the dialog. Any other selection changes nothing.
                if (stopSelection == 1) {
                    stop = 1;
                    secondEndPointString = "";
                    multiStationBtn.setTextColor(Color.parseColor("#51B7BA"));
                    multiStationBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded_border_edittext));
                } else if (stopSelection == 2) {
                    secondEndPointString = returnValues;
                    stop = 2;
                    multiStationBtn.setTextColor(Color.parseColor("#ffffff"));
                    multiStationBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded_border_edittext_selected));
                } else if (stopSelection == 3) {
                    secondEndPointString = returnValues;
                    stop = 3;
                    multiStationBtn.setTextColor(Color.parseColor("#ffffff"));
                    multiStationBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded_border_edittext_selected));
                }
            }
        };

        DialogManager.getInstance(getActivity()).showMultiStationDialog(secondEndPointString, multiStationDialogInterface);
    }


    /**
     * show booking integrated today and booking future dialog.
     */
    @SuppressLint("InflateParams")
    private void showBookingDialog() {

        // Lists "today" and "tomorrow". The tapped index goes to ShowAlertDialogAndList.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        builder.setTitle(getActivity().getResources().getString(R.string.driver_report_title));

        DialogInterface.OnClickListener reportDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ShowAlertDialogAndList(which);

            }

        };

        DialogInterface.OnClickListener dialogCancel = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancel restores the button's unbooked look, and the null timeNeeded makes
                // createOrderAPI send no booking time.
                bookingBtn.setText(getActivity().getResources().getString(R.string.booking_taxi));
                bookingBtn.setTextColor(Color.parseColor("#51B7BA"));
                bookingBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.text));

                timeNeeded = null;
            }


        };

        builder.setItems(bookingTimeStringList, reportDialogListener);

        builder.setNeutralButton(getActivity().getResources().getString(R.string.Cancel), dialogCancel);

        Dialog dialog = builder.show();


        // The framework's own title view is found by its resource name so that its text can be
        // centred.
        int textViewId = getActivity().getResources().getIdentifier("alertTitle", "id", "android");

        TextView tv = (TextView) dialog.findViewById(textViewId);

        tv.setGravity(Gravity.CENTER);

    }


    /**
     * Reports the client language to the server. Both callbacks are empty, so the reply has no
     * effect on the screen.
     */
    private void updateCurrentLanguageAPI() {

        RequestAPIManager.getInstance(getActivity()).clientUpdateLangAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String responseBodyString) {


            }

            @Override
            public void onErrorResponse(String failureMsg, String errorBodyString) {

            }

        });

    }


    /**
     * Resets the tunnel choice to none, relabels the tunnel buttons for the taxi type and sets the
     * notice text. For blue it hides the tunnels and, when paying cash, forces full pay on, opens
     * the extra panel and locks the box. The fullPay setChecked calls fire its listener, which
     * moves the full-pay bit in flag.
     */
    private void changeTunnelView(int taxiType) {

        // notice message textview shows a different message for each taxi type, so we put it here.
        if (taxiType == 0) {  // red taxi

            tunnel_null.setChecked(true);
            tunnelLinearLayout.setVisibility(View.VISIBLE);
            tunnel_Central.setText(getResources().getString(R.string.tunnel_h));
            tunnel_west.setText(getResources().getString(R.string.tunnel_w));
            tunnel_east.setText(getResources().getString(R.string.tunnel_e));
            // The full-pay box is reset only when paying cash. For other payment types its state
            // carries over unchanged.
            if (ePaySelection == 1) {
                fullPay.setChecked(false);
                fullPay.setClickable(true);
            }

            noticeServicesView.setText(getActivity().getString(R.string.notice_message_red_taxi));

        } else if (taxiType == 1) { // green taxi

            tunnel_null.setChecked(true);
            tunnelLinearLayout.setVisibility(View.VISIBLE);
            tunnel_Central.setText(getResources().getString(R.string.tunnel_h2));
            tunnel_west.setText(getResources().getString(R.string.tunnel_w2));
            tunnel_east.setText(getResources().getString(R.string.tunnel_e2));
            if (ePaySelection == 1) {
                fullPay.setChecked(false);
                fullPay.setClickable(true);
            }

            noticeServicesView.setText(getActivity().getString(R.string.notice_message_green_taxi));

        } else { // blue taxi

            tunnel_null.setChecked(true);
            tunnelLinearLayout.setVisibility(View.GONE);
            if (ePaySelection == 1) {
                fullPay.setChecked(true);
                settingSwitch.setChecked(true);
                fullPay.setClickable(false);
            }


            noticeServicesView.setText("*" + getActivity().getString(R.string.notice_message_blue_taxi));

        }

    }


    /**
     * Swaps this fragment out of the main_fragment container with a fade. The "fragment" tag goes
     * to the replacement.
     */
    @SuppressLint("CommitTransaction")
    private void changeFragment(Fragment targetFragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }


    /**
     * Opens a time picker. For today it starts at now plus 10 minutes, and for tomorrow it starts
     * at 09:00 the next day. The listener writes into the same cal, so the date chosen here stays
     * in timeNeeded and only the hour and minute change.
     */
    private void ShowTimeDialog(int spinnerSelectTime) {
        // openTime holds the moment the picker opens, and the listener measures the 10-minute
        // minimum from it.
        GregorianCalendar openTime = new GregorianCalendar();
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = formatter.format(new Date(System.currentTimeMillis()));
        try {
            formatter.parse(time);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());


        // Example: opened at 22:55, the today picker starts at 23:05, and the tomorrow picker
        // starts at 09:00 on the next date.
        if (spinnerSelectTime == 0) {

            cal.add(Calendar.MINUTE, 10);


        } else {
            // cal.set changes only the hour and minute, so the seconds and milliseconds of now
            // stay in the booked time.
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 9);
            cal.set(Calendar.MINUTE, 0);
        }

        // check booking time is bigger than current time at least 10 minutes

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                if (spinnerSelectTime == 0) {

                    // openTime was created when the picker opened, so the minimum is open time plus 10
                    // minutes, not pick time. Example: opened at 14:00, picked 14:05, booked
                    // 14:10.
                    long minimumTime = openTime.getTimeInMillis() + (10 * 60 * 1000);

                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    cal.set(Calendar.MINUTE, minute);

                    if (cal.getTimeInMillis() < minimumTime) {
                        cal.setTimeInMillis(minimumTime);
                        hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
                        minute = cal.get(Calendar.MINUTE);
                    }

                    timeNeeded = formatter.format(cal.getTime());

                    // Minutes below 10 get a leading zero, so 9 and 5 show as "9:05". The hour is
                    // not padded and uses the 0-23 value.
                    if (minute < 10) {
                        bookingBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_long));
                        bookingBtn.setText(hourOfDay + ":" + "0" + minute);
                        bookingBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        bookingBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_long));
                        bookingBtn.setText(hourOfDay + ":" + minute);
                        bookingBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    }


                } else {


                    // No minimum applies here, because the date is already the next day.
                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    cal.set(Calendar.MINUTE, minute);

                    timeNeeded = formatter.format(cal.getTime());

                    if (minute < 10) {
                        bookingBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_long));
                        bookingBtn.setText((getString(R.string.tmr)) + hourOfDay + ":" + "0" + minute);
                        bookingBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        bookingBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_long));
                        bookingBtn.setText((getString(R.string.tmr)) + hourOfDay + ":" + minute);
                        bookingBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    }

                }


            }
        };


        // false sets a 12-hour picker face. The listener still receives hourOfDay from 0 to 23.
        timePickerDialog = new TimePickerDialog(
                getActivity(),
                timeSetListener,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                false);


        if (spinnerSelectTime == 0) {

            timePickerDialog.setTitle(getString(R.string.setting_tdy_timeslot));

        } else if (spinnerSelectTime == 1) {

            timePickerDialog.setTitle(getString(R.string.setting_tmr_timeslot));
        }

        timePickerDialog.show();


    }


    /**
     * Index 1 (tomorrow) goes straight to the time picker. Any other index first lists the
     * relative arrival times from arrivalTimeStringList.
     */
    @SuppressWarnings("deprecation")
    private void ShowAlertDialogAndList(final int spinnerSelectTime) {


        if (spinnerSelectTime == 1) { // tomorrow

            ShowTimeDialog(spinnerSelectTime);

        } else {


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


            builder.setTitle(getString(R.string.select_arrival_time));


            DialogInterface.OnClickListener reportDialogListener = new DialogInterface.OnClickListener() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // Formatting and parsing the current time drops the milliseconds, so cal
                    // starts at now to the second.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = formatter.format(new Date(System.currentTimeMillis()));
                    Date myDate = null;
                    try {
                        myDate = formatter.parse(time);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(myDate);


                    if (spinnerSelectTime == 0) {

                        // Time for today

                    } else if (spinnerSelectTime == 1) {
                        // Time for tomorrrow
                        cal.add(Calendar.DATE, 1);
                    }


                    // which indexes arrivalTimeStringList, so the order of arrivalTimeStringList
                    // must match these branches (0 = 15 min, through 4 = 3 h, 5 = pick a time).
                    if (which == 0) {


                        bookingBtn.setText(getString(R.string.fifteen_mins_later));
                        bookingBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_long));
                        bookingBtn.setTextColor(Color.parseColor("#FFFFFF"));
                        // Example: tapped at 14:00:30, timeNeeded becomes the current date with
                        // "14:15:30".
                        cal.add(Calendar.MINUTE, 15);
                        timeNeeded = formatter.format(cal.getTime());

                    } else if (which == 1) {


                        bookingBtn.setText(getString(R.string.thirty_mins_later));
                        bookingBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_long));
                        bookingBtn.setTextColor(Color.parseColor("#FFFFFF"));
                        cal.add(Calendar.MINUTE, 30);
                        timeNeeded = formatter.format(cal.getTime());
                    } else if (which == 2) {


                        bookingBtn.setText(getString(R.string.one_hour_later));
                        bookingBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_long));
                        bookingBtn.setTextColor(Color.parseColor("#FFFFFF"));
                        // Calendar.HOUR adds hours in the same way as HOUR_OF_DAY would. Example:
                        // at 23:30, one hour later rolls over to 00:30 on the next date.
                        cal.add(Calendar.HOUR, 1);
                        timeNeeded = formatter.format(cal.getTime());

                    } else if (which == 3) {

                        bookingBtn.setText(getString(R.string.two_hours_later));
                        bookingBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_long));
                        bookingBtn.setTextColor(Color.parseColor("#FFFFFF"));
                        cal.add(Calendar.HOUR, 2);
                        timeNeeded = formatter.format(cal.getTime());

                    } else if (which == 4) {

                        bookingBtn.setText(getString(R.string.three_hour_later));
                        bookingBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_long));
                        bookingBtn.setTextColor(Color.parseColor("#FFFFFF"));
                        cal.add(Calendar.HOUR, 3);
                        timeNeeded = formatter.format(cal.getTime());

                    } else if (which == 5) {

                        // Index 5 hands over to the picker for today, which applies the 10-minute
                        // minimum.
                        ShowTimeDialog(spinnerSelectTime);

                    }

                }

            };

            builder.setItems(arrivalTimeStringList, reportDialogListener);


            builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {

                }


            });

            Dialog dialog = builder.show();


            int textViewId = getActivity().getResources().getIdentifier("alertTitle", "id", "android");

            TextView tv = (TextView) dialog.findViewById(textViewId);

            tv.setGravity(Gravity.CENTER);

        }


    }

    /**
     * Routes the results of the map screens (204 for pick-up, 206 for destination) and of speech
     * recognition (1010). Other request codes and unlisted result codes are ignored.
     */
    @SuppressWarnings("unused")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //  launch map pin activity and return result
        switch (requestCode) {

            case 204:


                switch (resultCode) {
                    // Result code 202 carries the address in "mapLocationString", and 207 carries
                    // it in "recordString". Both fill the field and show its clean button.
                    case 202:

                        startButton.setVisibility(View.INVISIBLE);
                        cleanStartBtn.setVisibility(View.VISIBLE);
                        startTextView.setText(data.getStringExtra("mapLocationString"));
                        break;

                    case 207:
                        startButton.setVisibility(View.INVISIBLE);
                        cleanStartBtn.setVisibility(View.VISIBLE);
                        startTextView.setText(data.getStringExtra("recordString"));
                        break;

                }

                break;

            case 206:

                switch (resultCode) {
                    case 202:

                        endButton.setVisibility(View.INVISIBLE);
                        cleanEndBtn.setVisibility(View.VISIBLE);
                        endTextView.setText(data.getStringExtra("mapLocationString"));

                        break;

                    case 207:
                        endButton.setVisibility(View.INVISIBLE);
                        cleanEndBtn.setVisibility(View.VISIBLE);
                        endTextView.setText(data.getStringExtra("recordString"));


                        break;

                }


                break;

            case 1010:

                // No data means there is nothing to parse, so a toast asks the user to try again.
                if (data != null) {

                    {
                        // Only the first, best-ranked recognition result is used. For English, a
                        // missing second part throws inside the try, and the catch shows the
                        // toast.
                        if (sp.getString("lang", "").equals("EN")) {
                            try {
                                String[] result = splitLocationString(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));

                                if (result != null) {

                                    startTextView.setText(result[0]);
                                    endTextView.setText(result[1]);

                                    startButton.setVisibility(View.INVISIBLE);
                                    cleanStartBtn.setVisibility(View.VISIBLE);

                                    endButton.setVisibility(View.INVISIBLE);
                                    cleanEndBtn.setVisibility(View.VISIBLE);

                                } else {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_input_please_try_again), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_input_please_try_again), Toast.LENGTH_SHORT).show();

                            }

                        } else {

                            // The Chinese branch has no try. Each half is split again, and the
                            // pair is used only if neither half contains another connector.
                            // Otherwise nothing changes and no toast is shown.
                            String[] result = splitLocationString(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));

                            if (result != null) {

                                if (splitLocationString(result[1]) != null || splitLocationString(result[0]) != null || result.length < 2) {

                                } else {

                                    startTextView.setText(result[0]);
                                    endTextView.setText(result[1]);

                                    startButton.setVisibility(View.INVISIBLE);
                                    cleanStartBtn.setVisibility(View.VISIBLE);

                                    endButton.setVisibility(View.INVISIBLE);
                                    cleanEndBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_input_please_try_again), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_input_please_try_again), Toast.LENGTH_SHORT).show();
                }


                break;

        }


    }


    /**
     * Splits spoken text into a start and an end. It reads the "lang" preference in the same way
     * as the speech launcher, so both agree on the language.
     */
    public String[] splitLocationString(String stringInput) {

        if (sp.getString("lang", "").equals("EN")) {
            // Splits on the first lowercase word "to", into at most two parts, with the spaces
            // kept. "Mong Kok to Central" gives ["Mong Kok ", " Central"]; a "to" inside a word
            // such as "Stonecutters" is not a split. Text without the word "to" gives one
            // element, so result[1] throws and the catch in onActivityResult shows the toast.
            return stringInput.split("\\bto\\b", 2);
        } else {
            // Connectors are tried in this array order, and the first one found anywhere in the
            // text decides the split. Example: "A去B到C" splits on 去 into ["A", "B到C"]. The caller
            // then finds 到 inside "B到C" and rejects the pair.
            String chooseOptions[] = {"去", "到", "過", "返"};
            String result[];

            for (int i = 0; i < chooseOptions.length; i++) {

                if (stringInput.indexOf(chooseOptions[i]) != -1) {
                    // String.split drops trailing empty strings. "A到B" gives ["A", "B"], "A到B到C"
                    // gives three parts, and "A到" gives one part, which returns null.
                    result = stringInput.split(chooseOptions[i]);

                    if (result.length == 3) { // starPoint forMark endPoint
                        return result;
                    } else if (result.length == 2) { // startPoint endPoint (without forMark)
                        return result;
                    } else {
                        return null;
                    }

                }

            }

            return null;

        }

    }


    /**
     * Creates a new GPSTracker and keeps it in mGPS for later use by createOrderAPI. It
     * reverse-geocodes one address and puts its text into the pick-up field (203) or the
     * destination field (any other code).
     */
    private void getCurrentLocation(int pageSourceFlag) {
        mGPS = new GPSTracker(getActivity());
        // The address path runs if either GPS is on or the tracker can get a location. Only when
        // both fail does the user get the no-location toast.
        if (!mGPS.isGPSEnabled && !mGPS.canGetLocation()) {
            if (!mGPS.canGetLocation()) {
                DialogManager.getInstance(getActivity()).showToast(getResources().getString(R.string.no_location));
            }
        } else {
            mGPS.getLocation();
            final Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

            try {
                double longitude = mGPS.getLongitude();
                double latitude = mGPS.getLatitude();
                // Asks for at most one address near the coordinates. An empty list takes the toast
                // branch below.
                List<Address> address = geocoder.getFromLocation(
                        latitude, longitude, 1);

                if (address.size() > 0) {

                    String addressText = "";

                    // English joins the address lines with ", ". Other languages join them with no
                    // separator. Example: lines "1 Main St" and "Kowloon" give "1 Main St,
                    // Kowloon" in English.
                    if (UtiltiesManager.getLanguageLocale(getActivity()).equals("EN")) {
                        for (int i = 0; i <= address.get(0).getMaxAddressLineIndex(); i++) {
                            addressText += address.get(0).getAddressLine(i);

                            if (i != address.get(0).getMaxAddressLineIndex()) {
                                addressText += ", ";
                            }
                        }
                    } else {
                        for (int i = 0; i <= address.get(0).getMaxAddressLineIndex(); i++) {

                            addressText += address.get(0).getAddressLine(i);

                        }
                    }

                    if (pageSourceFlag == 203) {
                        setStartLocationByGPS(addressText);

                    } else {

                        setEndLocationByGPS(addressText);
                    }

                } else {
                    DialogManager.getInstance(getActivity()).showToast(getResources().getString(R.string.no_location));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the startup data, saves it to the "startUpData" preferences and then drives the
     * update check, the driver count, the roller and the startup notice, in that order.
     */
    private void getStartUpAPI() {

        RequestAPIManager.getInstance(getActivity()).getStartUpDataAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String responseBodyString) {

                // Any exception while parsing, saving or updating the views is logged with the raw
                // response, and the remaining steps are skipped.
                try {

                    // Extract JavaBean from JSON Serialization
                    AppStartUpObject startUpObject = new Gson().fromJson(response, AppStartUpObject.class);

                    // store all data into a local sp file
                    final SharedPreferences.Editor editor = getActivity().getSharedPreferences("startUpData", Context.MODE_PRIVATE).edit();

                    // The same active total is stored under all three colour keys, so
                    // setupActiveUserView shows one number whichever taxi type is picked.
                    editor.putString("activeRedDriver", startUpObject.getData().getActive().getTotal() + "");
                    editor.putString("activeGreenDriver", startUpObject.getData().getActive().getTotal() + "");
                    editor.putString("activeBlueDriver", startUpObject.getData().getActive().getTotal() + "");

                    editor.putString("redClientHotline", startUpObject.getData().getHotline().getGodTaxi().getRedClient());
                    editor.putString("greenClientHotline", startUpObject.getData().getHotline().getGodTaxi().getGreenClient());
                    editor.putString("blueClientHotline", startUpObject.getData().getHotline().getGodTaxi().getBlueClient());

                    editor.putString("redDriverHotline", startUpObject.getData().getHotline().getGodTaxi().getRedDriver());
                    editor.putString("greenDriverHotline", startUpObject.getData().getHotline().getGodTaxi().getGreenDriver());
                    editor.putString("blueDriverHotline", startUpObject.getData().getHotline().getGodTaxi().getBlueDriver());

                    editor.putString("aosClientAppVersion", startUpObject.getData().getVersion().getAosClientAppVersion() + "");
                    editor.putString("contactus", startUpObject.getData().getContactus());
                    editor.putString("clientStartUpWebView", startUpObject.getData().getClientStartUpWebView());

                    // The values are committed before setupActiveUserView runs below, because that
                    // method reads them back from this same file.
                    editor.commit();

                    // prompt a forced update when the server version is newer than this app
                    Float appVersion;

                    // The versions are compared as decimal numbers, so "2.1" counts as newer than
                    // "2.0".
                    appVersion = Float.parseFloat(Constraint.getVersion());

                    Float clientVersion = Float.parseFloat(startUpObject.getData().getVersion().getAosClientAppVersion());

                    if (clientVersion > appVersion) {

                        // show android update alert dialog
                        buildForceUpdateDialog(startUpObject.getData().getVersion().getAosClientAppVersion() + "");

                    }

                    // ActiveUser
                    setupActiveUserView();
                    // Roller Data AKA 滾動資料
                    setupRollerDataView(startUpObject);

                    // display start up webView dialog
                    showStartUpWebView(startUpObject.getData().getClientStartUpWebView());

                } catch (Exception e) {
                    Crashlytics.log("getStartUpDataAPI onResponse Exception: " + response);
                }

            }

            @Override
            public void onErrorResponse(String failureMsg, String errorBodyString) {

                try {

                    // Extract JavaBean from JSON Serialization
                    UploadErrorResponseObject responseObject = new Gson().fromJson(failureMsg, UploadErrorResponseObject.class);

                    DialogManager.getInstance(getActivity()).showToast(responseObject.getMsg());

                } catch (Exception e) {

                }
            }

        });

    }


    /**
     * Shows the roller titles one at a time, changing every 15000 ms (15 s), and wraps at the end.
     * Example: with 3 titles the order is 0, 1, 2, 0. An empty list leaves the label unchanged.
     */
    private void setupRollerDataView(AppStartUpObject object) {

        final List<AppStartUpObject.DataObject.RollerData> rollerDataList = object.getData().getRoller();

        final int dataSize = rollerDataList.size();

        if (dataSize == 0) {
            return;
        }

        // Posting on rollerHandler lets onDestroyView remove the pending runnable along with the
        // view.
        final Handler handler = rollerHandler;

        handler.post(new Runnable() {
            @Override
            public void run() {
                topNewsTextView.setText(rollerDataList.get(changeTitleCount).getTitle());
                changeTitleCount++;
                if (changeTitleCount >= dataSize) {
                    changeTitleCount = 0;
                }

                // The runnable posts itself again, so it keeps running until its callbacks are
                // removed.
                handler.postDelayed(this, 15000);
            }
        });

    }

    /**
     * Shows the online-driver count for the current taxiTypeFlag. Before any startup data is
     * saved, the stored keys are missing and "200" is shown.
     */
    private void setupActiveUserView() {
        final SharedPreferences startUpSP = getActivity().getSharedPreferences("startUpData", Context.MODE_PRIVATE);

        if (taxiTypeFlag == 0) {

            activeUser.setText(getString(R.string.Online_driver) + startUpSP.getString("activeRedDriver", "200"));

        } else if (taxiTypeFlag == 1) {

            activeUser.setText(getString(R.string.Online_driver) + startUpSP.getString("activeGreenDriver", "200"));

        } else {

            activeUser.setText(getString(R.string.Online_driver) + startUpSP.getString("activeBlueDriver", "200"));
        }
    }


    /**
     * The dialog cannot be cancelled. Its button listener is set in onShow, which replaces the
     * built-in click handling, so a tap opens the store listing but never closes the dialog.
     */
    public void buildForceUpdateDialog(String appVersion) {


        final AlertDialog mDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(String.format(getString(R.string.force_update_version), appVersion))
                .setTitle(getString(R.string.system_update_title))
                .setPositiveButton(getString(R.string.update_now), null).setCancelable(false).create();

        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.madmadgroup.godtaxi")));
                    }
                });
            }
        });

        mDialog.show();

    }


    /**
     * Unlike the forced dialog, this one closes on either button, and "later" only dismisses it.
     */
    public void buildNormalUpdateDialog(String appVersion) {

        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(String.format(getString(R.string.force_update_version), appVersion))
                .setTitle(getString(R.string.system_update_title))
                .setPositiveButton(getString(R.string.update_now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.madmadgroup.godtaxi")));

                            }
                        }
                ).setNegativeButton(getString(R.string.update_later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                }
        ).show();
    }

    /**
     * Collects the form state into strings and sends the order. The response or the error
     * re-enables the call button that the click listener disabled.
     */
    @SuppressLint({"CommitPrefEdits", "SimpleDateFormat"})
    private void createOrderAPI() {

        final String passengerPhone = phone.getText().toString();
        final String passengerStartPoint = startTextView.getText().toString();
        final String passengerEndPoint = endTextView.getText().toString();
        final String passengerDeviceToken = UserHandler.getGCMToken(getActivity());
        final String clientOrderTips = "" + countTips;

        String clientBookingTime = "";
        String clientOrderLat = "";
        String clientOrderLng = "";


        // A null or empty timeNeeded sends a null booking time, which leaves the order without a
        // booking time.
        if (timeNeeded != null && !timeNeeded.equals("")) {

            clientBookingTime = timeNeeded;

        } else {
            clientBookingTime = null;
        }

        String clientOrderComment;
        String clientOrderFlag;

        // With a tip, the remark is wrapped in spaces, for example "hello" becomes " hello ".
        // Without a tip it only gets a trailing space.
        if (checkTips) {

            // tips bit is added for this order only, so repeated submits don't accumulate it
            clientOrderFlag = "" + (flag + ProfileFragment.DEFINE_FLAGS_DRIVER_ADDITIONAL);

            if (remarkText.getText().toString().equals("")) {
                clientOrderComment = " "; // Must have space

            } else {

                clientOrderComment = " " + remarkText.getText().toString() + " ";
            }
        } else {
            clientOrderFlag = "" + flag;

            clientOrderComment = remarkText.getText().toString() + " ";
        }


        String multiStationCount = stop + "";
        String payMethodType = ePaySelection + "";


        // The contact number is saved to "phoneSP" before the request, whatever its outcome.
        final SharedPreferences.Editor editor = getActivity().getSharedPreferences("phoneSP", Context.MODE_PRIVATE).edit();

        editor.putString("phone", phone.getText().toString());

        editor.commit();


        try {
            // The coordinates come from the tracker created by the latest getCurrentLocation. If
            // no location is available, or reading it throws, they are sent as empty strings.
            if (mGPS.isGPSEnabled || mGPS.canGetLocation()) {
                mGPS.getLocation();
                clientOrderLng = "" + mGPS.getLongitude();

                clientOrderLat = "" + mGPS.getLatitude();
            }

        } catch (Exception e) {
        }


        RequestAPIManager.getInstance(getActivity()).createOrderAPIRequest(clientOrderTips, passengerPhone, passengerStartPoint, passengerEndPoint, secondEndPointString,
                passengerDeviceToken, clientBookingTime, clientOrderFlag, clientOrderComment, multiStationCount,
                payMethodType, clientOrderLng, clientOrderLat, new APIDataResponseStringInterface() {

            @Override
            public void onResponse(String response, String responseBodyString) {


                // The button is re-enabled before the dialog, so the user can order again. The
                // Confirm button opens the order history fragment.
                callBtn.setClickable(true);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(getString(R.string.Done_please_wait));

                MenuActivity.setClearBtnVisibilty(true);


                DialogInterface.OnClickListener reportDialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        changeFragment(new ProfileFragment());
                        MenuActivity.changeTitle(getString(R.string.History));
                        MenuActivity.setPhoneBtn(false);

                    }

                };

                builder.setNeutralButton(getString(R.string.Confirm), reportDialogListener);
                Dialog dialog = builder.show();
                int textViewId = getActivity().getResources().getIdentifier("alertTitle", "id", "android");
                TextView tv = (TextView) dialog.findViewById(textViewId);
                tv.setGravity(Gravity.CENTER);


            }

            @Override
            public void onErrorResponse(String failureMsg, String errorBodyString) {

                // The raw failure message is shown as is, unlike the startup error, which is
                // parsed first.
                callBtn.setClickable(true);
                DialogManager.getInstance(getActivity()).showToast(failureMsg);

            }

        });

    }


    /**
     * Checks run in order and stop at the first failure with one toast. The phone must be exactly
     * 8 ASCII digits. taxiTypeBit == 0 means no taxi type has been picked since the view was
     * created.
     */
    private boolean checkEditText() {
        // Example: start "A", end "B", phone "1234567" passes the digit check and then fails on
        // length with the contact_8 toast.
        if (startTextView.getText().toString().equals("")) {

            DialogManager.getInstance(getActivity()).showToast(getResources().getString(R.string.please_enter_pick_up));

            return false;

        } else if (endTextView.getText().toString().equals("")) {

            DialogManager.getInstance(getActivity()).showToast(getResources().getString(R.string.enter_d));


            return false;

        } else if (phone.getText().toString().equals("")) {

            DialogManager.getInstance(getActivity()).showToast(getResources().getString(R.string.enter_contact));

            return false;

        } else if (!phone.getText().toString().matches("[0-9]+")) {

            DialogManager.getInstance(getActivity()).showToast(getResources().getString(R.string.phone_format));

            return false;

        } else if (phone.getText().toString().length() != 8) {

            DialogManager.getInstance(getActivity()).showToast(getResources().getString(R.string.contact_8));

            return false;


        } else if (taxiTypeBit == 0) {

            DialogManager.getInstance(getActivity()).showToast(getResources().getString(R.string.select_taxi_type));

            return false;

        }

        return true;
    }


    /**
     * Set start location got from GPS or else.
     *
     * @param location : The start location
     */
    public void setStartLocationByGPS(String location) {

        // Empty text, such as from an address with no lines, gives the no-location toast and
        // leaves the field and buttons unchanged.
        if (location == null || location.length() == 0) {

            DialogManager.getInstance(getActivity()).showToast(getResources().getString(R.string.no_location));

        } else {
            startTextView.setText(location);
            startButton.setVisibility(View.INVISIBLE);
            cleanStartBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Set end location got from GPS or else.
     *
     * @param location : The end location
     */
    public void setEndLocationByGPS(String location) {

        // Same rule as the start field: empty text gives only a toast, and any other text replaces
        // the destination and shows its clean button.
        if (location == null || location.length() == 0) {

            DialogManager.getInstance(getActivity()).showToast(getResources().getString(R.string.no_location));

        } else {

            endTextView.setText(location);
            endButton.setVisibility(View.INVISIBLE);
            cleanEndBtn.setVisibility(View.VISIBLE);
        }

    }

}
