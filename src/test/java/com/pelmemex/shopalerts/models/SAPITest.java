/*
 * Checks that the home-data JSON parser yields the fields the home screen reads. It covers numeric
 * conversion, nested actions, filter sections, id and name pairs, and what an unknown value, a
 * JSON null or an absent key becomes.
 */
package com.pelmemex.shopalerts.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class SAPITest {

	@Test
	public void homeDataResponseGivesWhatTheHomeScreenReads() throws Exception {
		// The payload mixes edge cases: a fractional like count, an unknown action type, a null
		// first name and no "malls" key.
		SAPI.HomeDataResponse r = SAPI.HomeDataResponse.fromJson(new JSONObject("{"
				+ "\"deals\":[{\"deal_id\":7,\"retailer_id\":3,\"title\":\"Half off\",\"liked_by_current_user\":true,"
				+ "\"num_likes\":2.9,\"link_action\":{\"action_type\":20,\"deal_id\":7}}],"
				+ "\"retailers\":[{\"retailer_id\":3,\"name\":\"Corner Shop\",\"logo_url\":\"/img/3.png\"}],"
				+ "\"filters\":[{\"title\":\"Saved\",\"deal_criteria\":\"likedByCurrentUser\","
				+ "\"sections\":[{\"name\":\"Today\",\"deal_ids\":[7]}]}],"
				+ "\"nearby_mall_ids_and_names\":[[4,\"Town Mall\"]],"
				+ "\"action\":{\"action_type\":99,\"url\":\"x\"},\"action_delay_sec\":1.5,"
				+ "\"cache_expiration_sec\":1700000000,\"user\":{\"user_id\":11,\"first_name\":null}}"));

		assertEquals(1, r.deals.size());
		SAPI.Deal deal = r.deals.get(0);
		assertEquals(Long.valueOf(7), deal.dealId);
		assertEquals("Half off", deal.title);
		assertTrue(deal.likedByCurrentUser);
		// 2.9 comes back as 2, so the count is truncated, not rounded.
		assertEquals(Long.valueOf(2), deal.numLikes);
		// action_type 20 maps to NAVTODEAL.
		assertEquals(SAPI.ActionType.NAVTODEAL, deal.linkAction.actionType);
		assertEquals("Corner Shop", r.retailers.get(0).name);
		assertEquals("likedByCurrentUser", r.filters.get(0).dealCriteria);
		assertEquals(Long.valueOf(7), r.filters.get(0).sections.get(0).dealIds.get(0));
		// Each [id, name] array becomes an object with a name field.
		assertEquals("Town Mall", r.nearbyMallIdsAndNames.get(0).name);
		// Type 99 matches no action type, so parsing leaves actionType null instead of failing.
		assertNull(r.action.actionType);
		assertEquals(1.5, r.actionDelaySec, 0);
		assertEquals(Long.valueOf(11), r.user.userId);
		// A JSON null reaches the field as Java null, not as the string "null".
		assertNull(r.user.firstName);
		// An absent key leaves the list null, not empty.
		assertNull(r.malls);
	}
}
