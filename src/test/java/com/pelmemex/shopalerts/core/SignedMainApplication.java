package com.pelmemex.shopalerts.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * The app as a device runs it: installed from a signed package. Robolectric's package manager
 * gives the package no signatures, which Utils.isDebugBuild reads at start.
 */
public class SignedMainApplication extends MainApplication {
	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c3d") };
		super.onCreate();
	}
}
