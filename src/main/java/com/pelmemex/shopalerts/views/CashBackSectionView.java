/*
 * A section header row. setItem casts its item to SAPI.CashBackSection and either shows the title
 * with 10 dp of top padding or hides the title and uses 15 dp.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;

public class CashBackSectionView extends FrameLayout implements SectionFragmentBase.ItemView {
    @BindView(R.id.tvSectionTitle)
    CustomFontTextView tvSectionTitle;

    public CashBackSectionView(Context context) {
        super(context);
        inflate(context, R.layout.cash_back_section_view, this);
        ButterKnife.bind(this);
    }

    @Override
    public void setItem(Object item) {
        setTitle((SAPI.CashBackSection)item);
    }

    private void setTitle(SAPI.CashBackSection section) {
        // The padding is set in both branches, so a view that is bound again never keeps the
        // padding of an earlier section.
        if (!TextUtils.isEmpty(section.title)) {
            setPadding(0, Utils.dpToPx(10), 0, 0);
            tvSectionTitle.setText(section.title);
            tvSectionTitle.setVisibility(VISIBLE);
        } else {
            // A section without a title gets the larger 15 dp top padding.
            setPadding(0, Utils.dpToPx(15), 0, 0);
            tvSectionTitle.setVisibility(GONE);
        }
    }
}
