package com.oracle.content.mobile.api.progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.apache.commons.io.input.CountingInputStream;

/**
 * Progress reporting input stream adapter that delivers progress updates while data is read.
 * Instance of this class should be created with reference to original input stream. Provides
 * corresponding methods that wrap input stream's methods, but also provides calculation and publishing of progress.
 */
public class ProgressReportingInputStream extends CountingInputStream {

    /**
     * Progress publishing threshold
     */
    private static final int PUBLISH_THRESHOLD = 20 * 1024;

    /**
     * Outside callback
     */
    private IProgressCallback progressCallback;

    /**
     * Total bytes
     */
    private long totalBytes;

    /**
     * Current count
     */
    private int currentThreshold = 0;

    /**
     * totalBytes is the divisor for Progress, so it should be the full length of the stream being
     * read.
     */
    public ProgressReportingInputStream(final InputStream in,
                                        final IProgressCallback progressCallback,
                                        final long totalBytes) {
        super(in);
        this.totalBytes = totalBytes;
        this.progressCallback = progressCallback;
    }

    /**
     * The total is file.length() taken at construction.
     */
    public ProgressReportingInputStream(final File file,
                                        final IProgressCallback progressCallback) throws FileNotFoundException {
        this(new FileInputStream(file), progressCallback, file.length());
    }

    @Override
    public int read() throws IOException {
        // Checking before each read lets an interrupted worker stop with InterruptedIOException at
        // its next read. The interrupt flag stays set.
        checkInterrupted();
        final int byteRead = super.read();
        publishProgress(byteRead);
        return byteRead;
    }

    @Override
    public int read(final byte[] b, final int off, final int len)
            throws IOException {
        checkInterrupted();
        final int bytesRead = super.read(b, off, len);
        publishProgress(bytesRead);
        return bytesRead;
    }

    @Override
    public int read(final byte[] b) throws IOException {
        checkInterrupted();
        final int bytesRead = super.read(b);
        publishProgress(bytesRead);
        return bytesRead;
    }

    @Override
    public int available() throws IOException {
        checkInterrupted();
        return super.available();
    }

    /**
     * Takes number of bytes that have been read. Once the publish threshold is reached,
     * publishes by calling progressCallback.onProgress.
     *
     * @param bytesread count of bytes read.
     */
    private void publishProgress(final int bytesread) {
        // -1 at end of stream and 0-byte reads add nothing.
        if (bytesread <= 0) {
            return;
        }
        currentThreshold += bytesread; //if we've read some of the bytes, increase the count.
        if (currentThreshold < PUBLISH_THRESHOLD) {
            return; //Threshold caused the method to stop.
        }
        // Any overshoot is dropped. With 8192-byte reads, the third read reaches 24576 ≥ 20480,
        // publishes, and counting restarts at 0.
        currentThreshold = 0; //reset threshold count.
        final ProgressReport report = new ProgressReport();
        report.RawTotal = this.totalBytes;
        report.RawProgress = this.getByteCount();
        // Percent of total bytes counted so far, e.g. 51200 of 204800 gives 25.
        report.Progress = (int) (report.RawProgress * 100.0 / report.RawTotal);
        progressCallback.onProgress(report); //publishing progress
    }

    /**
     * Checks if the current thread is interrupted.
     *
     * @throws IOException If current thread is interrupted.
     */
    private void checkInterrupted() throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            final InterruptedIOException ex = new InterruptedIOException(
                    "Thread interrupted");
            ex.initCause(new InterruptedException());
            throw ex;
        }
    }

}
