/*
 * Button that always draws subpixel text and, when built from XML, takes its typeface from the
 * customFont attribute of the CustomFontTextView styleable.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.ui.Fonts;

public class CustomFontButton extends Button
{
	public CustomFontButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	public CustomFontButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(attrs);
	}

	public CustomFontButton(Context context)
	{
		super(context);
		initAttributes(null);
	}

	protected void initAttributes(AttributeSet attrs)
	{
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

		// The code-only constructor passes null, so it gets the flag but no custom typeface.
		if (attrs != null)
		{
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
			// Defaults to 1, the light face, when the attribute is absent; values 1 to 5 pick a
			// face, and any other value keeps the inherited typeface.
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
