/*
 * Starts the SDK under Robolectric and checks the settings it keeps. The install id is a UUID made
 * at start and also returned as the user id, and a stored version lands under the same key as that
 * id. KeyValueStore writes and clear never touch the app's default SharedPreferences. The version
 * test resets AppUtils' cached results through reflection between checks, so each call compares
 * the package's versionName with the stored one again.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings in the SDK's own SharedPreferences file, apart from the app's; install id; stored version; version change; clear. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startKeepsInstallIdStoredVersionAndClear() {
        Apptimize.initializer = null;
        Apptimize.setup(app, "key");
        TaskRunner.runAndWait(() -> { });
        Initializer started = Apptimize.getInitializer();
        KeyValueStore store = started.keyValueStore;
        // The install id's key is a blank hidden string: the start made the id under "" and keeps it.
        String id = store.getString(app, AppUtils.STRINGS[24], null);
        // UUID.fromString throws on null or a malformed value, so this line alone checks that the
        // id exists and has UUID form.
        UUID.fromString(id);
        assertEquals("made once, then kept", id, started.dataProvider.getUserId());

        // From this write on, the install id read back is this version string.
        AppUtils.storeValue(app, "2.0 7");
        assertEquals("2.0 7", AppUtils.getStoredVersion(app));
        // The version's key is the same blank string: the version overwrote the id.
        assertEquals("2.0 7", AppUtils.getStoredInstallId(app, null));

        // A setting in the app's own default preferences, written before clear so that its
        // survival can be checked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("host_pref", "mine").commit();
        store.putString(app, "k", "v");
        assertEquals("v", store.getString(app, "k", null));
        assertFalse("the SDK's settings stay out of the app's own", PreferenceManager.getDefaultSharedPreferences(app).contains("k"));
        store.clear(app);
        assertNull(store.getString(app, "k", null));
        assertEquals("the app's own setting survives", "mine", PreferenceManager.getDefaultSharedPreferences(app).getString("host_pref", null));
    }

    /**
     * Nulls the two static caches by name so that the next isNewInstallCached or hasVersionChanged
     * call computes afresh; if either field is renamed, getDeclaredField throws and the test
     * fails.
     */
    private static void forgetVersionCheck() throws Exception {
        for (String name : new String[] {"newInstall", "versionChanged"}) {
            Field field = AppUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void versionChangeBetweenStarts() throws Exception {
        // Sets the versionName that Robolectric reports for the app's own package, which the SDK
        // reads as the current version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        forgetVersionCheck();
        // With nothing stored yet, this is a new install and the version counts as changed; the
        // second round then sees 1.0 as stored, so both checks are false.
        assertTrue("first start: new install", AppUtils.isNewInstallCached(app, null));
        assertTrue(AppUtils.hasVersionChanged(app, null));

        forgetVersionCheck();
        assertFalse(AppUtils.isNewInstallCached(app, null));
        assertFalse("same version", AppUtils.hasVersionChanged(app, null));

        // Moving to 1.1 counts as a version change but not a new install, since a version was
        // already stored.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        forgetVersionCheck();
        assertTrue("new version", AppUtils.hasVersionChanged(app, null));
        assertFalse(AppUtils.isNewInstallCached(app, null));
    }
}
