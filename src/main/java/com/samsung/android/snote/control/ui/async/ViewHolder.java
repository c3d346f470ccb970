/*
 * Holds the four child views of one Drive list row, which the adapter caches and reuses.
 */
package com.samsung.android.snote.control.ui.async;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	TextView textViewItemName;
	CheckBox checkBoxItemChecked;
	TextView textViewItemDate;
	ImageView imageViewCover;
}
