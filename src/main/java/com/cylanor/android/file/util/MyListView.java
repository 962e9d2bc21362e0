/*
 * onTouchEvent drives a small state machine. DONE is idle, PULL_TO_REFRESH and RELEASE_TO_REFRESH
 * cover a pull under way, and REFRESHING lasts from release until the owner calls
 * onRefreshComplete. changeState updates the tips text, progress bar and header padding once per
 * real change. The header's top padding is the one value that shows the pull: minus its height
 * hides it, and offset minus height slides it down with the finger. Touches are examined only once
 * a listener is set, and each event is still passed to ListView so normal scrolling works.
 */
package com.cylanor.android.file.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylanor.android.ykvideo.R;

/**
 * A ListView with a pull-down header: pulling at the top shows "下拉刷新", pulling past the header's
 * height shows "松开刷新", and releasing there calls the OnRefreshListener until onRefreshComplete().
 * The header is list position 0. firstItemIndex is set by the owner's scroll listener; a pull
 * starts only while it is 0.
 */
public class MyListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// The header moves one pixel for every two the finger moves.
	private static final int RATIO = 2;

	/**
	 * Static, so every MyListView in the process shares it; the owner must keep it current or a
	 * pull can start while the list is scrolled down.
	 */
	public static int firstItemIndex;

	private LinearLayout headView;
	private TextView tipsTextview;
	private ProgressBar progressBar;
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True once startY has been taken for the current gesture; cleared on UP or CANCEL.
	 */
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mylistview_head, null);
		tipsTextview = (TextView) headView.findViewById(R.id.mylistview_head_tips);
		progressBar = (ProgressBar) headView.findViewById(R.id.mylistview_head_progress);
		// measure(0, 0) passes UNSPECIFIED specs, giving the header's natural height before
		// layout. That height is both the release threshold and the amount hidden.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding of the full height pushes the header out of view.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a header with no data that cannot be selected.
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A gesture that began below the top can still start a pull once the list reaches
				// the top in the middle of the move.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = y;
				}
				if (state != REFRESHING && isRecored) {
					// Example: the finger 300 px below startY gives offset 150. With a 120 px
					// header that passes the threshold, so the state becomes RELEASE_TO_REFRESH
					// and the top padding is 150 - 120 = 30.
					int offset = (y - startY) / RATIO;
					if (state == DONE && offset > 0) {
						changeState(PULL_TO_REFRESH);
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned to the header while pulling, so the ListView's own
						// scrolling does not move it off the top.
						setSelection(0);
						// Moving back to or above the start point cancels the pull and hides the
						// header.
						if (offset <= 0) {
							changeState(DONE);
						} else if (offset >= headContentHeight) {
							changeState(RELEASE_TO_REFRESH);
						} else {
							changeState(PULL_TO_REFRESH);
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						headView.setPadding(0, offset - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == PULL_TO_REFRESH) {
					changeState(DONE);
				} else if (state == RELEASE_TO_REFRESH) {
					// The state is REFRESHING before onRefresh runs, so moves arriving during the
					// refresh leave the header alone.
					changeState(REFRESHING);
					refreshListener.onRefresh();
				}
				// Lets the next gesture take a new startY.
				isRecored = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeState(int newState) {
		// Repeat calls with the same state return here, so text and padding change only on real
		// transitions.
		if (state == newState) {
			return;
		}
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("松开刷新");
			break;
		case REFRESHING:
			// Padding 0 shows the header at exactly its own height while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** Hides the header again once the owner's refresh has ended, whether or not it succeeded. */
	public void onRefreshComplete() {
		changeState(DONE);
	}
}
