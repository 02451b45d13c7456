package oracle.stellent.ridc.convenience.usersecurity.impl;

import oracle.stellent.ridc.model.DataBinder;

/**
 * Caches DataBinders from server calls and stores the fetch time for checking
 * the time-to-live interval
 */
public class CachedDataBinder {
	/**
	 * Set only by the constructor, through the private setter.
	 */
	private long m_fetchedTime = 0L;
	private DataBinder m_binder;

	/**
	 * Given a constructed data binder, save reference to it and set the fetch time to current time.
	 * @param binder
	 */
	public CachedDataBinder(DataBinder binder) {
		m_binder = binder;
		setBinderFetchTime(System.currentTimeMillis());
	}

	/**
	 * Get the binder object.
	 * 
	 * @return the cached binder
	 */
	public DataBinder getBinder() {
		return m_binder;
	}

	/**
	 * Set the timestamp for when the binder was recently fetched.
	 * @param time
	 */
	private void setBinderFetchTime(long time) {
		m_fetchedTime = time;
	}

	/**
	 * Get the last time this binder data was updated from the server.
	 * 
	 * @return time in millisecond
	 */
	public long getBinderFetchTime() {
		return m_fetchedTime;
	}

	/**
	 * Check whether the binder data has exceeded its lifespan.
	 * 
	 * @param maxAgeMs
	 * @return true if the data has exceeded the lifespan; false otherwise.
	 */
	public boolean hasExpired(long maxAgeMs) {
		// Example: with a fetch at 1000 and maxAgeMs 500, the binder expires only once the clock
		// passes 1500. At exactly 1500 it is not yet expired.
		return (m_fetchedTime + maxAgeMs) < System.currentTimeMillis();
	}
}
