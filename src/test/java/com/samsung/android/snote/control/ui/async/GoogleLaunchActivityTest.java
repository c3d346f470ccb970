/*
 * Drives GoogleLaunchActivity under Robolectric by setting the shadow application's permission
 * grants before or after launch, then checking what the activity requests or starts. Request code
 * 255 asks for the accounts permission, 256 for the provider permission, and 10 starts the account
 * chooser limited to Google accounts. The later tests feed permission and chooser results back
 * through onRequestPermissionsResult and receiveResult, then check the dialog, the settings
 * screen, the import screen and finishing. setUp runs before each launch to register the system
 * chooser component, and tearDown dismisses the static permission dialog so that no dialog
 * outlives its test.
 */
package com.samsung.android.snote.control.ui.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.samsung.android.snote.library.utils.PermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleLaunchActivityTest {
    /**
     * Index 0 is the accounts permission and indexes 1 and 2 are the provider read and write
     * permissions. Tests grant all of them, or only index 0, to choose which request the activity
     * makes at launch.
     */
    static final String[] PERMISSIONS = { Manifest.permission.GET_ACCOUNTS,
            "samsung.android.snoteprovider.permission.READ", "samsung.android.snoteprovider.permission.WRITE" };

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The device's account chooser.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "android.accounts.ChooseTypeAndAccountActivity"));
    }

    @After
    public void tearDown() {
        // permissionDlg is a static field on PermissionUtil, so a dialog shown in one test stays
        // referenced after it ends.
        if (PermissionUtil.permissionDlg != null) {
            PermissionUtil.permissionDlg.dismiss();
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its launch-time permission
     * check has already run when get() returns.
     */
    private ActivityController<GoogleLaunchActivity> launch() {
        return Robolectric.buildActivity(GoogleLaunchActivity.class).setup();
    }

    @Test
    public void withoutAccountsPermissionItIsRequested() {
        // Nothing is granted, so the first request at launch is for GET_ACCOUNTS with code 255.
        ShadowActivity activity = shadowOf(launch().get());
        assertEquals(255, activity.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.GET_ACCOUNTS, activity.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void grantedPermissionsOpenTheAccountChooserForGoogleAccounts() {
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        // With all three permissions granted, no request is made and the chooser is started at
        // once.
        ShadowActivity.IntentForResult chooser = shadowOf(launch().get()).getNextStartedActivityForResult();
        assertEquals(10, chooser.requestCode);
        assertEquals("com.google", chooser.intent.getStringArrayExtra("allowableAccountTypes")[0]);
    }

    @Test
    public void grantingTheRequestOpensTheChooser() {
        GoogleLaunchActivity activity = launch().get();
        // The grant is applied to the shadow application before the callback, as on a device,
        // where the callback only reports a state that has already changed.
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(255, new String[] { PERMISSIONS[0] }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void grantingTheProviderPermissionOpensTheChooser() {
        shadowOf(mApp).grantPermissions(PERMISSIONS[0]);
        GoogleLaunchActivity activity = launch().get();
        // Only the accounts permission is granted, so the activity moves on to the provider
        // permission under code 256 instead of opening the chooser.
        assertEquals(256, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(256, new String[] { PERMISSIONS[1] }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void permanentDenialShowsTheProhibitionDialog() {
        GoogleLaunchActivity activity = launch().get();
        // The denial arrives without any grant on the application, and the test name treats it as
        // permanent; the activity answers with PermissionUtil's dialog rather than asking again.
        activity.onRequestPermissionsResult(255, new String[] { PERMISSIONS[0] }, new int[] { PackageManager.PERMISSION_DENIED });
        AlertDialog dialog = PermissionUtil.permissionDlg;
        assertTrue(dialog.isShowing());
        // The queue is cleared so that the next started activity read below can only be the one
        // launched by the button.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the main looper must
        // idle before the click's effects are visible.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.samsung.android.snoteextended", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenAccountOpensTheImportScreen() {
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        GoogleLaunchActivity activity = launch().get();
        Intent result = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        // receiveResult matches this intent to the earlier startActivityForResult call and
        // delivers RESULT_OK with the chosen account to the activity.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleDriveSyncFragment.class.getName(), started.getComponent().getClassName());
        // SyncMode 1 marks an import, and the chooser's whole result intent travels on as
        // EXTRA_INTENT, so its account name must survive the hop.
        assertEquals(1, started.getIntExtra("SyncMode", 0));
        Intent forwarded = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(forwarded);
        assertEquals("user@example.com", forwarded.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledChooserCloses() {
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        GoogleLaunchActivity activity = launch().get();
        // A cancelled chooser delivers null data, and the activity must still finish.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
