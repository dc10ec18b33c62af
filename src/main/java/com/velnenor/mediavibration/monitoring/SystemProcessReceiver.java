/*
 * Starts SystemProcessService as the owner user for every broadcast this receiver gets; the
 * intent's action is only logged and does not change the outcome.
 */
package com.velnenor.mediavibration.monitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.velnenor.mediavibration.util.LogUtil;
import com.velnenor.mediavibration.util.reflection.ContextHelper;

/**
 * SystemProcessReceiver is a broadcast receiver.
 * <p>
 * SystemProcessReceiver starts SystemProcessService for the owner user.
 * </p>
 */
public class SystemProcessReceiver extends BroadcastReceiver {

    private static final String TAG = SystemProcessReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtil.d("MediaVibration", TAG + ".onReceive: action=" + intent.getAction());
        Intent serviceIntent = new Intent(context, SystemProcessService.class);
        // The owner user is fixed here, so the service starts in that user whichever user the
        // broadcast came from.
        ContextHelper.startServiceAsUser(context, serviceIntent, UserHandle.OWNER);
    }

}
