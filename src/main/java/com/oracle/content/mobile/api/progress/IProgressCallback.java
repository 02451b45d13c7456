/*
 * Receives ProgressReport updates, for example from ProgressReportingInputStream as bytes are
 * read.
 */
package com.oracle.content.mobile.api.progress;

public interface IProgressCallback {

    void onProgress(ProgressReport report);

}
