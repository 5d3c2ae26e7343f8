/*
 * Application subclass whose static fields hold values shared across the app without an instance.
 */
package com.jalnovex;

import android.app.Application;

public class Myapolication  extends Application{
	public static String uname;
	public static int FIRST;//判断

}
