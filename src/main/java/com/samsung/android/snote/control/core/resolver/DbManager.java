/*
 * Reads note records from the file-manager content provider and turns each row into an
 * SpdInfoItem. get keeps the first row of a selection, while getList keeps all rows in the given
 * order. Both map rows through getspdInfoFromCursor, which reads every column via DbUtil, so a
 * column the provider does not return becomes -1 or "". All three methods are static synchronized,
 * so calls through this class run one at a time.
 */
package com.samsung.android.snote.control.core.resolver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.snote.control.core.resolver.item.SpdInfoItem;
import com.samsung.android.snote.library.utils.Common;

import java.io.File;
import java.util.ArrayList;

public class DbManager {
    public static final String ROOT_FILE_MANAGER_PATH =  Common.PATH_FULL_ROOT_NAME + File.separator;

    private static long mtimeDifference = -1;
    /**
     * Returns null when the provider gives no cursor, when the cursor has no rows, or when mapping
     * the row throws. Only the first row is read, and the cursor is closed on every non-null path.
     */
    public static synchronized SpdInfoItem get(final Context ctx, final String query)
    {
        SpdInfoItem oItem = null;
        Cursor oCursor;
        ContentResolver oContentResolver = ctx.getContentResolver();
        String strURI = "content://com.samsung.android.snoteprovider/fileMgr";
        oCursor = oContentResolver.query(Uri.parse(strURI), null, query, null, null);
        if (oCursor != null)
        {
            if (oCursor.getCount() == 0)
            {
                oCursor.close();
            }
            else
            {
                try
                {
                    // A fresh cursor sits before the first row, so one moveToNext is needed before
                    // any column can be read.
                    oCursor.moveToNext();
                    oItem = getspdInfoFromCursor(oCursor);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace(); oItem = null;
                }
                oCursor.close();
            }
        }
        return oItem;
    }

    /**
     * Each flag column is compared with 1, so a value of 0 or a missing column (read as -1) gives
     * false. Missing numeric columns are left as -1 and missing text columns as "".
     */
    private static synchronized SpdInfoItem getspdInfoFromCursor(Cursor oCursor) {
        SpdInfoItem oSpdInfoItem = new SpdInfoItem();

        oSpdInfoItem.m_nID                = DbUtil.getValueInt(oCursor, "_id").intValue();
        oSpdInfoItem.m_nModifiedTime    = DbUtil.getValueLong(oCursor, "ModifiedTime");
        oSpdInfoItem.m_nFileSize         = DbUtil.getValueLong(oCursor, "FileSize");

        if (DbUtil.getValueInt(oCursor, "IsLocked").intValue() == 1)
        {
            oSpdInfoItem.m_bIsLocked = true;
        }
        else
        {
            oSpdInfoItem.m_bIsLocked = false;
        }

        if (DbUtil.getValueInt(oCursor, "HasFavorites").intValue() == 1)
        {
            oSpdInfoItem.m_bIsFavorite = true;
        }
        else
        {
            oSpdInfoItem.m_bIsFavorite = false;
        }

        if (DbUtil.getValueInt(oCursor, "HasVoiceRecord").intValue() == 1)
        {
            oSpdInfoItem.m_bHasVoiceRecord = true;

        }
        else
        {
            oSpdInfoItem.m_bHasVoiceRecord = false;
        }

        if (DbUtil.getValueInt(oCursor, "HasTag").intValue() == 1)
        {
            oSpdInfoItem.m_bHasTag = true;
        }
        else
        {
            oSpdInfoItem.m_bHasTag = false;
        }

        oSpdInfoItem.m_nTemplateType     = DbUtil.getValueLong(oCursor, "TemplateType");
        oSpdInfoItem.m_nCoverType        = DbUtil.getValueInt(oCursor, "CoverType");

        oSpdInfoItem.m_strFolderPath = DbUtil.getValueString(oCursor, "FolderPath");
        oSpdInfoItem.m_strFilePath   = DbUtil.getValueString(oCursor, "path");
        oSpdInfoItem.m_strName       = DbUtil.getValueString(oCursor, "name");

        if(DbUtil.getValueInt(oCursor, "IsFolder").intValue() == 1)
        {
            oSpdInfoItem.m_bIsFolder = true;
        }
        else
        {
            oSpdInfoItem.m_bIsFolder = false;
        }

        oSpdInfoItem.m_nCategoryOrder     = DbUtil.getValueInt(oCursor, "CategoryOrder");
        oSpdInfoItem.m_nChildFolderCount = DbUtil.getValueInt(oCursor, "ChildFolderCount");
        oSpdInfoItem.m_nInnerItemCount    = DbUtil.getValueInt(oCursor, "InnerNoteCount");

        oSpdInfoItem.m_nLastEditedPageIndex = DbUtil.getValueInt(oCursor, "LastEditedPageIndex");

        oSpdInfoItem.m_strSCloudAccountType = DbUtil.getValueString(oCursor, "account_type");
        oSpdInfoItem.m_strSCloudAccountName = DbUtil.getValueString(oCursor, "account_name");
        oSpdInfoItem.m_strSCloudSync1 = DbUtil.getValueString(oCursor, "sync1");
        oSpdInfoItem.m_strSCloudSync2 = DbUtil.getValueString(oCursor, "sync2");
        oSpdInfoItem.m_strSCloudSync3 = DbUtil.getValueString(oCursor, "sync3");
        oSpdInfoItem.m_strSCloudSync4 = DbUtil.getValueString(oCursor, "sync4");
        oSpdInfoItem.m_nChangeOrderCount = DbUtil.getValueInt(oCursor, "ChangeOrder");
        oSpdInfoItem.m_nDirty = DbUtil.getValueInt(oCursor, "dirty");
        oSpdInfoItem.m_nDeleted = DbUtil.getValueInt(oCursor, "deleted");

        oSpdInfoItem.m_strSCloudSyncPath = DbUtil.getValueString(oCursor, "syncpath");
        oSpdInfoItem.m_strSCloudSyncName = DbUtil.getValueString(oCursor, "syncname");

        oSpdInfoItem.m_strEvernoteSyncHash = DbUtil.getValueString(oCursor, "hash");
        oSpdInfoItem.m_strEvernoteSyncLinkedNotebookGuid = DbUtil.getValueString(oCursor, "linkednotebookguid");
        oSpdInfoItem.m_strEvernoteSyncNoteGuid = DbUtil.getValueString(oCursor, "note_guid");
        oSpdInfoItem.m_strEvernoteSyncOldNoteGuid = DbUtil.getValueString(oCursor, "old_note_guid");
        oSpdInfoItem.m_nEvernoteSyncUsn = DbUtil.getValueInt(oCursor, "usn");

        if(DbUtil.getValueInt(oCursor, "editible").intValue() == 1)
        {
            oSpdInfoItem.m_nEvernoteSyncEditible = true;
        }
        else
        {
            oSpdInfoItem.m_nEvernoteSyncEditible = false;
        }
        oSpdInfoItem.m_strAppName = DbUtil.getValueString(oCursor, "app_name");

        return oSpdInfoItem;
    }

    /**
     * Returns null only when the provider returns no cursor; a query with no rows gives an empty
     * list. If mapping a row throws, the error is printed and the rows read so far are kept. The
     * finally block always closes the cursor.
     */
    public static synchronized ArrayList<SpdInfoItem> getList(final Context ctx, final String query, final String strOrderBy)
    {
        ArrayList<SpdInfoItem> oList = null;
        Cursor oCursor;
        ContentResolver oContentResolver = ctx.getContentResolver();
        final String strURI = "content://com.samsung.android.snoteprovider/fileMgr";
        oList = new ArrayList<SpdInfoItem>();
        oCursor = oContentResolver.query(Uri.parse(strURI), null, query, null, strOrderBy);
        if (oCursor == null)
        {
            oList = null;
        }
        else
        {
            try
            {
                while (oCursor.moveToNext())
                {
                    SpdInfoItem oItem = getspdInfoFromCursor(oCursor);
                    oList.add(oItem);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (oCursor != null)
                {
                    oCursor.close();
                }
            }
        }
        return oList;
    }
}
