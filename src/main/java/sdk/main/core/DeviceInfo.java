/*
 * Static lookups of the app's package name, the SDK build's version code, and the platform name,
 * release string and API level, with no state kept.
 */
package sdk.main.core;

import android.content.Context;
import android.os.Build;

import ir.beltetra.android.sdk.BuildConfig;

/**
 * Facts about the app, the SDK and the device.
 */
class DeviceInfo {
    static String getAppId(Context context) {
        return context.getPackageName();
    }

    static int getSdkVersionCode(Context context) {
        return BuildConfig.SDK_VERSION_CODE;
    }

    static String getOS() {
        return "Android";
    }

    static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    static int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }
}
