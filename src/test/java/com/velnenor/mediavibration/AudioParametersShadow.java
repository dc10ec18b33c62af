package com.velnenor.mediavibration;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The host's audio parameters: getParameters answers "key=value" from what setParameters stored,
 * as the audio HAL does (Robolectric's own shadow answers null).
 */
@Implements(AudioManager.class)
public class AudioParametersShadow extends ShadowAudioManager {

    @Implementation
    protected String getParameters(String keys) {
        String value = getParameter(keys);
        return value == null ? "" : keys + "=" + value;
    }
}
