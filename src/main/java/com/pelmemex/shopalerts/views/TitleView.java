/*
 * A centred grey title row on a grey background whose text comes from any item's toString. A
 * TitleModel item also overrides the colour, the pixel size and the typeface style.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.ui.Fonts;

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
        // Overrides from a TitleModel persist, so a later plain item keeps the last model's
        // colour, size and style rather than the constructor defaults.
        if (item instanceof TitleModel) {
            TitleModel model = (TitleModel) item;
            setTextColor(model.textColor);
            // The size is in pixels here, unlike the constructor's 16 sp.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, model.textSize);
            setTypeface(Fonts.AVENIR, model.style);
        }
        setText(item.toString());
    }

    /**
     * A title with its own text colour, size in pixels and typeface style.
     */
    public static class TitleModel {
        private String text;
        private int textColor;
        private int textSize;
        private int style;

        public TitleModel(String text, int textColor, int textSize, int style) {
            this.text = text;
            this.textColor = textColor;
            this.textSize = textSize;
            this.style = style;
        }

        /**
         * Returning the text is what the setText call in setItem relies on.
         */
        @Override
        public String toString() {
            return text;
        }
    }
}
