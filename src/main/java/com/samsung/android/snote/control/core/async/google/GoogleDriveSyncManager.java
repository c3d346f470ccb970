/*
 * Lists a Google Drive account's notes and folders, browses them, and copies notes between the
 * device's note library and Drive in either direction. performConnect builds the Drive client and
 * fetches the whole non-trashed listing once into a cache, and performBrowser then only filters
 * that cache by parent. performImport (download) and performExport (upload) first split the
 * selection into clear transfers and name clashes; they send the clear ones at once and hand the
 * clashes to a listener. Once the user has chosen per clash, performDuplicated sends the rest.
 * Every step runs in an AsyncTask, and all of them share this object's mutable fields, so
 * performConnect must come first.
 */
package com.samsung.android.snote.control.core.async.google;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.samsung.android.snote.control.SnoteExtendedApp;
import com.samsung.android.snote.control.core.resolver.DbHelper;
import com.samsung.android.snote.control.core.resolver.DbManager;
import com.samsung.android.snote.control.core.resolver.item.SpdInfoItem;
import com.samsung.android.snote.library.log.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoogleDriveSyncManager {
	private static final String TAG = GoogleDriveSyncManager.class.getSimpleName();
	/** System property naming the Drive root URL; unset means Google's own. */
	public static final String DRIVE_ROOT_URL_SETTING = "snote.drive.rootUrl";
	private Context mContext = null;
	private Drive mDrive = null;
	private Account mAccount = null;

	/**
	 * 1 selects download (import); any other value selects upload (export). Set only by
	 * performConnect.
	 */
	private int mSyncMode;
	/**
	 * True only for the task started by performConnect, which then fetches from the server instead
	 * of filtering the cache, and reports success as 99.
	 */
	private boolean mConnectCheckValue = false;

	/**
	 * Names or relative paths already taken, used for clash checks; a transfer queue adds each
	 * name it accepts so that later items clash with it.
	 */
	private ArrayList<String> mExistFileList = null;
	/**
	 * Folders and files of the folder now shown; in download mode mDriveFiles instead holds the
	 * selected items, expanded through their folders.
	 */
	private ArrayList<File> mDriveFolders = null;
	private ArrayList<File> mDriveFiles = null;
	/**
	 * Folder set that findUpFolderPath walks; MakeDowloadList points it at the full folder cache.
	 */
	private ArrayList<File> mDriveFolderPaths = null;
	/**
	 * The listing the user picked from; mCheckPos holds indexes into it.
	 */
	private ArrayList<File> mListFiles = null;
	private ArrayList<Integer> mCheckPos = null;
	private ArrayList<UploadList> mUploadFiles;
	private ArrayList<DownloadList> mDownloadFiles;
	/**
	 * Local note or folder paths chosen for upload, as passed to performConnect.
	 */
	private ArrayList<String> mClientFiles;

	/**
	 * Full cache of every note and folder from the last server fetch; browsing and folder
	 * expansion read only this, never the server.
	 */
	private ArrayList<File> mDefaultDriveFiles = null;
	private ArrayList<File> mDefaultDriveFolders = null;
	/**
	 * 0 means the root level; with mConnectCheckValue false that shows the cached root, and any
	 * other depth filters by mParentId.
	 */
	private int mFolderDepth;
	/**
	 * Drive id of the open folder, used as the upload target; null uploads into the root.
	 */
	private String mParentId;
	
	/**
	 * Result codes used here: 0 success, 1 IOException, 2 recoverable auth error, 3 auth error or
	 * no client or cancelled, 4 no network, 99 connect success. It is called on success as well.
	 */
	public interface OnGoogleSyncErrorCallbackListener {
		public void onSyncErrorCallback(int result, Exception e);
	}

	/**
	 * Status 0 when a task starts, 1 when a listing is done or clashes await a choice, 2 when
	 * transfers finished (with the note count), 3 when nothing was sent.
	 */
	public interface OnGoogleSyncProgressUpdateListener {
		public void onSyncProgressUpdate(int status, int totalSize);
	}

	/**
	 * Gets the file and folder lists of the current view; this class always passes null as the
	 * third argument.
	 */
	public interface OnGoogleSyncBrowserCallbackListener {
		public void onSyncBrowserCallback(ArrayList<File> parentFiles, ArrayList<File> parentFolders, String parentString);
	}

	/**
	 * Gets the clashing items, the names already taken, and whether more than one item was
	 * involved.
	 */
	public interface OnIsDuplicateFileListener {
		public void onIsDuplicateFileCallback(ArrayList<DuplicateFileList> mDuplicateList, ArrayList<String> mCheckFileList, boolean multiSelect);
	}
	
	private OnGoogleSyncErrorCallbackListener mOnSyncErrorCallbackListener;
	private OnGoogleSyncProgressUpdateListener mOnSyncProgressUpdateListener;
	private OnGoogleSyncBrowserCallbackListener mOnGoogleSyncBrowserCallbackListener;
	private OnIsDuplicateFileListener mOnIsDuplicateFileListener;
	/**
	 * The exception from the last failed task, passed to the error listener; only cleanUp clears
	 * it.
	 */
	private Exception mException;
	/**
	 * The running task, kept so cancel can stop it; each perform call replaces it.
	 */
	private AsyncTask<Integer, Integer, Integer> mGoogleSyncTask;
	/**
	 * True when the transfer covers more than one item; fileTransferAsyncTask resets it to false
	 * before building its lists.
	 */
	private boolean mMultiSelect = false;

	/**
	 * One clashing item. Downloads fill savePath (the Drive folder path) and file; uploads fill
	 * filePath. changedType stays null until SetDuplicateFileList is called, and the transfer
	 * loops treat null as not cancelled, so the item is written under its own name.
	 */
	public static class DuplicateFileList {
		public String savePath = null;
		public File file = null;
		public String filePath = null;
		public String saveName =null;
		public CHANGED_TYPE changedType;
		public enum CHANGED_TYPE {
			CANCEL,
			RENAMED,
			REPLACE,
		}

		public DuplicateFileList(String savePath, File file) {
			this.savePath = savePath;
			this.file = file;
		}

		public DuplicateFileList(String savePath, String filePath) {
			this.savePath = savePath;
			this.filePath = filePath;
		}

		/**
		 * Records the user's choice for this clash; saveName is read only for RENAMED.
		 */
		public void SetDuplicateFileList(CHANGED_TYPE changedType, String saveName) {
			this.changedType = changedType;
			this.saveName = saveName;
		}
	}

	/**
	 * Clashes from the last list build; performDuplicated acts on the choices stored in these
	 * entries.
	 */
	public ArrayList<DuplicateFileList> mDuplicateFileList;

	/**
	 * Every network check and Drive credential uses this context.
	 */
	public GoogleDriveSyncManager(Context context) {
		mContext = context;
	}

	public GoogleDriveSyncManager() {
	}

	/**
	 * Clears the per-run state and the error and progress listeners. The caches, account, sync
	 * mode, parent id and the browser and duplicate listeners are kept. Because mDrive becomes
	 * null, the next task's onPreExecute rebuilds the client from mAccount.
	 */
	private void cleanUp() {
		mUploadFiles = null;
		mDownloadFiles = null;
		mClientFiles = null;
		mExistFileList = null;
		mDriveFolders = null;
		mDriveFiles = null;
		mDrive = null;
		mListFiles = null;
		mCheckPos = null;
		
		mOnSyncErrorCallbackListener = null;
		mOnSyncProgressUpdateListener = null;
		
		mException = null;
		mMultiSelect = false;
		mDuplicateFileList = null;
		mConnectCheckValue = false;
	}

	/**
	 * Builds a Drive client whose OAuth2 credential is bound to the account's name, with full
	 * Drive scope.
	 */
	private Drive getDriveService(Account account) {
		// The string has no comma, so the list holds the single Drive scope.
		String[] names = "https://www.googleapis.com/auth/drive".split(",");
		List<String> scopes = Arrays.asList(names);
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(mContext, scopes);
		credential.setSelectedAccountName(account.name);
		// The Drive root URL is a setting, so that a run can point the client at another server.
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
				.setRootUrl(System.getProperty(DRIVE_ROOT_URL_SETTING, Drive.DEFAULT_ROOT_URL)).build();
	}

	/**
	 * Without a network, reports code 4 and starts nothing. Otherwise it stores the account,
	 * paths, mode and listeners, creates fresh upload and download queues and starts a server
	 * fetch of the full listing.
	 */
	public void performConnect(Account account, ArrayList<String> checkPath, int syncMode, OnGoogleSyncProgressUpdateListener onGoogleSyncProgressUpdateListener,
			OnGoogleSyncErrorCallbackListener onGoogleSyncErrorCallbackListener, OnGoogleSyncBrowserCallbackListener onGoogleSyncBrowserCallbackListener) {
		if (GoogleDriveSyncUtils.isNetworkAvailable(mContext)) {
			mConnectCheckValue = true;
			
			mFolderDepth = 0;
			mAccount = account;
			mDrive = getDriveService(account);
			mClientFiles = checkPath;
			mSyncMode = syncMode;

			mOnSyncProgressUpdateListener = onGoogleSyncProgressUpdateListener;
			mOnSyncErrorCallbackListener = onGoogleSyncErrorCallbackListener;

			mOnGoogleSyncBrowserCallbackListener = onGoogleSyncBrowserCallbackListener;

			mUploadFiles = new ArrayList<UploadList>();
			mDownloadFiles = new ArrayList<DownloadList>();

			mGoogleSyncTask = createAsyncTask();
			mGoogleSyncTask.execute();
		} else {
			// The parameter is used here because the listener fields have not been set yet on this
			// path.
			onGoogleSyncErrorCallbackListener.onSyncErrorCallback(4, null);
		}
	}

	/**
	 * Filters the cached listing without contacting the server, so performConnect must have filled
	 * the cache and set the listeners first.
	 */
	public void performBrowser(String id, int depth) {
		if (GoogleDriveSyncUtils.isNetworkAvailable(mContext)) {
			mConnectCheckValue = false;
			
			mFolderDepth = depth;
			mParentId = id;

			mGoogleSyncTask = createAsyncTask();
			mGoogleSyncTask.execute();
		} else {
			mOnSyncErrorCallbackListener.onSyncErrorCallback(4, null);
		}
	}

	/**
	 * Starts the upload task. mClientFiles, mUploadFiles and mDriveFiles must already be set by
	 * performConnect and a listing.
	 */
	public void performExport(OnIsDuplicateFileListener mOnIsDuplicateFileListener) {
		
		if ( GoogleDriveSyncUtils.isNetworkAvailable(mContext) ) {
			this.mOnIsDuplicateFileListener = mOnIsDuplicateFileListener;
	
			mExistFileList = new ArrayList<String>();
			mDuplicateFileList = new ArrayList<GoogleDriveSyncManager.DuplicateFileList>();
	
			mGoogleSyncTask = fileTransferAsyncTask();
			mGoogleSyncTask.execute();
		} else {
			mOnSyncErrorCallbackListener.onSyncErrorCallback(4, null);
		}
	}

	/**
	 * Starts the download task for the listed items at the given positions. The selection is
	 * rebuilt from empty, so earlier listing contents are dropped.
	 */
	public void performImport(ArrayList<File> listFiles, ArrayList<Integer> checkPos, OnIsDuplicateFileListener mOnIsDuplicateFileListener) {
		if ( GoogleDriveSyncUtils.isNetworkAvailable(mContext) ) {
			mDriveFiles = new ArrayList<File>();
			mListFiles = listFiles;
			mCheckPos = checkPos;
			this.mOnIsDuplicateFileListener = mOnIsDuplicateFileListener;
	
			mExistFileList = new ArrayList<String>();
			mDuplicateFileList = new ArrayList<DuplicateFileList>();
	
			mGoogleSyncTask = fileTransferAsyncTask();
			mGoogleSyncTask.execute();
		} else {
			mOnSyncErrorCallbackListener.onSyncErrorCallback(4, null);
		}

	}

	/**
	 * Sends the clashes the user has resolved, reusing mSyncMode and the lists built by the last
	 * transfer task.
	 */
	public void performDuplicated() {
		if ( GoogleDriveSyncUtils.isNetworkAvailable(mContext) ) {
			mGoogleSyncTask = duplicatedFileTransferAsyncTask();
			mGoogleSyncTask.execute();
		} else {
			mOnSyncErrorCallbackListener.onSyncErrorCallback(4, null);
		}
	}
	
	/**
	 * Replaces both the cache and the root view with a full paged listing. The lists are created
	 * empty before any request, so if a request throws, the views stay empty instead of keeping
	 * old items.
	 */
	private void getRootListFromServer() throws UserRecoverableAuthIOException, GoogleAuthException, IOException {
		if (mDriveFolders != null) {
			mDriveFolders.clear();
			mDriveFolders = null;
		}
		if (mDriveFiles != null) {
			mDriveFiles.clear();
			mDriveFiles = null;
		}

		mDriveFolders = new ArrayList<File>();
		mDriveFiles = new ArrayList<File>();

		if (mDefaultDriveFolders != null) {
			mDefaultDriveFolders.clear();
			mDefaultDriveFolders = null;
		}
		if (mDefaultDriveFiles != null) {
			mDefaultDriveFiles.clear();
			mDefaultDriveFiles = null;
		}

		mDefaultDriveFolders = new ArrayList<File>();
		mDefaultDriveFiles = new ArrayList<File>();

		// One unfiltered query pages through every non-trashed, non-hidden item in the account,
		// and the parent filtering happens locally.
		Drive.Files.List request = mDrive.files().list().setQ("trashed = false and hidden = false");

		ArrayList<File> mSPDFiles = new ArrayList<File>();
		ArrayList<File> mSNBFiles = new ArrayList<File>();
		ArrayList<File> mFolderFiles = new ArrayList<File>();

		do {
			FileList files = request.execute();
			if (files != null) {
				// Sorting happens per page, so order is newest first only within each page.
				List<File> items = sortFiles(files.getItems());
				for (File file : items) {
					// Items with no parents are dropped, and only the first parent is ever
					// checked, here and in every filter below.
					if (file.getParents().size() > 0) {
						if (file.getMimeType().equals("application/spd")) {
							mSPDFiles.add(file);
						} else if (file.getMimeType().equals("application/file")) {
							mSNBFiles.add(file);
						} else if (file.getMimeType().equals("application/vnd.google-apps.folder")) {
							mFolderFiles.add(file);
						} else {
							// Items of another MIME type are kept when the last three title
							// characters match, case-insensitively; a title of exactly three
							// characters is skipped by the length test. For example "Note.SPD"
							// joins the spd group.
							if (file.getTitle() != null) {
								String filename = file.getTitle();
								int len = filename.length();
								if (len > 3) {
									String extension = filename.substring(len - 3, len);

									if (extension.equalsIgnoreCase("spd")) {
										mSPDFiles.add(file);
									} else if (extension.equalsIgnoreCase("snb")) {
										mSNBFiles.add(file);
									}
								}
							}
						}
					}
				}
				// A null or empty next-page token ends the loop.
				request.setPageToken(files.getNextPageToken());
			}
		} while (request.getPageToken() != null && request.getPageToken().length() > 0);

		// Copying group by group puts all spd-type notes before the other notes in the cache and
		// views, each group in fetch order.
		for (File file : mSPDFiles) {
			mDefaultDriveFiles.add(file);
			if (file.getParents().get(0).getIsRoot()) {
				mDriveFiles.add(file);
			}
		}

		for (File file : mSNBFiles) {
			mDefaultDriveFiles.add(file);
			if (file.getParents().get(0).getIsRoot()) {
				mDriveFiles.add(file);
			}
		}

		for (File file : mFolderFiles) {
			mDefaultDriveFolders.add(file);
			if (file.getParents().get(0).getIsRoot()) {
				mDriveFolders.add(file);
			}
		}
		mSPDFiles.clear();
		mSNBFiles.clear();
		mFolderFiles.clear();
	}
	
	/**
	 * Rebuilds the shown folder and file lists from the cache: "root" keeps items whose first
	 * parent is the root, and any other id keeps items whose first parent has that id.
	 */
	private void getBrowerFromDrive(String parentId) {

		if (mDriveFolders != null) {
			mDriveFolders.clear();
			mDriveFolders = null;
		}
		if (mDriveFiles != null) {
			mDriveFiles.clear();
			mDriveFiles = null;
		}

		mDriveFolders = new ArrayList<File>();
		mDriveFiles = new ArrayList<File>();

		if (parentId.equals("root")) {
			for (File file : mDefaultDriveFolders) {
				if (file.getParents().get(0).getIsRoot()) {
					mDriveFolders.add(file);
				}
			}

			for (File file : mDefaultDriveFiles) {
				if (file.getParents().get(0).getIsRoot()) {
					mDriveFiles.add(file);
				}
			}
		} else {
			for (File file : mDefaultDriveFolders) {
				if (file.getParents().get(0).getId().equals(parentId)) {
					mDriveFolders.add(file);
				}
			}

			for (File file : mDefaultDriveFiles) {
				if (file.getParents().get(0).getId().equals(parentId)) {
					mDriveFiles.add(file);
				}
			}
		}
	}

	/**
	 * Sorts a list of Drive files by modified date, newest first.
	 * 
	 * @param sortItems
	 *            list of File
	 * @return sorted list of File
	 */
	private List<File> sortFiles(List<File> sortItems) {
		// Sorts in place; the list returned is the argument itself.
		Collections.sort(sortItems, new TimeDescCompare());
		return sortItems;
	}

	/**
	 * Orders by modification time, newest first; for example, times 200 and 100 compare as -1, so
	 * 200 comes first. Equal times give 0.
	 */
	static class TimeDescCompare implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			long lhsdate = lhs.getModifiedDate().getValue();
			long rhsdate = rhs.getModifiedDate().getValue();
			int ret = 0;
			if (lhsdate > rhsdate) {
				ret = -1;
			} else if (lhsdate < rhsdate) {
				ret = 1;
			}
			return ret;
		}
	}

	/**
	 * Writes each queued Drive file to the local path derived from its Drive folder path, creating
	 * directories if needed. Any stream failure is rethrown, which ends the whole loop.
	 */
	private void performDownload() throws UserRecoverableAuthIOException, GoogleAuthException, IOException, NullPointerException {
		FileOutputStream out = null;
		for (DownloadList downloadfile : mDownloadFiles) {
			File file = downloadfile.file;
			String mLocalPath = GoogleDriveSyncUtils.getPathDriveToLocal(downloadfile.savePath);

			// A file without a download URL is skipped with no error and no record.
			if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {

				// Both the folder and the final file name are checked, because a title holding
				// "../" could leave the note folder even when the folder itself is inside.
				if (!isInsideNoteFolder(mLocalPath) || !isInsideNoteFolder(mLocalPath + file.getTitle())) {
					Log.e(GoogleDriveSyncManager.class.getSimpleName(), "Download path is outside the note folder");
					continue;
				}

				HttpResponse resp = mDrive.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();

				java.io.File mOutFile = new java.io.File(mLocalPath);
				// A failure here is only logged. The stream below then fails to open, and that
				// exception ends the download as an error.
				if (!mOutFile.isDirectory() && !mOutFile.mkdirs()) {
					Log.e(GoogleDriveSyncManager.class.getSimpleName(), "Could not create directories!");
				}

				try {
					out = new FileOutputStream(mLocalPath + file.getTitle());
					if (out != null) {
						byte[] buffer = new byte[1024];
						int num;
						// Copies in 1 KB chunks until read returns 0 or -1.
						while ((num = resp.getContent().read(buffer)) > 0) {
							out.write(buffer, 0, num);
						}
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only the IOException types from the try block can reach this rethrow, so the
					// task's catch turns it into code 1.
					throw e;
				} finally {
					if (out != null) {
						out.close();
					}
					resp.disconnect();
				}
			}
		}
	}

	/**
	 * Sends each resolved download clash, skipping CANCEL. RENAMED writes under saveName, and any
	 * other choice overwrites the file under its Drive title.
	 */
	private void performduplicatedDownload() throws UserRecoverableAuthIOException, GoogleAuthException, IOException, NullPointerException {
		FileOutputStream out = null;
		for (DuplicateFileList duplicatefile : mDuplicateFileList) {
			if (duplicatefile.changedType != DuplicateFileList.CHANGED_TYPE.CANCEL) {
				File file = duplicatefile.file;
				String mLocalPath = GoogleDriveSyncUtils.getPathDriveToLocal(duplicatefile.savePath);

				if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {

					// The name that will actually be written is the one checked, so a renamed
					// target is confined to the note folder as well.
					String outName = (duplicatefile.changedType == DuplicateFileList.CHANGED_TYPE.RENAMED) ? duplicatefile.saveName : file.getTitle();
					if (!isInsideNoteFolder(mLocalPath) || !isInsideNoteFolder(mLocalPath + outName)) {
						Log.e(GoogleDriveSyncManager.class.getSimpleName(), "Download path is outside the note folder");
						continue;
					}

					HttpResponse resp = mDrive.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();

					try {
						if (duplicatefile.changedType == DuplicateFileList.CHANGED_TYPE.RENAMED) {
							out = new FileOutputStream(mLocalPath + duplicatefile.saveName);
						} else {
							out = new FileOutputStream(mLocalPath + file.getTitle());
						}
						if (out != null) {
							byte[] buffer = new byte[1024];
							int num;
							while ((num = resp.getContent().read(buffer)) > 0) {
								out.write(buffer, 0, num);
							}
							out.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					} finally {
						if (out != null) {
							out.close();
						}
						resp.disconnect();
					}
				}
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, so a path counts as inside
	 * only if it truly is. A path equal to the base is accepted.
	 */
	private static boolean isInsideNoteFolder(String path) throws IOException {
		String basePath = new java.io.File(GoogleDriveSyncUtils.SNOTE_DEAULT_LOACAL_PATH).getCanonicalPath();
		String targetPath = new java.io.File(path).getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		// The separator stops sibling names from matching: with base "/base", "/basement/x" fails
		// and "/base/x" passes.
		String prefix = basePath.endsWith(java.io.File.separator) ? basePath : basePath + java.io.File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * Uploads every queued local file into the open folder, replacing a same-named note there if
	 * one exists.
	 */
	private void performUpload() throws UserRecoverableAuthIOException, GoogleAuthException, IOException {
		for (UploadList uploadfile : mUploadFiles) {
			Uri fileUri = Uri.fromFile(new java.io.File(uploadfile.path));
			java.io.File fileContent = new java.io.File(fileUri.getPath());

			// Every upload is labelled with the spd MIME type, whatever the file holds;
			// getFileOrFolderFromDrive looks for that type when matching names.
			FileContent mediaContent = new FileContent("application/spd", fileContent);

			upLoadFileInParent(fileContent, mParentId, mediaContent, null);
		}
	}

	/**
	 * Sends each resolved upload clash, skipping CANCEL. RENAMED saves under saveName, and other
	 * choices keep the local name, which then replaces the existing Drive file of that name. In
	 * each branch, both calls pass mParentId's value.
	 */
	private void performduplicatedUpload() throws UserRecoverableAuthIOException, GoogleAuthException, IOException {
		for (DuplicateFileList duplicatefile : mDuplicateFileList) {
			if (duplicatefile.changedType != DuplicateFileList.CHANGED_TYPE.CANCEL) {
				Uri fileUri = Uri.fromFile(new java.io.File(duplicatefile.filePath));
				java.io.File fileContent = new java.io.File(fileUri.getPath());

				FileContent mediaContent = new FileContent("application/spd", fileContent);

				if (duplicatefile.changedType == DuplicateFileList.CHANGED_TYPE.RENAMED) {
					if (mParentId != null) {
						upLoadFileInParent(fileContent, mParentId, mediaContent, duplicatefile.saveName);
					} else {
						upLoadFileInParent(fileContent, null, mediaContent, duplicatefile.saveName);
					}
				} else {
					if (mParentId != null) {
						upLoadFileInParent(fileContent, mParentId, mediaContent, null);
					} else {
						upLoadFileInParent(fileContent, null, mediaContent, null);
					}
				}
			}
		}
	}

	/**
	 * Expands the chosen local paths (folders are expanded recursively) into an upload queue and a
	 * clash list, and returns the clash count. Every file goes to the one open Drive folder, so
	 * the local folder structure is flattened.
	 */
	private int makeUploadList() throws UserRecoverableAuthIOException, GoogleAuthException, IOException {
		mUploadFiles.clear();
		mDuplicateFileList.clear();

		// Based on the chosen entries, not the files they expand to, so one chosen folder with
		// many notes counts as a single choice.
		if (mClientFiles.size() > 1) {
			mMultiSelect = true;
		}

		// Titles in the open Drive folder count as taken, so they appear in the name list given to
		// the clash listener.
		for (File f : mDriveFiles) {
			mExistFileList.add(f.getTitle());
		}

		for (String clientfile : mClientFiles) {
			// When a path is missing from the database, the method returns 0 at once. Items
			// already queued are still uploaded, and any clashes found so far are not reported.
			SpdInfoItem item = DbManager.get(SnoteExtendedApp.getInstance(), DbHelper.buildQuery(3, new String[] { clientfile }));
			if (item == null) {
				return 0;
			}

			if (item.m_bIsFolder) {
				SearchFolderInLocal(clientfile);
			} else {

				// Removes the folder prefix to get the bare name; with folder "/n/A/" and file
				// "/n/A/x.spd" the result is "x.spd".
				String fileName = item.m_strFilePath.substring(item.m_strFolderPath.length());
				if (checkExportFileDuplicate(fileName)) {
					mDuplicateFileList.add(new DuplicateFileList(null, item.m_strFilePath));
				} else {
					mUploadFiles.add(new UploadList(clientfile));
					mExistFileList.add(fileName);
				}
			}
		}

		return mDuplicateFileList.size();
	}

	/**
	 * Walks a local folder depth-first, queuing or flagging each note just as makeUploadList does
	 * for a chosen note.
	 */
	private void SearchFolderInLocal(String forder) throws UserRecoverableAuthIOException, GoogleAuthException, IOException {
		ArrayList<SpdInfoItem> fileList = getBrowerFileOrFolderFromLocal(forder);
		if (fileList != null) {
			for (SpdInfoItem mfile : fileList) {
				if (mfile.m_bIsFolder) {
					SearchFolderInLocal(mfile.m_strFilePath);
				} else {
					String fileName = mfile.m_strFilePath.substring(mfile.m_strFolderPath.length());
					if (checkExportFileDuplicate(fileName)) {
						mDuplicateFileList.add(new DuplicateFileList(null, mfile.m_strFilePath));
					} else {
						mUploadFiles.add(new UploadList(mfile.m_strFilePath));
						mExistFileList.add(fileName);
					}
				}
			}
		}
	}

	/**
	 * A name clashes with a file in the open Drive folder or with one already queued. The queued
	 * check makes a second note of the same name, taken from another local folder, a clash as
	 * well.
	 */
	private boolean checkExportFileDuplicate(String localFileName) {
		for (File driveFile : mDriveFiles) {
			if (driveFile.getTitle().equals(localFileName)) {
				return true;
			}
		}
		for (UploadList uploadFile : mUploadFiles) {
			// Compares the part after the last '/'; "/n/B/x.spd" yields "x.spd".
			int position = uploadFile.path.lastIndexOf('/');
			if (uploadFile.path.substring(position + 1).equals(localFileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists the entries directly inside a local folder; the trailing "/" is added here.
	 */
	private ArrayList<SpdInfoItem> getBrowerFileOrFolderFromLocal(String forder) {
		ArrayList<SpdInfoItem> itemlist = DbManager.getList(SnoteExtendedApp.getInstance(), DbHelper.buildQuery(1, new String[] { forder + "/" }), DbHelper.buildSortQuery(
				1, 0, 0));
		return itemlist;
	}

	/**
	 * Splits the selected Drive notes into a download queue and a clash list, and returns the
	 * clash count. The local library's relative paths are the taken set.
	 */
	private int MakeDowloadList() throws UserRecoverableAuthIOException, GoogleAuthException, IOException {

		mDownloadFiles.clear();
		// The taken set is replaced, not extended, so names left from an earlier run do not count.
		mExistFileList = getLibraryNoteList();
		mDuplicateFileList.clear();

		// Uses the full folder cache, because a selected note's ancestors may lie outside the
		// shown view.
		mDriveFolderPaths = mDefaultDriveFolders;

		for (File driveFile : mDriveFiles) {

			// Folders were added to the selection by expansion but are never downloaded
			// themselves.
			if (!driveFile.getMimeType().equals("application/vnd.google-apps.folder")) {
				String subFilePath = getFilePathForDownloadPath(driveFile);
				if (checkImportFileDuplicate(subFilePath, driveFile)) {
					mDuplicateFileList.add(new DuplicateFileList(subFilePath, driveFile));
				} else {
					mDownloadFiles.add(new DownloadList(subFilePath, driveFile));
					mExistFileList.add(driveFile.getTitle());
				}
			}
		}

		// Counts downloadable notes including clashes, so one clashing note alone is still a
		// single item.
		if ((mDownloadFiles.size() + mDuplicateFileList.size()) > 1) {
			mMultiSelect = true;
		}

		return mDuplicateFileList.size();

	}

	/**
	 * Adds each checked listing item to mDriveFiles, expanding folders.
	 */
	private void setDownloadFileList() {
		for (Integer index : mCheckPos) {
			File mFile = mListFiles.get(index);

			setSelectModeDownList(mFile);
		}
	}

	/**
	 * Adds an item, or for a folder its whole subtree from the cache, skipping ids already queued.
	 * Subfolders are added along with the notes, while the selected folder itself is not.
	 */
	private void setSelectModeDownList(File item) {
		ArrayList<File> subFiles = new ArrayList<File>();
		ArrayList<File> parentsFolder = new ArrayList<File>();
		ArrayList<String> arrDriveFilesName = new ArrayList<String>();

		// Ids are collected once before this item is processed, so the check covers earlier
		// selections only; inside a subtree each item appears once, because only first parents
		// link the tree.
		for (File file : mDriveFiles) {
			arrDriveFilesName.add(file.getId());
		}

		// Items are de-duplicated by their Drive id against what is already queued, so a file
		// reached through two selections is queued once. Unlike the original file name, which
		// folders lack, the id is set on every item.
		if (!arrDriveFilesName.contains(item.getId())) {

			// Expansion reads only the cache, so the subtree is as fresh as the last
			// performConnect.
			if (isFolder(item)) {
				getSubFolderFiles(subFiles, item);

				for (File file : subFiles) {
					if (!arrDriveFilesName.contains(file.getId())) {
						mDriveFiles.add(file);
					}
				}
			} else {
				mDriveFiles.add(item);
			}
		}

		if (subFiles != null) subFiles.clear();
		if (parentsFolder != null) parentsFolder.clear();
	}

	private boolean isFolder(File file) {
		return file.getMimeType().equals("application/vnd.google-apps.folder");
	}

	/**
	 * The notes among mDriveFiles, which also holds the subfolders of the selected folders.
	 */
	private int getNoteCount() {
		int count = 0;
		if (mDriveFiles != null) {
			for (File file : mDriveFiles) {
				if (!isFolder(file)) count++;
			}
		}
		return count;
	}

	/**
	 * Root-level files get null, and the save path then joins as the title alone. Other files get
	 * their folder chain, e.g. "A/B".
	 */
	private String getFilePathForDownloadPath(File file) {
		List<ParentReference> mParentRef = file.getParents();
		String mDrivePath = null;
		if (mParentRef.size() > 0) {
			if (!mParentRef.get(0).getIsRoot()) {
				mDrivePath = findUpFolderPath(mParentRef.get(0).getId());
			}
		}
		return mDrivePath;
	}

	/**
	 * Builds the slash-joined chain of folder titles from the topmost folder down to the given
	 * folder, recursing through first parents. An id missing from the folder set gives "", which
	 * stops the chain.
	 */
	private String findUpFolderPath(String id) {
		if (mDriveFolderPaths != null) {
			StringBuffer sb = new StringBuffer();
			for (File file : mDriveFolderPaths) {
				if (id.equals(file.getId())) {
					sb.append(file.getTitle());
					List<ParentReference> mParentRef = file.getParents();
					String mPath = findUpFolderPath(mParentRef.get(0).getId());
					// The lookup for the topmost folder's parent finds no match and returns "",
					// which gets no separator, so the path matches the local note list. A folder
					// "B" inside "A" at the root gives "A/B".
					if (mPath != null && mPath.length() > 0) sb.insert(0, '/').insert(0, mPath);
					break;
				}
			}
			return sb.toString();
		}
		// Null only when the folder set is unset, that is, before MakeDowloadList has run.
		return null;
	}

	/**
	 * Reports a clash when the note's relative path already exists locally or matches a queued
	 * download. Folders never clash.
	 */
	public boolean checkImportFileDuplicate(String subFilePath, File file) {
		if (!file.getMimeType().equals("application/vnd.google-apps.folder")) {

			String localfilePath = null;
			String drivefilePath = file.getTitle();
			// Note "n.spd" in Drive folder "A/B" gives "A/B/n.spd", matching the form built by
			// getLibraryNoteList.
			if (subFilePath != null) drivefilePath = subFilePath + java.io.File.separator + drivefilePath;

			for (String existfile : mExistFileList) {
				if (drivefilePath.equals(existfile)) return true;
			}

			// Queued downloads are rebuilt into the same relative form; a null savePath means a
			// root-level note, so its title alone is used.
			for (DownloadList downloadFile : mDownloadFiles) {
				if (downloadFile.savePath == null) {
					localfilePath = downloadFile.file.getTitle();
				} else {
					localfilePath = downloadFile.savePath + java.io.File.separator + downloadFile.file.getTitle();
				}
				if (drivefilePath.equals(localfilePath)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects every local note as a path relative to the default note folder.
	 */
	private ArrayList<String> getLibraryNoteList() {
		ArrayList<String> result = new ArrayList<String>();
		getLibraryNoteList(result, GoogleDriveSyncUtils.SNOTE_DEAULT_LOACAL_PATH);
		return result;
	}

	/**
	 * Recurses depth-first. A subfolder is passed as its path plus a separator, so the prefix
	 * removal below leaves a relative folder ending in the separator.
	 */
	private ArrayList<String> getLibraryNoteList(ArrayList<String> result, String folderPath) {

		ArrayList<SpdInfoItem> itemlist = DbManager.getList(SnoteExtendedApp.getInstance(), DbHelper.buildQuery(1, new String[] { folderPath }), DbHelper.buildSortQuery(
				1, 0, 0));
		if (itemlist != null) {
			for (SpdInfoItem note : itemlist) {
				if (note.m_bIsFolder) {
					getLibraryNoteList(result, note.m_strFilePath + java.io.File.separator);
				} else {
					int len = folderPath.length();
					// For a note "n" in folder P + "A/", where P is the default path, this gives
					// "A/", and "A/n" is added; notes at the top level get "" plus the name.
					String addFolder = folderPath.substring(GoogleDriveSyncUtils.SNOTE_DEAULT_LOACAL_PATH.length(), len);
					result.add(addFolder + note.m_strName);
				}
			}
		}
		return result;
	}

	/**
	 * Uploads a file, replacing an existing Drive file of the same name or inserting a new one.
	 * 
	 * @param filepath
	 *            Local file to upload.
	 * @param parentId
	 *            Optional parent folder's ID.
	 * @param mFileContent
	 *            Content of the file to upload.
	 * @param saveName
	 *            Optional name to save as; the local file name is used if {@code null}.
	 * @return Updated or inserted File metadata.
	 * @throws IOException
	 * @throws GoogleAuthException
	 * @throws UserRecoverableAuthIOException
	 */
	private File upLoadFileInParent(java.io.File filepath, String parentId, FileContent mFileContent, String saveName) throws UserRecoverableAuthIOException, GoogleAuthException, IOException {
		String fileName;
		if (saveName == null) {
			fileName = filepath.getName();
		} else {
			fileName = saveName;
		}

		// 덮어쓰기 처리
		File mFile = getFileOrFolderFromDrive(fileName, parentId, true);

		// An existing note gets new content and keeps its id and metadata; mDriveFiles is left as
		// is, since the note is already in it.
		if (mFile != null) {
			mFile = mDrive.files().update(mFile.getId(), mFile, mFileContent).execute();
		} else {
			mFile = new File();
			mFile.setTitle(fileName);
			mFile.setMimeType("application/spd");
			if (parentId != null) {
				List<ParentReference> mParentRefList = new ArrayList<ParentReference>();
				ParentReference mParentRef = new ParentReference();
				mParentRef.setId(parentId);
				mParentRefList.add(mParentRef);
				mFile.setParents(mParentRefList);
			}

			mFile = mDrive.files().insert(mFile, mFileContent).execute();
			// New notes join the current view, so later clash checks and the refreshed listing
			// include them.
			mDriveFiles.add(mFile);
		}

		return mFile;
	}

	/**
	 * Finds a non-trashed, non-hidden item of the given kind, title and parent, and returns the
	 * first match or null. Titles are compared exactly by the server query.
	 */
	private File getFileOrFolderFromDrive(String fileOrFolderName, String parentId, boolean isFile) throws UserRecoverableAuthIOException, GoogleAuthException, IOException {
		File mFile = null;

		if (fileOrFolderName != null) {
			String findQuery;
			if (isFile) {
				findQuery = "mimeType = 'application/spd' and trashed = false and hidden = false";
			} else {
				findQuery = "mimeType = 'application/vnd.google-apps.folder' and trashed = false and hidden = false";
			}

			// With a null parentId (no folder open) the search covers the root only.
			findQuery = findQuery.concat(" and '" + (parentId != null ? parentId : "root") + "' in parents");

			if (fileOrFolderName != null) {
				// escape backslashes and quotes for the Drive query string
				String escapedName = fileOrFolderName.replace("\\", "\\\\").replace("'", "\\'");
				// The title "Bob's" becomes "Bob\'s" inside the quoted query value.
				findQuery = findQuery.concat(" and title = '" + escapedName + "'");
			}

			final Drive.Files serverfile = mDrive.files();
			final Drive.Files.List request = serverfile.list().setQ(findQuery);

			// The first match on any page ends the search at once; pages with no items pass on to
			// the next token.
			do {
				FileList files = request.execute();
				if (files != null) {
					for (File file : files.getItems()) {
						mFile = file;
						return mFile;
					}
					request.setPageToken(files.getNextPageToken());
				}
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);
		}
		return mFile;
	}

	/**
	 * Interrupts the current task; its onCancelled then reports code 3 and calls cleanUp.
	 */
	public void cancel() {
		mGoogleSyncTask.cancel(true);
	}

	/**
	 * Task for listing: a server fetch on connect, and a cache filter otherwise. Its result goes
	 * to all three listeners on the UI thread.
	 */
	private AsyncTask<Integer, Integer, Integer> createAsyncTask() {
		return new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mOnSyncProgressUpdateListener.onSyncProgressUpdate(0, 0);
				if (mDrive == null) {
					mDrive = getDriveService(mAccount);
				}
			}

			@Override
			protected Integer doInBackground(Integer... arg0) {
				// With no client there is nothing to query, and this is reported as an auth error.
				if (mDrive == null) {
					return 3;
				} else {
					int errorCode = 0;
					try {
						if (mFolderDepth == 0) {
							if(mConnectCheckValue){
								getRootListFromServer();
							}else{
								getBrowerFromDrive("root");
							}
						} else {
							getBrowerFromDrive(mParentId);
						}
					} catch (UserRecoverableAuthIOException e) {
						Log.e(TAG, "UserRecoverableAuthIOException");
						errorCode = 2;
						mException = e;
					} catch (GoogleAuthException e) {
						e.printStackTrace();
						Log.e(TAG, "GoogleAuthException");
						errorCode = 3;
						mException = e;
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "IOException");
						errorCode = 1;
						mException = e;
					}
					return errorCode;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Connect success becomes 99, so the listener can tell a fresh connection from a
				// browse; failures keep their codes.
				if(mConnectCheckValue && (result == 0)){
					result = 99;
				}
				mOnSyncErrorCallbackListener.onSyncErrorCallback(result, mException);
				mOnSyncProgressUpdateListener.onSyncProgressUpdate(1, 0);
				// Runs even after an error; a failed fetch then passes the empty lists created
				// before the first request.
				mOnGoogleSyncBrowserCallbackListener.onSyncBrowserCallback(mDriveFiles, mDriveFolders, null);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (mOnSyncErrorCallbackListener != null) {
					mOnSyncErrorCallbackListener.onSyncErrorCallback(3, mException);
				}
				cleanUp();
			}
		};
	}
	
	/**
	 * Task for import or export. It queues and sends the clear items in the background, then
	 * either hands clashes to the duplicate listener or reports completion.
	 */
	private AsyncTask<Integer, Integer, Integer> fileTransferAsyncTask() {

		return new AsyncTask<Integer, Integer, Integer>() {
			// Clash count from this run, kept per task instance so onPostExecute can read it.
			int duplicateFile = 0;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (mDrive == null) {
					mDrive = getDriveService(mAccount);
				}
				mMultiSelect = false;
				mOnSyncProgressUpdateListener.onSyncProgressUpdate(0, 0);

			}

			@Override
			protected Integer doInBackground(Integer... arg0) {
				if (mDrive == null) {
					return 3;
				} else {
					int errorCode = 0;
					try {
						if (mSyncMode == 1) {
							setDownloadFileList();
							duplicateFile = MakeDowloadList();
							performDownload();
						} else {
							duplicateFile = makeUploadList();
							performUpload();
						}
					} catch (UserRecoverableAuthIOException e) {
						Log.e(TAG, "UserRecoverableAuthIOException");
						errorCode = 2;
						mException = e;
					} catch (GoogleAuthException e) {
						e.printStackTrace();
						Log.e(TAG, "GoogleAuthException");
						errorCode = 3;
						mException = e;
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "IOException");
						errorCode = 1;
						mException = e;
					}
					return errorCode;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				mOnSyncErrorCallbackListener.onSyncErrorCallback(result, mException);
				// A failed transfer was reported above, and that closes the screen.
				if (result != 0) {
					return;
				}

				// Clear items have already been sent at this point; the listener only has to
				// decide the clashing ones.
				if (duplicateFile != 0) {
					mOnSyncProgressUpdateListener.onSyncProgressUpdate(1, 0);
					mOnIsDuplicateFileListener.onIsDuplicateFileCallback(mDuplicateFileList, mExistFileList, mMultiSelect);
				} else {
					int size = getNoteCount();
					mOnSyncProgressUpdateListener.onSyncProgressUpdate(2, size );
					// Only uploads refresh the listing, because they change the open Drive folder.
					if (mSyncMode != 1) {
						mOnGoogleSyncBrowserCallbackListener.onSyncBrowserCallback(mDriveFiles, mDriveFolders, null);
					}
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (mOnSyncErrorCallbackListener != null) {
					mOnSyncErrorCallbackListener.onSyncErrorCallback(3, mException);
				}
				cleanUp();
			}
		};
	}

	/**
	 * Task that sends resolved clashes in the current mode and then reports whether anything was
	 * sent.
	 */
	private AsyncTask<Integer, Integer, Integer> duplicatedFileTransferAsyncTask() {

		return new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (mDrive == null) {
					mDrive = getDriveService(mAccount);
				}
				mOnSyncProgressUpdateListener.onSyncProgressUpdate(0, 0);

			}

			@Override
			protected Integer doInBackground(Integer... arg0) {
				if (mDrive == null) {
					return 3;
				} else {
					int errorCode = 0;
					try {
						if (mSyncMode == 1) {
							performduplicatedDownload();
						} else {
							performduplicatedUpload();
						}
					} catch (UserRecoverableAuthIOException e) {
						Log.e(TAG, "UserRecoverableAuthIOException");
						errorCode = 2;
						mException = e;
					} catch (GoogleAuthException e) {
						e.printStackTrace();
						Log.e(TAG, "GoogleAuthException");
						errorCode = 3;
						mException = e;
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "IOException");
						errorCode = 1;
						mException = e;
					}
					return errorCode;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				mOnSyncErrorCallbackListener.onSyncErrorCallback(result, mException);
				if (result != 0) {
					return;
				}
				boolean checkFileTransfer = false;

				// Counts as a transfer if the clear queue from the earlier task was not empty or
				// any clash was not cancelled; status 3 means every clash was cancelled and
				// nothing else was queued.
				if ((mDownloadFiles.size() != 0) || (mUploadFiles.size() != 0)) {
					checkFileTransfer = true;
				} else {
					for (int i = 0; i < mDuplicateFileList.size(); i++) {
						if (mDuplicateFileList.get(i).changedType != DuplicateFileList.CHANGED_TYPE.CANCEL) {
							checkFileTransfer = true;
						}
					}
				}
				
				if ( checkFileTransfer ) {
					int size = getNoteCount();
					mOnSyncProgressUpdateListener.onSyncProgressUpdate(2, size);
				} else {
					mOnSyncProgressUpdateListener.onSyncProgressUpdate(3, 0);
				}


			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (mOnSyncErrorCallbackListener != null) {
					mOnSyncErrorCallbackListener.onSyncErrorCallback(3, mException);
				}

				cleanUp();
			}
		};
	}

	/**
	 * A queued download: the Drive folder path (null at the root) and the file.
	 */
	private static class DownloadList {
		String savePath;
		File file;

		public DownloadList(String savePath, File file) {
			this.savePath = savePath;
			this.file = file;
		}
	}

	/**
	 * A queued upload: a local file path.
	 */
	private static class UploadList {
		String path;

		public UploadList(String filePath) {
			path = filePath;
		}
	}

	/**
	 * Appends the subtree under a folder from the cache, depth-first. Each subfolder comes just
	 * before its own contents, and the folder's direct files come after all of its subfolders.
	 * Only first parents link items.
	 */
	public void getSubFolderFiles(ArrayList<File> mSubfile, File item) {
		for (File file : mDefaultDriveFolders) {
			if (file.getParents().get(0).getId().equals(item.getId())) {
				mSubfile.add(file);
				getSubFolderFiles(mSubfile, file);
			}
		}

		for (File file : mDefaultDriveFiles) {
			if (file.getParents().get(0).getId().equals(item.getId())) {
				mSubfile.add(file);
			}
		}
	}
}
