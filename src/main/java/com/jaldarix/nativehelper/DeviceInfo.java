/*
 * Gives the Unity side the default locale's country code and a device label made from brand,
 * manufacturer, model and build ID.
 */
package com.jaldarix.nativehelper;

import android.os.Build;

import java.util.Locale;

public class DeviceInfo {
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceName() {
        return Build.BRAND + "_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.ID;
    }
}
