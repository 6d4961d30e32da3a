package com.pelmemex.shopalerts.fragments;

import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.views.SectionFragmentBase;

import java.util.ArrayList;

/**
 * A list of a deal's comments, with a listener for comments added to or deleted from it.
 */
public abstract class CommentBaseFragment extends SectionFragmentBase {

    public interface CommentListener {
        void onCommentAdded(SAPI.Comment comment);

        void onCommentDeleted(SAPI.Comment comment);
    }

    protected ArrayList<SAPI.Comment> comments;

    private CommentListener commentListener;

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Nothing in this version reports comment changes as events: a comment posted or flagged from
     * the list comes back as a result (DealFragment's request codes) to the host activity.
     */
    protected void subscribeToComments() {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
