/*
 * Maps cache keys, each the word text and a remote script address joined by a comma, to the path
 * of a script packaged with the app; MainApplication.getBundledAssetFileName reads it.
 */
package com.pelmemex.shopalerts.core;

import java.util.HashMap;

public class BundledAssets {

	public static final HashMap<String, String> map;
	static {
		map = new HashMap<String, String>();
		map.put("text,http://static.pelmemex.com/jq182-u142-b092.js",	"bundled/js/jq182-u142-b092.js");
		map.put("text,http://ajax.googleapis.com/ajax/libs/jquery/1.7.1/jquery.min.js",	"bundled/js/jquery.min.js");
		map.put("text,http://static.pelmemex.com/z10rc1-u142-b092.js",	"bundled/js/z10rc1-u142-b092.js");
	}
}
