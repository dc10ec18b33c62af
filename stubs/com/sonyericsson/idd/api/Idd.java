package com.sonyericsson.idd.api;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the device's IDD analytics API, which is not served outside the device. It records
 * each event it is given to the log under the tag "Idd".
 */
public class Idd {

    private static final String TAG = "Idd";

    public static void addAppDataJSON(String packageName, String versionName, int versionCode,
            JSONObject data) {
        Log.i(TAG, packageName + " " + versionName + " " + versionCode + " " + data);
    }
}
