// Stand-in for the Kochava tracker (install attribution, a marketing service): a plain stand-in;
// nothing is tracked or sent.
package com.kochava.android.tracker;

import android.content.Context;

import java.util.HashMap;

public class Feature {

    public Feature(Context context, HashMap<String, Object> settings) {
    }
}
