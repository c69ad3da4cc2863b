// Stand-in for the AndPermission library's AndPermission (the library is not served here).
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/** Asks the platform for runtime permissions and sorts its answer into granted and denied. */
public final class AndPermission {

    private AndPermission() {
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /**
     * Calls onSucceed with the granted permissions if any were granted, then onFailed with the
     * denied ones if any were denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults, PermissionListener listener) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            listener.onFailed(requestCode, denied);
        }
    }

    public static final class Request {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];

        private Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int code) {
            requestCode = code;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** The answer comes to the activity's onRequestPermissionsResult. */
        public void send() {
            if (permissions.length > 0) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }
    }
}
