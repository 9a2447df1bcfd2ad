package com.lee.android.app.cache;

import com.lee.android.Configuration;

public final class BuildConfig {

    public static final boolean DEBUG = true & Configuration.DEBUG;

    private BuildConfig() {
    }
}//class end
