/*
 * Checks that DbManager reads note rows back through the notes content provider. Each test
 * registers the provider and creates four files under the note root, then builds its queries with
 * DbHelper. buildQuery(1, folder) with buildSortQuery(1, 0, 0) gives the full listing of a folder,
 * and buildSortQuery(1, 1, 1) narrows that listing. buildQuery(3, path) gives the single row for
 * one file.
 */
package com.samsung.android.snote.control.core.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsung.android.snote.control.SnoteExtendedApp;
import com.samsung.android.snote.control.core.resolver.item.SpdInfoItem;
import com.samsung.android.snote.library.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.NoteProvider;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
    /**
     * The note root from Common. Every fixture path is resolved under it, and the expected paths
     * are built from it by joining with "/".
     */
    private final File mRoot = new File(Common.PATH_FULL_ROOT_NAME);

    /**
     * Creates an empty file, making any missing parent folders first. It then sets the
     * modification time, so the order among notes is decided by the modified argument rather than
     * by the order of creation.
     */
    private void note(String path, long modified) throws IOException {
        File file = new File(mRoot, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
    }

    @Before
    public void setUp() throws IOException {
        Robolectric.setupContentProvider(NoteProvider.class, NoteProvider.AUTHORITY);
        // old.spd and inner.spd get 1_000_000_000_000 ms and new.spd gets 100_000_000_000 ms more,
        // so new.spd must come before old.spd. picture.png never appears in the expected listing.
        note("Work/old.spd", 1_000_000_000_000L);
        note("Work/new.spd", 1_100_000_000_000L);
        // This call also creates Work/Sub, which becomes the only folder row in the listing.
        note("Work/Sub/inner.spd", 1_000_000_000_000L);
        note("Work/picture.png", 1_000_000_000_000L);
    }

    private static List<String> names(List<SpdInfoItem> items) {
        List<String> names = new ArrayList<>();
        for (SpdInfoItem item : items) {
            names.add(item.m_strName);
        }
        return names;
    }

    @Test
    public void listsAFolderFoldersFirstThenNewestFirst() {
        // The trailing slash matters. The expected m_strFolderPath is this string as it stands,
        // and the expected m_strFilePath is this string with the name appended.
        String folder = mRoot + "/Work/";
        List<SpdInfoItem> items = DbManager.getList(SnoteExtendedApp.getInstance(), DbHelper.buildQuery(1, folder), DbHelper.buildSortQuery(1, 0, 0));
        assertEquals(Arrays.asList("Sub", "new.spd", "old.spd"), names(items));
        assertTrue(items.get(0).m_bIsFolder);
        assertEquals(folder, items.get(1).m_strFolderPath);
        assertEquals(folder + "new.spd", items.get(1).m_strFilePath);
        // A limit and offset ride on the sort order.
        items = DbManager.getList(SnoteExtendedApp.getInstance(), DbHelper.buildQuery(1, folder), DbHelper.buildSortQuery(1, 1, 1));
        // The full order Sub, new.spd, old.spd shrinks to a single row, new.spd, which is the
        // second row of the full order.
        assertEquals(Arrays.asList("new.spd"), names(items));
    }

    @Test
    public void getsOneRowByPath() {
        String path = mRoot + "/Work/Sub/inner.spd";
        SpdInfoItem item = DbManager.get(SnoteExtendedApp.getInstance(), DbHelper.buildQuery(3, path));
        assertEquals("inner.spd", item.m_strName);
        assertEquals(path, item.m_strFilePath);
        // A path with no file behind it gives null rather than an empty item.
        assertNull(DbManager.get(SnoteExtendedApp.getInstance(), DbHelper.buildQuery(3, mRoot + "/Work/missing.spd")));
    }
}
