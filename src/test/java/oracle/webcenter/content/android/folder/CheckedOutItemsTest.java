package oracle.webcenter.content.android.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import java.util.List;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;

/** The checked-out items: mine (empty, its button leads to all) and all; a check-out made elsewhere shows after a refresh. */
public class CheckedOutItemsTest extends AppTest {
    @Test
    public void checkedOutItemsMineAndAll() throws Exception {
        LibraryActivity library = signedIn();
        AppDriver.tap(library, android.R.id.list, "Checked Out Content");
        CheckedOutItemsListing listing = AppDriver.follow(library, CheckedOutItemsListing.class);
        AppDriver.waitFor("the empty list of mine", () -> AppDriver.shown(listing, R.id.boilerplate_button));
        assertEquals(List.of(), AppDriver.names(listing));

        AppDriver.click(listing, R.id.boilerplate_button); // see all
        AppDriver.waitFor("all checked-out items", () -> AppDriver.names(listing).equals(List.of("budget.csv")));

        // jdoe checks out readme.txt on another device
        assertFalse(hda("IdcService=CHECKOUT&dDocName=DOC000001").contains("StatusCode=-"));
        AppDriver.refresh(listing);
        assertEquals(List.of("budget.csv", "readme.txt v2"), AppDriver.names(listing));
        listing.getSupportActionBar().setSelectedNavigationItem(0);
        AppDriver.refresh(listing); // mine was listed before the check-out
        assertEquals(List.of("readme.txt v2"), AppDriver.names(listing));
    }
}
