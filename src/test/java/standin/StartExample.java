/*
 * Wires local services into one Robolectric test, then lets the app run its own flow from the
 * launch activity to the sync screen. The order matters. The Drive URL, the AsyncTask executor,
 * both providers, the version-2 log package, the chooser component, the account with its token and
 * the permissions must all exist before GoogleLaunchActivity is built. The chooser's result then
 * yields the intent that opens GoogleDriveSyncFragment. Idling the main looper lets the screen's
 * loading finish before its list rows are read and printed.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.snote.control.core.async.google.GoogleDriveSyncManager;
import com.samsung.android.snote.control.ui.async.GoogleDriveSyncFragment;
import com.samsung.android.snote.control.ui.async.GoogleLaunchActivity;
import com.samsung.android.snoteextended.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * The start: does the host's part only. It serves a folder as Google Drive, registers the notes
 * and usage-log providers, adds a Google account with a token, grants the permissions, launches
 * GoogleLaunchActivity, answers the account chooser and prints the rows GoogleDriveSyncFragment
 * lists. The folder is -Ddrive.folder=..., by default the sample beside the Drive stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // The default path is relative to the JVM's working directory.
        File folder = new File(System.getProperty("drive.folder", "stubs/standin/sample"));
        DriveServer server = new DriveServer(folder);
        // GoogleDriveSyncManager reads the Drive root URL from this system property, so it must be
        // set before the sync screen starts.
        System.setProperty(GoogleDriveSyncManager.DRIVE_ROOT_URL_SETTING, server.start());
        // AsyncTask background work now runs on the calling thread, so the only work left for the
        // idle() below is whatever is posted back to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(NoteProvider.class, NoteProvider.AUTHORITY);
        Robolectric.setupContentProvider(UsageLogProvider.class, UsageLogProvider.AUTHORITY);
        PackageInfo usageLog = new PackageInfo();
        usageLog.packageName = UsageLogProvider.PACKAGE;
        // AppLoggingV2 writes nothing unless the log package reports version 2.
        usageLog.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(usageLog);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "android.accounts.ChooseTypeAndAccountActivity"));
        Account account = new Account("user@example.com", "com.google");
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(account);
        // The token is stored under the full "oauth2: ..." scope string as its type, which
        // GoogleAuthUtil.getToken peeks for. Without it, getToken throws
        // UserRecoverableAuthException.
        accounts.setAuthToken(account, "oauth2: https://www.googleapis.com/auth/drive", "token");
        // WRITE_EXTERNAL_STORAGE is granted beyond the three permissions the launch activity asks
        // for.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, "samsung.android.snoteprovider.permission.READ",
                "samsung.android.snoteprovider.permission.WRITE", Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ShadowActivity launcher = shadowOf(Robolectric.setupActivity(GoogleLaunchActivity.class));
        // With every permission already granted, launching starts the chooser at once, so this
        // intent exists.
        Intent chooser = launcher.getNextStartedActivityForResult().intent;
        launcher.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
        // The launcher's next started intent carries SyncMode and the forwarded account, and
        // building the screen from it gives the screen the same extras as a real hand-off.
        GoogleDriveSyncFragment screen = Robolectric.buildActivity(GoogleDriveSyncFragment.class, launcher.getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.findViewById(R.id.googledrive_listView);
        System.out.println("Google Drive (" + folder.getAbsolutePath() + "), " + list.getCount() + " rows:");
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a new row for each index.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.textViewListViewItemName)).getText() + "\t"
                    + ((TextView) row.findViewById(R.id.textViewListViewItemDate)).getText());
        }
        server.stop();
    }
}
