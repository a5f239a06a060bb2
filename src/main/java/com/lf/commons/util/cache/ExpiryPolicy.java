package com.lf.commons.util.cache;

/**
 * Tells when a cached object that has not been used for a while may be dropped.
 */
public class ExpiryPolicy {

	private final long idleMillis;

	/**
	 * Creates a policy.
	 *
	 * @param idleMinutes the minutes an unused object is kept
	 */
	public ExpiryPolicy(int idleMinutes) {
		this.idleMillis = idleMinutes * 60000L;
	}

	/**
	 * Returns how long an unused object is kept.
	 *
	 * @return the time in milliseconds
	 */
	public long getIdleMillis() {
		return idleMillis;
	}

	/**
	 * Tells whether an object last used at the given time has expired.
	 *
	 * @param lastUsedMillis the time of last use (System.currentTimeMillis())
	 * @return true if expired
	 */
	public boolean isExpired(long lastUsedMillis) {
		return System.currentTimeMillis() - lastUsedMillis > idleMillis;
	}
}
