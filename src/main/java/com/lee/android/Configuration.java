package com.lee.android;

/**
 * Global debug switch. It is not final, and classes copy it into their own constants when they
 * load, so later changes don't reach them.
 */
public class Configuration {

	// for debug and release setting
	public static boolean DEBUG = false;
}
