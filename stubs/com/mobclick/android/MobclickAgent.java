package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK, which can't be had here: its calls record nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
