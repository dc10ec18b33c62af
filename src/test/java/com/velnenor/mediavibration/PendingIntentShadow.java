package com.velnenor.mediavibration;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * The host's per-user broadcast PendingIntent: getBroadcastAsUser answers as getBroadcast does for
 * the same arguments, as the system does for the one user here (Robolectric's own shadow has no
 * such call and answers null).
 */
@Implements(PendingIntent.class)
public class PendingIntentShadow extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getBroadcastAsUser(Context context, int requestCode,
            Intent intent, int flags, UserHandle userHandle) {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
