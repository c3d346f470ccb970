/*
 * Records app feature usage by inserting a row into a content provider, but only when the provider
 * package is installed with a version code of 2 or higher. The two-argument insertLog fills in the
 * caller's package name as the app id, passes no extra or value, and delegates to the
 * five-argument form. That form first asks getVersionOfContextProviders for the installed version
 * and then builds and inserts the row.
 */
package com.samsung.android.snote.library.applogging;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.samsung.android.snote.library.log.Log;

public class AppLogging
{
    /**
     * Insert log about a app feature. The feature item does not have any values.
     *  
     * @param context Application context
     * @param feature Usage feature item.
     */
    public static void insertLog(Context context, String feature)
    {
        insertLog(context, context.getPackageName(), feature, null, null);
    }
    
    /**
     * Nothing is written when the provider is missing (version -1) or older than 2. Any exception
     * from the insert is logged and swallowed, so callers never see a failure.
     */
    public static void insertLog(Context context, String appName, String feature, String extra, String value)
    {
        int versionOfCP = getVersionOfContextProviders(context);
        
        if (versionOfCP >= 2)
        {
            Uri cpURI = Uri.parse("content://com.samsung.android.providers.context.log.use_app_feature_survey");
            
            try
            {
                ContentResolver conResolver = context.getContentResolver();
                ContentValues cValues = new ContentValues();
    
                cValues.put("app_id", appName);
                cValues.put("feature", feature);
                // extra and value are stored only as a pair. If either is null or empty, both are
                // left out and the row holds just app_id and feature.
                if ((extra != null && !extra.isEmpty()) && (value != null && !value.isEmpty()))
                {
                    cValues.put("extra", extra);
                    cValues.put("value", value);    
                }
                
                conResolver.insert(cpURI, cValues);
                Log.d("AppLogging","ContextProvider insertion operation is performed.");
            }
            catch (Exception e)
            {
                Log.e("AppLogging","Error while using the ContextProvider");
                Log.e("AppLogging",e.toString());
            }
        }
    }
    
    private static int getVersionOfContextProviders(Context c)
    {
        PackageManager packageManager = c.getPackageManager();
        // -1 stays the result when the package is not found, and that fails the >= 2 check in
        // insertLog.
        int version = -1;
        
        try
        {
            PackageInfo pInfo = packageManager.getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA);
            version = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d("AppLogging","[SW] Could not find ContextProvider");
        }
        
        return version;
    }
}
