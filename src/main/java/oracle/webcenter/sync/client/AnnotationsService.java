package oracle.webcenter.sync.client;

import java.util.List;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Annotation operations addressed by file ID, and for create and read also by revision. Every
 * method declares SyncException. Page numbers start at 1. replyToAnnotation takes its reply as an
 * already encoded JSON string, while createAnnotation and updateAnnotation take an AnnotationInfo
 * object, so callers of the reply method do the encoding themselves.
 */
public interface AnnotationsService {
    /**
     * Creates an annotation on a given region of a specific file.
     * 
     * @param file_id
     *            The unique file ID in WebCenter Content.
     * @param version
     *            The unique file revision in WebCenter Content for which the annotation is made.
     * @param page
     *            Page number where the reply annotation should be created (page starts from 1).
     * @param type
     *            Determinate type of the annotation can value area (rectangle), point (one point) or none (no shape).
     * @param replyInfo
     *            Information about the first comment of the annotation.
     * @throws SyncException
     */
    public abstract String createAnnotation(String file_id, String version, int page, String type, AnnotationInfo replyInfo)
            throws SyncException;

    /**
     * Returns all annotations for the given file and optionally for the specified revision.
     * 
     * @param file_id
     *            The unique file ID in WebCenterContent.
     * @param version
     *            If not specified service return all annotations for the all versions, otherwise a revision ID can be specified in which case only annotations belonging to that version are
     *            retrieved.
     * @throws SyncException
     */
    public abstract List<Annotation> getAnnotations(String file_id, String version) throws SyncException;

    /**
     * Delete all annotations for specific file.
     * 
     * @param file_id
     *            The unique file ID in WebCenterContent.
     * @throws SyncException
     */
    public abstract void deleteAllFileAnnotations(String file_id) throws SyncException;

    /**
     * Delete a specific annotation.
     * 
     * @param file_id
     *            The unique file ID in WebCenterContent.
     * @param annotation_id
     * @throws SyncException
     */
    public abstract void deleteSingleAnnotation(String file_id, String annotation_id) throws SyncException;

    /**
     * Update part of the annotation (shape,position, data attributes) and resolve it as true or false.
     * 
     * @param file_id
     *            The unique file ID in WebCenterContent.
     * @param annotation_id
     * @param annotationInfo
     *            JSON encoded annotation object to be updated(must contain only data attributes to apply on specific annotation).
     * @throws SyncException
     */
    public abstract void updateAnnotation(String file_id, String annotation_id, AnnotationInfo annotationInfo) throws SyncException;

    /**
     * Create a new reply on existing annotation.
     * 
     * @param file_id
     *            The unique file ID in WebCenterContent.
     * @param annotation_id
     * @param type
     *            Define if new reply should be Resolved or Not.
     * @param replyInfo
     *            JSON encoded container of the annotation reply and reply data. info JSON attributes 'autoresolved' and 'risk' can be omitted and have to be set individually. 'autoresolved' will have
     *            default value false and 'risk' low. If one of them has to be changed, please make sure to write them with its actual image.
     * @throws SyncException
     */
    public abstract void replyToAnnotation(String file_id, String annotation_id, String type, String replyInfo) throws SyncException;
}
