/*
 * Builds and animates a horizontal row of folder buttons inside a scroll view, rebuilding it
 * whenever displayCurrentFolderPathInView receives a path that differs from the one shown. The
 * path is split on "/", a storage button plus one inflated item per folder is added to a
 * RelativeLayout with ids spaced by 4, and the children are then reordered so the deepest folder
 * sits at index 0. Moving deeper or sideways fades in the new last folder and may slide the row
 * left. Moving up first fades snapshot images of the buttons being removed, then rebuilds and
 * slides the row. mLastNumChild, mLastWidth, mCurrentWidth and location carry state from one call
 * to the next, and a tap on a button rebuilds the path up to it and hands it to the registered
 * listener.
 */
package com.samsung.android.snote.control.ui.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.snote.library.utils.interpolator.QuintOut80;
import com.samsung.android.snoteextended.R;

import java.util.StringTokenizer;

/* =====================================================================
 * Notes : Docking UI for "Folder Navigation"
 * 
 * GoogleDriveFolderNaviLayout(Context context)
 * 
 * void displayCurrentFolderPathInView(String currentFolderPath)
 * void setOnFolderNaviItemListener(OnFolderNaviItemListener listener)
 * int getFolderNaviEnabled()
 * void onConfigNavigationUpdate()
 * 
 * ======================================================================= */
public class GoogleDriveFolderNaviLayout extends FrameLayout{
	/**
	 * Listener for handling item clicks on the Docking
	 */
	private OnFolderNaviItemListener mFolderNaviItemListener;
	/**
	 * Instance of Context
	 */
	private Context mContext;
	/**
	 * Frame Layout for view
	 */
	private View mParentView;
	/**
	 * Library divider and the Horizontal scrollview
	 */
	private ImageView mLibraryDivider;
	/**
	 * Hidden when the root path "/" is shown; getFolderNaviEnabled reports its visibility.
	 */
	private HorizontalScrollView mFoldernavigationScrollView;
	/**
	 * Layout holding the path buttons
	 */
	private RelativeLayout mCurrentFolderPathLinearLayout;
	/**
	 * Variable declaration for child count in the layout
	 */
	private int mLastNumChild = 0;
	/**
	 * Variable declaration for last width of the layout
	 */
	private int mLastWidth = 0;
	/**
	 * Variable declaration for current width of the layout
	 */
	private int mCurrentWidth = 0;
	/**
	 * Screen location of the layout
	 */
	private int[] location = { 0, 0 };
	/**
	 * Horizontal Layout Width
	 */
	private int HORIZONTAL_LAYOUT_WIDTH = 0;
	
	/**
	 * Animations
	 */
	TranslateAnimation moveAnimation = null;

	/**
	 * FolderNaviItemListener Interface
	 */
	public interface OnFolderNaviItemListener {
		/**
		 * Receives a path with a leading and a trailing "/", such as "/a/b/" for a tap on "b"; a
		 * tap on the storage button gives "/".
		 */
		public void refreshCurrentFolderForFolderNavi(String folderpath);
	}

	/**
	 * Constructor Initialize View and its child views
	 * 
	 * @param context
	 */
	public GoogleDriveFolderNaviLayout(Context context) {
		super(context);
		mContext = context;
		/**
		 * Construct Info Panel View
		 */
		FrameLayout rLayout = new FrameLayout(mContext);
		rLayout.setVisibility(VISIBLE);
		// LayoutInflater.inflate with a non-null root attaches the layout and returns that root,
		// so mView is rLayout itself; this is why mParentView can later be cast to FrameLayout to
		// host the fade-out snapshots.
		View mView = setFolderNaviLayoutForCurrentApi(rLayout);

		mLibraryDivider = (ImageView) mView
				.findViewById(R.id.filemanager_library_divider);
		mFoldernavigationScrollView = (HorizontalScrollView) mView
				.findViewById(R.id.foldernavigation_scrollview);
		mCurrentFolderPathLinearLayout = (RelativeLayout) mView
				.findViewById(R.id.currentFolderPathLayout);
		// Width limit in pixels, truncated to int; the slide decisions in doAnimationFadeIn and
		// doAnimationFadeOut compare row widths against it, and onConfigNavigationUpdate re-reads
		// it.
		HORIZONTAL_LAYOUT_WIDTH = (int) mContext.getResources().getDimension(
				R.dimen.filemanager_horizontal_layout_width);

		mParentView = mView;
		addView(rLayout);
	}

	/**
	 * A null listener is allowed; taps then still build the path but deliver it nowhere.
	 */
	public void setOnFolderNaviItemListener(OnFolderNaviItemListener listener) {
		mFolderNaviItemListener = listener;
	}

	/**
	 * Inflate the navigation layout from XML file
	 * 
	 * @param rLayout
	 *            root frame layout
	 * @return inflated View
	 */
	private View setFolderNaviLayoutForCurrentApi(FrameLayout rLayout) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;

		/** Code for filemanager_home_library_foldernavilayout */
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			view = layoutInflater.inflate(
					R.layout.filemanager_home_library_foldernavilayout_mos, rLayout);
		} else {
			view = layoutInflater.inflate(
					R.layout.filemanager_home_library_foldernavilayout, rLayout);
		}
		return view;
	}
	
	/**
	 * CORE method to display path
	 * 
	 * @param currentFolderPath
	 */
	public void displayCurrentFolderPathInView(String currentFolderPath) {
		// The divider is hidden on every call, whatever the path.
		mLibraryDivider.setVisibility(View.GONE);
		// The screen x of the row is captured before any rebuild; doAnimationFadeOut uses it to
		// size the slide.
		mCurrentFolderPathLinearLayout.getLocationOnScreen(location);
		// Only the exact string "/" hides the row; any other string, including an empty one, goes
		// on to be tokenized.
		if (currentFolderPath.equals("/")) {
			mFoldernavigationScrollView.setVisibility(View.GONE);
		} 
		else {
			mFoldernavigationScrollView.setVisibility(View.VISIBLE);
			// When the buttons already spell this path, nothing is rebuilt and the row is only
			// scrolled to its right end; the scroll is posted so it runs from the message queue
			// rather than inside this call.
			if (mCurrentFolderPathLinearLayout.getChildCount() != 0
					&& (checkCurrentfolderPathString(mCurrentFolderPathLinearLayout
							.getChildCount())).equals(currentFolderPath)) {
				mFoldernavigationScrollView.post(new Runnable() {
					@Override
					public void run() {
						mFoldernavigationScrollView.fullScroll(View.FOCUS_RIGHT);
					}
				});
			} 
			else {
				// countTokens counts non-empty segments, so "/a/b/" gives 2, and since nextToken
				// is never called it returns the same count every time. mLastNumChild counts
				// folder buttons without the storage button, so a smaller count means the user
				// went up.
				StringTokenizer stmp = new StringTokenizer(currentFolderPath, "/");
				if(stmp.countTokens() < mLastNumChild)
				{
					// More than one level removed: one snapshot is made for each button that will
					// disappear.
					if (mLastNumChild - stmp.countTokens() > 1) {
						for (int i = 0; i < mLastNumChild - stmp.countTokens(); i++) {
							// refreshNavi leaves the children in reverse order, so indices 0 up to
							// the difference minus one are the deepest buttons. Example: shown
							// "/a/b/c/" with mLastNumChild 3, new "/a/" has 1 token, so children 0
							// and 1, which are c and b, are snapshotted.
							View v = mCurrentFolderPathLinearLayout.getChildAt(i);
							final ImageView fakeView = new ImageView(mContext);
							v.buildDrawingCache();
							if (v.getDrawingCache() != null && !v.getDrawingCache().isRecycled()) {
								// A mutable copy keeps the snapshot apart from the view's own
								// drawing cache; if no cache exists the snapshot stays empty but
								// is still added, faded and removed.
								Bitmap cacheBitmap = v.getDrawingCache().copy(v.getDrawingCache().getConfig(), true);
								fakeView.setImageBitmap(cacheBitmap);
							}
							int fakePos[] = {0, 0};
							v.getLocationOnScreen(fakePos);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
							// The snapshot gets the button's size and a left margin of its screen
							// x less a fade-out padding dimension, inside the root frame.
							params.leftMargin = fakePos[0] - (int) mContext.getResources().getDimension(
									R.dimen.filemanager_horizontal_layout_fadout_padding_start);
							((FrameLayout) mParentView).addView(fakeView, params);
							Animation animationOut = new AlphaAnimation(1, 0);
							animationOut.setDuration(330);
							// Only the final snapshot's listener rebuilds, so refreshNavi runs
							// once per navigation, when the fades begin; every snapshot removes
							// itself when its own fade ends.
							if (i == mLastNumChild - stmp.countTokens() - 1) {
								animationOut.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										// isGoBack true leaves the new last folder's text hidden
										// for doAnimationFadeOut to show, and needStartOffset true
										// delays the slide by 50 ms.
										refreshNavi(currentFolderPath, true, true);
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										((FrameLayout) mParentView).removeView(fakeView);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
								fakeView.startAnimation(animationOut);

							} 
							else {
								animationOut.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										((FrameLayout) mParentView).removeView(fakeView);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
								fakeView.startAnimation(animationOut);
							}
						}
					} 
					else {
						// Exactly one level removed: only child 0, the deepest button, is
						// snapshotted.
						View v = mCurrentFolderPathLinearLayout.getChildAt(0);
						final ImageView fakeView = new ImageView(mContext);
						v.buildDrawingCache();
						if (v.getDrawingCache() != null && !v.getDrawingCache().isRecycled()) {
							Bitmap cacheBitmap = v.getDrawingCache().copy(v.getDrawingCache().getConfig(), true);
							fakeView.setImageBitmap(cacheBitmap);
						}
						int fakePos[] = {0, 0};
						v.getLocationOnScreen(fakePos);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
						params.leftMargin = fakePos[0] - (int) mContext.getResources().getDimension(
								R.dimen.filemanager_horizontal_layout_fadout_padding_start);
						((FrameLayout) mParentView).addView(fakeView, params);
						Animation animationOut = new AlphaAnimation(1, 0);
						animationOut.setDuration(330);
						animationOut.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								refreshNavi(currentFolderPath, true, true);
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								((FrameLayout) mParentView).removeView(fakeView);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						fakeView.startAnimation(animationOut);
					}
				}
				else
				{
					// Same depth or deeper: the row is rebuilt at once, with no snapshot and no
					// start delay.
					refreshNavi(currentFolderPath, false, false);
				}
			}
		}
	}
	

	/**
	 * Clears and refills the row from the path, positions every item right of the one before it,
	 * reverses the child order, measures the new width and picks a fade-in or fade-out.
	 */
	private void refreshNavi(String currentFolderPath, boolean isGoBack, boolean needStartOffset) {
		String currentFolderPath2 = currentFolderPath;
		int dynamicButtonViewId = 0;
		int numFolderNameInPath = 0;
		int leftLocatedViewId = 0;
		int folderStatus = 1;
		// removeAllViewsInLayout does not itself request a layout; the addView calls that follow
		// do.
		mCurrentFolderPathLinearLayout.removeAllViewsInLayout();
		
		// Only a path containing "/" gets the storage button; without one the first folder is
		// placed right of id 0.
		if (currentFolderPath2.indexOf("/", 0) != -1) {
			// Removes just the first "/", so "/a/b/" becomes "a/b/" and the tokenizer sees only
			// folder names.
			currentFolderPath2 = currentFolderPath2.replaceFirst("/", "");
			String tokenString = "/";
			
			/* First textview */
			View mViewHome = addCurrentFolderPathButton(numFolderNameInPath,
					tokenString, 16);
			mCurrentFolderPathLinearLayout.addView(mViewHome);

			// Each button takes 4 ids: text at base plus n and item at base plus n plus 1, so
			// successive buttons never share ids; the click handler and
			// checkCurrentfolderPathString step back by the same 4.
			numFolderNameInPath = numFolderNameInPath + 4;
			dynamicButtonViewId = mViewHome.getId();
			leftLocatedViewId = dynamicButtonViewId;
		}

		StringTokenizer st = new StringTokenizer(currentFolderPath2, "/");

		while (st.hasMoreTokens()) {
			String tokenString = st.nextToken();

			// The last token gets status 4096, which selects the focused text style, no clamp and
			// no button background.
			if (!st.hasMoreTokens()) {
				folderStatus = 4096;
			}

			/* dynamically add next textview */
			View mView = addCurrentFolderPathButton(numFolderNameInPath,
					tokenString, folderStatus);
			mCurrentFolderPathLinearLayout.addView(mView);
			locateViewInLayout(mView, leftLocatedViewId, folderStatus, isGoBack);

			/* dynamic values for next textview */
			numFolderNameInPath = numFolderNameInPath + 4;

			dynamicButtonViewId = mView.getId();
			leftLocatedViewId = dynamicButtonViewId;
		}

		// Walks item ids from the deepest down to 8388609, the storage item, bringing each to the
		// front. Example with items A, B, C: C, then B, then A are moved to the end, giving C, B,
		// A, so index 0 is the deepest folder and each earlier button is drawn over the one after
		// it.
		do {
			View view = mCurrentFolderPathLinearLayout.findViewById(leftLocatedViewId);
			if (view != null) {
				view.bringToFront();
			}
			leftLocatedViewId = leftLocatedViewId - 4;

		} while (leftLocatedViewId >= 8388609);
		
		// Natural width of the rebuilt row, measured before layout while getWidth still returns
		// the old row's width.
		mCurrentWidth = getAbsoluteWidth(mCurrentFolderPathLinearLayout);
		if (mCurrentFolderPathLinearLayout.getChildCount() != 0) {
			// mLastNumChild excludes the storage button while the child count includes it, so the
			// same depth counts as growth: shown "/a/b/" (2), new "/a/c/" makes 3 children, above
			// 2, so fade in; going up to "/a/" makes 2, so fade out.
			if (mLastNumChild < mCurrentFolderPathLinearLayout.getChildCount()) {
				doAnimationFadeIn(currentFolderPath2);
			} else {
				doAnimationFadeOut(currentFolderPath2, needStartOffset);
			}
		}
	}

	/**
	 * Builds moveAnimation, sliding the row left by indent pixels over 330 ms, but does not start
	 * it; the caller starts it from the shared field.
	 */
	private void animationMoveIn(int indent, String currentFolderPath, final boolean isNeedFullScroll) {
		if (mCurrentFolderPathLinearLayout.getChildCount() != 0) {
			if (isNeedFullScroll) {
				mFoldernavigationScrollView.fullScroll(View.FOCUS_RIGHT);
			}
			
			moveAnimation = new TranslateAnimation(
					mCurrentFolderPathLinearLayout.getX(),
					mCurrentFolderPathLinearLayout.getX() - indent,
					mCurrentFolderPathLinearLayout.getY(),
					mCurrentFolderPathLinearLayout.getY());
			
			
			moveAnimation.setDuration(330);
			moveAnimation.setInterpolator(new QuintOut80());
			// If the row already matches, the animation gets no listener and only a posted scroll
			// follows; currentFolderPath here is the form refreshNavi passes, with its first "/"
			// removed. Otherwise the last folder fades in as the slide starts, and the row scrolls
			// and records its width when it ends.
			if (checkCurrentfolderPathString(
					mCurrentFolderPathLinearLayout.getChildCount())
					.equals(currentFolderPath)) {
				mFoldernavigationScrollView.post(new Runnable() {
					@Override
					public void run() {
						mFoldernavigationScrollView.fullScroll(View.FOCUS_RIGHT);
					}
				});
			} 
			else {
				moveAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationStart(Animation animation) {
						doAniLastFolder(true);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mFoldernavigationScrollView.post(new Runnable() {
							@Override
							public void run() {
								// HorizontalScrollView clamps scrollTo to its maximum, so
								// scrolling to the row width shows the right end.
								mFoldernavigationScrollView.scrollTo(
										mCurrentFolderPathLinearLayout.getWidth(),
										(int) mCurrentFolderPathLinearLayout.getY());
								// Saved for the next fade-in, which slides by the growth over this
								// width.
								mLastWidth = getAbsoluteWidth(mCurrentFolderPathLinearLayout);
							}
						});
					}

				});
			}
		}
	}

	/**
	 * Builds moveAnimation for a row that shrank; the caller starts it and may add a 50 ms start
	 * offset.
	 */
	private void animationMoveOut(int indent, String currentFolderPath, final boolean isNeedMoveLeft) {
		if (mCurrentFolderPathLinearLayout.getChildCount() != 0) {
			// True starts the row indent pixels left of rest and brings it back; false slides it
			// from rest to indent pixels left.
			if (isNeedMoveLeft) {
				
				moveAnimation = new TranslateAnimation(
						mCurrentFolderPathLinearLayout.getX() - indent,
						mCurrentFolderPathLinearLayout.getX(),
						mCurrentFolderPathLinearLayout.getY(),
						mCurrentFolderPathLinearLayout.getY());
			} else {
				moveAnimation = new TranslateAnimation(
						mCurrentFolderPathLinearLayout.getX(),
						mCurrentFolderPathLinearLayout.getX() - indent,
						mCurrentFolderPathLinearLayout.getY(),
						mCurrentFolderPathLinearLayout.getY());
			}
			moveAnimation.setDuration(330);
			moveAnimation.setInterpolator(new QuintOut80());
			if (checkCurrentfolderPathString(
					mCurrentFolderPathLinearLayout.getChildCount())
					.equals(currentFolderPath)) {
				mFoldernavigationScrollView.post(new Runnable() {
					@Override
					public void run() {
						mFoldernavigationScrollView.fullScroll(View.FOCUS_RIGHT);
					}
				});
			} 
			else {
				moveAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mFoldernavigationScrollView.post(new Runnable() {
							@Override
							public void run() {
								mFoldernavigationScrollView.scrollTo(
										mCurrentFolderPathLinearLayout.getWidth(),
										(int) mCurrentFolderPathLinearLayout.getY());
								mLastWidth = getAbsoluteWidth(mCurrentFolderPathLinearLayout);
							}
						});
					}

				});
			}
		}
	}

	/**
	 * MeasureSpec.UNSPECIFIED passed as a whole spec means size 0 with no limit, so the row
	 * reports its natural width; the call overwrites the view's measured size until the next
	 * layout pass.
	 */
	private int getAbsoluteWidth(View v) {
		v.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		return v.getMeasuredWidth();
	}

	private void doAnimationFadeIn(final String currentFolderPath) {
		
		// getWidth is the old row's laid-out width, since the new children have not been laid out
		// yet.
		if (mCurrentFolderPathLinearLayout.getWidth() < HORIZONTAL_LAYOUT_WIDTH) {
			if (mCurrentWidth > HORIZONTAL_LAYOUT_WIDTH) {
				// Example: limit 600, old row 500, new row 700, so the row slides left by 100 and
				// no full scroll is done first.
				animationMoveIn(mCurrentWidth - HORIZONTAL_LAYOUT_WIDTH,
						currentFolderPath, false);
				if(moveAnimation != null)
					mCurrentFolderPathLinearLayout.startAnimation(moveAnimation);
			} 
			else {
				// The new row fits within the limit, so nothing slides and only the last folder
				// fades in, without delay.
				doAniLastFolder(false);
			}
		} 
		else {
			// The old row already exceeded the limit: scroll to the end, then slide by the growth,
			// e.g. 800 to 900 slides 100; mLastWidth is 0 until a first slide has ended.
			animationMoveIn(mCurrentWidth - mLastWidth, currentFolderPath, true);
			if(moveAnimation != null)
				mCurrentFolderPathLinearLayout.startAnimation(moveAnimation);
		}
	}

	private void doAniLastFolder(boolean needStartOffset) {
		// After the reversal in refreshNavi, child 0 is the deepest folder and its first child is
		// its text; child 1 is the previous item, whose clamp fades, so at least two children are
		// needed.
		ViewGroup lastChild = (ViewGroup) mCurrentFolderPathLinearLayout.getChildAt(0);
		final TextView dynamicButtonViewText = (TextView) lastChild.getChildAt(0);
		final ImageView dynamicImageClamp = (ImageView) mCurrentFolderPathLinearLayout
				.getChildAt(1).findViewById(R.id.home_recent_foldernavigation_clamp);
		
		// Text fades from 0 to 1 and the clamp from 0 to 0.5 over 330 ms; the parent still draws a
		// hidden child while an animation is attached, and the end listeners make both visible for
		// good.
		Animation animation50 = new AlphaAnimation(0, 0.5f);
		animation50.setDuration(330);
		if (needStartOffset) {
			animation50.setStartOffset(50);
		}
		animation50.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dynamicImageClamp.setVisibility(View.VISIBLE);
				// Updated only when the clamp fade ends, so a path arriving during the fade is
				// compared against the previous count.
				mLastNumChild = mCurrentFolderPathLinearLayout.getChildCount() - 1;

			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		Animation animation100 = new AlphaAnimation(0, 1);
		animation100.setDuration(330);
		if (needStartOffset) {
			animation100.setStartOffset(50);
		}
		animation100.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dynamicButtonViewText.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		dynamicButtonViewText.startAnimation(animation100);
		dynamicImageClamp.startAnimation(animation50);
	}

	private void doAnimationFadeOut(final String currentFolderPath, boolean needStartOffset) {
		// The row slides only if the old laid-out row was wider than the limit.
		if (mCurrentFolderPathLinearLayout.getWidth() > HORIZONTAL_LAYOUT_WIDTH) {
			if (mCurrentWidth > HORIZONTAL_LAYOUT_WIDTH) {
				// Example: limit 600, screen x -300, new width 800: 800 - 300 = 500 fits, so the
				// row starts 100 left of rest and moves back.
				if ((mCurrentWidth + location[0]) <= HORIZONTAL_LAYOUT_WIDTH) {
					animationMoveOut(HORIZONTAL_LAYOUT_WIDTH
							- (mCurrentWidth + location[0]), currentFolderPath, true);
					if(moveAnimation != null)
					{
						if (needStartOffset) {
							moveAnimation.setStartOffset(50);
						}
						mCurrentFolderPathLinearLayout.startAnimation(moveAnimation);
					}
				} else {
					// The shrunken row still reaches past the limit, so it slides left by the
					// overhang, e.g. x 0 and width 700 slides 100.
					animationMoveOut(mCurrentWidth + location[0]
							- HORIZONTAL_LAYOUT_WIDTH, currentFolderPath, false);
					if(moveAnimation != null)
					{
						if (needStartOffset) {
							moveAnimation.setStartOffset(50);
						}
						mCurrentFolderPathLinearLayout.startAnimation(moveAnimation);
					}
				}

			} 
			else {
				// The new row fits: indent is minus the recorded screen x, e.g. x -200 starts the
				// row 200 left of rest.
				animationMoveOut(-location[0], currentFolderPath, true);
				if(moveAnimation != null)
				{
					if (needStartOffset) {
						moveAnimation.setStartOffset(50);
					}
					mCurrentFolderPathLinearLayout.startAnimation(moveAnimation);
				}
			}
		}
		// No fade here: the deepest folder's text and the previous clamp are shown at once, and
		// mLastNumChild is set right away, unlike the fade-in path.
		ViewGroup lastChild = (ViewGroup) mCurrentFolderPathLinearLayout.getChildAt(0);
		final TextView dynamicButtonViewText = (TextView) lastChild.getChildAt(0);
		final ImageView dynamicImageClamp = (ImageView) mCurrentFolderPathLinearLayout
																		.getChildAt(1)
																		.findViewById(
																		R.id.home_recent_foldernavigation_clamp);
		dynamicButtonViewText.setVisibility(View.VISIBLE);
		dynamicImageClamp.setVisibility(View.VISIBLE);
		mLastNumChild = mCurrentFolderPathLinearLayout.getChildCount() - 1;
	}

	/**
	 * Inflate a navigation item from XML file
	 * 
	 * @return inflated View
	 */
	private View setRecentFolderNavigationItemForCurrentApi() {
		// Inflating with a null root leaves the item without layout params; locateViewInLayout
		// assigns RelativeLayout params after it is added.
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		/** Code for setRecentFolderNavigationItemForCurrentApi */
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			view = layoutInflater.inflate(
					R.layout.filemanager_home_recent_foldernavigation_item_mos, null);
		} else {
			view = layoutInflater.inflate(
					R.layout.filemanager_home_recent_foldernavigation_item, null);
		}
		return view;
	}

	/**
	 * Get resources from XML file
	 * 
	 * @return int[] of left margin, right margin and home left padding
	 */
	private int[] getPaddingsForCurrentApi() {
		int[] arrPadding;
		// Index 0 holds the text left margin, index 1 the right margin and index 2 the storage
		// button's left padding, all in whole pixels.
		arrPadding = new int[3];

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			arrPadding[0] = mContext
					.getResources()
					.getDimensionPixelSize(
							R.dimen.filemanager_main_foldernavi_imagebutton_text_leftmargin_mos);
			arrPadding[1] = mContext
					.getResources()
					.getDimensionPixelSize(
							R.dimen.filemanager_main_foldernavi_imagebutton_text_rightmargin_mos);
			arrPadding[2] = mContext
					.getResources()
					.getDimensionPixelSize(
							R.dimen.filemanager_main_foldernavi_homebtn_text_padding_left_mos);
		} else {
			arrPadding[0] = mContext.getResources()
					.getDimensionPixelSize(
							R.dimen.filemanager_main_foldernavi_imagebutton_text_leftmargin);
			arrPadding[1] = mContext.getResources()
					.getDimensionPixelSize(
							R.dimen.filemanager_main_foldernavi_imagebutton_text_rightmargin);
			arrPadding[2] = mContext.getResources()
					.getDimensionPixelSize(
							R.dimen.filemanager_main_foldernavi_homebtn_text_padding_left);
		}
		return arrPadding;
	}

	/**
	 * Style the text of the current (last) folder
	 * 
	 * @param textView
	 */
	private void setFocusedText(TextView textView) {
		textView.setFocusable(true);
		// setOnClickListener in addCurrentFolderPathButton had made this text clickable; clearing
		// it afterwards means taps on the current folder never reach the click handler.
		textView.setClickable(false);
		textView.setSelected(true);
		textView.setTypeface(Typeface.DEFAULT);
		// A shadow radius of 0 removes the shadow layer.
		textView.setShadowLayer(0.0f, 0.0f, 2.0f, Color.WHITE);
		// Starts GONE; locateViewInLayout may make it INVISIBLE for a fade, and doAniLastFolder or
		// doAnimationFadeOut makes it VISIBLE.
		textView.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			textView.setTextColor(getResources().getColor(R.color.colorlist_ff6439));
			textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		} else {
			textView.setTextColor(getResources().getColor(R.color.colorlist_00aace));
			textView.setTypeface(Typeface.SANS_SERIF);
		}
	}

	/**
	 * Call method while when is added button for every call
	 * 
	 * @param buttonNumberInView
	 * @param currentAbsolutePath
	 * @param mFolderStatus
	 * @return View
	 */
	private View addCurrentFolderPathButton(int buttonNumberInView, String currentAbsolutePath, int mFolderStatus) {

		View currentFolderPathViewItem = setRecentFolderNavigationItemForCurrentApi();
		final TextView dynamicButtonViewText = (TextView) currentFolderPathViewItem
				.findViewById(R.id.home_recent_foldernavigation_text);
		final ImageView dynamicImageClamp = (ImageView) currentFolderPathViewItem
				.findViewById(R.id.home_recent_foldernavigation_clamp);

		/* dynamic ids to dynamic views: text ids start at 8388608, item id is text id + 1 */
		dynamicButtonViewText.setId(8388608 + buttonNumberInView);
		currentFolderPathViewItem.setId(dynamicButtonViewText.getId()
				+ 1);
		// The listener sits on the text view, so the click handler receives text ids, which are
		// the ones it walks.
		dynamicButtonViewText.setOnClickListener(movePathButtonClickListener);

		/* assign dynamic view text as current file/directory name */
		dynamicButtonViewText.setText(currentAbsolutePath);
		/* set clamp visibility */
		dynamicImageClamp.setVisibility(View.VISIBLE);

		int[] arrPadding = getPaddingsForCurrentApi();
		int dynamicButtonLeftMargin = arrPadding[0];
		int dynamicButtonRightMargin = arrPadding[1];

		switch (mFolderStatus) {
		case 16: {
			dynamicButtonViewText
					.setText(mContext.getResources().getString(R.string.string_storage));
			// The storage button shows a resource string instead of the passed "/" and uses the
			// home padding as its left margin.
			dynamicButtonLeftMargin = arrPadding[2];
		}
			break;

		case 4096:
			setFocusedText(dynamicButtonViewText);
			dynamicImageClamp.setVisibility(View.GONE);
			break;
		default:

			break;
		}

		// The cast needs the text view's parent in the item layout to be a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dynamicButtonViewText
				.getLayoutParams();

		// RTL mirroring
		if (mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			params.setMargins(dynamicButtonRightMargin, 0,
					dynamicButtonLeftMargin, 0);
		} 
		else {
			params.setMargins(dynamicButtonLeftMargin, 0,
					dynamicButtonRightMargin, 0);
		}

		if (mFolderStatus != 4096) {
			// The system setting defaults to 0 when absent; any positive value gives every button
			// except the current folder a background shape.
			if (Settings.System.getInt(
					mContext.getContentResolver(),
					"show_button_background", 0) > 0) {
				dynamicButtonViewText
						.setBackground(mContext
								.getResources()
								.getDrawable(
										R.drawable.btn_shape_drawable, null));
			}
		}

		return currentFolderPathViewItem;
	}

	/**
	 * Helper method to locate particular view in parent view
	 * 
	 * @param mView
	 * @param mLeftLocatedViewId
	 * @param folderstatus
	 * @param isGoBack
	 */
	private void locateViewInLayout(View mView, int mLeftLocatedViewId,
			int folderstatus, boolean isGoBack) {
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchors the item right of the previous item's id.
		rlParams.addRule(RelativeLayout.RIGHT_OF, mLeftLocatedViewId);
		int imagebuttonLeftmargin = (int) mContext.getResources().getDimension(
				R.dimen.filemanager_main_foldernavi_imagebutton_leftmovementvalue);
		// A negative left margin makes each item overlap the one before it by the movement
		// dimension.
		rlParams.setMargins(-imagebuttonLeftmargin, 0, 0, 0);
		mView.setLayoutParams(rlParams);
		// Before reversal the just-added item is the last child and the previous item sits just
		// before it; both are hidden so doAniLastFolder can fade them in. When going back they are
		// left as set up, and the text stays GONE until doAnimationFadeOut.
		if (folderstatus == 4096 && !isGoBack) {
			ImageView clampImg = (ImageView) ((ViewGroup) mCurrentFolderPathLinearLayout
					.getChildAt(mCurrentFolderPathLinearLayout.getChildCount() - 2))
					.findViewById(R.id.home_recent_foldernavigation_clamp);
			ViewGroup lastChild = (ViewGroup) mCurrentFolderPathLinearLayout
					.getChildAt(mCurrentFolderPathLinearLayout.getChildCount() - 1);
			View textView = lastChild.getChildAt(0);
			textView.setVisibility(View.INVISIBLE);
			clampImg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Click listener for moving around the path in the folder navigation
	 */
	private OnClickListener movePathButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts from the tapped text id and walks down in steps of 4 to the storage text.
			int buttonID = v.getId();
			StringBuffer sbPath = new StringBuffer();
			String mSelectedFolderName;
			do {
				TextView mButtonTextView = (TextView) mCurrentFolderPathLinearLayout
						.findViewById(buttonID);
				mSelectedFolderName = mButtonTextView.getText().toString();

				// Example: texts storage, "a", "b"; tapping "b" gives "/b", then "/a/b", the
				// storage text with id 8388608 is skipped, and the appended "/" makes "/a/b/".
				// Empty names add nothing.
				if (buttonID > 8388608 && !mSelectedFolderName.equalsIgnoreCase("")) {
					sbPath.insert(0, mSelectedFolderName).insert(0, "/");
				}
				buttonID = buttonID - 4;
			} 
			while (buttonID >= 8388608);
			sbPath.append("/");
			if (mFolderNaviItemListener != null) {
				mFolderNaviItemListener.refreshCurrentFolderForFolderNavi(sbPath.toString());
			}
		}
	};

	/**
	 * Method helper to return current path in the view string format
	 * 
	 * @param childCount
	 * @return String
	 */
	private String checkCurrentfolderPathString(int childCount) {
		// Starts from the deepest text id, e.g. 3 children gives 8388616; lookup is by id, so the
		// reversed child order does not matter.
		int buttonID = (8388608 + ((childCount - 1) * 4));
		TextView mButtonTextView;
		StringBuffer sbPath = new StringBuffer();
		String mSelectedFolderName;
		do {
			mButtonTextView = (TextView) mCurrentFolderPathLinearLayout
					.findViewById(buttonID);
			mSelectedFolderName = mButtonTextView.getText().toString();
			// As in the click handler, the home text is skipped, so "/a/b/" reads as it was shown.
			if (buttonID > 8388608 && !mSelectedFolderName.equalsIgnoreCase("")) {
				sbPath.insert(0, mSelectedFolderName).insert(0, "/");
			}
			buttonID = buttonID - 4;
		} 
		while (buttonID >= 8388608);
		sbPath.append("/");
		return sbPath.toString();
	}

	/**
	 * Returns folder navigation visibility
	 * 
	 * @return int
	 */
	public int getFolderNaviEnabled() {
		// Returns a View visibility constant, not a flag: GONE after the root path was shown,
		// VISIBLE after any other.
		return mFoldernavigationScrollView.getVisibility();
	}

	/**
	 * on config navigation update when a mode change
	 */
	public void onConfigNavigationUpdate() {
		// Re-reads the width limit, which can differ after a configuration change; only slides
		// computed afterwards use the new value.
		HORIZONTAL_LAYOUT_WIDTH = (int) mContext.getResources().getDimension(
				R.dimen.filemanager_horizontal_layout_width);
	}
}
