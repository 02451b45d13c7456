package com.oracle.content.mobile.api;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.log.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Provides access to a {@link SyncClient} and notifies result or error to the event bus.
 *
 * @param <Result> Return type of work executed on background thread.
 */
public abstract class SyncAsyncTask<Result> extends AsyncTask<Void, Void, Result> {

    private static final Logger LOG = LogUtil.getLogger(SyncAsyncTask.class);

    private RequestContext requestContext;
    protected final int defaultErrorMsg;
    private SyncFailure failure;

    protected SyncAsyncTask() {
        this(R.string.browse_error_generic);
    }

    /**
     * @param defaultErrorMsg String ID of generic, human-readable error message to show the user when a problem occurs.
     */
    protected SyncAsyncTask(int defaultErrorMsg) {
        this.defaultErrorMsg = defaultErrorMsg;
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public final RequestContext getRequestContext() {
        return requestContext;
    }

    /**
     * Run this asynchronous task in a concurrent thread pool.
     */
    public final void executeConcurrent() {
        // Runs in parallel with other tasks instead of on AsyncTask's default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected final Result doInBackground(Void... params) {
        final long t0 = SystemClock.elapsedRealtime();
        // The context is bound to this pool thread only while the operation runs. It is cleared in
        // finally so a reused thread does not carry it into another task.
        RequestContext.setCurrent(requestContext);
        try {
            return performOperation();
        } catch (SyncException e) {
            LOG.log(Level.WARNING, "Sync exception in " + getClass().getName(), e);
            // The failure is stored here and read later in onPostExecute, which chooses failure
            // over result.
            failure = handle(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "Runtime exception in " + getClass().getName(), e);
            // Runtime exceptions are reported with the default message instead of ending the task.
            // Errors are not caught.
            failure = new SyncFailure(defaultErrorMsg, e);
        } finally {
            RequestContext.clearCurrent();
            final long t = SystemClock.elapsedRealtime() - t0;
            LOG.log(Level.INFO, "[Performance] task " + getClass().getName() + " took " + t + "ms");
        }
        // Reached only after a caught exception. The null result is ignored because failure is
        // set.
        return null;
    }

    @Override
    protected final void onPostExecute(Result result) {
        if (failure != null) {
            onPostExecuteFailure(failure);
        } else {
            onPostExecuteSuccess(result);
        }
    }

    protected void onPostExecuteFailure(SyncFailure failure) {
        BusProvider.eventBus().post(failure);
    }

    protected void onPostExecuteSuccess(Result result) {
        // Null results are not posted to the bus.
        if (result != null) {
            BusProvider.eventBus().post(result);
        }
    }

    /**
     * Override this method to change how an exception is reported.
     *
     * @see #SyncAsyncTask(int)
     */
    protected SyncFailure handle(SyncException e) {
        return new SyncFailure(e, defaultErrorMsg);
    }

    /**
     * Runs in background thread to perform a sync operation or transaction.
     *
     * @return A custom value that is passed off to {@link #onPostExecuteSuccess(Object)}.
     * @throws SyncException if the sync operation fails.
     */
    protected abstract Result performOperation() throws SyncException;

    protected final SyncClient getClient() {
        // Without a request context the default client is used, and it throws if none is set.
        if (requestContext != null) {
            return SyncClientManager.getClient(requestContext.serverAccountId);
        }
        return SyncClientManager.getClient();
    }
}
