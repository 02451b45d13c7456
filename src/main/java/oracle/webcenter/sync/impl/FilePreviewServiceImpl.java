/*
 * Fetches document previews through content server requests whose service name depends on whether
 * the client targets the cloud or an on-premise server. The status and request calls validate the
 * id, pick a service, and share executePreviewCommand, which adds file, revision and public-link
 * parameters and wraps the reply in a PreviewStatus. getPreviewContent instead asks GET_RENDITION
 * for a named system rendition and turns the response into FileContent through the items service.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.client.FilePreviewService;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.PreviewPageInfo;
import oracle.webcenter.sync.data.PreviewStatus;

/**
 *         File preview service implementation.
 */
public final class FilePreviewServiceImpl extends BaseService implements FilePreviewService {

    /**
     * Both are taken from the client at construction, so the client must already provide its items
     * service and id mapper.
     */
    private final ItemsServiceImpl itemsService;
    private final IdMapper idMapper;

    public FilePreviewServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
        this.itemsService = syncClient.getItemsService();
        this.idMapper = syncClient.idMapper;
    }

    @Override
    public PreviewStatus getDocumentPreviewStatus(String id, String revisionId, boolean isRepeat) {
        // Validation receives the fFileGUID: and dDocName: prefixes as the id forms for this call.
        idMapper.validateId(id, "fFileGUID:", "dDocName:");
       return executePreviewCommand(id, revisionId, getDocumentPreviewStateService(), isRepeat);
    }

    private String getDocumentPreviewStateService(){
        // On-premise uses the same service for status and request, so both calls send an identical
        // request there.
        return syncClient.isCloud() ? "GET_CLOUD_EXPORT_STATUS" : "ACCESS_PREVIEW_ONPREMISE";
    }

    private PreviewStatus executePreviewCommand(String fileId, String revisionLabel,
                                                String previewServiceName, boolean isRepeat) {
        try {
            IdcRequestBuilder idcReq = idcGET(previewServiceName);
            itemsService.addGetFileParams(idcReq, fileId, revisionLabel);
            addPublicLinkParam(idcReq);
            // IsRepeat is sent only to the cloud service; on-premise, the isRepeat argument has no
            // effect.
            if(isRepeat && syncClient.isCloud()){
                idcReq.param("IsRepeat", true);
            }
            DataBinder binder = idcReq.executeSimple();
            return new PreviewStatus(fileId, revisionLabel, binder);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting preview for the file {0}; revision {1}",
                                                            e, fileId, revisionLabel);
        }
    }

    @Override
    public PreviewStatus requestDocumentPreview(String id, String revisionId) {
        idMapper.validateId(id, "fFileGUID:", "dDocName:");
        return executePreviewCommand(id, revisionId, getDocumentPreviewService(), false);
    }

    private String getDocumentPreviewService(){
        // Cloud separates starting a conversion from polling its status; on-premise both map to
        // one service.
        return syncClient.isCloud() ? "GET_CLOUD_PREVIEW_CONVERSION" :  "ACCESS_PREVIEW_ONPREMISE";
    }

    @Override
    public FileContent getPreviewContent(String fileId, String revisionLabel, PreviewPageInfo previewPage) {
        idMapper.validateId(fileId, "fFileGUID:", "dDocName:");

        // A null page is rejected after id validation and before any request is built.
        if (previewPage == null) {
            throw new IllegalArgumentException();
        }
        try {
            IdcRequestBuilder idcReq = idcGET("GET_RENDITION");
            idcReq.param("AuxRenditionType", "system").
                    param("Rendition", previewPage.renditionName);
            itemsService.addGetFileParams(idcReq, fileId, revisionLabel);
            addPublicLinkParam(idcReq);
            // Uses execute rather than executeSimple, so the full response with its content stream
            // reaches createFileContent.
            ServiceResponse response = idcReq.execute();

            return itemsService.createFileContent(response, fileId, revisionLabel);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting preview for the file {0}; revision {1}",
                                                            e, fileId, revisionLabel);
        }
    }
}
