/*
 * Stand-in for the device's private mode service, which stock Android lacks. A device without
 * private mode has no private storage folder.
 */
package com.samsung.android.privatemode;

import android.content.Context;

public class PrivateModeManager {
    public static String getPrivateStorageDir(Context context) {
        return null;
    }
}
