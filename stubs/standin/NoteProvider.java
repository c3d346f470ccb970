/*
 * Stand-in for the note app's notes provider (content://com.samsung.android.snoteprovider/fileMgr).
 * It indexes the real note folder, <external storage>/SnoteData as Common names it, afresh at each
 * query: each folder and .spd note below it is a row of the SQLite table fileMgr, and the query
 * runs there with the caller's selection and sort order.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.android.snote.library.utils.Common;

import java.io.File;

public class NoteProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.android.snoteprovider";
    private static final String TABLE = "fileMgr";
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, name TEXT,"
                + " FolderPath TEXT, IsFolder INTEGER, ModifiedTime INTEGER, FileSize INTEGER, deleted INTEGER DEFAULT 0,"
                + " app_name TEXT, IsLocked INTEGER DEFAULT 0, HasFavorites INTEGER DEFAULT 0, HasVoiceRecord INTEGER DEFAULT 0,"
                + " HasTag INTEGER DEFAULT 0, TemplateType INTEGER DEFAULT 0, CoverType INTEGER DEFAULT 0,"
                + " CategoryOrder INTEGER DEFAULT 0, ChildFolderCount INTEGER DEFAULT 0, InnerNoteCount INTEGER DEFAULT 0,"
                + " LastEditedPageIndex INTEGER DEFAULT 0, account_type TEXT, account_name TEXT, sync1 TEXT, sync2 TEXT,"
                + " sync3 TEXT, sync4 TEXT, ChangeOrder INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, syncpath TEXT,"
                + " syncname TEXT, hash TEXT, linkednotebookguid TEXT, note_guid TEXT, old_note_guid TEXT,"
                + " usn INTEGER DEFAULT 0, editible INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        mDatabase.delete(TABLE, null, null);
        index(new File(Common.PATH_FULL_ROOT_NAME));
        return mDatabase.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void index(File folder) {
        final File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory() || child.getName().endsWith(".spd")) {
                final ContentValues row = new ContentValues();
                row.put("path", child.getAbsolutePath());
                row.put("name", child.getName());
                row.put("FolderPath", folder.getAbsolutePath() + "/");
                row.put("IsFolder", child.isDirectory() ? 1 : 0);
                row.put("ModifiedTime", child.lastModified());
                row.put("FileSize", child.length());
                mDatabase.insert(TABLE, null, row);
            }
            if (child.isDirectory()) {
                index(child);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
