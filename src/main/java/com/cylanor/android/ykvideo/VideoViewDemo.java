/*
 * Plays one video with Vitamio's VideoView. onCreate reads the intent, splits the address into a
 * main path and backups, stores any history bean, wires the player listeners and calls play; play
 * loads paths[pathIndex], the error listener advances pathIndex to the next backup, and for live
 * streams the completion listener calls play again on the same path. The static mContext points at
 * the open player until it is destroyed.
 */
package com.cylanor.android.ykvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.VideoHListBean;
import com.lidroid.xutils.exception.DbException;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.HashMap;

/**
 * 视频播放。extras：url（本地文件，或播放地址，其 "#" 后为备用地址）、filename（标题）、
 * tv（直播）、cookie（作为请求头 Cookie 发送）；从详情页来时带观看历史 videolistbean，播放时记入历史。
 */
public class VideoViewDemo extends Activity implements View.OnClickListener {
	/** 正在显示的播放页，未打开时为 null */
	public static Context mContext;

	private VideoView mVideoView;
	private TextView tv_title;
	private ProgressBar pb_loading;
	private ImageView iv_play;
	/** 播放地址及备用地址 */
	private String[] paths;
	/**
	 * Index into paths of the address being played; it only grows, so once a backup is used the
	 * earlier ones are not retried.
	 */
	private int pathIndex = 0;
	private String cookie;
	private boolean isTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(getApplicationContext());
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_player);
		mVideoView = (VideoView) findViewById(R.id.vv_player);
		tv_title = (TextView) findViewById(R.id.tv_player_title);
		pb_loading = (ProgressBar) findViewById(R.id.pb_player_loading);
		iv_play = (ImageView) findViewById(R.id.iv_player_play);
		iv_play.setOnClickListener(this);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		cookie = intent.getStringExtra("cookie");
		isTv = intent.getBooleanExtra("tv", false);
		tv_title.setText(intent.getStringExtra("filename"));
		// A missing or empty address finishes at once; the return stops the rest of setup from
		// running on it.
		if (url == null || url.equals("")) {
			Toast.makeText(this, "未能获取到播放地址", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// a file on the device may hold "#" in its name; only a stream's address lists backups after "#"
		paths = new File(url).exists() ? new String[] { url } : url.split("#");
		// getExtras is not null here because the url extra was found above.
		saveHistory(intent.getExtras());

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pb_loading.setVisibility(View.GONE);
				mVideoView.start();
				iv_play.setImageResource(io.vov.vitamio.R.drawable.ic_stop_media);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion of a live stream reconnects on the same pathIndex rather than moving
				// to a backup.
				if (isTv) {
					// 直播流断开后重新连接
					play();
				} else {
					iv_play.setImageResource(io.vov.vitamio.R.drawable.ic_play_media);
				}
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// 有备用地址时换用备用地址
				if (pathIndex + 1 < paths.length) {
					// For example, "a#b" gives paths {a, b}: an error on a switches to b, and an
					// error on b then shows the failure toast and closes.
					pathIndex++;
					play();
				} else {
					Toast.makeText(VideoViewDemo.this, "播放失败", Toast.LENGTH_SHORT).show();
					finish();
				}
				return true;
			}
		});
		play();
	}

	private void play() {
		pb_loading.setVisibility(View.VISIBLE);
		String path = paths[pathIndex];
		// With a cookie the address goes through setVideoURI with a Cookie header; without one it
		// is passed as a plain path.
		if (cookie != null && !cookie.equals("")) {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", cookie);
			mVideoView.setVideoURI(Uri.parse(path), headers);
		} else {
			mVideoView.setVideoPath(path);
		}
		mVideoView.requestFocus();
	}

	/**
	 * 详情页传来的观看记录：已有则更新，没有则新增
	 */
	private void saveHistory(Bundle bundle) {
		VideoHListBean hData = (VideoHListBean) bundle
				.getSerializable(YouKuVideoInfoActivity.MY_HVIDEOBEAN);
		// Saves only when DBAdapter.isHasHData returns something other than 1 for this bean.
		if (hData != null && DBAdapter.isHasHData(this, hData) != 1) {
			try {
				App.getDataBase(this).saveOrUpdate(hData);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_player_play) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				iv_play.setImageResource(io.vov.vitamio.R.drawable.ic_play_media);
			} else {
				mVideoView.start();
				iv_play.setImageResource(io.vov.vitamio.R.drawable.ic_stop_media);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses playback and resets the button so the icon matches the paused
		// state on return.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			iv_play.setImageResource(io.vov.vitamio.R.drawable.ic_play_media);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
		// A newer player may already have set mContext in its own onCreate; clearing only when it
		// still points here keeps that reference.
		if (mContext == this) {
			mContext = null;
		}
	}
}
