/*
 * Checks CommentPanelFragment for deal 42. The header label counts the comments, each comment's
 * first name and text are shown, and the footer's add button fits. A tap on the label's parent
 * sends one CommentPanelClickEvent through EventDispatcher carrying the deal's ID. With no
 * comments the label has no count and the panel says so.
 */
package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.events.CommentPanelClickEvent;
import com.pelmemex.shopalerts.events.EventDispatcher;
import com.pelmemex.shopalerts.models.SAPI;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentPanelFragmentTest {

	@Test
	public void showsTheCommentsAndATitleTapPostsTheDealsClickEvent() {
		ArrayList<SAPI.Comment> comments = new ArrayList<>();
		comments.add(comment("Ana", "Ask for the coupon at the till"));
		comments.add(comment("Ben", "Sold out by noon"));
		View panel = show(comments);

		TextView label = panel.findViewById(R.id.tvTipsAndQuestions);
		// Two comments give "(2)"; the empty case shows the title alone.
		assertEquals("TIPS & QUESTIONS (2)", label.getText().toString());
		String shown = StandIn.texts(panel);
		// The '|' in the expected strings pins each first name and its text as neighbouring
		// entries in StandIn.texts output.
		assertTrue(shown, shown.contains("Ana|Ask for the coupon at the till|") && shown.contains("Ben|Sold out by noon|"));
		Button add = panel.findViewById(R.id.deal_comment_button);
		// The button must be at least as tall as its minimum height and its laid-out text, so the
		// footer does not clip it.
		assertTrue(add.getHeight() >= Math.max(add.getMinimumHeight(), add.getLayout().getHeight())); // the footer holds the whole button

		final ArrayList<Object> events = new ArrayList<>();
		EventDispatcher.Subscriber subscriber = new EventDispatcher.Subscriber() {
			@Override
			public void onEvent(Object event) {
				events.add(event);
			}
		};
		// The event is delivered during performClick, so it is in the list as soon as the click
		// returns; unregistering right after keeps later events out.
		EventDispatcher.getInstance().register(subscriber);
		((View) label.getParent()).performClick();
		EventDispatcher.getInstance().unregister(subscriber);
		assertEquals(1, events.size());
		assertEquals(42L, (long) ((CommentPanelClickEvent) events.get(0)).dealId);
	}

	@Test
	public void withoutCommentsSaysSo() {
		View panel = show(new ArrayList<SAPI.Comment>());

		assertEquals("TIPS & QUESTIONS", ((TextView) panel.findViewById(R.id.tvTipsAndQuestions)).getText().toString());
		assertTrue(StandIn.texts(panel).contains("No tips or questions yet"));
	}

	private static View show(ArrayList<SAPI.Comment> comments) {
		SAPI.Deal deal = new SAPI.Deal();
		deal.dealId = 42L;
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CommentPanelFragment fragment = CommentPanelFragment.newInstance(comments, deal, false);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getView();
	}

	private static SAPI.Comment comment(String firstName, String text) {
		SAPI.Comment comment = new SAPI.Comment();
		comment.user = new SAPI.User();
		comment.user.firstName = firstName;
		comment.text = text;
		return comment;
	}
}
