/*
 * Shows a retailer's logo image, or the retailer's name as text until the image loads or when
 * there is no logo URL. layoutSubviews reads the logoTextSize and logoFeatured attributes and
 * stacks a single-line text view under an image view, both centred when featured. setRetailer
 * sizes both children from the logo's dimensions or a given item height. It then starts a Picasso
 * load whose success swaps the text for the image.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.ui.Fonts;
import com.squareup.picasso.Callback;

public class RetailerLogoView extends RelativeLayout {

    private static final int MIN_HEIGHT = 28;

    private ImageView logoImageView;

    private TextView logoTextView;

    public RetailerLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        layoutSubviews(context, attrs);
    }

    public RetailerLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutSubviews(context, attrs);
    }

    public RetailerLogoView(Context context) {
        super(context);

        layoutSubviews(context, null);
    }
    
    private void layoutSubviews(Context context, AttributeSet attrs) {

        // Attributes come from the theme with no default style. The array is recycled in finally
        // even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RetailerLogoView,
                0, 0);

        float textSize = 16;
        boolean isFeatured = false;
        try {
            // The default is 16 sp converted to whole pixels, so the value is always in pixels and
            // is applied with COMPLEX_UNIT_PX below.
            textSize = typedArray.getDimensionPixelSize(R.styleable.RetailerLogoView_logoTextSize, sp(textSize));
            isFeatured = typedArray.getBoolean(R.styleable.RetailerLogoView_logoFeatured, false);
        } finally {
            typedArray.recycle();
        }
        
        logoTextView = new TextView(context);
        logoTextView.setSingleLine(true);
        logoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        logoTextView.setTextColor(Color.parseColor("#222222"));
        logoTextView.setTypeface(Fonts.AVENIR_LIGHT);
        logoTextView.setPaintFlags(logoTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        logoTextView.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams textLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);

        if(isFeatured) {
            textLayoutParams.addRule(CENTER_IN_PARENT);
        }

        addView(logoTextView, textLayoutParams);

        logoImageView = new ImageView(context);
        logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LayoutParams imageLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        if(isFeatured) {
            imageLayoutParams.addRule(CENTER_IN_PARENT);
        }

        addView(logoImageView, imageLayoutParams);
    }

    /**
     * Passing -1 selects the path that sizes the logo from its own dimensions.
     */
    public void setRetailer(SAPI.Retailer retailer) {
        setRetailer(retailer, -1);
    }

    public void setRetailer(SAPI.Retailer retailer, int itemHeight) {

        // Cancelling first stops a load started for a previous retailer from landing in this view
        // after it is reused.
        ShopularPicasso.with(getContext()).cancelRequest(logoImageView);

        if (retailer == null) {
            this.setVisibility(GONE);
            requestLayout();
            return;
        } else {
            this.setVisibility(VISIBLE);
        }

        logoTextView.setText(retailer.name);
        logoTextView.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the image's space while the text shows.
        logoImageView.setVisibility(INVISIBLE);

        if (retailer.logoUrl == null || retailer.logoUrl.length() == 0) {

            // Without a logo, both children take itemHeight dp, or 28 dp when itemHeight is zero
            // or negative.
            logoImageView.getLayoutParams().height = Utils.dpToPx(itemHeight > 0 ? itemHeight : MIN_HEIGHT);
            logoTextView.getLayoutParams().height = Utils.dpToPx(itemHeight > 0 ? itemHeight : MIN_HEIGHT);
            logoTextView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            this.requestLayout();

        } else{

            // A logoWidth of zero (unknown) gives a zero or NaN width below, so the image then
            // takes its own width.
            float aspectRatio = (float) retailer.logoWidth / retailer.logoHeight;

            float height, width;

            // A negative itemHeight uses half the logo's size with a 28 floor: a 200×80 logo gives
            // height max(28, 40)=40 and width min(2.5×40, 100)=100. Otherwise the height is
            // itemHeight and the width is capped at half the logo width: itemHeight 20 gives width
            // min(50, 100)=50.
            if (itemHeight < 0) {
                height = Math.max(MIN_HEIGHT, retailer.logoHeight / 2);
                width = Math.min(aspectRatio * height, retailer.logoWidth / 2);
            } else {
                width = Math.min(itemHeight * aspectRatio, retailer.logoWidth / 2);
                height = itemHeight;
            }

            logoImageView.getLayoutParams().width = retailer.logoWidth > 0 ? Utils.dpToPx((int) width) : LayoutParams.WRAP_CONTENT;
            logoImageView.getLayoutParams().height = Utils.dpToPx((int) height);
            logoTextView.getLayoutParams().height = Utils.dpToPx((int) height);
            this.requestLayout();

            ShopularPicasso.with(getContext()).load(Utils.resolveUrl(retailer.logoUrl)).into(logoImageView, new Callback() {
                @Override
                public void onSuccess() {
                    logoTextView.setVisibility(GONE);
                    logoImageView.setVisibility(VISIBLE);
                }

                // On error the name text stays visible as the fallback.
                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Converts scaled pixels to pixels for the current display, truncating toward zero.
     */
    private int sp(float sp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
