package com.pelmemex.shopalerts.helpers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.models.SAPI;

import java.util.List;

/**
 * Intents for sharing text: a plain-text share, a deal share, and an SMS to chosen numbers.
 */
public class ShareIntent {

	public static Intent get(String message, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	// The deal's share text comes from the server (share_title); its title is the subject.
	public static Intent get(SAPI.Deal deal) {
		return get(deal.shareTitle, deal.title);
	}

	public static Intent get(String message, String subject, List<String> phoneNumbers) {
		// Numbers are joined with semicolons into one address, e.g. smsto:111;222 for two numbers.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", phoneNumbers)));
		// sms_body is the extra SMS apps read for the text.
		intent.putExtra("sms_body", message);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		return intent;
	}

	public static boolean deviceSupportsSms() {
		// SMS is taken as possible whenever the device has telephony.
		return MainApplication.sharedApplication().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
}
