package com.oracle.content.mobile.android.offline;

import com.oracle.mobile.android.log.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages a timer of scheduled deletion of local files.
 */

public class DeleteLocalFileManager {

    private final static Logger LOG = LogUtil.getLogger(DeleteLocalFileManager.class);

    // Our scheduled file deletion timer
    private final Timer deleteTimer = new Timer();

    // Pending delete tasks by absolute path, lock on this object on modifications
    private final Map<String, TimerTask> deleteTasks = new HashMap<>();

    /**
     * Cancel a scheduled file deletion.
     *
     * @param outFile of file to cancel future deletion for
     */
    public void cancelFileDeletionTask(final File outFile) {

        // The same lock guards the scheduled task's run(), so a cancel cannot interleave with a
        // deletion in progress.
        synchronized (deleteTasks) {

            final String absolutePath = outFile.getAbsolutePath();

            TimerTask task = deleteTasks.get(absolutePath);
            // Unknown paths and tasks that have already run are a no-op.
            if (task != null) {
                task.cancel();
                deleteTasks.remove(absolutePath);
            }
        }
    }

    /**
     * Schedule a file deletion task to occur at some point in the future.
     *
     * @param outFile to delete
     * @param delayMillis when to delete it
     */
    public void scheduleFileDeletionTask(final File outFile, final long delayMillis) {

        final String path = outFile.getAbsolutePath();

        synchronized (deleteTasks) {

            // Create and schedule a file deletion delayed until sometime in the future.
            final TimerTask deleteTask = new TimerTask() {
                @Override
                public void run() {
                    // The map is rechecked under the lock. A cancel that takes the lock first
                    // still stops the deletion, even if the timer has already fired the task.
                    synchronized (deleteTasks) {
                        // Check to see if this timer has already been cancelled
                        if (deleteTasks.get(path) != this)
                            return;

                        final boolean result = outFile.delete();
                        LOG.log(Level.INFO, "Deleted temp file " + outFile.getAbsolutePath() + "; result=" + Boolean.toString(result));

                        deleteTasks.remove(path);
                    }
                }
            };

            // The entry is added before scheduling, inside the lock, so the task finds it unless
            // it is cancelled.
            deleteTasks.put(path, deleteTask);
            // A java.util.Timer runs all tasks one after another on a single background thread. A
            // negative delay throws IllegalArgumentException.
            deleteTimer.schedule(deleteTask, delayMillis);
        }
    }
}
