/*
 * Looks up a display string by key in SharedData's strings map. It returns defaultString when the
 * map is null or has no entry for the key.
 */
package com.pelmemex.shopalerts.models;

import com.pelmemex.shopalerts.core.SharedData;

public class SAPIStrings {

    public static String stringForKey(String key, String defaultString) {
        return (SharedData.getInstance().strings != null && SharedData.getInstance().strings.get(key) != null) ? SharedData
                .getInstance().strings.get(key) : defaultString;
    }
}
