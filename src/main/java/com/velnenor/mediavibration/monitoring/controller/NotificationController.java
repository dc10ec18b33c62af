/*
 * A process-wide singleton that turns show and hide requests into Handler messages for one
 * MediaVibrationNotification. create() must run before requestShow, requestHide or destroy, which
 * all use the handler and notification it creates. A show is delayed 300 ms and at most one is
 * queued. A hide is sent at once and removes any queued show, so a quick show then hide never
 * posts the notification.
 */
package com.velnenor.mediavibration.monitoring.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velnenor.mediavibration.util.LogUtil;

/**
 * Controller of the notification view.
 */
public class NotificationController {

    private static NotificationController sInstance = null;

    private static final String TAG = NotificationController.class.getSimpleName();

    private ShowHandler mShowHandler;

    /**
     * The delay in milliseconds before a requested show runs.
     */
    private int SHOW_VIEW_DELAY_TIME = 300;

    private MediaVibrationNotification mMediaVibrationNotification;

    private Context mContext;

    /**
     * Gets an instance of NotificationController.
     */
    public static synchronized NotificationController getInstance(Context context) {
        // Only the first caller's context is kept, and every later caller shares this instance.
        if (sInstance == null) {
            sInstance = new NotificationController(context);
        }
        return sInstance;
    }

    /**
     * Private constructor of NotificationController.
     */
    private NotificationController(Context context) {
        mContext = context;
    }

    /**
     * Creates the instance of the notification.
     */
    public void create() {
        if (mShowHandler == null) {
            // The no-argument Handler constructor binds to the looper of the thread that calls
            // create().
            mShowHandler = new ShowHandler();
        }

        if (mMediaVibrationNotification == null) {
            mMediaVibrationNotification = new MediaVibrationNotification(mContext);
        }
        mMediaVibrationNotification.register();
    }

    /**
     * Unregisters the notification and clears pending view messages.
     */
    public void destroy() {
        // The notification is unregistered and hidden first, then any queued show or hide is
        // dropped.
        mMediaVibrationNotification.unregister(); // remove the notification
        mShowHandler.removeCallbacksAndMessages(null);
   }

    /**
     * Requests to show the view.
     *
     * @param packageName PackageName of current launch application.
     */
    public void requestShow(String packageName) {
        // Nothing is queued while the notification is already active.
        if (mMediaVibrationNotification.isShown()) {
           return;
        }

        mShowHandler.delayMessage(ShowHandler.MESSAGE_SHOW, packageName, SHOW_VIEW_DELAY_TIME);
    }

    /**
     * Requests to hide the view.
     */
    public void requestHide() {
        // A hide is skipped only when nothing is shown and no show is waiting, so a pending show
        // can still be cancelled.
        if (!mMediaVibrationNotification.isShown() &&
                !mShowHandler.hasMessages(ShowHandler.MESSAGE_SHOW)) {
           return;
        }

        mShowHandler.delayMessage(ShowHandler.MESSAGE_HIDE, null, 0);
    }

    private final class ShowHandler extends Handler {

        private static final int MESSAGE_SHOW = 1;

        private static final int MESSAGE_HIDE = 2;

        public ShowHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_SHOW:
                showView();
                break;
            case MESSAGE_HIDE:
                hideView();
                break;
            }
        }

        private void showView() {
            LogUtil.d("MediaVibration", TAG + ".showView");
            mMediaVibrationNotification.show();
        }

        private void hideView() {
            LogUtil.d("MediaVibration", TAG + ".hideView");
            mMediaVibrationNotification.hide();
        }

        public void delayMessage(int msgId, String packageName, int time) {
            LogUtil.d("MediaVibration", TAG + ".delayMessage msgId="
                    + msgId + " time=" + time);

            // Example: requestShow at 0 ms queues SHOW for 300 ms, and a second requestShow at 100
            // ms returns here. requestHide at 200 ms removes SHOW and queues HIDE with no delay.
            // hide() then finds nothing active and returns.
            if (hasMessages(MESSAGE_SHOW)) {
                if (msgId == MESSAGE_HIDE) {
                    LogUtil.d("MediaVibration", TAG
                            + ".delayMessage removeMessages MESSAGE_SHOW");
                    removeMessages(MESSAGE_SHOW);
                } else if (msgId == MESSAGE_SHOW) {
                    LogUtil.d("MediaVibration", TAG
                        + ".delayMessage MESSAGE_SHOW already exists.");
                    return;
                }
            }

            Message message = obtainMessage(msgId);
            if (packageName != null) {
                // The package name is attached as obj, but handleMessage does not read it.
                message.obj = packageName;
            }
            sendMessageDelayed(message, time);
        }
    }
}
