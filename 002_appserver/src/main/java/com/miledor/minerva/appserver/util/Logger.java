/*
 * Static console logging: errors go to stderr, test lines always go to stdout, and debug lines go
 * to stdout only while shouldLog is true.
 */
package com.miledor.minerva.appserver.util;

public class Logger {
	
	
	/**
	 * Starts false, so debug prints nothing by default.
	 */
	private static boolean shouldLog = false;
		
	public static void error(String tag,String msg)
	{
		System.err.println(msg);
	}
	
	/**
	 * Test output is always printed to stdout.
	 */
	public static void test(String tag,String msg)
	{
		System.out.println(tag + ":" + msg);
	}
	
	public static void debug(String tag,String msg)
	{
		
		if (shouldLog)
			System.out.println(tag + ":" + msg);
	}
	
	
}
