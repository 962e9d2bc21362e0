/*
 * Shows one game category's streamer list in a pull-to-refresh grid and opens a chosen stream in
 * the player. The category index arrives in the fragment arguments and selects game_type, which is
 * sent with every page request. GetDataTask fetches pages of 20 in the background and either
 * replaces or extends mList, which the grid's adapter reads directly. A tap starts a worker thread
 * that resolves the play URL and reports through handler, which shows a progress dialog, launches
 * the player, or on failure shows a toast and reloads page 1.
 */
package com.cylanor.qnbfq.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.ZhuboListParcelable;
import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.VideoViewDemo;

import java.util.ArrayList;

public class FrgZhuboVideoCategroy extends BaseFragment
{

	AsyncJieXiByYouku asyncJieXiByYouku;
	PullToRefreshGridView mPullRefreshGridView;
	private MyGVAdapter mMyGVAdapter;
	private ArrayList<ZhuboListParcelable> mList;
	private boolean isPrepared; 
	private boolean mHasLoadedOnce;  
	private GetDataTask getDataTask;
	private LinearLayout ll_progress;
	View rootView;
	ProgressDialog pb;
	/**
	 * Index into FrgZhuBo.DYTITLES_E, read from the arguments in onCreate; it picks game_type.
	 */
	private int position = 0;
	private boolean isFirstLoad =true;
	private static final String ARG_POSITION_ZB = "zpositionb";
	/**
	 * One-based page number; doInBackground turns it into the offset (mCurrentP - 1) * 20, so page
	 * 3 requests offset 40.
	 */
	private int mCurrentP = 1;
	private String game_type = "lol";
	/**
	 * Stores the category index in the arguments bundle under ARG_POSITION_ZB so onCreate can read
	 * it back, also when the system recreates the fragment.
	 */
	public static FrgZhuboVideoCategroy newInstance(int position)
	{
		FrgZhuboVideoCategroy f = new FrgZhuboVideoCategroy();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION_ZB, position);
		f.setArguments(b);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION_ZB);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		// The inflated view is kept across view recreation, so grid setup, the category lookup and
		// the first load run only the first time; later calls just detach and return the cached
		// view.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.zhubo_frg_video_categroy, null);
			initPTRGrideView();
			// Relies on onCreate having set position; an index outside DYTITLES_E throws here.
			game_type = FrgZhuBo.DYTITLES_E[position];
			isPrepared = true;
			lazyLoad();
			getDataTask = new GetDataTask(mPullRefreshGridView);
			getDataTask.execute();
		}
		// A cached rootView may still be attached to the previous container, and adding it to a
		// new parent while it has one would fail.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		return rootView;
	}
	@Override  
	protected void lazyLoad() {  
		// Loads only when the view exists, the fragment is visible and no page-1 load has yet
		// succeeded; mHasLoadedOnce is set only by a successful replace in onPostExecute.
		if(!isPrepared || !isVisible || mHasLoadedOnce) {  
			return;  
		}  
		new GetDataTask(mPullRefreshGridView).execute();
	}  

	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	private void initPTRGrideView()
	{
		ll_progress = (LinearLayout)rootView.findViewById(R.id.ll_progress);
		mPullRefreshGridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.pull_refresh_grid);
		// One listener serves both pull directions.
		mPullRefreshGridView.setOnRefreshListener(onRefreshListener2);
	}
	PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<GridView>()
	{
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<GridView> refreshView)
		{
			// A pull-down restarts from page 1, so onPostExecute replaces the list instead of
			// appending.
			mCurrentP = 1;
			new GetDataTask(mPullRefreshGridView).execute();
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
		{
			// The page advances before the request and is rolled back if the request fails. Until
			// a first page has loaded, a pull-up asks for page 1 again.
			if (mList != null)
				mCurrentP++;
			new GetDataTask(mPullRefreshGridView).execute();
		}
	};
	/**
	 * Each run requests the page in mCurrentP as it stands when doInBackground runs, and applies
	 * the result to the grid on the main thread.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Bundle>
	{
		private PullToRefreshGridView mPullRefreshGridView;
		public GetDataTask(PullToRefreshGridView gridView)
		{
			this.mPullRefreshGridView = gridView;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Only the first task of this fragment swaps the grid for the progress layout; later
			// loads rely on the pull-to-refresh indicator.
			if(isFirstLoad)
			{
				ll_progress.setVisibility(View.VISIBLE);
				mPullRefreshGridView.setVisibility(View.GONE);
				isFirstLoad = false;
			}
		}
		@Override
		protected Bundle doInBackground(Void... params)
		{
			// Runs off the main thread; the returned bundle is read for "Result", then "videolist"
			// on success or "Reason" on failure.
			return ObjectList
					.GetZhuboList(
							(mCurrentP - 1) * 20,
							game_type,
							getIMEI(), 
							getOsVerison(), 
							App.getZhuboVersion(getActivity()));
		}
		@Override
		protected void onPostExecute(Bundle result)
		{
			super.onPostExecute(result);
			// A page left while its load was in flight has no activity to show the result in.
			if (getActivity() == null)
				return;
			if(ll_progress.getVisibility() == View.VISIBLE)
			{
				ll_progress.setVisibility(View.GONE);
				mPullRefreshGridView.setVisibility(View.VISIBLE);
			}
				
			PullToRefreshBase.Mode mode = mPullRefreshGridView.getCurrentMode();
			// A pull from the start, or a reload of page 1, replaces the whole list and adapter. A
			// pull from the end appends to the existing list.
			if (mode == PullToRefreshBase.Mode.PULL_FROM_START || mCurrentP == 1)
			{
				// A failed replace leaves mList, the adapter and mCurrentP unchanged.
				if (result.getString("Result").equals("1"))
				{
					mHasLoadedOnce = true;
					mList = result.getParcelableArrayList("videolist");
					mMyGVAdapter = new MyGVAdapter(getActivity(), mList);
					mPullRefreshGridView.setAdapter(mMyGVAdapter);
					mPullRefreshGridView
							.setOnItemClickListener(mMyGVAdapter);
				}
				else
				{
					Toast.makeText(getActivity(),
							"刷新失败，请重试", Toast.LENGTH_SHORT)
							.show();
				}
			}
			else
			{
				if (result.getString("Result").equals("1"))
				{
					// Appending to the same list object the adapter holds is what lets
					// notifyDataSetChanged show the new items.
					mList.addAll(result.getParcelableArrayList("videolist"));
					mMyGVAdapter.notifyDataSetChanged();
				}
				else
				{
					// Undoes the increment from onPullUpToRefresh so the next pull-up asks for the
					// same page again; a failed page 4 goes back to 3.
					mCurrentP--;
					Toast.makeText(getActivity(),
							result.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Reached on every path after the activity check, so the pull indicator stops whether
			// the load succeeded or not.
			mPullRefreshGridView.onRefreshComplete();
		}
	}
	/**
	 * Acts as both the grid adapter and its item-click listener; it keeps the list it was given,
	 * so items appended to mList show once notifyDataSetChanged is called.
	 */
	private class MyGVAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener
	{
		ArrayList<ZhuboListParcelable> glistdata;
		Context context;
		ImageLoaders imageLoader;
		public MyGVAdapter(Context context, ArrayList<ZhuboListParcelable> list)
		{
			this.context = context;
			this.glistdata = list;
			imageLoader = new ImageLoaders(context, R.drawable.load_image);
		}

		@Override
		public int getCount()
		{

			return glistdata.size();
		}

		@Override
		public Object getItem(int position)
		{

			return glistdata.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Recycled cells are reused: child views are looked up once per inflated cell and kept
			// in its tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.zhubo_gridview_item_categroy, null);
				holder.iv_video = (ImageView) convertView
						.findViewById(R.id.iv_video);
				holder.iv_user = (ImageView) convertView
						.findViewById(R.id.iv_user);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_nikename = (TextView) convertView
						.findViewById(R.id.tv_nikename);
				holder.tv_online = (TextView) convertView
						.findViewById(R.id.tv_online);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.DisplayImage(glistdata.get(position).live_img, holder.iv_video);
			imageLoader.DisplayImage(glistdata.get(position).live_userimg, holder.iv_user);
			holder.tv_title.setText(glistdata.get(position).live_title);
			holder.tv_nikename.setText(glistdata.get(position).live_nickname);
			holder.tv_online.setText(glistdata.get(position).live_online + "人观看");
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3)
		{
			// arg2 is the tapped position in this adapter's list.
			ZhuboListParcelable item = glistdata.get(arg2);
			asyncJieXiByYouku = new AsyncJieXiByYouku(item);
			asyncJieXiByYouku.start();
		}

		public class ViewHolder
		{
			public ImageView iv_video;
			public ImageView iv_user;
			public TextView tv_title;
			public TextView tv_nikename;
			public TextView tv_online;
		}
	}
	/**
	 * Resolves a play URL off the main thread and reaches the UI only through handler messages 0,
	 * 5 and 6.
	 */
	private class AsyncJieXiByYouku extends Thread
	{
		ZhuboListParcelable zhubodata;
		public AsyncJieXiByYouku(ZhuboListParcelable zhubodata)
		{
			this.zhubodata = zhubodata;
		}

		@Override
		public void run()
		{
			// Message 0 makes handler open the progress dialog before the network calls start.
			handler.sendEmptyMessage(0);
			Bundle bundle;
			// Entries whose live_name is "douyu" go to GetPlayUrlByDouYu first and fall back to
			// GetPlayUrlByXmax when it returns a "Result" of "0"; every other entry uses
			// GetPlayUrlByXmax only.
			if(zhubodata.live_name.equals("douyu"))
			{
				bundle = ObjectList.GetPlayUrlByDouYu(zhubodata.url);
				if(bundle.getString("Result").equals("0"))
				{
					bundle = ObjectList
							.GetPlayUrlByXmax(
									zhubodata.live_type,
									zhubodata.live_id, 
									zhubodata.game_type, 
									getIMEI(), 
									getOsVerison(), 
									App.getZhuboVersion(getActivity()));
				}
			}else
			{
				bundle = ObjectList
						.GetPlayUrlByXmax(
								zhubodata.live_type,
								zhubodata.live_id, 
								zhubodata.game_type, 
								getIMEI(), 
								getOsVerison(), 
								App.getZhuboVersion(getActivity()));
			}
			Message msg = new Message();
			// On success the title is added as "filename" so the player receives it along with the
			// bundle's "url".
			if (bundle.getString("Result").equals("1"))
			{
				msg.what = 5;
				bundle.putString("filename", zhubodata.live_title);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			else
			{
				msg.what = 6;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

	}
	/**
	 * Bound to the thread that constructs the fragment, so handleMessage runs there and can create
	 * dialogs and start activities.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			switch (msg.what)
			{
			case 0:
				// 开始解析视频地址
				pb = ProgressDialog.show(getActivity(), "", "正在解析地址...", true, true);
				pb.setCanceledOnTouchOutside(false);
				break;
			case 5:
			{
				if (null != pb)
					pb.dismiss();
				Intent intent = new Intent(getActivity(), VideoViewDemo.class);
				String url = bundle.getString("url");
				intent.putExtra("url", url);
				intent.putExtra("filename", bundle.getString("filename"));
				intent.putExtra("tv", true);
				startActivity(intent);
				break;
			}
			case 6:
			{
				if (null != pb)
					pb.dismiss();
				Toast.makeText(getActivity(), bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
				// A failed resolution also reloads the list from page 1, replacing its current
				// contents.
				mCurrentP = 1;
				new GetDataTask(mPullRefreshGridView).execute();
				break;
			}

			default:
				break;
			}

		}
	};


	private String getIMEI()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Sent as a device identifier with every request; reading it requires the phone-state
		// permission.
		return telephonyManager.getDeviceId();
	}

	private String getOsVerison()
	{
		// The OS release string, sent with every request.
		return Build.VERSION.RELEASE;
	}

}
