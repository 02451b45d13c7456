/*
 * Writes a 2048-byte file where the app keeps downloads, waits for Settings to report 2 KB in use,
 * clears the cache through the confirmation dialog, then waits for 0 bytes and checks that the
 * file is gone.
 */
package com.oracle.content.mobile.android.application;

import static org.junit.Assert.assertFalse;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.offline.OfflineFileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import oracle.webcenter.content.android.LibraryActivity;

public class ClearCacheTest extends AppTest {
    @Test
    public void clearCacheEmptiesTheStorage() throws Exception {
        LibraryActivity library = signedIn();
        // The path comes from the app's own helper, so the file lands in the storage that the
        // clear-cache row measures.
        File download = OfflineFileUtil.createOfflineFilePath(library, "plan.txt"); // as a download leaves it
        // 2048 zero bytes, which the row reports as "2 KB".
        Files.write(download.toPath(), new byte[2048]);
        AppDriver.navigate(library, R.id.navigation_settings);
        SettingsActivity settings = AppDriver.follow(library, SettingsActivity.class);
        String row = settings.getString(R.string.pref_clear_cache_title);
        AppDriver.waitFor("the storage in use", () -> AppDriver.screen(settings).contains("  " + row + " | Using 2 KB of storage"));

        AppDriver.tap(settings, android.R.id.list, row);
        // The confirmation is the latest dialog, and OK is found by id.
        ShadowDialog.getLatestDialog().findViewById(R.id.oracle_button_ok).performClick(); // "Clear"
        AppDriver.waitFor("no storage in use", () -> AppDriver.screen(settings).contains("  " + row + " | Using 0 bytes of storage"));
        assertFalse(download.exists());
    }
}
