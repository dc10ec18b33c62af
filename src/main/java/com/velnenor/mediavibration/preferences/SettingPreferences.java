/*
 * Persists the white list, its version, whether tips were pushed and a close count in default
 * SharedPreferences. getInstance builds one shared instance on the first call, bound to
 * device-protected storage, so every caller reads and writes the same file. The white list and
 * version setters use apply, which writes asynchronously. The tip flag and close count setters use
 * commit, which writes before returning.
 */
package com.velnenor.mediavibration.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.preference.PreferenceManager;

import com.velnenor.mediavibration.util.LogUtil;

import java.util.Set;

public class SettingPreferences {
    private static final String KEY_WHITE_LIST = "white_list";
    private static final String KEY_WHITE_LIST_VERSION = "white_list_version";
    private static final String KEY_TIPS_PUSHED = "tips_pushed";
    private static final String KEY_CLOSE_COUNT = "close_count";
    private static final int DEFAULT_CLOSE_COUNT = 0;
    private static final boolean DEFAULT_TIPS_PUSHED = false;
    public static final String WHITE_LIST_SEPARATOR = ":";
    public static final int CLOSE_COUNT_MAX = 3;
    private static final String TAG =SettingPreferences.class.getSimpleName();
    private static SettingPreferences sInstance = null;

    private static final String SW_VARIANT_PRO = "JAPANPRO-A2";
    private static final String SW_VARIANT_NAME_PROPERTY = "ro.semc.version.sw_variant";

    private final SharedPreferences mSharedPrefs;

    public static synchronized SettingPreferences getInstance(Context context) {
        if (sInstance == null) {
            // A device-protected storage context lets these values be read before the user unlocks
            // the device; the caller's context is used only to create it.
            Context deviceContext = context.createDeviceProtectedStorageContext();
            sInstance = new SettingPreferences(deviceContext);
        }
        return sInstance;
    }

    private SettingPreferences(Context context) {
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Saves white list version.
     */
    public void setWhiteListVersion(int version) {
        LogUtil.d("MediaVibration", TAG +".setWhiteListVersion version=" + version);
        mSharedPrefs.edit().putInt(KEY_WHITE_LIST_VERSION, version).apply();
    }

    /**
     * Returns the white list version.
     */
    public int getWhiteListVersion() {
        // Returns 1, not 0, when no version has been stored yet.
        return mSharedPrefs.getInt(KEY_WHITE_LIST_VERSION, 1);
    }

    /**
     * Saves the white list.
     */
    public void setWhiteList(Set<String> whiteList) {
        LogUtil.d("MediaVibration", TAG +".setWhiteList");
        mSharedPrefs.edit().putStringSet(KEY_WHITE_LIST, whiteList).apply();
    }

    /**
     * Returns the white list.
     */
    public Set<String> getWhiteList() {
        // Stays null when the key is absent or holds a non-set value, whose ClassCastException is
        // caught and printed, so callers must handle null.
        Set<String> data = null;
        try{
            data = mSharedPrefs.getStringSet(KEY_WHITE_LIST, null);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return  data;
    }

    /**
     * Saves the flag Tip status.
     */
    public void setTipsPushed(boolean status) {
        LogUtil.d("MediaVibration", TAG +".setTipsPushed : status = " + status);
        mSharedPrefs.edit().putBoolean(KEY_TIPS_PUSHED, status).commit();
    }

    /**
     * Returns the flag Tip status.
     */
    public boolean isTipsPushed() {
        // This default applies only while nothing has been saved; once setTipsPushed runs, the
        // stored value wins even on the pro variant.
        boolean tipsPushed = DEFAULT_TIPS_PUSHED;
        if (isSWVariantPro()) {
            tipsPushed = true;
        }
        return mSharedPrefs.getBoolean(KEY_TIPS_PUSHED, tipsPushed);
    }

    /**
     * Saves the close count.
     */
    public void setClosePushedCount(int count) {
        LogUtil.d("MediaVibration", TAG +".setClosePushedCount : count = " + count);
        mSharedPrefs.edit().putInt(KEY_CLOSE_COUNT, count).commit();
    }

    /**
     * Returns the close count.
     */
    public int getClosePushedCount() {
        return mSharedPrefs.getInt(KEY_CLOSE_COUNT, DEFAULT_CLOSE_COUNT);
    }

    private static boolean isSWVariantPro() {
        // Reads the system property on each call; only an exact match with SW_VARIANT_PRO returns
        // true.
        return SW_VARIANT_PRO.equals(SystemProperties.get(SW_VARIANT_NAME_PROPERTY,""));
    }
}
