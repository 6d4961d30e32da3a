/*
 * Shows a themed dialog whose title and message carry the app's name; only the positive button
 * acts, starting an ACTION_VIEW intent on the store page for the running package, and the negative
 * button has no listener, so tapping it just closes the dialog.
 */
package com.pelmemex.shopalerts.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.ui.ThemedAlertDialogBuilder;

/**
 * Asks the user to rate the app and, if they agree, opens the app's store listing.
 */
public class Rating {

	public static void prompt(final Activity activity) {
		new ThemedAlertDialogBuilder(activity)
				.setTitle("Rate " + MainApplication.appName())
				.setMessage("Enjoying " + MainApplication.appName() + "? Please take a moment to rate it in the store.")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The package name is read from the activity when the button is tapped, so
						// the page opened is for whichever package is installed.
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton("No thanks", null)
				.show();
	}
}
