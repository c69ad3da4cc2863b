package com.example.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * What the device keeps about its user: the device uuid ("uuidInfo"/"uuid", read by RequestAPIManager),
 * the push token and the verified phone.
 */
public class UserHandler {

    /**
     * Makes and keeps the device uuid when none is kept.
     */
    public static void checkUUID(Context context) {
        SharedPreferences pre = context.getSharedPreferences("uuidInfo", Context.MODE_PRIVATE);
        if (pre.getString("uuid", "").length() == 0) {
            pre.edit().putString("uuid", UUID.randomUUID().toString()).commit();
        }
    }

    public static void setGCMToken(Context context, String token) {
        userInfo(context).edit().putString("gcmToken", token).commit();
    }

    public static String getGCMToken(Context context) {
        return userInfo(context).getString("gcmToken", "");
    }

    /**
     * "" when no phone has been verified.
     */
    public static String getVerifiedPhone(Context context) {
        return userInfo(context).getString("verifiedPhone", "");
    }

    public static void setVerifiedPhone(Context context, String phone) {
        userInfo(context).edit().putString("verifiedPhone", phone).commit();
    }

    public static void clearVerifiedPhone(Context context) {
        userInfo(context).edit().remove("verifiedPhone").commit();
    }

    private static SharedPreferences userInfo(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }
}
