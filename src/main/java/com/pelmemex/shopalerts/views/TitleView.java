package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.ui.Fonts;

/**
 * Grey centered section header on a grey background.
 */
public class TitleView extends TextView implements ContentFragment.ContentView {

    public TitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTypeface(Fonts.AVENIR);
        setTextSize(16);
        setTextColor(Color.GRAY);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        setPadding(Utils.dpToPx(16), Utils.dpToPx(12), Utils.dpToPx(16), Utils.dpToPx(12));
        setBackgroundColor(getResources().getColor(R.color.bg_gray));
    }

    @Override
    public void setItem(Object item) {
        // A null item throws NullPointerException on toString.
        setText(item.toString());
    }
}
