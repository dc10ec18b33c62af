package com.velnenor.mediavibration.idd;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sonyericsson.idd.api.Idd;
import com.velnenor.mediavibration.util.LogUtil;

import org.json.JSONObject;

/**
 * Sends IDD events through the IDD API.
 */
public class IddSender {

    private static final String TAG = IddSender.class.getSimpleName();

    private static final String IDD_CLASS_NAME = "com.sonyericsson.idd.api.Idd";
    private static final String IDD_METHOD_NAME = "addAppDataJSON";

    private static boolean sIsInitialized;

    private static String sPackageName;
    private static String sVersionName;
    private static int sVersionCode;

    /**
     * Send event to IDD.
     *
     * @param context The Context to be used.
     * @param event   Event to send.
     */
    public static void sendEvent(Context context, BaseEvent event) {
        if (!sIsInitialized) {
            // The reflective check keeps the direct Idd call below from running on devices whose
            // runtime lacks that class or method.
            if (!isIddSupported()) {
                return;
            }

            if (!init(context)) {
                LogUtil.d("MediaVibration", TAG + ": Initialization failed");
                return;
            }
        }

        // An event that fails to convert is dropped without being sent.
        JSONObject data = event.toJSON();
        if (data != null) {
            LogUtil.d("MediaVibration", TAG + ": Send data to SBDP: " + data);
            Idd.addAppDataJSON(sPackageName, sVersionName, sVersionCode, data);
        }
    }

    /**
     * The flag is set only after the package info is read, so a failed lookup leaves it unset.
     */
    private static boolean init(Context context) {
        sPackageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(sPackageName, 0);
            sVersionName = packageInfo.versionName;
            sVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("MediaVibration", TAG + ": Failed to get package information.");
            return false;
        }
        sIsInitialized = true;
        return true;
    }

    /**
     * Check whether the IDD is supported on the device or not based on whether there is the IDD API.
     *
     * @return true if the IDD is supported on the device.<br>
     *         false if the IDD is not supported on the device.
     */
    private static boolean isIddSupported() {
        // Needs the exact signature (String, String, int, JSONObject) to match the call made in
        // sendEvent.
        try {
            Class<?> clazz = Class.forName(IDD_CLASS_NAME);
            clazz.getMethod(IDD_METHOD_NAME, String.class, String.class, int.class, JSONObject.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            LogUtil.d("MediaVibration", TAG + ": IDD is not supported");
            return false;
        }

        return true;
    }
}
