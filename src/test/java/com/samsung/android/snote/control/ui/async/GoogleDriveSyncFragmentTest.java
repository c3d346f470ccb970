/*
 * Exercises the Drive browsing screen. SyncMode 1 opens the import layout with a selection bar,
 * and SyncMode 0 opens the export layout with Done and Cancel. The tests cover the listing that a
 * connection produces, folder navigation through rows, back and the path bar, and multi-selection
 * with its count and select-all. They also cover auto-scroll while a drag nears the bottom of the
 * list, and four ways a connection can fail. Most tests open through DriveTestSupport.open, so the
 * token, the server and an empty note folder are already in place. Every failure ends with the
 * same toast and a finishing screen.
 */
package com.samsung.android.snote.control.ui.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.snote.view.async.GoogleDriveListView;
import com.samsung.android.snoteextended.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveSyncFragmentTest extends DriveTestSupport {

    /**
     * No EXTRA_INTENT is passed, so no account is handed over. The list therefore stays empty and
     * no progress dialog appears.
     */
    private GoogleDriveSyncFragment openWithoutAccount(int syncMode) {
        Intent intent = new Intent(app, GoogleDriveSyncFragment.class).putExtra("SyncMode", syncMode);
        return Robolectric.buildActivity(GoogleDriveSyncFragment.class, intent).setup().get();
    }

    @Test
    public void importModeOpensWithTheSelectionBar() {
        // With nothing listed, the select-all checkbox stays disabled and the empty-list view is
        // shown.
        GoogleDriveSyncFragment activity = openWithoutAccount(1);
        View bar = activity.getActionBar().getCustomView();
        assertEquals("Select files", ((TextView) bar.findViewById(R.id.selectionmode_selectall_text)).getText().toString());
        assertFalse(bar.findViewById(R.id.selectionmode_selectall_checkbox).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.googledrive_no_item).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exportModeOpensWithDoneAndCancel() {
        GoogleDriveSyncFragment activity = openWithoutAccount(0);
        View bar = activity.getActionBar().getCustomView();
        assertEquals("Done", ((TextView) bar.findViewById(R.id.actionbar_done_item_view)).getText().toString());
        // Cancel in export mode finishes the screen without any transfer.
        bar.findViewById(R.id.actionbar_cancel_item_view).performClick();
        assertTrue(activity.isFinishing());
    }

    private void fillRoot() throws IOException {
        // The times keep the expected order apart. newer.spd has 1_100_000_000_000 ms, sketch.snb
        // 1_050_000_000_000, older.spd and the nested notes 1_000_000_000_000. readme.txt has the
        // latest time, 1_200_000_000_000, yet it is never listed.
        write(drive, "older.spd", "1", 1_000_000_000_000L);
        write(drive, "newer.spd", "2", 1_100_000_000_000L);
        write(drive, "sketch.snb", "3", 1_050_000_000_000L);
        write(drive, "readme.txt", "4", 1_200_000_000_000L);
        write(drive, "Work/inner.spd", "5", 1_000_000_000_000L);
        write(drive, "Work/Deep/deepest.spd", "6", 1_000_000_000_000L);
    }

    @Test
    public void connectListsFoldersFirstThenNotesNewestFirst() throws IOException {
        fillRoot();
        GoogleDriveSyncFragment activity = open(1, null);
        // The folder Work comes first, then newer.spd before older.spd. sketch.snb comes after
        // both, although its time falls between theirs, and readme.txt is left out.
        assertEquals(Arrays.asList("Work", "newer.spd", "older.spd", "sketch.snb"), titles(activity));
        // Saves the default zone so the finally block can restore it, because later tests in the
        // same JVM read dates in that zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // newer.spd is dated 2004-11-09 11:33 GMT, which is 11/10 on a device at GMT+14.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            View row = row(activity, 1);
            // A note row shows a cover image.
            assertNotNull(((ImageView) row.findViewById(R.id.imageview_cover_listview)).getDrawable());
            // Expecting 11/9/04 rather than the device-zone date checks that the date shown is not
            // shifted into the device's zone.
            assertEquals("11/9/04", ((TextView) row.findViewById(R.id.textViewListViewItemDate)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
        // The progress dialog was shown while connecting and is dismissed once the list arrives,
        // and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAccountAddedByHandConnects() throws IOException {
        fillRoot();
        AccountManager accounts = AccountManager.get(app);
        // Registers an authenticator for the Google account type, so the screen's request to add
        // an account of that type has somewhere to go.
        shadowOf(accounts).addAuthenticator(account.type);
        // The chooser answers with no account name, so the screen asks for a new account.
        GoogleDriveSyncFragment activity = open(1, null, "");
        Account added = new Account("new@example.com", account.type);
        shadowOf(accounts).addAccount(added);
        accounts.setAuthToken(added, SCOPE, "token");
        // Idling after the account and its token exist delivers the pending add-account result.
        // The screen then connects with the new account.
        idle();
        assertEquals(Arrays.asList("Work", "newer.spd", "older.spd", "sketch.snb"), titles(activity));
    }

    @Test
    public void browseOpensFoldersAndComesBack() throws IOException {
        fillRoot();
        GoogleDriveSyncFragment activity = open(1, null);
        // In import mode a tap on a folder row opens the folder instead of checking it. The folder
        // navigation bar shows only below the root.
        tap(activity, "Work");
        assertEquals(Arrays.asList("Deep", "inner.spd"), titles(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.googledrive_foldernavi_include_layout).getVisibility());
        // Back returns from an open folder to its parent rather than closing the screen.
        activity.onBackPressed();
        idle();
        assertEquals("Work", titles(activity).get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.googledrive_foldernavi_include_layout).getVisibility());

        tap(activity, "Work");
        tap(activity, "Deep");
        assertEquals(Collections.singletonList("deepest.spd"), titles(activity));
        // The path bar reads Storage > Work > Deep; its first folder jumps back to Work.
        TextView work = activity.findViewById(8388612);
        assertEquals("Work", work.getText().toString());
        // Clicking the segment loads Work again and gives the same rows that the tap on the Work
        // row gave.
        work.performClick();
        idle();
        assertEquals(Arrays.asList("Deep", "inner.spd"), titles(activity));
    }

    @Test
    public void selectingRowsCountsThemAndShowsDone() throws IOException {
        fillRoot();
        GoogleDriveSyncFragment activity = open(1, null);
        View bar = activity.getActionBar().getCustomView();
        TextView count = bar.findViewById(R.id.selectionmode_selectall_text);
        CheckBox selectAll = bar.findViewById(R.id.selectionmode_selectall_checkbox);
        // Done stays hidden until at least one row is checked.
        assertFalse(menu(activity).findItem(R.id.import_done).isVisible());

        // A tap on a note row checks it, and the bar's text becomes the number of checked rows.
        tap(activity, "newer.spd");
        assertEquals("1", count.getText().toString());
        assertTrue(menu(activity).findItem(R.id.import_done).isVisible());

        bar.findViewById(R.id.selectmode_all_layout).performClick();
        assertTrue(selectAll.isChecked());
        // The count is 4 because select-all also checks the folder row Work, next to the three
        // notes.
        assertEquals("4", count.getText().toString());
        assertEquals(4, list(activity).getCheckedItemCount());

        // Unchecking a row through its checkbox clears select-all.
        View row = row(activity, 2);
        row.findViewById(R.id.checkBoxListViewItemChecked).performClick();
        assertFalse(selectAll.isChecked());
        assertEquals("3", count.getText().toString());
    }

    @Test
    public void draggingNearTheBottomScrollsTheList() throws IOException {
        // Thirty rows give the list content to scroll through.
        for (int i = 0; i < 30; i++) {
            write(drive, "note" + i + ".spd", "n", 1_000_000_000_000L);
        }
        GoogleDriveListView list = (GoogleDriveListView) list(open(1, null));
        List<Integer> states = new ArrayList<>();
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                states.add(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Each runOneTask lets the list act once on the drag position. At half height nothing
        // scrolls. One pixel above the bottom edge the list starts scrolling, which the listener
        // sees as SCROLL_STATE_FLING.
        list.setDragging(true);
        list.setDragY(list.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(states.isEmpty());
        list.setDragY(list.getHeight() - 1);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(Collections.singletonList(AbsListView.OnScrollListener.SCROLL_STATE_FLING), states);
        // Ending the drag and idling drains the tasks still queued, so none stay pending.
        list.setDragging(false);
        idle();
    }

    private void assertFailureClosesTheScreen(GoogleDriveSyncFragment activity) {
        // Every connection failure in these tests ends with this exact toast text.
        assertEquals("Connecting failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheConnectionFails() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Reports the mobile network as disconnected, so the screen fails its network check before
        // it reaches the server.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, false));
        assertFailureClosesTheScreen(open(1, null));
    }

    @Test
    public void withoutTokenTheConsentScreenStarts() {
        // Removing the token makes the screen start the consent activity instead of connecting.
        AccountManager.get(app).invalidateAuthToken(account.type, "token");
        // Registers the chooser component, so the consent intent resolves to an activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "android.accounts.ChooseTypeAndAccountActivity"));
        GoogleDriveSyncFragment activity = open(1, null);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is 20 and the token type asked for is SCOPE. The screen finishes while
        // the consent activity takes over.
        assertEquals(20, consent.requestCode);
        assertEquals(SCOPE, consent.intent.getStringExtra("authTokenType"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheServerDownTheConnectionFails() {
        // Stopping the server before the screen opens makes the first request fail.
        server.stop();
        assertFailureClosesTheScreen(open(1, null));
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheTask() {
        // The connection is still under way when the user cancels.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        GoogleDriveSyncFragment activity = open(1, null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connecting…", shadowOf(progress).getMessage().toString());
        // Cancelling the dialog cancels the task. The idle call then delivers the failure toast,
        // and no rows are ever loaded.
        progress.cancel();
        idle();
        assertFailureClosesTheScreen(activity);
        assertTrue(titles(activity).isEmpty());
    }
}
