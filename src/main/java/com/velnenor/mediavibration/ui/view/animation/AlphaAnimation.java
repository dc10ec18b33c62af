/*
 * Fades one view's alpha in or out with an AnimatorSet and reports when each fade ends. Each start
 * method first cancels any running set, then builds a new set with one 200 ms linear alpha
 * animator. The listener on each set passes true for a fade-in or false for a fade-out to the
 * AnimationListener given at construction. mAnimatorSet holds only the most recent set, and
 * cancel() acts on that set.
 */
package com.velnenor.mediavibration.ui.view.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velnenor.mediavibration.util.LogUtil;

import java.util.ArrayList;

public class AlphaAnimation {

    private static final String TAG = AlphaAnimation.class.getSimpleName();
    /**
     * The length of each fade, in milliseconds.
     */
    private static final int ANIMATION_TIME = 200;

    /**
     * The set started last. It is null until the first start and is replaced on every start.
     */
    private AnimatorSet mAnimatorSet;
    private View mView;
    private AnimationListener mAnimationListener;

    /**
     * Called with true after a fade-in and false after a fade-out. It is also called when a set is
     * cancelled, because a cancelled Animator still reports onAnimationEnd.
     */
    public interface AnimationListener {
        void onAnimationEnd(boolean isOpened);
    }

    public AlphaAnimation(View view, AnimationListener listener) {
        mView = view;
        mAnimationListener = listener;
    }

    public void startOpenAnimation() {
        // Cancelling first keeps two sets from driving alpha at once. A running fade-out that is
        // cancelled here still sends its false callback.
        cancel();
        // Alpha is reset before the start, so the view does not show at its old alpha until the
        // first frame.
        mView.setAlpha(0.0f);
        ArrayList<Animator> animators = new ArrayList<Animator>();
        animators.add(setAlphaAnimator(mView, 0.0f, 1.0f, ANIMATION_TIME));
        mAnimatorSet = new AnimatorSet();
        // Even a single animator is wrapped in a set, so the listener and cancel() act on one
        // object.
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtil.d("MediaVibration", TAG + ".animatorSet.onAnimationCancel ");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.d("MediaVibration", TAG + ".animatorSet.onAnimationEnd ");
                notifyAnimationEnd(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                LogUtil.d("MediaVibration", TAG + ".animatorSet.onAnimationRepeat ");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                LogUtil.d("MediaVibration", TAG + ".animatorSet.onAnimationStart ");
            }
        });
        mAnimatorSet.start();
    }

    public void startCloseAnimation() {
        // Here alpha is not reset; the animator's explicit start value of 1.0 makes a fade-out
        // that interrupts a fade-in jump to fully opaque first.
        cancel();
        ArrayList<Animator> animators = new ArrayList<Animator>();
        animators.add(setAlphaAnimator(mView, 1.0f, 0.0f, ANIMATION_TIME));
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtil.d("MediaVibration", TAG + ".animatorSet.onAnimationCancel ");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.d("MediaVibration", TAG + ".animatorSet.onAnimationEnd ");
                notifyAnimationEnd(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                LogUtil.d("MediaVibration", TAG + ".animatorSet.onAnimationRepeat ");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                LogUtil.d("MediaVibration", TAG + ".animatorSet.onAnimationStart ");
            }
        });
        mAnimatorSet.start();
    }

    private ObjectAnimator setAlphaAnimator(View animatorView, float firstAlpha, float lastAlpha,
            int duration) {
        LogUtil.d("MediaVibration", TAG + ".setAlphaAnimator "
                + " firstAlpha=" + firstAlpha
                + " lastAlpha=" + lastAlpha
                + " duration=" + duration);
        // ObjectAnimator maps "alpha" to the view's alpha setter; the two values give an explicit
        // start and end.
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", firstAlpha, lastAlpha);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(animatorView, pvhAlpha);
        animator.setDuration(duration);
        // The fade is linear: at 100 ms of 200, alpha is halfway, for example 0.5 when fading 0 to
        // 1.
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public void cancel() {
        // Nothing happens before the first start or after a set has ended, so cancel() will not
        // fire an extra end callback.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
    }

    private void notifyAnimationEnd(boolean isOpened) {
        Log.d(TAG, TAG + ".notifyAnimationEnd : isOpened = " + isOpened);
        // The listener from the constructor is called directly, with no null check.
        mAnimationListener.onAnimationEnd(isOpened);
    }
}
