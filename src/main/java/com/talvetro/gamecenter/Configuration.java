/*
 * Gives the display density from the context's resources; at 2.0, 10 dp is 20 px.
 */
package com.talvetro.gamecenter;

import android.content.Context;

public class Configuration {
	/**
	 * 屏幕密度（dp 转 px）
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
