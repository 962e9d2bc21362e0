/*
 * Plays one station's audio stream in a Vitamio VideoView and lists that station's menu beside it.
 * Station fields come from intent extras through initData, or from an mRadioList entry through
 * selectItemData when the previous and next buttons move index. Each path starts a GetRadioAdress
 * thread. Its what=1 reply gives the first chapter's audioURL, which getAdressPlayer plays before
 * starting getProgram, whose what=2 reply fills JieMuAdapater. Both replies carry the id they were
 * fetched for, and rHandler drops them if id has changed since. UpdateReceiver, registered in
 * onCreate and unregistered in onDestroy, lets ACTION_RADIO broadcasts pause, resume or relabel
 * the player, and play/pause presses are passed to StartRadioService1 with flag "3".
 */
package com.cylanor.android.ykvideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.been.JieMuList;
import com.cylanor.android.been.RadioInfo;
import com.cylanor.android.been.RadioList;
import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.WiFiSet;
import com.cylanor.android.radio.service.StartRadioService1;
import com.cylanor.android.util.Network;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerRadio1 extends Activity implements View.OnClickListener {

	/**
	 * Stays null until playfunction runs with a non-empty path, so onClick and the receiver test
	 * it before use.
	 */
	VideoView mVideoView;
	private TextView tx;
	/**
	 * Rebuilt by jieXiJson on every what=1 reply; only its first entry is played.
	 */
	ArrayList<RadioInfo> radioList;
	private ProgressBar pb;

	/**
	 * Starts as "", and playfunction treats "" as having no address to play.
	 */
	private String path = "";
	private String title = "";
	private String imageUrl = "";
	private String currentPlay = "";
	/**
	 * The station now shown; rHandler compares each reply's id with it, so reassigning it makes
	 * any reply still in flight stale.
	 */
	String id = "";
	private String program = "";
	private String key = "";

	private ListView lv_jiemu;
	private TextView tv_nojiemu;
	private TextView tv_titile;
	private ImageView iv_media;
	private ImageView iv_media_left;
	private ImageView iv_media_right;
	private ImageView iv_gb;
	private TextView tv_currentplay;
	private ArrayList<JieMuList> jiemuList;
	private ImageLoaders imageLoaders;
	/**
	 * Taken from the "RadioList" extra; index points into it, and null disables both step buttons.
	 */
	private ArrayList<RadioList> mRadioList;
	ArrayList<String> detailList;
	ArrayList<String> list;
	private UpdateReceiver myReceiver;

	private static final String TAG = "MediaPlayerDemo";
	private static final String MEDIA = "media";

	public static final String ACTION_RADIO = "cn.lgy.qbbfq.radio";// 更新ui广播

	public static final int notifyid = 1;

	String flag;
	private App application;
	/**
	 * Position of the current station in mRadioList; onClick moves it by one before calling
	 * selectItemData.
	 */
	private int index = 0;
	Bundle bundle ;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.activity_playradio);
		findViewId();
		iv_media.setOnClickListener(this);
		iv_media_left.setOnClickListener(this);
		iv_media_right.setOnClickListener(this);
		// Kept in a field because selectItemData tests it for null, though it reads the station
		// data from the RadioList entry.
		bundle = getIntent().getExtras();
		myReceiver = new UpdateReceiver(this);
		// Registered once here; onNewIntent reuses the same receiver, and onDestroy unregisters
		// it.
		myReceiver.registerAction(ACTION_RADIO);

		initData(bundle);

	}

	private void initData(Bundle bundle) {
		
		iv_media.setImageResource(R.drawable.icon_pasue);
		// With no extras, only a toast is shown and no fetch starts, so nothing plays.
		if (bundle != null) {
			// Each get(...).toString() throws NullPointerException if its key is absent, so the
			// extras must carry all six string keys, spelled as here.
			path = bundle.get("path").toString();
			title = bundle.get("title").toString();
			program = bundle.get("program").toString();
			id = bundle.get("id").toString();
			currentPlay = bundle.get("cuurentPlay").toString();
			imageUrl = bundle.get("imageUrl").toString();
			key = id;
			// getInt returns 0 when "index" is missing, which selects the first-station button
			// state.
			index = bundle.getInt("index");
			mRadioList = bundle.getParcelableArrayList("RadioList");
			// With three stations, index 0 disables left and enables right, index 2 disables right
			// and enables left, and index 1 enables both. A one-station list at index 0 disables
			// both, since right needs size > 1.
			if (mRadioList != null && index == 0) {
				
				iv_media_left.setEnabled(false);
				iv_media_left.setImageResource(R.drawable.ic_play_pre_disable);
				iv_media_right.setEnabled(mRadioList.size() > 1);
				iv_media_right.setImageResource(mRadioList.size() > 1 ? R.drawable.ic_play_next : R.drawable.ic_play_next_disable);
			} else if (mRadioList != null && index == mRadioList.size()-1) {
				iv_media_right.setEnabled(false);
				
				iv_media_right.setImageResource(R.drawable.ic_play_next_disable);
				iv_media_left.setEnabled(true);
				iv_media_left.setImageResource(R.drawable.ic_play_pre);
			}else if (mRadioList != null) {
				iv_media_left.setEnabled(true);
				iv_media_left.setImageResource(R.drawable.ic_play_pre);
				iv_media_right.setEnabled(true);
				iv_media_right.setImageResource(R.drawable.ic_play_next);
			}else{
				iv_media_left.setEnabled(false);
				iv_media_left.setImageResource(R.drawable.ic_play_pre_disable);
				iv_media_right.setEnabled(false);
				iv_media_right.setImageResource(R.drawable.ic_play_next_disable);
			}
			tv_currentplay.setText(currentPlay);
			// 加载并显示图片
			if (imageLoaders == null) {
				imageLoaders = new ImageLoaders(
						MediaPlayerRadio1.this);
			}
			imageLoaders.DisplayImage(imageUrl, iv_gb);
			// The reply comes back to rHandler as what=1, tagged with this id.
			new GetRadioAdress(id).start();
		} else {
			Toast.makeText(this, "未能获取到播放地址", Toast.LENGTH_SHORT).show();
		}

		
		// Runs whether or not the extras were present.
		WiFiSet.setWifiNeverSleep(this);
	}
	private void selectItemData(RadioList info) {
		// Clears the previous station's menu until the new what=2 reply arrives; path keeps its
		// old value until then.
		lv_jiemu.setAdapter(null);
		iv_media.setImageResource(R.drawable.icon_pasue);
		if (bundle != null) {
			title = info.name;
			// A station picked from the list always uses program "0".
			program = "0";
			id = info.id;
			currentPlay = info.currentBroadcast;
			imageUrl = info.coverImage;
			key = id;
			if (mRadioList != null && index == 0) {
				iv_media_left.setEnabled(false);
				iv_media_left.setImageResource(R.drawable.ic_play_pre_disable);
				iv_media_right.setEnabled(true);
				iv_media_right.setImageResource(R.drawable.ic_play_next);
			} else if (mRadioList != null && index == mRadioList.size()-1) {
				iv_media_right.setEnabled(false);
				
				iv_media_right.setImageResource(R.drawable.ic_play_next_disable);
				iv_media_left.setEnabled(true);
				iv_media_left.setImageResource(R.drawable.ic_play_pre);
			}else if (mRadioList != null) {
				iv_media_left.setEnabled(true);
				iv_media_left.setImageResource(R.drawable.ic_play_pre);
				iv_media_right.setEnabled(true);
				iv_media_right.setImageResource(R.drawable.ic_play_next);
			}else{
				iv_media_left.setEnabled(false);
				iv_media_left.setImageResource(R.drawable.ic_play_pre_disable);
				iv_media_right.setEnabled(false);
				iv_media_right.setImageResource(R.drawable.ic_play_next_disable);
			}
			tv_currentplay.setText(currentPlay);
			// 加载并显示图片
			if (imageLoaders == null) {
				imageLoaders = new ImageLoaders(
						MediaPlayerRadio1.this);
			}
			imageLoaders.DisplayImage(imageUrl, iv_gb);
			// id is already reassigned before this starts, so replies still pending for the former
			// station fail the id check in rHandler.
			new GetRadioAdress(id).start();
		} else {
			Toast.makeText(this, "未能获取到播放地址", Toast.LENGTH_SHORT).show();
		}
	}
	public void Back(View v) {
		finish();
	}

	// Handler
	Handler rHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tx.setText("正在加载地址");
				pb.setVisibility(View.VISIBLE);
				break;
			case 1:

				// A reply for another station than the current one (an earlier step's) is dropped.
				if (!id.equals(msg.getData().getString("id"))) {
					break;
				}
				// "" when the request threw.
				String result = msg.getData().getString("result");
				// A body that is not JSON, or has no "chapter" array, makes jieXiJson return
				// false. An empty array gives size 0. Either way the activity toasts and closes;
				// for example "" throws JSONException, returns false, and leads to finish().
				if (jieXiJson(result) && radioList.size() > 0) {
					path = radioList.get(0).getAudioURL();
					getAdressPlayer();
				} else {
					Toast.makeText(MediaPlayerRadio1.this, "播放失败",
							Toast.LENGTH_SHORT).show();
					finish();
				}

				break;
			case 2:
				if (!id.equals(msg.getData().getString("id"))) {
					break;
				}
				String message = msg.getData().getString("message");
				// "0" marks no menu. A failed request gives "", which is not "0", so
				// jieXiJieMuJson meets a JSONException and the list is shown with zero rows.
				if (!message.equals("0")) {
					jieXiJieMuJson(message);
					lv_jiemu.setAdapter(new JieMuAdapater());
					tv_nojiemu.setVisibility(View.GONE);
					lv_jiemu.setVisibility(View.VISIBLE);
				} else {
					// Replaced with an empty list so that any adapter reading jiemuList later
					// gets count 0 and not the previous station's entries.
					jiemuList = new ArrayList<JieMuList>();
					tv_nojiemu.setVisibility(View.VISIBLE);
					lv_jiemu.setVisibility(View.GONE);
				}
				break;
			}

		}
	};
	/**
	 * Runs off the main thread. It posts what=0 first so the loading state shows, then posts
	 * what=1 with the response body, which is "" if the request throws, and the station id.
	 */
	private class GetRadioAdress extends Thread {
		String id;

		public GetRadioAdress(String id) {
			this.id = id;

		}

		public void run() {
			rHandler.sendEmptyMessage(0);
			// id is concatenated into the query without encoding, so it must already be URL-safe.
			String urlStr = "http://api.iting360.com:8080/audible-book/service/audioBooks/getBookChaptersByPage?appKey=audibleBook&ver=1.1.31&market=k-update&market=k-update&bookId="
					+ id + "&pageSize=1000&pageIndex=1";
			String sResult = "";
			try {
				sResult = Network.inputStreamTOString(
						Network.getResponse(urlStr), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			msg.what = 1;
			bundle.putString("result", sResult);
			// The id captured when the thread was created, not the activity's field, so rHandler
			// can tell whether it is stale.
			bundle.putString("id", id);
			msg.setData(bundle);
			rHandler.sendMessage(msg);
		}
	}
	/**
	 * Must run after each setContentView, since onNewIntent inflates a new layout and the old
	 * references would point at views no longer shown.
	 */
	private void findViewId() {
		tx = (TextView) findViewById(R.id.tx);
		lv_jiemu = (ListView) findViewById(R.id.lv_jiemu);
		tv_nojiemu = (TextView) findViewById(R.id.tv_nojiemu);
		tv_titile = (TextView) findViewById(R.id.tv_titile);
		pb = (ProgressBar) findViewById(R.id.pb_progress);
		iv_media = (ImageView) findViewById(R.id.iv_media);
		
		iv_media_left = (ImageView) findViewById(R.id.iv_media_left);
		iv_media_right = (ImageView) findViewById(R.id.iv_media_right);
		
		iv_gb = (ImageView) findViewById(R.id.iv_gb);
		tv_currentplay = (TextView) findViewById(R.id.tv_currentplay);
	}

	/**
	 * The menu fetch starts only after a chapter reply with at least one entry has reached
	 * playback.
	 */
	private void getAdressPlayer() {
		tv_titile.setText(title);
		playfunction(path);
		getProgram(program);

	}

	/**
	 * The argument is tested for "", but setVideoPath reads the field this.path. Both callers pass
	 * the field, so the two always agree.
	 */
	void playfunction(String path) {
		if ("".equals(path)) {
			Toast.makeText(MediaPlayerRadio1.this, "获取播放地址失败，请重试 ", Toast.LENGTH_LONG).show();
		} else {
			// Looked up on every call, so after onNewIntent it refers to the newly inflated view.
			mVideoView = (VideoView) findViewById(R.id.surface_view);
			if ("".equals(this.path)) {

				Toast.makeText(
						MediaPlayerRadio1.this,
						"Please edit VideoViewDemo "
								+ "Activity, and set path"
								+ " variable to your media file URL/path", Toast.LENGTH_LONG)
						.show();

			} else {
				tx.setText("正在播放");
				pb.setVisibility(View.GONE);
				mVideoView.setVideoPath(this.path);
				mVideoView.requestFocus();

				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						// 512 * 1024 = 524288 bytes, applied once the stream is prepared.
						mVideoView.setBufferSize(512 * 1024);// 设置缓冲大小

						mediaPlayer.setPlaybackSpeed(1.0f);

					}
				});
			}
		}
	}

	/**
	 * Returns true even when "chapter" is empty; the caller checks the size. Keys missing from a
	 * chapter leave that setter uncalled, and an array element that is not an object throws
	 * ClassCastException from the cast.
	 */
	private boolean jieXiJson(String chaptersJson) {
		// Replaced before parsing; if a later element throws, the list keeps only the entries
		// added before it.
		radioList = new ArrayList<RadioInfo>();
		try {
			JSONObject jChapters = new JSONObject(chaptersJson);
			JSONArray jArrChapter = jChapters.getJSONArray("chapter");
			for (int i = 0; i < jArrChapter.length(); i++) {
				JSONObject jChapter = (JSONObject) jArrChapter.opt(i);
				RadioInfo rio = new RadioInfo();
				if (jChapter.has("id"))
					rio.setId(jChapter.getString("id"));
				if (jChapter.has("title"))
					rio.setTitle(jChapter.getString("title"));
				if (jChapter.has("readCount"))
					rio.setReadCount(jChapter.getString("readCount"));
				if (jChapter.has("number"))
					rio.setNumber(jChapter.getString("number"));
				if (jChapter.has("audioURL"))
					rio.setAudioURL(jChapter.getString("audioURL"));
				if (jChapter.has("createdTime"))
					rio.setCreatedTime(jChapter.getString("createdTime"));
				if (jChapter.has("hasVideo"))
					rio.setHasVideo(jChapter.getString("hasVideo"));
				radioList.add(rio);
			}

			return true;

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

	}
	/**
	 * The new intent's extras replace the current station, and the layout is inflated again, its
	 * buttons given their listeners, before initData uses the views.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setContentView(R.layout.activity_playradio);
		findViewId();		
		iv_media.setOnClickListener(this);
		iv_media_left.setOnClickListener(this);
		iv_media_right.setOnClickListener(this);
		// A new intent without extras only shows the toast, and the views just inflated stay in
		// their layout defaults.
		initData(intent.getExtras());
	}
	/**
	 * Sends the current fields; "3" is the only flag value passed in this class.
	 */
	private void StartService(String flag) {
		/**
		 * 启动 StartRadioService1 服务
		 */
		Intent sintent = new Intent(this, StartRadioService1.class);
		// path is the extras value until a chapter reply overwrites it with that chapter's
		// audioURL.
		sintent.putExtra("url", path);
		sintent.putExtra("flag", flag);
		sintent.putExtra("title", title);
		sintent.putExtra("id", id);
		sintent.putExtra("program", program);
		sintent.putExtra("currentPlay", currentPlay);
		startService(sintent);
	}

	/**
	 * Posts the menu response as what=2, with the station id. The request uses the id field as it
	 * is when the thread runs.
	 */
	private void getProgram(final String program) {
		new Thread() {
			public void run() {
				// Read once into bookId, so the request and the reply tag use the same id even if
				// the field changes meanwhile.
				String bookId = id;
				String jiemuadress = "http://api.iting360.com:8080/audible-book/service/audioBooks/getRadioPlayMenu?appKey=audibleBook&ver=1.1.31&market=k-update&bookId="
						+ bookId;
				String sResult = "";
				try {
					sResult = Network.inputStreamTOString(Network
							.getResponse(jiemuadress), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 2;

				// "" when the request threw.
				bundle.putString("message", sResult);
				bundle.putString("id", bookId);
				msg.setData(bundle);
				rHandler.sendMessage(msg);
			}
		}.start();
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerAction in onCreate.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	/**
	 * Rebuilds jiemuList on every call. Entries are added only when "result" is "SUCCEED"; any
	 * other result, or a JSON error, leaves the list empty.
	 */
	private void jieXiJieMuJson(String json) {
		try {

			// Reset before parsing, so a failed or non-"SUCCEED" reply never leaves the previous
			// station's entries.
			jiemuList = new ArrayList<JieMuList>();
			JSONObject mJson = new JSONObject(json);
			// A body without "result" throws here and is caught, leaving the list empty.
			String result = mJson.getString("result");
			if (result.equals("SUCCEED")) {
				JSONArray playMenu = mJson.getJSONArray("playMenu");

				for (int i = 0; i < playMenu.length(); i++) {
					JieMuList jmlist = new JieMuList();
					JSONObject o = (JSONObject) playMenu.opt(i);
					if (o.has("showOrder")) {
						jmlist.setShowOrder(o.getString("showOrder"));
					}
					if (o.has("playTime")) {
						jmlist.setPlayTime(o.getString("playTime"));
					}
					if (o.has("broadcastName")) {
						jmlist.setBroadcastName(o.getString("broadcastName"));
					}
					if (o.has("djName")) {
						jmlist.setDjName(o.getString("djName"));
					}
					if (o.has("vuid")) {
						jmlist.setVuid(o.getString("vuid"));
					}
					if (o.has("vname")) {
						jmlist.setVname(o.getString("vname"));
					}
					jiemuList.add(jmlist);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads jiemuList each time it draws, so the list must be reassigned before a new adapter
	 * is set.
	 */
	private class JieMuAdapater extends BaseAdapter {

		@Override
		public int getCount() {

			// jiemuList is always assigned by a parse before an adapter is set.
			return jiemuList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the entry; only getView reads the data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView hv = null;
			// A new row is inflated only when none is recycled; its TextView is kept in the tag so
			// reused rows skip findViewById.
			if (convertView == null) {
				hv = new HolderView();
				convertView = LayoutInflater.from(MediaPlayerRadio1.this)
						.inflate(R.layout.item_listview_jiemu, null);
				hv.tv_jiemu = (TextView) convertView
						.findViewById(R.id.tv_jiemu);
				convertView.setTag(hv);
			} else {
				hv = (HolderView) convertView.getTag();
			}
			// For playTime "08:00" and broadcastName "News" the row reads "08:00  News", with two
			// spaces between.
			hv.tv_jiemu.setText(""
					+ jiemuList.get(position).getPlayTime()
					+ "  "
					+ jiemuList.get(position)
							.getBroadcastName());

			return convertView;

		}

		class HolderView {
			public TextView tv_jiemu;

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_media_left:
			//上一个
			index--;
			selectItemData(mRadioList.get(index));
			
				break;
		case R.id.iv_media:
			// 暂停  播放按钮
			if (mVideoView != null) {
				// Before the first what=1 reply there is no view, and only the service is told.
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					iv_media.setImageResource(R.drawable.icon_paly);
					tx.setText("已暂停");
				} else {
					mVideoView.start();
					iv_media.setImageResource(R.drawable.icon_pasue);
					tx.setText("正在播放");
				}
			}
			// 通知服务
			StartService("3");
			break;
		case R.id.iv_media_right:
			// Expects index below the last position, where the button is disabled; otherwise
			// get(size) would throw.
			index++;
			selectItemData(mRadioList.get(index));
			  break;

		default:
			break;
		}
	}
	
	/**
	 * Handles only ACTION_RADIO. A notification button's intent ("isNotification") acts on the
	 * player: its play button as iv_media does, its stop button pauses. With an "isJiemuList" extra
	 * it rebuilds the menu just like handler case 2. Otherwise its "message" extra becomes the
	 * status line text.
	 */
	class UpdateReceiver extends  BroadcastReceiver {
       
		/**
		 * Kept for registerAction; onReceive's parameter of the same name hides it there.
		 */
		private MediaPlayerRadio1 context;

		public UpdateReceiver(MediaPlayerRadio1 activity) {
			context = activity;
		}

		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			context.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("UpdateReceiver", intent.getAction());
			if(intent.getAction().equals(ACTION_RADIO)){
				// getIntExtra defaults to 0. Going through onClick means this also sends flag "3"
				// to the service.
				if (intent.getIntExtra("isNotification", 0) == StartRadioService1.CONTROL_PAUSE) {
					onClick(iv_media);
				} else if (intent.hasExtra("isNotification")) {
					// Pauses only when something is playing; an already paused player is left as
					// it is.
					if (mVideoView != null && mVideoView.isPlaying()) {
						mVideoView.pause();
						iv_media.setImageResource(R.drawable.icon_paly);
						tx.setText("已暂停");
					}
				} else if (intent.getExtras().containsKey("isJiemuList")) {
					String message = intent.getExtras().getString("message");
					if (!message.equals("0")) {
						jieXiJieMuJson(message);
						lv_jiemu.setAdapter(new JieMuAdapater());
						tv_nojiemu.setVisibility(View.GONE);
						lv_jiemu.setVisibility(View.VISIBLE);
					} else {
						jiemuList = new ArrayList<JieMuList>();
						tv_nojiemu.setVisibility(View.VISIBLE);
						lv_jiemu.setVisibility(View.GONE);
					}
				}else{
					
				String mMessage = intent.getExtras().getString("message");
				tx.setText(mMessage);
				}
			}
		}
	}
}
