/*
 * Hosts the app's main screen: a bottom radio-button tab bar backed by four fragments, an action
 * bar whose title and menu follow the selected tab, and a back-key exit prompt. onCreate builds
 * the fragment list and wires FragmentTabAdapter to the RadioGroup. When a network is up, it
 * starts background jobs that fetch version info, a notice and a channel list. Worker threads do
 * not touch views; they post numbered messages to mHandler or txmHandler, which run on the main
 * thread and show the update dialog or start the channel download. The notice task either fills
 * the notice bar or, in isShowTv mode, falls back to a banner ad in rl_ad.
 */
package com.cylanor.android.ykvideo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanor.android.adpater.FragmentTabAdapter;
import com.cylanor.android.file.util.DownloadService;
import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.file.util.StatusBarUtils;
import com.cylanor.android.file.util.Util;
import com.cylanor.android.fragment.FileFragment;
import com.cylanor.android.fragment.FrgHome;
import com.cylanor.android.fragment.RadioFragment;
import com.cylanor.android.util.CustomAlertDialog;
import com.cylanor.android.util.Network;
import com.cylanor.download.DownloadManagerActivity;
import com.cylanor.qnbfq.fragment.FrgMyMore;
import com.cylanor.qnbfq.fragment.FrgYKHome;
import com.cylanor.qnbfq.fragment.FrgZhuBo;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends FragmentActivity implements View.OnClickListener{

	public Fragment fragment;

	public List<Fragment> fragments = new ArrayList<Fragment>();

	public String hello = "hello ";
	Menu menu = null;
	/**
	 * Holds the index of the selected tab, set by the tab listener; onPrepareOptionsMenu shows
	 * refresh only when it is 0, and onKeyDown treats index 1 specially.
	 */
	private int flag = 0; //判断底部选中哪项
	private FragmentTabAdapter tabAdapter;
	/**
	 * The refresh menu item sends a broadcast with this action and no extras; nothing in this
	 * class listens for it.
	 */
	public static final String FILE_REFRESH_ACTION = "com.file.refresh.rereceiver";
	UnifiedInterstitialAD iad = null;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate and not cleared in
	 * onDestroy.
	 */
	public static MainTabActivity mainActivity;
	/**
	 * A FileFragment created in onCreate but not added to fragments; onKeyDown still offers every
	 * key event to it first.
	 */
	private Fragment fg;
	ImageLoaders imageLoader;
	private SimpleDateFormat sdf;
	SharedPreferences sp;
	/**
	 * 媒体扫描的广播
	 */
	public  BroadcastReceiver mReceiver =new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)){
				Log.d("RadioItent", "开始扫描");
			}else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				Log.d("RadioItent", "广播扫描完成");
			}
		}
	};
	private String[] mPlanetTitles;
	private long exitTime = 0;
    /**
     * Written by GetSoftVersion on its worker thread; [0] is the server version, [1] the download
     * URL, [2] change notes, [3] a flag, [4] the channel-list version, and [5] to [8] optional
     * settings.
     */
    private String[] versionInfo;
    private String version = "";
    /**
     * Installed versionName, filled by GetSoftVersion and shown by updateVersion next to the
     * server version.
     */
    private String current_version = "";
    private String URL;
    private String txtcontent;
    private String isOpenCp;
	/**
	 * Link opened by startLLQ when the notice text is tapped; set only when the notice result is
	 * "1".
	 */
	private String llqUrl;
	BannerView bv;
	private RadioGroup rgs;
	private RelativeLayout rl_ad;
	RadioButton tab_rb_a;
	RadioButton tab_rb_b;
	RadioButton tab_rb_c;
	RadioButton tab_rb_d;
	private ImageView iv_ggbg;
	private TextView tv_text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.top_bg);
	    // The layout must be set before the findViewById calls below, or they would return null.
	    setContentView(R.layout.main);
        mainActivity = this;
		rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
		iv_ggbg = (ImageView) findViewById(R.id.iv_ggbg);
		tv_text = (TextView) findViewById(R.id.tv_text);
		fragment = new FrgHome();
		fg = new FileFragment();
		sp = getSharedPreferences("wnbfqjifen", MODE_PRIVATE);
		tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
		tab_rb_c = (RadioButton) findViewById(R.id.tab_rb_c);
		tab_rb_d = (RadioButton) findViewById(R.id.tab_rb_d);
		// Both branches add the same four fragments and hide the third radio button; isShowTv mode
		// only adds the interstitial ad.
		if(App.isShowTv){
			fragments.add(fragment);
			fragments.add(new RadioFragment());
			fragments.add(new FrgZhuBo());
			fragments.add(new FrgMyMore());
			tab_rb_c.setVisibility(View.GONE);
			showAsPopup();
		}else{
			fragments.add(fragment);
			fragments.add(new RadioFragment());
			fragments.add(new FrgZhuBo());
			fragments.add(new FrgMyMore());
			tab_rb_c.setVisibility(View.GONE);
		}
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		// The adapter must exist before setTabListner runs, because the listener is attached to
		// it.
		tabAdapter =new FragmentTabAdapter(this,fragments,R.id.tab_content,rgs);
		setTabListner();
		// The initial title matches tab 0 in each mode; later titles come from the tab listener.
		if(App.isShowTv){
			getActionBar().setTitle("首页");
		}else {
			getActionBar().setTitle("本地视频");
			// The media-scanner receiver is used only below KitKat; onDestroy checks the same two
			// conditions before unregistering.
			if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT)
			{
				IntentFilter intentFilter =new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
				intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
				intentFilter.addDataScheme("file");
				registerReceiver(mReceiver,intentFilter);
			}
		}
		// All three network jobs are skipped when neither mobile nor Wi-Fi is connected or
		// connecting, and nothing in this class retries them later.
		if(networkStatus())
		{
			GetSoftVersion getSoftVersion =new GetSoftVersion();
			getSoftVersion.start();//启动线程
			GetYKNoShowThread getYKNoShowThread = new GetYKNoShowThread();
			getYKNoShowThread.start();
			new GetGongGaoTask().execute();
		}
		MobclickAgent.setScenarioType(MainTabActivity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// This pattern yields fixed-width strings of the kind between() compares.
		sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	AbstractBannerADListener bannerADListener = new AbstractBannerADListener() {
		@Override
		public void onADReceiv() {
			Log.i("AD_DEMO", "ONBannerReceive");
		}
		@Override
		public void onNoAD(AdError arg0) {
			Log.i(
					"AD_DEMO",
					"BannerNoAD，eCode="
							+ arg0.getErrorCode());
			// Hiding the container keeps an empty ad area from taking space when no banner is
			// available.
			rl_ad.setVisibility(View.GONE);
		}

	};
	/**
	 * Called only from GetGongGaoTask when no notice is returned and isShowTv is set; it shows
	 * rl_ad, adds a banner that refreshes every 30 seconds, and relies on bannerADListener to hide
	 * rl_ad again if no ad arrives.
	 */
	private void initBanner() {
		rl_ad.setVisibility(View.VISIBLE);
		bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
		bv.setRefresh(30);
		bv.setADListener(bannerADListener);
		rl_ad.addView(bv);
		bv.loadAD();
	}
	/**
	 * Loads an interstitial and shows it as soon as it is received, with no user action; on
	 * failure it hides rl_ad.
	 */
	private void showAsPopup() {
		iad = new UnifiedInterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_INTERSTITIAL_POS_ID",
				new UnifiedInterstitialADListener() {
					@Override
					public void onADReceive() {
						// iad is assigned before loadAD is called, so it is already set when this
						// callback runs.
						iad.show();
					}

					@Override
					public void onNoAD(AdError error) {
						Log.i(
								"AD_DEMO",
								"LoadInterstitialAd，eCode="
										+ error.getErrorCode());
						rl_ad.setVisibility(View.GONE);
					}

					@Override
					public void onADClicked() {
					}

					@Override
					public void onADClosed() {
					}

					@Override
					public void onADExposure() {
					}

					@Override
					public void onADLeftApplication() {
					}

					@Override
					public void onADOpened() {
					}
				});
		iad.loadAD();
	}

	/**
	 * 设置Tab点击事件
	 */
	private void setTabListner()
	{
			tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener()
			{
				@Override
				public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,int checkedId, int index){
					// index is the position in fragments and the key for the titles below.
					System.out.println("Extra---- " + index + " checked!!! ");
					flag = index;
					// invalidateOptionsMenu leads to onPrepareOptionsMenu, which reads flag, so
					// flag must be updated first.
					invalidateOptionsMenu();
					// Static switch on FrgYKHome, set on every tab change; how it is used is
					// decided in that class.
					FrgYKHome.ISTAB = true;
					if(App.isShowTv){
						setTabTextColor(index);
						switch (index) {
							case 0:
								getActionBar().setTitle("首页");
								break;
							case 1:
								getActionBar().setTitle("电台");
								break;
							case 2:
                                setTabTextColor(index);
								getActionBar().setTitle("主播");
								break;
							case 3:
								getActionBar().setTitle("我");
								break;
						}
					}else{
						// In this mode, indexes 2 and 3 both get the title "我".
						setTabTextColor(index);
						switch (index) {
							case 0:
								getActionBar().setTitle("本地视频");
								break;
							case 1:
								getActionBar().setTitle("电台");
								break;
							case 2:
								getActionBar().setTitle("我");
								break;
							case 3:
								getActionBar().setTitle("我");
								break;
						}
					}

				}
			});
	}
	private void setMenuVisible(boolean search,boolean downManager){
		// Guards against calls before onCreateOptionsMenu has stored the menu.
		if(menu!=null){
			menu.findItem(R.id.search).setVisible(search);
		  	menu.findItem(R.id.xzgl).setVisible(downManager);
		}
	}

	/**
	 * 设置Tab文字颜色方法
	 * @param mx 选中的Tab索引
	 */
	private void setTabTextColor(int mx)
	{
		// The chosen tab gets red (193,57,47) and the other three get gray (152,152,152); an index
		// outside 0 to 3 changes no color.
		switch(mx)
		{
			case 0:
				tab_rb_a.setTextColor(Color.rgb(193,57,47));
				tab_rb_b.setTextColor(Color.rgb(152,152,152));
				tab_rb_c.setTextColor(Color.rgb(152,152,152));
				tab_rb_d.setTextColor(Color.rgb(152,152,152));
				break;
			case 1:
				tab_rb_a.setTextColor(Color.rgb(152,152,152));
				tab_rb_b.setTextColor(Color.rgb(193,57,47));
				tab_rb_c.setTextColor(Color.rgb(152,152,152));
				tab_rb_d.setTextColor(Color.rgb(152,152,152));
				break;
			case 2:
				tab_rb_a.setTextColor(Color.rgb(152,152,152));
				tab_rb_b.setTextColor(Color.rgb(152,152,152));
				tab_rb_c.setTextColor(Color.rgb(193,57,47));
				tab_rb_d.setTextColor(Color.rgb(152,152,152));
				break;
			case 3:
				tab_rb_a.setTextColor(Color.rgb(152,152,152));
				tab_rb_b.setTextColor(Color.rgb(152,152,152));
				tab_rb_c.setTextColor(Color.rgb(152,152,152));
				tab_rb_d.setTextColor(Color.rgb(193,57,47));
				break;
		}
	}
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * Strips '-', whitespace and ':' so "yyyy-MM-dd HH:mm:ss" strings become 14-digit numbers;
	 * because each field has a fixed width, numeric order equals time order. Returns true when the
	 * current time is equal to or later than the start time. Any other character left in the
	 * string makes Long.valueOf throw NumberFormatException.
	 */
	public boolean between(String curentTime,String startTime)
	{
		long clong = Long.valueOf(curentTime.replaceAll("[-\\s:]", ""));
		long slong = Long.valueOf(startTime.replaceAll("[-\\s:]", ""));
		
		return clong >= slong;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Refresh starts hidden; onPrepareOptionsMenu runs before each display and shows it again
		// on tab 0.
		menu.findItem(R.id.refresh).setVisible(false);
		this.menu = menu;
		// Search and download manager are hidden for every tab; no other code in this class makes
		// them visible.
		setMenuVisible(false, false);
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override  
    public boolean onPrepareOptionsMenu(Menu menu) {  
    	if(flag==0)
    		menu.findItem(R.id.refresh).setVisible(true);
    	else
    		menu.findItem(R.id.refresh).setVisible(false);
        return super.onPrepareOptionsMenu(menu);  
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The three handled items return true; any other id goes to the default handling.
		boolean result=true;
		switch (item.getItemId()) {
		  case R.id.xzgl:
			  {
				  startActivity(new Intent(this,DownloadManagerActivity.class));
			  }
			  break;
			case R.id.refresh:
			{
				Intent intent = new Intent();
				intent.setAction(FILE_REFRESH_ACTION);
				sendBroadcast(intent);
			}
			break;
			case R.id.search:
			{
				startActivity(new Intent(this,SearchVideoActivity.class));
			}
			break;
			default:
			result=super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Maps list positions 0 to 3 to the search, download manager, radio and about screens; any
	 * other position does nothing.
	 */
	class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			 switch (position) {
		
			case 0:
				{
					startActivity(new Intent(MainTabActivity.this,SearchVideoActivity.class));
				}
				break;
				case 1:
					{
						startActivity(new Intent(MainTabActivity.this,DownloadManagerActivity.class));
							}
					break;
				case 2:
					{
						startActivity(new Intent(MainTabActivity.this,RadioActivity.class));
					}
					break;
				case 3:
				{
					startActivity(new Intent(MainTabActivity.this,AboutActivity.class));
				}
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!App.isShowTv)
		{
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
				if (mReceiver != null) {
					try {
						this.unregisterReceiver(mReceiver);
						mReceiver = null;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		// Clears a static context held by VideoViewDemo each time this activity is destroyed.
		VideoViewDemo.mContext = null;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("ActionBar", "OnKey事件");
		boolean handled = false;
		// Keys go to fg first; on tab 1, if fg consumed the key, false is returned and the exit
		// prompt is skipped. In every other case, the back key opens the exit dialog through
		// ExitApp, and other keys go to the default handling.
		if(fg instanceof FileFragment)
		{
			if(fg != null)
			{
				handled = ((FileFragment)fg).onKeyDown(keyCode, event);
				if(flag==1)
				{
					if(handled)
						return false;
					else{
						if (ExitApp(keyCode, event)) {
							return true;
						}
						return super.onKeyDown(keyCode, event);
					}
				}
				else{
					if (ExitApp(keyCode, event)) {
						return true;
					}
					return super.onKeyDown(keyCode, event);
				}
			}else{
				if (ExitApp(keyCode, event)) {
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		}else{
			if (ExitApp(keyCode, event)) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}
	private boolean ExitApp(int keyCode, KeyEvent event) {
		// Only a back-key ACTION_DOWN shows the dialog and returns true; every other key or action
		// returns false, so the caller passes it on.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(App.isShowTv){
				new AlertDialog.Builder(MainTabActivity.this)
						.setTitle("退出")
						.setMessage("是否退出应用？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 点击确定按钮退出应用
										MainTabActivity.this.finish();
									}
								})
						.setNeutralButton("取消", null)
						.setNegativeButton("给软件好评",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens the store listing for this package through the market URI
								// scheme.
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ "com.cylanor.android.ykvideo")));
							}
						}).create().show();
			}else {
				new AlertDialog.Builder(MainTabActivity.this)
						.setTitle("退出")
						.setMessage("是否退出应用？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 点击确定按钮退出应用
										MainTabActivity.this.finish();
									}
								})
						.setNegativeButton("取消", null).create().show();
			}
			return true;
		} else
			return false;

	}
	/**
	 * Called by GetUpdateTxm on its worker thread after the old channel file is deleted.
	 */
	private void intoAssetscard(String text) {
		
		Util.writeToSDcardFile(text,MainTabActivity.this);
		
	}
	
	/**
	 * Must run on the main thread, so GetSoftVersion reaches it through mHandler message 4. The
	 * download started by the right button uses the URL and version fields, not the parameters.
	 */
	private void updateVersion(String current_version,String version)
    {
        CustomAlertDialog update=new CustomAlertDialog(MainTabActivity.this){
        	public void onRightBtnClick(){
                super.onRightBtnClick();
                Intent intent =new Intent(MainTabActivity.this,DownloadService.class);
                intent.putExtra("downloadUrl", URL);
                intent.putExtra("version", MainTabActivity.this.version);
                startService(intent);
        	}
        };
        // A touch outside the dialog does not dismiss it, so the user must pick a button.
        update.setCanceledOnTouchOutside(false);
        // Semicolons in the change notes start new lines, e.g. "a;b" shows "a;" and "b" on
        // separate lines.
        String content = txtcontent.replace(";", ";\r\n");
        String msg="当前版本:"+current_version
        		+", 有新版本:"
        		+version
                +", 是否更新？\r\n \r\n更新内容:\r\n"
                +content;
        update.setMsg(msg);
        update.show();
    }
	/**
	 * Returns true if mobile or Wi-Fi is connected or connecting; a null NetworkInfo, as on a
	 * device without that radio, counts as down.
	 */
	private boolean networkStatus(){
		ConnectivityManager connectivityManager =(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo infoGprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo infoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean status = false;
		if (infoGprs != null && infoGprs.isConnectedOrConnecting())
		{
			status = true;
		}else if (infoWifi != null && infoWifi.isConnectedOrConnecting())
		{
			status = true;
		}
		return status;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; onResume and onPause are paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there.
	 * Any message starts a fresh GetUpdateTxm thread, which GetSoftVersion triggers with message
	 * 0.
	 */
	private Handler txmHandler =new Handler(){
		public void handleMessage(Message msg) {
			GetUpdateTxm txm = new GetUpdateTxm();
			txm.start();
		};
	};
	/**
	 * Message codes: 4 shows the update dialog, 5 opens a progress dialog, 10 shows a percentage
	 * from "size", 2 dismisses, and 11 reports the channel-list result. The dialog is kept in a
	 * handler field so that 10 and 2 act on the one opened by 5; before 5 they do nothing.
	 */
	private Handler mHandler =new Handler(){
		private ProgressDialog progressDialog;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
                case 4: {
                    updateVersion(current_version, version);
                }
                break;
                case 5: {
                    progressDialog = ProgressDialog.show(MainTabActivity.this, "提示", "正在下载新版本...", true, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                break;
                case 10:
                    String loadFileSize = msg.getData().getString("size");
                    if (progressDialog != null) {
                        // For example, size "42" shows "正在下载新版本...(42%)".
                        progressDialog.setMessage("正在下载新版本..." + "(" + loadFileSize + "%)");
                    }
                    break;
                case 2:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    break;
				case 11:
					String txm = msg.getData().getString("txm");
					// Only logs; the file was already written by GetUpdateTxm before this message
					// was sent.
					if(txm!=null&&!txm.equals(""))
					{
						Log.i("MainTabAct","已经更新到最新电视直播源");
					}
					break;
					default:
					break;
            }
		};
	};
	/**
	 * Fetches the notice bundle off the main thread; onPostExecute runs on the main thread and may
	 * touch views.
	 */
	public class GetGongGaoTask extends AsyncTask<Void, Void, Bundle> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bundle doInBackground(Void... params) {
            return ObjectList.GetGongGao();
		}
		
		@Override
		protected void onPostExecute(Bundle result) {
			// Requires a non-null bundle with a "Result" key; "1" shows the notice, and any other
			// value falls back to a banner in isShowTv mode.
			if(result.getString("Result").equals("1"))
			{
				rl_ad.setVisibility(View.VISIBLE);
				tv_text.setText(result.getString("content"));
				tv_text.setFocusable(true);
				tv_text.requestFocus();
				String imgurl = result.getString("conteng_img");
				// The image loads only when the key holds a non-empty URL; otherwise iv_ggbg is
				// left unchanged.
				if(!(imgurl==null||imgurl.equals("")))
				{
					imageLoader = new ImageLoaders(MainTabActivity.this);
					imageLoader.DisplayImage(imgurl,iv_ggbg);
				}
				llqUrl = result.getString("content_url");
				// The click listener is attached only when a link exists, so a tap without a link
				// does nothing.
				if (!(llqUrl==null||llqUrl.equals(""))){
					tv_text.setOnClickListener(MainTabActivity.this);
				}
			}
			else
			{
				if(App.isShowTv)
				{
					initBanner();
				}
			}
		}

	}
	/**
	 * Sends an ACTION_VIEW intent for the URL, letting the system choose the app that opens it.
	 */
	private void startLLQ(String url){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}
	/**
	 * 获取版本号
	 * 
	 */
	private class GetSoftVersion extends Thread {
		@Override
		public void run() {
			// Runs off the main thread, writes the version fields and App settings, and posts
			// message 4 to mHandler only when the server version is newer than the installed one.
			Looper.prepare();
			Bundle result =Network.getSoftVersion("http://files.example/videoxml/qnbfq.txt");
			if(result!=null)
			{
				// A result of "0" stops here with no settings changed and no update check.
				if (result.getString("Result").equals("0")){
					return;
				}else{
					versionInfo= result.getStringArray("versionInfo");//版本号
					URL =versionInfo[1];//下载地址
					version= versionInfo[0];
					txtcontent = versionInfo[2];
					// Entries after index 2 are optional; each is read only when the array is long
					// enough, except index 4, whose out-of-range read is caught below.
					if(versionInfo.length>3)
					{
						isOpenCp = versionInfo[3];
						if(isOpenCp.equals("1"))
						{
							App.setShowJllFrg(MainTabActivity.this, true);
						}
						else
						{
							App.setShowJllFrg(MainTabActivity.this, false);
						}
					    if(versionInfo.length>=6)
                        {
                            App.setJllKey(MainTabActivity.this, versionInfo[5]);
                        }
						if(versionInfo.length>=7)
						{
							if(versionInfo[6].equals("1"))
							{
								App.setShowWZ(MainTabActivity.this,true);
							}else{
								App.setShowWZ(MainTabActivity.this,false);
							}
						}
						if(versionInfo.length>=8)
						{
							// "1" maps to 1, "2" maps to 2, and any other value maps to 3.
							if(versionInfo[7].equals("1"))
							{
								App.setShowBTorBD(MainTabActivity.this, 1);
							}else if(versionInfo[7].equals("2"))
                            {
                                App.setShowBTorBD(MainTabActivity.this, 2);
                            }
                            else{
                                App.setShowBTorBD(MainTabActivity.this, 3);
                            }
						}
						if(versionInfo.length>=9){
							App.setZhuboVersion(MainTabActivity.this,versionInfo[8]);
						}
                        try{
                        	// The channel list is refreshed when the server version is higher than
                        	// the local one, when there is no local file, or when a version cannot
                        	// be read. For example, server 5 and local 4 triggers a refresh, while
                        	// 4 and 4 does not.
                        	int txmversion = Integer.parseInt(versionInfo[4]);
                        	if(Util.isTxmFileExit(MainTabActivity.this))
							{
								int local_version = Integer.parseInt(Util.getTxmVersion(MainTabActivity.this));
								if(txmversion>local_version)
								{
									txmHandler.sendEmptyMessage(0);
								}
							}else{
								txmHandler.sendEmptyMessage(0);
							}

						}catch (NumberFormatException | ArrayIndexOutOfBoundsException e){
                            e.printStackTrace();
							txmHandler.sendEmptyMessage(0);
						}

					}
	                     // The version comparison runs for any result other than "0", even when
	                     // the array holds only three entries.
	                     PackageManager manager = MainTabActivity.this.getPackageManager();
	                     PackageInfo info = null;
						try {
							info = manager.getPackageInfo(getPackageName(),0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						current_version =info.versionName;
						 
						 // Splits on dots, e.g. "1.2.3" becomes ["1","2","3"]; both versions need
						 // three parts, and a non-numeric installed part counts as 0.
						 String[] array_current_version = current_version.split("\\.");
						 String[] array_version = version.split("\\.");
						 
						 int major =0;
						 int minor =0;
						 int patch =0;
						 try{
							 major = Integer.valueOf(array_current_version[0]);
						 }catch(NumberFormatException nfe){
							 nfe.printStackTrace();
						 }
						 try{
							 minor = Integer.valueOf(array_current_version[1]);
						 }catch(NumberFormatException nfe){
							 nfe.printStackTrace();
						 }
						 try{
							 patch = Integer.valueOf(array_current_version[2]);
						 }catch(NumberFormatException nfe){
							 nfe.printStackTrace();
						 }
						 
						 // 逐级比较主、次、修订版本号，服务器版本较新时提示更新
						 if(major<Integer.valueOf(array_version[0]))
						 {
							 mHandler.sendEmptyMessage(4);
							 return;
						 }
						 if(major>Integer.valueOf(array_version[0]))
						 {
							 return;
						 }
						 if(minor<Integer.valueOf(array_version[1]))
						 {
							 mHandler.sendEmptyMessage(4);
							 return;
						 }
						 // For example, installed 1.2.3 against server 1.2.5 passes the major and
						 // minor checks, fails this patch check, and posts 4; installed 1.3.0
						 // against server 1.2.9 returns here because its minor version is higher.
						 if(minor>Integer.valueOf(array_version[1])||patch>=Integer.valueOf(array_version[2]))
						 {
							 return;
						 }
						 mHandler.sendEmptyMessage(4);
				}
			}
			
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/*
	* 更新电视直播源
	* */
	private class GetUpdateTxm extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			// Replaces the local channel file only when the text is non-empty, deleting before
			// writing, but always posts message 11 with the text, even when it is null or empty.
			String txm = Network.getNewURL("http://files.example/videoxml/tv.txt");
			Message msg = new Message();
			msg.what=11;
			Bundle bundle = new Bundle();
			bundle.putString("txm",txm);
			msg.setData(bundle);
			if(txm!=null&&!txm.equals(""))
			{
				Util.delteTxmFile(MainTabActivity.this);
				intoAssetscard(txm);

			}
			mHandler.sendMessage(msg);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	@Override
	public void onClick(View v) {
		// Only tv_text is handled here, and it is registered only after a non-empty link is
		// stored.
		switch (v.getId()){
		case R.id.tv_text:
			startLLQ(llqUrl);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs ObjectList.GetYKNoShows off the main thread with this activity as context; its results
	 * are handled inside that call.
	 */
	private class GetYKNoShowThread extends Thread {
		public void run() {
			ObjectList.GetYKNoShows(MainTabActivity.this);
		}
	}
}
