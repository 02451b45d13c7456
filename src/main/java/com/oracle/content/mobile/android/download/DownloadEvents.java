/*
 * Republishes download callbacks as events on the main-thread event bus, each carrying its
 * DownloadTask, so subscribers such as DownloadProgressDialog receive them on the UI thread. The
 * concrete event constructors are private, so only this callback creates them.
 */
package com.oracle.content.mobile.android.download;

import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.async.ResultType;

final class DownloadEvents implements DownloadTask.Callback {

    @Override
    public void onDownloadComplete(DownloadTask task, ResultType result) {
        BusProvider.mainThreadPoster().post(new DownloadCompleteEvent(task, result));
    }

    @Override
    public void onDownloadProgress(DownloadTask task) {
        BusProvider.mainThreadPoster().post(new DownloadProgressEvent(task));
    }

    public static abstract class DownloadEvent {

        /**
         * Subscribers compare this task's id with their own to ignore events from other downloads.
         */
        public final DownloadTask task;

        DownloadEvent(DownloadTask task) {
            this.task = task;
        }
    }

    public static final class DownloadProgressEvent extends DownloadEvent {

        private DownloadProgressEvent(DownloadTask task) {
            super(task);
        }
    }

    public static final class DownloadCompleteEvent extends DownloadEvent {

        /**
         * Set only on completion events, from the result the task reported.
         */
        public final ResultType result;

        private DownloadCompleteEvent(DownloadTask task, ResultType result) {
            super(task);
            this.result = result;
        }
    }
}
