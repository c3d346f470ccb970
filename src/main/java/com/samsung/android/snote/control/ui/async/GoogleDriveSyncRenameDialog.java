/*
 * Picks a file name that does not clash with a given list, and shows no dialog. The constructor
 * keeps the name with its extension removed. showDialog then appends "_1", "_2" and so on until no
 * list entry matches, and passes the old and new names to the listener. If no listener is set,
 * showDialog does nothing.
 */
package com.samsung.android.snote.control.ui.async;

import android.content.Context;

import java.util.ArrayList;

public class GoogleDriveSyncRenameDialog {

    private OnTextInputDialogListener mListner;
    private String mStrOriginFileName = null;
    private ArrayList < String > mFileListItem = null;
	private final String mFileExtension;
    private String strNewName = null;

    public interface OnTextInputDialogListener {
        void onRenameCompletion(String fileName, String newFileName, boolean bOverwrite);
    }

	public GoogleDriveSyncRenameDialog(Context context, String fileName, String extension, ArrayList<String> fileList) {
        mFileListItem = fileList;
        mStrOriginFileName = fileName;
        mFileExtension = extension;
        // Cuts off the extension plus its dot, so fileName must end in "." + extension. For
        // "memo.spd" with "spd", this removes 4 characters and leaves "memo".
        mStrOriginFileName = mStrOriginFileName.substring(0, mStrOriginFileName.length() - (mFileExtension.length() + 1));
    }

    public void setOnTextInputDialogListener(OnTextInputDialogListener listener) {
        mListner = listener;
    }

    public void showDialog() {
        if (mListner != null) {
            makeFileName_num();
            // Passes the base name without its extension, the new name with its extension, and
            // overwrite is always false.
            mListner.onRenameCompletion(mStrOriginFileName, strNewName, false);
        }
    }

    private void makeFileName_num() {
        // init
        int count = 0;
        strNewName = mStrOriginFileName;

        while (checkExistFileName(strNewName)) {
            // With "memo.spd" and "memo_1.spd" both in the list, the loop tries memo, then memo_1,
            // and stops at memo_2; the extension is added to give "memo_2.spd".
            strNewName = mStrOriginFileName + "_" + (++count);
        }
        strNewName = strNewName + "." + mFileExtension;
    }

    private boolean checkExistFileName(String strName) {
        String tempStr = strName;

        if (mFileExtension != null) {
            tempStr += ("." + mFileExtension);
        }

        for (String fileName : mFileListItem) {
            if (tempStr.equals(fileName)) {
                return true;
            }
        }
        return false;
    }

}
