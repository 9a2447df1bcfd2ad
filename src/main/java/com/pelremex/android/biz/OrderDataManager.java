/*
 * Declares a class with no fields or methods, so it holds no data and offers no calls.
 */
package com.pelremex.android.biz;

public class OrderDataManager {
	
}
