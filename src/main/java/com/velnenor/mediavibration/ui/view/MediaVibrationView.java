/*
 * A layout that shows a prompt with a try text and a close button, fades it in once it is
 * attached, and fades it out after a configured delay unless the user acts first. The fade-in's
 * end callback posts mInvisibleRunnable after mShowingViewTime ms; that runnable starts the
 * fade-out unless mIsTryClicked is set, and the fade-out's end calls closeView, which reports a
 * no-action event and hides the view. Either button sets mIsTryClicked and hides the view at once,
 * and a touch outside the view also closes it. Detaching cancels the animation and drops it.
 */
package com.velnenor.mediavibration.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.monitoring.controller.MediaVibrationNotification;
import com.velnenor.mediavibration.monitoring.controller.VolumeController;
import com.velnenor.mediavibration.preferences.SettingPreferences;
import com.velnenor.mediavibration.ui.view.animation.AlphaAnimation;
import com.velnenor.mediavibration.util.LogUtil;

public class MediaVibrationView extends RelativeLayout {

    private static final String TAG = MediaVibrationView.class.getSimpleName();

    private Context mContext;
    private TextView mTryButton;
    private ImageView mCloseButton;
    private AlphaAnimation mAlphaAnimation;
    /**
     * Set to true by either button and never set back to false, so once the user acts the delayed
     * runnable will not start the fade-out.
     */
    private boolean mIsTryClicked;
    /**
     * Milliseconds the view stays fully visible after the fade-in, read from resources in
     * setupView.
     */
    private int mShowingViewTime;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     */
    private Handler mHandler;
    private SettingPreferences mPreferences;

    private AlphaAnimation.AnimationListener mAnimationListener = new AlphaAnimation.AnimationListener() {
        @Override
        public void onAnimationEnd(boolean isOpened) {
            if (isOpened) {
                // The fade-in has ended (or was cancelled), so the fade-out is scheduled after the
                // configured delay.
                mHandler.postDelayed(mInvisibleRunnable, mShowingViewTime);
            } else {
                LogUtil.d("MediaVibration", TAG + ".setVisibility(View.GONE)");
                closeView();
            }
        }
    };

    private final Runnable mInvisibleRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtil.d("MediaVibration", TAG + ".mInvisibleRunnable"
                    + " mIsTryClicked=" + mIsTryClicked);
            // The posted runnable can still run after onDetachedFromWindow has set
            // mAnimationAlphaAnimation to null, so the null check is needed.
            if (mAlphaAnimation != null && !mIsTryClicked) {
                mAlphaAnimation.startCloseAnimation();
            }
        }
    };

    public MediaVibrationView(Context context) {
        super(context);
        mContext = context;
        mHandler = new Handler();
        mPreferences = SettingPreferences.getInstance(context);
        // mContext, mHandler and mPreferences must be assigned before this call, because setupView
        // and its listeners use them.
        setupView();
    }

    private void setupView() {
        LogUtil.d("MediaVibration", TAG + ".setupView");

        removeAllViews();

        mShowingViewTime = mContext.getResources().getInteger(R.integer.showing_view_time);

        // Passing this as the root attaches the layout to this view and returns the root itself,
        // so mediaVibrationView is this view.
        RelativeLayout mediaVibrationView = (RelativeLayout) View.inflate(mContext,
                R.layout.media_vibration_view, this);

        mTryButton = mediaVibrationView
                .findViewById(R.id.media_vibration_try_text);
        mTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("MediaVibration", TAG + ".onClick");
                // Set before the view is hidden, so a pending fade-out will not start.
                mIsTryClicked = true;
                VolumeController volumeController
                        = VolumeController.getInstance(mContext);
                volumeController.setStreamVolumeByTry();
                mContext.sendBroadcastAsUser(MediaVibrationNotification.getTipsIntent(),
                        UserHandle.CURRENT);
                // The view is hidden with no animation and no no-action event; a later closeView
                // sees GONE and does nothing.
                setVisibility(View.GONE);
            }
        });

        mCloseButton = mediaVibrationView
                .findViewById(R.id.media_vibration_close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsTryClicked = true;
                VolumeController volumeController
                        = VolumeController.getInstance(mContext);
                // This reports a close event, not the no-action event that closeView sends.
                volumeController.sendIddAdvertisementEventWithCloseAction();
                setVisibility(View.GONE);

                // The press count is kept in preferences. For example, a stored 2 becomes 3, and
                // if 3 reaches CLOSE_COUNT_MAX the tips are marked as pushed. This also holds for
                // every later press.
                int closePushedCount = mPreferences.getClosePushedCount();
                closePushedCount++;
                mPreferences.setClosePushedCount(closePushedCount);
                LogUtil.d("MediaVibration", TAG + ".onClick"
                        + " closePushedCount" + closePushedCount);
                if (closePushedCount >= SettingPreferences.CLOSE_COUNT_MAX) {
                    mPreferences.setTipsPushed(true);
                }
            }
        });

        // Fades this view's alpha and reports the end of each fade to mAnimationListener.
        mAlphaAnimation = new AlphaAnimation(mediaVibrationView, mAnimationListener);
    }

    private void closeView() {
        // This guard sends the no-action event at most once while the view is shown, even if the
        // fade-out end and an outside touch both arrive.
        if (getVisibility() != View.GONE) {
            VolumeController volumeController
                    = VolumeController.getInstance(mContext);
            volumeController.sendIddAdvertisementEventWithNoneAction();
            setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        LogUtil.d("MediaVibration", TAG + ".dispatchTouchEvent : action = "
                + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            closeView();
            // Returning false leaves the outside touch unconsumed after the view has been closed.
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.d("MediaVibration", TAG + ".onAttachedToWindow");
        // Each attach fades in from alpha 0.
        mAlphaAnimation.startOpenAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.d("MediaVibration", TAG + ".onDetachedFromWindow");
        // Cancelling a running fade-in still fires its end callback, which posts
        // mInvisibleRunnable; the null assignment on the next line makes that runnable do nothing.
        mAlphaAnimation.cancel();
        mAlphaAnimation = null;
    }
}
