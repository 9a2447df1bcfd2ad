/*
 * Holds the compile-time debug flag that ScannerView and DecodeThread fold into their own DEBUG
 * constants.
 */
package com.lee.android.app.barcode;

public class Configuration {
	public static final boolean DEBUG = true;
}
