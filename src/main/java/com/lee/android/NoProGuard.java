package com.lee.android;

/**
 * 
 * for proguard, the class that implements this interface should not be processed with proguard
 *
 */
public interface NoProGuard {
}
