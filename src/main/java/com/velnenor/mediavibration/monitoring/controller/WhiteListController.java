package com.velnenor.mediavibration.monitoring.controller;

import android.content.Context;

import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.preferences.SettingPreferences;
import com.velnenor.mediavibration.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 1. getWhiteList(): loads WhiteListMap information from preferences if it exists.
 *            Otherwise, it reads xml data and writes the data into preferences and loads it.
 * 2. needsShowView(): returns if needs opening view.
 * 3. addShowCount(): increases the show count of a package.
 * 4. setVolume(): sets the volume of a package to preferences.
 */
public class WhiteListController {

    private static final String TAG = WhiteListController.class.getSimpleName();

    private static WhiteListController sInstance = null;

    private Context mContext;
    private int mXmlVersion;
    private int mShownViewTotalCount;

    private SettingPreferences mSettingPreferences;

    /**
     * Map<value, Data>
     *     value  : Package name
     *     isPreset : if the item is taken from xml.
     *     volume : the volume set by user.
     *     showCount : the number of times the view has been shown for the package.
     */
    private Map<String, Data> mWhiteListMap;

    /** WhiteListController is a singleton. */
    public static synchronized WhiteListController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WhiteListController(context);
        }
        return sInstance;
    }

    private WhiteListController(Context context) {
        mContext = context;
        mXmlVersion = mContext.getResources().getInteger(R.integer.white_list_version);
        mShownViewTotalCount = mContext.getResources().getInteger(R.integer.shown_view_total_count);
        mSettingPreferences = SettingPreferences.getInstance(mContext);
    }

    /** For lifecycle */
    public void create() {
    }

    /** For lifecycle */
    public void destroy() {
    }

    /**
     * Returns the flag if a package should use MediaVibration by using volume value.
     * Returns true if volume > 0.
     */
    public boolean isVibrationEnabled(String packageName) {
        Map<String, Data> whiteList = getWhiteList();
        Data data = whiteList.get(packageName);
        if (data != null && data.volume > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the flag if a package is preset.
     * Returns true if isPreset == true.
     */
    public boolean isPreset(String packageName) {
        Map<String, Data> whiteList = getWhiteList();
        Data data = whiteList.get(packageName);
        if (data != null && data.isPreset) {
            return true;
        }
        return false;
    }

    /**
     * Returns the flag if a package should use MediaVibration by using isPreset and volume value.
     * Returns true if isPreset == true && volume > 0.
     */
    public boolean isPresetAndVibrationEnabled(String packageName) {
        Map<String, Data> whiteList = getWhiteList();
        Data data = whiteList.get(packageName);
        if (data != null && data.isPreset && data.volume > 0) {
            return true;
        }
        return false;
    }

    /**
     * Get volume from list
     * Returns 0 if item doesn't exist.
     */
    public int getVolume(String packageName) {
        Map<String, Data> whiteListMap = getWhiteList();

        Data data = whiteListMap.get(packageName);
        // A negative stored volume is read as 0, the same as an unknown package.
        if (data != null && data.volume > 0) {
            return data.volume;
        }
        return 0;
    }

    /**
     * Set 'Tried' volume in all the package list
     * 'Tried' are packages in xml list and 'volume' is 0.
     */
    public void setVolumeForAllWhiteList(int volume) {
        LogUtil.d("MediaVibration", TAG + ".setVolumeForAllWhiteList volume=" + volume);

        Map<String, Data> whiteListMap = getWhiteList();
        Iterator<Map.Entry<String, Data>> itr = whiteListMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, WhiteListController.Data> entry = itr.next();
            // Only preset entries still at 0 change. Volumes the user set and non-preset entries
            // are kept.
            if (entry.getValue().isPreset && entry.getValue().volume == 0) {
                entry.getValue().volume = volume;
            }
        }
        setWhiteListToPreference(whiteListMap);
    }

    /**
     * Set list data.
     * @param packageName
     * @param volume
     */
    public void setVolume(String packageName, int volume) {
        LogUtil.d("MediaVibration", TAG + ".setVolume packageName=" + packageName + " volume=" + volume);

        Map<String, Data> whiteListMap = getWhiteList();
        Data data = whiteListMap.get(packageName);
        // A new entry starts with isPreset false and showCount 0. needsShowView() therefore never
        // returns true for it.
        if (data == null) {
            data = new Data();
        }
        data.volume = volume;
        whiteListMap.put(packageName, data);
        setWhiteListToPreference(whiteListMap);
    }

    /**
     * Return the flag whether or not the balloon should be displayed
     * The balloon is shown only if the below three conditions are satisfied.
     * 1. The system has never pushed balloon message.
     * 2. The total of shown view numbers is less than predefined count
     * 3. The target package name is a preset item on white list
     */
    public boolean needsShowView(String packageName) {

        boolean isTipsPushed = mSettingPreferences.isTipsPushed();
        LogUtil.d("MediaVibration", TAG + ".needsShowView isTipsPushed=" + isTipsPushed);
        if (isTipsPushed) {
            return false;
        }

        Map<String, Data> whiteListMap = getWhiteList();
        Data data = whiteListMap.get(packageName);
        if (data != null) {
            LogUtil.d("MediaVibration", TAG + ".needsShowView packageName" + packageName +
                    " isPreset=" + data.isPreset +
                    " showCount=" + data.showCount);

            if (data.isPreset) {
                int totalCount = 0;
                Iterator<Map.Entry<String, Data>> itr = whiteListMap.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, WhiteListController.Data> entry = itr.next();
                    totalCount += entry.getValue().showCount;

                    LogUtil.d("MediaVibration", TAG + ".needsShowView totalCount" + totalCount);

                    // The balloon should not be displayed anymore.
                    if (totalCount >= mShownViewTotalCount) {
                        mSettingPreferences.setTipsPushed(true);
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /** Increase showCount and write to List.  */
    public void addShowCount(String packageName) {
        Map<String, Data> whiteListMap = getWhiteList();

        Data data = whiteListMap.get(packageName);
        // Unknown packages are not added, so only listed packages count toward the totals.
        if (data != null) {
            data.showCount++;
            LogUtil.d("MediaVibration", TAG + ".addShowCount showCount=" + data.showCount);
            whiteListMap.put(packageName, data);
            setWhiteListToPreference(whiteListMap);
        }
    }

    public int getTotalShowCounts() {
        Map<String, Data> whiteListMap = getWhiteList();

        int totalCount = 0;

        Iterator<Map.Entry<String, Data>> itr = whiteListMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, WhiteListController.Data> entry = itr.next();
            totalCount += entry.getValue().showCount;
        }
        LogUtil.d("MediaVibration", TAG + ".getTotalShowCounts totalCount" + totalCount);
        return totalCount;
    }

    /** Get the data of a package from the list. Returns null if the item doesn't exist. */
    public Data getWhiteList(String packageName) {
        Map<String, Data> whiteList = getWhiteList();
        return whiteList.get(packageName);
    }

    /** The map information from: preferences, Xml */
    private synchronized Map<String, Data> getWhiteList() {
        if (mWhiteListMap == null) {
            // Get List from SharedPreferences
            mWhiteListMap =  getWhiteListFromPreference(mContext);
        }

        // List is missing or broken
        if (mWhiteListMap == null) {
            // Get List from Xml
            mWhiteListMap = getWhiteListFromXml(mContext);

            // Write to SharedPreferences
            setWhiteListToPreference(mWhiteListMap);
            // The xml version is stored right after a fresh load, so updateWhiteListIfNeeded()
            // does not merge the same data again.
            SettingPreferences.getInstance(mContext).setWhiteListVersion(mXmlVersion);
        }

        // Update if needed
        updateWhiteListIfNeeded();

        return mWhiteListMap;
    }

    /**
     * Check the version of the package name list file and update the preferences if needed.
     */
    private void updateWhiteListIfNeeded() {
        int preferenceVersion = SettingPreferences.getInstance(mContext).getWhiteListVersion();
        // The merge only adds packages that are not yet present. Existing volumes and show counts
        // are kept, and entries dropped from the xml stay. A lower resource version never triggers
        // a merge.
        if (mXmlVersion > preferenceVersion) {
            LogUtil.i("MediaVibration", TAG + ".updateWhiteListIfNeeded Update: preferenceVersion=" + preferenceVersion +
                    " to mXmlVersion=" + mXmlVersion);

            Map<String, Data> whiteListMapXml = getWhiteListFromXml(mContext);

            Iterator<Map.Entry<String, WhiteListController.Data>> itr =
                    whiteListMapXml.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, WhiteListController.Data> entry = itr.next();
                Data data = mWhiteListMap.get(entry.getKey());

                if (data == null) {
                    // It is new data.
                    String packageName = entry.getKey();
                    Data newData = entry.getValue();
                    LogUtil.d("MediaVibration", TAG + ".updateWhiteListIfNeeded new data: packageName=" + packageName +
                            " isPreset=" + newData.isPreset +
                            " volume=" + newData.volume +
                            " showCount=" + newData.showCount);
                    mWhiteListMap.put(packageName, newData);
                }
            }

            // Update preferences
            setWhiteListToPreference(mWhiteListMap);
            SettingPreferences.getInstance(mContext).setWhiteListVersion(mXmlVersion);
        }
    }

    private static Map<String, Data> getWhiteListFromPreference(Context context) {
        Set<String> whiteList = SettingPreferences.getInstance(context).getWhiteList();
        if (whiteList == null) {
            return null;
        }

        Map<String, Data> whiteListMap = new HashMap<String, Data>();
        Iterator<String> itr = whiteList.iterator();
        while (itr.hasNext()) {
            String item = itr.next();
            String[] splitItem = item.split(SettingPreferences.WHITE_LIST_SEPARATOR);
            LogUtil.d("MediaVibration", TAG + ".getWhiteListFromPreference splitItem.length=" + splitItem.length +
                    " item=" + item);

            // A single entry without exactly four fields discards the whole stored list.
            // getWhiteList() then rebuilds it from xml, and all user volumes and show counts are
            // lost. The expected form is "name:true:2:0". A name containing ':' also fails this
            // check.
            if (splitItem.length != 4) {
                LogUtil.e("MediaVibration", TAG + ".getWhiteListFromPreference white list is broken!"
                        + " Read xml.");
                LogUtil.e("MediaVibration", TAG + ".getWhiteListFromPreference wrong length="
                        + splitItem.length);
                return null;
            }

            Data data = new Data();
            // Boolean.valueOf() yields false for anything other than "true", ignoring case.
            data.isPreset = Boolean.valueOf(splitItem[1]);
            data.volume = Integer.valueOf(splitItem[2]);
            data.showCount = Integer.valueOf(splitItem[3]);
            whiteListMap.put(splitItem[0], data);
        }
        return whiteListMap;
    }

    private static Map<String, Data> getWhiteListFromXml(Context context) {
        Map<String, Data> whiteListMap = new HashMap<String, Data>();
        String[] whiteList = context.getResources().getStringArray(R.array.white_list);
        LogUtil.i("MediaVibration", TAG + ".getWhiteListFromXml length=" + whiteList.length);

        for (String item: whiteList) {
            // An xml item has the form "name:volume"; for example, "pkg:1" becomes a preset entry
            // with volume 1 and count 0. Limit 0 drops trailing empty strings, so "pkg:" has one
            // part and is logged and skipped.
            String[] splitItem = item.split(SettingPreferences.WHITE_LIST_SEPARATOR, 0);
            if (splitItem.length == 2) {
                Data data = new Data();
                data.isPreset = true;
                data.volume = Integer.valueOf(splitItem[1]);
                data.showCount = 0;
                whiteListMap.put(splitItem[0], data);
            } else {
                LogUtil.e("MediaVibration", TAG + ".getWhiteListFromXml the format of white_list.xml"
                        + " is not correct!");
                LogUtil.e("MediaVibration", TAG + ".getWhiteListFromXml wrong length=" + splitItem.length);
            }
        }

        return whiteListMap;
    }

    /** String format list from the map */
    private void setWhiteListToPreference(Map<String, Data> whiteListMap) {
        // The whole set is rebuilt on every call, one "name:isPreset:volume:showCount" string per
        // entry. This is the form getWhiteListFromPreference() parses.
        Set<String> whiteList = new HashSet<String>();

        Data data;
        Iterator<Map.Entry<String, Data>> itr = whiteListMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, WhiteListController.Data> whiteListData = itr.next();
             data = whiteListData.getValue();

            StringBuffer listBuffer = new StringBuffer();
            listBuffer.append(whiteListData.getKey());
            listBuffer.append(SettingPreferences.WHITE_LIST_SEPARATOR);
            listBuffer.append(data.isPreset);
            listBuffer.append(SettingPreferences.WHITE_LIST_SEPARATOR);
            listBuffer.append(data.volume);
            listBuffer.append(SettingPreferences.WHITE_LIST_SEPARATOR);
            listBuffer.append(data.showCount);

            whiteList.add(listBuffer.toString());
        }
        SettingPreferences.getInstance(mContext).setWhiteList(whiteList);
    }

    /**
     * Fields are public and mutable. Instances taken from getWhiteList(String) are the cached
     * objects themselves.
     */
    public static class Data {
        public boolean isPreset = false;
        public int volume = 0;
        public int showCount = 0;
    }
}
