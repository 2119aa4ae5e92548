/*
 * Counts how many of a list of package names are installed, and reads the package name out of a
 * package uri.
 */
package com.evdario.soline.common.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Installed packages.
 */
public class UtilityPackage {

	/**
	 * How many of the named packages are installed on the device.
	 */
	public static final int getInstalled(Context context, String[] packages) {
		PackageManager manager = context.getPackageManager();
		int rtn = 0;

		// An empty array gives 0, and a name listed twice is counted twice.
		for (String name : packages) {
			try {
				// Flags 0 asks only for the basic record; a name that is not found throws, which
				// skips the increment below.
				manager.getPackageInfo(name, 0);
				rtn++;
			} catch (PackageManager.NameNotFoundException e) {
				// Not installed.
			}
		}

		return rtn;
	}

	/**
	 * The package name of a "package:" uri, as package broadcasts carry it. For example,
	 * package:com.example.app gives com.example.app.
	 */
	public static final String getName(Uri uri) {
		return uri.getSchemeSpecificPart();
	}
}
