/*
 * Fetches an HTML list page with Jsoup on a background task and turns its media entries into
 * JllBean items shown in a GridView. If the fetch fails or yields no usable entry, the same page
 * is loaded in a WebView instead. In either view, picking an item stores its id in videoid and
 * runs AyncGetVideoUrl. That task asks ObjectList for a Bundle and starts VideoViewDemo with the
 * address, cookie and title. showProgress, showGridView and showWebView switch which containers
 * are visible, and tapping the progress panel repeats the load.
 */
package com.cylanor.android.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.been.JllBean;
import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.VideoViewDemo;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 苹果cms热门的视频
 * 
 */
public class JllVideoFragment extends Fragment implements View.OnClickListener {

	/**
	 * 界面
	 */
	private View mRootView;
	private RelativeLayout rl_ad;
	private LinearLayout ll_webview;
	/** 显示网页的 */
	private WebView mWebview;
	/** 加载进图条的 */
	private ProgressBar mPb;
	/** 是否加载完成 */
	private LinearLayout ll_items, ll_progress,ll_loaded;

	/**
	 * Text inside the progress panel, set by showProgress.
	 */
	private TextView tv_message;

	private static final String LOADING = "请稍后,正在很努力的加载中...";
	private static final String LOADING_EOEER = "加载失败，点击重试";
	
	/**
	 * Rebuilt after each successful load, and also used as the grid's item click listener.
	 */
	private MyBaseAdapater myBaseAdapater;
	/**
	 * Created in AyncGetVideoUrl.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog pb;
	/**
	 * 实体
	 */
	private ArrayList<JllBean> mHotList;
	/**
	 * GridView
	 */
	private GridView jll_gridview;

	/**
	 * Fetched by AyncLoadVideo and loaded into the WebView by initView when the fallback is used.
	 */
	private String url = "http://app.maccms.net/macplayer/list_dy_cache.html";
	/**
	 * Marker substring; a WebView navigation whose URL contains it triggers the address lookup
	 * instead of plain browsing.
	 */
	private String apkTag = "macplay://";
	/**
	 * Last selected id, written by a grid click or a marked navigation and read later in
	 * AyncGetVideoUrl.onPostExecute.
	 */
	private String videoid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built and the first load is started only once; later calls reuse the view
		// without fetching again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_jllvideo, container,
					false);
			findViewId();
			new AyncLoadVideo().execute();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent(); // 如果存在父容器, 就先将获得的跟视图从父容器中移除
		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void findViewId() {
		mWebview = (WebView) mRootView.findViewById(R.id.webview);
		mPb = (ProgressBar) mRootView.findViewById(R.id.progressbar);

		ll_webview = (LinearLayout) mRootView.findViewById(R.id.ll_webview);
		ll_items = (LinearLayout) mRootView.findViewById(R.id.ll_items);
		ll_progress = (LinearLayout) mRootView.findViewById(R.id.ll_progress);
		jll_gridview = (GridView) mRootView.findViewById(R.id.jll_gridview);
		ll_loaded = (LinearLayout) mRootView.findViewById(R.id.ll_loaded);
		tv_message = (TextView) mRootView.findViewById(R.id.tv_message);
		// The progress panel works as a retry button through onClick.
		ll_progress.setOnClickListener(this);
	}

	
	/**
	 * Shows only the progress panel, hiding the list, WebView and ll_loaded.
	 */
	private void showProgress(String message)
	{
		ll_progress.setVisibility(LinearLayout.VISIBLE);
		ll_items.setVisibility(LinearLayout.GONE);
		ll_loaded.setVisibility(LinearLayout.GONE);
		ll_webview.setVisibility(LinearLayout.GONE);		
		tv_message.setText(message);
	}
	
	private void showGridView()
	{
		ll_progress.setVisibility(LinearLayout.GONE);
		ll_items.setVisibility(LinearLayout.VISIBLE);
		ll_loaded.setVisibility(LinearLayout.VISIBLE);
		ll_webview.setVisibility(LinearLayout.GONE);
	}
	
	/**
	 * Calls initView each time, so switching to the WebView reloads url.
	 */
	private void showWebView()
	{
		ll_progress.setVisibility(LinearLayout.GONE);
		ll_items.setVisibility(LinearLayout.GONE);
		ll_loaded.setVisibility(LinearLayout.VISIBLE);
		ll_webview.setVisibility(LinearLayout.VISIBLE);
		initView();
	}
	
	/**
	 * Runs the page fetch off the main thread; a null result means failure, and onPostExecute then
	 * switches to the WebView.
	 */
	private class AyncLoadVideo extends AsyncTask<Void, Void, Document>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(LOADING);
		}
		
		@Override
		protected Document doInBackground(Void... params) {
			Document doc = null;
			
			try {
				
				// IOException covers network errors and the 10 000 ms timeout; the outer catch
				// takes any other exception. Either way doc stays null.
				try {
					doc = Jsoup.connect(url).timeout(10*1000).get();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return doc;
		}


		@Override
		protected void onPostExecute(Document doc) {
			super.onPostExecute(doc);
			
			// A null document, no media-container, no media elements or none with an id all fall
			// back to the WebView.
			if (doc!= null) {
				
				// Only the first media-container is searched for entries.
				Elements items = doc.getElementsByClass("media-container");
				
				if (items!= null && items.size() !=0) {
					
					Elements media = items.get(0).getElementsByClass("media");
					if (media != null && media.size() != 0) {
						
						// Replaces mHotList, which can still end up empty when every entry is
						// skipped.
						initHotList(media);
						if (mHotList != null && mHotList.size() >0) {
							showGridView();
							
							myBaseAdapater = new MyBaseAdapater(getActivity(), mHotList);
	
							jll_gridview.setAdapter(myBaseAdapater);
							jll_gridview.setOnItemClickListener(myBaseAdapater);
						}
						else
						{
							showWebView();
						}
						
					}else
					{
						showWebView();
					}
					
				}
				else
				{
					showWebView();
				}
				
			}else
			{
				showWebView();
			}
		}
		
		
	}

	/**
	 * 初始化最新视频列表
	 * 
	 * @param items
	 */
	private void initHotList(Elements items) {
		// Entries keep page order, and a missing caption or image leaves that bean field unset.
		mHotList = new ArrayList<JllBean>();
		for (int i = 0; i < items.size(); i++) {
			JllBean bean = new JllBean();
			
			String macplayer = items.get(i).attr("href");
			// Takes the part after "url=". For "p?url=123", "url=" is at 2, the start is 6 and the
			// value is "123". Entries without "url=" or with nothing after it are skipped.
			int urlStartIndex = macplayer.indexOf("url=")+4;
			
			if (urlStartIndex > 3 && macplayer.length()>urlStartIndex) {
				
				bean.setUrl(macplayer.substring(urlStartIndex,macplayer.length()));
				
				Elements element = items.get(i).getElementsByClass("media-caption-text");
				
				
				if (element != null && element.size()>0) {
					bean.setTitile(element.get(0).text());
				}
				
				Elements mImage = items.get(i).getElementsByClass("media-img");
				
				if (mImage != null && mImage.size()>0) {
					// "abs:src" makes Jsoup resolve a relative src against the document URL.
					bean.setImageUrl(mImage.get(0).attr("abs:src"));
				}
				mHotList.add(bean);
			}
			
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		WebSettings set = mWebview.getSettings();
		// JavaScript, zoom and plugins are enabled for the fallback page.
		set.setJavaScriptEnabled(true);
		set.setSupportZoom(true);
		set.setPluginState(WebSettings.PluginState.ON);
		set.setTextSize(WebSettings.TextSize.NORMAL);
		set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		mPb.setVisibility(ProgressBar.VISIBLE);
		mPb.setMax(100);

		mWebview.loadUrl(url);

		mWebview.setWebViewClient(new myWebViewClient());
		mWebview.setWebChromeClient(new myWebChromeClient());

	}

	/**
	 * Mirrors page load progress on mPb and hides it once progress reaches 100.
	 */
	private class myWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mPb.setProgress(newProgress);
			if (newProgress == 100) {
				mPb.setVisibility(ProgressBar.GONE);
			}
			mPb.postInvalidate();
			super.onProgressChanged(view, newProgress);
		}
	}

	private class myWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Also hides the bar in case a load finishes without reporting 100.
			if (mPb.getVisibility() == View.VISIBLE) {
				mPb.setVisibility(ProgressBar.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Uses the same "url=" extraction as initHotList, so a marked navigation with nothing
			// after "url=" starts no lookup.
			if (url.contains(apkTag)) {
				int urlStartIndex = url.indexOf("url=")+4;
					
					if (urlStartIndex > 3 && url.length()>urlStartIndex) {
						videoid = url.substring(urlStartIndex,url.length());
						new AyncGetVideoUrl().execute(ObjectList.getJllUrlById(videoid, App.getJllKey(getActivity())));
					}
			}
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Shows the bar again for the new page. The superclass returns false, so the WebView
			// still loads the URL itself.
			mPb.setVisibility(ProgressBar.VISIBLE);
			mPb.setMax(100);

			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	/**
	 * Adapter over mHotList that shows each item's image and title and starts the address lookup
	 * when an item is tapped.
	 */
	private class MyBaseAdapater extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		ArrayList<JllBean> list;
		ImageLoaders imageLoaders;

		public MyBaseAdapater(Context mContext, ArrayList<JllBean> list) {
			this.list = list;
			imageLoaders = new ImageLoaders(mContext);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; the list has no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder h;
			// New cells are inflated once and keep their child views in a ViewHolder tag, so
			// recycled cells skip findViewById.
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.gridview_item_jll, null);
				h.iv_media = (ImageView) convertView
						.findViewById(R.id.iv_media);
				h.tv_titile = (TextView) convertView
						.findViewById(R.id.tv_titile);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			// 显示到控件上
			imageLoaders.DisplayImage(list.get(position).getImageUrl(),
					h.iv_media);
			h.tv_titile.setText(list.get(position).getTitile());
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the bean's url as videoid before the lookup, because onPostExecute reads it
			// from the field.
			videoid = list.get(position).getUrl();
			new AyncGetVideoUrl().execute(ObjectList.getJllUrlById(videoid,App.getJllKey(getActivity())));
		}

		class ViewHolder {
			public ImageView iv_media;
			public TextView tv_titile;
		}

	}

	/**
	 * The single parameter is the request URL built by ObjectList.getJllUrlById from videoid and
	 * the key returned by App.getJllKey.
	 */
	private class AyncGetVideoUrl extends
			AsyncTask<String, Void, Bundle> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate dialog that the back key can cancel but a tap outside cannot.
			pb = ProgressDialog.show(getActivity(), null, "正在获取地址...", true, true);
			pb.setCanceledOnTouchOutside(false);
		}
		@Override
		protected Bundle doInBackground(String... params) {
			return ObjectList.getJllUrl(params[0]);
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			pb.dismiss();
			// Success requires a non-null Bundle whose "Result" is "1"; otherwise a toast is
			// shown.
			if (result != null && result.getString("Result").equals("1")) {
				// "url" holds an address and an optional cookie separated by "|"; for example
				// "a|b" gives the address "a" and the cookie "b".
				String[] adress = result.getString("url").split("\\|");
				Intent intent = new Intent(getActivity(), VideoViewDemo.class);
				// Marks the launch for VideoViewDemo; the cookie extra is added only when a second
				// part exists.
				intent.putExtra("jll", true);
				if (adress != null && adress.length>1) {
					intent.putExtra("cookie", adress[1]);
				}
				// Drops the first four characters of videoid; a shorter id leaves nothing.
				intent.putExtra("videoid", videoid.substring(Math.min(4, videoid.length()), videoid.length()));
				intent.putExtra("url", adress[0]);
				intent.putExtra("filename", result.getString("title"));
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "获取地址失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * ll_progress is the only view registered with this listener; a tap starts a fresh
	 * AyncLoadVideo, which shows the progress panel again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_progress:
			
			new AyncLoadVideo().execute();
			break;

		default:
			break;
		}
	}
}
