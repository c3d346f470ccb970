/*
 * Checks which button and checkbox state CheckboxtDialog reports to its listener for a cancel, for
 * a positive click with and without a checkbox, and when one instance is shown twice. The last
 * test checks that GoogleDriveSyncRenameDialog picks the first free numbered name. The listeners
 * write into mAnswer, so each assertion reads whatever the most recent callback stored.
 */
package com.samsung.android.snote.control.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.samsung.android.snote.control.ui.async.GoogleDriveSyncRenameDialog;
import com.samsung.android.snoteextended.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CheckboxtDialogTest {
    /**
     * Slot 0 holds the reported button and slot 1 holds the checkbox state as 1 or 0. An array is
     * used because a lambda can only capture effectively final variables.
     */
    private final int[] mAnswer = new int[2];

    /**
     * Each call builds a fresh activity and dialog, then reads back the AlertDialog that
     * showDialog actually displayed.
     */
    private AlertDialog show(boolean withCheckbox) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CheckboxtDialog dialog = new CheckboxtDialog(activity, (button, checked) -> {
            mAnswer[0] = button;
            mAnswer[1] = checked ? 1 : 0;
        });
        dialog.setPositiveBtn("Rename");
        if (withCheckbox) {
            dialog.setCheckbox("Apply to all items");
        }
        dialog.showDialog("Title", "Message");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cancelIsReportedAsNeutralWithTheCheckboxState() {
        AlertDialog dialog = show(true);
        // With a checkbox, the message appears in the custom layout's text view; without one, the
        // test at the end reads it from the standard dialog message instead.
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.alertDialog_message)).getText().toString());
        dialog.findViewById(R.id.apply_all).performClick();
        // Dialog.cancel posts its cancel message, so the looper must idle before the listener has
        // run.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_NEUTRAL, mAnswer[0]);
        assertEquals(1, mAnswer[1]);
    }

    @Test
    public void aDialogShownAgainReportsTheNewCheckboxState() {
        CheckboxtDialog dialog = new CheckboxtDialog(Robolectric.setupActivity(Activity.class), (button, checked) -> mAnswer[1] = checked ? 1 : 0);
        // The first round checks the box and the second leaves it alone. The second round must
        // report 0, so a state from the earlier showing must not carry over.
        for (int showing = 0; showing < 2; showing++) {
            dialog.setPositiveBtn("Rename");
            dialog.setCheckbox("Apply to all items");
            dialog.showDialog("Title", "Message");
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            if (showing == 0) {
                shown.findViewById(R.id.apply_all).performClick();
            }
            shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(showing == 0 ? 1 : 0, mAnswer[1]);
        }
    }

    @Test
    public void buttonIsReportedWithoutCheckbox() {
        AlertDialog dialog = show(false);
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, mAnswer[0]);
        assertEquals(0, mAnswer[1]);
    }

    @Test
    public void renamePicksTheNextFreeName() {
        String[] result = new String[1];
        // The context is null and the callback fires inside showDialog itself. "memo.spd" and
        // "memo_1.spd" are taken but "memo_2.spd" is free, so it wins even though "memo_3.spd"
        // exists.
        GoogleDriveSyncRenameDialog rename = new GoogleDriveSyncRenameDialog(null, "memo.spd", "spd",
                new ArrayList<>(Arrays.asList("memo.spd", "memo_1.spd", "memo_3.spd")));
        rename.setOnTextInputDialogListener((name, newName, overwrite) -> result[0] = newName);
        rename.showDialog();
        assertEquals("memo_2.spd", result[0]);
    }
}
