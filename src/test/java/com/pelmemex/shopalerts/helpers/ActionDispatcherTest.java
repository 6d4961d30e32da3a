/*
 * Checks that ActionDispatcher turns each server action, parsed by SAPI.Action.fromJson, into the
 * expected effect on a Robolectric activity. The effect can be starting one of the app's screens
 * with extras, handing an intent to another app, showing a dialog, or only updating shared state
 * and pinging a tracking URL. Every action goes through run, which dispatches it, drains the main
 * looper and takes the next started activity from the shadow's queue, so assertions consume
 * started activities in order. setUp brings up StandIn with a fresh user and loaded home data
 * before building the activity, and tearDown stops StandIn again.
 */
package com.pelmemex.shopalerts.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.DealActivity;
import com.pelmemex.shopalerts.activities.ImageActivity;
import com.pelmemex.shopalerts.activities.InviteActivity;
import com.pelmemex.shopalerts.activities.MallActivity;
import com.pelmemex.shopalerts.activities.RetailerActivity;
import com.pelmemex.shopalerts.activities.SimpleWaterfallActivity;
import com.pelmemex.shopalerts.activities.WebViewActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.models.SAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {
	private String base;
	private String userId;
	/**
	 * Plain activity that every action is dispatched from; the intents it starts are read back
	 * from its shadow.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		base = StandIn.start();
		userId = StandIn.newUser();
		// Home data is loaded before any action runs; the retailer, mall and deal actions below
		// pass only ids and expect full objects back in the extras.
		StandIn.loadHomeData(userId);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	/** Runs the action as the server sends it and returns the activity it started, if any. */
	private Intent run(String json) throws Exception {
		// The JSON literals use single quotes, which org.json's JSONObject parser accepts.
		ActionDispatcher.from(activity).run(SAPI.Action.fromJson(new JSONObject(json)));
		// Dispatch may post work to the main looper, so it is drained before looking for a started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent from the queue, so each call returns only what
		// this action started, and null when it started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Registers an outside component that answers ACTION_VIEW for the given schemes; until this
	 * runs, the package manager resolves no handler and the URL and map actions take their
	 * no-handler paths.
	 */
	private void installViewer(String... schemes) {
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit startActivity only matches filters that carry CATEGORY_DEFAULT, so without it
		// the viewer would never resolve.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes) {
			filter.addDataScheme(scheme);
		}
		// The component must be known to the package manager before a filter can be attached to
		// it.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	@Test
	public void screenActionsStartTheirActivityWithItsExtras() throws Exception {
		Intent web = run("{'action_type':1,'url':'shopalerts/app/terms','title':'Terms of use'}");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(base + "shopalerts/app/terms", web.getStringExtra("url"));
		assertEquals("Terms of use", web.getStringExtra("title"));
		// The default passed is true, so reading false proves the dispatcher wrote false
		// explicitly rather than leaving the extra out.
		assertFalse(web.getBooleanExtra("zoom_enabled", true));

		Intent image = run("{'action_type':2,'url':'img/64x48/e53935.png'}");
		// The started intent is fed to a real ImageActivity to show the image actually loads from
		// the server, not only that the URL was passed.
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
		final ImageView photo = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// Picasso hands decoded images over in batches on a delay, so the clock has to move on.
		StandIn.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return photo.getDrawable() != null;
		});

		Intent waterfall = run("{'action_type':4,'title':'Hot deals','deal_ids':[100,105]}");
		// Deal ids travel as a long array extra; the activity passes them on to its fragment as an
		// ArrayList<Long> under "deal_ids", whose toString gives "[100, 105]".
		assertArrayEquals(new long[] {100, 105}, waterfall.getLongArrayExtra("extra_deal_ids"));
		SimpleWaterfallActivity hot = Robolectric.buildActivity(SimpleWaterfallActivity.class, waterfall).setup().get();
		assertEquals("Hot deals", hot.getTitle());
		ArrayList<Long> shown = (ArrayList<Long>) hot.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getSerializable("deal_ids");
		assertEquals("[100, 105]", shown.toString());

		assertEquals("Greenleaf Grocers", ((SAPI.Retailer) run("{'action_type':5,'retailer_id':2}").getSerializableExtra("retailer")).name);
		assertEquals("Oak Hill Mall", ((SAPI.Mall) run("{'action_type':6,'mall_id':11}").getSerializableExtra("mall")).name);

		Intent invite = run("{'action_type':7,'invite_tracking_url':'track?src=invite','growth_hack_type':3}");
		assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
		assertTrue(invite.getBooleanExtra("extra_invite_single", false));
		// The default of 1 differs from the sent value 3, so a match shows the growth hack type
		// was copied over.
		assertEquals(3, invite.getIntExtra("extra_growth_hack_type", 1));
		assertEquals("track?src=invite", invite.getStringExtra("extra_tracking_url"));
		// Type 8 opens the same invite flow but must not carry the single flag at all, not merely
		// carry it as false.
		assertFalse(run("{'action_type':8,'growth_hack_type':3}").hasExtra("extra_invite_single"));

		for (String json : new String[] {"{'action_type':20,'deal_id':103}", "{'action_type':12,'deal_id':101}"}) {
			Intent deal = run(json);
			assertEquals(DealActivity.class.getName(), deal.getComponent().getClassName());
			// Types 20 and 12 both open DealActivity; the expected id is read from the same JSON,
			// so 103 and 101 each must come back as the deal object's id.
			assertEquals(new JSONObject(json).getLong("deal_id"), ((SAPI.Deal) deal.getSerializableExtra("extra_deal")).dealId.longValue());
		}
	}

	@Test
	public void handOffActionsSendTheirIntentOrFallBack() throws Exception {
		Intent sms = run("{'action_type':9,'message':'Join me on the app'}");
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertEquals("Join me on the app", sms.getStringExtra(Intent.EXTRA_TEXT));

		// With use_native the URL is handed on unchanged as the intent's data instead of being
		// resolved against base and shown in WebViewActivity.
		assertEquals("https://shop.example/a", run("{'action_type':1,'use_native':true,'url':'https://shop.example/a'}").getDataString());

		// With nothing that can open the URL or the map, the URL action runs its fallback and the map
		// action does nothing.
		Intent fallback = run("{'action_type':17,'url':'https://shop.example/b','fallback_action':{'action_type':1,'url':'shopalerts/app/terms'}}");
		assertEquals(WebViewActivity.class.getName(), fallback.getComponent().getClassName());
		assertNull(run("{'action_type':19,'address':'100 River Rd'}"));

		installViewer("https", "geo");
		// The fallback here points at 'x'; had it run, the started intent would target
		// WebViewActivity with no data string, so the matching URL shows the viewer was used.
		assertEquals("https://shop.example/b", run("{'action_type':17,'url':'https://shop.example/b','fallback_action':{'action_type':1,'url':'x'}}").getDataString());
		// When an address is given it becomes the percent-encoded query and lat/lng are ignored.
		assertEquals("geo:0,0?q=100%20River%20Rd", run("{'action_type':19,'address':'100 River Rd','lat':1,'lng':2}").getDataString());
		// Without an address the coordinates are written with six decimals, so 37.7793 becomes
		// 37.779300 and -122.4193 becomes -122.419300.
		assertEquals("geo:0,0?q=37.779300,-122.419300", run("{'action_type':19,'lat':37.7793,'lng':-122.4193}").getDataString());
	}

	@Test
	public void dialogActionsShowTheirDialog() throws Exception {
		String alert = "{'action_type':3,'title':'Pick one','description_text':'Today only',"
				+ "'alert_buttons':[{'text':'See the deal','action':{'action_type':20,'deal_id':100}},{'text':'Later'}],"
				+ "'dismiss_action':{'action_type':5,'retailer_id':1}}";
		run(alert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Two buttons give three rows, and the first button sits at position 1, so one row comes
		// before the buttons.
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		assertEquals("See the deal", ((TextView) dialog.getListView().getAdapter().getView(1, null, dialog.getListView())).getText());
		// Clicking the first button must both close the dialog and run that button's deal action.
		shadowOf(dialog).clickOnItem(1);
		assertFalse(dialog.isShowing());
		assertEquals(DealActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		run(alert);
		// Cancelling runs dismiss_action; the cancel listener is reached through a posted message,
		// so the looper is idled before checking for the retailer screen.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RetailerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		run("{'action_type':11}");
		// Only the "Rate " prefix of the title is checked.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Rate "));

		run("{'action_type':21,'title':'Fine print','description_text':'Not valid on gift cards.'}");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Fine print", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		run("{'action_type':18,'toast_content':'Added to your list'}");
		// The toast action shows a DialogFragment under the tag "toast" in the framework fragment
		// manager, and its whole view is a TextView holding the content.
		DialogFragment toast = (DialogFragment) activity.getFragmentManager().findFragmentByTag("toast");
		assertTrue(toast.getDialog().isShowing());
		assertEquals("Added to your list", ((TextView) toast.getView()).getText());
	}

	@Test
	public void handledActionsSetTheRefreshFlagAndPingTheirTrackingUrlUnhandledOnesDoNothing() throws Exception {
		// SharedData is a single shared instance, so the flag is cleared first; otherwise the
		// assertTrue below could pass on a value left over from earlier.
		SharedData.getInstance().setNeedsRefresh(false);
		// An unknown type starts nothing and ignores both its refresh flag and its tracking URL.
		assertNull(run("{'action_type':99,'home_data_needs_refresh':true,'tracking_url':'track?src=unknown'}"));
		assertFalse(SharedData.getInstance().getNeedsRefresh());

		assertNull(run("{'action_type':13,'home_data_needs_refresh':true,'tracking_url':'track?src=nonvisual'}"));
		assertTrue(SharedData.getInstance().getNeedsRefresh());
		StandIn.waitUntil(() -> StandIn.request("GET", "shopalerts/app/recorded_events").contains("\"src\":\"nonvisual\""));
		// Checked only once the later ping has been recorded, so the absence of the unknown
		// action's ping is not read too early.
		assertFalse(StandIn.request("GET", "shopalerts/app/recorded_events").contains("unknown"));

		assertNull(run("{'action_type':16,'mixpanel_token':'survey-token'}"));
		// The survey action identifies the current user to the Mixpanel instance for the given
		// token, so its people distinct id is the test user's id.
		assertEquals(userId, MixpanelAPI.getInstance(activity, "survey-token").getPeople().getDistinctId());
	}
}
