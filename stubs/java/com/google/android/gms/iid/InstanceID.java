// Stand-in for Google Play services' InstanceID (the real token service is not served here).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Makes tokens on the device: a random one per (authorized entity, scope), kept in the app's
 * shared preferences so later calls give the same token.
 */
public class InstanceID {
    private static final String PREFS = "instance_id_standin";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** options is not used; an empty authorizedEntity or scope fails with IOException. */
    public String getToken(String authorizedEntity, String scope, Bundle options)
            throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()
                || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
