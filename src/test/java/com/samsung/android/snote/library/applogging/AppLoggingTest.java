/*
 * Checks that AppLogging and AppLoggingV2 write rows to the usage-log provider registered at its
 * authority, but only when the shadow package manager reports that provider's package at version
 * 2. rows() counts what was written, and the pairing test reads columns back in insertion order.
 */
package com.samsung.android.snote.library.applogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UsageLogProvider;

@RunWith(RobolectricTestRunner.class)
public class AppLoggingTest {
    private static final Uri LOG = Uri.parse("content://" + UsageLogProvider.AUTHORITY);
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(UsageLogProvider.class, UsageLogProvider.AUTHORITY);
    }

    /**
     * The logging code decides whether to write by looking up this package and its versionCode, so
     * the shadow install controls that check.
     */
    private void installProvider(int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = UsageLogProvider.PACKAGE;
        info.versionCode = version;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    private int rows() {
        try (Cursor cursor = mApp.getContentResolver().query(LOG, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void nothingIsLoggedWithoutAProviderOfVersionTwo() {
        // No package is installed yet; the check repeats below with version 1, and neither case
        // writes a row.
        AppLoggingV2.insertLog(mApp, "IF00");
        assertEquals(0, rows());
        installProvider(1);
        AppLoggingV2.insertLog(mApp, "IF00");
        assertEquals(0, rows());
    }

    @Test
    public void extraAndValueAreLoggedOnlyAsAPair() {
        installProvider(2);
        // The value is empty here, so the row's extra column stays null even though "mode" was
        // passed. In the next call both are present and both are stored.
        AppLogging.insertLog(mApp, "app", "IF01", "mode", "");
        AppLogging.insertLog(mApp, "app", "IF02", "mode", "grid");
        // Sorting by _id makes moveToFirst land on the IF01 row.
        try (Cursor cursor = mApp.getContentResolver().query(LOG, null, null, null, "_id")) {
            cursor.moveToFirst();
            assertEquals("app", cursor.getString(cursor.getColumnIndex("app_id")));
            assertEquals("IF01", cursor.getString(cursor.getColumnIndex("feature")));
            assertNull(cursor.getString(cursor.getColumnIndex("extra")));
            cursor.moveToNext();
            assertEquals("mode", cursor.getString(cursor.getColumnIndex("extra")));
            assertEquals("grid", cursor.getString(cursor.getColumnIndex("value")));
        }
    }
}
