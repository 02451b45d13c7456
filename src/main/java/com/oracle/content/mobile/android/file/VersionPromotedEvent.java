/*
 * Holds the updated File after a revision becomes current; VersionHistoryFragment matches its
 * resolved id before refreshing.
 */
package com.oracle.content.mobile.android.file;

import oracle.webcenter.sync.data.File;

public final class VersionPromotedEvent {

    public File  updatedFile;

    public VersionPromotedEvent(File updatedFile) {
        this.updatedFile = updatedFile;
    }
}
