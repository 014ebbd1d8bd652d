package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an installed game by its package name.
 */
final class PackageStarter {

	static void startPackage(String packageName, Context context) {
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (null != intent) {
			context.startActivity(intent);
		}
	}
}
