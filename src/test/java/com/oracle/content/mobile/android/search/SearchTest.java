package com.oracle.content.mobile.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.preview.PreviewActivity;

import java.util.List;

import org.junit.Test;

public class SearchTest extends AppTest {

    /** From the drawer's Search item, a keyword lists the two files it matches; tapping one previews it. */
    @Test
    public void searchListsMatchesAndOpensOne() {
        SearchActivity search = openSearch(signedIn());
        search(search, "project");

        // title, header, the two matches (readme.txt: title "Projects readme"; proposal.txt: "Project proposal"), trailing row
        List<String> rows = AppDriver.screen(search);
        assertEquals(rows.toString(), 5, rows.size());
        assertTrue(rows.toString(), rows.get(1).contains("2 results for \"project\""));
        String hits = rows.get(2) + rows.get(3);
        assertTrue(rows.toString(), hits.contains("| readme.txt") && hits.contains("| proposal.txt"));

        ListView list = (ListView) AppDriver.find(search, android.R.id.list);
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        AppDriver.follow(search, PreviewActivity.class);
    }

    /**
     * Submits the keyword and waits until its list is fetched; before any search the list is empty
     * too, so this waits for the manager of this keyword.
     */
    static SearchItemListManager search(SearchActivity search, String keyword) {
        ((SearchView) search.getSupportActionBar().getCustomView()).setQuery(keyword, true);
        ListView list = (ListView) AppDriver.find(search, android.R.id.list);
        SearchItemListManager[] manager = new SearchItemListManager[1];
        AppDriver.waitFor("the search", () -> {
            manager[0] = (SearchItemListManager) ((SearchListAdapter) list.getAdapter()).getItemListManager();
            return keyword.equals(manager[0].getKeyword()) && manager[0].isFetchDone();
        });
        return manager[0];
    }

    /** Taps the drawer's Search item and starts the screen it opens. */
    static SearchActivity openSearch(Activity from) {
        ListView drawer = (ListView) AppDriver.find(from, R.id.slideout_menu_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == R.id.navigation_search) {
                drawer.performItemClick(null, i, R.id.navigation_search);
                return AppDriver.follow(from, SearchActivity.class);
            }
        }
        throw new AssertionError("no Search item in the drawer");
    }
}
