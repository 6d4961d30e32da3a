package com.pelmemex.shopalerts.helpers;

import java.util.HashMap;

/**
 * Remembers keys for a limited time each; a key is contained until its time to live has passed.
 */
public class TimestampCache<K> {
	private final HashMap<K, Long> expiresAtMillis = new HashMap<K, Long>();

	public boolean contains(K key) {
		Long expiresAt = expiresAtMillis.get(key);
		// Expired keys are not removed; they only stop counting as contained.
		return expiresAt != null && System.currentTimeMillis() < expiresAt;
	}

	public void put(K key, long ttlMillis) {
		expiresAtMillis.put(key, System.currentTimeMillis() + ttlMillis);
	}
}
