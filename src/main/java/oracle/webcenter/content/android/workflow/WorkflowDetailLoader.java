/*
 * Loads a file's workflow details in the background through the sync client of the file's server
 * account, looking them up by the dDocName in its document metadata.
 */
package oracle.webcenter.content.android.workflow;

import android.content.Context;

import com.oracle.content.mobile.api.SyncLoader;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.WorkflowDetail;

public final class WorkflowDetailLoader extends SyncLoader<WorkflowDetail> {
    private final File file;

    public WorkflowDetailLoader(Context context, File file) {
        super(context, file.getServerAccountId());
        this.file = file;
    }

    @Override
    public WorkflowDetail loadInBackground(SyncClient client) {
        return client.getWorkflowService().getWorkflowDetails(file.getDocumentMetadata().getdDocName());
    }
}
