package com.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import object.RecordAddressDataObject;

/**
 * Static helpers for the stored language, the kept addresses and a few checks.
 */
public class UtiltiesManager {

    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/taxi.app.example";

    /**
     * Drops any input that holds an emoji.
     */
    public static final InputFilter EMOJI_FILTER_RETURN_EMPTY = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * "EN" or "TW", or "" before checkDefaultLanguage has run.
     */
    public static String getLanguageLocale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lang", "");
    }

    public static void setLanguageLocale(Context context, String lang) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lang", lang).commit();
    }

    /**
     * Sets the language from the device locale when none is stored: English gives "EN", any other "TW".
     */
    public static void checkDefaultLanguage(Context context) {
        if (getLanguageLocale(context).length() == 0) {
            setLanguageLocale(context, Locale.getDefault().getLanguage().equals("en") ? "EN" : "TW");
        }
    }

    /**
     * Applies the stored language to the context's resources: "EN" English, else Traditional Chinese.
     */
    public static void updateLanguageLocale(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = getLanguageLocale(context).equals("EN") ? Locale.ENGLISH : Locale.TRADITIONAL_CHINESE;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The page's app link when the Facebook app is installed, else its web address.
     */
    public static String getFacebookPageURL(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return "fb://facewebmodal/f?href=" + FACEBOOK_PAGE_URL;
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_PAGE_URL;
        }
    }

    /**
     * True when the text holds no letter and no digit.
     */
    public static boolean checkStringOnlycontainSymbolAndSpace(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetterOrDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True on the first call only.
     */
    public static boolean checkIsFirstTimeOpenAnApp(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.getBoolean("isOpenedBefore", false)) {
            return false;
        }
        sp.edit().putBoolean("isOpenedBefore", true).commit();
        return true;
    }

    /**
     * The kept addresses; an empty list when none is kept.
     */
    public static RecordAddressDataObject getLocationRecrodData(Context context) {
        String json = context.getSharedPreferences("locationRecord", Context.MODE_PRIVATE)
                .getString("RecordAddressDataObjectString", "");
        RecordAddressDataObject record = new Gson().fromJson(json, RecordAddressDataObject.class);
        if (record == null) {
            record = new RecordAddressDataObject();
            record.setAddress(new ArrayList<String>());
        }
        return record;
    }

    public static void setLocationRecrodData(Context context, String address) {
        RecordAddressDataObject record = getLocationRecrodData(context);
        record.getAddress().add(address);
        context.getSharedPreferences("locationRecord", Context.MODE_PRIVATE).edit()
                .putString("RecordAddressDataObjectString", new Gson().toJson(record)).commit();
    }

    public static void removeRecordAddressData(Context context) {
        context.getSharedPreferences("locationRecord", Context.MODE_PRIVATE).edit()
                .remove("RecordAddressDataObjectString").commit();
    }

    public static boolean isPermissionAllowPhoneCall(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("isAllowPhoneCall", "").equals("true");
    }
}
