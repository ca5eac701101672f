/*
 * Process-wide mutable flags and values kept in static fields. isLS starts true, which hides
 * AdGateActivity's activation button and lets its start button run.
 */
package com.android.adgate;

public class AppFlags {
	public static boolean isLS = true;
	public static boolean DLstart = false;
	public static boolean DLfinish = false;
	public static boolean DLtimeout = false;
	public static boolean isNoFile = false;
	public static boolean isP = false;
	public static String FName = "";
	public static String VName = "";
	public static String WEBurl = "";
	public static int fileSize = 0;
	public static int downLoadFileSize = 0;
}
