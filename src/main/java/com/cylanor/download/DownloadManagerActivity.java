/*
 * Lists every download row stored in the database and keeps the list current by polling. onResume
 * posts a message; the handler reloads all rows and, while any row is waiting or downloading,
 * posts itself again a second later; onPause removes the pending message. The list and the adapter
 * share the items list, which loadData rebuilds in place. A tap plays a finished item's local file
 * in VideoViewDemo. A long press asks for confirmation, then stops the service's transfer, deletes
 * the row and the file, and reloads.
 */
package com.cylanor.download;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.util.FileUtil;
import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.VideoViewDemo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：列出数据库中的下载项，下载中每秒刷新；点击已完成的项播放，长按删除（连同文件）。
 */
public class DownloadManagerActivity extends Activity {
	private ListView lv_download;
	private TextView tv_empty;
	/**
	 * Rebuilt in place by loadData and read by the adapter and both click listeners, so list
	 * positions index it directly.
	 */
	private ArrayList<DownloadMovieItem> items = new ArrayList<DownloadMovieItem>();
	private DownloadAdapter adapter;
	private ImageLoaders imageLoader;

	/**
	 * Every message, whatever its what value, triggers a full reload. Polling stops by itself once
	 * no row is WAITING or DOWNLOADING, for example when the last item reaches FINISHED or FAILED.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadData();
			// 还有等待或正在下载的项时一秒后再刷新
			for (DownloadMovieItem d : items) {
				if (d.getDownloadState() == DownloadMovieItem.STATE_WAITING
						|| d.getDownloadState() == DownloadMovieItem.STATE_DOWNLOADING) {
					sendEmptyMessageDelayed(0, 1000);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_download_manager);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("下载管理");
		actionBar.setDisplayHomeAsUpEnabled(true);
		lv_download = (ListView) findViewById(R.id.lv_download);
		tv_empty = (TextView) findViewById(R.id.tv_download_empty);
		lv_download.setEmptyView(tv_empty);
		imageLoader = new ImageLoaders(this, R.drawable.load_image);
		adapter = new DownloadAdapter();
		lv_download.setAdapter(adapter);
		lv_download.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DownloadMovieItem d = items.get(position);
				if (d.getDownloadState() == DownloadMovieItem.STATE_FINISHED) {
					Intent intent = new Intent(DownloadManagerActivity.this, VideoViewDemo.class);
					intent.putExtra("url", d.getFilePath());
					intent.putExtra("filename", d.getMovieName());
					startActivity(intent);
				} else {
					Toast.makeText(DownloadManagerActivity.this, "下载完成后才能播放",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		lv_download.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final DownloadMovieItem d = items.get(position);
				new AlertDialog.Builder(DownloadManagerActivity.this).setTitle("删除")
						.setMessage("确定删除'" + d.getMovieName() + "'及其文件吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								delete(d);
							}
						}).setNegativeButton("取消", null).create().show();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a reload at once; the handler then keeps polling while downloads are pending.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the queued refresh so no reload runs while the screen is hidden; onResume restarts
		// the loop.
		handler.removeMessages(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadData() {
		items.clear();
		try {
			// On a database error the list stays empty and the adapter is still notified, so the
			// empty view shows.
			List<DownloadMovieItem> list = App.getDataBase(this).findAll(DownloadMovieItem.class);
			if (list != null) {
				items.addAll(list);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private void delete(DownloadMovieItem d) {
		// Asks the service to stop first; if this url is the one being downloaded, its loop breaks
		// and deletes its partial file instead of writing on.
		DownloadService.cancel(d.getDownloadUrl());
		try {
			// Rows are matched by downloadUrl, the same key the service uses for its updates.
			App.getDataBase(this).delete(DownloadMovieItem.class,
					WhereBuilder.b("downloadUrl", "=", d.getDownloadUrl()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (d.getFilePath() != null) {
			File file = new File(d.getFilePath());
			if (file.exists()) {
				FileUtil.deleteFile(file);
			}
		}
		Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
		// Reloads right away instead of waiting for the next poll, which may not be scheduled.
		loadData();
	}

	/**
	 * Any state other than the three named ones, including WAITING, shows as waiting. Only
	 * DOWNLOADING adds the percentage, for example "正在下载 42%".
	 */
	private String getStateText(DownloadMovieItem d) {
		switch (d.getDownloadState()) {
		case DownloadMovieItem.STATE_DOWNLOADING:
			return "正在下载 " + d.getPercentage() + "%";
		case DownloadMovieItem.STATE_FAILED:
			return "下载失败";
		case DownloadMovieItem.STATE_FINISHED:
			return "下载完成";
		default:
			return "等待下载";
		}
	}

	private class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView hv;
			// A recycled row keeps its HolderView in the tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				hv = new HolderView();
				convertView = LayoutInflater.from(DownloadManagerActivity.this).inflate(
						R.layout.media_download_item, parent, false);
				hv.iv_poster = (ImageView) convertView.findViewById(R.id.iv_download_poster);
				hv.tv_name = (TextView) convertView.findViewById(R.id.tv_download_name);
				hv.tv_state = (TextView) convertView.findViewById(R.id.tv_download_state);
				hv.pb_download = (ProgressBar) convertView.findViewById(R.id.pb_download);
				convertView.setTag(hv);
			} else {
				hv = (HolderView) convertView.getTag();
			}
			DownloadMovieItem d = items.get(position);
			hv.tv_name.setText(d.getMovieName());
			String size = d.getFileSize();
			// The size is appended only when known, giving for example "下载完成  12.5M"; a null or
			// empty size leaves the state text alone.
			hv.tv_state.setText(getStateText(d)
					+ (size == null || size.equals("") ? "" : "  " + size));
			hv.pb_download.setProgress(d.getPercentage());
			// A row without a poster path gets the placeholder explicitly, since a recycled view
			// may still show another item's poster.
			if (d.getMovieHeadImagePath() == null) {
				hv.iv_poster.setImageResource(R.drawable.load_image);
			} else {
				imageLoader.DisplayImage(d.getMovieHeadImagePath(), hv.iv_poster);
			}
			return convertView;
		}

		class HolderView {
			ImageView iv_poster;
			TextView tv_name;
			TextView tv_state;
			ProgressBar pb_download;
		}
	}
}
