package com.velnenor.mediavibration.monitoring.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.velnenor.mediavibration.ui.ViewService;
import com.velnenor.mediavibration.util.LogUtil;
import com.velnenor.mediavibration.util.reflection.ActivityManagerHelper;
import com.velnenor.mediavibration.util.reflection.ContextHelper;
import com.velnenor.mediavibration.util.reflection.UserHandleHelper;

/**
 * The controller show the view. It manages the view open/close, the sender of IDDCP,
 * and the show/hide handler.
 */
public class ViewController {

    private static final String TAG = ViewController.class.getSimpleName();

    private static ViewController sInstance = null;

    private int SHOW_VIEW_DELAY_TIME = 300;

    /**
     * This flag is static, so it is not reset by create() or destroy(). Only openUI() and
     * closeUI() change it, and both run on the handler's thread.
     */
    private static boolean sIsUIOpened;
    private Context mContext;
    private String mPackageNameShownOnView;
    private ShowHandler mShowHandler;

    /** ViewController is a singleton. */
    public static synchronized ViewController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ViewController(context);
        }

        return sInstance;
    }

    private ViewController(Context context) {
        mContext = context;
    }

    /** For lifecycle */
    public void create() {
        // create() must run before requestShow(), requestHide() or destroy(), because mShowHandler
        // is only built here.
        if (mShowHandler == null) {
            mShowHandler = new ShowHandler();
        }
        mPackageNameShownOnView = null;
    }

    /** For lifecycle */
    public void destroy() {
        // Pending show and hide messages are dropped here, but the static open flag is left
        // unchanged. If the view was open, it stays marked open after this call.
        mShowHandler.removeCallbacksAndMessages(null);
    }

    /** If the view is already shown, do nothing. */
    public void requestShow(String packageName) {
        if (isUIOpened()) {
            return;
        }
        // With a 300 ms delay, requests arriving while a show is pending are dropped. The first
        // package name is kept, not the latest one.
        mShowHandler.delayMessage(ShowHandler.MESSAGE_SHOW, packageName, SHOW_VIEW_DELAY_TIME);
    }

    /**
     * Send the message MESSAGE_HIDE to ShowHandler to hide view.
     * Even though the view is opened, the MESSAGE_SHOW may be in the queue.
     * Thus, always send a delay message to the queue if needed.
     * If the view is already hidden and there is no the MESSAGE_SHOW in the queue, do nothing.
     */
    public void requestHide() {
        // A pending MESSAGE_SHOW is cancelled even while the flag says closed. Without this, the
        // view would still open after hide was requested.
        if (!isUIOpened() && !mShowHandler.hasMessages(ShowHandler.MESSAGE_SHOW)) {
            return;
        }
        mShowHandler.delayMessage(ShowHandler.MESSAGE_HIDE, null, 0);
    }

    /** Set the package name which is shown at the moment. */
    public void setPackageNameShown(String packageName) {
        mPackageNameShownOnView = packageName;
    }

    /** return the package name which is shown at the moment. */
    public String getPackageNameShown() {
        return mPackageNameShownOnView;
    }

    /** Receive the message, show/hide view. */
    private final class ShowHandler extends Handler {

        /** Show view */
        private static final int MESSAGE_SHOW = 1;

        /** Hide view */
        private static final int MESSAGE_HIDE = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW:
                    String packageName = (String) msg.obj;
                    showView(packageName);
                    break;
                case MESSAGE_HIDE:
                    hideView();
                    break;
                default:
                    break;
            }
        }

        /** Open UI and reset the status. */
        private void showView(String packageName) {
            LogUtil.d("MediaVibration", TAG + ".showView packageName=" + packageName);

            // openUI() returns false if the view is already open. In that case the shown package
            // and the show count stay untouched.
            boolean executed = openUI(mContext);
            if (executed) {
                // Reset the status
                mPackageNameShownOnView = packageName;
                WhiteListController.getInstance(mContext).addShowCount(packageName);
            }
        }

        /** Close UI */
        private void hideView() {
            LogUtil.d("MediaVibration", TAG + ".hideView");
            closeUI(mContext);
        }

        /**
         * Remove unnecessary message and send the delay massage.
         * A pending MESSAGE_SHOW is dropped by MESSAGE_HIDE,
         * and a new MESSAGE_SHOW is ignored while one is pending.
         */
        public void delayMessage(int msgId, String packageName, int time) {
            LogUtil.d("MediaVibration", TAG + ".delayMessage msgId=" + msgId + " time=" + time);

            // Remove unnecessary message.
            if (hasMessages(MESSAGE_SHOW)) {
                // Without a pending show, every message is posted. Consecutive hides can therefore
                // queue behind each other.
                if (msgId == MESSAGE_HIDE) {
                    LogUtil.d("MediaVibration", TAG + ".delayMessage removeMessages MESSAGE_SHOW");
                    removeMessages(MESSAGE_SHOW);
                } else if (msgId == MESSAGE_SHOW) {
                    LogUtil.d("MediaVibration", TAG + ".delayMessage MESSAGE_SHOW already exists.");
                    return;
                }
            }

            // Send a delay message
            Message message = obtainMessage(msgId);
            // Hide messages carry no obj. handleMessage() reads obj only for MESSAGE_SHOW.
            if (packageName != null) {
                message.obj = packageName;
            }
            sendMessageDelayed(message, time);
        }
    }

    /** Open UI */
    private static boolean openUI(Context context) {
        // The flag is set before the open intent goes out. A second MESSAGE_SHOW handled before
        // the service reacts therefore returns false and sends no second intent.
        if (isUIOpened()) {
            return false;
        }

        // set the flag to avoid double open.
        setUIOpened(true);

        // send open event
        Intent intent = new Intent(context, ViewService.class);
        intent.setAction(ViewService.ACTION_OVERLAY_VIEW_OPEN);
        ContextHelper.startServiceAsUser(context, intent,
                UserHandleHelper.getUserHandle(ActivityManagerHelper.getCurrentUser()));

        return true;
    }

    /** Close UI */
    private static boolean closeUI(Context context) {
        if (!isUIOpened()) {
            return false;
        }

        // closeUI() returns false when the view is already closed, so the 'None' event and the
        // close intent are never sent twice for one open.
        setUIOpened(false);
        // Send IDD with 'None' action when the view closes
        VolumeController.getInstance(context).sendIddAdvertisementEventWithNoneAction();

        // Send close event
        Intent intent = new Intent(context, ViewService.class);
        intent.setAction(ViewService.ACTION_OVERLAY_VIEW_CLOSE);
        ContextHelper.startServiceAsUser(context, intent,
                UserHandleHelper.getUserHandle(ActivityManagerHelper.getCurrentUser()));

        return true;
    }

    private static void setUIOpened(boolean isOpened) {
        sIsUIOpened = isOpened;
    }

    /** The flag is set when the UI is opened */
    private static boolean isUIOpened() {
        LogUtil.d("MediaVibration", TAG + ".isUIOpened sIsUIOpened=" + sIsUIOpened);

        return sIsUIOpened;
    }
}
