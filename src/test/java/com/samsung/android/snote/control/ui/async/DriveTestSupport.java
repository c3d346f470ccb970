/*
 * Base class for the Drive screen tests. Before each test it starts a local Drive server over a
 * fresh temporary folder and passes the server's URL to GoogleDriveSyncManager through a system
 * property. It also stores a token for a Google account, grants storage permission, registers the
 * notes provider and empties the local note folder. The helpers open GoogleDriveSyncFragment with
 * an account chooser's answer, read and tap rows through views the adapter builds, and build the
 * options menu. Each helper that acts on the screen idles the main looper, so posted results are
 * applied before the caller asserts anything.
 */
package com.samsung.android.snote.control.ui.async;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.services.drive.model.File;
import com.samsung.android.snote.control.core.async.google.GoogleDriveSyncManager;
import com.samsung.android.snote.control.core.async.google.GoogleDriveSyncUtils;
import com.samsung.android.snoteextended.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.DriveServer;
import standin.NoteProvider;

/**
 * The device's part for the Drive screens: the Drive stand-in over a temporary folder, a Google
 * account with a token, the granted permissions, the notes provider and an empty note folder.
 */
public abstract class DriveTestSupport {
    /**
     * The token type that the test token is stored under. withoutTokenTheConsentScreenStarts
     * expects the same string in the consent intent.
     */
    static final String SCOPE = "oauth2: https://www.googleapis.com/auth/drive";

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the Drive content
     * of every test starts empty.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;
    protected java.io.File drive;
    /**
     * A fixed device folder rather than a temporary one. For this reason setUpDevice deletes it
     * and recreates it before each test.
     */
    protected java.io.File notes = new java.io.File(GoogleDriveSyncUtils.SNOTE_DEAULT_LOACAL_PATH);
    protected DriveServer server;
    protected final Account account = new Account("user@example.com", "com.google");

    @Before
    public void setUpDevice() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The app's tasks run their background part at once; their results wait for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        drive = temp.newFolder("drive");
        server = new DriveServer(drive);
        // start() returns the base URL. The property has to be set before any screen opens, and
        // tearDownDevice clears it so it does not leak into other test classes.
        System.setProperty(GoogleDriveSyncManager.DRIVE_ROOT_URL_SETTING, server.start());
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(account);
        // With a token stored under SCOPE, the screen connects without a consent prompt.
        accounts.setAuthToken(account, SCOPE, "token");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(NoteProvider.class, NoteProvider.AUTHORITY);
        // Deleting and then recreating the folder leaves it empty, even when an earlier test left
        // notes in it.
        delete(notes);
        notes.mkdirs();
    }

    @After
    public void tearDownDevice() {
        server.stop();
        System.clearProperty(GoogleDriveSyncManager.DRIVE_ROOT_URL_SETTING);
    }

    /**
     * Deletes depth first, children before their folder, because File.delete does not remove a
     * folder that still has content. listFiles returns null for a plain file or a missing path,
     * and that ends the recursion.
     */
    static void delete(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Creates the parent folders, writes the bytes in the platform charset and sets the
     * modification time last, because writing the file would change that time again.
     */
    static java.io.File write(java.io.File folder, String path, String content, long modified) throws IOException {
        java.io.File file = new java.io.File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        file.setLastModified(modified);
        return file;
    }

    static String read(java.io.File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Runs every task waiting on the paused main looper, including the results that background
     * tasks post back.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen as GoogleLaunchActivity does, with the chooser's result for the account. */
    GoogleDriveSyncFragment open(int syncMode, ArrayList<String> syncList) {
        return open(syncMode, syncList, account.name);
    }

    /** The same, with the chooser answering accountName. */
    GoogleDriveSyncFragment open(int syncMode, ArrayList<String> syncList, String accountName) {
        // The chooser's answer travels inside Intent.EXTRA_INTENT as an account name and type. An
        // empty name leads the screen to request a new account, which anAccountAddedByHandConnects
        // relies on.
        Intent chosen = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        Intent intent = new Intent(app, GoogleDriveSyncFragment.class).putExtra(Intent.EXTRA_INTENT, chosen)
                .putExtra("SyncMode", syncMode).putStringArrayListExtra("SyncList", syncList);
        // setup() takes the activity through create, start and resume. The idle call afterwards
        // delivers the result of the connection.
        GoogleDriveSyncFragment activity = Robolectric.buildActivity(GoogleDriveSyncFragment.class, intent).setup().get();
        idle();
        return activity;
    }

    static ListView list(GoogleDriveSyncFragment activity) {
        return activity.findViewById(R.id.googledrive_listView);
    }

    static View row(GoogleDriveSyncFragment activity, int position) {
        ListView list = list(activity);
        // Asks the adapter for a new view with no view to reuse, so the row reflects the current
        // data even if it lies off screen. The returned view is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** The titles of the rows, as the row views show them. */
    static List<String> titles(GoogleDriveSyncFragment activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(activity).getCount(); i++) {
            titles.add(((TextView) row(activity, i).findViewById(R.id.textViewListViewItemName)).getText().toString());
        }
        return titles;
    }

    static void tap(GoogleDriveSyncFragment activity, String title) {
        ListView list = list(activity);
        // The title has to be listed at the moment of the call, because indexOf returns -1 for an
        // unknown title.
        int position = titles(activity).indexOf(title);
        // Sends the click through the list's item listener, as a tap by the user would. The idle
        // call lets a folder load or a selection change finish.
        list.performItemClick(row(activity, position), position, position);
        idle();
    }

    static File item(GoogleDriveSyncFragment activity, int position) {
        // The adapter holds Drive API File models, not java.io.File.
        return (File) list(activity).getItemAtPosition(position);
    }

    /** The menu as the action bar would show it now. */
    static Menu menu(GoogleDriveSyncFragment activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Prepare runs after create, so item visibility matches the current selection, as it does
        // for import_done.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    static void done(GoogleDriveSyncFragment activity) {
        // Selecting import_done starts the transfer. Idling lets it finish and show its toast or
        // dialog.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.import_done));
        idle();
    }
}
