/*
 * Lets the user pick a Google account and then opens the Drive sync screen. Once the account
 * permission and the notes-provider read and write permissions are all held, it opens the account
 * picker under request code 10. A successful pick starts the sync screen in mode 1 with the
 * picker's result, and this activity closes. A cancelled pick also closes it. For permission
 * request codes 255 and 256, a grant opens the picker; otherwise a dialog is shown or the activity
 * closes.
 */
package com.samsung.android.snote.control.ui.async;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.AccountPicker;
import com.samsung.android.snote.library.utils.PermissionUtil;
import com.samsung.android.snoteextended.R;

public class GoogleLaunchActivity extends Activity {

	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_google_launch);
		// The launching intent is kept so its IsTablet flag can be passed on after the picker
		// returns.
		intent = getIntent();

		if (PermissionUtil.grantedPermission(this, Manifest.permission.GET_ACCOUNTS) &&
				PermissionUtil.grantedPermission(this, "samsung.android.snoteprovider.permission.READ") &&
				PermissionUtil.grantedPermission(this, "samsung.android.snoteprovider.permission.WRITE")) {
			launchAccountChooser();
		}
	}

	public void launchAccountChooser() {
		String[] ACCOUNT_TYPE = new String[] { "com.google" };
		// Offers only Google accounts, and does not force the picker to appear.
		Intent addAccountIntent = AccountPicker.newChooseAccountIntent(null, null, ACCOUNT_TYPE, false, null, null, null, null);

		// The picker is started only if some activity can handle it; code 10 is matched in
		// onActivityResult.
		if (addAccountIntent.resolveActivity(getPackageManager()) != null) {
			try {
				startActivityForResult(addAccountIntent, 10);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 255:
		case 256: // the notes-provider permissions
			// Only the first result and permission are checked. If that permission was refused and
			// no rationale can be shown, a prohibition dialog explains it; otherwise the activity
			// closes.
			if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchAccountChooser();
			} else if (permissions.length > 0
				&& !shouldShowRequestPermissionRationale(permissions[0])) {
				PermissionUtil.showProhibitionDialog(this, permissions[0]);
			} else {
				finish();
			}
			break;
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:
				Intent googleSyncIntent = new Intent(GoogleLaunchActivity.this, GoogleDriveSyncFragment.class);
				// The picker's whole result intent is passed on, and SyncList is set to null.
				googleSyncIntent.putExtra(Intent.EXTRA_INTENT, data);
				googleSyncIntent.putExtra("SyncMode", 1);
				googleSyncIntent.putExtra("IsTablet", intent.getBooleanExtra("IsTablet", false));
				googleSyncIntent.putStringArrayListExtra("SyncList", null);
				startActivity(googleSyncIntent);
				finish();
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finish();
        }
    }
}
