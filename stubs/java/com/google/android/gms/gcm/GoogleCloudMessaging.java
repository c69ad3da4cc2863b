// Stand-in for Google Play services' GoogleCloudMessaging (the real push service is not served here).
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    /** The scope of a push token, for InstanceID.getToken. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
