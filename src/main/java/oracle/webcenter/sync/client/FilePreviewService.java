/*
 * Declares three preview calls for one file revision identified by id and revisionId: requesting a
 * preview, reading its PreviewStatus with optional statistics details, and fetching preview
 * FileContent for the page described by PreviewPageInfo, each able to throw invalid-request,
 * not-found or invalid-ID exceptions.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.PreviewPageInfo;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

public interface FilePreviewService {
    PreviewStatus requestDocumentPreview(String id, String revisionId) throws InvalidRequestException, ResourceNotFoundException, InvalidIdException;
    PreviewStatus getDocumentPreviewStatus(String id, String revisionId, boolean includeStatDetails) throws InvalidRequestException, ResourceNotFoundException, InvalidIdException;
    FileContent getPreviewContent(String id, String revisionId, PreviewPageInfo pageInfo) throws InvalidRequestException, ResourceNotFoundException, InvalidIdException;
}
