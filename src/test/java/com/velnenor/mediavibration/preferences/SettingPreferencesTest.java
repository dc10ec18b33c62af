/*
 * Robolectric test of how SettingPreferences.isTipsPushed depends on the software-variant system
 * property. With no stored value, the variant JAPANPRO-A2 makes it return true, while the default
 * variant gives false. After setTipsPushed(false), the stored value takes precedence over the
 * variant.
 */
package com.velnenor.mediavibration.preferences;

import static com.velnenor.mediavibration.Host.app;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.velnenor.mediavibration.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingPreferencesTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void proVariantCountsTipsPushedUntilAValueIsStored() {
        SettingPreferences preferences = SettingPreferences.getInstance(app());
        assertFalse(preferences.isTipsPushed());

        SystemProperties.set("ro.semc.version.sw_variant", "JAPANPRO-A2");
        assertTrue(preferences.isTipsPushed());
        preferences.setTipsPushed(false);
        assertFalse(preferences.isTipsPushed());
    }
}
