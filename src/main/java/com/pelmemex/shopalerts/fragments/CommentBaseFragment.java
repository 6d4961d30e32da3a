package com.pelmemex.shopalerts.fragments;

import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.views.SectionFragmentBase;

import java.util.ArrayList;

/**
 * A list of a deal's comments.
 */
public abstract class CommentBaseFragment extends SectionFragmentBase {

    public interface CommentListener {
        void onCommentAdded(SAPI.Comment comment);

        void onCommentDeleted(SAPI.Comment comment);
    }

    /**
     * Left for subclasses to fill and show.
     */
    protected ArrayList<SAPI.Comment> comments;

    /**
     * Nothing in this version reports comment changes as events, so the listener is never called:
     * a comment posted or flagged from the list comes back as a result (DealFragment's request
     * codes) to the host activity.
     */
    public void setCommentListener(CommentListener commentListener) {
    }

    /**
     * Empty here; subclasses may override it.
     */
    protected void subscribeToComments() {
    }

    @Override
    protected int getLayoutId() {
        // 0 is not a layout resource, so this class has no layout of its own.
        return 0;
    }
}
