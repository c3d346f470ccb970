/*
 * Builds SQL selection strings and ORDER BY/LIMIT strings for note records, chosen by an integer
 * mode. buildQuery switches on the mode, and several branches check Common.isSecretMode to drop
 * the root-path prefix filter in that mode. Caller values pass through toSqlString before being
 * spliced in. After the switch, unless hasQuickNote is true or the mode is exempt, a clause that
 * filters out the two Quick Note app names is appended. buildSortQuery uses its own mode numbers
 * to produce the sort text, with an optional limit and offset.
 */
package com.samsung.android.snote.control.core.resolver;

import android.database.DatabaseUtils;

import com.samsung.android.snote.control.SnoteExtendedApp;
import com.samsung.android.snote.library.utils.Common;

import java.io.File;

public class DbHelper {
    /**
     * The trailing separator makes a "root/%" pattern match only entries inside the root folder,
     * not a sibling whose name merely starts with the root name.
     */
    public static final String ROOT_FILE_MANAGER_PATH =  Common.PATH_FULL_ROOT_NAME + File.separator;
    public static final String ROOT_SDK_PATH =  Common.PATH_FULL_SDK_ROOT_NAME + File.separator;

    /**
     * In secret mode there is no path filter; otherwise only non-deleted notes under
     * PATH_FULL_ROOT_NAME_WITHOUT_HELP match.
     */
    private static String buildQueryAllNoteWithoutHelp(){
        String strQuery = "";
        if (Common.isSecretMode(SnoteExtendedApp.getInstance())) {
            strQuery = "IsFolder = 0 AND deleted = 0";
        } else {
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME_WITHOUT_HELP + "%\" AND IsFolder = 0 AND deleted = 0";
        }
        return strQuery;
    }

    /**
     * Filters on the _data column. It keeps names ending in ".spd" while dropping anything under
     * the file-manager root and the SDK root, and, in secret mode, under the secret box directory
     * as well.
     */
    private static String buildQueryMediaSnote() {
        String strQuery = "";

        if (Common.isSecretMode(SnoteExtendedApp.getInstance())) {
            strQuery = "_data NOT LIKE \"" + ROOT_FILE_MANAGER_PATH + "%\" AND "
                + "_data NOT LIKE \"" + ROOT_SDK_PATH + "%\" AND "
                + "_data NOT LIKE \"" + Common.getSecretBoxDir(SnoteExtendedApp.getInstance().getApplicationContext()) + "%\" AND "
                + "_data LIKE \"%.spd\"";
        } else {
            strQuery = "_data NOT LIKE \"" + ROOT_FILE_MANAGER_PATH + "%\" AND "
                    + "_data NOT LIKE \"" + ROOT_SDK_PATH + "%\" AND "
                + "_data LIKE \"%.spd\"";
        }
        return strQuery;
    }

    /**
     * Same filter as buildQueryMediaSnote, with the added condition that datetaken is NULL.
     */
    private static String buildQueryMediaUncheckedSnote() {
        String strQuery = "";

        if (Common.isSecretMode(SnoteExtendedApp.getInstance())) {
            strQuery = "_data NOT LIKE \"" + ROOT_FILE_MANAGER_PATH + "%\" AND "
                    + "_data NOT LIKE \"" + ROOT_SDK_PATH + "%\" AND "
                    + "_data NOT LIKE \"" + Common.getSecretBoxDir(SnoteExtendedApp.getInstance().getApplicationContext()) + "%\" AND "
                    + "datetaken IS NULL "
                    + " AND _data LIKE \"%.spd\"";
        } else {
            strQuery = "_data NOT LIKE \"" + ROOT_FILE_MANAGER_PATH + "%\" AND "
                    + "_data NOT LIKE \"" + ROOT_SDK_PATH + "%\" AND "
                    + "datetaken IS NULL "
                    + " AND _data LIKE \"%.spd\"";
        }
        return strQuery;
    }


    /**
     * Needs at least one argument. It matches notes whose name, with ".spd" stripped, contains
     * arg[0]; "trip" becomes like '%trip%'. toSqlString escapes only quotes, so a % or _ inside
     * arg[0] still acts as a LIKE wildcard.
     */
    private static String buildQueryAllNoteIncludeName(String... arg){
        String strQuery = "";
        if (Common.isSecretMode(SnoteExtendedApp.getInstance())) {
            strQuery = "IsFolder = 0 AND deleted = 0"
                    + " AND " + "Replace(name,\".spd\",\"\") like " + toSqlString("%" + arg[0] + "%");
        } else {
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND " + "IsFolder = 0 AND deleted = 0" + " AND "
                    + "Replace(name,\".spd\",\"\") like " + toSqlString("%" + arg[0] + "%");
        }
        return strQuery;
    }

    /**
     * The incoming strQuery is overwritten in both branches, so its value has no effect. In secret
     * mode the secret box folder itself is excluded by exact path.
     */
    private static String buildQueryAllFolderIncludename(String strQuery, String... arg) {
        if (Common.isSecretMode(SnoteExtendedApp.getInstance())) {
            strQuery = "IsFolder = 1 AND deleted = 0 AND name like " + toSqlString("%" + arg[0] + "%") + " AND path <> \"" + Common.getSecretBoxDir(SnoteExtendedApp.getInstance().getApplicationContext()) + "\"";
        } else {
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND " + "IsFolder = 1 AND deleted = 0 AND name like " + toSqlString("%" + arg[0] + "%");
        }
        return strQuery;
    }

    private static String buildQueryAllNote() {
        String strQuery = "";
        if (Common.isSecretMode(SnoteExtendedApp.getInstance())) {
            strQuery = "IsFolder = 0 AND deleted = 0";
        } else {
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND IsFolder = 0 AND deleted = 0";
        }
        return strQuery;
    }

    /**
     * Uses the fixed "/storage/Private/SnoteData" prefix and does not depend on secret mode.
     */
    private static String buildQueryAllPrivateeNote() {
        String strQuery = "path like \"/storage/Private/SnoteData%\" AND IsFolder = 0 AND deleted = 0";
        return strQuery;
    }

    private static String buildQueryAllFavoriteNote() {
        String strQuery = "";
        if (Common.isSecretMode(SnoteExtendedApp.getInstance())) {
            strQuery = "IsFolder = 0 AND deleted = 0 AND HasFavorites = 1";
        } else {
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND " + "IsFolder = 0 AND deleted = 0 AND HasFavorites = 1";
        }
        return strQuery;
    }

    /**
     * Forwards with hasQuickNote false, so non-exempt modes get the Quick Note exclusion. With
     * more than two arguments only arg[0] is passed on, so modes that read arg[1] (16 and 25) must
     * receive exactly two. With no arguments, any mode that reads arg[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String buildQuery( final int nDBMode, final String... arg ){
        final int MAX_ARG = arg.length;
        switch( MAX_ARG ){
        case 0:
            return buildQuery(nDBMode, false, new String[]{});
        case 1:
            return buildQuery(nDBMode, false, new String[]{arg[0]});
        case 2:
            return buildQuery(nDBMode, false, new String[]{arg[0], arg[1]});
        default:
            return buildQuery(nDBMode, false, new String[]{arg[0]});
        }
    }

    /**
     * A mode with no case, such as 31 or 47, leaves strQuery empty, so the result is only the
     * appended exclusion clause when hasQuickNote is false.
     */
    public static String buildQuery( final int nDBMode, boolean hasQuickNote, final String... arg ){

        String strQuery = "";
        switch( nDBMode ){
        case 1:
            // Exact folder match: this returns both notes and subfolders directly inside arg[0].
            strQuery = "FolderPath = " + toSqlString(arg[0]) + " AND deleted = 0 ";
            break;

        case 2:
            // Prefix match: "/a/b" becomes path like '/a/b%', which also matches a sibling such as
            // "/a/bc".
            strQuery = "path like " + toSqlString(arg[0] + "%") + " AND deleted = 0 ";
            break;

        case 3:
            strQuery =  "path = " + toSqlString(arg[0]) + " AND deleted = 0";
            break;

        case 4:
            // Matches every non-deleted record, folders included, limited to the root prefix
            // outside secret mode.
            if (Common.isSecretMode(SnoteExtendedApp.getInstance())) {
                strQuery = "deleted = 0";
            } else {
                strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND deleted = 0";
            }
            break;

        case 5:
            strQuery = buildQueryAllNote();
            break;

        case 6:
            // Selects notes of the fixed account type that are not deleted and are either marked
            // dirty or have an empty sync1.
            strQuery = "account_type = \"com.osp.app.signin\" AND IsFolder = 0 AND deleted = 0 AND (dirty = 1 OR sync1 = \"\")";
            break;

        case 7:
            strQuery = buildQueryAllFolderIncludename(strQuery, arg);
            break;

        case 8:
                strQuery = buildQueryAllNoteIncludeName(arg);

            break;

        case 9:
            // Modes 9 to 12 filter the same account type, varying only the deleted flag and
            // IsFolder.
            strQuery = "account_type = \"com.osp.app.signin\" AND deleted = 0";
            break;

        case 10:
            strQuery = "account_type = \"com.osp.app.signin\" AND deleted = 1";
            break;

        case 11:
            strQuery = "account_type = \"com.osp.app.signin\" AND IsFolder = 0 AND deleted = 0";
            break;

        case 12:
            strQuery = "account_type = \"com.osp.app.signin\" AND IsFolder = 1 AND deleted = 0";
            break;


        case 13:
            // Matches a deleted entry at exactly arg[0] that is not dirty and has a non-empty
            // sync1.
            strQuery = "path = " + toSqlString(arg[0]) + " AND deleted = 1 AND dirty != 1 AND sync1 != \"\"";
            break;

        case 14:
            // Same prefix match as mode 2, but keeps only records whose account type differs from
            // the fixed one.
            strQuery = "path like " + toSqlString(arg[0] + "%") + " AND account_type <> \"com.osp.app.signin\" AND deleted = 0";
            break;

        case 15:
            strQuery = "path like " + toSqlString(arg[0] + "%") + " AND IsFolder = 0 AND deleted = 0 AND IsLocked = 0";
            break;

        case 16:
            // Half-open range [arg[0], arg[1]). Both bounds are quoted, so they reach SQL as
            // string literals.
            strQuery = "ModifiedTime >= " + toSqlString(arg[0]) + " AND ModifiedTime < " + toSqlString(arg[1]) + " AND IsFolder = 0 AND deleted = 0";
            break;

        case 17:
            strQuery = buildQueryAllNoteWithoutHelp();
            break;

        case 18:
            strQuery = "path like " + toSqlString(arg[0] + "%") + " AND IsFolder = 0 AND deleted = 0 AND HasTag = 1";
            break;

        case 19:
            strQuery = "path like " + toSqlString(arg[0] + "%") + " AND IsFolder = 0 AND deleted = 0 AND HasTag = 1 AND IsLocked = 0";
            break;

        case 20:
            // Selects Quick Note rows, which is why mode 20 is exempt from the exclusion added at
            // the end.
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND (app_name = \"Quick Note\" OR app_name = \"Quick Note In Call\") AND deleted = 0";
            break;

        case 21:
            strQuery = "FolderPath = " + toSqlString(arg[0]) + " AND IsFolder = 0 AND deleted = 0 ";
            break;

        case 22:
            strQuery = buildQueryAllFavoriteNote();;
            break;

        case 23:
            strQuery = "account_type = \"com.osp.app.signin\" AND dirty = 1 AND deleted = 1";
            break;

        case 24:
            strQuery = "account_type = \"com.osp.app.signin\" AND IsFolder = 0 AND deleted = 0 AND dirty != 1 AND sync1 != \"\"";
            break;

        case 25:
            // Reads arg[1] and ignores arg[0], so callers must pass two arguments.
            strQuery =  "path = " + toSqlString(arg[1]) + " AND (app_name = \"Quick Note\" OR app_name = \"Quick Note In Call\") AND deleted = 0";
            break;

        case 26:
            // Any arg[0] containing "/Private" selects the fixed private prefix; null or any other
            // value falls back to PATH_FULL_ROOT_NAME.
            if (arg[0] != null && arg[0].contains("/Private")) {
                strQuery = "FolderPath like \"/storage/Private/SnoteData%\"";
            } else {
                strQuery = "FolderPath like \"" + Common.PATH_FULL_ROOT_NAME + "%\"";
            }
            strQuery += " AND (app_name = \"Quick Note\" OR app_name = \"Quick Note In Call\") AND deleted = 0";
            break;

        case 27:
            strQuery = "path like \"/storage/Private/SnoteData%\" AND (app_name = \"Quick Note\" OR app_name = \"Quick Note In Call\") AND deleted = 0";
            break;
        case 28:
            if (Common.isSecretMode(SnoteExtendedApp.getInstance())) {
                strQuery = "(app_name = \"Quick Note\" OR app_name = \"Quick Note In Call\") AND deleted = 0";
            } else {
                strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND (app_name = \"Quick Note\" OR app_name = \"Quick Note In Call\") AND deleted = 0";
            }
            break;

        case 29:
            strQuery = "FolderPath like " + toSqlString(arg[0] + "%") + " AND deleted = 0 ";
            break;

        case 30:
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND IsFolder = 0 AND deleted = 0";
            break;

        case 40:
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND IsFolder = 1 AND deleted = 0";
            // Excludes the action memo folder at both the root location and the private location.
            strQuery += " AND (path <> \"" + Common.PATH_ACTION_MEMO_ROOT_NAME + "\" AND path <>\"/storage/Private/SnoteData/Action memo\")";
            break;

        case 41:
            // Appends "/" before matching: "/x/Notes" becomes FolderPath = '/x/Notes/'.
            strQuery = "FolderPath = " + toSqlString(arg[0] + "/") + " AND deleted = 0 AND IsFolder = 0";
            break;

        case 42:
            strQuery = buildQueryAllPrivateeNote();
            break;

        case 43:
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND IsFolder = 1 AND deleted = 0 AND CategoryOrder >= 1";
            strQuery += " AND (path <> \"" + Common.PATH_ACTION_MEMO_ROOT_NAME + "\" AND path <>\"/storage/Private/SnoteData/Action memo\")";
            break;
        case 44:
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND IsFolder = 1 AND deleted = 0";
            strQuery += " AND (path <> \"" + Common.PATH_ACTION_MEMO_ROOT_NAME + "\" AND path <>\"/storage/Private/SnoteData/Action memo\")";

            break;

        case 45:
            strQuery = "path like " + toSqlString(arg[0] + "%") + " AND IsFolder = 0 AND deleted = 0";
            break;

        case 46:
            // AND binds tighter than OR, and the exclusion appended later binds to the last group.
            // The result reads (action memo folder) OR (root-prefixed note AND not deleted AND not
            // Quick Note). The folder row therefore matches whatever its deleted and app_name
            // values are.
            strQuery = "(path = \"" + Common.PATH_ACTION_MEMO_ROOT_NAME + "\" AND IsFolder = 1)";
            strQuery += " OR path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND IsFolder = 0 AND deleted = 0 ";
            break;
        case 48:
            // Same shape as mode 46, using the private prefix and the private action memo folder.
            strQuery = "(path = \"/storage/Private/SnoteData/Action memo\" AND IsFolder = 1)";
            strQuery += " OR path like \"/storage/Private/SnoteData%\" AND IsFolder = 0 AND deleted = 0 ";
            break;
        case 49:
            strQuery = "path like \"" + Common.PATH_FULL_ROOT_NAME + "%\" AND IsFolder = 1 AND deleted = 0 AND CategoryOrder = 0";
            strQuery += " AND (path <> \"" + Common.PATH_ACTION_MEMO_ROOT_NAME + "\" AND path <>\"/storage/Private/SnoteData/Action memo\")";
            break;

        case 50:
            strQuery = "path = " + toSqlString(arg[0]) + " AND IsFolder = 1 AND deleted = 0 AND CategoryOrder >= 1";
            break;

        case 60:
            strQuery = "filepath = " + toSqlString(arg[0]);
            break;
        case 61:
            // The id is compared against a quoted string literal, for example _id = '12'.
            strQuery = "_id = " + toSqlString(arg[0]);
            break;
        case 70:
            strQuery = buildQueryMediaUncheckedSnote();
            break;
        case 71:
            strQuery = buildQueryMediaSnote();
            break;
        default:
            break;
        }

        // Modes 20, 26 and 27 select Quick Notes themselves. Modes 60, 61, 70 and 71 are also left
        // without the app_name filter.
        if (!hasQuickNote) {
            if( nDBMode != 20  && nDBMode != 26 && nDBMode != 27
                && nDBMode != 60 && nDBMode != 61
                    && nDBMode != 70 && nDBMode != 71){
                strQuery = strQuery + addQueryExceptQuickNote();
            }
        }

        return strQuery;
    }

    /**
     * An unknown mode gives an empty sort string. An nLimit of 0 means no LIMIT, and an offset is
     * added only together with a limit. For example, mode 7 with limit 20 and offset 40 gives
     * "path ASC LIMIT 20 offset 40".
     */
    public static String buildSortQuery( final int nDBMode, int nLimit, int nOffset ){
        String strSort = "";
        switch(nDBMode){
        case 1:
            strSort = "IsFolder DESC, ModifiedTime DESC, name ASC ";
            break;

        case 2:
            strSort = "IsFolder DESC, ModifiedTime ASC, name ASC ";
            break;

        case 3:
            strSort = "IsFolder DESC, HasFavorites DESC, name ASC ";
            break;

        case 4:
            strSort = "IsFolder DESC, name ASC ";
            break;

        case 5:
            strSort = "IsFolder DESC, HasTag DESC, name ASC ";
            break;

        case 6:
            strSort = "ModifiedTime DESC ";
            break;

        case 7:
            strSort = "path ASC";
            break;

        case 8:
            strSort = "ChangeOrder ASC";
            break;

        case 9:
            strSort = "CategoryOrder ASC";
            break;

        case 10:
            strSort = "CategoryOrder DESC";
            break;

        case 11:
            strSort = "HasFavorites DESC, ModifiedTime DESC ";
            break;
        }
        if (nLimit != 0) {
            strSort += " LIMIT " + nLimit;
            if (nOffset != 0) {
                strSort += " offset " + nOffset;
            }
        }
        return strSort;
    }

    /**
     * AND is evaluated before OR, so a row passes when app_name is neither Quick Note name, or
     * when it is NULL. The IS NULL branch is needed because a <> comparison with NULL is never
     * true.
     */
    private static String addQueryExceptQuickNote() {
        return " AND (app_name <> \"Quick Note\" AND app_name <> \"Quick Note In Call\" OR app_name IS NULL)";
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so O'Neil
     * becomes 'O''Neil'. String.valueOf turns a null argument into the text "null".
     */
    private static String toSqlString(final String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
