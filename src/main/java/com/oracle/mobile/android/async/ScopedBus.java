package com.oracle.mobile.android.async;

import android.os.Looper;

import com.squareup.otto.Bus;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * A wrapper for a bus that pauses and resumes event dispatch.
 * Upon pause() all registered subscribers are unregistered from the bus.
 * If new subscribers register initially or during a pause they only register with the underlying
 * bus once resumed.
 */
public final class ScopedBus implements BusPoster
{
    private final Bus bus;
    /**
     * Kept across pauses so that resume() can register them all again.
     */
    private final Set<Object> subscribers = new HashSet<>();
    /**
     * Starts paused, so subscribers registered before the first resume() reach the bus only then.
     */
    private boolean active = false;

    public ScopedBus(final Bus bus)
    {
        this.bus = bus;
    }

    private static void validateIsMainThread()
    {
        // The set and the flag are unsynchronized, so every call must come from the main thread.
        // Validate throws IllegalArgumentException otherwise.
        Validate.isTrue(Looper.getMainLooper() == Looper.myLooper(), "Must be called only in main thread");
    }

    public ScopedBus()
    {
        this(BusProvider.eventBus());
    }

    /**
     * Registers a subscriber.
     * @param subscriber object to be registered.
     */
    public void register(final Object subscriber)
    {
        validateIsMainThread();
        subscribers.add(subscriber);
        if (active)
            bus.register(subscriber);
    }

    /**
     * Unregisters a subscriber.
     * @param subscriber object to be unregistered.
     */
    public void unregister(final Object subscriber)
    {
        validateIsMainThread();
        subscribers.remove(subscriber);
        if (active)
            bus.unregister(subscriber);
    }

    /**
     * @param event the event instance to be posted to the underlying bus.
     */
    @Override
    public void post(final Object event)
    {
        // Posting ignores the pause. While paused, the event still reaches other subscribers of
        // the underlying bus, but none of this scope's.
        validateIsMainThread();
        bus.post(event);
    }

    /**
     * Pauses the underlying bus.
     */
    public void pause()
    {
        validateIsMainThread();
        // Repeated pause or resume calls return early. Otto throws when unregistering an object
        // that is not registered.
        if (!active)
            return;
        active = false;

        // unregister all subscribers
        for (Object subscriber : subscribers)
        {
            bus.unregister(subscriber);
        }
    }

    /**
     * Resumes the underlying bus.
     */
    public void resume()
    {
        validateIsMainThread();
        if (active)
            return;
        active = true;
        for (Object subscriber : subscribers)
        {
            bus.register(subscriber);
        }
    }
}
