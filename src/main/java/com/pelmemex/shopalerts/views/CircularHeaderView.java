/*
 * Renders the header of a deal's circular: expiry text, a page count and the first page's image,
 * which opens CircularActivity for the deal when tapped. setItem expects a HeaderData that pairs
 * the deal with its pages. setCircularHeaderImage rewrites the whole view from that data on each
 * call. Page image paths are resolved against a fixed base URI before loading.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.CircularActivity;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.ui.HierarchyStyle;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URI;
import java.util.ArrayList;

public class CircularHeaderView extends LinearLayout implements SectionFragmentBase.ItemView {

    // Page image paths are relative to this base
    private final URI imageBaseUri = URI.create("http://static.images.example/");

    @BindView(R.id.ivCircularHeader)
    SimpleDraweeView ivCircularHeader;

    @BindView(R.id.tvExpiryText)
    CustomFontTextView tvExpiryText;

    @BindView(R.id.tvPageCount)
    CustomFontTextView tvPageCount;

    public CircularHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.circular_header_view, this);
        ButterKnife.bind(this, this);
        // The drawee hierarchy is replaced only after binding, because ivCircularHeader is set by
        // bind.
        GenericDraweeHierarchy hierarchyWithStyle = new GenericDraweeHierarchyBuilder(getResources())
                .e(new HierarchyStyle())
                .build();
        ivCircularHeader.setHierarchy(hierarchyWithStyle);
    }

    @Override
    public void setItem(Object item) {
        setCircularHeaderImage((HeaderData) item);
    }

    public void setCircularHeaderImage(HeaderData data) {
        final SAPI.Deal deal = data.deal;

        // Clears any image from a previous deal first, so a page with no image path leaves the
        // view empty instead of showing the old picture.
        ivCircularHeader.setImageURI((String) null);
        tvExpiryText.setText(deal.expiryText);
        // With no color string, the text keeps whatever color it already had. parseColor throws on
        // a string it cannot read.
        if (!TextUtils.isEmpty(deal.expiryTextColor)) {
            tvExpiryText.setTextColor(Color.parseColor(deal.expiryTextColor));
        }
        // The plural is added only above one: 1 page gives "1 Page", 3 pages give "3 Pages".
        String pageCountText = data.pages.size() + " Page";
        if (data.pages.size() > 1) {
            pageCountText += "s";
        }
        tvPageCount.setText(pageCountText);

        // Reads the first page, so pages must hold at least one entry. resolve appends a relative
        // path to the base, while a path that is already an absolute URI is used as it is.
        if (!TextUtils.isEmpty(data.pages.get(0).imagePath)) {
            ivCircularHeader.setImageURI(Uri.parse(imageBaseUri.resolve(data.pages.get(0).imagePath).toString()));
        }

        ivCircularHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircularHeaderView.this.getContext(), CircularActivity.class);
                // The deal is passed as an extra under "arg_deal", so SAPI.Deal must be a type an
                // Intent can carry.
                intent.putExtra("arg_deal", deal);
                CircularHeaderView.this.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Plain holder pairing a deal with its pages; the list is kept as passed, not copied.
     */
    public static class HeaderData {
        public HeaderData(SAPI.Deal newDeal, ArrayList<SAPI.DealPage> newPages) {
            deal = newDeal;
            pages = newPages;
        }

        public SAPI.Deal deal;
        public ArrayList<SAPI.DealPage> pages;
    }
}
