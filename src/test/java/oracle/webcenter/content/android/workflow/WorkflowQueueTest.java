/*
 * Drives the app from a signed-in library screen into the workflow listing and waits until
 * proposal.txt is the only item under the first navigation entry. It removes that item through its
 * long-press menu and an OK confirmation, then checks the list stays empty, also after a refresh.
 * Finally it switches the action bar navigation to index 1 and checks that the same file is listed
 * there, with the remove action hidden in its menu.
 */
package oracle.webcenter.content.android.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.Menu;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;

import java.util.List;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;

/** The workflow queue, mine and all; remove an item from my assignments. */
public class WorkflowQueueTest extends AppTest {
    @Test
    public void queueMineAndAllAndRemoveFromAssignments() {
        LibraryActivity library = signedIn();
        AppDriver.tap(library, android.R.id.list, "Workflow Content");
        WorkflowListingsActivity workflow = AppDriver.follow(library, WorkflowListingsActivity.class);
        AppDriver.waitFor("my assignments", () -> AppDriver.names(workflow).equals(List.of("proposal.txt")));

        Menu menu = AppDriver.longPress(workflow, "proposal.txt").getMenu();
        menu.performIdentifierAction(R.id.athena_id_action_remove_from_assignments, 0);
        AppDriver.dialog().findViewById(R.id.oracle_button_ok).performClick();
        AppDriver.waitFor("an empty queue", () -> AppDriver.names(workflow).isEmpty());
        // Refreshing and asserting again checks that the removal held past the list's own update.
        AppDriver.refresh(workflow);
        assertEquals(List.of(), AppDriver.names(workflow));

        // still in the workflow: listed under all, where it can't be removed
        workflow.getSupportActionBar().setSelectedNavigationItem(1);
        AppDriver.waitFor("all workflow items", () -> AppDriver.names(workflow).equals(List.of("proposal.txt")));
        menu = AppDriver.longPress(workflow, "proposal.txt").getMenu();
        assertFalse(menu.findItem(R.id.athena_id_action_remove_from_assignments).isVisible());
    }
}
