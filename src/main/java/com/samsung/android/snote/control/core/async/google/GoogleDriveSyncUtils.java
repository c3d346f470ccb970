/*
 * Maps a Drive folder name to a local directory under the SnoteData folder on external storage,
 * and checks whether a Wi-Fi or mobile connection can be used. isNetworkAvailable asks
 * isNetworkAvailableType about Wi-Fi first and queries mobile only when Wi-Fi is not up.
 */
package com.samsung.android.snote.control.core.async.google;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class GoogleDriveSyncUtils
{
    /**
     * Evaluated once when the class loads, so every path built here uses the storage directory
     * reported at that moment.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String SNOTE_DEAULT_LOACAL_PATH = SDCARD_PATH + "/SnoteData/";

    /**
     * A null folder gives the root "<sdcard>/SnoteData/"; "Work" gives "<sdcard>/SnoteData/Work/".
     * Both results end with a slash.
     */
    public static String getPathDriveToLocal(final String folderPath)
    {
        String mLocalPath = null;

        if (folderPath == null)
        {
            mLocalPath =  SDCARD_PATH + "/SnoteData/";
        }
        else {
            mLocalPath =  SDCARD_PATH + "/SnoteData/" + folderPath + "/";
        }

        return mLocalPath;

    }

    static public boolean isNetworkAvailable(Context ctx)
    {
        boolean bIsAvailableWifi = false;
        boolean bIsAvailable3G = false;

        bIsAvailableWifi = isNetworkAvailableType(ctx, ConnectivityManager.TYPE_WIFI);
        if (!bIsAvailableWifi)
        {
            bIsAvailable3G = isNetworkAvailableType(ctx, ConnectivityManager.TYPE_MOBILE);
        }

        return ( bIsAvailableWifi || bIsAvailable3G);
    }


    /**
     * True only when info for that type exists and reports both available and
     * connected-or-connecting; a missing service, null info or any exception gives false.
     */
    private static boolean isNetworkAvailableType(Context ctx, int nConnectivityManagerType)
    {
        boolean bIsAvailable = false;
        NetworkInfo ni = null;

        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null)
        {
            try
            {
                ni = connectivity.getNetworkInfo(nConnectivityManagerType);
                if ( ni != null )
                {
                    if (ni.isAvailable() && ni.isConnectedOrConnecting())
                    {
                        bIsAvailable = true;
                    }
                }
            }
            catch (Exception ex) {ex.printStackTrace();}
        }

        return ( bIsAvailable);
    }
}
