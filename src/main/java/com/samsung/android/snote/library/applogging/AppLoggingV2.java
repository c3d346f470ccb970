package com.samsung.android.snote.library.applogging;

import android.content.Context;

import com.samsung.android.snote.library.log.Log;

public class AppLoggingV2 {
    /**
     * Insert log about a app feature. The feature item does not have any values.
     *  
     * @param context Application context
     * @param feature Usage feature item.
     */
    public static void insertLog(Context context, String feature){
        Log.d("AppLoggingV2","Start logging : " + feature);
        // A debug line is written first. Then the log goes out with the package name as app_id and
        // no extra or value.
        AppLogging.insertLog(context, feature);
    }
}
