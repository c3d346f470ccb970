/*
 * Supplies rows for a list of Google Drive files, each showing a title, a modified date and an
 * icon chosen by MIME type or name suffix. In sync mode 1, each row also has a checkbox whose
 * state lives in a boolean array parallel to the item list. The checkbox listeners record each
 * toggle there and forward clicks to an optional listener. Replacing the items, or any change in
 * list size, resets every check to false.
 */
package com.samsung.android.snote.control.ui.async;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.services.drive.model.File;
import com.samsung.android.snote.library.log.Log;
import com.samsung.android.snoteextended.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class GoogleDriveViewAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private final LayoutInflater mLayoutInflater;
	private final Context mContext;
	private final int mSyncMode;
	/**
	 * One entry per item at the same index; it must stay as long as mItemList, or getView indexes
	 * past its end.
	 */
	private boolean[] mIsItemChecked;
	private boolean mIsFolderViewMode = true;

	private ArrayList < File > mItemList = null;

	interface OnAdapterCheckBoxClickListener {
		void onClickCheckBox(int position, boolean bIsChecked);
	}

	private OnAdapterCheckBoxClickListener mListener;

	public GoogleDriveViewAdapter(Context context, int syncMode, ArrayList<File> file, String rootId) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSyncMode = syncMode;
		mItemList = file;
		// A fresh Java array starts all false, so nothing is checked at first.
		mIsItemChecked = new boolean[mItemList.size()];
	}

	/**
	 * Replaces the list and drops all previous checks, even for items that are still present.
	 */
	public void updateListItems(ArrayList<File> file, String rootId) {
		mItemList = file;
		mIsItemChecked = new boolean[mItemList.size()];
		notifyDataSetChanged();
	}

	public boolean isFolder(File file) {
		// Drive marks folders with this MIME type; a file whose MIME type is null would throw
		// here.
		return (file.getMimeType().equals("application/vnd.google-apps.folder"));
	}


	public void setOnAdapterCheckBoxClickListener(OnAdapterCheckBoxClickListener listener) {
		mListener = listener;
	}

	public void setCheckbox(int position, boolean isChecked) {
		mIsItemChecked[position] = isChecked;
	}

	/**
	 * Returns the live array, not a copy, so later toggles show through it and callers can change
	 * it.
	 */
	public boolean[] getCheckbox() {
		return mIsItemChecked;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		File item = mItemList.get(position);

		ViewHolder holder;
		// Inflates and caches the child views only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (view == null) {
			holder = new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.google_drive_list_view_row, null);
			setListViewHolder(holder, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.textViewItemName.setTag(Integer.valueOf(position));
		displayListViewItem(view, holder, item, position);

		if (mSyncMode == 1) {
			holder.checkBoxItemChecked.setVisibility(View.VISIBLE);
			// The position is stored on the checkbox so the shared listeners know which index a
			// toggle belongs to.
			holder.checkBoxItemChecked.setTag(Integer.valueOf(position));
			holder.checkBoxItemChecked.setOnClickListener(this);
			holder.checkBoxItemChecked.setOnCheckedChangeListener(this);

			// Recycled rows keep the previous row's checked state, so the state is set every time.
			// setChecked then fires onCheckedChanged, which writes the same value back.
			if (mIsItemChecked[position]) {
				holder.checkBoxItemChecked.setChecked(true);
			} else {
				holder.checkBoxItemChecked.setChecked(false);
			}
		} else {
			holder.checkBoxItemChecked.setVisibility(View.GONE);
		}

		if (!mIsFolderViewMode && isFolder(item)) {
			holder.checkBoxItemChecked.setVisibility(View.GONE);
		}
		return view;
	}

	private void setListViewHolder(ViewHolder holder, View view) {
		holder.textViewItemName = (TextView) view.findViewById(R.id.textViewListViewItemName);
		holder.checkBoxItemChecked = (CheckBox) view.findViewById(R.id.checkBoxListViewItemChecked);
		holder.imageViewCover = (ImageView) view.findViewById(R.id.imageview_cover_listview);
		holder.textViewItemDate = (TextView) view.findViewById(R.id.textViewListViewItemDate);
	}

	private void displayListViewItem(View view, ViewHolder holder, File item, int position) {
		holder.textViewItemName.setText(item.getTitle());

		// Uses the device's short date pattern for the user's locale.
		SimpleDateFormat sdf_date = (SimpleDateFormat) DateFormat.getDateFormat(mContext);

		long localTime = item.getModifiedDate().getValue();
		Integer tzShift = item.getModifiedDate().getTimeZoneShift();
		TimeZone GMT = TimeZone.getTimeZone("GMT");
		Calendar DateTime = new GregorianCalendar(GMT);
		// The shifted time is the file's own wall-clock time, so it is formatted as GMT.
		sdf_date.setTimeZone(GMT);

		// The time zone shift is given in minutes
		if (tzShift != null) {
			// Drive gives UTC milliseconds plus a shift in minutes; a shift of +540 adds 540 × 60
			// × 1000 = 32,400,000 ms. Formatting the result as GMT then prints the file's local
			// date.
			localTime += ((long) tzShift) * 60 * 1000;
		}
		DateTime.setTimeInMillis(localTime);

		final String dateText = sdf_date.format(DateTime.getTime());
		holder.textViewItemDate.setText(dateText);

		holder.imageViewCover.setVisibility(View.VISIBLE);

		if (isFolder(item)) {
			holder.imageViewCover.setImageResource(R.drawable.export_icon_folder);
		} else {
			if (item.getMimeType().equals("application/spd")) {
				holder.imageViewCover.setImageResource(R.drawable.export_icon_spd);
			} else if (item.getMimeType().equals("application/file")) {
				holder.imageViewCover.setImageResource(R.drawable.export_icon_snb);
			} else {
				if (item.getTitle() != null) {
					String filename = item.getTitle();
					int len = filename.length();
					// Checks the last three characters: for "memo.spd" (length 8), substring(5, 8)
					// is "spd". Names of three characters or fewer are skipped.
					if (len > 3) {
						String extension = filename.substring(len - 3, len);
						if (extension.equalsIgnoreCase("spd")) {
							holder.imageViewCover.setImageResource(R.drawable.export_icon_spd);
						} else if (extension.equalsIgnoreCase("snb")) {
							holder.imageViewCover.setImageResource(R.drawable.export_icon_snb);
						}
					}
				}
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// If the list was changed in place and its size no longer matches, every check is dropped
		// and rebuilt as false.
		if (getCount() != mIsItemChecked.length) {
			Log.d("GoogleDriveViewAdapter", "mItemList Size : " + mItemList.size() + " mIsItemChecked Size : " + mIsItemChecked.length);
			mIsItemChecked = new boolean[mItemList.size()];
		}
		super.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Keeps the array in step with the checkbox, using the position tag set in getView.
		switch (view.getId()) {
		case R.id.checkBoxListViewItemChecked:
			final int position = (Integer) view.getTag();
			if (isChecked) {
				mIsItemChecked[position] = true;
			} else {
				mIsItemChecked[position] = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// CompoundButton toggles before its click listener runs, so the array already holds the
		// new state when it is forwarded.
		switch (view.getId()) {
		case R.id.checkBoxListViewItemChecked:
			if (mListener != null) {
				final int position = (Integer) view.getTag();
				mListener.onClickCheckBox(position, mIsItemChecked[position]);
			}
			break;
		default:
			break;
		}
	}
}
