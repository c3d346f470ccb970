/*
 * Reads a named column from the cursor's current row, falling back to "" for text and -1 for
 * numbers when the cursor has no such column.
 */
package com.samsung.android.snote.control.core.resolver;

import android.database.Cursor;

public class DbUtil {
    public static String getValueString(final Cursor oCursor, final String columnName) {
        // getColumnIndex returns -1 for an unknown name. The fallback covers only a missing
        // column, not a NULL value in a column that exists.
        final int columnIndex = oCursor.getColumnIndex(columnName);
        return columnIndex == -1 ? "" : oCursor.getString(columnIndex);
    }

    public static Long getValueLong(final Cursor oCursor, final String columnName) {
        final int columnIndex = oCursor.getColumnIndex(columnName);
        return columnIndex == -1 ? Long.valueOf(-1L) : Long.valueOf(oCursor.getLong(columnIndex));
    }

    public static Integer getValueInt(final Cursor oCursor, final String columnName) {
        final int columnIndex = oCursor.getColumnIndex(columnName);
        return columnIndex == -1 ? Integer.valueOf(-1) : Integer.valueOf(oCursor.getInt(columnIndex));
    }
}
