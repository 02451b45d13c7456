package com.oracle.mobile.android.async;

import android.content.Context;

/**
 * A support <code>AsyncTaskLoader</code> that loads on its own when started and keeps its result:
 * a restarted loader (e.g. after a configuration change) delivers the kept result instead of
 * loading again. Subclasses implement only <code>loadInBackground()</code>.
 */
public abstract class AsyncTaskLoader<D> extends android.support.v4.content.AsyncTaskLoader<D> {

    private D result;
    /**
     * A separate flag, since a loaded result may be null.
     */
    private boolean hasResult;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        result = data;
        hasResult = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (hasResult) {
            deliverResult(result);
        }
        if (!hasResult || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
        hasResult = false;
    }
}
