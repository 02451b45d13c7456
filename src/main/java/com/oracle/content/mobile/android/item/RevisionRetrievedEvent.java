package com.oracle.content.mobile.android.item;

import oracle.webcenter.sync.data.File;

/**
 * Event object carrying a retrieved file revision.
 *
 */
public final class RevisionRetrievedEvent
{
    public final File revision;


    /**
     * The revision is kept as given.
     */
    public RevisionRetrievedEvent(File revision)
    {
        this.revision = revision;
    }
}
