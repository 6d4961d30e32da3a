/*
 * TextView that maps the XML customFont value (1 to 5) to an Avenir typeface and keeps subpixel
 * text on through every later typeface change.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.ui.Fonts;

public class CustomFontTextView extends TextView
{
    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(attrs);
    }

    public CustomFontTextView(Context context)
    {
        super(context);
        initialize(null);
    }
    
    /**
     * Re-applies the subpixel flag after any call to this setter, including calls made after
     * construction.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    private void initialize(AttributeSet attrs)
    {	
    	// The code-only constructor passes null, so it gets only this flag.
    	setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    	
        if (attrs != null)
        {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            // Defaults to 1, the light face, when the attribute is absent; values outside 1 to 5
            // leave the typeface untouched.
            int font = typedArray.getInt(R.styleable.CustomFontTextView_customFont, 1);
            
            switch (font)
            {
                case 1:
                    setTypeface(Fonts.AVENIR_LIGHT);
                    break;
                case 2:
                    setTypeface(Fonts.AVENIR_ROMAN);
                    break;
                case 3:
                    setTypeface(Fonts.AVENIR);
                    break;
                case 4:
                    setTypeface(Fonts.AVENIR_HEAVY);
                    break;
                case 5:
                    setTypeface(Fonts.AVENIR_BLACK);
                    break;
            }

            // Returns the TypedArray to the pool; it must not be read after this.
            typedArray.recycle();
        }
    }
}
