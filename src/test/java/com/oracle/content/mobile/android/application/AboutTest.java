/*
 * Opens the About screen from a signed-in library, checks the version row, opens both legal
 * documents and sends feedback with the logs attached. The ShadowProcessMemory shadow is installed
 * for the whole class through @Config, so a getProcessMemoryInfo call the app makes during the
 * test gets one empty MemoryInfo per pid instead of null. The feedback part reads the chooser
 * intent the send button starts and inspects the mail intent inside it and the zip of logs it
 * points to.
 */
package com.oracle.content.mobile.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import oracle.webcenter.content.android.LibraryActivity;

@Config(shadows = AboutTest.ShadowProcessMemory.class)
public class AboutTest extends AppTest {
    /** A device reports the memory of the processes asked for (Robolectric's answers null). */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One slot per requested pid, so an empty pid array gives an empty array.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            // Each slot holds a default MemoryInfo, so no caller reads a null element.
            java.util.Arrays.setAll(infos, i -> new Debug.MemoryInfo());
            return infos;
        }
    }

    @Test
    public void aboutShowsTheVersionTheLegalDocumentsAndSendsFeedbackWithTheLogs() throws Exception {
        LibraryActivity library = signedIn();
        AppDriver.navigate(library, R.id.navigation_about);
        AboutActivity about = AppDriver.follow(library, AboutActivity.class);
        // The screen's text is the failure message, so a miss shows what was on screen; the row
        // must read "Content | 12.2.1.4.1" after two leading spaces.
        assertTrue(AppDriver.screen(about).toString(), AppDriver.screen(about).contains("  Content | 12.2.1.4.1"));

        // Each pair is the list row's title and the asset file its document must load.
        for (String[] legal : new String[][] {{"Terms of Use", "terms_of_use.html"}, {"Legal Notices", "legal_notices.html"}}) {
            AppDriver.tap(about, android.R.id.list, legal[0]);
            LegalActivity document = AppDriver.follow(about, LegalActivity.class);
            assertEquals(legal[0], document.getTitle());
            // The legal activity's WebView is taken as the first child of its content frame.
            WebView page = (WebView) ((ViewGroup) document.findViewById(android.R.id.content)).getChildAt(0);
            // Robolectric's WebView shadow records the last loaded URL, so the asset path is
            // checked without rendering the page.
            assertEquals("file:///android_asset/legal/" + legal[1], shadowOf(page).getLastLoadedUrl());
            // AssetManager.open throws if the file is absent, so this also proves the asset ships
            // with the app.
            assertNotNull(about.getAssets().open("legal/" + legal[1]));
        }

        AppDriver.tap(about, android.R.id.list, about.getString(R.string.pref_send_feedback_title));
        SendFeedbackActivity feedback = AppDriver.follow(about, SendFeedbackActivity.class);
        AppDriver.type(feedback, R.id.feedback_description, "Works well");
        ((CheckBox) feedback.findViewById(R.id.feedback_logs_checkbox)).setChecked(true);
        // The logs checkbox was set just above, so this send must attach the logs.
        AppDriver.click(feedback, R.id.feedback_send_button);
        // The send starts a chooser rather than a mail app directly; the shadow hands back the
        // next activity started.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent travels inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(feedback.getString(R.string.send_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Works well"));
        // The logs arrive as a stream URI whose path is opened as a zip file on disk.
        Uri logs = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        try (ZipFile zip = new ZipFile(logs.getPath())) {
            assertNotNull(zip.getEntry("application-0.log"));
        }

        // a description with a dollar sign and a backslash is sent as typed
        AppDriver.type(feedback, R.id.feedback_description, "Costs $5 \\ each");
        // The same feedback screen sends again; this send starts a new chooser, read from the next
        // started activity.
        AppDriver.click(feedback, R.id.feedback_send_button);
        mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Costs $5 \\ each"));
    }
}
