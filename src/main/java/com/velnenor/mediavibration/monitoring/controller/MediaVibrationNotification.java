/*
 * Builds one ongoing, low-importance notification with fixed id 2 on the "MEDIA_VIBRATION"
 * channel, and handles taps on it. The constructor creates the channel. show() and hide() first
 * check isShown(), so a post or a cancel happens only when the state actually changes. Tapping the
 * notification sends a package-limited ACTION_TIPS broadcast. The receiver that register() adds
 * sets a preference flag and launches an assist activity. unregister() removes that receiver and
 * hides the notification.
 */
package com.velnenor.mediavibration.monitoring.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.velnenor.assist.api.AssistActivityContract;
import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.preferences.SettingPreferences;
import com.velnenor.mediavibration.util.LogUtil;

import java.util.List;

/**
 * Shows a notification on the foreground. Under the hood this class uses Android's
 * {@link NotificationManager} to create and update the notification.
 */
public class MediaVibrationNotification {

    private static final String TAG = MediaVibrationNotification.class.getSimpleName();

    /**
     * The same id names the channel in createAll and in the builder in show(); it is public,
     * static and not final.
     */
    public static String CHANNEL_ID_MEDIA_VIBRATION = "MEDIA_VIBRATION";

    private static final String ACTION_TIPS = "com.velnenor.mediavibration.action.TIPS";

    private static final String PACKAGE_NAME = "com.velnenor.mediavibration";

    /**
     * show, isShown and hide all use this id, and isShown matches on it alone.
     */
    private static final int NOTIFICATIONS_ID = 2;

    private ActionReceiver mActionReceiver;

    private Context mContext;

    private NotificationManager mNotificationManager;

    /**
     * Holds the decoded logo, loaded by the first getLargeIcon call and reused afterwards.
     */
    Bitmap mLargeIcon;

    private static MediaVibrationNotification sInstance = null;

    /**
     * Creates the notification helper and its channel.
     */
    public MediaVibrationNotification(Context context) {
        mContext = context;
        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every construction; NotificationManager treats an existing
        // channel id as an update, not as a second channel.
        createAll(context, mNotificationManager);
    }

    /**
     * Create the notification channel and attach it to the {@link NotificationManager}.
     */
    static void createAll(Context context, NotificationManager notificationManager) {
        // Low importance means the notification makes no sound. Lights, vibration and the badge
        // are off, and VISIBILITY_SECRET hides it on a secure lock screen.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID_MEDIA_VIBRATION,
                context.getResources().getString(R.string.media_vibration_channel_text),
                NotificationManager.IMPORTANCE_LOW);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setBlockable(true);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Shows a notification on the foreground.
     */
    public void show() {
        boolean isShown = isShown();
        LogUtil.d("MediaVibration", TAG + ".show : isShown= " + isShown);
        // The early return avoids rebuilding and reposting a notification that is already active.
        if (isShown) {
            return;
        }
        final Resources res = mContext.getResources();
        // setOngoing keeps the user from swiping it away. Its content intent is a broadcast, not
        // an activity, so a tap goes through ActionReceiver.
        Notification notification = new Notification.Builder(mContext, CHANNEL_ID_MEDIA_VIBRATION)
                .setSmallIcon(R.drawable.media_vibration_small)
                .setTicker(res.getString(R.string.media_vibration_app_name))
                .setContentTitle(res.getString(R.string.media_vibration_notification_title_text))
                .setContentText(res.getString(R.string.media_vibration_notification_desc_text))
                .setLargeIcon(getLargeIcon())
                .setColor(getAccentColor())
                .setOngoing(true)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setContentIntent(getTipsPendingIntent())
                .build();

        // Posting with the fixed id replaces any earlier notification with the same id instead of
        // adding another.
        mNotificationManager.notify(NOTIFICATIONS_ID, notification);
    }

    private PendingIntent getTipsPendingIntent() {
        Intent intent = getTipsIntent();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, and
        // FLAG_IMMUTABLE keeps its sender from filling in the intent. The broadcast is sent as the
        // current user.
        PendingIntent pi =
                PendingIntent.getBroadcastAsUser(mContext, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                        UserHandle.CURRENT);
        return pi;
    }

    /**
     * Creates the broadcast {@link Intent} that leads to the Xperia Tips activity.
     * @return Intent for Xperia Tips.
     */
    public static Intent getTipsIntent() {
        // The broadcast has no component or extras and is limited to this app's package, where
        // only the action filter in register() matches it.
        Intent intent = new Intent(ACTION_TIPS);
        // Because the package is set, the broadcast is delivered only to receivers in this app.
        intent.setPackage(PACKAGE_NAME);
        return intent;
    }

    private Bitmap getLargeIcon() {
        if (mLargeIcon == null) {
            // The resource is decoded as a bitmap. BitmapFactory returns null for a resource it
            // cannot decode, and the builder then gets a null large icon.
            mLargeIcon =
              toBitmap(mContext.getResources(), R.drawable.media_vibration_logo);
        }
        return mLargeIcon;
    }

    private int getAccentColor() {
        // setTheme changes the theme of mContext itself on every call. The accent colour is then
        // resolved from that theme, and data holds the colour value.
        mContext.setTheme(R.style.NotificationTheme);
        TypedValue accentColor = new TypedValue();
        mContext.getTheme().resolveAttribute(android.R.attr.colorAccent, accentColor, true);
        return accentColor.data;
    }

    private Bitmap getPackageIcon() {
        // Uses the package name reported by VolumeController and takes the first launcher
        // activity's icon at the device's stable density.
        String packageName = VolumeController
                .getInstance(mContext)
                .getCurrentPackageNameForVolumePanel();
        LauncherActivityInfo info = getActivityInfo(mContext, packageName);
        return toBitmap(mContext.getResources(), info.getIcon(DisplayMetrics.DENSITY_DEVICE_STABLE));
    }

    private LauncherActivityInfo getActivityInfo(Context context, String packageName) {
        LauncherActivityInfo info = null;
        LauncherApps launcherApps =
                (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // The user is derived from the calling uid, so the activity list is looked up for that
        // user's profile.
        List<LauncherActivityInfo> list =
                launcherApps.getActivityList(packageName,
                        UserHandle.getUserHandleForUid(Binder.getCallingUid()));
        // An empty list leaves info as null, and the method returns null.
        if (list.size() > 0) {
            info = list.get(0);
            LogUtil.d("MediaVibration", TAG + ".getActivityInfo packageName = "
                    + packageName + " info.packageName = "
                    + info.getComponentName().flattenToString());
        }
        return info;
    }

    private static Bitmap toBitmap(Resources res, Drawable drawable) {
        // A BitmapDrawable's bitmap is copied to a new, mutable ARGB_8888 bitmap, so the caller
        // never holds the drawable's own bitmap.
        if (drawable instanceof BitmapDrawable) {
            LogUtil.d("MediaVibration", TAG + " BitmapDrawable");
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap mutableBitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            return mutableBitmap;
        } else {
            // draw other drawables onto a fixed-size bitmap
            int width = 96;
            int height = 96;
            LogUtil.d("MediaVibration", TAG + " Not BitmapDrawable width = "
                    + width + " height = " + height);
            // Other drawables, such as vector or adaptive icons, are scaled into a 96×96 bitmap
            // whatever their intrinsic size.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    private static Bitmap toBitmap(Resources res, int drawable) {
        return BitmapFactory.decodeResource(res, drawable);
    }

    /**
     * Checks if my notification is already shown on the foreground or not.
     *
     * @return {@code true} if it is shown, or {@code false} if not.
     */
    public boolean isShown() {
        // getActiveNotifications lists only this app's active notifications; an empty array gives
        // false.
        StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();

        for (StatusBarNotification notification : notifications) {
            if (NOTIFICATIONS_ID == notification.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops showing the notification on the foreground.
     */
    public void hide() {
        boolean isShown = isShown();
        LogUtil.d("MediaVibration", TAG + ".hide : isShown= " + isShown);
        if (!isShown) {
            return;
        }
        LogUtil.d("MediaVibration", TAG + ".cancel NOTIFICATIONS_ID="
                + NOTIFICATIONS_ID);
        mNotificationManager.cancel(NOTIFICATIONS_ID);
    }

    /**
     * Registers the receiver for the tips action.
     */
    public void register() {
        // The null guard prevents double registration. unregister() clears the field, so
        // register() can run again afterwards. The receiver is not exported, so only this app's
        // own broadcasts reach it.
        if (mActionReceiver == null) {
            mActionReceiver = new ActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_TIPS);
            mContext.registerReceiver(mActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Unregisters the receiver for the tips action and hides the notification.
     */
    public void unregister() {
        // The guard makes repeated unregister calls harmless, while hide() still runs every time.
        if (mActionReceiver != null) {
            mContext.unregisterReceiver(mActionReceiver);
            mActionReceiver = null;
        }
        hide();
    }

    /**
     * An inner, non-static class, so it uses the outer mContext rather than the context passed to
     * onReceive.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("MediaVibration", TAG + ".onReceive : action = " + action);
            if (action.equals(ACTION_TIPS)) {
                // The flag is set before the launch attempt, so it is recorded even when the
                // launch fails.
                SettingPreferences.getInstance(mContext).setTipsPushed(true);
                startXperiaTips();
            }
        }

        private void startXperiaTips() {
            Intent intent;
            // Reading the AssistActivityContract constant can throw NoClassDefFoundError when that
            // library is absent at run time; the user then sees a toast and nothing is launched.
            try {
                intent = new Intent("com.velnenor.assist.action.LAUNCH_ASSIST");
                intent.putExtra("com.velnenor.assist.extra.CONTEXT_CATEGORY",
                        AssistActivityContract.ContextCategory.CATEGORY_MEDIA_VIBRATION.name);
                // NEW_TASK is needed because the activity is started from a receiver's context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } catch (NoClassDefFoundError e) {
                Toast.makeText(mContext, mContext.getString(R.string.debug_tips_api_error_txt),
                        Toast.LENGTH_SHORT).show();
                LogUtil.w("MediaVibration", TAG + ".startXperiaTips"
                        + " : Assist API is not found.");
                return;
            }
            try {
                PackageManager pm = mContext.getPackageManager();
                // Checking that some activity resolves the intent first shows a toast instead of
                // letting the start call fail.
                List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
                if (resolveInfo.size() > 0) {
                    mContext.startActivityAsUser(intent, UserHandle.CURRENT);
                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.debug_tips_notification_error_txt),
                                    Toast.LENGTH_SHORT).show();
                    LogUtil.w("MediaVibration",
                            TAG + ".startXperiaTips : not supported yet");
                }
            } catch (Exception e) {
                // Any other failure while starting is only logged; the user gets no toast.
                LogUtil.w("MediaVibration", TAG + ".startXperiaTips"
                        + " : activity is not found.");
            }
        }
    }
}
