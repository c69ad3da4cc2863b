/*
 * Hosts the app's main screen: a left slide-out ResideMenu whose items either swap the screen
 * shown in main_fragment, open other apps, or open dialogs, above a title bar whose title, phone
 * button and clear button fragments can change through static setters. onCreate runs the language
 * helpers, builds the menu, starts push-token registration when Play services are usable and
 * builds a Places client. On a fresh start it also shows the home screen, opens the ad activity,
 * starts a banner reload loop and asks for location and call permissions. Hotline numbers and the
 * tutorial URL come from the "startUpData" preferences, and the call-permission outcome is stored
 * in default preferences. Switching language stores the new locale, schedules a relaunch and exits
 * the process.
 */
package com.special.ResideMenuDemo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.network.UserHandler;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.madmadgroup.godtaxi.R;
import com.manager.APIDataResponseStringInterface;
import com.manager.Constraint;
import com.manager.DialogManager;
import com.manager.RequestAPIManager;
import com.manager.UtiltiesManager;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import gcm.RegistrationIntentService;

import java.util.List;

import object.UploadErrorResponseObject;

public class MenuActivity extends FragmentActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code passed to the Play services error dialog in checkPlayServices; onActivityResult
     * reacts only to result code 100, whatever the request code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Only logs whether "sentTokenToServer" is set in default preferences; it is registered in
     * onResume and unregistered in onPause, so it hears the broadcast only while this activity is
     * in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ResideMenu resideMenu;
    private ResideMenuItem itemHome;
    private ResideMenuItem itemProfile;
    private ResideMenuItem itemCommend;
    private ResideMenuItem itemCall;
    private ResideMenuItem itemInfo;
    private ResideMenuItem itemCoupon;
    private ResideMenuItem itemLang;
    private ResideMenuItem itemFacebook;
    private ResideMenuItem itemOfficalWeb;
    private ResideMenuItem itemRating;
    private ResideMenuItem itemTutorial;
    /**
     * These three are static so the static helpers changeTitle, setClearBtnVisibilty and
     * setPhoneBtn work without an instance; they hold the views of the most recently created
     * MenuActivity and are null until onCreate has run.
     */
    private static TextView titleView;
    private PublisherAdView mPublisherAdView;
    private Handler DFPBannerChangeHandler;
    private GoogleApiClient mGoogleApiClient;
    private static TextView cleanBtn;
    private static Button phoneBtn;
    /**
     * Labels for the hotline picker; their order must match the index checks in
     * ShowAlertDialogAndList, where 0 dials red, 1 green and any other index blue.
     */
    private String[] taxiStringList;
    /**
     * Default preferences: read for "lang" by the language item and written with
     * "isAllowPhoneCall" by permissionListener.
     */
    SharedPreferences sp;

    /**
     * Reloads the banner and then reposts itself, so after the first run at 1 s the banner reloads
     * every 5 s until onDestroy removes the callback.
     */
    private Runnable DFPBannerChangeRunnable = new Runnable() {
        @Override
        public void run() {
            requestDFPBanner();
            DFPBannerChangeHandler.postDelayed(this, 5000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both language calls come before any resource string is read or the layout is inflated,
        // so whatever they change is already in effect for the hotline labels and menu texts
        // below.
        UtiltiesManager.checkDefaultLanguage(this);
        UtiltiesManager.updateLanguageLocale(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        /**
         * Taxi List
         */
        taxiStringList =
                new String[]{getBaseContext().getResources().getString(R.string.call_admin_red),
                        getBaseContext().getResources().getString(R.string.call_admin_green),
                        getBaseContext().getResources().getString(R.string.call_admin_blue)};
        // Must precede setUpMenu and every findViewById below, since the menu attaches to this
        // activity's content and the title-bar views come from this layout.
        setContentView(R.layout.main);
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setUpMenu();
        titleView = (TextView) findViewById(android.support.design.R.id.title);

        phoneBtn = (Button) findViewById(R.id.title_bar_right_menu);
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowAlertDialogAndList();
            }
        });

        // Created here but registered only in onResume, for the local "registrationComplete"
        // action.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.e("GCM", "sent token success");
                } else {
                    Log.e("GCM", "sent token error");
                }
            }
        };
        // The registration service starts only when checkPlayServices returns true; otherwise an
        // error dialog is shown or the activity finishes, and onCreate still carries on with the
        // rest of the setup.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends failures to onConnectionFailed, which ignores them.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();

        cleanBtn = (TextView) findViewById(R.id.title_bar_right_clean);
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirmation is shown only when Wi-Fi or mobile data is connected or
                // connecting; otherwise a toast appears and nothing is deleted.
                if (isNetworkAvailable(MenuActivity.this)) {
                    new AlertDialog.Builder(MenuActivity.this)
                            .setMessage(getString(R.string.Clear_all_the_record))
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            clientDeleteRecordAllAPI();
                                        }
                                    })
                            .setNegativeButton(android.R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // do nothing
                                        }
                                    }).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_connection),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Starting state matches the home screen, which has no records to clear; the phone button
        // keeps its layout visibility.
        titleView.setText(getString(R.string.first_page_title));
        cleanBtn.setVisibility(View.INVISIBLE);

        UserHandler.checkUUID(this);

        // Only add the home fragment on a fresh start
        if (savedInstanceState == null)
            changeFragment(new HomeFragment());

        // The coupon ad opens on a fresh start; a newly kept coupon (result 100) opens the coupon list.
        if (savedInstanceState == null)
            startActivityForResult(new Intent(this, AdActivity.class), 100);

        // A Handler built with no arguments uses the current thread's looper, here the main
        // thread, so requestDFPBanner runs on the UI thread; the first reload comes 1000 ms after
        // onCreate.
        DFPBannerChangeHandler = new Handler();
        DFPBannerChangeHandler.postDelayed(DFPBannerChangeRunnable, 1000);

        requestPermission();
    }

    /**
     * Asks for fine location and call permissions through AndPermission with request code 1; the
     * answer arrives in onRequestPermissionsResult, which passes it on to permissionListener.
     */
    private void requestPermission() {
        AndPermission.with(this)
                .requestCode(1)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE)
                .send();
    }

    @Override
    public void onDestroy() {
        // Removing the callback ends the 5 s loop; the runnable would otherwise keep reposting
        // itself and loading ads after this activity is gone.
        DFPBannerChangeHandler.removeCallbacks(DFPBannerChangeRunnable);
        DFPBannerChangeRunnable = null;
        super.onDestroy();
    }

    /**
     * The ad view is looked up on the first call and reused; each call sends a new request with no
     * targeting and replaces the current banner.
     */
    private void requestDFPBanner() {
        if (mPublisherAdView == null) {
            mPublisherAdView = (PublisherAdView) findViewById(R.id.publisherAdView);
        }
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherAdView.loadAd(adRequest);
    }

    /**
     * Returns true only when this app holds fine location; checkPhoneCallPermission does the same
     * for CALL_PHONE.
     */
    public boolean checkLocationPermission() {
        int permissionCheck = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public boolean checkPhoneCallPermission() {
        int permissionCheck = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Builds a left-only menu with the right swipe disabled: eleven items that all report to
     * onClick, followed by a version label that gets no click listener.
     */
    private void setUpMenu() {

        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.wallpaper);
        resideMenu.attachToActivity(this);
        resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setMenuListener(menuListener);

        // 設置滑動的範圍 (原始內容有一部分界面暴露在外，這値越大暴露的內容就越小)
        resideMenu.setScaleValue(0.7f);

        itemHome = new ResideMenuItem(this, R.drawable.icon_011, getString(R.string.Request_taxi));
        itemProfile = new ResideMenuItem(this, R.drawable.icon_022, getString(R.string.History));
        itemCommend = new ResideMenuItem(this, R.drawable.email, getString(R.string.Feedback));
        itemCall = new ResideMenuItem(this, R.drawable.telephone_side,
                getString(R.string.hotline_24_hour));
        itemInfo = new ResideMenuItem(this, R.drawable.info, getString(R.string.t_and_c));
        itemCoupon = new ResideMenuItem(this, R.drawable.coupon, getString(R.string.scanned));
        itemLang = new ResideMenuItem(this, R.drawable.switch_language, getString(R.string.change_lang));
        itemFacebook = new ResideMenuItem(this, R.drawable.facebook_web_icon, getString(R.string.icon_facebook_page));
        itemOfficalWeb = new ResideMenuItem(this, R.drawable.offical_web_icon, getString(R.string.icon_offical_page));
        itemRating = new ResideMenuItem(this, R.drawable.star, getString(R.string.icon_rating));
        itemTutorial = new ResideMenuItem(this, R.drawable.tutorial_icon, getString(R.string.tutorial_icon));

        // Every item shares this activity as its listener, and onClick tells them apart by
        // comparing references.
        itemHome.setOnClickListener(this);
        itemProfile.setOnClickListener(this);
        itemCommend.setOnClickListener(this);
        itemCall.setOnClickListener(this);
        itemInfo.setOnClickListener(this);
        itemCoupon.setOnClickListener(this);
        itemLang.setOnClickListener(this);
        itemFacebook.setOnClickListener(this);
        itemOfficalWeb.setOnClickListener(this);
        itemRating.setOnClickListener(this);
        itemTutorial.setOnClickListener(this);

        resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemProfile, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemCommend, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemCall, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemInfo, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemCoupon, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemLang, ResideMenu.DIRECTION_LEFT);

        resideMenu.addMenuItem(itemFacebook, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemOfficalWeb, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemRating, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemTutorial, ResideMenu.DIRECTION_LEFT);

        // With a version of 2.1 and a version code of 35, the label reads "v2.1(35)".
        String version = "v" + Constraint.getVersion() + "(" + UtiltiesManager.getVersionCode(this)
                + ")";
        ResideMenuItem versionItem = new ResideMenuItem(this, version);
        resideMenu.addMenuItem(versionItem, ResideMenu.DIRECTION_LEFT);

        // The left title-bar button opens the same menu that a swipe opens.
        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the activity is handed to the menu first and its result is returned, so
        // the menu can follow swipes across the whole screen.
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * Screen items run the language helper, swap the fragment, choose which title-bar button shows
     * and set the title; the others open an app or a dialog. All branches but the language one end
     * in closeMenu. onActivityResult also calls this directly with itemCoupon.
     */
    @Override
    public void onClick(View view) {

        if (view == itemHome) {
            UtiltiesManager.updateLanguageLocale(this);
            changeFragment(new HomeFragment());
            // Home shows the phone button, and History shows the clear button instead, because its
            // records can be wiped with it.
            phoneBtn.setVisibility(View.VISIBLE);
            cleanBtn.setVisibility(View.INVISIBLE);
            titleView.setText(getString(R.string.first_page_title));
        } else if (view == itemProfile) {
            UtiltiesManager.updateLanguageLocale(this);
            changeFragment(new ProfileFragment());
            phoneBtn.setVisibility(View.INVISIBLE);
            cleanBtn.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.History));
        } else if (view == itemCommend) {
            // Opens a chooser limited to apps that can send message/rfc822, with recipient,
            // subject and body filled in.
            Intent emailIntent =
                    new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@taxi-app.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Feedback));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.Categories));
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_app)));
        } else if (view == itemCall) {
            UtiltiesManager.updateLanguageLocale(this);
            ShowAlertDialogAndList();
        } else if (view == itemInfo) {
            UtiltiesManager.updateLanguageLocale(this);
            changeFragment(new InfoFragment());
            phoneBtn.setVisibility(View.INVISIBLE);
            cleanBtn.setVisibility(View.INVISIBLE);
            titleView.setText(getString(R.string.t_and_c));
        } else if (view == itemCoupon) {
            UtiltiesManager.updateLanguageLocale(this);
            changeFragment(new CouponListFragment());
            phoneBtn.setVisibility(View.INVISIBLE);
            cleanBtn.setVisibility(View.INVISIBLE);
            titleView.setText(getString(R.string.scanned));
        } else if (view == itemLang) {
            // Passes the saved "lang" value, or "" if none was saved; the early return skips
            // closeMenu, so the menu stays open behind the dialog.
            showChangeLangDialog(sp.getString("lang", ""));
            return;
        } else if (view == itemFacebook) {
            // If no app can open the page URL, startActivity throws ActivityNotFoundException and
            // a toast is shown in place of a crash; the broad catch also covers anything thrown
            // while building the URL.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UtiltiesManager.getFacebookPageURL(this)));
                startActivity(intent);
            } catch (Exception e) {
                DialogManager.getInstance(this).showToast(
                        getResources().getString(R.string.no_facebook_error_message));
            }
        } else if (view == itemOfficalWeb) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://taxi-app.example/")));
        } else if (view == itemRating) {
            rateApp();
        } else if (view == itemTutorial) {
            // Reads the tutorial URL from "startUpData", "" if it was never stored, and hands it
            // unchanged to the notice dialog.
            SharedPreferences settings = getSharedPreferences("startUpData", MODE_PRIVATE);
            String tutorialURL = settings.getString("clientStartUpWebView", "");
            DialogManager.getInstance(this).showLatestNoticeDialog(tutorialURL, false);
        }

        resideMenu.closeMenu();
    }

    /**
     * Tries the store app's market: link first; when no activity can handle it, startActivity
     * throws ActivityNotFoundException and the web listing with the same id query is opened
     * instead.
     */
    public void rateApp() {
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException anfe) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url,
                getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * ACTION_DIAL only fills the number into the dialer, so these choices need no CALL_PHONE
     * permission; when a hotline was never stored the dialer opens with "tel:" and no number.
     */
    private void ShowAlertDialogAndList() {
        UtiltiesManager.updateLanguageLocale(this);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(MenuActivity.this);
        builder.setTitle(
                getBaseContext().getResources().getString(R.string.call_admin_title));
        DialogInterface.OnClickListener callHotLineListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The index follows taxiStringList: 0 is red, 1 is green, and anything else falls
                // to blue.
                if (item == 0) {
                    SharedPreferences settings = getSharedPreferences("startUpData", MODE_PRIVATE);
                    String redClientHotline =
                            settings.getString("redClientHotline", "");
                    Intent callIntent =
                            new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + redClientHotline));
                    startActivity(callIntent);
                } else if (item == 1) {
                    SharedPreferences settings = getSharedPreferences("startUpData", MODE_PRIVATE);
                    String greenClientHotline =
                            settings.getString("greenClientHotline", "");
                    Intent callIntent =
                            new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + greenClientHotline));
                    startActivity(callIntent);
                } else {
                    SharedPreferences settings = getSharedPreferences("startUpData", MODE_PRIVATE);
                    String blueClientHotline =
                            settings.getString("blueClientHotline", "");
                    Intent callIntent =
                            new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + blueClientHotline));
                    startActivity(callIntent);
                }
            }
        };
        // Empty on purpose: AlertDialog closes itself after a button click, so the Cancel button
        // needs no code.
        DialogInterface.OnClickListener CancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

            }
        };

        builder.setItems(taxiStringList, callHotLineListener);
        builder.setNeutralButton(getBaseContext().getResources().getString(R.string.Cancel),
                CancelListener);
        AlertDialog alert = builder.show();
        // The framework's internal "alertTitle" id is resolved at run time, and the lookup comes
        // after show() because the dialog's views only exist once it is shown.
        TextView titleText = (TextView) alert.findViewById(getBaseContext().getResources().getIdentifier("alertTitle", "id", "android"));
        titleText.setGravity(Gravity.CENTER);
    }

    private void changeFragment(Fragment targetFragment) {
        // The ignored-view list is cleared first, because the views in it belong to the fragment
        // about to be removed.
        resideMenu.clearIgnoredViewList();
        // Every screen uses the tag "fragment", so that tag always names the current screen;
        // commit() is asynchronous, so the new fragment is attached after this method returns.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * Returns the single menu built in setUpMenu.
     */
    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    /**
     * Static, so it changes the title of the most recently created MenuActivity and throws
     * NullPointerException if no activity has reached onCreate yet.
     */
    public static void changeTitle(String title) {
        titleView.setText(title);
    }

    public static void setClearBtnVisibilty(boolean visible) {
        if (visible) {
            cleanBtn.setVisibility(View.VISIBLE);
        } else {
            cleanBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The parameter is a boxed Boolean, so passing null throws NullPointerException when !visible
     * unboxes it.
     */
    public static void setPhoneBtn(Boolean visible) {

        if (!visible) {
            phoneBtn.setVisibility(View.INVISIBLE);

        } else {
            phoneBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both callbacks are empty, so opening or closing the menu does nothing extra in this
     * activity.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    /**
     * Failures from the auto-managed Places client are received here and ignored.
     */
    @Override
    public void onConnectionFailed(
            @NonNull
                    ConnectionResult connectionResult) {

    }

    /**
     * Checks Wi-Fi and then mobile data, skipping either when its NetworkInfo is null. CONNECTING
     * counts as available, so true can come before a link works. Any other network type is not
     * checked, so a device on only such a network gets false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null) {
            NetworkInfo.State wifiState = mWifi.getState();
            if (wifiState == NetworkInfo.State.CONNECTED
                    || wifiState == NetworkInfo.State.CONNECTING) {
                return true;
            }
        }
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null) {
            NetworkInfo.State mobileState = mMobile.getState();
            if (mobileState == NetworkInfo.State.CONNECTED
                    || mobileState == NetworkInfo.State.CONNECTING) {
                return true;
            }
        }
        return false;
    }

    /**
     * On success the history screen is reloaded so it lists what remains; this replaces whatever
     * screen is showing when the response arrives.
     */
    private void clientDeleteRecordAllAPI() {
        RequestAPIManager.getInstance(this).clientDeleteRecordAllAPIRequest(
                new APIDataResponseStringInterface() {
                    @Override
                    public void onResponse(String response, String errorCode) {
                        changeFragment(new ProfileFragment());
                    }

                    @Override
                    public void onErrorResponse(String object, String erroCode) {
                        Gson gson = new Gson();
                        // The error body is expected to be JSON matching
                        // UploadErrorResponseObject. Its message is shown as a toast; any other
                        // text shows the no-connection toast.
                        try {
                            // For null or empty input Gson returns null, so getMsg throws
                            // NullPointerException and the catch shows the no-connection toast;
                            // malformed JSON ends up in the same toast through
                            // JsonSyntaxException.
                            UploadErrorResponseObject errorResponse = gson.fromJson(object,
                                    UploadErrorResponseObject.class);

                            DialogManager.getInstance(getBaseContext()).showToast(
                                    errorResponse.getMsg());
                        } catch (Exception e) {
                            DialogManager.getInstance(getBaseContext()).showToast(
                                    getString(R.string.No_connection));
                        }
                    }
                });
    }

    /**
     * A dialog with no title and a transparent window, so only the layout's own background shows;
     * it cannot be cancelled, so only the two buttons close it. The text is chosen by the lang
     * argument: "EN" shows the prompt for switching to Chinese, and any other value, "" included,
     * shows the English prompt.
     */
    public void showChangeLangDialog(String lang) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_lang);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);

        tv_no.setText(getString(R.string.Cancel));
        if (lang.equals("EN")) {
            tv_content.setText("轉換為中文版本\n" +
                    "完成轉換，請重新啟動的神。");
            tv_yes.setText("確定");
            tv_no.setText("取消");
        } else {
            tv_content
                    .setText(
                            "Changed to English interface\nTo complete language translation, please relaunch GodTaxi.");
            tv_yes.setText("Confirm");
            tv_no.setText("Cancel");
        }

        tv_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle follows the stored locale, not the lang argument: "EN" becomes "TW",
                // and any other value becomes "EN".
                if ("EN".equals(UtiltiesManager.getLanguageLocale(getApplicationContext()))) {
                    UtiltiesManager.setLanguageLocale(getApplicationContext(), "TW");
                } else {
                    UtiltiesManager.setLanguageLocale(getApplicationContext(), "EN");
                }

                // Schedule a relaunch, then kill the process so the new locale applies
                Intent mStartActivity = new Intent(getApplicationContext(), MenuActivity.class);
                int mPendingIntentId = 123456;
                // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so a
                // second switch still leaves only one scheduled relaunch.
                PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // The RTC alarm fires 100 ms after now; System.exit ends the process at once, so
                // nothing after it runs and the dialog is never dismissed.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered for the foreground only, so a "registrationComplete" broadcast sent while the
        // activity is paused is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Returns true only on SUCCESS. A recoverable error shows Play services' own fix-up dialog,
     * while any other error logs and finishes the activity; both return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("GCM", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back press is ignored
    }

    /**
     * Only the CALL_PHONE outcome is stored, as the strings "true" or "false" under
     * "isAllowPhoneCall"; the location outcome is not stored, and the request code is ignored.
     * commit() writes synchronously on the calling thread.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            for (int i = 0; i < grantedPermissions.size(); i++) {
                if (grantedPermissions.get(i).equals(Manifest.permission.CALL_PHONE)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("isAllowPhoneCall", "true");
                    editor.commit();
                } else if (grantedPermissions.get(i).equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // nothing
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            for (int i = 0; i < deniedPermissions.size(); i++) {
                if (deniedPermissions.get(i).equals(Manifest.permission.CALL_PHONE)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("isAllowPhoneCall", "false");
                    editor.commit();

                } else if (deniedPermissions.get(i).equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // nothing
                }
            }
        }
    };

    /**
     * AdActivity is started with request code 100, and a result code of 100 opens the coupon list
     * through onClick, which also closes the menu. Only the result code is checked, so any
     * activity that returns 100 does the same.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100)
            onClick(itemCoupon);
    }

    /**
     * Hands the system's answer to AndPermission, which calls permissionListener's onSucceed for
     * granted permissions and onFailed for denied ones.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

}
