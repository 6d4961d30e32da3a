/*
 * Turns org.json arrays and objects into an ArrayList or HashMap, using a caller-supplied callback
 * to read one element by index or by key. A null input gives back null, not an empty collection,
 * so callers must check the result.
 */
package com.pelmemex.shopalerts.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class Helpers {
	static public <T> ArrayList<T> jsonArrayToList(JSONArray array, IJsonParseableArray<T> parseMethod) {
		ArrayList<T> result = null;
		if (array == null) {
			result = null;
		} else {
			// The list is presized to the array length and filled by index, so it keeps the JSON
			// order. The callback decides how each element is read.
			result = new ArrayList<T>(array.length());
			for (int i = 0; i < array.length(); i++) {
				result.add(parseMethod.getValue(array, i));
			}
		}
		return result;
	}

	public interface IJsonParseableArray<T> {
		abstract T getValue(JSONArray array, int i);
	}

	static public <T> HashMap<String, T> jsonObjectToHashMap(JSONObject jsonObject, IJsonParseableObject<T> parseMethod) {
		HashMap<String, T> result = null;
		if (jsonObject == null) {
			result = null;
		} else {
			result = new HashMap<String, T>(jsonObject.length());
			Iterator<?> iter = jsonObject.keys();
			while (iter.hasNext()) {
				// keys() gives back an untyped Iterator, so each key is cast to String.
				String key = (String)iter.next();
				result.put(key, parseMethod.getValue(jsonObject, key));
			}
		}
		return result;
	}

	public interface IJsonParseableObject<T> {
		abstract T getValue(JSONObject jsonobject, String key);
	}
}
