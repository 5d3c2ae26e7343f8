package com.util;

/**
 * 关于常量
 */
public class Constant {

	public static String version; // 版本号

	public static int lcdWidht;// 宽
	public static int lcdHeight;// 高

}
