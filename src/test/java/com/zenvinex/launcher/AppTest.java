/*
 * Robolectric tests of App's start-up and device checks: the log file is emptied on each start,
 * the storage check returns false and shows a toast, and the installer check matches only the
 * exact package name.
 */
package com.zenvinex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** A device whose external storage can't be reached. */
    public static class NoStorageActivity extends Activity {
        @Override
        public File getExternalFilesDir(String type) {
            // A null external files directory is what the storage check treats as unreachable
            // storage.
            return null;
        }
    }

    @Test
    public void eachStartBeginsAnEmptyLogFile() throws Exception {
        File log = new File(Config.APP_PATH, "logcat.txt");
        // Leaves content from an earlier run, so the test sees onCreate truncate the file rather
        // than merely create it.
        Files.write(log.toPath(), "last launch".getBytes());
        App.getInstance().onCreate();
        assertTrue(log.exists());
        assertEquals(0, log.length());
    }

    @Test
    public void externalStorageCheckTellsAndToastsWhenUnreachable() {
        assertTrue(App.isExternalStorageAvailable(Robolectric.setupActivity(Activity.class)));
        assertFalse(App.isExternalStorageAvailable(Robolectric.setupActivity(NoStorageActivity.class)));
        assertEquals("нет доступа к хранилищу!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketCheckNeedsTheGivenInstaller() {
        App app = App.getInstance();
        // No installer is recorded at first, so even the given name yields false; after it is set,
        // only that exact package name matches.
        assertFalse(App.isAppInstalledFromMarket("com.android.vending"));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertTrue(App.isAppInstalledFromMarket("com.android.vending"));
        assertFalse(App.isAppInstalledFromMarket("com.example.store"));
    }
}
