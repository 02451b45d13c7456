package com.oracle.content.mobile.android;

import android.preference.PreferenceFragment;

import com.oracle.mobile.android.async.ScopedBus;

/**
 * Base PreferenceFragment implementation to reduce boiler plate code. The fragment's bus is automatically paused/resumed within the
 * lifecycle of the fragment
 */
public abstract class BasePreferenceFragment extends PreferenceFragment
{
    /**
     * One bus per fragment instance. It is paused in onPause and resumed in onResume, each time
     * after the superclass call.
     */
    protected final ScopedBus scopedBus;

    public BasePreferenceFragment()
    {
        this.scopedBus = new ScopedBus();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        this.scopedBus.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        this.scopedBus.resume();
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }
}
