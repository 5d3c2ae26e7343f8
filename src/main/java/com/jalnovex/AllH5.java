/*
 * Holds page URL prefixes; the adapters append an item's nid to music.
 */
package com.jalnovex;

public class AllH5 {
	public static String music="http://www.app-server.example/index.php/Home/App/main/id/";
	public static String banaer="http://www.app-server.example/index.php/Home/App/main/id/";
	

}
