/*
 * Checks that RetailerLogoAdapter's filter searches the list from the latest setRetailers, even
 * after an earlier filter ran on an older list. Filtering "book" over "Acme Toys" and "Book Nook"
 * leaves only "Book Nook"; "Acme Books" would also match but belongs to the older list.
 */
package com.pelmemex.shopalerts.adapters;

import static org.junit.Assert.assertEquals;

import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.models.SAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class RetailerLogoAdapterTest {

	@Test
	public void filterSearchesTheRetailersSetAfterAnEarlierFilter() throws Exception {
		RetailerLogoAdapter adapter = new RetailerLogoAdapter(RuntimeEnvironment.getApplication());
		adapter.setRetailers(retailers("Acme Books", "Best Shoes"));
		filter(adapter, "books");
		adapter.setRetailers(retailers("Acme Toys", "Book Nook"));
		filter(adapter, "book");

		assertEquals(1, adapter.getCount());
		assertEquals("Book Nook", ((SAPI.Retailer) adapter.getItem(0)).name);
	}

	/**
	 * Builds retailers with only a name set, which is all the filter needs here.
	 */
	private static List<SAPI.Retailer> retailers(String... names) {
		List<SAPI.Retailer> retailers = new ArrayList<>();
		for (String name : names) {
			SAPI.Retailer retailer = new SAPI.Retailer();
			retailer.name = name;
			retailers.add(retailer);
		}
		return retailers;
	}

	private static void filter(RetailerLogoAdapter adapter, String text) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// Filtering finishes asynchronously; the listener sets the flag once results are
		// published, and waitUntil polls it.
		adapter.getFilter().filter(text, count -> done.set(true));
		StandIn.waitUntil(done::get);
	}
}
