/*
 * Checks that TouchWhileDisabledButton and TouchWhileDisabledImageButton each pass one
 * ACTION_DOWN, sent through dispatchTouchEvent, to their OnTouchListener whether enabled or not,
 * by counting listener calls.
 */
package com.pelmemex.shopalerts.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchWhileDisabledButtonTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void buttonsPassATouchToTheirListenerEnabledOrNot() {
		assertEquals(1, touchesSeenByListener(new TouchWhileDisabledButton(context), true));
		assertEquals(1, touchesSeenByListener(new TouchWhileDisabledImageButton(context), true));
		// A plain View skips its OnTouchListener while disabled, so these two disabled cases are
		// what the subclasses must change.
		assertEquals(1, touchesSeenByListener(new TouchWhileDisabledButton(context), false));
		assertEquals(1, touchesSeenByListener(new TouchWhileDisabledImageButton(context), false));
	}

	private static int touchesSeenByListener(View button, boolean enabled) {
		// A one-element array lets the lambda raise the count, since a captured local must be
		// effectively final.
		int[] seen = new int[1];
		button.setEnabled(enabled);
		// The pre-increment makes the lambda return true, so the listener consumes the touch.
		button.setOnTouchListener((v, event) -> ++seen[0] > 0);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		return seen[0];
	}
}
