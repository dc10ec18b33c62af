/*
 * Enables or disables the TipsActivity component depending on whether the assist package is
 * installed. onHandleIntent runs on IntentService's worker thread and checks the package with
 * isAssistAppExist. It then calls setTipsActivityEnabledSetting, which disables the activity when
 * the package is found and enables it when it is not. startService is the entry point that queues
 * this work for the current user.
 */
package com.velnenor.mediavibration.tips;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.support.annotation.Nullable;

import com.velnenor.mediavibration.util.LogUtil;
import com.velnenor.mediavibration.util.reflection.ContextHelper;

public class TipsDisableService extends IntentService {
    private static final String TAG = TipsDisableService.class.getSimpleName();

    private static final String ASSIST_PACKAGE_NAME = "com.velnenor.assist";

    public TipsDisableService() {
        super("TipsDisableService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        LogUtil.d("MediaVibration", TAG + ".onHandleIntent()");
        if (isAssistAppExist(ASSIST_PACKAGE_NAME, this)) {
            setTipsActivityEnabledSetting(this, false);
        } else {
            setTipsActivityEnabledSetting(this, true);
        }
    }

    private static boolean isAssistAppExist(String packageName, Context context) {
        PackageManager packageManager;
        // Starts true and is cleared only when getApplicationInfo throws NameNotFoundException, so
        // any other outcome counts as installed.
        boolean isExist = true;
        try {
            packageManager = context.getPackageManager();
            packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
        }
        LogUtil.d("MediaVibration", TAG + ".isAssistAppExist isExist=" + isExist);
        return isExist;
    }

    private static void setTipsActivityEnabledSetting(Context context, boolean isEnabled) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(
                context.getPackageName(), TipsActivity.class.getName());
        // The current state is read first so the component is rewritten only when it differs. A
        // COMPONENT_ENABLED_STATE_DEFAULT state is not ENABLED, so enabling sets it explicitly.
        int state = pm.getComponentEnabledSetting(componentName);
        LogUtil.d("MediaVibration", TAG + ".setTipsActivityEnabledSetting state=" + state +" isEnabled=" + isEnabled);
        if (isEnabled && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            LogUtil.i("MediaVibration", TAG + ".setTipsActivityEnabledSetting enabled.");
            // DONT_KILL_APP keeps this app's process running while the component state changes.
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else if (!isEnabled && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            LogUtil.i("MediaVibration", TAG + ".setTipsActivityEnabledSetting disabled.");
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static void startService(Context context) {
        Intent serviceIntent = new Intent(context, TipsDisableService.class);
        // Started through ContextHelper for UserHandle.CURRENT rather than with a plain
        // Context.startService.
        ContextHelper.startServiceAsUser(context, serviceIntent, UserHandle.CURRENT);
    }
}
