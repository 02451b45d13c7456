/*
 * Holds a read-only snapshot of a Content Server item's preview state, built once from a RIDC
 * DataBinder. The constructor reads the flags and counters through IdcDataObjectWrapper and turns
 * three named result sets into unmodifiable lists of PreviewPageInfo. Every field is final, so the
 * values read in the constructor never change afterwards. isPreviewReady combines the export flag,
 * the stored flag and the counters into one readiness answer.
 */
package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.webcenter.sync.impl.IdcDataObjectWrapper;

/**
 * Content Server item preview status
 * 
 * 
 */
public final class PreviewStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String fileId;
    private final String revisionId;

    private final String errorMsg;
    private final String exportError;
    private final boolean exportInProgress;
    private final boolean noCachedImages;
    private final boolean previewStored;
    private final int numberOfCurrentPages;
    private final int numberOfCurrentImage;
    private final int numberOfCurrentThumbnails;
    private final int numberOfThumbnailErrors;
    private final boolean previewHasError;
    private final boolean previewNotAvailable;
    private final VirusScanEnum virusScanStatus;

    private final List<PreviewPageInfo> pagesInfo;
    private final List<PreviewPageInfo> thumbnailsInfo;
    private final List<PreviewPageInfo> thumbErrorInfo;

    /**
     * fileId and revisionId are stored as given, and every other value comes from the binder. Each
     * boolean read passes false and each integer read passes 0 as its default argument. The
     * virus-scan text is mapped through VirusScanEnum.getVirusScanEnum.
     */
    public PreviewStatus(String fileId, String revisionId, final DataBinder binder) {
        this.fileId = fileId;
        this.revisionId = revisionId;

        IdcDataObjectWrapper idcWrapper = new IdcDataObjectWrapper(binder);

        this.errorMsg = idcWrapper.getString("ErrorMsg");
        this.exportError = idcWrapper.getString("ExportError");
        this.exportInProgress = idcWrapper.getBoolean("ExportInProgress", false);
        this.noCachedImages = idcWrapper.getBoolean("NoCachedImages", false);
        this.previewStored = idcWrapper.getBoolean("PreviewIsStored", false);
        this.numberOfCurrentPages = idcWrapper.getInteger("NumberOfCurrentPages", 0);
        this.numberOfCurrentImage = idcWrapper.getInteger("NumberOfCurrentImage", 0);
        this.numberOfCurrentThumbnails = idcWrapper.getInteger("NumberOfCurrentThumbnails", 0);
        this.numberOfThumbnailErrors = idcWrapper.getInteger("NumberOfThumbnailErrors", 0);
        this.previewHasError = idcWrapper.getBoolean("PreviewHasError", false);
        this.previewNotAvailable = idcWrapper.getBoolean("PreviewNotAvailable", false);
        this.virusScanStatus = VirusScanEnum.getVirusScanEnum(idcWrapper.getString("VirusScanStatus"));

        // The three result sets become separate lists: pages, thumbnails and thumbnail errors,
        // each built by pageInfoListFromResultSet.
        this.pagesInfo = pageInfoListFromResultSet(binder, "PAGE_INFO");
        this.thumbnailsInfo = pageInfoListFromResultSet(binder, "THUMB_INFO");
        this.thumbErrorInfo = pageInfoListFromResultSet(binder, "THUMB_ERRORS");
    }

    /**
     * Wraps each row of the named result set in a PreviewPageInfo, keeping row order. The list is
     * returned wrapped by Collections.unmodifiableList, so callers cannot add, remove or replace
     * entries.
     */
    private List<PreviewPageInfo> pageInfoListFromResultSet(final DataBinder binder, String resultSetName) {
        List<PreviewPageInfo> list = new ArrayList<PreviewPageInfo>();
        Iterable<IdcDataObjectWrapper> resultSetRows = IdcDataObjectWrapper.getResultSetRows(binder, resultSetName);
        for (IdcDataObjectWrapper row : resultSetRows) {
            PreviewPageInfo pageInfo = new PreviewPageInfo(row);
            list.add(pageInfo);
        }
        return Collections.unmodifiableList(list);

    }

    public String getFileId() {
        return fileId;
    }

    public String getRevisionId() {
        return revisionId;
    }

    /**
     * Ready means no export is running and either the preview is stored or the image count is
     * positive and equals pages plus thumbnails. Example: 3 pages, 3 thumbnails and 6 images gives
     * true, but 5 images gives false. All counters at 0 gives false because of the positive check,
     * and exportInProgress true gives false whatever the counters say.
     */
    public boolean isPreviewReady() {
        if (!this.isExportInProgress()) {
            if (previewStored
                || 
               (numberOfCurrentImage > 0 && numberOfCurrentImage == (numberOfCurrentPages + numberOfCurrentThumbnails))) {
                return true;
            }
        }
        return false;
    }

    public boolean isPreviewStored() {
        return previewStored;
    }
    
    public boolean isExportInProgress() {
        return exportInProgress;
    }

    public List<PreviewPageInfo> getPageRenditions() {
        return pagesInfo;
    }

    public List<PreviewPageInfo> getThumbnailRenditions() {
        return thumbnailsInfo;
    }

    public List<PreviewPageInfo> getThumbnailErrors() {
        return thumbErrorInfo;
    }

    public VirusScanEnum getVirusScanStatus() {
        return virusScanStatus;
    }

    /**
     * Reads the PreviewHasError value, not ExportError or ErrorMsg.
     */
    public boolean hasExportError() {
        return this.previewHasError;
    }

    /**
     * Returns the text read from the ExportError value.
     */
    public String getExportErrorMessage() {
        return this.exportError;
    }

    /**
     * Returns the text read from the ErrorMsg value, not from ExportError.
     */
    public String getExportError() {
        return this.errorMsg;
    }

    /**
     * Inverts PreviewNotAvailable, so when the default false is used the preview is reported as
     * available.
     */
    public boolean isPreviewAvailable() {
        return !previewNotAvailable;
    }

    /**
     * Lists only flags and counters; the ids, error texts, virus status and page lists are left
     * out.
     */
    @Override
    public String toString() {
        return "noCachedImages=" + noCachedImages + " exportInProgress=" + exportInProgress + " previewStored="
            + previewStored + " numberOfCurrentImage=" + numberOfCurrentImage + " numberOfCurrentPages="
            + numberOfCurrentPages + " numberOfCurrentThumbnails=" + numberOfCurrentThumbnails
            + " numberOfThumbnailErrors=" + numberOfThumbnailErrors;
    }

}
