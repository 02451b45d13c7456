/*
 * Drives the navigation drawer of a signed-in library screen: it checks the drawer's rows, opens
 * each destination through the drawer and checks the activity that follows, then switches the
 * drawer to its accounts view. Each navigate call is paired with AppDriver.follow on the same
 * starting activity, so every step checks the screen that one tap starts.
 */
package com.oracle.content.mobile.android;

import static org.junit.Assert.assertEquals;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.AboutActivity;
import com.oracle.content.mobile.android.application.SettingsActivity;
import com.oracle.content.mobile.android.folder.FavoritesActivity;
import com.oracle.content.mobile.android.search.SearchActivity;

import java.util.List;

import oracle.webcenter.content.android.LibraryActivity;
import oracle.webcenter.content.android.offline.DownloadsActivity;

import org.junit.Test;

/** The navigation drawer: the signed-in user's name, each item's screen, the accounts list. */
public class NavigationDrawerTest extends AppTest {
    @Test
    public void drawerItemsOpenTheirScreens() {
        LibraryActivity library = signedIn();
        // The empty strings are rows whose text is blank; the order of all ten rows is checked,
        // not just their presence.
        assertEquals(List.of("Jane Doe | Content", "", "Search", "Browse", "Favorites", "Downloads", "", "Settings", "About", ""),
                AppDriver.rows(library, R.id.slideout_menu_list));

        AppDriver.navigate(library, R.id.navigation_search);
        AppDriver.follow(library, SearchActivity.class);
        AppDriver.navigate(library, R.id.navigation_favorites);
        FavoritesActivity favorites = AppDriver.follow(library, FavoritesActivity.class);
        // The favorites list is polled rather than read at once, and it must equal exactly one
        // entry, "Projects", from the server's seed data.
        AppDriver.waitFor("jdoe's favorites", () -> AppDriver.names(favorites).equals(List.of("Projects")));
        AppDriver.navigate(library, R.id.navigation_downloads);
        AppDriver.follow(library, DownloadsActivity.class);
        AppDriver.navigate(library, R.id.navigation_settings);
        AppDriver.follow(library, SettingsActivity.class);
        AppDriver.navigate(library, R.id.navigation_about);
        AppDriver.follow(library, AboutActivity.class);
        // Browse is opened from the favorites screen, so its drawer is the one that leads back to
        // a LibraryActivity.
        AppDriver.navigate(favorites, R.id.navigation_browse);
        AppDriver.follow(favorites, LibraryActivity.class);

        AppDriver.tap(library, R.id.slideout_menu_list, "Jane Doe"); // the accounts
        // Only one account row, "Content" with this server's URL, since a single account has been
        // signed in, followed by the add and manage entries.
        assertEquals(List.of("Jane Doe | Content", "", "Content | " + url(), "", "Add Account", "Manage Accounts"),
                AppDriver.rows(library, R.id.slideout_menu_list));
        // Manage Accounts leads to the same SettingsActivity as the drawer's Settings item.
        AppDriver.tap(library, R.id.slideout_menu_list, "Manage Accounts");
        AppDriver.follow(library, SettingsActivity.class);
    }
}
