/*
 * Binds the description text view of a DealDescriptionView to its field when constructed, and
 * nulls that field again on unbind, which may run only once.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class DealDescriptionView_ViewBinding implements Unbinder {
  private DealDescriptionView target;

  public DealDescriptionView_ViewBinding(DealDescriptionView target, View source) {
    this.target = target;

    // Throws if the tree has no view with this id or the view is not a TextView, so a layout
    // mismatch shows up at bind time.
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.deal_description_text_view, "field 'descriptionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    DealDescriptionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.descriptionTextView = null;
  }
}
