/*
 * Under Robolectric, a StickyStaggeredGridView measured and laid out at exactly 720 by 1000 pixels
 * must report a column width of 360.
 */
package com.pelmemex.shopalerts.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickyStaggeredGridViewTest {

	@Test
	public void columnWidthUsesTheDefaultTwoColumns() {
		StickyStaggeredGridView grid = new StickyStaggeredGridView(RuntimeEnvironment.getApplication());
		grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 720, 1000);

		// 360 is 720 split over two columns; the test sets no column count.
		assertEquals(360, grid.getColWidth());
	}
}
