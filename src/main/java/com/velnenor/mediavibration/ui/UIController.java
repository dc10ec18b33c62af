/*
 * Shows, relayouts and removes a single MediaVibrationView as a system alert overlay pinned to the
 * top of the screen. changeOverlayView maps OPEN_VIEW, UPDATE_VIEW and CLOSE_VIEW to the private
 * open, update and close steps. These steps share mMediaVibrationView and
 * mMediaVibrationViewLayoutAdded, so a view is added at most once and only an added view is
 * updated or removed. getLayoutParams recomputes size and position from the current display on
 * every call.
 */
package com.velnenor.mediavibration.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.ui.view.MediaVibrationView;
import com.velnenor.mediavibration.util.LogUtil;

public class UIController {
    public static final int OPEN_VIEW = 1;
    public static final int UPDATE_VIEW = 2;
    public static final int CLOSE_VIEW = 3;

    private static final String TAG = UIController.class.getSimpleName();

    private static UIController sInstance;
    private Context mContext;
    private WindowManager mWindowManager;
    private MediaVibrationView mMediaVibrationView;
    /**
     * True only between a successful addView and the matching removeView; the open, update and
     * close steps each check it first.
     */
    private boolean mMediaVibrationViewLayoutAdded = false;

    private UIController(Context context) {
        mContext = context;
        mMediaVibrationView = null;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Returns the instance of the UIController.
     *
     * @param context Context.
     */
    public static UIController getInstance(Context context) {
        // Keeps the first context passed in for the life of the instance; later calls ignore their
        // argument.
        if (sInstance == null) {
            sInstance = new UIController(context);
        }
        return sInstance;
    }

    /**
     * Forgets the view and the added flag without removing anything from the window manager.
     */
    public void create(){
        mMediaVibrationView = null;
        mMediaVibrationViewLayoutAdded = false;
    }

    /**
     * change Overlay view.
     *
     * @param viewStatus VIEW_STATUS.
     */
    public void changeOverlayView(int viewStatus) {
        LogUtil.d("MediaVibration", TAG +".changeOverlayView : viewStatus = " + viewStatus);
        switch(viewStatus) {
            case OPEN_VIEW:
                openOverlayView();
                break;
            case UPDATE_VIEW:
                updateOverlayView();
                break;
            case CLOSE_VIEW:
                closeOverlayView();
                break;
        }
    }

    private void openOverlayView() {
        // A second OPEN_VIEW while the view is shown does nothing, so the window manager never
        // receives the same view twice.
        if (!mMediaVibrationViewLayoutAdded) {
            LogUtil.d("MediaVibration", TAG +".openOverlayView : OverlayView is added.");
            if(mMediaVibrationView == null) {
                mMediaVibrationView = new MediaVibrationView(mContext);
            }
            final WindowManager.LayoutParams params = getLayoutParams(mContext, mWindowManager);
            mWindowManager.addView(mMediaVibrationView, params);
            mMediaVibrationViewLayoutAdded = true;
        }
    }

    private void updateOverlayView() {
        // Does nothing when the view has not been added, since updateViewLayout needs a view that
        // is already attached.
        if ( mMediaVibrationViewLayoutAdded && mMediaVibrationView != null) {
            LogUtil.d("MediaVibration", TAG +".updateOverlayView : OverlayView is updated.");
            final WindowManager.LayoutParams params = getLayoutParams(mContext, mWindowManager);
            mWindowManager.updateViewLayout(mMediaVibrationView, params);
        }
    }

    private WindowManager.LayoutParams getLayoutParams(Context context, WindowManager windowManager) {
        Resources resources = context.getResources();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point(0, 0);
        display.getRealSize(size);
        int width = 0;
        int height = 0;
        int x = 0;
        int orientation = resources.getConfiguration().orientation;
        int direction = resources.getConfiguration().getLayoutDirection();
        height = resources.getDimensionPixelSize(R.dimen.media_vibration_view_height);
        // The window height is the view height plus its elevation dimension.
        height += resources.getDimensionPixelSize(R.dimen.media_vibration_view_elevation);


        // Portrait spans the screen width minus both margins, starting at the margin. Landscape
        // uses the shorter side, size.y, so the view keeps its portrait width and is centred.
        // Example: a real size of 1080x2400 and margins of 24 give width 1032 at x 24. Rotated to
        // 2400x1080, the width stays 1032 at x (2400-1032)/2 = 684.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            int marginStart = resources.getDimensionPixelSize(R.dimen.media_vibration_view_margin_start);
            int marginEnd = resources.getDimensionPixelSize(R.dimen.media_vibration_view_margin_start);
            width = size.x - (marginStart + marginEnd);
            x = marginStart;
        } else {

            int marginStart = resources.getDimensionPixelSize(R.dimen.media_vibration_view_margin_start);
            int marginEnd = resources.getDimensionPixelSize(R.dimen.media_vibration_view_margin_start);
            width = size.y - (marginStart + marginEnd);
            x = (size.x - width) / 2;
        }

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                width, height,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.setTitle("MediaVibrationView");
        params.gravity = Gravity.TOP|Gravity.START;
        params.x = x;
        params.y = 0;
        return params;
    }

    private void closeOverlayView() {
        if (!mMediaVibrationViewLayoutAdded) {
            LogUtil.d("MediaVibration", TAG + ".closeOverlayView : OverlayView is not added");
            return;
        }
        // The field is nulled so the next OPEN_VIEW builds a fresh view.
        mWindowManager.removeView(mMediaVibrationView);
        mMediaVibrationView = null;
        mMediaVibrationViewLayoutAdded = false;
    }
}
