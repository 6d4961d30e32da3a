package com.pelmemex.shopalerts.events;

/**
 * Posted when the title of a deal's comment panel is tapped.
 */
public class CommentPanelClickEvent {
    /**
     * A boxed Long, so null can be passed.
     */
    public final Long dealId;

    public CommentPanelClickEvent(Long dealId) {
        this.dealId = dealId;
    }
}
