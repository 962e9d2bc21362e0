/*
 * Shows seven paged video lists in a ViewPager under seven header labels, with a cursor image that
 * slides under the selected label. The tab index also serves as the videotype passed to the list
 * loader. AsyncGetVideoList fetches one page of 20 on a worker thread, updates that tab's page
 * counters and posts the reply Bundle to handler1. handler1 then switches spinners and hands the
 * rows to the tab's loadVideoData method. Page 1 replaces a tab's rows and adapter, later pages
 * append, and a footer with a load button stays attached until the last page. More pages come from
 * the footer button or from scrolling the footer into view, and retries come from tapping the
 * no-data text.
 */
package com.cylanor.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.LoadingDialog;
import com.cylanor.android.file.util.MyListView;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.VideoListParcelable;
import com.cylanor.android.ykvideo.MainTabActivity;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.YouKuVideoInfoActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Per-tab state lives in seven parallel sets of fields suffixed 0 to 6, not in arrays. Any per-tab
 * change has to be repeated in each copy, in every method that branches on the tab index
 * (onPageSelected, run, handler1, the scroll listener, loadmore and the seven loadVideoData
 * methods).
 */
public class YouKuFrament extends Fragment {
	/**
	 * Static so the static repeatIndex can reach the cursor. onDestroy sets it to null, and
	 * repeatIndex does nothing while it is null.
	 */
	public static ImageView imageView;
	/**
	 * Width in pixels of the cursor bitmap. It is set by InitImageView together with offset, and
	 * both are read when MyOnPageChangeListener is constructed.
	 */
	private int bmpW;
	/**
	 * Left margin that centres the cursor bitmap inside one seventh of the screen width.
	 */
	private int offset = 0;

	/**
	 * For each tab n, vCurrentPn is the last page the loader accepted and starts at 1. vCountPn is
	 * the page count derived from the server total, and vCountn is that total. All three are
	 * written only by AsyncGetVideoList.run.
	 */
	private int vCurrentP0 = 1;
	private int vCountP0 = 0;
	private int vCount0 = 0;
	private int vCurrentP1 = 1;
	private int vCountP1 = 0;
	private int vCount1 = 0;
	private int vCurrentP2 = 1;
	private int vCountP2 = 0;
	private int vCount2 = 0;
	private int vCurrentP3 = 1;
	private int vCountP3 = 0;
	private int vCount3 = 0;
	private int vCurrentP4 = 1;
	private int vCountP4 = 0;
	private int vCount4 = 0;
	private int vCurrentP5 = 1;
	private int vCountP5 = 0;
	private int vCount5 = 0;
	private int vCurrentP6 = 1;
	private int vCountP6 = 0;
	private int vCount6 = 0;
	/**
	 * Rows requested per page, and also the divisor in the page-count calculation in
	 * AsyncGetVideoList.run.
	 */
	private static final int psize = 20;
	private boolean isDownLoad = false;
	private String ctime;
	/**
	 * Built once in onCreateView and then reused. The seven list pages, their adapters and their
	 * rows therefore survive the view being detached and shown again for as long as this instance
	 * lives.
	 */
	View rootView;
	private TextView tv_head1, tv_head2, tv_head3, tv_head4, tv_head5,
			tv_head6, tv_head7;
	/**
	 * Per-tab no-data text. handler1 shows it only when a reply fails while the tab still has no
	 * rows, and tapping it retries through loadmore.
	 */
	private TextView tv_nodata_0, tv_nodata_1, tv_nodata_2, tv_nodata_3,
			tv_nodata_4, tv_nodata_5, tv_nodata_6;
	private ViewPager viewPager;
	private List<View> views;
	/**
	 * Row maps of each tab. Each stays null until a page with rows is accepted, and onPageSelected
	 * and handler1 use that null to tell an unloaded tab from a loaded one. The adapters hold
	 * these same list objects.
	 */
	private ArrayList<HashMap<String, Object>> videoList0, videoList1,
			videoList2, videoList3, videoList4, videoList5, videoList6;
	private SimpleDateFormat sdf;
	/**
	 * Holds only the most recently started loader. Earlier threads keep running and still post
	 * their replies to handler1.
	 */
	AsyncGetVideoList asyncGetVideoList;
	ListViewAdapter listViewAdapter0, listViewAdapter1, listViewAdapter2,
			listViewAdapter3, listViewAdapter4, listViewAdapter5,
			listViewAdapter6;
	/**
	 * Per-tab progress block inside each page. handler1 hides it on the first reply for that tab,
	 * whatever the outcome.
	 */
	private LinearLayout ll_progress_0, ll_progress_1, ll_progress_2,
			ll_progress_3, ll_progress_4, ll_progress_5, ll_progress_6;
	private ListView listview_0, listview_1, listview_2, listview_3,
			listview_4, listview_5, listview_6;
	private View view_listview_0, view_listview_1, view_listview_2,
			view_listview_3, view_listview_4, view_listview_5, view_listview_6;
	public static int ID = 1232;

	/**
	 * Index 0 to 6 of the selected tab. The item-click and scroll handlers use it to choose which
	 * tab's data to act on, because both ignore which ListView raised the event. It is static, so
	 * it is shared by every instance.
	 */
	private static int headcurrIndex = 0;
	/**
	 * Per-tab footer parts: btnN is the load button and rlN the spinner block inside footer
	 * moreviewN. The two are swapped while a page is loading and swapped back by handler1.
	 */
	public Button btn0, btn1, btn2, btn3, btn4, btn5, btn6;
	public View moreview0, moreview1, moreview2, moreview3, moreview4,
			moreview5, moreview6;
	public RelativeLayout rl0, rl1, rl2, rl3, rl4, rl5, rl6;

	Animation operatingAnim;
	private LoadingDialog loadingDialog;

	/**
	 * Creates the fragment with the given key stored in its arguments under "key".
	 */
	public static final Fragment newInstance(String key) {
		Fragment mFragment = new YouKuFrament();
		Bundle args = new Bundle();
		args.putString("key", key);
		mFragment.setArguments(args);
		return mFragment;
	}

	/**
	 * Builds the view tree only when rootView is still null. findViewId must run before setStup,
	 * which attaches listeners to the views it looks up. The first load starts last, after the
	 * views that handler1 will touch exist. Later calls return the same tree, detached from any
	 * old parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.youkuframent_activity,
					container, false);
			initView();
			findViewId();
			setStup();
			initAnimation();
			loadingDialog = new LoadingDialog(getActivity(), R.style.dialog);
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			ctime = sdf.format(new Date());
			// Tab 0 is the page shown first, so its page vCurrentP0, which is 1 at this point, is
			// requested here. The other tabs load from onPageSelected when they are first shown.
			asyncGetVideoList = new AsyncGetVideoList(vCurrentP0, 0);
			asyncGetVideoList.start();
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView() {
	}

	private void initAnimation() {
		operatingAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	private void startXuzhuan() {
	}

	private void stopXuzhuan() {
	}

	/**
	 * Looks up the header labels, inflates one footer and one list page per tab, and wires the
	 * pager. The footers are only created here. loadVideoData attaches each one to its list once a
	 * page of rows has arrived.
	 */
	private void findViewId() {
		tv_head1 = (TextView) rootView.findViewById(R.id.tv_head1);
		tv_head2 = (TextView) rootView.findViewById(R.id.tv_head2);
		tv_head3 = (TextView) rootView.findViewById(R.id.tv_head3);
		tv_head4 = (TextView) rootView.findViewById(R.id.tv_head4);
		tv_head5 = (TextView) rootView.findViewById(R.id.tv_head5);
		tv_head6 = (TextView) rootView.findViewById(R.id.tv_head6);
		tv_head7 = (TextView) rootView.findViewById(R.id.tv_head7);

		// Each tab gets its own inflation of the footer layout, because a view can be attached to
		// only one ListView.
		moreview0 = getActivity().getLayoutInflater().inflate(
				R.layout.moredata, null);
		btn0 = (Button) moreview0.findViewById(R.id.bt_load);
		rl0 = (RelativeLayout) moreview0.findViewById(R.id.pg);

		moreview1 = getActivity().getLayoutInflater().inflate(
				R.layout.moredata, null);
		btn1 = (Button) moreview1.findViewById(R.id.bt_load);
		rl1 = (RelativeLayout) moreview1.findViewById(R.id.pg);

		moreview2 = getActivity().getLayoutInflater().inflate(
				R.layout.moredata, null);
		btn2 = (Button) moreview2.findViewById(R.id.bt_load);
		rl2 = (RelativeLayout) moreview2.findViewById(R.id.pg);

		moreview3 = getActivity().getLayoutInflater().inflate(
				R.layout.moredata, null);
		btn3 = (Button) moreview3.findViewById(R.id.bt_load);
		rl3 = (RelativeLayout) moreview3.findViewById(R.id.pg);

		moreview4 = getActivity().getLayoutInflater().inflate(
				R.layout.moredata, null);
		btn4 = (Button) moreview4.findViewById(R.id.bt_load);
		rl4 = (RelativeLayout) moreview4.findViewById(R.id.pg);

		moreview5 = getActivity().getLayoutInflater().inflate(
				R.layout.moredata, null);
		btn5 = (Button) moreview5.findViewById(R.id.bt_load);
		rl5 = (RelativeLayout) moreview5.findViewById(R.id.pg);

		moreview6 = getActivity().getLayoutInflater().inflate(
				R.layout.moredata, null);
		btn6 = (Button) moreview6.findViewById(R.id.bt_load);
		rl6 = (RelativeLayout) moreview6.findViewById(R.id.pg);

		// All seven pages come from the same layout, so the ids inside them repeat. Each page's
		// list, progress block and no-data text are therefore looked up on that page's own root,
		// never on rootView.
		view_listview_0 = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_listview, null);
		view_listview_1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_listview, null);
		view_listview_2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_listview, null);
		view_listview_3 = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_listview, null);
		view_listview_4 = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_listview, null);
		view_listview_5 = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_listview, null);
		view_listview_6 = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_listview, null);

		listview_0 = (ListView) view_listview_0.findViewById(R.id.lv_videolist);
		ll_progress_0 = (LinearLayout) view_listview_0
				.findViewById(R.id.ll_progress);
		tv_nodata_0 = (TextView) view_listview_0.findViewById(R.id.tv_nodata);

		listview_1 = (ListView) view_listview_1.findViewById(R.id.lv_videolist);
		ll_progress_1 = (LinearLayout) view_listview_1
				.findViewById(R.id.ll_progress);
		tv_nodata_1 = (TextView) view_listview_1.findViewById(R.id.tv_nodata);

		listview_2 = (ListView) view_listview_2.findViewById(R.id.lv_videolist);
		ll_progress_2 = (LinearLayout) view_listview_2
				.findViewById(R.id.ll_progress);
		tv_nodata_2 = (TextView) view_listview_2.findViewById(R.id.tv_nodata);

		listview_3 = (ListView) view_listview_3.findViewById(R.id.lv_videolist);
		ll_progress_3 = (LinearLayout) view_listview_3
				.findViewById(R.id.ll_progress);
		tv_nodata_3 = (TextView) view_listview_3.findViewById(R.id.tv_nodata);

		listview_4 = (ListView) view_listview_4.findViewById(R.id.lv_videolist);
		ll_progress_4 = (LinearLayout) view_listview_4
				.findViewById(R.id.ll_progress);
		tv_nodata_4 = (TextView) view_listview_4.findViewById(R.id.tv_nodata);

		listview_5 = (ListView) view_listview_5.findViewById(R.id.lv_videolist);
		ll_progress_5 = (LinearLayout) view_listview_5
				.findViewById(R.id.ll_progress);
		tv_nodata_5 = (TextView) view_listview_5.findViewById(R.id.tv_nodata);

		listview_6 = (ListView) view_listview_6.findViewById(R.id.lv_videolist);
		ll_progress_6 = (LinearLayout) view_listview_6
				.findViewById(R.id.ll_progress);
		tv_nodata_6 = (TextView) view_listview_6.findViewById(R.id.tv_nodata);

		// InitImageView must run before MyOnPageChangeListener is constructed below. That listener
		// computes its step width from offset and bmpW at construction, and would get zeros
		// otherwise.
		InitImageView();
		viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
		views = new ArrayList<View>();

		// The order of this list makes page index, header index and the loader's videotype the
		// same number for each tab.
		views.add(view_listview_0);
		views.add(view_listview_1);
		views.add(view_listview_2);
		views.add(view_listview_3);
		views.add(view_listview_4);
		views.add(view_listview_5);
		views.add(view_listview_6);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		// headcurrIndex is static. onDestroy resets it to 0 so that a new instance starts on tab
		// 0.
		viewPager.setCurrentItem(headcurrIndex);
		// The listener is set after setCurrentItem, so the initial selection does not fire
		// onPageSelected. That is why onCreateView requests tab 0's first page itself.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Each header label gets a listener holding its own index. Every list gets its own scroll
	 * listener instance, because that listener remembers the last visible position of the list it
	 * watches. The item-click listener is shared and finds its tab through headcurrIndex.
	 */
	private void setStup() {
		tv_head1.setOnClickListener(new MyOnClickListener(0));
		tv_head2.setOnClickListener(new MyOnClickListener(1));
		tv_head3.setOnClickListener(new MyOnClickListener(2));
		tv_head4.setOnClickListener(new MyOnClickListener(3));
		tv_head5.setOnClickListener(new MyOnClickListener(4));
		tv_head6.setOnClickListener(new MyOnClickListener(5));
		tv_head7.setOnClickListener(new MyOnClickListener(6));
		tv_nodata_0.setOnClickListener(loadmore);
		tv_nodata_1.setOnClickListener(loadmore);
		tv_nodata_2.setOnClickListener(loadmore);
		tv_nodata_3.setOnClickListener(loadmore);
		tv_nodata_4.setOnClickListener(loadmore);
		tv_nodata_5.setOnClickListener(loadmore);
		tv_nodata_6.setOnClickListener(loadmore);
		// Every footer button shares loadnext, which finds the tab from the button's position in
		// this same order.
		for (Button btn : Arrays.asList(btn0, btn1, btn2, btn3, btn4, btn5, btn6)) {
			btn.setOnClickListener(loadnext);
		}
		listview_0.setOnScrollListener(new onScrollListner());
		listview_1.setOnScrollListener(new onScrollListner());
		listview_2.setOnScrollListener(new onScrollListner());
		listview_3.setOnScrollListener(new onScrollListner());
		listview_4.setOnScrollListener(new onScrollListner());
		listview_5.setOnScrollListener(new onScrollListner());
		listview_6.setOnScrollListener(new onScrollListner());
		listview_0.setOnItemClickListener(onItemClickListener);
		listview_1.setOnItemClickListener(onItemClickListener);
		listview_2.setOnItemClickListener(onItemClickListener);
		listview_3.setOnItemClickListener(onItemClickListener);
		listview_4.setOnItemClickListener(onItemClickListener);
		listview_5.setOnItemClickListener(onItemClickListener);
		listview_6.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Opens the detail activity for the tapped row. It chooses the tab's rows through
	 * headcurrIndex, not through the AdapterView argument, so it relies on the tapped list being
	 * the selected page.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The empty list created here is replaced by the tab's list. If headcurrIndex were
			// outside 0 to 6, it would stay empty and the tap would do nothing.
			ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
			if (headcurrIndex == 0) {
				arraylist = videoList0;
			} else if (headcurrIndex == 1) {
				arraylist = videoList1;
			} else if (headcurrIndex == 2) {
				arraylist = videoList2;
			} else if (headcurrIndex == 3) {
				arraylist = videoList3;
			} else if (headcurrIndex == 4) {
				arraylist = videoList4;
			} else if (headcurrIndex == 5) {
				arraylist = videoList5;
			} else if (headcurrIndex == 6) {
				arraylist = videoList6;
			}
			// The size check skips the footer row. There are no header views, so the footer sits
			// at position size, and tapping it opens nothing. Every key read below must hold a
			// non-null value, because toString is called on each.
			if (arraylist != null && arraylist.size() > arg2) {
				Intent IntentInfo = new Intent(getActivity(),
						YouKuVideoInfoActivity.class);
				IntentInfo.putExtra("id", arraylist.get(arg2).get("id")
						.toString());
				IntentInfo.putExtra("name", arraylist.get(arg2).get("name")
						.toString());
				IntentInfo.putExtra("score", arraylist.get(arg2).get("score")
						.toString());
				IntentInfo.putExtra("released",
						arraylist.get(arg2).get("released").toString());
				IntentInfo.putExtra("published",
						arraylist.get(arg2).get("published").toString());
				IntentInfo.putExtra("episode_count",
						arraylist.get(arg2).get("episode_count").toString());
				IntentInfo.putExtra("episode_updated",
						arraylist.get(arg2).get("episode_updated").toString());
				IntentInfo.putExtra("poster",
						arraylist.get(arg2).get("poster").toString());
				// The tab index is passed as an int. All other extras are passed as strings.
				IntentInfo.putExtra("headcurrIndex", headcurrIndex);
				IntentInfo.putExtra("view_count",
						arraylist.get(arg2).get("view_count").toString());
				startActivity(IntentInfo);
			}
		}
	};

	/**
	 * Places the cursor under the first header slot. It decodes the cursor drawable only to read
	 * its width, then reads the screen width from the default display.
	 */
	private void InitImageView() {
		imageView = (ImageView) rootView.findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.index_bg).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: with a screen 1080 pixels wide and a 100-pixel bitmap, 1080 / 7 is 154 in
		// integer division, 154 - 100 = 54, and half of that is 27. The offset goes negative if
		// the bitmap is wider than a slot.
		offset = (screenW / 7 - bmpW) / 2;
		Matrix matrix = new Matrix();
		// The matrix shifts the image content by offset. Later moves are done with animations that
		// start from this position.
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * Retry for a tab whose list is still empty. The tapped view is matched by identity to one of
	 * the seven no-data texts. After a one-second delay, it asks again for the tab's current page
	 * rather than the next one. The footer is switched to its spinner state so the footer shows
	 * loading if it is attached.
	 */
	private View.OnClickListener loadmore = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == tv_nodata_0) {
				rl0.setVisibility(View.VISIBLE);
				btn0.setVisibility(View.GONE);
				moreHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// vCurrentP0 is read when the runnable runs, not when the tap happens.
						// After a failed first load it is still 1, so page 1 is requested again.
						asyncGetVideoList = new AsyncGetVideoList(vCurrentP0, 0);
						asyncGetVideoList.start();
					}
				}, 1000);
			} else if (v == tv_nodata_1) {
				rl1.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.GONE);
				moreHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						asyncGetVideoList = new AsyncGetVideoList(vCurrentP1, 1);
						asyncGetVideoList.start();
					}
				}, 1000);
			} else if (v == tv_nodata_2) {
				rl2.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.GONE);
				moreHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						asyncGetVideoList = new AsyncGetVideoList(vCurrentP2, 2);
						asyncGetVideoList.start();
					}
				}, 1000);
			} else if (v == tv_nodata_3) {
				rl3.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.GONE);
				moreHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						asyncGetVideoList = new AsyncGetVideoList(vCurrentP3, 3);
						asyncGetVideoList.start();
					}
				}, 1000);
			} else if (v == tv_nodata_4) {
				rl4.setVisibility(View.VISIBLE);
				btn4.setVisibility(View.GONE);
				moreHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						asyncGetVideoList = new AsyncGetVideoList(vCurrentP4, 4);
						asyncGetVideoList.start();
					}
				}, 1000);
			} else if (v == tv_nodata_5) {
				rl5.setVisibility(View.VISIBLE);
				btn5.setVisibility(View.GONE);
				moreHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						asyncGetVideoList = new AsyncGetVideoList(vCurrentP5, 5);
						asyncGetVideoList.start();
					}
				}, 1000);
			} else if (v == tv_nodata_6) {
				rl6.setVisibility(View.VISIBLE);
				btn6.setVisibility(View.GONE);
				moreHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						asyncGetVideoList = new AsyncGetVideoList(vCurrentP6, 6);
						asyncGetVideoList.start();
					}
				}, 1000);
			}
		}
	};

	/**
	 * The footer button loads the page after its tab's last one, as scrolling to the end does, and
	 * shows the footer's spinner until handler1 restores it.
	 */
	private View.OnClickListener loadnext = new View.OnClickListener() {
		public void onClick(View v) {
			int[] pages = { vCurrentP0, vCurrentP1, vCurrentP2, vCurrentP3, vCurrentP4, vCurrentP5, vCurrentP6 };
			// indexOf gives the tab only because the buttons are listed in tab order. A view that
			// is not one of the seven would give -1 and fail on the pages lookup, but setStup
			// registers this listener only on those buttons.
			int type = Arrays.asList(btn0, btn1, btn2, btn3, btn4, btn5, btn6).indexOf(v);
			((View) v.getParent()).findViewById(R.id.pg).setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);
			// The page counter snapshot is taken at tap time. For example, tab 2 at page 3
			// requests page 4. vCurrentP2 moves to 4 only when the worker gets a reply whose
			// Result is not "0".
			asyncGetVideoList = new AsyncGetVideoList(pages[type] + 1, type);
			asyncGetVideoList.start();
		}
	};

	/**
	 * Moves the cursor to the selected header and loads a tab the first time it has no rows.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * one is the distance between neighbouring header slots: offset on both sides plus the
		 * bitmap. With offset 27 and bmpW 100 it is 154 pixels. It is computed once, when the
		 * listener is created.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The animation starts from the old slot, so it has to be built before headcurrIndex
			// is overwritten. For example, going from tab 1 to tab 3 with one = 154 moves the
			// cursor from 154 to 462 pixels. Both values are relative to the cursor's laid-out
			// position.
			Animation animation = new TranslateAnimation(one * headcurrIndex,
					one * arg0, 0, 0);
			// From here on, headcurrIndex names the new tab. The item-click and scroll listeners
			// act on this tab.
			headcurrIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
			// A tab is requested only while its row list is null. A tab whose loads keep failing
			// stays null, so it is asked again at page vCurrentPn each time it is selected.
			if (headcurrIndex == 0) {
				if (videoList0 == null) {
					// 刷新
					asyncGetVideoList = new AsyncGetVideoList(vCurrentP0, 0);
					asyncGetVideoList.start();
				}
			} else if (headcurrIndex == 1) {
				if (videoList1 == null) {
					// 刷新
					asyncGetVideoList = new AsyncGetVideoList(vCurrentP1, 1);
					asyncGetVideoList.start();
				}
			} else if (headcurrIndex == 2) {
				if (videoList2 == null) {
					// 刷新
					asyncGetVideoList = new AsyncGetVideoList(vCurrentP2, 2);
					asyncGetVideoList.start();
				}
			} else if (headcurrIndex == 3) {
				if (videoList3 == null) {
					// 刷新
					asyncGetVideoList = new AsyncGetVideoList(vCurrentP3, 3);
					asyncGetVideoList.start();
				}
			} else if (headcurrIndex == 4) {
				if (videoList4 == null) {
					// 刷新
					asyncGetVideoList = new AsyncGetVideoList(vCurrentP4, 4);
					asyncGetVideoList.start();
				}
			} else if (headcurrIndex == 5) {
				if (videoList5 == null) {
					// 刷新
					asyncGetVideoList = new AsyncGetVideoList(vCurrentP5, 5);
					asyncGetVideoList.start();
				}
			} else if (headcurrIndex == 6) {
				if (videoList6 == null) {
					// 刷新
					asyncGetVideoList = new AsyncGetVideoList(vCurrentP6, 6);
					asyncGetVideoList.start();
				}
			}
		}
	}
	/**
	 * Worker thread for one request: page currentp of tab videotype. It writes the tab's page
	 * counters itself, then posts the reply Bundle to handler1, which does all the view work.
	 */
	private class AsyncGetVideoList extends Thread {
		Bundle bundle;
		private int videotype = 1;
		private int currentp = 1;

		public AsyncGetVideoList(int currentp, int videotype) {
			this.videotype = videotype;
			this.currentp = currentp;
		}

		public void run() {
			// The request runs on this thread. The returned Bundle must be non-null and carry a
			// non-null "Result"; otherwise run stops with an exception and nothing is posted.
			bundle = ObjectList.GetVideoList(getActivity(), currentp, psize, videotype);
			// The tab index is added to the reply because several loaders may be running at once,
			// and handler1 must know which tab the reply belongs to.
			bundle.putInt("videotype", videotype);
			// A "0" Result leaves the page counters at their old values. Every Result is
			// forwarded, and handler1 treats "1" as success and everything else as failure.
			if (!bundle.getString("Result").equals("0")) {
				// Tabs 0 to 5 each have a branch. The final else takes tab 6 and any other
				// videotype.
				if (videotype == 0) {
					try {
						// vCountP0 is the ceiling of count / psize. A count of 45 gives 45 / 20 =
						// 2, plus 1 for the remainder 5, so 3 pages. A count of 40 gives exactly
						// 2. A missing or non-numeric count throws NumberFormatException and keeps
						// both old values.
						vCountP0 = Integer.parseInt(bundle.getString("count"))
								/ psize
								+ ((Integer.parseInt(bundle.getString("count"))
										% psize == 0) ? 0 : 1);
						vCount0 = Integer.parseInt(bundle.getString("count"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}	
					// The page counter is set outside the try. A count that fails to parse still
					// moves the current page, while the page count keeps its old value.
					vCurrentP0 = currentp;
				} else if (videotype == 1) {
					try {
						vCountP1 = Integer.parseInt(bundle.getString("count"))
								/ psize
								+ ((Integer.parseInt(bundle.getString("count"))
										% psize == 0) ? 0 : 1);
						vCount1 = Integer.parseInt(bundle.getString("count"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}	
					vCurrentP1 = currentp;
				} else if (videotype == 2) {
					try {
						vCountP2 = Integer.parseInt(bundle.getString("count"))
								/ psize
								+ ((Integer.parseInt(bundle.getString("count"))
										% psize == 0) ? 0 : 1);
						vCount2 = Integer.parseInt(bundle.getString("count"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}	
					vCurrentP2 = currentp;
				} else if (videotype == 3) {
					try {
						vCountP3 = Integer.parseInt(bundle.getString("count"))
								/ psize
								+ ((Integer.parseInt(bundle.getString("count"))
										% psize == 0) ? 0 : 1);
						vCount3 = Integer.parseInt(bundle.getString("count"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}	
					vCurrentP3 = currentp;
				} else if (videotype == 4) {
					try {
						vCountP4 = Integer.parseInt(bundle.getString("count"))
								/ psize
								+ ((Integer.parseInt(bundle.getString("count"))
										% psize == 0) ? 0 : 1);
						vCount4 = Integer.parseInt(bundle.getString("count"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}	
					vCurrentP4 = currentp;
				} else if (videotype == 5) {
					try {
						vCountP5 = Integer.parseInt(bundle.getString("count"))
								/ psize
								+ ((Integer.parseInt(bundle.getString("count"))
										% psize == 0) ? 0 : 1);
						vCount5 = Integer.parseInt(bundle.getString("count"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}	
					vCurrentP5 = currentp;
				} else {
					try {
						vCountP6 = Integer.parseInt(bundle.getString("count"))
								/ psize
								+ ((Integer.parseInt(bundle.getString("count"))
										% psize == 0) ? 0 : 1);
						vCount6 = Integer.parseInt(bundle.getString("count"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}	
					vCurrentP6 = currentp;
				}
			}
			// what = 1 selects handler1's only case. The message is handled on the thread that
			// created handler1 with the fragment, not on this worker.
			Message msg = new Message();
			msg.what = 1;
			msg.setData(bundle);
			handler1.sendMessage(msg);
		}
	}

	// 定义Handler对象
	@SuppressLint("HandlerLeak")
	private Handler handler1 = new Handler() {
		// 当有消息发送出来的时候就执行Handler的这个方法
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle1 = msg.getData();
				ArrayList<VideoListParcelable> list = bundle1
						.getParcelableArrayList("videolist");
				int videotype = bundle1.getInt("videotype");
				// Paging by scroll is re-enabled after every result, in every tab.
				isFinishMore = true;
				stopXuzhuan();
				// The footer of the reply's tab goes back from spinner to button whatever the
				// outcome, so a page that failed can be requested again.
				if (videotype == 0) {
					rl0.setVisibility(View.GONE);
					btn0.setVisibility(View.VISIBLE);
				} else if (videotype == 1) {
					rl1.setVisibility(View.GONE);
					btn1.setVisibility(View.VISIBLE);
				} else if (videotype == 2) {
					rl2.setVisibility(View.GONE);
					btn2.setVisibility(View.VISIBLE);
				} else if (videotype == 3) {
					rl3.setVisibility(View.GONE);
					btn3.setVisibility(View.VISIBLE);
				} else if (videotype == 4) {
					rl4.setVisibility(View.GONE);
					btn4.setVisibility(View.VISIBLE);
				} else if (videotype == 5) {
					rl5.setVisibility(View.GONE);
					btn5.setVisibility(View.VISIBLE);
				} else {
					rl6.setVisibility(View.GONE);
					btn6.setVisibility(View.VISIBLE);
				}
				// Only "1" with a non-empty list counts as success. Anything else toasts the
				// server's "Reason" and, in a tab with no rows yet, hides the list and shows the
				// tappable no-data text as a retry; a tab with rows keeps them.
				if (bundle1.getString("Result").equals("1") && list != null && list.size() > 0) {
					// loadVideoDataN reads vCurrentPn, which the worker set before posting. That
					// value decides whether the rows replace the list or are appended to it.
					if (videotype == 0) {
						listview_0.setVisibility(View.VISIBLE);
						tv_nodata_0.setVisibility(View.GONE);
						ll_progress_0.setVisibility(View.GONE);
						loadVideoData0(list, vCurrentP0);
					} else if (videotype == 1) {
						listview_1.setVisibility(View.VISIBLE);
						tv_nodata_1.setVisibility(View.GONE);
						ll_progress_1.setVisibility(View.GONE);
						loadVideoData1(list, vCurrentP1);
					} else if (videotype == 2) {
						listview_2.setVisibility(View.VISIBLE);
						tv_nodata_2.setVisibility(View.GONE);
						ll_progress_2.setVisibility(View.GONE);
						loadVideoData2(list, vCurrentP2);
					} else if (videotype == 3) {
						listview_3.setVisibility(View.VISIBLE);
						tv_nodata_3.setVisibility(View.GONE);
						ll_progress_3.setVisibility(View.GONE);
						loadVideoData3(list, vCurrentP3);
					} else if (videotype == 4) {
						listview_4.setVisibility(View.VISIBLE);
						tv_nodata_4.setVisibility(View.GONE);
						ll_progress_4.setVisibility(View.GONE);
						loadVideoData4(list, vCurrentP4);
					} else if (videotype == 5) {
						listview_5.setVisibility(View.VISIBLE);
						tv_nodata_5.setVisibility(View.GONE);
						ll_progress_5.setVisibility(View.GONE);
						loadVideoData5(list, vCurrentP5);
					} else {
						listview_6.setVisibility(View.VISIBLE);
						tv_nodata_6.setVisibility(View.GONE);
						ll_progress_6.setVisibility(View.GONE);
						loadVideoData6(list, vCurrentP6);
					}
				} else {
					if (videotype == 0) {
						listview_0.setVisibility(videoList0 == null ? View.GONE : View.VISIBLE);
						tv_nodata_0.setVisibility(videoList0 == null ? View.VISIBLE : View.GONE);
						ll_progress_0.setVisibility(View.GONE);
					} else if (videotype == 1) {
						listview_1.setVisibility(videoList1 == null ? View.GONE : View.VISIBLE);
						tv_nodata_1.setVisibility(videoList1 == null ? View.VISIBLE : View.GONE);
						ll_progress_1.setVisibility(View.GONE);
					} else if (videotype == 2) {
						listview_2.setVisibility(videoList2 == null ? View.GONE : View.VISIBLE);
						tv_nodata_2.setVisibility(videoList2 == null ? View.VISIBLE : View.GONE);
						ll_progress_2.setVisibility(View.GONE);
					} else if (videotype == 3) {
						listview_3.setVisibility(videoList3 == null ? View.GONE : View.VISIBLE);
						tv_nodata_3.setVisibility(videoList3 == null ? View.VISIBLE : View.GONE);
						ll_progress_3.setVisibility(View.GONE);
					} else if (videotype == 4) {
						listview_4.setVisibility(videoList4 == null ? View.GONE : View.VISIBLE);
						tv_nodata_4.setVisibility(videoList4 == null ? View.VISIBLE : View.GONE);
						ll_progress_4.setVisibility(View.GONE);
					} else if (videotype == 5) {
						listview_5.setVisibility(videoList5 == null ? View.GONE : View.VISIBLE);
						tv_nodata_5.setVisibility(videoList5 == null ? View.VISIBLE : View.GONE);
						ll_progress_5.setVisibility(View.GONE);
					} else {
						listview_6.setVisibility(videoList6 == null ? View.GONE : View.VISIBLE);
						tv_nodata_6.setVisibility(videoList6 == null ? View.VISIBLE : View.GONE);
						ll_progress_6.setVisibility(View.GONE);
					}
					Toast.makeText(getActivity(),
							bundle1.getString("Reason"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}

	};

	/**
	 * Selects page index when its header label is tapped. setCurrentItem then fires
	 * onPageSelected, which moves the cursor and loads the tab if needed.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * The seven page views are built once and reused. Each list keeps its rows, footer and scroll
	 * position while its page is off screen.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored view itself is returned as the page key, so isViewFromObject can match by
			// identity. destroyItem only detaches it, and nothing is rebuilt.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Converts one page of parcelables into row maps, under the keys the adapter and the
	 * item-click listener read. Branching uses the field vCurrentP0, not the ncurrentp argument.
	 * Page 1 replaces the list and creates a new adapter. Any later page appends to the same list
	 * the adapter holds, so notifyDataSetChanged is enough there.
	 */
	private void loadVideoData0(ArrayList<VideoListParcelable> list,
			int ncurrentp) {
		if (list == null)
			return;
		// A fresh list on page 1 drops any rows from earlier loads. This is how a reload of page 1
		// starts the tab over.
		if (vCurrentP0 == 1) {
			videoList0 = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList0.add(map);
			}
			// The last argument is stored by the adapter under flage. The 1 passed here is the
			// same for every tab.
			listViewAdapter0 = new ListViewAdapter(videoList0, getActivity(),
					listview_0, 1);
			if (vCurrentP0 == 0) {
				if (listview_0 != null && videoList0.size() > 0) {
					listview_0.removeFooterView(moreview0);
				}
			} else {
				// Footer rule: with a count of 45 there are 3 pages. After page 1 or 2 the footer
				// is attached, and after page 3 it is removed. If the count never parsed, vCountP0
				// stays 0, no page number equals it, and the footer stays.
				if (vCurrentP0 == vCountP0) {
					listview_0.removeFooterView(moreview0);
				} else {
					// Checking the footer count keeps the footer from being added twice when
					// several pages arrive in a row.
					if (listview_0.getFooterViewsCount() == 0) {
						listview_0.addFooterView(moreview0);
					}
				}

			}
			// The footer is added before setAdapter in this branch. Older Android versions require
			// that order for ListView footers.
			listview_0.setAdapter(listViewAdapter0);
		} else {
			// Creates the list if no page-1 rows were ever accepted, so the loop below always has
			// a list to append to.
			if (videoList0 == null) {
				videoList0 = new ArrayList<HashMap<String, Object>>();
			}
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList0.add(map);
			}
			if (vCurrentP0 == 0) {
				if (listview_0 != null && videoList0.size() > 0) {
					listview_0.removeFooterView(moreview0);
				}
			} else {
				if (vCurrentP0 == vCountP0) {
					listview_0.removeFooterView(moreview0);
				} else {
					if (listview_0.getFooterViewsCount() == 0) {
						listview_0.addFooterView(moreview0);
					}
				}

			}
			// The adapter already holds videoList0, so the appended rows appear once the adapter
			// is notified.
			listViewAdapter0.notifyDataSetChanged();
		}
	}

	/**
	 * Same steps as loadVideoData0 for tab 1, on videoList1, listViewAdapter1, listview_1 and
	 * moreview1. For example, a total of 20 makes vCountP1 1. Page 1 then equals the page count,
	 * and the footer is removed or never attached.
	 */
	private void loadVideoData1(ArrayList<VideoListParcelable> list,
			int ncurrentp) {
		if (list == null)
			return;
		if (vCurrentP1 == 1) {
			videoList1 = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList1.add(map);
			}
			listViewAdapter1 = new ListViewAdapter(videoList1, getActivity(),
					listview_1, 1);
			if (vCurrentP1 == 0) {
				if (listview_1 != null && videoList1.size() > 0) {
					listview_1.removeFooterView(moreview1);
				}
			} else {
				if (vCurrentP1 == vCountP1) {
					listview_1.removeFooterView(moreview1);
				} else {
					if (listview_1.getFooterViewsCount() == 0) {
						listview_1.addFooterView(moreview1);
					}
				}

			}
			listview_1.setAdapter(listViewAdapter1);
		} else {
			if (videoList1 == null) {
				videoList1 = new ArrayList<HashMap<String, Object>>();
			}
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList1.add(map);
			}
			if (vCurrentP1 == 0) {
				if (listview_1 != null && videoList1.size() > 0) {
					listview_1.removeFooterView(moreview1);
				}
			} else {
				if (vCurrentP1 == vCountP1) {
					listview_1.removeFooterView(moreview1);
				} else {
					if (listview_1.getFooterViewsCount() == 0) {
						listview_1.addFooterView(moreview1);
					}
				}

			}
			listViewAdapter1.notifyDataSetChanged();
		}
	}

	/**
	 * Same steps as loadVideoData0 for tab 2. For example, with a total of 61, vCountP2 is 3 + 1 =
	 * 4. The footer stays through pages 1 to 3 and is removed when page 4 arrives.
	 */
	private void loadVideoData2(ArrayList<VideoListParcelable> list,
			int ncurrentp) {
		if (list == null)
			return;
		if (vCurrentP2 == 1) {
			videoList2 = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList2.add(map);
			}
			listViewAdapter2 = new ListViewAdapter(videoList2, getActivity(),
					listview_2, 1);
			if (vCurrentP2 == 0) {
				if (listview_2 != null && videoList2.size() > 0) {
					listview_2.removeFooterView(moreview2);
				}
			} else {
				if (vCurrentP2 == vCountP2) {
					listview_2.removeFooterView(moreview2);
				} else {
					if (listview_2.getFooterViewsCount() == 0) {
						listview_2.addFooterView(moreview2);
					}
				}

			}
			listview_2.setAdapter(listViewAdapter2);
		} else {
			if (videoList2 == null) {
				videoList2 = new ArrayList<HashMap<String, Object>>();
			}
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList2.add(map);
			}
			if (vCurrentP2 == 0) {
				if (listview_2 != null && videoList2.size() > 0) {
					listview_2.removeFooterView(moreview2);
				}
			} else {
				if (vCurrentP2 == vCountP2) {
					listview_2.removeFooterView(moreview2);
				} else {
					if (listview_2.getFooterViewsCount() == 0) {
						listview_2.addFooterView(moreview2);
					}
				}

			}
			listViewAdapter2.notifyDataSetChanged();
		}
	}

	/**
	 * Same steps as loadVideoData0 for tab 3. When page 2 arrives, its 20 rows become positions 20
	 * to 39, and the footer moves down to position 40.
	 */
	private void loadVideoData3(ArrayList<VideoListParcelable> list,
			int ncurrentp) {
		if (list == null)
			return;
		if (vCurrentP3 == 1) {
			videoList3 = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList3.add(map);
			}
			listViewAdapter3 = new ListViewAdapter(videoList3, getActivity(),
					listview_3, 1);
			if (vCurrentP3 == 0) {
				if (listview_3 != null && videoList3.size() > 0) {
					listview_3.removeFooterView(moreview3);
				}
			} else {
				if (vCurrentP3 == vCountP3) {
					listview_3.removeFooterView(moreview3);
				} else {
					if (listview_3.getFooterViewsCount() == 0) {
						listview_3.addFooterView(moreview3);
					}
				}
			}
			listview_3.setAdapter(listViewAdapter3);
		} else {
			if (videoList3 == null) {
				videoList3 = new ArrayList<HashMap<String, Object>>();
			}
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList3.add(map);
			}
			if (vCurrentP3 == 0) {
				if (listview_3 != null && videoList3.size() > 0) {
					listview_3.removeFooterView(moreview3);
				}
			} else {
				if (vCurrentP3 == vCountP3) {
					listview_3.removeFooterView(moreview3);
				} else {
					if (listview_3.getFooterViewsCount() == 0) {
						listview_3.addFooterView(moreview3);
					}
				}

			}
			listViewAdapter3.notifyDataSetChanged();
		}
	}

	/**
	 * Same steps as loadVideoData0 for tab 4. A later page appends only if vCurrentP4 is above 1.
	 * A reload of page 1 from the no-data text builds a new list and adapter instead.
	 */
	private void loadVideoData4(ArrayList<VideoListParcelable> list,
			int ncurrentp) {
		if (list == null)
			return;
		if (vCurrentP4 == 1) {
			videoList4 = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList4.add(map);
			}
			listViewAdapter4 = new ListViewAdapter(videoList4, getActivity(),
					listview_4, 1);
			if (vCurrentP4 == 0) {
				if (listview_4 != null && videoList4.size() > 0) {
					listview_4.removeFooterView(moreview4);
				}
			} else {
				if (vCurrentP4 == vCountP4) {
					listview_4.removeFooterView(moreview4);
				} else {
					if (listview_4.getFooterViewsCount() == 0) {
						listview_4.addFooterView(moreview4);
					}
				}

			}
			listview_4.setAdapter(listViewAdapter4);
		} else {
			if (videoList4 == null) {
				videoList4 = new ArrayList<HashMap<String, Object>>();
			}
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList4.add(map);
			}
			if (vCurrentP4 == 0) {
				if (listview_4 != null && videoList4.size() > 0) {
					listview_4.removeFooterView(moreview4);
				}
			} else {
				if (vCurrentP4 == vCountP4) {
					listview_4.removeFooterView(moreview4);
				} else {
					if (listview_4.getFooterViewsCount() == 0) {
						listview_4.addFooterView(moreview4);
					}
				}

			}
			listViewAdapter4.notifyDataSetChanged();
		}
	}

	/**
	 * Same steps as loadVideoData0 for tab 5, on videoList5, listViewAdapter5, listview_5 and
	 * moreview5.
	 */
	private void loadVideoData5(ArrayList<VideoListParcelable> list,
			int ncurrentp) {
		if (list == null)
			return;
		if (vCurrentP5 == 1) {
			videoList5 = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList5.add(map);
			}
			listViewAdapter5 = new ListViewAdapter(videoList5, getActivity(),
					listview_5, 1);
			if (vCurrentP5 == 0) {
				if (listview_5 != null && videoList5.size() > 0) {
					listview_5.removeFooterView(moreview5);
				}
			} else {
				if (vCurrentP5 == vCountP5) {
					listview_5.removeFooterView(moreview5);
				} else {
					if (listview_5.getFooterViewsCount() == 0) {
						listview_5.addFooterView(moreview5);
					}
				}

			}
			listview_5.setAdapter(listViewAdapter5);
		} else {
			if (videoList5 == null) {
				videoList5 = new ArrayList<HashMap<String, Object>>();
			}
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList5.add(map);
			}
			if (vCurrentP5 == 0) {
				if (listview_5 != null && videoList5.size() > 0) {
					listview_5.removeFooterView(moreview5);
				}
			} else {
				if (vCurrentP5 == vCountP5) {
					listview_5.removeFooterView(moreview5);
				} else {
					if (listview_5.getFooterViewsCount() == 0) {
						listview_5.addFooterView(moreview5);
					}
				}

			}
			listViewAdapter5.notifyDataSetChanged();
		}
	}

	/**
	 * Same steps as loadVideoData0 for tab 6. Its adapter is created for listview_6, which makes
	 * getView show thumbnails instead of posters for this tab.
	 */
	private void loadVideoData6(ArrayList<VideoListParcelable> list,
			int ncurrentp) {
		if (list == null)
			return;
		if (vCurrentP6 == 1) {
			videoList6 = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList6.add(map);
			}
			listViewAdapter6 = new ListViewAdapter(videoList6, getActivity(),
					listview_6, 1);
			if (vCurrentP6 == 0) {
				if (listview_6 != null && videoList6.size() > 0) {
					listview_6.removeFooterView(moreview6);
				}
			} else {
				if (vCurrentP6 == vCountP6) {
					listview_6.removeFooterView(moreview6);
				} else {
					if (listview_6.getFooterViewsCount() == 0) {
						listview_6.addFooterView(moreview6);
					}
				}

			}
			listview_6.setAdapter(listViewAdapter6);
		} else {
			if (videoList6 == null) {
				videoList6 = new ArrayList<HashMap<String, Object>>();
			}
			for (int j = 0; j < list.size(); j++) {
				VideoListParcelable p = list.get(j);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", p.id);
				map.put("name", p.name);
				map.put("link", p.link);
				map.put("play_link", p.play_link);
				map.put("poster", p.poster);
				map.put("thumbnail", p.thumbnail);
				map.put("streamtypes", p.streamtypes);
				map.put("episode_count", p.episode_count);
				map.put("episode_updated", p.episode_updated);
				map.put("view_count", p.view_count);
				map.put("score", p.score);
				map.put("paid", p.paid);
				map.put("released", p.released);
				map.put("published", p.published);
				videoList6.add(map);
			}
			if (vCurrentP6 == 0) {
				if (listview_6 != null && videoList6.size() > 0) {
					listview_6.removeFooterView(moreview6);
				}
			} else {
				if (vCurrentP6 == vCountP6) {
					listview_6.removeFooterView(moreview6);
				} else {
					if (listview_6.getFooterViewsCount() == 0) {
						listview_6.addFooterView(moreview6);
					}
				}

			}
			listViewAdapter6.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The reset is needed because the static index would otherwise carry into the next
		// instance's first setCurrentItem; the static cursor would keep this view tree alive.
		headcurrIndex = 0;
		imageView = null;
	}

	/**
	 * Snaps the cursor under the selected header without visible motion. The animation starts and
	 * ends at the same x, and fillAfter holds it there. It reaches resources and the display
	 * through the activity's static reference and recomputes the slot width as InitImageView does.
	 */
	public static void repeatIndex() {
		if (imageView != null) {
			int bmpW = BitmapFactory.decodeResource(
					MainTabActivity.mainActivity.getResources(),
					R.drawable.index_bg).getWidth();
			DisplayMetrics dm = new DisplayMetrics();
			MainTabActivity.mainActivity.getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;
			// This method splits the width by 7, as InitImageView does.
			int offset = (screenW / 7 - bmpW) / 2;
			// Example: with headcurrIndex 2 and one = 154, the cursor is held at 308 pixels from
			// its laid-out position.
			int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
			Animation animation = new TranslateAnimation(headcurrIndex * one,
					headcurrIndex * one, 0, 0);
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}

	}

	/**
	 * Requests the next page when the list comes to rest with its footer on screen.
	 */
	public class onScrollListner implements AbsListView.OnScrollListener {
		private int lastVisibleIndex;

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// MyListView.firstItemIndex is static, so it holds the first visible position of
			// whichever list scrolled last.
			MyListView.firstItemIndex = firstVisibleItem;
			// Position of the last row on screen. It counts the footer, which sits just after the
			// data rows.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The tab comes from headcurrIndex, not from the view argument.
			if (headcurrIndex == 0) {
				if (listViewAdapter0 != null) {
					// Example: with 20 rows, the footer sits at position 20. A list showing
					// positions 12 to 20 gives 12 + 9 - 1 = 20 and triggers a load. On the last
					// page the footer is removed, the largest position is 19, and the test can no
					// longer hold.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibleIndex == listViewAdapter0.getCount()) {
						// The spinner is shown even when another request is holding isFinishMore.
						// It stays until a reply for this tab reaches handler1.
						rl0.setVisibility(View.VISIBLE);
						btn0.setVisibility(View.GONE);
						// isFinishMore is one flag shared by all seven tabs. Only handler1 sets it
						// back to true, after each result, so one tab's pending page blocks the
						// others until it answers.
						if (isFinishMore) {
							isFinishMore = false;
							// The delay is one second. vCurrentP0 + 1 is evaluated when the
							// runnable runs, after any reply that arrived in the meantime.
							moreHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									asyncGetVideoList = new AsyncGetVideoList(
											vCurrentP0 + 1, 0);
									asyncGetVideoList.start();
								}
							}, 1000);
						}
					}
				}
			} else if (headcurrIndex == 1) {
				// Tabs 1 to 6 repeat tab 0's steps with their own adapter, footer parts and page
				// counter. The last else serves tab 6 and any other index.
				if (listViewAdapter1 != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibleIndex == listViewAdapter1.getCount()) {
						rl1.setVisibility(View.VISIBLE);
						btn1.setVisibility(View.GONE);
						if (isFinishMore) {
							isFinishMore = false;
							moreHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									asyncGetVideoList = new AsyncGetVideoList(
											vCurrentP1 + 1, 1);
									asyncGetVideoList.start();
								}
							}, 1000);
						}
					}
				}
			} else if (headcurrIndex == 2) {
				if (listViewAdapter2 != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibleIndex == listViewAdapter2.getCount()) {
						rl2.setVisibility(View.VISIBLE);
						btn2.setVisibility(View.GONE);
						if (isFinishMore) {
							isFinishMore = false;
							moreHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									asyncGetVideoList = new AsyncGetVideoList(
											vCurrentP2 + 1, 2);
									asyncGetVideoList.start();
								}
							}, 1000);
						}
					}
				}
			} else if (headcurrIndex == 3) {
				if (listViewAdapter3 != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibleIndex == listViewAdapter3.getCount()) {
						rl3.setVisibility(View.VISIBLE);
						btn3.setVisibility(View.GONE);
						if (isFinishMore) {
							isFinishMore = false;
							moreHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									asyncGetVideoList = new AsyncGetVideoList(
											vCurrentP3 + 1, 3);
									asyncGetVideoList.start();
								}
							}, 1000);
						}
					}
				}
			} else if (headcurrIndex == 4) {
				if (listViewAdapter4 != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibleIndex == listViewAdapter4.getCount()) {
						rl4.setVisibility(View.VISIBLE);
						btn4.setVisibility(View.GONE);
						if (isFinishMore) {
							isFinishMore = false;
							moreHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									asyncGetVideoList = new AsyncGetVideoList(
											vCurrentP4 + 1, 4);
									asyncGetVideoList.start();
								}
							}, 1000);
						}
					}
				}
			} else if (headcurrIndex == 5) {
				if (listViewAdapter5 != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibleIndex == listViewAdapter5.getCount()) {
						rl5.setVisibility(View.VISIBLE);
						btn5.setVisibility(View.GONE);
						if (isFinishMore) {
							isFinishMore = false;
							moreHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									asyncGetVideoList = new AsyncGetVideoList(
											vCurrentP5 + 1, 5);
									asyncGetVideoList.start();
								}
							}, 1000);
						}
					}
				}
			} else {
				if (listViewAdapter6 != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibleIndex == listViewAdapter6.getCount()) {
						rl6.setVisibility(View.VISIBLE);
						btn6.setVisibility(View.GONE);
						if (isFinishMore) {
							isFinishMore = false;
							moreHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									asyncGetVideoList = new AsyncGetVideoList(
											vCurrentP6 + 1, 6);
									asyncGetVideoList.start();
								}
							}, 1000);
						}
					}
				}
			}
		}
	}

	/**
	 * Gate for scroll paging only. loadnext and loadmore start loads without reading it.
	 */
	public boolean isFinishMore = true;

	/**
	 * Plain Handler used only to delay loader starts by one second. Its runnables run on the
	 * thread that created it, and each one starts a new worker thread.
	 */
	private Handler moreHandler = new Handler();

	/**
	 * Drives the loading dialog. Code 0 shows it with a parsing message in mode 2, codes 1 and 2
	 * dismiss it and show a failure toast, and any other code is ignored.
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingDialog.show();
				loadingDialog.setMessage("正在解析视频地址...", 2);
				break;
			case 1:
			case 2:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getActivity(), "视频地址解析失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Renders one tab's row maps. It holds the fragment's own list object, so rows appended there
	 * appear after notifyDataSetChanged. It keeps the ListView it was built for so getView can
	 * tell tab 6 apart.
	 */
	private class ListViewAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> arraylist;
		Context mContext;
		ImageLoaders imageLoader;
		private ListView listview;
		private int flage = 1;

		public ListViewAdapter(ArrayList<HashMap<String, Object>> arraylist,
				Context mContext, ListView listview, int flage) {
			this.arraylist = arraylist;
			this.mContext = mContext;
			this.listview = listview;
			this.flage = flage;
			imageLoader = new ImageLoaders(mContext);
		}

		@Override
		public int getCount() {
			// The footer is not counted here. The scroll test compares the last visible position
			// with this count to detect the footer.
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map. Callers look the map up in the tab's
			// list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are inflated once per recycled view. The ViewHolder stored as the tag saves the
		 * view lookups when a row is reused.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.videolist_item, null);
				holder = new ViewHolder();
				holder.tv_titile = (TextView) convertView
						.findViewById(R.id.tv_titile);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.iv_video = (ImageView) convertView
						.findViewById(R.id.iv_video);
				holder.tv_episode = (TextView) convertView
						.findViewById(R.id.tv_episode);
				holder.tv_view_count = (TextView) convertView
						.findViewById(R.id.tv_view_count);
				holder.tv_scroe = (TextView) convertView
						.findViewById(R.id.tv_scroe);

				convertView.setTag(holder);// 给View添加一个格外的数据
			} else {
				holder = (ViewHolder) convertView.getTag();// 把数据取出来
			}
			String iamgeurl = arraylist.get(position).get("poster").toString();
			// This branch follows the list that owns this adapter. Tab 6's rows show the thumbnail,
			// with a placeholder until it loads.
			if (listview == listview_6) {
				iamgeurl = arraylist.get(position).get("thumbnail").toString();
				holder.iv_video.setImageResource(R.drawable.load_image);
				imageLoader.DisplayImage(iamgeurl, holder.iv_video);
			} else {
				iamgeurl = arraylist.get(position).get("poster").toString();
				imageLoader.DisplayImage(iamgeurl, holder.iv_video);
			}
			// Set when the show has episodes but none are out yet. It adds the release prefix to
			// the time text below.
			boolean isSY = false;// 是否为上映
			// Episode text: an episode_count of "0" leaves it blank. A count of 30 with
			// episode_updated "0" shows the not-yet-released form with the total of 30. A count of
			// 30 with 12 updated shows 12 of 30.
			if (!arraylist.get(position).get("episode_count").toString()
					.equals("0")) {// 连载剧
				if (arraylist.get(position).get("episode_updated").toString()
						.equals("0")) {// 集数计算方式
					holder.tv_episode.setText("未上映/共"
							+ arraylist.get(position).get("episode_count")
									.toString() + "集");
					isSY = true;
				} else {
					holder.tv_episode.setText("已更新"
							+ arraylist.get(position).get("episode_updated")
									.toString() + "集" + "/" + "共"
							+ arraylist.get(position).get("episode_count")
									.toString() + "集");
				}
			} else {
				holder.tv_episode.setText("");
			}
			// A view count that does not parse stays 0.
			float count = 0;
			try {
				count = Float.parseFloat(arraylist.get(position)
						.get("view_count").toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Scaling: 234567890 is shown as 2.3 with the hundred-million unit, and 56789 as 5.7
			// with the ten-thousand unit. Smaller counts print the raw float, so 987 shows 987.0.
			// Exactly 10000 fails the strict test and shows 10000.0.
			if (count > 100000000) {
				holder.tv_view_count.setText("播放:"
						+ df.format(count / 100000000) + "亿次");
			} else if (count > 10000) {
				holder.tv_view_count
						.setText("播放:" + df.format(count / 10000) + "万次");
			} else {
				// String concatenation of a float always adds a fractional part, so whole counts
				// end in .0.
				holder.tv_view_count.setText("播放:" + count + "次");
			}
			holder.tv_titile.setText(arraylist.get(position).get("name")
					.toString());// 标题
			// 上映时间
			if (isSY) {// 上映
				holder.tv_time.setText("上映时间:"
						+ arraylist.get(position).get("released").toString());
			} else {
				holder.tv_time.setText(arraylist.get(position).get("released")
						.toString());
			}
			// 评分
			float score = 0;
			// A score that does not parse shows as 0 with the points suffix.
			try {
				score = Float
						.parseFloat(arraylist.get(position).get("score").toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// df keeps one fractional digit, so a score of 7.86 shows as 7.9.
			holder.tv_scroe.setText(df.format(score) + "分");

			// 更新时间
			arraylist.get(position).get("published").toString();
			return convertView;
		}

		// 自定义的视图
		public class ViewHolder {
			/**
			 * Caches the five texts and the image of one row layout.
			 */
			public TextView tv_titile, tv_time, tv_view_count, tv_scroe,
					tv_episode;
			public ImageView iv_video;
		}
	}

	/**
	 * Shared by every adapter. It prints at most one fractional digit and drops a trailing zero,
	 * so 3.0 prints 3 and 7.86 prints 7.9, rounding half to even.
	 */
	DecimalFormat df = new DecimalFormat("#.#");

}
