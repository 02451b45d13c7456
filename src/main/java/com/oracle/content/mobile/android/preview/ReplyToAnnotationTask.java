/*
 * Posts a reply to an annotation's message thread on the server and then reloads the annotations
 * of that file revision. replyToAnnotation builds the task, which attaches the reply to the last
 * message of the annotation, and runs it concurrently; on success a GetAnnotationsTask with the
 * same request context fetches the updated annotations.
 */
package com.oracle.content.mobile.android.preview;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.api.SyncAsyncTask;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationMessage;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

public final class ReplyToAnnotationTask extends SyncAsyncTask<Void> {

    private final ResourceId fileResourceId;
    public final String revisionId;
    public final String annotationId;
    public final String parentMessageId;
    public final String messageText;

    /**
     * The annotation must hold at least one message, since the parent is read at index size minus
     * one.
     */
    public static void replyToAnnotation(final RequestContext requestContext, Annotation parentAnnotation,
                                         String messageText) {
        final List<AnnotationMessage> messages = parentAnnotation.getMessages();
        final AnnotationMessage parentMessage = messages.get(messages.size() - 1);
        final ReplyToAnnotationTask replyTask = new ReplyToAnnotationTask(parentAnnotation, messageText);
        replyTask.setRequestContext(requestContext);
        replyTask.executeConcurrent();
    }

    private ReplyToAnnotationTask(final Annotation parentAnnotation, final String messageText) {
        super(R.string.reply_to_annotation_error);
        this.fileResourceId = parentAnnotation.getFileResourceId();
        this.revisionId = parentAnnotation.getRevisionId();
        this.annotationId = parentAnnotation.getId();
        final List<AnnotationMessage> messages = parentAnnotation.getMessages();
        // The newest message becomes the reply's parent; with three messages the parent is the one
        // at index 2.
        final AnnotationMessage parentMessage = messages.get(messages.size() - 1);
        this.parentMessageId = parentMessage.getId();
        this.messageText = messageText;
    }

    @Override
    protected Void performOperation() throws SyncException {
        // The revision id is not sent; it is kept only for the reload after success.
        getClient().getAnnotationsService().replyToAnnotation(fileResourceId.id, annotationId, parentMessageId,
                messageText);
        return null;
    }

    @Override
    protected void onPostExecuteSuccess(final Void v) {
        // Runs only after a successful reply, reusing this task's request context.
        GetAnnotationsTask task = new GetAnnotationsTask(fileResourceId, revisionId);
        task.setRequestContext(getRequestContext());
        task.executeConcurrent();
    }
}
