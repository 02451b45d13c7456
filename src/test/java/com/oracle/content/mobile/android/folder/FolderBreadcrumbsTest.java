/*
 * Walks down two folder levels and back up through the breadcrumb bar, checking the listing and
 * the crumbs at each stop. The breadcrumb layout's first child is the root icon, which adds no
 * text. So the text lists only folder names while child indexes count the icon: child 1 is
 * Projects, child 0 the root. Each crumb tap starts a new activity, which follow picks up.
 */
package com.oracle.content.mobile.android.folder;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import java.util.List;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;

/** Open a library, then a folder in it, and go back up the breadcrumbs: to the library, then to the libraries. */
public class FolderBreadcrumbsTest extends AppTest {
    @Test
    public void openFoldersAndGoBackUpTheBreadcrumbs() {
        // Kept as one list because Projects is compared on the way down and again on the way back
        // up.
        List<String> projectsItems = List.of("Plans", "proposal.txt", "readme.txt v2");
        LibraryActivity library = signedIn();
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        AppDriver.waitFor("the Projects folder", () -> AppDriver.names(projects).equals(projectsItems));

        FolderChildrenActivity plans = AppDriver.folder(projects, "Plans");
        AppDriver.waitFor("the Plans folder", () -> AppDriver.names(plans).equals(List.of("budget.csv")));
        ViewGroup crumbs = (ViewGroup) AppDriver.find(plans, R.id.breadcrumb_layout);
        assertEquals("Projects | Plans", AppDriver.text(crumbs)); // after the root's icon

        crumbs.getChildAt(1).performClick(); // Projects
        // The crumb starts a new folder activity from Plans, so that one is followed and checked.
        FolderChildrenActivity up = AppDriver.follow(plans, FolderChildrenActivity.class);
        AppDriver.waitFor("Projects again", () -> AppDriver.names(up).equals(projectsItems));
        ViewGroup upCrumbs = (ViewGroup) AppDriver.find(up, R.id.breadcrumb_layout);
        // At Projects the crumbs hold only its own name after the icon.
        assertEquals("Projects", AppDriver.text(upCrumbs));

        upCrumbs.getChildAt(0).performClick(); // the root: the libraries
        LibraryActivity top = AppDriver.follow(up, LibraryActivity.class);
        // The libraries list is recognised by one known entry, Marketing.
        AppDriver.waitFor("the libraries", () -> AppDriver.names(top).contains("Marketing"));
    }
}
