package com.pelmemex.shopalerts.helpers;

/**
 * Holds a value for a limited time; after its time to live it reads as null.
 */
public class ExpiringVal<T> {
	private T value;
	private long expiresAtMillis;

	public void setValue(T value, long ttlMillis) {
		this.value = value;
		this.expiresAtMillis = System.currentTimeMillis() + ttlMillis;
	}

	/**
	 * Null also before any setValue, since expiresAtMillis starts at zero.
	 */
	public T value() {
		return System.currentTimeMillis() < expiresAtMillis ? value : null;
	}
}
