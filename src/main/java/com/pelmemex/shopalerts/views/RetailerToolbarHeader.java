/*
 * Toolbar header view that shows a title and an optional cashback text group, and runs a stored
 * action when tapped. Built from an AppCompatActivity, it inflates its layout and has its fields
 * and click handler wired by RetailerToolbarHeader_ViewBinding. setCashBackToolBar supplies both
 * the cashback text and the click action, while setRetailer and setTitle set the title and adjust
 * whether the cashback group is shown.
 */
package com.pelmemex.shopalerts.views;

import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.data.CashbackInfo;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.models.SAPI;

public class RetailerToolbarHeader extends FrameLayout {

    public static String TAG = RetailerToolbarHeader.class.getSimpleName();
    private AppCompatActivity activity;
    /**
     * Null until setCashBackToolBar is called; toolbarClicked passes on whatever it holds at that
     * moment.
     */
    private SAPI.Action action;

    @BindView(R.id.tvTitle)
    CustomFontTextView tvTitle;

    @BindView(R.id.vgCashbackPercentage)
    ViewGroup vgCashbackPercentage;
    @BindView(R.id.tvCashbackText)
    CustomFontTextView tvCashbackText;

    public RetailerToolbarHeader(AppCompatActivity activity) {
        super(activity);
        init(activity, null);
    }

    private void init(AppCompatActivity activity, AttributeSet attrs) {
        this.activity = activity;
        inflate(activity, R.layout.retailer_toolbar_header, this);
        // Uses this view as the root for the lookups, so the fields and the click wiring exist
        // only after the layout has been inflated.
        ButterKnife.bind(this);
    }

    /**
     * Has no id of its own; the binding attaches it to the vgToolbarHeader view.
     */
    @OnClick
    public void toolbarClicked(View v) {
        ActionDispatcher.from(activity).run(action);
    }

    public void setRetailer(SAPI.RetailerInfo retailer) {
        tvTitle.setText(retailer.name);

        // With no cashback, the group is hidden and its text cleared; with cashback, the group is
        // only shown, and its text must come from setCashBackToolBar.
        if (!retailer.hasCashback) {
            vgCashbackPercentage.setVisibility(GONE);
            tvCashbackText.setText("");
        } else {
            vgCashbackPercentage.setVisibility(VISIBLE);
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
        // Always hides the cashback group, even if cashback text was set earlier.
        vgCashbackPercentage.setVisibility(GONE);
    }

    public void setCashBackToolBar(final CashbackInfo cashbackInfo) {
        this.action = cashbackInfo.getAction();

        // The group is shown only when there is text, so an empty or null text hides it.
        if (!TextUtils.isEmpty(cashbackInfo.getText())) {
            tvCashbackText.setText(cashbackInfo.getText());
            vgCashbackPercentage.setVisibility(VISIBLE);
        } else {
            vgCashbackPercentage.setVisibility(GONE);
        }

        final int paintFlags;

        // Only the strikethrough bit is set or cleared; all other paint flags on the text view are
        // kept.
        if (cashbackInfo.isStrikethrough()) {
            paintFlags = (tvCashbackText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            paintFlags = (tvCashbackText.getPaintFlags()  & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }

        tvCashbackText.setPaintFlags(paintFlags);
    }

}
