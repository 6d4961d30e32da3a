/*
 * Checks the main menu rows of HomeActivity against the server StandIn runs. The rows covered are
 * notification settings, contact us, send to friends by SMS or by share, rate us, and name and
 * email, plus a server action that opens the invite screen. setUp starts the server, makes a user,
 * builds the home screen and waits until SharedData holds that user. open taps a row, checks which
 * activity the tap starts and builds it from that intent. toggle taps a preference row by its
 * title. recorded and user read back what the server stored.
 */
package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.ContactUsActivity;
import com.pelmemex.shopalerts.activities.HomeActivity;
import com.pelmemex.shopalerts.activities.InviteActivity;
import com.pelmemex.shopalerts.activities.SettingsActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.location.GeoService;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {
	private String userId;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		userId = StandIn.newUser();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home data waits up to 2 s for a location fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The user ID in SharedData matches only once home data for this user has come back.
		StandIn.waitUntil(() -> Long.valueOf(userId).equals(SharedData.getInstance().user.userId));
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void notificationSwitchesSaveInvertedValuesAndNearbyStartsGeoService() throws Exception {
		// Making retailer 2 a favorite on the server adds a third row to the per-store list, which
		// has two rows without it, as failedNotificationSettingsAreRolledBack expects.
		StandIn.request("GET", "shopalerts/app/set_favorites?user_id=" + userId + "&fav_ret_ids=2");
		Activity settings = open(R.id.tvNotifications, SettingsActivity.class);
		PreferenceFragment general = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.flSettings);
		PreferenceFragment notif = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
		// The store rows come from the server after the screen opens, so the count is polled.
		StandIn.waitUntil(() -> notif.getPreferenceScreen().getPreferenceCount() == 3);

		toggle(general, "Favorite Stores");
		toggle(general, "Weekend Highlights");
		// Clearing started services first means the next started service can come only from the
		// Nearby Deals tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		toggle(general, "Nearby Deals");
		assertEquals(GeoService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		toggle(notif, "Oak Hill Mall");
		toggle(notif, "2");
		// Each switch starts on and a tap turns it off. The server stores this as the matching
		// disable_ flag set to true, or as the tapped mall and retailer 2 in the blacklists.
		StandIn.waitUntil(() -> {
			JSONObject u = user();
			return u.getBoolean("disable_daily_notification") && u.getBoolean("disable_weekend_notification") && u.getBoolean("disable_magic_notification")
					&& "[11]".equals(u.getJSONArray("mall_notif_blacklist").toString()) && "[2]".equals(u.getJSONArray("retailer_notif_blacklist").toString());
		});
	}

	@Test
	public void failedNotificationSettingsAreRolledBack() throws Exception {
		Activity settings = open(R.id.tvNotifications, SettingsActivity.class);
		PreferenceFragment general = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.flSettings);
		PreferenceFragment notif = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
		StandIn.waitUntil(() -> notif.getPreferenceScreen().getPreferenceCount() == 2);
		// Stopping the server once the rows have loaded makes every change fail.
		StandIn.stop();

		TwoStatePreference favorites = toggle(general, "Favorite Stores");
		TwoStatePreference nearby = toggle(notif, "Nearby Deals");
		TwoStatePreference mall = toggle(notif, "Oak Hill Mall");
		// Each tap unchecks its switch at once. After the requests fail, each switch goes back to
		// checked and the user in SharedData keeps its old values.
		assertFalse(favorites.isChecked() || nearby.isChecked() || mall.isChecked());
		StandIn.waitUntil(() -> favorites.isChecked() && nearby.isChecked() && mall.isChecked());
		assertFalse(SharedData.getInstance().user.disableDailyNotification || SharedData.getInstance().user.disableMagicNotification);
		assertTrue(SharedData.getInstance().user.mallNotifBlacklist.isEmpty());
	}

	@Test
	public void notificationSettingsLeftBeforeTheirDataArriveCloseQuietly() throws Exception {
		home.findViewById(R.id.tvNotifications).performClick();
		// The screen is created and started but never resumed, and its store list still holds only
		// its one initial row when it is torn down.
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).create().start();
		PreferenceFragment notif = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(R.id.container);
		assertEquals(1, notif.getPreferenceScreen().getPreferenceCount());
		settings.stop().destroy();

		// OkHttp runs calls on its dispatcher's executor. Once no thread there is active, the
		// settings request is over, and idling the main looper runs whatever it posted for the
		// destroyed screen. The test passes if none of that throws.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpClient.getOkHttpClient().getDispatcher().getExecutorService();
		StandIn.waitUntil(() -> requests.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contactUsRowOpensEmailWithSignature() throws Exception {
		Activity contact = open(R.id.tvContactUs, ContactUsActivity.class);
		ListView list = (ListView) contact.getFragmentManager().findFragmentById(R.id.container).getView();
		// Taps the second row of the contact list; the email it starts is checked below.
		list.performItemClick(null, 1, 0);

		Intent email = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:support@storefinch.example", email.getDataString());
		assertEquals("Want deals for these stores", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is the row's prompt, a blank line and a dashed line, then the app and user
		// lines; the user ID ends the text.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'd love to see deals for these stores: \n\n-----\nApp: a-"));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nUser: " + userId));
	}

	@Test
	public void sendToFriendsPicksContactsSendsSmsAndRecordsTheInvite() throws Exception {
		// With telephony present, invites go out by SMS; sendToFriendsWithoutSmsShares turns it
		// off to take the share path.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		addContact("Bo Lee", "(555) 123-4567");
		Activity invite = open(R.id.tvSendToFriends, InviteActivity.class);
		ListView list = (ListView) invite.getFragmentManager().findFragmentById(R.id.container).getView();
		// Contacts load after the screen opens, so the test waits for the one contact from
		// addContact.
		StandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		MenuItem send = shadowOf(invite).getOptionsMenu().getItem(0);
		// The send item's title counts the picked contacts, so one pick gives "Send (1)".
		assertEquals("Send (1)", send.getTitle());
		shadowOf(invite).clickMenuItem(send.getItemId());

		ShadowActivity.IntentForResult sms = shadowOf(invite).getNextStartedActivityForResult();
		assertEquals("smsto:(555) 123-4567", sms.intent.getDataString());
		assertEquals("Hey, you need to try this coupons app. Best deals ever! Download @ dealsapp.example/f/"
				+ SharedData.getInstance().user.shortId, sms.intent.getStringExtra("sms_body"));
		// RESULT_OK from the SMS screen makes the invite screen record a growth event with the
		// contact's number, then finish.
		shadowOf(invite).receiveResult(sms.intent, Activity.RESULT_OK, null);
		StandIn.waitUntil(() -> recorded("record_send_growth_event") != null);
		JSONObject params = recorded("record_send_growth_event");
		assertEquals("1", params.getString("hack"));
		assertEquals("1", params.getString("channel"));
		assertEquals("[{\"phone_number\":\"(555) 123-4567\"}]", params.getString("contacts_json"));
		assertTrue(invite.isFinishing());
	}

	@Test
	public void serverInviteSendsOnFirstPickWithItsHackTypeAndTrackingUrl() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		addContact("Bo Lee", "(555) 123-4567");
		// The action JSON carries the hack type and a tracking URL. The invite screen it starts is
		// built here from the intent the home screen started.
		ActionDispatcher.from(home).run(SAPI.Action.fromJson(new JSONObject(
				"{\"action_type\":7,\"growth_hack_type\":3,\"invite_tracking_url\":\"track?campaign=spring\"}")));
		Intent next = shadowOf(home).getNextStartedActivity();
		Activity invite = Robolectric.buildActivity(InviteActivity.class, next).setup().get();
		ListView list = (ListView) invite.getFragmentManager().findFragmentById(R.id.container).getView();
		StandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
		// Here one pick starts the SMS at once, with no send menu step.
		list.performItemClick(null, 0, 0);

		ShadowActivity.IntentForResult sms = shadowOf(invite).getNextStartedActivityForResult();
		// A cancelled SMS still records the invite.
		shadowOf(invite).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
		StandIn.waitUntil(() -> recorded("track") != null && recorded("record_send_growth_event") != null);
		assertEquals("3", recorded("record_send_growth_event").getString("hack"));
		JSONObject tracked = recorded("track");
		assertEquals("spring", tracked.getString("campaign"));
		assertEquals("ok", tracked.getString("status"));
		// The tracking call gets the campaign from the URL's query and status "ok". It also gets
		// the number with its non-digits dropped: "(555) 123-4567" becomes "5551234567".
		assertEquals("5551234567", tracked.getString("invited_phone_numbers"));
	}

	@Test
	public void sendToFriendsWithoutSmsShares() {
		// Without telephony the row starts a plain share intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		home.findViewById(R.id.tvSendToFriends).performClick();

		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Check out this coupons app!", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("www.dealsapp.example/get"));
	}

	@Test
	public void rateUsOpensTheStoreListing() {
		home.findViewById(R.id.tvRateUs).performClick();
		// The row first asks for confirmation; the positive button opens the store listing for
		// this package.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("?id=" + home.getPackageName()));
	}

	@Test
	public void savedNameAndEmailReachServerAndMenu() throws Exception {
		TextView email = (TextView) home.findViewById(R.id.tvEmail);
		assertEquals("Set your email", email.getText().toString());
		email.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The save button is disabled while the fields are empty and enabled once both are filled.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		// The dialog view's first two children are the name and email fields, in that order.
		ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
		((EditText) fields.getChildAt(0)).setText("Ana Bell");
		((EditText) fields.getChildAt(1)).setText("ana@mail.example");
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Once saved, the email replaces the "Set your email" prompt in the menu, and the server
		// and SharedData hold both values.
		StandIn.waitUntil(() -> "ana@mail.example".equals(email.getText().toString()));
		assertEquals("Ana Bell", user().getString("first_name"));
		assertEquals("ana@mail.example", user().getString("email"));
		assertEquals("Ana Bell", SharedData.getInstance().user.firstName);
	}

	/**
	 * Taps a menu row, asserts that the intent it starts targets the expected activity, then
	 * builds that activity from the intent through setup and returns it.
	 */
	private Activity open(int menuItem, Class<? extends Activity> screen) {
		home.findViewById(menuItem).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Finds the row titled title in the root adapter, which lists the screen's preferences by
	 * position. It clicks that position as a tap on the list would and returns the switch, or
	 * throws AssertionError when no row matches.
	 */
	private static TwoStatePreference toggle(PreferenceFragment f, String title) {
		PreferenceScreen screen = f.getPreferenceScreen();
		ListAdapter items = screen.getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(((Preference) items.getItem(i)).getTitle())) {
				screen.onItemClick(null, null, i, 0);
				return (TwoStatePreference) items.getItem(i);
			}
		}
		throw new AssertionError("no switch " + title);
	}

	/** One contact with one phone number, as the device's contacts provider would list it. */
	private static void addContact(final String name, final String number) {
		// Registers a provider for the contacts authority that answers every query with a single
		// row.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(projection);
				// Values fill the caller's projection by position. Phone queries get the number
				// and the mobile type; other queries get an ID of 1, a lookup key and the name.
				// The app's columns must come in that order.
				c.addRow(uri.equals(Phone.CONTENT_URI) ? new Object[] {number, Phone.TYPE_MOBILE} : new Object[] {1, "lookup1", name});
				return c;
			}
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
	}

	/** The parameters of the last call of that name the server recorded, or null. */
	private static JSONObject recorded(String call) throws Exception {
		JSONArray events = new JSONObject(StandIn.request("GET", "shopalerts/app/recorded_events?call=" + call)).getJSONArray("events");
		return events.length() == 0 ? null : events.getJSONObject(events.length() - 1).getJSONObject("params");
	}

	/**
	 * The user object inside the server's home data for this user, which shows what the settings
	 * and the name dialog stored.
	 */
	private JSONObject user() throws Exception {
		return new JSONObject(StandIn.request("GET", "shopalerts/app/home_data?user_id=" + userId)).getJSONObject("user");
	}
}
