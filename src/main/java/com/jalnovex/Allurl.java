/*
 * Holds request URLs as public static strings that any code can read or reassign. url5 and url6
 * end with an empty mid parameter, so a value must be appended before use.
 */
package com.jalnovex;

public class Allurl  {
	public static String url1="http://www.app-server.example/index.php/home/api/newslist?mid=269";
	public static String url2="https://www.app-server.example/index.php/home/api/repass";
	public static String url3="https://www.app-server.example/index.php/home/api/pcode";
	public static String url4="https://www.app-server.example/index.php/home/api/reg";
	public static String url5="http://www.app-server.example/index.php/home/api/newslist?mid=";
	public static String url6="http://www.app-server.example/index.php/home/api/newslist?mid=";
	

}
