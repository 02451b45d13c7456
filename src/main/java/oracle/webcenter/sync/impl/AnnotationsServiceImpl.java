/*
 * Wraps the content server annotation services for files: it creates, replies to, lists, updates
 * and deletes annotations on file pages. Each method builds a single request that carries the file
 * GUID as item and runs it. Any IdcClientException becomes a sync exception whose message carries
 * the file or annotation id. Listing reads two result sets, the annotations and their discussion
 * messages, and joins them in memory by annotation id. It then sorts each annotation's messages by
 * creation date.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.webcenter.sync.client.AnnotationsService;
import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.AnnotationMessage;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

public class AnnotationsServiceImpl extends BaseService implements AnnotationsService
{
    public AnnotationsServiceImpl(SyncClientImpl syncClient)
    {
        super(syncClient);
    }

    @Override
    public String createAnnotation(String fileGuid, String revisionId, int pageNumber, String message, AnnotationInfo annotationInfo)
    throws SyncException
    {
        try
        {
            IdcRequestBuilder builder = idcPOST("CREATE_ANNOTATION");
            builder.param("item", fileGuid);
            // The revision is optional on create: with a null revisionId no dRevisionID is sent.
            if (revisionId != null)
            {
                builder.param("dRevisionID", revisionId);
            }
            builder.param("dPageNumber", pageNumber);
            builder.param("dMessageText", message);
            // AnnotationInfo is sent as its toString form. Listing rebuilds it by passing the
            // stored string to the AnnotationInfo constructor, so the two formats must stay in
            // step.
            builder.param("dAnnotationInfo", annotationInfo.toString());

            DataBinder response = builder.executeSimple();
            // The new annotation's id is read from dAnnotationID in the response's local data.
            return response.getLocal("dAnnotationID");
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error creating annotation, file {0}, pageNumber {1}, messageText {2}", e, fileGuid, pageNumber, message); 
        }
    }

    @Override
    public void replyToAnnotation(String fileGuid, String annotationId, String parentMessageId, String message)
        throws SyncException
    {
        try
        {
            IdcRequestBuilder builder = idcPOST("REPLY_TO_ANNOTATION");
            builder.param("item", fileGuid);
            // The parent message id is stored with the reply and comes back as dParentMessageID
            // when listing, which lets callers rebuild the reply thread.
            builder.param("dParentMessageID", parentMessageId);
            builder.param("dAnnotationID", annotationId);
            builder.param("dMessageText", message);
            builder.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error replying to annotation, {0}", e, annotationId);
        }
    }

    @Override
    public List<Annotation> getAnnotations(String fileGuid, String revisionId)
            throws SyncException
    {
        try
        {
            // Listing uses GET, and unlike create it passes revisionId with no null check.
            IdcRequestBuilder idcRequest = idcGET("GET_ANNOTATIONS");
            idcRequest.param("item", fileGuid);
            idcRequest.param("dRevisionID", revisionId);

            DataBinder data = idcRequest.executeSimple();

            // Annotations and their discussion messages come back as two separate result sets from
            // the same response and are joined below.
            List<DataObject> annotations = IdcUtils.getResultSetRows(data, "Annotations");
            List<DataObject> annotationDiscussions = IdcUtils.getResultSetRows(data, "AnnotationDiscussions");

            return buildAnnotationsList(annotations, annotationDiscussions);
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error getting annotations for file, {0}, revision {1}, pageNumber {2}", e, fileGuid, revisionId);
        }
    }

    @Override
    public void updateAnnotation(String fileGuid, String annotationId, AnnotationInfo annotationInfo)
        throws SyncException
    {
        try
        {
            IdcRequestBuilder builder = idcPOST("UPDATE_ANNOTATION");
            builder.param("item", fileGuid);
            builder.param("dAnnotationID", annotationId);
            builder.param("dAnnotationInfo", annotationInfo.toString());

            builder.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error moving annotation, file {0}, annotation {1}", e, fileGuid, annotationId);
        }
    }

    @Override
    public void deleteAllFileAnnotations(String fileGuid)
        throws SyncException
    {
        try
        {
            // No annotation id is sent here, unlike deleteSingleAnnotation, which calls the same
            // service.
            IdcRequestBuilder builder = idcPOST("DELETE_ANNOTATIONS");
            builder.param("item", fileGuid);
            builder.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error deleting annotations for file, {0}", e, fileGuid);
        }
    }

    @Override
    public void deleteSingleAnnotation(String fileGuid, String annotationId)
        throws SyncException
    {
        try
        {
            // This calls the same service as deleteAllFileAnnotations and differs only by the
            // dAnnotationID parameter below.
            IdcRequestBuilder builder = idcPOST("DELETE_ANNOTATIONS");
            builder.param("item", fileGuid);
            builder.param("dAnnotationID", annotationId);
            builder.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error deleting annotation, {0}", e, annotationId);
        }
    }

    /**
     * Annotations are keyed by id so that discussion rows can be attached in one pass. When two
     * rows share a dAnnotationID only the last is kept, and the returned order follows the
     * HashMap, not the server's row order.
     */
    private List<Annotation> buildAnnotationsList(List<DataObject> annotationRows, List<DataObject> messages)
    {
        Map<String, Annotation> annotations = new HashMap<String, Annotation>();

        for (DataObject annotationRow: annotationRows)
        {
            String annotationId = annotationRow.get("dAnnotationID");
            // The file id is formed by prefixing the row's fFileGUID with fFileGUID: and scoping
            // it to this client's server account.
            ResourceId fileGuid = new ResourceId(syncClient.getServerAccountId(), "fFileGUID:"+annotationRow.get("fFileGUID"));
            final Annotation annotation = new Annotation(fileGuid, annotationId);
            // A missing or non-numeric dPageNumber makes parseInt throw NumberFormatException,
            // which propagates out of getAnnotations.
            annotation.setPageNumber(Integer.parseInt(annotationRow.get("dPageNumber")));
            annotation.setRevisionId(annotationRow.get("dRevisionID"));
            annotation.setAnnotationCreator(IdcUtils.getUserInfo(annotationRow, "dAnnotationCreator", syncClient));
            annotation.setAnnotationCreateDate(DataObjectEncodingUtils.getCalendar(annotationRow, "dAnnotationCreateDate"));
            annotation.setAnnotationInfo(new AnnotationInfo(annotationRow.get("dAnnotationInfo")));
            annotations.put(annotationId, annotation);
        }

        for (DataObject messageRow: messages)
        {
            String messageId = messageRow.get("dMessageID");
            String parentMessageId = messageRow.get("dParentMessageID");
            String text = messageRow.get("dMessageText");
            final AnnotationMessage message = new AnnotationMessage(messageId, parentMessageId,
                    IdcUtils.getUserInfo(messageRow, "dMessageCreator", syncClient),
                    DataObjectEncodingUtils.getCalendar(messageRow, "dMessageCreateDate"), text);

            // dDiscussionObjectID links each message to its annotation. A message whose annotation
            // is not in the first result set is dropped.
            String annotationId = messageRow.get("dDiscussionObjectID");
            Annotation annotation = annotations.get(annotationId);

            if (annotation != null)
            {
                annotation.addMessage(message);
            }
        }

        for (Annotation annotation: annotations.values())
        {
            // Sorting runs only after every message is attached, so each list ends oldest first
            // whatever the row order was.
            Collections.sort(annotation.getMessages(), AnnotationMessage.createDateAscendingComparator);
        }

        // The map's values are copied into a new ArrayList before they are returned.
        return new ArrayList<Annotation>(annotations.values());
    }
}
