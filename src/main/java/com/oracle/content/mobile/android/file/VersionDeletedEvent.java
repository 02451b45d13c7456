/*
 * Carries the FileVersion that DeleteVersionTask deleted, for receivers of its result.
 */
package com.oracle.content.mobile.android.file;

import oracle.webcenter.sync.data.FileVersion;

public final class VersionDeletedEvent {
    public FileVersion version;

    public VersionDeletedEvent(final FileVersion version) {
        this.version = version;
    }
}
