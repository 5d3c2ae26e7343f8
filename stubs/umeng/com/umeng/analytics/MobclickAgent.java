/*
 * Stand-in for Umeng's analytics SDK, which no registry here serves: the calls that the app
 * makes are accepted and nothing is counted or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String id) {
	}
}
