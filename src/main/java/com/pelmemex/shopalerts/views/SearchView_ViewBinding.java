/*
 * Binds a SearchView's text field and cancel button from an inflated tree and routes cancel clicks
 * to onCancelClick. The cancel button view is kept so that unbind can detach its listener after
 * the fields are nulled.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class SearchView_ViewBinding implements Unbinder {
  private SearchView target;

  private View cancelButtonView;

  public SearchView_ViewBinding(final SearchView target, View source) {
    this.target = target;

    View view;
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'searchEditText'", EditText.class);
    // Looked up once as a plain View; the same view serves both as the typed field and as the
    // click source, and the description names both.
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'onCancelClick'");
    // Throws if the cancel button is not an ImageButton.
    target.cancelButton = Utils.castView(view, R.id.cancel_button, "field 'cancelButton'", ImageButton.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SearchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchEditText = null;
    target.cancelButton = null;

    // Detached here, since a second unbind would throw before reaching this point.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
