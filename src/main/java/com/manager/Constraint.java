package com.manager;

/**
 * The service addresses and fixed values. The system property "taxi.api.host" (for example
 * "http://127.0.0.1:8080/") points every address, the coupon one included, at another host.
 */
public class Constraint {

    private static final String HOST = System.getProperty("taxi.api.host");

    public static final String apiUriEN = HOST == null ? "https://api.taxi-app.example/en/" : HOST + "en/";
    public static final String apiUriTC = HOST == null ? "https://api.taxi-app.example/tc/" : HOST + "tc/";
    public static final String couponUri = HOST == null ? "https://api.service.example/v2/" : HOST + "v2/";

    /**
     * Milliseconds before the first-open notice can be closed.
     */
    public static final long STARTUPWEBVIEWTIMER = 5000;

    /**
     * The app's versionName, as in the manifest.
     */
    public static String getVersion() {
        return "2.1";
    }
}
