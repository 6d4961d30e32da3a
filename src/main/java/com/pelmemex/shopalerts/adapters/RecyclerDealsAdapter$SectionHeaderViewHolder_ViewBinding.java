/*
 * Connects a SectionHeaderViewHolder to its one header text view: the constructor assigns
 * tvSectionHeader from the given root, and unbind, allowed once, clears it.
 */
package com.pelmemex.shopalerts.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CustomFontTextView;

public class RecyclerDealsAdapter$SectionHeaderViewHolder_ViewBinding implements Unbinder {
  private RecyclerDealsAdapter.SectionHeaderViewHolder target;

  public RecyclerDealsAdapter$SectionHeaderViewHolder_ViewBinding(
      RecyclerDealsAdapter.SectionHeaderViewHolder target, View source) {
    this.target = target;

    // The header layout must hold a tvSectionHeader of the custom font class, or binding throws
    // and names the field.
    target.tvSectionHeader = Utils.findRequiredViewAsType(source, R.id.tvSectionHeader, "field 'tvSectionHeader'", CustomFontTextView.class);
  }

  @Override
  public void unbind() {
    RecyclerDealsAdapter.SectionHeaderViewHolder target = this.target;
    // A cleared target means unbind already ran, so repeating it throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSectionHeader = null;
  }
}
