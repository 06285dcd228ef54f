/*
 * Checks Settings against the default SharedPreferences: each setter writes its own key at once,
 * so a fresh read of the preferences sees the change.
 */
package com.belvotia.typoplus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvotia.typoplus.Preference.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock flags are locked until set otherwise, and persist in the default preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void lockFlagsPersist() {
        Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(settings.getIS_SHAPE_LOCKED());
        assertTrue(settings.getIS_PATTERN_LOCKED());
        settings.setIS_SHAPE_LOCKED(false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The key and the true default here mirror Settings, so false can only come from the
        // setter having written it.
        assertFalse(preferences.getBoolean("is_shape_locked", true));
        // Clearing the shape lock must leave the pattern lock set, both in storage and through the
        // getter.
        assertTrue(preferences.getBoolean("is_pattern_locked", true) && settings.getIS_PATTERN_LOCKED());
        settings.setIS_PATTERN_LOCKED(false);
        assertFalse(preferences.getBoolean("is_pattern_locked", true));
    }
}
