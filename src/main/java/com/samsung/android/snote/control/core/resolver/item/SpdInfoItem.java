/*
 * Serializable record describing one note or folder entry: its location, name, size and time,
 * flags, folder counts, cloud and Evernote sync state, an optional string-to-string map and an app
 * name. All fields are public and read or written directly, and the no-argument constructor gives
 * every field a starting value.
 */
package com.samsung.android.snote.control.core.resolver.item;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("serial")
public class SpdInfoItem implements Serializable {
    public long m_nID;
    public String m_strFilePath;
    public String m_strName;
    public long m_nModifiedTime;
    public long m_nFileSize;
    public boolean m_bIsLocked;
    public boolean m_bIsFavorite;
    public boolean m_bHasVoiceRecord;
    public boolean m_bHasTag;
    public long m_nTemplateType;
    public int m_nCoverType;
    public String m_strFolderPath;
    public boolean m_bIsFolder;
    public int m_nCategoryOrder;
    public int m_nChildFolderCount;
    public int m_nInnerItemCount;
    public int m_nLastEditedPageIndex;
    public String m_strSCloudAccountName;
    public String m_strSCloudAccountType;
    public int m_nDirty;
    public int m_nDeleted;
    public String m_strSCloudSync1;
    public String m_strSCloudSync2;
    public String m_strSCloudSync3;
    public String m_strSCloudSync4;
    public int m_nChangeOrderCount;
    public String m_strSCloudSyncPath;
    public String m_strSCloudSyncName;

    public String m_strEvernoteSyncOldNoteGuid;
    public String m_strEvernoteSyncNoteGuid;
    public int m_nEvernoteSyncUsn;
    public String m_strEvernoteSyncHash;
    public boolean m_nEvernoteSyncEditible;

    public String m_strEvernoteSyncLinkedNotebookGuid;
    /**
     * Maps strings to strings; the constructor leaves it null, so callers create it before putting
     * entries.
     */
    public HashMap <String, String> mPageIndexColorMap;

    public String m_strAppName;

    /**
     * Strings do not share one default: the name, the cloud account name and m_strSCloudSync2
     * start as empty strings, while paths, the other sync strings, the Evernote fields and the app
     * name start as null, so code reading the null ones must check first.
     */
    public SpdInfoItem() {
        // The ID and the template type start at -1 rather than 0, while every other number starts
        // at 0.
        this.m_nID = -1;
        this.m_strFilePath = null;
        this.m_strName = new String();
        this.m_nModifiedTime = 0;
        this.m_nFileSize = 0;
        this.m_bIsLocked = false;
        this.m_bIsFavorite = false;
        this.m_bHasVoiceRecord = false;
        this.m_bHasTag = false;
        this.m_nTemplateType = -1;
        this.m_nCoverType = 0;
        this.m_strFolderPath = null;
        this.m_bIsFolder = false;
        this.m_nCategoryOrder = 0;
        this.m_nChildFolderCount = 0;
        this.m_nInnerItemCount = 0;
        this.m_nLastEditedPageIndex = 0;
        this.m_strSCloudAccountName = new String();
        // The account type starts as the literal "local" rather than empty, so an item with no
        // account assigned still carries a non-empty type.
        this.m_strSCloudAccountType = "local";
        this.m_nDirty = 0;
        this.m_nDeleted = 0;
        this.m_strSCloudSync1 = null;
        this.m_strSCloudSync2 = new String();
        this.m_strSCloudSync3 = null;
        this.m_strSCloudSync4 = null;
        this.m_nChangeOrderCount = 0;
        this.m_strSCloudSyncPath = null;
        this.m_strSCloudSyncName = null;


        m_strEvernoteSyncOldNoteGuid = null;
        m_strEvernoteSyncNoteGuid = null;
        m_nEvernoteSyncUsn = 0;
        m_strEvernoteSyncHash = null;
        m_nEvernoteSyncEditible = false;

        m_strEvernoteSyncLinkedNotebookGuid = null;

        this.mPageIndexColorMap = null;
        this.m_strAppName = null;
    }
}
