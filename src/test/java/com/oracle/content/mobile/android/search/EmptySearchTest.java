package com.oracle.content.mobile.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.item.ItemListManager;

import org.junit.Test;

public class EmptySearchTest extends AppTest {

    /** A keyword that matches nothing shows the list's empty state once the server has answered. */
    @Test
    public void searchWithoutMatchesShowsEmptyState() {
        SearchActivity search = SearchTest.openSearch(signedIn());
        // the search ran: the list is this keyword's, fetched online
        assertEquals(ItemListManager.State.CONNECTED, SearchTest.search(search, "zebra").getState());
        ListView list = (ListView) AppDriver.find(search, android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(AppDriver.shown(search, android.R.id.empty));
        assertEquals(search.getString(R.string.no_more_items), AppDriver.text(AppDriver.find(search, android.R.id.empty)));
    }
}
