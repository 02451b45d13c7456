/*
 * Signs in, then drives the library screen's action-bar navigation list, a refresh and the sort
 * dialog, checking the listed names after each step. A new library is created on the server
 * through hda and appears in the app only after AppDriver.refresh. listIn finds the sort dialog's
 * ListView by searching its window's view tree.
 */
package oracle.webcenter.content.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

/** Browse the libraries: the library spinner, refresh and sort. */
public class LibraryBrowseTest extends AppTest {
    @Test
    public void librariesSpinnerRefreshAndSort() throws Exception {
        LibraryActivity library = signedIn();
        // The "all" view lists the four libraries sorted A to Z.
        assertEquals(List.of("Checked Out Content", "Marketing", "Projects", "Workflow Content"), AppDriver.names(library));

        // Navigation index 1 lists only the enterprise libraries, 2 only the system ones, and 0
        // all four. Each switch loads asynchronously, so the names are polled with waitFor.
        library.getSupportActionBar().setSelectedNavigationItem(1);
        AppDriver.waitFor("the enterprise libraries", () -> AppDriver.names(library).equals(List.of("Marketing", "Projects")));
        library.getSupportActionBar().setSelectedNavigationItem(2);
        AppDriver.waitFor("the system libraries", () -> AppDriver.names(library).equals(List.of("Checked Out Content", "Workflow Content")));
        library.getSupportActionBar().setSelectedNavigationItem(0);
        AppDriver.waitFor("all libraries", () -> AppDriver.names(library).size() == 4);

        // jdoe adds a library on another device; refresh shows it
        assertFalse(hda("IdcService=FLD_CREATE_FOLDER&fFolderName=Sales&parent=fFolderGUID:FLD_ENTERPRISE_LIBRARY").contains("StatusCode=-"));
        // The Sales folder created on the server just above appears only after this refresh.
        AppDriver.refresh(library);
        assertTrue(AppDriver.names(library).toString(), AppDriver.names(library).contains("Sales"));

        Shadows.shadowOf(library).clickMenuItem(R.id.action_sortby);
        Dialog sort = AppDriver.dialog();
        ListView choices = listIn(sort.getWindow().getDecorView());
        // Position 3 of the sort choices must be "Name (Z to A)". The click passes 3 as both the
        // position and the id.
        assertEquals("Name (Z to A)", AppDriver.text(choices.getAdapter().getView(3, null, choices)));
        choices.performItemClick(null, 3, 3);
        AppDriver.waitFor("names Z to A", () -> AppDriver.names(library).equals(
                List.of("Workflow Content", "Sales", "Projects", "Marketing", "Checked Out Content")));
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null if there
     * is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // For a view that is not a ViewGroup the loop condition fails at once, so a leaf that
        // isn't a ListView yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
