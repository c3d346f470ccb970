package com.samsung.android.snote.library.log;

import android.os.Build;

public class LogConfigManager {

    private static boolean sEngBuildOnly = false;
    private static boolean sIsEnabled = false;

    static {
        // Check user or eng build
        if ("eng".equals(Build.TYPE)) {
            sEngBuildOnly = true;
            sIsEnabled = true;
        }

        //For debugging please make sure that
        // sIsEnabled is set to TRUE
        sIsEnabled = true;
    }

    /**
     * Log checks this before every d and e call. When it returns false, nothing is printed.
     */
    public static boolean isEnabledLog() {
        return sIsEnabled;
    }
}
