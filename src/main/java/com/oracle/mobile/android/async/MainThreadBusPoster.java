package com.oracle.mobile.android.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.otto.Bus;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Simple wrapper for otto busses that reposts asynchronously posted events on the main thread.
 * Posting on the bus directly otherwise.
 * There is no support for specific contexts since events are delivered on the main thread.
 */
public final class MainThreadBusPoster extends Handler implements BusPoster
{
    private final Bus bus;
    private final ConcurrentLinkedQueue<Object> eventQueue = new ConcurrentLinkedQueue<>();
    private volatile boolean posting = false;

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread built
     * this poster.
     */
    public MainThreadBusPoster(final Bus b)
    {
        super(Looper.getMainLooper());
        this.bus = b;
    }

    private static boolean isMainThread()
    {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    @Override
    public void post(Object event)
    {
        // On the main thread the event is delivered synchronously. Other threads queue it and wake
        // the main thread.
        if (isMainThread())
        {
            this.bus.post(event);
        }
        else
        {
            this.eventQueue.offer(event);
            // While handleMessage is draining, no message is sent; the drain loop picks up the
            // newly queued event.
            if (!this.posting)
                sendMessage(obtainMessage());
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Each message drains the whole queue, so any extra messages find it empty and return at
        // once.
        do
        {
            Object nextEvent = eventQueue.poll();
            if (nextEvent == null)
            {
                return;
            }
            else
            {
                posting = true;
                this.bus.post(nextEvent);
                posting = false;
            }
        }
        while (true);
    }
}
