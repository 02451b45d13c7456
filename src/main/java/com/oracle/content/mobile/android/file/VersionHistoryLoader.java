/*
 * Fetches a file's revision list in the background through the sync client's items service, using
 * the ResourceId it was given. SyncLoader receives the server account id and a cloud or WCC
 * load-error string. handle keeps SyncLoader's failure but replaces the message for access-denied
 * errors.
 */
package com.oracle.content.mobile.android.file;

import android.content.Context;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.api.SyncFailure;
import com.oracle.content.mobile.api.SyncLoader;

import java.util.List;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.SyncException;

public final class VersionHistoryLoader extends SyncLoader<List<FileVersion>> {

    private final ResourceId resourceId;

    public VersionHistoryLoader(Context ctx, ResourceId resourceId) {
        super(ctx,
                resourceId.serverAccountId,
                ContentApplication.appCtx().isCloud() ?
                    R.string.vh_boilerplate_load_error_cloud :
                    R.string.vh_boilerplate_load_error_wcc
        );
        this.resourceId = resourceId;
    }

    @Override
    public List<FileVersion> loadInBackground(SyncClient syncClient) {
        return  syncClient.getItemsService().getFileVersionHistory(resourceId.id);
    }

    @Override
    protected SyncFailure handle(SyncException e ) {
        SyncFailure result = super.handle(e);
        // Only access-denied failures get the version-history error text; any other failure keeps
        // the message from SyncLoader.handle.
        if (result.cause instanceof AccessDeniedException) {
            int errMsgRes = ContentApplication.appCtx().isCloud() ?
                    R.string.vh_boilerplate_load_error_cloud :
                    R.string.vh_boilerplate_load_error_wcc;
            result.errorMsgText = getContext().getString(errMsgRes);
        }

        return result;
    }
}
