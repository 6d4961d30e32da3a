/*
 * Binds the post detail dialog's views into a PostDetailFragment and clears them again. inject
 * looks up each required view by id in source through the finder, casts it to its field's type and
 * stores it on the target. The add-comment button also gets a click listener that forwards to
 * target.addComment. reset nulls every bound field, so the fragment keeps no views once its view
 * is gone.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

import me.grantland.widget.AutofitTextView;

public class PostDetailFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final PostDetailFragment target, Object source) {
        View view;
        // findRequiredView fails when source has no view with this id, and the text names the
        // field in that error, so every id here must exist in the inflated hierarchy.
        view = finder.findRequiredView(source, R.id.ivPostPhoto, "field 'ivPostPhoto'");
        target.ivPostPhoto = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tvText, "field 'tvPostText'");
        target.tvPostText = (AutofitTextView) view;
        view = finder.findRequiredView(source, R.id.tvComments, "field 'tvComments'");
        target.tvComments = (TextView) view;
        view = finder.findRequiredView(source, R.id.tvCommentLabel, "field 'tvCommentLabel'");
        target.tvCommentLabel = (TextView) view;
        view = finder.findRequiredView(source, R.id.etAddComment, "field 'etAddComment'");
        target.etAddComment = (EditText) view;
        view = finder.findRequiredView(source, R.id.btnAddComment, "field 'btnAddComment' and method 'addComment'");
        target.btnAddComment = (ImageButton) view;
        // The button is both stored and given a listener that passes the clicked view to
        // addComment, which is why target is declared final.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View clickedView
            ) {
                target.addComment(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.scComments, "field 'scComments'");
        target.scComments = (ScrollView) view;
    }

    public static void reset(PostDetailFragment target) {
        target.ivPostPhoto = null;
        target.tvPostText = null;
        target.tvComments = null;
        target.tvCommentLabel = null;
        target.etAddComment = null;
        target.btnAddComment = null;
        target.scComments = null;
    }
}
