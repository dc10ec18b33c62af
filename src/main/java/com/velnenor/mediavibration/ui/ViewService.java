/*
 * Started service that drives UIController from intents. The open action shows the overlay, the
 * close action removes it and stops the service, and orientation changes ask the controller to
 * recompute the overlay's layout. It offers no binding.
 */
package com.velnenor.mediavibration.ui;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.velnenor.mediavibration.util.LogUtil;

public class ViewService extends Service {
    private static final String TAG = ViewService.class.getSimpleName();
    public static final String ACTION_OVERLAY_VIEW_OPEN = "com.velnenor.mediavibration.action.OVERLAY_VIEW_OPEN";
    public static final String ACTION_OVERLAY_VIEW_CLOSE = "com.velnenor.mediavibration.action.OVERLAY_VIEW_CLOSE";
    private UIController mUIController;
    /**
     * Holds the last orientation seen, so configuration changes that keep the orientation trigger
     * no layout update.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("MediaVibration", TAG +".onCreate");
        mUIController = UIController.getInstance(this);
        // Captures the orientation at start so the first rotation is compared against the real
        // value, not the portrait default.
        mOrientation = getResources().getConfiguration().orientation;
        LogUtil.d("MediaVibration", TAG + ".onCreate : mOrientation = " + mOrientation);
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            LogUtil.d("MediaVibration", TAG +".onStartCommand : action = " + action);
            if (ACTION_OVERLAY_VIEW_OPEN.equals(action)) {
                mUIController.changeOverlayView(UIController.OPEN_VIEW);
            } else if (ACTION_OVERLAY_VIEW_CLOSE.equals(action)) {
                mUIController.changeOverlayView(UIController.CLOSE_VIEW);
                // Only the close action stops the service; open and unknown actions leave it
                // running.
                stopSelf();
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so a
        // shown overlay is not reopened automatically.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        LogUtil.d("MediaVibration", TAG + ".onConfigurationChanged : orientation = " + orientation);
        if(orientation != mOrientation) {
            mOrientation = orientation;
            mUIController.changeOverlayView(UIController.UPDATE_VIEW);
        }
    }
}
