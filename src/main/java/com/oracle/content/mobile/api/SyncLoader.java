/*
 * Base loader that opens the sync client for one account, runs a subclass query on it and returns
 * the outcome as a Result rather than throwing. The outer loadInBackground checks connectivity,
 * fetches the client and delegates to the abstract loadInBackground(SyncClient). A SyncException
 * goes through handle(), and any other runtime exception becomes a failure with the default
 * message. Callbacks and SimpleCallbacks adapt LoaderManager callbacks so callers get the Result,
 * or its data and error separately.
 */
package com.oracle.content.mobile.api;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.async.AsyncTaskLoader;
import com.oracle.mobile.android.log.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.exception.SyncException;

public abstract class SyncLoader<D> extends AsyncTaskLoader<SyncLoader.Result<D>> {
    protected static final Logger LOG = LogUtil.getLogger(SyncLoader.class);

    /**
     * Account whose connectivity is checked and whose client is fetched on every load.
     */
    private final String accountId;
    /**
     * String resource id put in failures that have no more specific message; the two-argument
     * constructor uses R.string.browse_error_generic.
     */
    private final int defaultErrorMsg;

    /**
     * Holds either loaded data or a failure; success depends only on error being null, so a load
     * that returns null data still counts as success.
     */
    public static final class Result<D> {
        public final D data;
        public final SyncFailure error;

        private Result(D data) {
            this.data = data;
            this.error = null;
        }

        private Result(SyncFailure error) {
            this.data = null;
            this.error = error;
        }

        public boolean isSuccess() {
            return error == null;
        }
    }

    protected SyncLoader(Context context,
                         String accountId) {

        this(context, accountId, R.string.browse_error_generic);
    }

    protected SyncLoader(Context context,
                         String accountId,
                         int defaultErrorMsg) {

        super(context);
        this.accountId = accountId;
        this.defaultErrorMsg = defaultErrorMsg;
    }

    @Override
    public final Result<D> loadInBackground() {
        // Start time for the performance log in the finally block, which runs on success and on
        // both failure paths.
        long startTime = SystemClock.elapsedRealtime();
        try {
            // Runs before the client is fetched; a SyncException here skips the load and goes
            // through handle().
            SyncClientManager.verifyConnectivity(getContext(), accountId);

            SyncClient client = SyncClientManager.getClient(accountId);
            return new Result<D>(loadInBackground(client));
        } catch (SyncException e) {
            LOG.log(Level.WARNING, "Sync exception in " + getClass().getName(), e);
            return new Result<D>(handle(e));
        } catch (RuntimeException e) {
            // Any other runtime error is logged as severe and becomes a failure with
            // defaultErrorMsg, so the loader still delivers a result.
            LOG.log(Level.SEVERE, "Runtime exception in " + getClass().getName(), e);
            return new Result<D>(new SyncFailure(defaultErrorMsg, e));
        } finally {
            long endTime = SystemClock.elapsedRealtime();
            long timeSpent = endTime - startTime;
            LOG.log(Level.INFO, "[Performance] Loader " + getClass().getName() + " took " + timeSpent + "ms");
        }
    }

    protected abstract D loadInBackground(SyncClient client) throws SyncException;

    /**
     * Override this to provide more specific error handling for different
     * types of SyncException.
     */
    protected SyncFailure handle(SyncException e) {
        return new SyncFailure(e, defaultErrorMsg);
    }

    public static abstract class Callbacks<D> implements LoaderManager.LoaderCallbacks<Result<D>> {

        @Override
        public abstract SyncLoader<D> onCreateLoader(int id, Bundle args);

        /**
         * Final so that subclasses implement the one-argument version; the loader argument is
         * dropped.
         */
        @Override
        public final void onLoadFinished(Loader<Result<D>> loader, Result<D> result) {
            onLoadFinished(result);
        }

        public abstract void onLoadFinished(Result<D> result);

        @Override
        public void onLoaderReset(Loader<Result<D>> loader) {
        }
    }

    public static abstract class SimpleCallbacks<D> extends Callbacks<D> {

        @Override
        public final void onLoadFinished(Result<D> result) {
            // Data goes to onLoadSuccess, otherwise the failure goes to onLoadFailure, which does
            // nothing unless overridden.
            if (result.isSuccess()) {
                onLoadSuccess(result.data);
            } else {
                onLoadFailure(result.error);
            }
        }

        public abstract void onLoadSuccess(D data);

        public void onLoadFailure(SyncFailure failure) {
        }
    }

}
