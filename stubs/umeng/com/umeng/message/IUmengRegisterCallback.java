/*
 * Stand-in for Umeng's push SDK (see PushAgent): the callback for a device's registration.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
