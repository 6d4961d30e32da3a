package com.pelmemex.shopalerts.helpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded map that drops its least recently used entry when a put goes past maxEntries.
 */
public class InMemoryCache<K, V> {
	private final LinkedHashMap<K, V> map;

	public InMemoryCache(final int maxEntries) {
		// Access order makes get move an entry to the newest end, so eviction drops the least
		// recently used entry rather than the oldest put.
		map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxEntries;
			}
		};
	}

	/**
	 * Synchronized even for reads, because in access order a get reorders the map.
	 */
	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public synchronized boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public synchronized void remove(K key) {
		map.remove(key);
	}
}
