/*
 * Lists the device's launcher activities as AppItem rows, each with the whitelist entry that
 * WhiteListController holds for its package. One instance per process keeps the application
 * context and its package manager. getLauncherList queries that manager, reads each package's
 * entry and marks a row enabled when the entry exists and has a volume above zero.
 */
package com.velnenor.mediavibration.debug.whitelist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.velnenor.mediavibration.monitoring.controller.WhiteListController;
import com.velnenor.mediavibration.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AppHelper {

    private static final String TAG = AppHelper.class.getSimpleName();

    /**
     * Created lazily by getInstance, whose synchronized lock gives a single instance even when
     * threads call it together for the first time.
     */
    private static AppHelper sInstance;
    private Context mContext;
    private PackageManager mPackageManager;
    /**
     * Replaced by a new list on each call, so a later call does not change a list returned
     * earlier.
     */
    private List<AppItem> mItems;

    public static synchronized AppHelper getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context rather than the caller's stops the singleton from
            // holding on to an activity.
            sInstance = new AppHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    private AppHelper(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
    }

    /**
     * Rebuilds the list on every call. An app with several launcher activities gets one row per
     * activity. The rows come back sorted by display label. Loader threads build the list one at
     * a time, so none adds rows to another's list.
     */
    public synchronized List<AppItem> getLauncherList() {
        mItems = new ArrayList<>();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = mPackageManager.queryIntentActivities(i, 0);
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(mPackageManager));

        WhiteListController controller = WhiteListController.getInstance(mContext);

        for (ResolveInfo info : list) {
            AppItem item = new AppItem();
            item.name = info.loadLabel(mPackageManager);
            item.icon = info.loadIcon(mPackageManager);
            item.packageName = info.activityInfo.packageName;
            item.data = controller.getWhiteList(item.packageName);

            // Example: no entry, volume 0 or volume -2 gives a disabled row, while volume 3 gives
            // an enabled one.
            if (item.data != null && item.data.volume > 0) {
                item.isEnabled = true;
            } else {
                item.isEnabled = false;
            }

            LogUtil.d("MediaVibration", TAG + ".packageName=" + item.packageName + " data=" + item.data);
            mItems.add(item);
        }

        return mItems;
    }

}
