/*
 * Extends ListView with automatic scrolling while an outside drag moves over it. Callers call
 * setDragging(true) first, so the scroll zones and row height are measured, then pass each finger
 * y to setDragY. Each call posts a step that smooth-scrolls a few pixels and reposts itself until
 * the drag ends or an edge is reached. Each step also hides the row at the shared static source
 * position and shows the rest. The list is its own scroll and recycler listener and forwards both
 * to any client listener.
 */
package com.samsung.android.snote.view.async;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class GoogleDriveListView extends ListView implements AbsListView.OnScrollListener, AbsListView.RecyclerListener,
		AdapterView.OnItemLongClickListener {
	private int mLowerBound;
	private int mUpperBound;
	/**
	 * Static, so every instance shares it; if left at 0, the first row is the one hidden during
	 * drags.
	 */
	private static int mSrcDragPos = 0;
	private int mDragPos;
	private int mItemHeight;
	private boolean mDragging;
	private int mDragY;
	/**
	 * Reposts only while a step actually scrolled and the drag is still on, so it stops at a list
	 * edge or when dragging ends.
	 */
	private final Runnable mScrollRunnable = new Runnable() {
		public void run() {
			if (doScroll() && mDragging) {
				scroll();
			}
		}
	};
	private AbsListView.RecyclerListener mRecyclerListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	private DataSetObserver mAdapterObserver;

	public GoogleDriveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// Calls super to register the list itself; the overrides below only store client listeners
		// for forwarding.
		super.setOnScrollListener(this);
		super.setRecyclerListener(this);
	}

	private void init() {
		setOnItemLongClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public static void setSrcDragPos(int pos) {
		mSrcDragPos = pos;
	}

	public void setDragPos(int pos) {
		mDragPos = pos;
	}

	public void setDragging(boolean bDragging) {
		mDragging = bDragging;
		if (bDragging) {
			// A drag in the top or bottom third of the list scrolls it. One row's height sets
			// the speed.
			mUpperBound = getHeight() / 3;
			mLowerBound = getHeight() * 2 / 3;
			// With no children this is 0, and the quarter-row thresholds in doScroll then equal
			// the bounds.
			mItemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
		}
	}

	public void setDragY(int y) {
		mDragY = y;
		// Each move during a drag starts a scroll step, which reposts itself while it scrolls.
		if (mDragging) {
			scroll();
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	private void scroll() {
		// Removing first keeps at most one step pending, however often setDragY fires.
		removeCallbacks(mScrollRunnable);
		post(mScrollRunnable);
	}

	// Scrolls while the drag position is beyond the bounds and hides the dragged source item
	private boolean doScroll() {
		boolean result = false;
		int lastViewPos = this.getLastVisiblePosition();
		int firstViewPos = this.getFirstVisiblePosition();
		int count = this.getCount();
		int bottomPadding = this.getListPaddingBottom();

		if ((mDragY) > mLowerBound) {
			// Stops once the last row's bottom is visible above the bottom padding.
			if (lastViewPos == count - 1
					&& (getChildAt(lastViewPos - firstViewPos).getBottom() <= getHeight() - bottomPadding)) {
				return result;
			}

			// Example: height 900 gives bounds 300 and 600; with 100-pixel rows, y 640 exceeds 625
			// and scrolls 12 pixels, while y 610 scrolls 4.
			int moveDistance = ((mDragY) > (mLowerBound + mItemHeight / 4)) ? 12 : 4;
			this.smoothScrollBy(moveDistance, 16);
			result = true;
		} else if (mDragY < mUpperBound) {
			if (this.getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= this.getListPaddingTop()) {
				return result;
			}

			int moveDistance = ((mDragY) < (mUpperBound - mItemHeight / 4)) ? -12 : -4;
			this.smoothScrollBy(moveDistance, 16);
			result = true;
		}

		View childView;
		// Runs even when nothing scrolled, so rows reused at new positions get their visibility
		// back.
		for (int j = 0; j <= lastViewPos - firstViewPos; ++j) {
			childView = getChildAt(j);
			if (mSrcDragPos == j + firstViewPos) {
				childView.clearAnimation();
				childView.setVisibility(View.INVISIBLE);
			} else {
				childView.setVisibility(View.VISIBLE);
			}
		}
		return result;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer leaves the old adapter, and a null adapter detaches the list.
		if (mAdapterObserver != null) {
			// Runs before super.setAdapter, while getAdapter still returns the old adapter.
			getAdapter().unregisterDataSetObserver(mAdapterObserver);
			mAdapterObserver = null;
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(mAdapterObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
				}

				@Override
				public void onInvalidated() {
					super.onInvalidated();
				}
			});
		}
	}

	private void clearReverseScrollViewAnimation(View reverseScrollView) {
		// True when dragging down toward a later row with the finger in the bottom zone, or up
		// with the finger in the top zone.
		if ((mSrcDragPos < mDragPos && mLowerBound < mDragY) || (mSrcDragPos > mDragPos && mUpperBound > mDragY)) {
			reverseScrollView.clearAnimation();
			reverseScrollView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void setRecyclerListener(AbsListView.RecyclerListener listener) {
		this.mRecyclerListener = listener;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		clearReverseScrollViewAnimation(view);
		if (mRecyclerListener != null) {
			mRecyclerListener.onMovedToScrapHeap(view);
		}
	}
}
