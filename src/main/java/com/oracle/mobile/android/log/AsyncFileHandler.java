package com.oracle.mobile.android.log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;

/**
 * Asynchronous version of {@link FileHandler}, such that publishing log messages
 * won't affect the operation of your app.
 */
public final class AsyncFileHandler extends FileHandler implements Runnable {

    /**
     * Holds at most 64 records. When the queue is full, offer drops the record rather than block
     * the logging thread.
     */
    private final BlockingQueue<LogRecord> pendingRecords = new ArrayBlockingQueue<LogRecord>(64);
    private final Thread publisher = new Thread(this, "log-publisher");

    public AsyncFileHandler(String pattern, int limit, int count, boolean append) throws IOException {
        super(pattern, limit, count, append);
        this.publisher.start();
    }

    @Override
    public void publish(LogRecord record) {
        pendingRecords.offer(record);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Only this thread calls FileHandler.publish, so file writes keep queue order.
                super.publish(pendingRecords.take());
            } catch (InterruptedException e) {
               super.close();
                return;
            }
        }
    }

    @Override
    public void flush() {
        // Writes the queued records now, so a flush just before the process ends loses none.
        List<LogRecord> records = new ArrayList<LogRecord>();
        pendingRecords.drainTo(records);
        for (LogRecord record : records) {
            super.publish(record);
        }
        super.flush();
    }

    @Override
    public void close() {
        // The interrupt ends run(), which also closes the underlying file.
        publisher.interrupt();
        super.close();
    }
}
