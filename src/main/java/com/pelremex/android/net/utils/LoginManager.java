/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelremex.android.net.utils;

public class LoginManager {
}
