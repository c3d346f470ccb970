/*
 * Checks that Log passes "100%" through untouched when it gets no arguments, formats only when
 * arguments are given ("%d notes" with 3 gives "3 notes"), and tags the object overload with the
 * simple class name.
 */
package com.samsung.android.snote.library.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Test
    public void formatsOnlyWithArgumentsAndTagsByClassName() {
        Log.d("Tag", "100%");
        assertEquals("100%", ShadowLog.getLogsForTag("Tag").get(0).msg);
        Log.e(this, "%d notes", 3);
        assertEquals("3 notes", ShadowLog.getLogsForTag("LogTest").get(0).msg);
    }
}
