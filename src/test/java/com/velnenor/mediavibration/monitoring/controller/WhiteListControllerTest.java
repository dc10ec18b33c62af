/*
 * Robolectric tests for how WhiteListController stores its entries in SettingPreferences as a
 * string set. They also cover how it handles a malformed stored set or an older list version, and
 * when it asks for the overlay view. Host.reset() separates a writing step from a reading step, so
 * the getInstance that follows is expected to load what was stored.
 */
package com.velnenor.mediavibration.monitoring.controller;

import static com.velnenor.mediavibration.Host.PLAYER;
import static com.velnenor.mediavibration.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnenor.mediavibration.Host;
import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.preferences.SettingPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WhiteListControllerTest {

    /**
     * This package is expected among the presets. When untouched, it is stored with preset true,
     * volume 0 and show count 0.
     */
    private static final String PRESET = "com.spotify.music";
    /**
     * This package is not a preset, so setVolume adds it with preset false.
     */
    private static final String APP = "com.example.app";

    @Before
    public void setUp() {
        Host.reset();
    }

    private static SettingPreferences preferences() {
        return SettingPreferences.getInstance(app());
    }

    @Test
    public void storesEachEntryAsNamePresetVolumeShowCount() {
        WhiteListController whiteList = WhiteListController.getInstance(app());
        whiteList.setVolume(PLAYER, 3);
        whiteList.addShowCount(PLAYER);
        whiteList.setVolume(APP, 1);

        Set<String> stored = preferences().getWhiteList();
        // Each entry is stored as name:preset:volume:showCount. For example, PLAYER after
        // setVolume 3 and one addShowCount becomes PLAYER:true:3:1.
        assertTrue(stored.contains(PLAYER + ":true:3:1"));
        assertTrue(stored.contains(APP + ":false:1:0"));
        assertTrue(stored.contains(PRESET + ":true:0:0"));

        Host.reset();
        assertEquals(3, WhiteListController.getInstance(app()).getVolume(PLAYER));
    }

    @Test
    public void brokenStoredEntryReloadsThePresets() {
        // APP's entry has two fields instead of four, so the whole stored set is dropped. PLAYER's
        // volume 3 is lost, APP is absent, and the presets come back.
        preferences().setWhiteList(Set.of(PLAYER + ":true:3:0", APP + ":1"));

        WhiteListController whiteList = WhiteListController.getInstance(app());
        assertEquals(0, whiteList.getVolume(PLAYER));
        assertNull(whiteList.getWhiteList(APP));
        assertTrue(whiteList.isPreset(PRESET));
    }

    @Test
    public void higherListVersionMergesNewPresetsOnly() {
        // With stored version 1, the stored set is used unchanged, so PRESET, which is not in it,
        // is not added.
        preferences().setWhiteList(Set.of(PLAYER + ":true:3:2", APP + ":false:1:0"));
        preferences().setWhiteListVersion(1);
        assertNull(WhiteListController.getInstance(app()).getWhiteList(PRESET));

        Host.reset();
        // A lower stored version makes the next load add the missing presets. It keeps PLAYER's
        // volume and show count and APP's entry, then stores the resource version.
        preferences().setWhiteListVersion(0);
        WhiteListController whiteList = WhiteListController.getInstance(app());
        assertTrue(whiteList.isPreset(PRESET));
        assertEquals(3, whiteList.getVolume(PLAYER));
        assertEquals(2, whiteList.getWhiteList(PLAYER).showCount);
        assertEquals(1, whiteList.getVolume(APP));
        assertEquals(app().getResources().getInteger(R.integer.white_list_version),
                preferences().getWhiteListVersion());
    }

    @Test
    public void viewIsNeededForPresetsUntilTotalShowCountReachesLimit() {
        WhiteListController whiteList = WhiteListController.getInstance(app());
        whiteList.setVolume(APP, 1);
        // Before any shows, a preset such as PLAYER needs the view and a non-preset app does not.
        assertTrue(whiteList.needsShowView(PLAYER));
        assertFalse(whiteList.needsShowView(APP));

        int limit = app().getResources().getInteger(R.integer.shown_view_total_count);
        // Shows alternate between two presets, so the limit applies to the sum over all entries
        // rather than per package. Reaching the limit also marks the tips as pushed.
        for (int i = 0; i < limit; i++) {
            whiteList.addShowCount(i % 2 == 0 ? PLAYER : PRESET);
        }
        assertFalse(whiteList.needsShowView(PLAYER));
        assertTrue(preferences().isTipsPushed());
    }
}
