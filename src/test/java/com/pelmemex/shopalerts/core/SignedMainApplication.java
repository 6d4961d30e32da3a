package com.pelmemex.shopalerts.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * The app as a device runs it: installed from a signed package, with a native library folder.
 * Robolectric's package manager gives the package no signatures, which Utils.isDebugBuild reads
 * at start, and no native library folder, which Fresco's SoLoader reads at start.
 */
public class SignedMainApplication extends MainApplication {
	@Override
	public void onCreate() {
		// Both values are set before super.onCreate because MainApplication reads them there.
		shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c3d") };
		getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
		super.onCreate();
	}
}
