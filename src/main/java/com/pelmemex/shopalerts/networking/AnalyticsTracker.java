package com.pelmemex.shopalerts.networking;

import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the later screens' named events to the server as fire-and-forget GET requests, the way
 * Analytics sends activities.
 */
public class AnalyticsTracker {

    public static void logEvent(SAPI.AnalyticsEvent event) {
        logEvent(event, null);
    }

    public static void logEvent(SAPI.AnalyticsEvent event, Map<String, ?> params) {
        // The event name is lower-cased, e.g. a constant FOO_BAR becomes foo_bar. Locale.US keeps
        // the result the same in any device language.
        new HttpClient().get("track").addParam("user_id", User.sharedUser().getUserId())
                .addParam("event", event.name().toLowerCase(Locale.US))
                .addParam("extras_json", params != null ? new JSONObject(params).toString() : null)
                .execute();
    }
}
