/*
 * Sends a new annotation and its first message text to the annotations service in the background.
 * On success it starts a GetAnnotationsTask for the same file and revision, so subscribers receive
 * the refreshed annotation list. The error string resource is handed to SyncAsyncTask.
 */
package com.oracle.content.mobile.android.preview;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.api.SyncAsyncTask;

import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

/**
 * A task for creating a new annotation.
 */
public final class CreateAnnotationTask extends SyncAsyncTask<Void> {

    private final ResourceId fileResourceId;

    private final String revisionId;

    private final int pageNumber;

    private final String messageText;

    private final AnnotationInfo annotationInfo;

    public CreateAnnotationTask(ResourceId fileResourceId, String revisionId, int pageNumber, 
                                String messageText, AnnotationInfo annotationInfo) {
        super(R.string.create_annotation_error);
        this.fileResourceId = fileResourceId;
        this.revisionId = revisionId;
        this.pageNumber = pageNumber;
        this.messageText = messageText;
        this.annotationInfo = annotationInfo;
    }

    @Override
    protected Void performOperation() throws SyncException {

        // Only the raw id field of the ResourceId is sent, together with the revision and page.
        getClient().getAnnotationsService().createAnnotation(
                fileResourceId.id,
                revisionId,
                pageNumber,
                messageText,
                annotationInfo);

        return null;
    }

    @Override
    protected void onPostExecuteSuccess(Void v) {
        // annotation creation may have affected annotations, refresh them and update views.
        GetAnnotationsTask task = new GetAnnotationsTask(fileResourceId, revisionId);
        // The refresh reuses this task's request context, tying it to the same caller as the
        // creation.
        task.setRequestContext(getRequestContext());
        task.executeConcurrent();
    }
}
