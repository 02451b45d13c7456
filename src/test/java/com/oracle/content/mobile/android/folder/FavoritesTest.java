/*
 * Marks a library folder as a favorite from the long-press action mode, then removes a favorite
 * from the favorites list. starred renders the library list's rows and reports whether the named
 * row shows its star. After favoriting Marketing, the test opens the favorites screen from the
 * navigation drawer and expects two entries. It checks which actions are hidden for a favorite
 * there, unfavorites Projects, and refreshes to confirm the server kept the change.
 */
package com.oracle.content.mobile.android.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import java.util.List;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;

/** The favorites list; favorite and unfavorite from the lists' action mode. */
public class FavoritesTest extends AppTest {
    @Test
    public void favoriteAndUnfavoriteFromTheActionMode() {
        LibraryActivity library = signedIn();
        Menu menu = AppDriver.longPress(library, "Marketing").getMenu();
        // A folder not yet favorited offers favorite but not unfavorite.
        assertFalse(menu.findItem(R.id.athena_id_action_unfavorite).isVisible());
        menu.performIdentifierAction(R.id.athena_id_action_favorite, 0);
        AppDriver.waitFor("the star on Marketing", () -> starred(library, "Marketing"));

        AppDriver.navigate(library, R.id.navigation_favorites);
        FavoritesActivity favorites = AppDriver.follow(library, FavoritesActivity.class);
        // Projects was not favorited in this test, so it comes from the server's existing
        // favorites.
        AppDriver.waitFor("the favorites", () -> AppDriver.names(favorites).equals(List.of("Marketing", "Projects")));

        // on this server a favorite can't be deleted, copied or moved from the favorites list
        menu = AppDriver.longPress(favorites, "Projects").getMenu();
        // All four of these actions must be hidden for an item in the favorites list.
        for (int hidden : new int[] {R.id.athena_id_action_favorite, R.id.athena_id_action_delete, R.id.athena_id_action_copy,
                R.id.athena_id_action_move}) {
            assertFalse(menu.findItem(hidden).isVisible());
        }
        menu.performIdentifierAction(R.id.athena_id_action_unfavorite, 0);
        AppDriver.waitFor("Projects to leave the favorites", () -> AppDriver.names(favorites).equals(List.of("Marketing")));
        // The refresh refetches, so the removal is checked on the server, not only in the local
        // list.
        AppDriver.refresh(favorites);
        assertEquals(List.of("Marketing"), AppDriver.names(favorites));
    }

    /**
     * Rows are rendered from the adapter with no reused view, so an off-screen row is still found.
     * The bar after the name keeps Marketing from matching a longer name that starts with it.
     * Returns false when no row matches.
     */
    private static boolean starred(LibraryActivity library, String name) {
        ListView list = (ListView) AppDriver.find(library, android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.text(row).startsWith(name + " |")) {
                return row.findViewById(R.id.item_list_row_favorite).getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }
}
