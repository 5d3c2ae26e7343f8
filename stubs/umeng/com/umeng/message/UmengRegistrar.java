/*
 * Stand-in for Umeng's push SDK (see PushAgent): the device never registers, so it has no
 * registration id and the empty one is given.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
