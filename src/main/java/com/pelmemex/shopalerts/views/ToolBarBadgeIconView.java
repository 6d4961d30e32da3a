/*
 * Shows a toolbar icon loaded from a URL, with a text badge over it. The constructor inflates
 * badge_layout into this view before binding the fields, because binding needs those children to
 * exist.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ToolBarBadgeIconView extends FrameLayout {

    @BindView(R.id.ivIcon)
    SimpleDraweeView ivIcon;
    @BindView(R.id.tvBadge)
    CustomFontTextView tvBadge;

    public ToolBarBadgeIconView(Context context) {
        super(context);
        inflate(context, R.layout.badge_layout, this);
        ButterKnife.bind(this, this);
    }

    public void setIcon(String url) {
        ivIcon.setImageURI(url);
    }

    public void setBadge(String badge){
        // TextUtils.isEmpty also covers null. Only the exact string "0" hides the badge, so "00"
        // would still be shown.
        if (TextUtils.isEmpty(badge) || badge.equals("0")){
            tvBadge.setVisibility(GONE);
            return;
        }
        tvBadge.setVisibility(VISIBLE);
        tvBadge.setText(badge);
    }
}
