package com.samsung.android.snote.control;

import android.app.Application;

/**
 * The application; getInstance serves as a Context where no other one is at hand.
 */
public class SnoteExtendedApp extends Application {
    private static SnoteExtendedApp sInstance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static SnoteExtendedApp getInstance() {
        return sInstance;
    }
}
