package com.oracle.content.mobile.android.download;

import oracle.webcenter.sync.data.File;

/**
 * Indicates that downloading a file was attempted, but a file could not be downloaded because the contents were bad.
 */
public final class InfectedFileFound
{

    /**
     * The constructor does not check this, so it can be null.
     */
    private final File file;

    /**
     * Constructor.
     *
     * @param file
     *            the file.
     */
    public InfectedFileFound(File file)
    {
        this.file = file;
    }

    /**
     * Returns the file.
     *
     * @return the file.
     */
    public File getFile()
    {
        return file;
    }

}
