package com.pelmemex.shopalerts.helpers;

import android.content.Intent;
import android.net.Uri;

import com.pelmemex.shopalerts.models.User;

/**
 * Intent for writing an email in the user's mail app.
 */
public class EmailIntent {

	public static Intent get(String to, String subject, String body) {
		// ACTION_SENDTO with a mailto: URI limits the choice to email apps. The address is placed
		// in the URI as given.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	// Appended to support emails: the app, device and OS strings the app also sends as headers,
	// and the user id, so support can tell which build and account the mail is about.
	public static String getDefaultEmailSignature() {
		// Starts with two blank lines so the signature sits below whatever the user writes.
		return String.format("\n\n-----\nApp: %s\nDevice: %s\nOS: %s\nUser: %s",
				Utils.getXAppString(), Utils.getXModelString(), Utils.getXSysString(),
				User.sharedUser().getUserId());
	}
}
