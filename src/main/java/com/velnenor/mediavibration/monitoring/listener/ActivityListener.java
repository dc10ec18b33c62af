/*
 * Turns the system process observer's foreground-activity reports into EVENT_FOREGROUND_CHANGED
 * events, then resends the same event on a one-second timer. register and unregister go through
 * the base-class guard first, and that guard also gates every sendEvent. They then attach or
 * detach the observer. The observer hands polling to mPollingHandler, whose runnable shares
 * mPollingCount and mIsLastMusicActive with startPolling.
 */
package com.velnenor.mediavibration.monitoring.listener;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.velnenor.mediavibration.monitoring.controller.VolumeController;
import com.velnenor.mediavibration.util.LogUtil;

import java.util.List;

public class ActivityListener extends EventListener {
    private static final String TAG = ActivityListener.class.getSimpleName();

    public static final String EVENT_FOREGROUND_CHANGED = "foreground_changed";

    private ActivityManager mActivityManager;
    private IActivityManager mActivityManagerNative;

    private boolean mIsRegistered;

    private VolumeController mVolumeController;

    /**
     * Created with no arguments, so it posts to the looper of the thread that builds this
     * listener; startPolling and every poll run on that thread.
     */
    private Handler mPollingHandler = new Handler();
    private int mPollingCount;
    private boolean mIsLastMusicActive;
    private final int POLLING_TIME = 1000;
    private final int POLLING_COUNT_MAX = 3;

    public ActivityListener(Context context, Callback callback) {
        super(context, callback);

        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManagerNative = ActivityManagerNative.getDefault();
        mVolumeController = VolumeController.getInstance(context);
    }

    /**
     * Reads only the first entry of getRunningTasks(1) and returns the package of that task's top
     * activity.
     */
    public String getForegroundPackage() {
        List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo task = list.get(0);
        return task.topActivity.getPackageName();
    }

    @Override
    public boolean register() {
        if (!super.register()) {
            return false;
        }

        if (mActivityManagerNative != null) {
            try {
                // A RemoteException is only logged, and register still returns true, so the
                // listener counts as registered even without an observer.
                mActivityManagerNative.registerProcessObserver(mProcessObserver);
            } catch (RemoteException e) {
                LogUtil.e("MediaVibration", TAG + ".registerProcessObserver failed");
            }
        }
        return true;
    }

    @Override
    public boolean unregister() {
        if (!super.unregister()) {
            return false;
        }

        if (mActivityManagerNative != null) {
            try {
                mActivityManagerNative.unregisterProcessObserver(mProcessObserver);
            } catch (RemoteException e) {
                LogUtil.e("MediaVibration", TAG + ".unregisterProcessObserver failed");
            }
        }

        // Cancels any pending poll so no timer keeps running after unregistering; sendEvent would
        // drop its events anyway.
        mPollingHandler.removeCallbacksAndMessages(null);
        return true;
    }

    /**
     * Only foreground activity changes are acted on; the other three callbacks have empty bodies
     * because the stub needs every method implemented.
     */
    private IProcessObserver.Stub mProcessObserver = new IProcessObserver.Stub() {

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            LogUtil.d("MediaVibration", TAG + ".onForegroundActivitiesChanged" + " uid=" + uid
                    + " foregroundActivities=" + foregroundActivities);

            // The event goes out right away, and polling then repeats it for up to three more
            // seconds. Polling starts on the handler's thread, where its runs read its state.
            sendEvent(EVENT_FOREGROUND_CHANGED);

            if (isRegistered()) {
                mPollingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPolling();
                    }
                });
            }
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {

        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                String processName) {

        }

        @Override
        public void onProcessDied(int pid, int uid) {

        }
    };

    /**
     * Dropping earlier polls makes overlapping changes restart one chain from count zero, and the
     * music state taken here is what later polls compare against.
     */
    private void startPolling() {
        mPollingHandler.removeCallbacksAndMessages(null);
        mPollingCount = 0;
        mIsLastMusicActive = mVolumeController.isMusicActive();
        mPollingHandler.postDelayed(mPollingRunnable, POLLING_TIME);
    }

    private final Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {

            // Trace with the music state unchanged: runs at 1 s, 2 s and 3 s reach counts 1 to 3
            // and each send the event; the run at 4 s sees count 4, above POLLING_COUNT_MAX, and
            // ends without sending.
            mPollingCount++;
            if (mPollingCount > POLLING_COUNT_MAX) {
                return;
            }
            LogUtil.d("MediaVibration", TAG + ".mPollingRunnable mPollingCount=" + mPollingCount);
            sendEvent(EVENT_FOREGROUND_CHANGED);

            // The run that sees the music state flip still sends its event; only the polls after
            // it are skipped.
            if (mIsLastMusicActive != mVolumeController.isMusicActive()) {
                return;
            }

            mPollingHandler.postDelayed(mPollingRunnable, POLLING_TIME);
        }
    };

}
