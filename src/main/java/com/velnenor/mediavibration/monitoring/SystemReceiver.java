/*
 * Forwards each broadcast it receives to SystemService with the same action, started in the
 * current user, but only when this receiver runs as the foreground user.
 */
package com.velnenor.mediavibration.monitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.velnenor.mediavibration.util.LogUtil;
import com.velnenor.mediavibration.util.reflection.ActivityManagerHelper;
import com.velnenor.mediavibration.util.reflection.ContextHelper;
import com.velnenor.mediavibration.util.reflection.UserHandleHelper;

/**
 * SystemReceiver is a broadcast receiver.
 * <p>
 *     SystemReceiver forwards received actions of the foreground user to SystemService.
 * </p>
 */
public class SystemReceiver extends BroadcastReceiver  {
    private static final String TAG = SystemReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        LogUtil.d("MediaVibration", TAG + ".onReceive : action = " + action);

        // Each user can receive the broadcast. Example: in background user 10 while user 0 is in
        // front, 10 differs from 0, so the intent is logged and dropped and SystemService gets it
        // only once.
        if (UserHandleHelper.myUserId() != ActivityManagerHelper.getCurrentUser()) {
            LogUtil.w("MediaVibration", TAG + ".onReceive : this intent is not for foreground user.");
            return;
        }

        Intent serviceIntent = new Intent(context, SystemService.class);
        serviceIntent.setAction(action);
        ContextHelper.startServiceAsUser(context, serviceIntent, UserHandle.CURRENT);
    }

}
