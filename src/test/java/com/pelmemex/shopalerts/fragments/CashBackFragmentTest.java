/*
 * Checks that CashBackFragment, given a hand-built CashBackData, shows its section rows, three
 * balances, title and a category picker listing the retailers of the picked category. Tapping a
 * retailer opens RetailerActivity for it. Retailer names and rates come from the home data the
 * server loads for the new user, matched to the categories by retailer ID. The find helper walks
 * the view tree to reach the image view, the picker and the first retailer row.
 */
package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.RetailerActivity;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.views.CashBackRetailerView;
import com.pelmemex.shopalerts.views.CategoryPicker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 1200dp-high screen leaves room to lay out the rows and retailer list that the text checks
 * read. Native graphics gives real bitmaps for the image the test waits on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CashBackFragmentTest {

	@After
	public void stop() {
		StandIn.stop();
	}

	@Test
	public void showsRowsBalanceAndTheRetailersOfThePickedCategory() throws Exception {
		// start returns the server's base address, the prefix of the row image's URL.
		String base = StandIn.start();
		String userId = StandIn.newUser();
		StandIn.loadHomeData(userId);

		SAPI.CashBackData data = new SAPI.CashBackData();
		data.title = "Stores";
		data.balanceHeader = "Next payment on June 1";
		data.pendingBalance = 1250L;
		data.paidBalance = 500L;
		// Balances are cents: paid 500, pending 1250 and available 1750 show as "$5.00", "$12.50"
		// and "$17.50".
		data.availableBalance = 1750L;
		SAPI.CashBackSection section = new SAPI.CashBackSection();
		section.title = "How it works";
		SAPI.CashBackRow text = new SAPI.CashBackRow();
		text.type = SAPI.CashBackRowType.TEXT;
		// The text is HTML, so the screen shows "Shop online" without the tags.
		text.text = "Shop <b>online</b>";
		SAPI.CashBackRow balance = new SAPI.CashBackRow();
		balance.type = SAPI.CashBackRowType.CB_BALANCES;
		SAPI.CashBackRow image = new SAPI.CashBackRow();
		image.type = SAPI.CashBackRowType.IMAGE;
		image.imageUrl = base + "img/300x100/e53935.png";
		// A 300 by 100 image keeps its ratio, so the view's height is its width divided by 3, as
		// the drawee check asserts.
		image.imageWidth = 300L;
		image.imageHeight = 100L;
		section.rows = new ArrayList<>(Arrays.asList(text, image, balance));
		data.sections = new ArrayList<>(Arrays.asList(section));
		// Summit Outfitters (3) has no cash back: Outdoors is left out of the picker.
		data.categories = new ArrayList<>(Arrays.asList(category("Outdoors", 3L), category("Books", 1L, 3L), category("Food", 2L)));

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CashBackFragment fragment = CashBackFragment.newInstance(data);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		String shown = StandIn.texts(fragment.getView());
		for (String part : new String[] {"How it works", "Shop online", "$5.00", "$12.50", "$17.50", "Next payment on June 1",
				"Stores", "Books", "Harbor Books", "5% Cash Back", "was 3%"}) {
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		assertFalse(shown.contains("Greenleaf Grocers") || shown.contains("Outdoors"));
		SimpleDraweeView drawee = (SimpleDraweeView) find(fragment.getView(), SimpleDraweeView.class);
		assertEquals(drawee.getWidth() / 3, drawee.getHeight());
		StandIn.waitUntil(() -> drawee.getHierarchy().hasImage());

		((CategoryPicker) find(fragment.getView(), CategoryPicker.class)).setSelection(1);
		// With Outdoors left out, the picker holds Books then Food, so index 1 is Food and the
		// list switches to retailer 2 alone.
		shadowOf(Looper.getMainLooper()).idle();

		shown = StandIn.texts(fragment.getView());
		assertTrue(shown, shown.contains("Greenleaf Grocers") && shown.contains("2.5% Cash Back") && shown.contains("Food"));
		assertFalse(shown.contains("Harbor Books"));

		// After picking Food the only retailer row is retailer 2, so that row is the one found and
		// opened.
		find(fragment.getView(), CashBackRetailerView.class).performClick();
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(RetailerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2L, (long) ((SAPI.Retailer) opened.getSerializableExtra("retailer")).retailerId);
	}

	private static SAPI.CashBackCategory category(String name, Long... retailerIds) {
		SAPI.CashBackCategory category = new SAPI.CashBackCategory();
		category.name = name;
		category.retailerIds = new ArrayList<>(Arrays.asList(retailerIds));
		return category;
	}

	/**
	 * Depth-first search that returns the first view of the class, or null when there is none. It
	 * never descends into a CategoryPicker, so no view inside the picker is returned.
	 */
	private static View find(View view, Class<?> cls) {
		if (cls.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup && !(view instanceof CategoryPicker)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
