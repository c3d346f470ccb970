/*
 * Runs a screen that connects to a Google account and then does one of two things. It either
 * exports the files passed in the launching intent to Google Drive (sync mode 0), or lets the user
 * browse Drive folders and check files to import (sync mode 1). onCreate reads the intent, builds
 * the list UI and hands the embedded account result to the account handler, which starts
 * GoogleDriveSyncManager.performConnect with three listeners. The manager reports progress, errors
 * and folder listings back through those listeners; listings refill mItemList, which backs the
 * list adapter. Done starts the transfer, and any name clashes the manager reports are settled one
 * at a time through prompt and rename dialogs before performDuplicated continues.
 */
package com.samsung.android.snote.control.ui.async;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;
import com.samsung.android.snote.control.core.async.google.GoogleDriveSyncManager;
import com.samsung.android.snote.control.ui.dialog.CheckboxtDialog;
import com.samsung.android.snote.library.applogging.AppLoggingV2;
import com.samsung.android.snote.library.log.Log;
import com.samsung.android.snote.library.utils.Common;
import com.samsung.android.snote.library.utils.PermissionUtil;
import com.samsung.android.snote.view.async.GoogleDriveListView;
import com.samsung.android.snoteextended.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity itself receives button clicks, row clicks and checkbox changes from its views.
 */
public class GoogleDriveSyncFragment extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	private final static String TAG = GoogleDriveSyncFragment.class.getSimpleName();

	/**
	 * Set to this activity in onCreate and used wherever a Context is needed, including dialogs
	 * and the account manager.
	 */
	private Context mContext;

	//import, export
	private GoogleDriveSyncManager mGoogleDriveSyncManager;
	/**
	 * Entries from the SyncList extra, passed unchanged to performConnect; its size picks the
	 * export toast text, and exit() clears and nulls it.
	 */
	private ArrayList<String> mFileList = null;

	/**
	 * 0 means export and 1 means import. importOrExport treats every value other than 0 as import,
	 * while isSelectionMode and isSupportLongTypeActionbar each test for one exact value.
	 */
	private int mSyncMode;
	/**
	 * Raised by a folder-opening row click and cleared by the next folder listing; while it is
	 * true, changeLayout leaves the folder path bar untouched.
	 */
	private boolean isCallOnItemClick = false;
	//UI
	//Loading
	private ProgressDialog mLoadingDialog;
	//List
	private GoogleDriveListView mListView;
	private GoogleDriveViewAdapter mTreeAdapter = null;
	/**
	 * Rows shown in the list, folders first and then files, as delivered by the browser callback;
	 * list positions index directly into it.
	 */
	private ArrayList<File> mItemList = null;
	//CheckBox all
	private CheckBox mSelectAllCheckBox;
	private LinearLayout mSelectAllLinearLayout;
	private LinearLayout mNoItemLayout;	

	/**
	 * Id reported with each folder listing and handed to the adapter together with the items.
	 */
	private String mServerRootId = null;
	// Folder navigation
	private GoogleDriveFolderNaviLayout mGoogleDriveFolderNaviLayout;
	private LinearLayout mFoldernaviIncludeLayout;
	private TextView mFolderNameTextView;
	private LinearLayout mFolderNameLinearLayout;

	/**
	 * Number of folders opened below the root; 0 is the root listing, where the path bar is hidden
	 * and back leaves the screen.
	 */
	private int mFolderDepth = 0;
	/**
	 * Slash-terminated path built from folder titles, e.g. opening A and then B gives "/A/B/".
	 */
	private String mFolderPath = "/";
	/**
	 * Stack of opened folder entries, one per depth level; its last element is the folder whose id
	 * is browsed when returning to a level above the root.
	 */
	private ArrayList<File> mPrevItemList = null;
	private ArrayList<File> mDownList = null;
	/**
	 * Files to re-check when a new listing arrives in import mode; cleared whenever the open
	 * folder changes.
	 */
	private ArrayList<File> mSelectModeDownList = null;
	/**
	 * Files currently checked in import mode, kept without duplicates; its size is the count shown
	 * in the selection action bar.
	 */
	private ArrayList<File> mSelectModeDownListItem = null;

	// Duplicated filename
	private ArrayList<GoogleDriveSyncManager.DuplicateFileList> mDuplicateFileList = null;
	/**
	 * Names already taken at the destination; each accepted rename is appended, so later renames
	 * in the same pass see it as used.
	 */
	private ArrayList<String> mExistFileList = null;
	/**
	 * One-based position of the duplicate being asked about. duplicationDialog increments it
	 * before prompting, so the entry in question is always at index duplicateCurrentCount - 1.
	 */
	private int duplicateCurrentCount = 0;
	private int duplicateTotal = 0;
	/**
	 * Whether the apply-to-all checkbox is offered in the duplicate prompt.
	 */
	private boolean mMultiSelect = false;
	/**
	 * Last state of the apply-to-all checkbox; while it is true, duplicationDialog skips the
	 * prompt and opens the rename dialog for each following entry.
	 */
	private boolean mIsCheck = false;

	/**
	 * Raised only around programmatic setChecked calls on the select-all checkbox; doSelectAll
	 * does nothing while it is true.
	 */
	private boolean mCheckStateChangedByItemClick;
	/**
	 * Set through setItemClickLock: false while connecting or after a failure, true after a
	 * success code; while false the Done action is hidden or disabled.
	 */
	private boolean m_bItemClickSuccess = true;

	//Tablet mode
	private boolean mIsTablet = false;

	/**
	 * Side panels that configureSettingSyncAccountLayout shows only on a tablet in landscape.
	 */
	private LinearLayout mFullscreenBackgroundLayoutLeft;
	private LinearLayout mFullscreenBackgroundLayoutRight;
	private LinearLayout mFullscreenBackgroundLayoutCenter;
	/**
	 * Read once from dimensions in initializeView and reapplied to the center panel on each resume
	 * and configuration change.
	 */
	private int mFullscreenBackgroundLayoutCenterMarginLeft;
	private int mFullscreenBackgroundLayoutCenterMarginRight;

	private TextView mCustomActionbarDoneBtn;
	private TextView mCustomActionbarCancelBtn;
	private ActionBar mActionBar;

	private ImageView mLibraryDivider;
	private HorizontalScrollView mFoldernavigationScrollView;
	private ImageView mFoldernaviIncludeLayoutDivider;

	// selection mode
	private LinearLayout mSelectionSelectAllLayout;
	private TextView mSelectionSelectAll;
	private CheckBox mSelectionSelectAllCheckBox;
	private LinearLayout mSelectionSelectAllCheckBoxLayout;
	private TextView mSelectionSelectAllCheckBoxAllText;
	private View mSelectionActionBar;

	//S Pen Drag Mode
	private ArrayList<Integer> mTwDragSelectedItemArray;

	/**
	 * Pen drag selection: rows touched during a drag are collected by toggling, and when the drag
	 * stops the check state of each collected row is flipped.
	 */
	private Common.OnTwMultiSelectedSNoteListener mTwMultiSelectedListener = new Common.OnTwMultiSelectedSNoteListener() {

		@Override
		public void onTwMultiSelected(AdapterView<?> l, View v, int position,
				long id, boolean shiftPressed, boolean ctrlPressed, boolean penPressed) {

			addDragItemToListArray(v, position);
		}

		@Override
		public void OnTwMultiSelectStart(int start, int cnt) {
		}

		@Override
		public void OnTwMultiSelectStop(int firstPosition, int lastPosition) {
			boolean checking;
			for (Integer dragSelectedViewPosition : mTwDragSelectedItemArray) {
				// Flips from the adapter's stored checkbox state, then writes the new state to
				// both the ListView and the adapter so the two stay in step.
				if (!mTreeAdapter.getCheckbox()[dragSelectedViewPosition]) {
					checking = true;
				} else {
					checking = false;
				}
				mListView.setItemChecked(dragSelectedViewPosition,
						checking);
				mTreeAdapter.setCheckbox(dragSelectedViewPosition,
						checking);

				// In import mode the checked-file list must follow every check change, or the
				// action bar count drifts.
				if (isSelectionMode()) {
					File item = mItemList
							.get(dragSelectedViewPosition);
					setSelectModeDownList(checking, item);
				}
			}

			mCheckStateChangedByItemClick = true;
			// Select-all shows as checked only when every row, folders included, is checked.
			mSelectAllCheckBox.setChecked(isSelectAll(getCheckedItemCnt()));
			mCheckStateChangedByItemClick = false;

			changeLayout();
			displayActionBar();

			mTreeAdapter.notifyDataSetChanged();

			// Emptied so the next drag starts from no collected rows.
			mTwDragSelectedItemArray.clear();
		}		
	};

	/**
	 * Codes 0 and 99 finish connecting; 1, 3 and 4 show a failure toast and leave the screen. Code
	 * 2 carrying a UserRecoverableAuthIOException launches its recovery intent with request code
	 * 20 and then exits. Any other code is ignored.
	 */
	private final GoogleDriveSyncManager.OnGoogleSyncErrorCallbackListener mOnGoogleSyncErrorCallbackListener = new GoogleDriveSyncManager.OnGoogleSyncErrorCallbackListener() {
		@Override
		public void onSyncErrorCallback(int error, Exception e) {
			switch(error) {
			case 0:
			case 99:
				showConnectingSuccessToast();
				break;
			case 1:
			case 3:
			case 4:
				showConnectingFailToast();
				break;
			case 2:
				if (e instanceof UserRecoverableAuthIOException) {
					UserRecoverableAuthIOException mError = (UserRecoverableAuthIOException) e;
					// resolveActivity keeps the screen from launching an intent that no installed
					// app can handle.
					if (mError.getIntent().resolveActivity(getPackageManager()) != null) {
						try {
							startActivityForResult(mError.getIntent(), 20);
						} catch (ActivityNotFoundException ane) {
							ane.printStackTrace();
						}
					}
					setItemClickLock(false);
					exit();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Progress 0 locks Done and shows a cancellable connecting dialog; 2 logs the event and shows
	 * the completion toast, which exits; 3 exits directly; other values are ignored.
	 */
	private final GoogleDriveSyncManager.OnGoogleSyncProgressUpdateListener mOnGoogleSyncProgressUpdateListener = new GoogleDriveSyncManager.OnGoogleSyncProgressUpdateListener() {
		@Override
		public void onSyncProgressUpdate(int progress, int fileCount) {
			switch (progress) {
			case 0:
				setItemClickLock(false);
				showLoadingDialog(R.string.string_connecting_dot_dot_dot, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Backing out of the connecting dialog cancels the manager's current work.
						mGoogleDriveSyncManager.cancel();
					}
				});
				break;
			case 2:
				AppLoggingV2.insertLog(mContext, "IF00");
				showSyncCompleteToast(fileCount);
				break;
			case 3:
				exit();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Replaces the list contents with a new folder listing. Either list may be null and is then
	 * skipped, so two nulls give an empty list and the no-item view.
	 */
	private final GoogleDriveSyncManager.OnGoogleSyncBrowserCallbackListener mOnGoogleSyncBrowserCallbackListener = new GoogleDriveSyncManager.OnGoogleSyncBrowserCallbackListener() {
		@Override
		public void onSyncBrowserCallback(ArrayList<File> file, ArrayList<File> folder, String id) {
			mItemList.clear();
			if (folder != null) {
				mItemList.addAll(folder);
			}
			if (file != null) {
				mItemList.addAll(file);
			}
			mServerRootId = id;
			// The adapter is updated before any row is re-checked, so the positions used below
			// refer to the new rows.
			mTreeAdapter.updateListItems(mItemList, mServerRootId);
			if (isSelectionMode()) {
				final int size = mItemList.size();
				for (int index = 0; index < size; index++) {
					// Rows whose file is in mSelectModeDownList are checked again, in both the
					// ListView and the adapter.
					if (mSelectModeDownList.contains(mItemList.get(index))) {
						mListView.setItemChecked(index, true);
						mTreeAdapter.setCheckbox(index, true);
					}
				}
			}
			changeLayout();
			// Cleared only after changeLayout has run, so this listing does not redraw the path
			// bar but later layout updates will.
			isCallOnItemClick = false;
			displayActionBar();
			mTreeAdapter.notifyDataSetChanged();
			// Scrolls back to the top of the newly shown folder.
			mListView.setSelection(0);
		}
	};

	/**
	 * Starts a fresh duplicate-resolution pass: the counter goes back to zero, the total is
	 * recorded and the first prompt is shown. With an empty list, duplicationDialog calls exit()
	 * at once.
	 */
	private final GoogleDriveSyncManager.OnIsDuplicateFileListener duplicateFileProcCallback = new GoogleDriveSyncManager.OnIsDuplicateFileListener() {
		@Override
		public void onIsDuplicateFileCallback( ArrayList<GoogleDriveSyncManager.DuplicateFileList> duplicateFileList,
				ArrayList<String> existFileList, boolean multiSelect) {
			mDuplicateFileList = duplicateFileList;
			mExistFileList = existFileList;
			mMultiSelect = multiSelect;
			duplicateCurrentCount = 0;
			duplicateTotal = mDuplicateFileList.size();
			duplicationDialog();
		}
	};

	/**
	 * A tap on a row's own checkbox: mirrors the new state into the ListView's checked set,
	 * updates the import list, then refreshes select-all, layout and action bar.
	 */
	private final GoogleDriveViewAdapter.OnAdapterCheckBoxClickListener mAdapterCheckBoxClickListener = new GoogleDriveViewAdapter.OnAdapterCheckBoxClickListener() {
		@Override
		public void onClickCheckBox(int position, boolean checkBoxState) {
			mListView.setItemChecked(position, checkBoxState);
			if (isSelectionMode()) {
				File item = mItemList.get(position);
				setSelectModeDownList(checkBoxState, item);
			}
			mCheckStateChangedByItemClick = true;
			mSelectAllCheckBox.setChecked(isSelectAll(getCheckedItemCnt()));
			mCheckStateChangedByItemClick = false;

			changeLayout();
			displayActionBar();
		}
	};

	/**
	 * Handles the duplicate prompt for the entry at duplicateCurrentCount - 1. Cancel and Replace
	 * mark either that entry alone or, with apply-to-all checked, that entry and every later one;
	 * Rename opens the rename dialog. Each branch ends in another duplicationDialog call, directly
	 * or through the rename listener.
	 */
	private final CheckboxtDialog.OnCheckboxtDialogListener dialogListener = new CheckboxtDialog.OnCheckboxtDialogListener() {
		@Override
		public void OnFinishCheckboxDialog(int which, boolean isCheck) {
			mIsCheck = isCheck;
			if (DialogInterface.BUTTON_NEUTRAL == which) { //cancel
				if (isCheck) {
					// Example: with 3 duplicates and the first on screen (counter 1), indices 0, 1
					// and 2 are marked; setting the counter to the total then makes
					// duplicationDialog hand over to performDuplicated.
					for (int i=duplicateCurrentCount - 1; i < duplicateTotal; i++) {
						mDuplicateFileList.get(i).SetDuplicateFileList(GoogleDriveSyncManager.DuplicateFileList.CHANGED_TYPE.CANCEL, null);
					}
					duplicateCurrentCount = duplicateTotal;
				} else {
					mDuplicateFileList.get(duplicateCurrentCount - 1).SetDuplicateFileList(GoogleDriveSyncManager.DuplicateFileList.CHANGED_TYPE.CANCEL, null);
				}

				duplicationDialog();
			} else if (DialogInterface.BUTTON_POSITIVE == which) {//rename button
				duplicationRenameDialog();
			} else if (DialogInterface.BUTTON_NEGATIVE == which) {//replace
				if (isCheck) {
					for (int i=duplicateCurrentCount - 1; i < duplicateTotal; i++) {
						mDuplicateFileList.get(i).SetDuplicateFileList(GoogleDriveSyncManager.DuplicateFileList.CHANGED_TYPE.REPLACE, null);
					}
					duplicateCurrentCount = duplicateTotal;
				} else {
					mDuplicateFileList.get(duplicateCurrentCount - 1).SetDuplicateFileList(GoogleDriveSyncManager.DuplicateFileList.CHANGED_TYPE.REPLACE, null);
				}

				duplicationDialog();
			}
		}
	};

	/**
	 * Reapplies the side-panel layout before the base class resumes, then re-marks the positions
	 * the ListView reports as checked and refreshes layout and action bar.
	 */
	@Override
	public void onResume() {
		configureSettingSyncAccountLayout();

		super.onResume();

		// Positions are read before clearChoices wipes them.
		final ArrayList<Integer> mCheckedFilesPos =  getCheckedItemPosition();
		if(mCheckedFilesPos != null){
			mListView.clearChoices();
			for(final Integer pos : mCheckedFilesPos){
				mListView.setItemChecked(pos, true);
			}
			changeLayout();
			displayActionBar();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mContext = GoogleDriveSyncFragment.this;

		setWindowStyleAndAnimation();

		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Common.setFlagEnableStatusBarOpenByNotification(lp);
        getWindow().setAttributes(lp);

		Intent intent = getIntent();

		// Extras must be read before initializeView, which picks the theme and builds the adapter
		// from mSyncMode; a missing SyncMode defaults to export (0).
		mSyncMode = intent.getIntExtra("SyncMode", 0);
		mFileList = intent.getStringArrayListExtra("SyncList");
		mIsTablet = intent.getBooleanExtra("IsTablet", false);

		// S Pen working mode
		if (mTwDragSelectedItemArray == null) {
			mTwDragSelectedItemArray = new ArrayList<Integer>();
		}

		// The views must exist before changeLayout and the action bar code below touch them.
		initializeView();
		changeLayout();

		mActionBar = getActionBar();
		// Import mode hides the in-list select-all row and puts a select-all control into the
		// action bar instead.
		if (isSelectionModeGUI()) {
			mSelectAllLinearLayout.setVisibility(View.GONE);
			setSelectionModeActionBar();
		}

		// Export mode gets a custom Cancel/Done bar; import mode gets the selection custom view
		// set up above.
		if (isSupportLongTypeActionbar()) {
			setTheme(R.style.EditAppbarTheme);
			setCustomActionbar();
		} else {
			displayActionBar();
		}

		// The account result arrives as a nested Intent in EXTRA_INTENT and goes through the same
		// handler as a request-code-10 result, which starts the connection.
		onActivityResult_chooseGoogleAccount((Intent) getIntent().getParcelableExtra(Intent.EXTRA_INTENT));
	}

	private void setWindowStyleAndAnimation() {
		setWindowStyle();
	}

	/**
	 * Applies the main theme, fullscreen and the status-bar-open-by-notification flag; it runs
	 * again on every configuration change.
	 */
	private void setWindowStyle() {
		setTheme(R.style.MainTheme);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		int samsungSystemFlags = Common.getSamsungFlags(lp);
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Common.setSamsungFlagsEnableStatusBarOpenByNotification(samsungSystemFlags);
		Common.setSamsungFlags(lp, samsungSystemFlags);
		getWindow().setAttributes(lp);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/**
	 * Builds the export-mode action bar from a Cancel/Done layout. Done starts the export with the
	 * duplicate callback, and Cancel exits. Whether Done is enabled is decided later in
	 * onPrepareOptionsMenu.
	 */
	private void setCustomActionbar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false); 
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);

		View mCustomActionbar = LayoutInflater.from(this).inflate(R.layout.filemanager_actionbar_cancel_done_item, null);
		mCustomActionbarDoneBtn = (TextView) mCustomActionbar.findViewById(R.id.actionbar_done_item_view);
		mCustomActionbarCancelBtn = (TextView) mCustomActionbar.findViewById(R.id.actionbar_cancel_item_view);
		mCustomActionbarDoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mGoogleDriveSyncManager.performExport(duplicateFileProcCallback);
			}
		});

		mCustomActionbarCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exit();
				finish();
			}
		});
		mActionBar.setCustomView(mCustomActionbar,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		// Passing only DISPLAY_SHOW_CUSTOM replaces all the display options set above.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		setChangeOrderActionbar();

		mActionBar.show();

		// Triggers onPrepareOptionsMenu, which sets the Done button's enabled state.
		invalidateOptionsMenu();
	}

	private void setChangeOrderActionbar() {
		int cancelWidht = mContext.getResources().getDimensionPixelSize(R.dimen.filemanager_main_actionbar_cancel_width);
		int doneWidth = mContext.getResources().getDimensionPixelSize(R.dimen.filemanager_main_actionbar_done_width);
		// The done view takes the cancel width dimension and the cancel view takes the done width.
		LinearLayout.LayoutParams doneParams = (LinearLayout.LayoutParams) mCustomActionbarDoneBtn.getLayoutParams();
		doneParams.width = cancelWidht;
		mCustomActionbarDoneBtn.setLayoutParams(doneParams);
		LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) mCustomActionbarCancelBtn.getLayoutParams();
		cancelParams.width = doneWidth;
		mCustomActionbarCancelBtn.setLayoutParams(cancelParams);
	}

	/**
	 * Refreshes the action bar for the current mode. In import mode the count comes from
	 * mSelectModeDownListItem and drives both the title text and the state of the select-all
	 * checkbox.
	 */
	private void displayActionBar() {
		mActionBar.show();
		mActionBar.setDisplayHomeAsUpEnabled(false); 
		mActionBar.setHomeButtonEnabled(false);
		if (mSyncMode == 0) {
			mActionBar.setDisplayShowTitleEnabled(false);
		}
		if (mSyncMode == 1) {
			int checkedCount;
			if (isSelectionMode()) {
				checkedCount = mSelectModeDownListItem.size();
			} else {
				checkedCount = getCheckedItemCnt();
			}

			if (isSelectionModeGUI()) {
				mActionBar.setBackgroundDrawable(null);
				setSelectAllText(checkedCount);

				// Example: 4 rows with 4 checked gives checked and enabled; 0 rows gives unchecked
				// and disabled; 4 rows with 2 checked gives unchecked and enabled.
				if (getSelectableFileCount() != 0 && checkedCount == getSelectableFileCount()) {
					mSelectionSelectAllCheckBox.setChecked(true);
					setSelectAllCheckBoxEnable(true);
				} else if (getSelectableFileCount() == 0) {
					mSelectionSelectAllCheckBox.setChecked(false);
					setSelectAllCheckBoxEnable(false);
				} else {
					mSelectionSelectAllCheckBox.setChecked(false);
					setSelectAllCheckBoxEnable(true);
				}
			} else {
				mActionBar.setTitle(getString(R.string.string_pd_selected, checkedCount));
			}
		}
		invalidateOptionsMenu();
	}

	/**
	 * Zero checked shows the select-files prompt; any other count shows just the number.
	 */
	private void setSelectAllText(int checkedCount) {
		if(checkedCount == 0) {
			mSelectionSelectAll.setText(mContext.getResources().getString(R.string.string_select_files));
		} else {
			mSelectionSelectAll.setText(checkedCount + "");
		}	
	}

	/**
	 * The disabled state also dims the text and layout to 40% opacity.
	 */
	private void setSelectAllCheckBoxEnable(boolean b) {
		mSelectionSelectAllCheckBox.setEnabled(b);
		mSelectionSelectAll.setEnabled(b);
		mSelectionSelectAllLayout.setEnabled(b);
		if (b) {
			setSelectAllLayoutOpacity(1.f);
		} else {
			setSelectAllLayoutOpacity(0.4f);
		}
	}

	private void setSelectAllLayoutOpacity(float f) {
		mSelectionSelectAll.setAlpha(f);
		mSelectionSelectAllLayout.setAlpha(f);
	}

	/**
	 * Toggles membership, so a row reported twice in one drag drops out of the set again. The
	 * Integer cast makes remove() drop that value rather than the element at that index.
	 */
	public void addDragItemToListArray(View rowView, int rowIndex) {
        if (mTwDragSelectedItemArray.contains(rowIndex)) {
            mTwDragSelectedItemArray.remove((Integer) rowIndex);
        } else {
            mTwDragSelectedItemArray.add(rowIndex);
        }
    }

	private void setSelectionModeActionBar() {
		setSelectionModeActionBarCheckBox();
	}

	/**
	 * Inflates the import-mode action bar holding the select-all text and checkbox, and makes it
	 * the only display option.
	 */
	private void setSelectionModeActionBarCheckBox() {
		mSelectionActionBar = LayoutInflater
				.from(mContext)
				.inflate(
						R.layout.filemanager_editview_selectionmode_actionbar,
						null);


		mSelectionSelectAllLayout = (LinearLayout) mSelectionActionBar
				.findViewById(R.id.selectmode_all_layout);
		mSelectionSelectAll = (TextView) mSelectionActionBar
				.findViewById(R.id.selectionmode_selectall_text);
		mSelectionSelectAllCheckBox = (CheckBox) mSelectionActionBar
				.findViewById(R.id.selectionmode_selectall_checkbox);
		mSelectionSelectAllCheckBoxAllText = (TextView) mSelectionActionBar
				.findViewById(R.id.selectionmode_selectall_checkbox_all_text);
		mSelectionSelectAllCheckBoxLayout = (LinearLayout) mSelectionActionBar
				.findViewById(R.id.selectionmode_selectall_checkbox_layout);

		mSelectionSelectAllCheckBoxAllText.setVisibility(View.VISIBLE);

		setClickableSelectAllCLayout(mSelectionSelectAllLayout);

		mSelectionSelectAllCheckBox.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
						&& event.getAction() == KeyEvent.ACTION_UP) {
					mSelectionSelectAllLayout.callOnClick();
					// Enter on key-up behaves like a tap on the layout.
					mSelectionSelectAllLayout.playSoundEffect(SoundEffectConstants.CLICK);
					mSelectionSelectAllCheckBox.requestFocus();
				}
				// Returning false leaves the key event unconsumed, so the checkbox's own key
				// handling still runs.
				return false;
			}

		});

		mActionBar.setCustomView(mSelectionActionBar,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Toggles from the checkbox's current state: doSelectAll first applies the new state to every
	 * row, then the checkbox is set to match.
	 */
	private void setClickableSelectAllCLayout(LinearLayout l) {
		l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = mSelectionSelectAllCheckBox.isChecked();
				doSelectAll(!isChecked);
				mSelectionSelectAllCheckBox.setChecked(!isChecked);
			}
		});
	}

	/**
	 * Decides whether Done is available each time the menu is invalidated. Import mode uses
	 * import_done; export mode with the custom bar enables or disables its Done button; otherwise
	 * the sync menu item is used.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isSelectionMode()) {
			MenuItem mDoneMenu = menu.findItem(R.id.import_done);
			setOptionsMenuEnable(mDoneMenu);
		} else {
			if (isSupportLongTypeActionbar()) {
				// The manager is created only once a matching account is found, so before that
				// Done stays disabled, as it does while clicks are locked.
				if (mGoogleDriveSyncManager == null) {
					mCustomActionbarDoneBtn.setEnabled(false);
				} else if (!m_bItemClickSuccess) {
					mCustomActionbarDoneBtn.setEnabled(false);
				} else {
					mCustomActionbarDoneBtn.setEnabled(true);
				}
			} else {
				MenuItem mDoneMenu = menu
						.findItem(R.id.menu_google_drive_actionbar_sync);
				setOptionsMenuEnable(mDoneMenu);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Hidden when no manager exists or clicks are locked; always enabled in export mode; in other
	 * modes visible only when at least one row is checked.
	 */
	private void setOptionsMenuEnable(MenuItem mDoneMenu) {
		if (mGoogleDriveSyncManager == null) {
			mDoneMenu.setVisible(false);
		} else if (!m_bItemClickSuccess) {
			mDoneMenu.setVisible(false);
		} else if (mSyncMode == 0) {
			mDoneMenu.setEnabled(true);
		} else if (mTreeAdapter != null) {
			if (getCheckedItemCnt() == 0) {
				mDoneMenu.setVisible(false);
			} else {
				mDoneMenu.setEnabled(true);
			}
		} else {
			mDoneMenu.setVisible(false);
		}
	}

	/**
	 * Handles only request code 253. A grant starts the import or export. A denial where the
	 * system will no longer show a rationale brings up the prohibition dialog.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		switch(permsRequestCode){
			case 253:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					importOrExport();
				} else if(permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
					PermissionUtil.showProhibitionDialog(this,permissions[0]);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.import_done:
		case R.id.menu_google_drive_actionbar_sync:
			// The transfer starts here only when grantedPermission returns true.
			if(PermissionUtil.grantedPermission((Activity)mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				importOrExport();
			break;
		case R.id.menu_google_drive_actionbar_cancel:
			exit();
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Export sends the SyncList entries. Import passes the current listing with the ListView's
	 * checked positions, so those positions must still match mItemList.
	 */
	private void importOrExport() {
		if (mSyncMode == 0) {
			mGoogleDriveSyncManager.performExport(duplicateFileProcCallback);
		} else {
			final ArrayList<Integer> mCheckList = getCheckedItemPosition();
			mGoogleDriveSyncManager.performImport(mItemList, mCheckList, duplicateFileProcCallback);
		}
	}

	private void setContentViewForCurrentApi() {
		// API level 23 exactly gets a separate layout; every other level uses the default one.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			setContentView(R.layout.googledrive_sync_mos);
		} else {
			setContentView(R.layout.googledrive_sync);
		}
	}

	private void initializeView() {
		// The theme is chosen before setContentView because it applies to views inflated
		// afterwards; import mode uses the picker theme.
		boolean isGUIdifferent = mSyncMode == 1 ? true : false;

		if (isGUIdifferent) {
			setTheme(R.style.PickerTheme);
		} else {
			setTheme(R.style.MainTheme);
		}

		setContentViewForCurrentApi();

		//Check box all
		mSelectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
		mSelectAllLinearLayout = (LinearLayout) findViewById(R.id.upper_folder_holder);
		mSelectAllCheckBox.setOnClickListener(this);
		mSelectAllLinearLayout.setOnClickListener(this);
		mSelectAllCheckBox.setOnCheckedChangeListener(this);
		// Select-all stays disabled until changeLayout finds rows.
		mSelectAllCheckBox.setEnabled(false);

		mFolderNameLinearLayout  = (LinearLayout) findViewById(R.id.layout_folder_name_holder);
		mFolderNameTextView = (TextView) findViewById(R.id.folder_name_text);

		mFoldernaviIncludeLayout = (LinearLayout) findViewById(R.id.googledrive_foldernavi_include_layout);
		mFoldernaviIncludeLayoutDivider = (ImageView) findViewById(R.id.googledrive_foldernavi_include_layout_divider);

		// The folder navigation view is created only once, then added to its container.
		if (mGoogleDriveFolderNaviLayout == null) {
			mGoogleDriveFolderNaviLayout = new GoogleDriveFolderNaviLayout(mContext);
		}
		mFoldernaviIncludeLayout.addView(mGoogleDriveFolderNaviLayout);

		mLibraryDivider = (ImageView) mGoogleDriveFolderNaviLayout.findViewById(R.id.filemanager_library_divider);
		mFoldernavigationScrollView = (HorizontalScrollView) mGoogleDriveFolderNaviLayout.findViewById(R.id.foldernavigation_scrollview);

		// Choosing an ancestor in the path bar pops levels until the path equals the chosen one,
		// then browses that level. Example: at "/A/B/C/" (depth 3), choosing "/A/" pops twice,
		// leaving depth 1 and A on top of mPrevItemList.
		mGoogleDriveFolderNaviLayout.setOnFolderNaviItemListener(new GoogleDriveFolderNaviLayout.OnFolderNaviItemListener() {						
			@Override
			public void refreshCurrentFolderForFolderNavi(String mSelectedFolderPath) {
				clearChoices();
				while (true) {
					mFolderDepth--;
					// Trims the trailing slash, then cuts after the previous slash, so "/A/B/"
					// becomes "/A/B" and then "/A/".
					mFolderPath = mFolderPath.substring(0, mFolderPath.length()-1);
					int mStrIndex = mFolderPath.lastIndexOf("/");
					mFolderPath = mFolderPath.substring(0, mStrIndex + 1);
					// Guarded so an empty stack does not throw inside the pop loop.
					if (mPrevItemList.size() != 0) mPrevItemList.remove(mPrevItemList.size() - 1);

					if (mFolderPath.equals(mSelectedFolderPath)) {
						break;
					}
				}

				// Depth 0 browses the root by passing a null id; otherwise the id of the folder on
				// top of the stack is used. Either way the import selection lists are cleared, so
				// checks do not carry over between folders.
				if (mFolderDepth == 0) {
					mGoogleDriveSyncManager.performBrowser(null, mFolderDepth);
					mSelectModeDownListItem.clear();
					mSelectModeDownList.clear();
				} else {
					mGoogleDriveSyncManager.performBrowser(mPrevItemList.get(mPrevItemList.size()-1).getId(), mFolderDepth);
					mSelectModeDownListItem.clear();
					mSelectModeDownList.clear();
				}
			}
		});

		mPrevItemList = new ArrayList<File>();
		mPrevItemList.clear();

		mFolderDepth = 0;
		mFolderPath = "/";

		mNoItemLayout = (LinearLayout) findViewById(R.id.googledrive_no_item);

		mFullscreenBackgroundLayoutLeft = (LinearLayout)findViewById(R.id.fullscreen_background_layout_left);
		mFullscreenBackgroundLayoutRight = (LinearLayout)findViewById(R.id.fullscreen_background_layout_right);
		mFullscreenBackgroundLayoutCenter = (LinearLayout)findViewById(R.id.fullscreen_background_layout_center);
		mFullscreenBackgroundLayoutCenterMarginLeft = mContext.getResources().getDimensionPixelSize(R.dimen.setting_layout_padding_right);
		mFullscreenBackgroundLayoutCenterMarginRight = mContext.getResources().getDimensionPixelSize(R.dimen.setting_layout_padding_left);

		//List
		mListView = (GoogleDriveListView) findViewById(R.id.googledrive_listView);
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(this);
		// Multiple choice mode keeps the checked-position set that getCheckedItemPosition reads.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		mItemList = new ArrayList<File>();
		mItemList.clear();

		mSelectModeDownList = new ArrayList<File>();
		mSelectModeDownList.clear();
		mSelectModeDownListItem = new ArrayList<File>();
		mSelectModeDownListItem.clear();

		// The adapter receives mItemList itself; the browser callback refills that list and hands
		// it over again through updateListItems.
		mTreeAdapter = new GoogleDriveViewAdapter(mContext, mSyncMode, mItemList, mServerRootId);
		mTreeAdapter.setOnAdapterCheckBoxClickListener(mAdapterCheckBoxClickListener);
		mListView.setAdapter(mTreeAdapter);

		// With pen selection enabled, drag-block selection is on and plain item clicks are off
		// during multi-select; results arrive in mTwMultiSelectedListener.
		if (Common.isPenSelectionEnabled(mContext)) {
			Common.setEnableDragBlock(mListView, true);
			Common.setEnableOnclickInMultiSelectMode(mListView, false);
			Common.setTwMultiSelectedSNoteListener(mListView,
					mTwMultiSelectedListener);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		// Import mode inflates the selection menu holding import_done; export mode relies on the
		// custom bar and inflates no menu.
		if (isSelectionMode()) {
			menuInflater.inflate(R.menu.menu_filemanager_import_from_server_selection, menu);
		} else {
			if (isSupportLongTypeActionbar()) {
				getActionBar().setDisplayShowCustomEnabled(true);
			} else {
				menuInflater.inflate(R.menu.menu_google_drive_async, menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * RESULT_OK with request code 10 carries a picked account; other OK results are ignored. A
	 * cancelled result from any request leaves the screen through exit().
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:
				onActivityResult_chooseGoogleAccount(data);
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			exit();
		}
	}

	/**
	 * Expects a bundle with an account name and type. A non-empty name of type com.google goes
	 * straight to the connection step. Any other type, or an empty name, starts the add-account
	 * flow for a Google account, and if that throws, the system add-account settings screen opens
	 * instead. Null data, extras, name or type do nothing.
	 */
	private void onActivityResult_chooseGoogleAccount(Intent data) {
		if (data != null) {
			Bundle mAccountBundle = data.getExtras();
			if (mAccountBundle != null) {
				String accountName = mAccountBundle
						.getString(AccountManager.KEY_ACCOUNT_NAME);
				String accountType = mAccountBundle
						.getString(AccountManager.KEY_ACCOUNT_TYPE);
				if (accountType != null && (accountName != null)) {
					if (accountType.equals("com.google")
							&& (accountName.length() > 0)) {
						showConfirmSyncDialog(accountName);
					} else {
						/**
						 * otherwise start adding a google account manually
						 */
						try {
							AccountManagerCallback<Bundle> mCallback = new AccountManagerCallback<Bundle>() {
								@Override
								public void run(AccountManagerFuture<Bundle> future) {
									// Once the new account is reported, only a com.google type
									// leads on to connecting.
									if (future != null) {
										try {
											Bundle mAccountBundle = future.getResult();
											if (mAccountBundle != null) {
												String accountType = mAccountBundle.getString(AccountManager.KEY_ACCOUNT_TYPE);
												if ((accountType != null) && (accountType.equals("com.google"))) {
													showConfirmSyncDialog(mAccountBundle.getString(AccountManager.KEY_ACCOUNT_NAME));
												}
											}
										} catch (OperationCanceledException e) {
											e.printStackTrace();
										} catch (AuthenticatorException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							};
							AccountManager mAccountManager = AccountManager.get(mContext);
							mAccountManager.addAccount("com.google", null, null, null, this, mCallback, null);
						} catch (Exception e) {
							e.printStackTrace();
							Intent addAccountIntent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK);
							if (addAccountIntent.resolveActivity(getPackageManager()) != null) {
								try {
									startActivity(addAccountIntent);
								} catch (ActivityNotFoundException ane) {
									ane.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows no dialog. It looks up the account with this name among the device's com.google
	 * accounts (the last match wins), creates the sync manager once and starts the connection with
	 * the progress, error and browser listeners. No match means nothing starts.
	 */
	private void showConfirmSyncDialog(String accountString) {
		Account syncAccount = null;

		AccountManager mAccountManager = AccountManager.get(mContext);
		if (mAccountManager != null) {
			Account[] mAccountArray = mAccountManager.getAccountsByType("com.google");
			for (Account acount : mAccountArray) {
				if (acount.name.equals(accountString)) {
					syncAccount = acount;
				}
			}
		}

		if (syncAccount != null && syncAccount.type.equals("com.google")) {
			if (mGoogleDriveSyncManager == null) {
				mGoogleDriveSyncManager = new GoogleDriveSyncManager(mContext);
			}
			mGoogleDriveSyncManager.performConnect(syncAccount, mFileList, mSyncMode,
					mOnGoogleSyncProgressUpdateListener, mOnGoogleSyncErrorCallbackListener, mOnGoogleSyncBrowserCallbackListener);
		}
	}

	/**
	 * Sets visibility from depth and mode. The path bar shows only below the root. In export mode
	 * the select-all row is hidden and the no-item view depends on the row count. In import mode
	 * the select-all checkbox is enabled and synced only when rows exist.
	 */
	private void changeLayout() {
		if (mFolderDepth == 0) {
			mFolderNameLinearLayout.setVisibility(View.GONE);
			mFoldernaviIncludeLayout.setVisibility(View.GONE);
			mFoldernaviIncludeLayoutDivider.setVisibility(View.GONE);

		} else {
			mFolderNameLinearLayout.setVisibility(View.GONE);
			mFoldernaviIncludeLayout.setVisibility(View.VISIBLE);
			mFoldernaviIncludeLayoutDivider.setVisibility(View.VISIBLE);

			if (mGoogleDriveFolderNaviLayout != null && !isCallOnItemClick) {
				mGoogleDriveFolderNaviLayout.displayCurrentFolderPathInView(mFolderPath);
			}
		}
		if (mSyncMode == 0) {
			mSelectAllLinearLayout.setVisibility(View.GONE);

			if (getSelectableFileCount() > 0) {
				mNoItemLayout.setVisibility(View.GONE);
			} else {
				mNoItemLayout.setVisibility(View.VISIBLE);
			}

		} else {
			if (getSelectableFileCount() > 0) {
				mCheckStateChangedByItemClick = true;
				mSelectAllCheckBox.setChecked(isSelectAll(getCheckedItemCnt()));
				mCheckStateChangedByItemClick = false;
				mNoItemLayout.setVisibility(View.GONE);

				mSelectAllCheckBox.setEnabled(true);
				if (isSelectionModeGUI()) {
					mSelectAllLinearLayout.setVisibility(View.GONE);
				} else {
					mSelectAllLinearLayout.setVisibility(View.VISIBLE);
				}
			} else {
				mSelectAllCheckBox.setEnabled(false);

				if (isSelectionModeGUI()) {
					mSelectAllLinearLayout.setVisibility(View.GONE);
				} else {
					mSelectAllLinearLayout.setVisibility(View.VISIBLE);
				}

				mNoItemLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Does nothing when no dialog is held; otherwise dismisses it and drops the reference.
	 */
	private void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Any earlier dialog is dismissed first, so mLoadingDialog holds at most one dialog; touches
	 * outside never cancel it.
	 */
	private void showLoadingDialog(int resId, boolean cancelable, DialogInterface.OnCancelListener listener) {
		String loadMsg = getResources().getString(resId);
		hideLoadingDialog();	
		mLoadingDialog = new ProgressDialog(mContext);
		mLoadingDialog.setMessage(loadMsg);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setCancelable(cancelable);
		if (listener != null) {
			mLoadingDialog.setOnCancelListener(listener);
		}
		mLoadingDialog.show();
	}

	/**
	 * Releases list state, closes the loading dialog and finishes with RESULT_OK and an empty data
	 * intent. The fields it nulls (mFileList, mPrevItemList, mDownList) must not be used after it
	 * runs.
	 */
	private void exit() {
		if (mFileList != null) {
			mFileList.clear();
			mFileList = null;
		}
		if (mPrevItemList != null) {
			mPrevItemList.clear();
			mPrevItemList = null;
		}
		if (mDownList != null) {
			mDownList.clear();
			mDownList = null;
		}
		Log.d(TAG, "exit()");
		hideLoadingDialog();
		Intent data = new Intent();
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Unlocks Done, shows the failure toast and leaves the screen.
	 */
	private void showConnectingFailToast() {
		setItemClickLock(false);
		Toast.makeText(mContext, R.string.string_connecting_failed, Toast.LENGTH_SHORT).show();
		exit();
	}

	/**
	 * A successful connection unlocks Done and removes the connecting dialog.
	 */
	private void showConnectingSuccessToast() {
		setItemClickLock(true);
		hideLoadingDialog();
	}

	/**
	 * Export counts the SyncList entries and names the current folder path; import uses the count
	 * from the manager. Example: exporting 3 files while in "/A/" formats the plural message with
	 * 3 and "/A/". mFileList must still be set here, which is why exit() comes last.
	 */
	private void showSyncCompleteToast(int fileCount) {
		if (mSyncMode == 0) {
			String msg;
			if (mFileList.size() == 1) {
				msg = mContext.getResources().getString(R.string.string_1_file_exported_to_ps, mFolderPath);
			} else {
				msg = mContext.getResources().getString(R.string.string_p1sd_files_exported_to_p2ss, 
						mFileList.size(), mFolderPath);
			}
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

		} else {
			if (fileCount == 1) {
				Toast.makeText(mContext, R.string.string_1_note_imported, Toast.LENGTH_SHORT).show();
			} else {
				String msg = mContext.getResources().getString(R.string.string_pd_notes_imported, fileCount);
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
		exit();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Applies one check state to every ListView row and to the adapter, and in import mode to the
	 * checked-file list. The loop indexes mItemList with ListView positions, so the two counts
	 * must match.
	 */
	private void doSelectAll(boolean isChecked){
		if(mCheckStateChangedByItemClick == false){
			int size = mListView.getCount();
			for(int i = 0; i < size; i++) {
				mListView.setItemChecked(i, isChecked);
				mTreeAdapter.setCheckbox(i, isChecked);
			}
			if (isSelectionMode()) {
				for(int i = 0; i < size; i++) {
					final File mFile = mItemList.get(i);
					setSelectModeDownList(isChecked, mFile);
				}
			}
			changeLayout();
			displayActionBar();
		}
	}

	//find folder or not
	private boolean isFolder(File file) {
		// Folders are recognised by the Drive folder MIME type.
		return file.getMimeType().equals("application/vnd.google-apps.folder");
	}

	/**
	 * A folder row opens that folder: choices are cleared, depth and path grow, and the folder is
	 * pushed on the stack and browsed by id. A file row flips the checkbox in the row's view
	 * holder. In multiple choice mode the ListView toggles its own checked state before calling
	 * this listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File item = mItemList.get(position);
		if (isFolder(item)) {
			clearChoices();	
			((ViewHolder) mTreeAdapter.getView(position, view, parent).getTag()).checkBoxItemChecked.setChecked(false);
			mFolderDepth++;
			// Example: opening folder B while at "/A/" gives "/A/B/".
			mFolderPath = mFolderPath + item.getTitle() + "/";
			mPrevItemList.add(item);
			mGoogleDriveSyncManager.performBrowser(item.getId(), mFolderDepth);
			mSelectModeDownListItem.clear();
			mSelectModeDownList.clear();
			invalidateOptionsMenu();
			mTreeAdapter.notifyDataSetChanged();
			changeLayout();
			// Raised after changeLayout, so this click still draws the new path; the browser
			// callback clears it.
			isCallOnItemClick = true;
			displayActionBar();
		} else {
			boolean isChecked = ((ViewHolder) mTreeAdapter.getView(position, view, parent).getTag()).
					checkBoxItemChecked.isChecked();
			if(!isChecked) {
				isChecked = true;
			} else {
				isChecked = false;
			}
			((ViewHolder) mTreeAdapter.getView(position, view, parent).getTag()).
			checkBoxItemChecked.setChecked(isChecked);

			if (isSelectionMode()) {
				setSelectModeDownList(isChecked, item);
			}

			invalidateOptionsMenu();
			mTreeAdapter.notifyDataSetChanged();
			changeLayout();
			displayActionBar();
		}
	}

	/**
	 * Collects the keys whose value is true. The array can also hold unchecked positions stored as
	 * false, and those are skipped. When nothing is checked it returns an empty list, not null.
	 */
	private ArrayList<Integer> getCheckedItemPosition() {
		final ArrayList<Integer> mCheckList = new ArrayList<Integer>();
		final SparseBooleanArray mSparseBooleanArray = mListView.getCheckedItemPositions();
		if (mSparseBooleanArray != null) {
			final int size = mSparseBooleanArray.size();
			for(int i = 0; i < size; i++) {
				if (mSparseBooleanArray.valueAt(i)) {
					mCheckList.add(mSparseBooleanArray.keyAt(i));
				}
			}
		}
		return mCheckList;
	}

	private int getCheckedItemCnt() {
		return getCheckedItemPosition().size();
	}

	/**
	 * At the root, back leaves the screen. Below it, back pops one level, the same way the path
	 * bar handler does, browses the parent and clears the import selections.
	 */
	@Override
	public void onBackPressed() {
		if (mFolderDepth == 0) {
			super.onBackPressed();
			exit();
		} else {
			clearChoices();	
			mFolderDepth--;
			// "/A/B/" becomes "/A/" here too; the stack pop below relies on it holding one entry
			// per depth level.
			mFolderPath = mFolderPath.substring(0, mFolderPath.length()-1);
			int mStrIndex = mFolderPath.lastIndexOf("/");
			mFolderPath = mFolderPath.substring(0, mStrIndex + 1);
			mPrevItemList.remove(mPrevItemList.size() - 1);
			if (mFolderDepth == 0) {
				mGoogleDriveSyncManager.performBrowser(null, mFolderDepth);
				mSelectModeDownListItem.clear();
				mSelectModeDownList.clear();
			} else {
				mGoogleDriveSyncManager.performBrowser(mPrevItemList.get(mPrevItemList.size()-1).getId(), mFolderDepth);
				mSelectModeDownListItem.clear();
				mSelectModeDownList.clear();
			}
		}
	}

	/**
	 * Compares against every row, folders included; for example 5 rows with 5 checked gives true.
	 * With 0 rows and 0 checked it also returns true.
	 */
	private boolean isSelectAll(int count) {
		return getSelectableFileCount() == count ? true : false;
	}

	/**
	 * Unchecks every row and the select-all box; the flag keeps doSelectAll inert during the
	 * programmatic change.
	 */
	protected void clearChoices() {
		mListView.clearChoices();
		mCheckStateChangedByItemClick = true;
		mSelectAllCheckBox.setChecked(false);
		mCheckStateChangedByItemClick = false;
	}

	/**
	 * Counts every row in the listing, folders included.
	 */
	private int getSelectableFileCount() {
		return mItemList.size();
	}   

	/**
	 * Handles two ids: the selection-mode done control acts as back, and the select-all row
	 * toggles its checkbox when that checkbox is enabled.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectionmode_done:
			onBackPressed();
			break;
		case R.id.upper_folder_holder:
			if (mSelectAllCheckBox.isEnabled()) {
				boolean isChecked = mSelectAllCheckBox.isChecked();
				mSelectAllCheckBox.setChecked(!isChecked);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the rename dialog for the current duplicate. Import takes the extension from the
	 * Drive file and the name from its title, prefixed with savePath when one is set. Export
	 * splits the local filePath: "/x/y/Memo.txt" gives extension "txt" and name "Memo.txt".
	 */
	private void duplicationRenameDialog() {
		String extension;
		String selectedItemForRename;

		if (mSyncMode == 1) {
			extension = mDuplicateFileList.get(duplicateCurrentCount - 1).file.getFileExtension();
			if (mDuplicateFileList.get(duplicateCurrentCount - 1).savePath == null) {
				selectedItemForRename = mDuplicateFileList.get(duplicateCurrentCount - 1).file.getTitle();
			} else {
				selectedItemForRename = mDuplicateFileList.get(duplicateCurrentCount - 1).savePath
						+ java.io.File.separator
						+ mDuplicateFileList.get(duplicateCurrentCount - 1).file.getTitle();
			}
		} else {
			int position = mDuplicateFileList.get(duplicateCurrentCount - 1).filePath.lastIndexOf('.');
			extension = mDuplicateFileList.get(duplicateCurrentCount - 1).filePath.substring(position + 1);

			position = mDuplicateFileList.get(duplicateCurrentCount - 1).filePath.lastIndexOf('/');
			selectedItemForRename = mDuplicateFileList.get(duplicateCurrentCount - 1).filePath.substring(position + 1);
		}
		GoogleDriveSyncRenameDialog mTextInputDialog = new GoogleDriveSyncRenameDialog(mContext, selectedItemForRename, extension, mExistFileList);

		GoogleDriveSyncRenameDialog.OnTextInputDialogListener renameDialogListener = new GoogleDriveSyncRenameDialog.OnTextInputDialogListener() {
			@Override
			public void onRenameCompletion(String strSrc, String strDest, boolean bOverwrite) {
				// A cancelled rename steps the counter back and clears "apply to all". The
				// following duplicationDialog call then increments it again and asks about the
				// same entry once more.
				if (strDest == null) {
					duplicateCurrentCount--;
					mIsCheck = false;
				} else {
					if (mSyncMode == 1) {
						// Import keeps only the part after the last slash, dropping the savePath
						// prefix that was given to the dialog.
						int position = strDest.lastIndexOf('/');
						strDest = strDest.substring(position + 1);
					}

					mDuplicateFileList.get(duplicateCurrentCount - 1).SetDuplicateFileList(GoogleDriveSyncManager.DuplicateFileList.CHANGED_TYPE.RENAMED, strDest);
					// The new name counts as taken for the rest of this pass.
					mExistFileList.add(strDest);
				}
				duplicationDialog();
			}
		};

		mTextInputDialog.setOnTextInputDialogListener(renameDialogListener);
		mTextInputDialog.showDialog();
	}

	/**
	 * Moves the duplicate pass forward one entry at a time. Once the counter reaches the total, it
	 * exits if there were no duplicates and otherwise lets the manager continue through
	 * performDuplicated. Before that, it advances the counter and either prompts for the entry or,
	 * while apply-to-all is set, goes straight to renaming.
	 */
	private void duplicationDialog() {
		if (duplicateTotal <= duplicateCurrentCount) {
			if (mDuplicateFileList.size() == 0) {
				exit();
			} else {
				mGoogleDriveSyncManager.performDuplicated();
			}
		} else {
			duplicateCurrentCount++;
			if(!mIsCheck) {
				CheckboxtDialog dlg = new CheckboxtDialog(mContext, dialogListener);
				dlg.setNegativeBtn(mContext.getString(R.string.string_replace));
				dlg.setNeutralBtn(mContext.getString(R.string.string_cancel));
				dlg.setPositiveBtn(mContext.getString(R.string.string_rename));
				// The apply-to-all option appears only when the manager reported a multiple
				// selection.
				if (mMultiSelect) {
					dlg.setCheckbox(mContext.getString(R.string.string_apply_to_all_items));
				}
				String message;
				// Import messages say the name is taken on the device, using the Drive title or,
				// when no Drive file is attached, the last segment of filePath; export messages
				// say the name is taken on the server.
				if (mSyncMode == 1) {
					if(mDuplicateFileList.get(duplicateCurrentCount - 1).file != null) {
						message = String.format(mContext.getString(R.string.string_this_file_name_ps_is_already_in_use_on_your_device_desc), 
								mDuplicateFileList.get(duplicateCurrentCount - 1).file.getTitle());							
					} else {
						int position = mDuplicateFileList.get(duplicateCurrentCount - 1).filePath.lastIndexOf('/');
						message = String.format(mContext.getString(R.string.string_this_file_name_ps_is_already_in_use_on_your_device_desc), 
								mDuplicateFileList.get(duplicateCurrentCount - 1).filePath.substring(position+1));
					}
				} else {
					int position = mDuplicateFileList.get(duplicateCurrentCount - 1).filePath.lastIndexOf('/');
					message = String.format(mContext.getString(R.string.string_this_file_name_ps_is_already_in_use_on_the_server_desc), 
							mDuplicateFileList.get(duplicateCurrentCount - 1).filePath.substring(position+1));
				}
				dlg.showDialog(mContext.getString(R.string.string_file_name_already_exist), message);
			} else {
				duplicationRenameDialog();
			}
		}
	}

	/**
	 * Reapplies the panels, the window style and the swapped Cancel/Done widths before the base
	 * class handles the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		configureSettingSyncAccountLayout();

		setWindowStyle();
		if (isSupportLongTypeActionbar()) {
			setChangeOrderActionbar();
		}
		invalidateOptionsMenu();

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Resets the center panel margins and shows the side panels only for a tablet in landscape;
	 * the null checks skip any view that is not set.
	 */
	private void configureSettingSyncAccountLayout() {
		if (mFullscreenBackgroundLayoutCenter != null) {
			LinearLayout.LayoutParams centerLayoutParams = (LinearLayout.LayoutParams) mFullscreenBackgroundLayoutCenter.getLayoutParams();
			centerLayoutParams.leftMargin = mFullscreenBackgroundLayoutCenterMarginLeft;
			centerLayoutParams.rightMargin = mFullscreenBackgroundLayoutCenterMarginRight;
			mFullscreenBackgroundLayoutCenter.setLayoutParams(centerLayoutParams);
		}

		if (mIsTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mFullscreenBackgroundLayoutLeft != null && mFullscreenBackgroundLayoutRight != null) {
				mFullscreenBackgroundLayoutLeft.setVisibility(View.VISIBLE);
				mFullscreenBackgroundLayoutRight.setVisibility(View.VISIBLE);
			}
		} else {
			if (mFullscreenBackgroundLayoutLeft != null && mFullscreenBackgroundLayoutRight != null) {
				mFullscreenBackgroundLayoutLeft.setVisibility(View.GONE);
				mFullscreenBackgroundLayoutRight.setVisibility(View.GONE);
			}
		}

		if (mGoogleDriveFolderNaviLayout != null) {
			mGoogleDriveFolderNaviLayout.onConfigNavigationUpdate();
		}
	}

	/**
	 * Stores the Done availability flag and rebuilds the menu so onPrepareOptionsMenu applies it.
	 */
	private void setItemClickLock(boolean bIsEnable) {
		m_bItemClickSuccess = bIsEnable;
		invalidateOptionsMenu();
	}

	/**
	 * The selection helpers and isSupportLongTypeActionbar all reduce to a test on mSyncMode.
	 */
	private boolean isSelectionMode() {
		return mSyncMode == 1;
	}

	private boolean isSelectionModeGUI() {
		return mSyncMode == 1;
	}

	private boolean isSupportLongTypeActionbar() {
		return mSyncMode == 0;
	}

	/**
	 * Adds or removes one file without creating duplicates; removing a file that is not present
	 * does nothing.
	 */
	private void setSelectModeDownList(boolean isChecked, File item) {
		if (isChecked) {
			if (!mSelectModeDownListItem.contains(item)) {
				mSelectModeDownListItem.add(item);
			}
		} else {
			if (mSelectModeDownListItem.contains(item)) {
				mSelectModeDownListItem.remove(item);
			}
		}
	}
}
