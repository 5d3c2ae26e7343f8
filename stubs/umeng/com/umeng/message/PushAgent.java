/*
 * Stand-in for Umeng's push SDK, which no registry here serves: push is never reached, so the
 * device does not register and no callback is made.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
	}

	public void enable(IUmengRegisterCallback callback) {
	}
}
