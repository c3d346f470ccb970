/*
 * Tests the transfers run from the Drive screen. Import downloads the checked notes and whole
 * folders into the note folder, and export uploads the chosen notes and the content of chosen
 * folders into the opened Drive folder. The clash dialog's rename, replace and cancel answers are
 * covered, with apply-to-all. The tests also cover failure reports, the usage-log row written
 * after an import, and the storage permission asked for before an import. Files are written
 * straight into the server folder and the note folder, then read back, and their "drive" or
 * "local" content shows which side won.
 */
package com.samsung.android.snote.control.ui.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.samsung.android.snote.library.utils.PermissionUtil;
import com.samsung.android.snoteextended.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import standin.UsageLogProvider;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTransferTest extends DriveTestSupport {

    /**
     * PermissionUtil keeps its dialog in a static field. Dismissing it after each test keeps one
     * test's dialog from showing in the next.
     */
    @After
    public void closeDialogs() {
        if (PermissionUtil.permissionDlg != null) {
            PermissionUtil.permissionDlg.dismiss();
        }
    }

    private void fillDrive() throws IOException {
        // a.spd is the newest, so it is listed before b.spd. The contents start with "drive",
        // unlike the "local" notes, so reading a file back shows where it came from.
        write(drive, "a.spd", "drive a", 1_300_000_000_000L);
        write(drive, "b.spd", "drive b", 1_200_000_000_000L);
        write(drive, "F/c.spd", "drive c", 1_100_000_000_000L);
        write(drive, "F/G/d.spd", "drive d", 1_000_000_000_000L);
    }

    /**
     * Fails unless the latest alert dialog is showing, so a clash that was expected but not raised
     * is caught here.
     */
    private static AlertDialog clashDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The tests use the buttons this way. Positive keeps both files by saving the incoming one as
     * name_1. Negative replaces the existing file. Neutral skips the file, with no toast.
     */
    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void importDownloadsCheckedNotesAndFolders() throws IOException {
        fillDrive();
        // A second folder, listed after F, whose notes must come too although F has a subfolder.
        write(drive, "H/h.spd", "drive h", 1_000_000_000_000L);
        // Sets H's time only after its note is written, because adding a file changes the folder's
        // own time.
        new File(drive, "H").setLastModified(1_000_000_000_000L);
        // Installs the usage-log package with version code 2 and registers its provider, so the
        // import has somewhere to write the row read at the end of the test.
        PackageInfo usageLog = new PackageInfo();
        usageLog.packageName = UsageLogProvider.PACKAGE;
        usageLog.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(usageLog);
        Robolectric.setupContentProvider(UsageLogProvider.class, UsageLogProvider.AUTHORITY);

        GoogleDriveSyncFragment activity = open(1, null);
        assertEquals(Arrays.asList("F", "H", "a.spd", "b.spd"), titles(activity));
        tap(activity, "a.spd");
        // A folder row opens the folder; its checkbox checks it.
        row(activity, 0).findViewById(R.id.checkBoxListViewItemChecked).performClick();
        // Row 1 is H. Its checkbox checks it without opening it.
        row(activity, 1).findViewById(R.id.checkBoxListViewItemChecked).performClick();
        done(activity);

        assertEquals("drive a", read(new File(notes, "a.spd")));
        assertEquals("drive c", read(new File(notes, "F/c.spd")));
        assertEquals("drive d", read(new File(notes, "F/G/d.spd")));
        assertEquals("drive h", read(new File(notes, "H/h.spd")));
        // b.spd was never checked, so it stays on Drive only.
        assertFalse(new File(notes, "b.spd").exists());
        // The count includes the notes inside checked folders: a.spd, c.spd and d.spd under F, and
        // h.spd under H, which makes 4.
        assertEquals("4 notes imported.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Queries the provider's root. The first row has to carry this app's id and the feature
        // code that the import wrote.
        try (Cursor log = app.getContentResolver().query(Uri.parse("content://" + UsageLogProvider.AUTHORITY), null, null, null, null)) {
            assertTrue(log.moveToFirst());
            assertEquals("com.samsung.android.snoteextended", log.getString(log.getColumnIndex("app_id")));
            assertEquals("IF00", log.getString(log.getColumnIndex("feature")));
        }
    }

    /** Opens the import screen, taps the rows (folders open) and taps done. */
    private GoogleDriveSyncFragment importTapping(String... titles) {
        // A tap checks a note row and opens a folder row. For example, "F", "c.spd" opens F and
        // then checks c.spd inside it.
        GoogleDriveSyncFragment activity = open(1, null);
        for (String title : titles) {
            tap(activity, title);
        }
        done(activity);
        return activity;
    }

    /** Opens the export screen for the notes, as the note app starts it. */
    private GoogleDriveSyncFragment openExport(String... names) {
        ArrayList<String> syncList = new ArrayList<>();
        for (String name : names) {
            // Paths are absolute in the note folder. A name with a slash, such as L/y.spd, picks a
            // note inside a subfolder.
            syncList.add(new File(notes, name).getAbsolutePath());
        }
        return open(0, syncList);
    }

    private static void exportDone(GoogleDriveSyncFragment activity) {
        // In export mode Done sits in the action bar's custom view, not in the options menu, so it
        // is clicked directly.
        activity.getActionBar().getCustomView().findViewById(R.id.actionbar_done_item_view).performClick();
        idle();
    }

    private GoogleDriveSyncFragment exportInto(String folder, String... names) {
        GoogleDriveSyncFragment activity = openExport(names);
        // With null the export goes into the root, which is the folder the screen opens on.
        if (folder != null) {
            tap(activity, folder);
        }
        exportDone(activity);
        return activity;
    }

    @Test
    public void exportUploadsNotesAndFolderContentIntoTheOpenedFolder() throws IOException {
        new File(drive, "Target").mkdirs();
        write(notes, "x.spd", "local x", 1_000_000_000_000L);
        write(notes, "L/y.spd", "local y", 1_000_000_000_000L);
        // Exporting folder L uploads its content straight into Target, so y.spd lands at
        // Target/y.spd rather than Target/L/y.spd. The toast counts 2 files.
        GoogleDriveSyncFragment activity = exportInto("Target", "x.spd", "L");
        assertEquals("local x", read(new File(drive, "Target/x.spd")));
        assertEquals("local y", read(new File(drive, "Target/y.spd")));
        assertEquals("2 files exported to /Target/.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // At the root, a same-named note in a folder is not the one replaced.
        write(notes, "L/y.spd", "local y at root", 1_000_000_000_000L);
        write(drive, "z.spd", "drive z", 1_000_000_000_000L);
        activity = exportInto(null, "L/y.spd");
        assertEquals("local y", read(new File(drive, "Target/y.spd")));
        assertEquals("local y at root", read(new File(drive, "y.spd")));
        // The toast names the root as "/".
        assertEquals("1 file exported to /.", ShadowToast.getTextOfLatestToast());
        // The refreshed view lists the new note among the files.
        assertEquals(Arrays.asList("Target", "z.spd", "y.spd"), titles(activity));
    }

    @Test
    public void aFailedTransferIsReportedAsAFailure() throws IOException {
        fillDrive();
        // A folder in the note folder takes the name that b.spd would be saved under.
        new File(notes, "b.spd").mkdirs();
        // b.spd cannot be saved over a folder of that name, so the import reports the connection
        // failure and closes the screen.
        GoogleDriveSyncFragment activity = importTapping("b.spd");
        assertEquals("Connecting failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The same for the rename of a clash: a_1.spd is a folder.
        write(notes, "a.spd", "local a", 1_000_000_000_000L);
        new File(notes, "a_1.spd").mkdirs();
        // Clears earlier toasts, so the toast checked next comes from this import.
        ShadowToast.reset();
        importTapping("a.spd");
        answer(clashDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Connecting failed.", ShadowToast.getTextOfLatestToast());

        // An export whose upload fails.
        write(notes, "x.spd", "local x", 1_000_000_000_000L);
        activity = openExport("x.spd");
        // The screen connected while the server was up. Stopping the server afterwards makes only
        // the upload fail.
        server.stop();
        exportDone(activity);
        assertEquals("Connecting failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void importClashRenameReplaceAndCancel() throws IOException {
        fillDrive();
        write(notes, "a.spd", "local a", 1_000_000_000_000L);

        GoogleDriveSyncFragment activity = importTapping("a.spd");
        AlertDialog dialog = clashDialog();
        // The import clash message names the file and says that it is on the device.
        assertEquals("The file name a.spd is already in use on your device.", shadowOf(dialog).getMessage().toString());
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("local a", read(new File(notes, "a.spd")));
        // Positive keeps the local a.spd and saves the download next to it as a_1.spd.
        assertEquals("drive a", read(new File(notes, "a_1.spd")));
        assertTrue(activity.isFinishing());

        // a.spd clashes again, and the negative answer overwrites it with the Drive content.
        activity = importTapping("a.spd");
        answer(clashDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("drive a", read(new File(notes, "a.spd")));

        write(notes, "a.spd", "local a", 1_000_000_000_000L);
        ShadowToast.reset();
        activity = importTapping("a.spd");
        answer(clashDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("local a", read(new File(notes, "a.spd")));
        // Neutral cancels: the local file is kept and no toast appears, yet the screen still
        // finishes.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void importClashesInSubfoldersAreFound() throws IOException {
        fillDrive();
        write(notes, "F/c.spd", "local c", 1_000_000_000_000L);
        // The clash is found at F/c.spd in the note folder, and the renamed copy stays in that
        // subfolder.
        importTapping("F", "c.spd");
        answer(clashDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("local c", read(new File(notes, "F/c.spd")));
        assertEquals("drive c", read(new File(notes, "F/c_1.spd")));
    }

    @Test
    public void applyToAllAnswersEveryClash() throws IOException {
        fillDrive();
        write(notes, "a.spd", "local a", 1_000_000_000_000L);
        write(notes, "b.spd", "local b", 1_000_000_000_000L);
        GoogleDriveSyncFragment activity = importTapping("a.spd", "b.spd");
        AlertDialog dialog = clashDialog();
        // Checking apply_all makes one answer cover the clashes of both a.spd and b.spd, so the
        // dialog is answered only once.
        dialog.findViewById(R.id.apply_all).performClick();
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("drive a", read(new File(notes, "a.spd")));
        assertEquals("drive b", read(new File(notes, "b.spd")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exportClashRenameAndReplace() throws IOException {
        write(drive, "Target/x.spd", "drive x", 1_000_000_000_000L);
        write(notes, "x.spd", "local x", 1_000_000_000_000L);
        exportInto("Target", "x.spd");
        AlertDialog dialog = clashDialog();
        assertEquals("The file name x.spd is already in use on the server.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("drive x", read(new File(drive, "Target/x.spd")));
        // Positive uploads the note as x_1.spd next to the existing x.spd, and the toast counts it
        // as one exported file.
        assertEquals("local x", read(new File(drive, "Target/x_1.spd")));
        assertEquals("1 file exported to /Target/.", ShadowToast.getTextOfLatestToast());

        write(notes, "x.spd", "local x again", 1_000_000_000_000L);
        exportInto("Target", "x.spd");
        answer(clashDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("local x again", read(new File(drive, "Target/x.spd")));
        // Target still holds exactly x.spd and x_1.spd, so the replacement added no third file.
        assertEquals(2, new File(drive, "Target").list().length);
    }

    @Test
    public void importAsksForStorageFirst() throws IOException {
        fillDrive();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GoogleDriveSyncFragment activity = importTapping("b.spd");
        // With storage denied, the import asks for it with request code 253 and writes nothing
        // until the answer arrives.
        assertEquals(253, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(new File(notes, "b.spd").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permission and delivering the answer with the same code resumes the pending
        // import.
        activity.onRequestPermissionsResult(253, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        idle();
        assertEquals("drive b", read(new File(notes, "b.spd")));
    }

    @Test
    public void permanentStorageDenialShowsTheProhibitionDialog() throws IOException {
        fillDrive();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GoogleDriveSyncFragment activity = importTapping("b.spd");
        // A denied answer shows PermissionUtil's dialog naming Storage. Its negative button closes
        // the screen without any download.
        activity.onRequestPermissionsResult(253, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        AlertDialog dialog = PermissionUtil.permissionDlg;
        assertEquals("Storage", ((TextView) dialog.findViewById(R.id.permission_alert_dialog_name)).getText().toString());
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(new File(notes, "b.spd").exists());
    }
}
