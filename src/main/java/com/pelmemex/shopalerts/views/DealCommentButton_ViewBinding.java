/*
 * Binds DealCommentButton's addCommentButton to the view with id deal_comment_button, and nulls it
 * on unbind.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class DealCommentButton_ViewBinding implements Unbinder {
    private DealCommentButton target;

    /**
     * The field and id names differ; the lookup goes by id, and binding fails if the view there is
     * not a Button.
     */
    public DealCommentButton_ViewBinding(DealCommentButton target, View source) {
        this.target = target;

        target.addCommentButton = Utils.findRequiredViewAsType(source, R.id.deal_comment_button, "field 'addCommentButton'", Button.class);
    }

    @Override
    public void unbind() {
        DealCommentButton target = this.target;
        // Throws when called after the bindings were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.addCommentButton = null;

        this.target = null;
    }
}
