/*
 * Tests AccountActivity's sign-up, login and password-reset forms against the StandIn server,
 * which setUp starts and tearDown stops for each test. Every test first makes a user with
 * StandIn.newUser, then opens the activity and picks the form fragment out of the support fragment
 * manager. submit fills the email and password fields and taps the form's button. The tests then
 * follow the dialogs the app shows, read through ShadowAlertDialog's latest dialog: the sign-up
 * confirmation, a ProgressDialog while a request runs, and a message dialog with the answer.
 * Server state is checked with direct requests to StandIn.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.fragments.LoginFragment;
import com.pelmemex.shopalerts.fragments.SignUpFragment;
import com.pelmemex.shopalerts.models.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
	/**
	 * Set by open, or directly in the last test; fragment looks up fragments through it.
	 */
	private AccountActivity activity;

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void signUpMakesTheUserAnAccountAndRefusesATakenEmail() throws Exception {
		// The sign-up must attach the account to this same user, which the direct login below
		// checks by comparing ids.
		String userId = StandIn.newUser();
		Fragment signUp = open(SignUpFragment.class);

		submit(signUp, R.id.btnSignUp, "ana@example.com", "secret1");
		// Yes on the confirmation dialog sends the sign-up.
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// True once the latest dialog is not a showing ProgressDialog, meaning the sign-up request
		// has finished.
		StandIn.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A login made straight to the server shows that the account exists with this password and
		// belongs to userId.
		JSONObject login = new JSONObject(StandIn.request("POST", "shopalerts/app/login?email=ana@example.com&password=secret1"));
		assertEquals(userId, String.valueOf(login.getLong("user_id")));

		// The same email with another password must be refused by the server.
		submit(signUp, R.id.btnSignUp, "ana@example.com", "other12");
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitForMessage().contains("An account with this email already exists"));
	}

	@Test
	public void logInWithTheAccountPasswordOnly() throws Exception {
		String accountId = StandIn.newUser();
		StandIn.request("POST", "shopalerts/app/create_account?user_id=" + accountId + "&email=bo@example.com&password=secret1");
		// A second user is made after the account's, so the account's id is not the last one
		// newUser gave.
		StandIn.newUser();
		Fragment login = open(LoginFragment.class);

		// An empty email is refused with a toast before any ProgressDialog is shown.
		submit(login, R.id.btnLogin, "", "secret1");
		assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		// Right email with the wrong password: the server's refusal reaches the message dialog.
		submit(login, R.id.btnLogin, "bo@example.com", "wrong");
		assertTrue(waitForMessage().contains("Wrong password"));

		submit(login, R.id.btnLogin, "bo@example.com", "secret1");
		// A successful login shows no message to read, so the test waits for the shared user to
		// take the account's id.
		StandIn.waitUntil(() -> accountId.equals(User.sharedUser().getUserId()));
	}

	@Test
	public void resetPasswordOfAnAccount() throws Exception {
		String accountId = StandIn.newUser();
		StandIn.request("POST", "shopalerts/app/create_account?user_id=" + accountId + "&email=bo@example.com&password=secret1");
		// The reset link lives as a ClickableSpan in the text, so the test clicks the span itself
		// rather than the view.
		TextView reset = (TextView) open(LoginFragment.class).getView().findViewById(R.id.tvPasswordReset);

		Spanned text = (Spanned) reset.getText();
		// The first ClickableSpan over the whole text is taken as the reset link.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(reset);
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.etResetEmail)).setText("bo@example.com");
		clickButton(ask, DialogInterface.BUTTON_POSITIVE);

		// The reset shows no progress dialog: the answer's dialog replaces the one that asked.
		StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		assertTrue(waitForMessage().contains("Please check your email for the password reset instructions"));
	}

	@Test
	public void signUpShowsTheTrimmedEmailItSends() throws Exception {
		StandIn.newUser();
		Fragment signUp = open(SignUpFragment.class);

		submit(signUp, R.id.btnSignUp, " cy@example.com ", "secret1");
		// The confirmation shows the email trimmed and set off by blank lines, so the spaces typed
		// around it are gone.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("\n\ncy@example.com\n\n"));
	}

	@Test
	public void answersThatComeAfterTheScreenIsLeftShowNoDialog() throws Exception {
		String accountId = StandIn.newUser();
		StandIn.request("POST", "shopalerts/app/create_account?user_id=" + accountId + "&email=bo@example.com&password=secret1");
		// The controller is kept so the screen can be destroyed while both requests are still out.
		ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class).setup();
		activity = screen.get();
		Fragment signUp = fragment(SignUpFragment.class);
		Fragment login = fragment(LoginFragment.class);

		// Sent as the confirmation's Yes does, with no turn of the main looper before the screen goes.
		submit(signUp, R.id.btnSignUp, "bo@example.com", "other12");
		((SignUpFragment) signUp).submitSignUp();
		// The login that follows shows a dialog, which is kept to compare against at the end.
		submit(login, R.id.btnLogin, "bo@example.com", "wrong");
		final AlertDialog loggingIn = ShadowAlertDialog.getLatestAlertDialog();
		final View signUpButton = signUp.getView().findViewById(R.id.btnSignUp);
		final View loginButton = login.getView().findViewById(R.id.btnLogin);
		// The activity is destroyed right after both requests are sent.
		screen.pause().stop().destroy();

		// Each answer ends by turning its button back on.
		StandIn.waitUntil(() -> signUpButton.isEnabled() && loginButton.isEnabled());
		// The latest dialog is still the one shown when the login was sent, so neither late answer
		// opened a dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == loggingIn);
	}

	/**
	 * Builds and sets up a fresh AccountActivity, replaces the field with it, and returns the
	 * shown fragment of the given type.
	 */
	private Fragment open(Class<? extends Fragment> cls) {
		activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
		return fragment(cls);
	}

	private Fragment fragment(Class<? extends Fragment> cls) {
		// The first fragment that is an instance of the class is returned; if none is held, the
		// test fails.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not shown");
	}

	/**
	 * Sets both fields and then taps the button; the main looper is not idled here, so work the
	 * click posts waits for the caller.
	 */
	private void submit(Fragment form, int button, String email, String password) {
		((TextInputLayout) form.getView().findViewById(R.id.ilEmail)).getEditText().setText(email);
		((TextInputLayout) form.getView().findViewById(R.id.ilPassword)).getEditText().setText(password);
		form.getView().findViewById(button).performClick();
	}

	private void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the click posted to the main thread before the caller looks at dialogs.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The message of the dialog that follows the progress dialog. */
	private String waitForMessage() throws Exception {
		// Only the ProgressDialog type is checked: whatever dialog replaces it is read, and the
		// wait goes on while the latest dialog is still a ProgressDialog.
		StandIn.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
