/*
 * Hands completion to the main thread: FutureTask calls done() when the task finishes, fails or is
 * cancelled, done() posts the task to a handler bound to the main looper, and that handler calls
 * onDone() there.
 */
package com.oracle.mobile.android.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A specialized <code>FutureTask</code> that invokes <code>onDone()</code> on the main thread when
 * it is done.
 *
 */
public abstract class AsyncFutureTask<T> extends FutureTask<T> {

    private static final int MESSAGE_DONE = 1;

    /**
     * One handler is shared by every task; it is bound to Looper.getMainLooper(), so it can be
     * created from any thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_DONE) {
                @SuppressWarnings("unchecked")
                AsyncFutureTask<Object> task = (AsyncFutureTask<Object>) msg.obj;
                task.onDone();
            }
        }
    };

    protected AsyncFutureTask(Callable<T> callable) {
        super(callable);
    }

    protected AsyncFutureTask(Runnable runnable, T result) {
        super(runnable, result);
    }

    @Override
    protected final void done() {
        HANDLER.obtainMessage(MESSAGE_DONE, this).sendToTarget();
    }

    protected abstract void onDone();
}
