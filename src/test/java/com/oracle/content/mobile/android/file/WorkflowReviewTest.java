/*
 * Walks a seeded document through its review workflow from the details screen: approving one step,
 * then rejecting the next with a message. Each action is checked twice. First on the Workflow
 * tab's text, read through shows. Then against the server through hda, which gives the current
 * step name and, from the workflow info service, history lines holding the REJECT action and its
 * message.
 */
package com.oracle.content.mobile.android.file;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.item.ItemDetailsActivity;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.content.android.LibraryActivity;

import org.junit.Test;

/** The workflow tab of a file in review for jdoe: approve it, then reject it at the next step with a message. */
public class WorkflowReviewTest extends AppTest {
    @Test
    public void approveThenReject() throws Exception {
        LibraryActivity library = signedIn();
        FolderChildrenActivity projects = AppDriver.folder(library, "Projects");
        ItemDetailsActivity details = AppDriver.details(projects, "proposal.txt");
        // Five tabs are awaited before Workflow is picked by name, so the tab exists when it is
        // looked up.
        AppDriver.waitFor("the workflow tab", () -> details.getTabLayout().getTabCount() == 5);
        AppDriver.tab(details, "Workflow");
        // The approve button must be shown as well as the step text before it is clicked.
        AppDriver.waitFor("the review step", () -> shows(details, "DocReview: Review | In progress") && AppDriver.shown(details, R.id.file_properties_workflow_approve_btn));
        AppDriver.click(details, R.id.file_properties_workflow_approve_btn);
        // Approving asks for confirmation before it goes through.
        AppDriver.dialog().findViewById(R.id.oracle_button_ok).performClick();
        // Approval moves the document from the Review step to the Approval step.
        AppDriver.waitFor("the approval step", () -> shows(details, "DocReview: Approval | In progress"));
        assertTrue(hda("IdcService=DOC_INFO_BY_NAME&dDocName=DOC000004").contains("\ndWfStepName=Approval\n"));

        AppDriver.click(details, R.id.file_properties_workflow_reject_btn);
        Dialog reject = AppDriver.dialog();
        ((TextView) reject.findViewById(R.id.wf_reject_dialog_reject_msg)).setText("Needs a budget");
        reject.findViewById(R.id.oracle_button_ok).performClick();
        // Rejecting sends it back to the contribution step, listed above the rejected Approval
        // step.
        AppDriver.waitFor("the rejection", () -> shows(details, "DocReview: contribution | In progress | DocReview: Approval | Rejected"));
        assertTrue(hda("IdcService=DOC_INFO_BY_NAME&dDocName=DOC000004").contains("\ndWfStepName=contribution\n"));
        // The history is matched as whole lines, for the REJECT action and for the exact message
        // typed into the reject dialog.
        String history = hda("IdcService=GET_WORKFLOW_INFO_BYNAME&dDocName=DOC000004");
        assertTrue(history, history.contains("\nREJECT\n") && history.contains("\nNeeds a budget\n"));
    }

    /**
     * Rereads the whole window each call, so the waits see the tab's text change.
     */
    private static boolean shows(ItemDetailsActivity details, String text) {
        return AppDriver.text(details.getWindow().getDecorView()).contains(text);
    }
}
