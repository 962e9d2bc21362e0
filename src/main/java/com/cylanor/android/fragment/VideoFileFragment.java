/*
 * Lists the device's videos from the MediaStore video table and lets the user play, rename or
 * delete them. getVideo reads every row into the list of maps on the calling thread and posts
 * message 1 per row and message 4 at the end. The Handler then switches between the loading, empty
 * and list panels and binds the adapter to that list. Long-press actions change the file on disk
 * and its MediaStore row, then update or reload the list. onCreateView builds the view once per
 * instance and keeps rootView, and a broadcast receiver triggers reloads until onDestroy.
 */
package com.cylanor.android.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.adpater.LocalVideoAdapter;
import com.cylanor.android.file.util.MyUtil;
import com.cylanor.android.file.util.SotreSize;
import com.cylanor.android.util.FileUtil;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.VideoViewDemo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoFileFragment extends Fragment {
	public static final String ARG_PLANET_NUMBER = "planet_number";
	/**
	 * Each map has the keys "id" (Integer), "tilte", "url" (file path), "size", "time" and "image"
	 * (always null here). Click handlers and the Handler index it by list position, and getVideo
	 * replaces it with a new object on each load.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	LocalVideoAdapter adapter;
	DecimalFormat df;
	ListView lv_list;
	LinearLayout ll_nodata;
	LinearLayout ll_loading;
	LinearLayout ll_progress;
	TextView tv_first;
	/**
	 * Only used so that the first message 1 writes a log line.
	 */
	boolean isFrist = true;
	TextView tv_size;
	LoadVideoLocal loadVideoLocal;
	ContentResolver mContentResolver;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Kept across onCreateView calls so that inflation, listeners, the receiver and the first load
	 * happen once per fragment instance.
	 */
	View rootView;
	RefreshFileReceiver refreshReceiver;

	public VideoFileFragment() {

	}

	// 一个fragment方法 用来创建该fragment
	public static final Fragment newInstance(String key) {
		// 初始化 一个自定义的fragment实例对象
		Fragment fragment = new VideoFileFragment();
		// 设置参数
		Bundle bundle = new Bundle();
		// The value is stored under "key" in the fragment's arguments.
		bundle.putString("key", key);
		// 设置给该fragment对象
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the earlier view and its state are reused as they are.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_localvideofile,
					container, false);
			// The "Frist" preferences hold the "isfirst" flag that message 0 reads and sets.
			sp = getActivity().getSharedPreferences("Frist", Context.MODE_PRIVATE);
			editor = sp.edit();
			tv_first = (TextView) rootView.findViewById(R.id.tv_first);
			tv_size = (TextView) rootView.findViewById(R.id.tv_size);
			lv_list = (ListView) rootView.findViewById(R.id.lv_list);
			ll_nodata = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
			ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
			ll_progress = (LinearLayout) rootView
					.findViewById(R.id.ll_progress);
			df = new DecimalFormat("#.#");
			myView = LayoutInflater.from(getActivity()).inflate(
					R.layout.new_alert, null);
			// Message 0 is only queued here. loadVideoData then runs the query on this thread, so
			// messages 0, then 1 for each row, then 4 are handled in that order after this method
			// returns.
			handler.sendEmptyMessage(0);
			loadVideoData(false);
			lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the same list object the adapter was built over, and the
					// file path is passed to the player.
					String url = list.get(position).get("url").toString();
					Intent intent = new Intent(getActivity(), VideoViewDemo.class);
					intent.putExtra("url", url);
					intent.putExtra("filename", list.get(position).get("tilte").toString());
					startActivity(intent);
				}
			});
			lv_list.setOnItemLongClickListener(onItemLongClickListener);
			String sdStr = "";
			// The SD part is shown only below KitKat and only when storage is mounted. Otherwise
			// the text starts with the phone-storage part and its leading spaces.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				if (isExternalStorageAvailable()) {
					sdStr = "SD卡：可用" + SotreSize.getSDAvailableSize(getActivity())
							+ "/" + SotreSize.getSDTotalSize(getActivity());
				}
			}
			String phoneStr = "   手机存储：可用"
					+ SotreSize.getRomAvailableSize(getActivity()) + "/"
					+ SotreSize.getRomTotalSize(getActivity());
			tv_size.setText(sdStr + phoneStr);
			registerReceiver();
		}
		// A reused rootView can still be attached to its previous container. A view can have only
		// one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}

	/**
	 * 检查外存是否加载
	 */
	public boolean isExternalStorageAvailable() {
		// Only the fully mounted state counts, so read-only or removed storage returns false.
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Item index 0 means rename and index 1 means delete, which matches the which test
			// below.
			String[] caozuo = { "重命名", "删除" };
			final String url = list.get(position).get("url").toString();
			new AlertDialog.Builder(getActivity())
					.setTitle("文件提醒")
					.setItems(caozuo, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								File file = new File(url);
								modifyFileOrDir(file, position);
							} else {
								File file = new File(url);
								// mContentResolver is set by getVideo, so delete does nothing
								// until one load has run.
								if (mContentResolver != null) {
									if (FileUtil.deleteFile(file)) {
										Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT)
												.show();
										if (list != null && position < list.size()) {
											Uri uri = Uri.parse("content://media/external/video/media");
											// The stored Integer id is appended to the external
											// video URI to address the matching MediaStore row.
											Uri deleteIdUri = ContentUris.withAppendedId(uri, Integer.parseInt(list.get(position).get("id").toString()));
											mContentResolver.delete(deleteIdUri, null, null);
											if (adapter != null) {
												adapter.removeMap(position);
												adapter.notifyDataSetChanged();
											}
											// The whole list is queried again, so the old list and
											// adapter are replaced even after removeMap.
											loadVideoData(false);
										}
									} else {
										Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT)
												.show();
									}
								}
							}
						}
					}).setPositiveButton("取消", null).create().show();
			return true;
		}
	};

	private EditText myEditText;
	private View myView;

	/**
	 * 修改文件或目录
	 * 
	 * @param f_old
	 * @param position
	 */
	private void modifyFileOrDir(final File f_old, final int position) {
		// A fresh rename layout is inflated on each call, and myEditText is read later by the OK
		// listener.
		myView = LayoutInflater.from(getActivity()).inflate(R.layout.rename_alert, null);
		myEditText = (EditText) myView.findViewById(R.id.rename_edit);
		myEditText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		myEditText.setText(f_old.getName());
		DialogInterface.OnClickListener listenerFileEdit = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final String modName = myEditText.getText().toString();
				// The new name is kept in the same parent directory, so only the last path segment
				// changes.
				String pFile = f_old.getParentFile().getPath() + "/";
				final String newPath = pFile + modName;
				final File f_new = new File(newPath);
				// An existing target is refused. If the name is unchanged (for example "a.mp4"
				// kept as "a.mp4"), the file finds itself and the "名称未修改" toast is shown instead
				// of the clash message.
				if (f_new.exists()) {
					if (!modName.equals(f_old.getName())) {
						Toast.makeText(getActivity(),
								"指定文件'" + modName + "'与现有文件重名,请指定另一名称!", Toast.LENGTH_SHORT)
								.show();
					} else
						Toast.makeText(getActivity(), "名称未修改!", Toast.LENGTH_SHORT).show();
				} else {
					// A second confirmation dialog is shown, and renaming happens only on its
					// positive button.
					new AlertDialog.Builder(getActivity())
							.setTitle("注意")
							.setIcon(R.drawable.alert)
							.setMessage(
									"确定要修改"
											+ (f_old.isDirectory() ? "文件夹'"
													: "文件'") + f_old.getName()
											+ "'" + "名称为'" + modName + "'" + "吗?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Directories and files go through different path
											// checks in MyUtil. Only the file branch reloads the
											// list afterwards.
											if (f_old.isDirectory()) {
												if (MyUtil.checkDirPath(newPath)) {
													if (f_old.renameTo(f_new)) {
														Toast.makeText(getActivity(), "已修改!", Toast.LENGTH_SHORT).show();
														// The title is changed in the map in place, so the
														// row updates without a new query.
														if (position < list.size()) {
															list.get(position).put("tilte", modName);
															if (adapter != null)adapter.notifyDataSetChanged();
														}
														if (list != null && position < list.size()) {
															Uri uri = Uri.parse("content://media/external/video/media");
															Uri rowUri = ContentUris.withAppendedId(uri, Integer.parseInt(list.get(position).get("id").toString()));
															ContentValues values = new ContentValues();
															values.put(MediaStore.Files.FileColumns.TITLE, modName);
															String url = list.get(position).get("url").toString();
															// Example: url "/sdcard/DCIM/a.mp4" with modName
															// "b.mp4" stores "/sdcard/DCIM/b.mp4" in the DATA
															// column.
															values.put(MediaStore.Files.FileColumns.DATA, updateUrl(url, modName));
															mContentResolver.update(rowUri, values, null, null);
														}
													} else {
														Toast.makeText(getActivity(), "出错!", Toast.LENGTH_SHORT).show();
													}
												} else {
													Toast.makeText(getActivity(),
															"请输入正确的格式(不包含//)!",
															Toast.LENGTH_SHORT).show();
												}
											} else {
												if (MyUtil.checkFilePath(newPath)) {
													if (f_old.renameTo(f_new)) {
														Toast.makeText(getActivity(), "已修改!", Toast.LENGTH_SHORT).show();
														if (position < list.size()) {
															list.get(position).put("tilte", modName);
															if (adapter != null) adapter.notifyDataSetChanged();
														}
														if (list != null && position < list.size()) {
															Uri uri = Uri.parse("content://media/external/video/media");
															Uri rowUri = ContentUris.withAppendedId(uri, Integer.parseInt(list.get(position).get("id").toString()));
															ContentValues values = new ContentValues();
															values.put(MediaStore.Files.FileColumns.TITLE, modName);
															String url = list.get(position).get("url").toString();
															values.put(MediaStore.Files.FileColumns.DATA, updateUrl(url, modName));
															mContentResolver.update(rowUri, values, null, null);
														}
														// A new query replaces list and adapter with fresh
														// data from MediaStore.
														loadData();
													} else {
														Toast.makeText(getActivity(), "出错!", Toast.LENGTH_SHORT).show();
													}
												} else {
													Toast.makeText(getActivity(),
															"请输入正确的格式(不包含//)!",
															Toast.LENGTH_SHORT).show();
												}
											}
										}
									})
							.setNegativeButton("取消", 
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		};
		// The first button gets listenerFileEdit, which checks the name and opens the
		// confirmation. The second button only closes the dialog.
		AlertDialog renameDialog = new AlertDialog.Builder(getActivity()).create();
		renameDialog.setView(myView);
		renameDialog.setButton("确定", listenerFileEdit);
		renameDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		renameDialog.show();
	}

	/**
	 * Returns url with its last segment replaced by name. A null or empty url, or one ending in
	 * "/" (index+1 equals length), gives "". A url with no "/" gives index -1, so the result is
	 * just name.
	 */
	private String updateUrl(String url, String name) {
		if (url != null && url.length() > 0) {
			int index = url.lastIndexOf("/");
			if (index + 1 < url.length()) {
				url = url.substring(0, index + 1);
				url += name;
				return url;
			}
		}
		return "";
	}

	private class LoadVideoLocal extends Thread {
		@Override
		public void run() {
			// Runs the same query as loadData, but on this thread's own context, only while the
			// activity is not finishing.
			if (!getActivity().isFinishing()) {
				getVideo();
			}
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param isSendBoradCast
	 */
	public void loadVideoData(boolean isSendBoradCast) {
		// With true, a media rescan is requested first. KitKat and above scan the public DCIM
		// directory, and older versions broadcast MEDIA_MOUNTED for the external storage root. The
		// scan runs asynchronously, so the query that follows can miss files it has not indexed
		// yet.
		if (isSendBoradCast) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String[] paths = {Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath()};
				MediaScannerConnection.scanFile(getActivity(),
						paths, null, null);
			} else {
				getActivity().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
								.parse("file://"
										+ Environment
												.getExternalStorageDirectory())));
			}
			Log.i("RadioItent", "开始获取数据");
			loadData();
		} else {
			Log.i("RadioItent", "开始获取数据");
			loadData();
		}
	}

	private void loadData() {
		if (!getActivity().isFinishing()) {
			getVideo();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dropping the adapter makes the next message 1 build a new one and set it on the
		// ListView.
		adapter = null;
	}

	/**
	 * 得到视频文件
	 */
	private void getVideo() {
		// A new list object is assigned rather than the old one being cleared, so the adapter built
		// over the old list is dropped and the next message 1 builds one over this list.
		list = new ArrayList<HashMap<String, Object>>();
		adapter = null;
		Log.d("VideoFileFragment", "開始查詢");
		// Saved so the delete and rename handlers can change MediaStore rows later.
		mContentResolver = getActivity().getContentResolver();
		// A null projection returns all columns, sorted by the video table's default order.
		Cursor  cursor = mContentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			Log.d("VideoFileFragment", "查詢完成");
			int i = 0;
			// The finishing check here and the one after each row stop the scan early once the
			// activity is closing.
			while (cursor.moveToNext() && !getActivity().isFinishing()) {
				Log.d("VideoFileFragment", "開始遍歷第" + (i++) + "个");
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
				String tilte = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
				String url = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
				int duration = cursor
						.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
				long sizeBytes = cursor
						.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
				int modified = cursor
						.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
				CharSequence time = DateFormat.format(
						"yyyy-MM-dd kk:mm:ss",modified);
				// Bytes are converted to megabytes, then formatted with "#.#". For example,
				// 1,572,864 bytes gives 1.5 and "1.5M", and 5,242,880 bytes gives 5.0 and "5M".
				float size = (sizeBytes / 1024f) / 1024;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("tilte", tilte);
				map.put("url", url);
				map.put("size", df.format(size) + "M");
				// DURATION is read as milliseconds and formatted by getTimeFromInt. For example,
				// 65,000 gives "时长:01:05".
				map.put("time", "时长:" + getTimeFromInt(duration));
				map.put("image", null);
				list.add(map);
				// One message is sent per row, so the list grows on screen while the rows are
				// handled.
				handler.sendEmptyMessage(1);
				if (getActivity().isFinishing()) {
					break;
				}
			}
			cursor.close();
			// Message 4 marks the end of the load. If the cursor is null, neither 1 nor 4 is sent
			// and the panels stay as message 0 left them.
			handler.sendEmptyMessage(4);
		}
	}

	public String getTimeFromInt(int time) {
		if (time <= 0) {
			return "00:00";
		} else {
			String f, s;
			// minutes holds whole minutes and is not capped at 60. For example, 3,725,000 ms
			// gives "62:05". Zero or negative durations give "00:00".
			int minutes = time / 1000 / 60;
			// Whole seconds beyond the last full minute. Each part is padded to two digits below
			// 10.
			int seconds = (time / 1000) % 60;
			if (minutes >= 10)
				f = String.valueOf(minutes);
			else
				f = "0" + String.valueOf(minutes);
			if (seconds >= 10)
				s = String.valueOf(seconds);
			else
				s = "0" + String.valueOf(seconds);
			return f + ":" + s;
		}
	}

	/**
	 * Created on the thread that builds the fragment, so its messages are handled there in the
	 * order they were sent. Message 0 starts loading, 1 shows progress per row, 4 ends a load and
	 * 3 reloads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ll_loading.setVisibility(View.VISIBLE);
				ll_nodata.setVisibility(View.GONE);
				lv_list.setVisibility(View.GONE);
				// The first-run hint appears only while "isfirst" is unset, and it is then stored
				// as true so later loads hide it.
				if (!sp.getBoolean("isfirst", false)) {
					tv_first.setVisibility(View.VISIBLE);
					editor.putBoolean("isfirst", true);
					editor.commit();
				}else {
					tv_first.setVisibility(View.GONE);
				}
				break;
			case 1:
				// The fragment may be detached by the time a queued message runs, so nothing is
				// touched then.
				if (getActivity() == null || getActivity().isFinishing()) {
					break;
				}
				if (isFrist) {
					isFrist = false;
					Log.d("RadioItent", "扫描完成");
				}
				tv_first.setVisibility(View.GONE);
				ll_progress.setVisibility(View.VISIBLE);
				if (list.size() > 0) {
					ll_nodata.setVisibility(View.GONE);
					ll_loading.setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
					// The adapter is null after each getVideo or onStop. In that case a new one is
					// bound to the current list object; otherwise the existing one is refreshed.
					if (adapter == null) {
						adapter = new LocalVideoAdapter(getActivity(), list);
						lv_list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					ll_loading.setVisibility(View.GONE);
					tv_first.setVisibility(View.GONE);
					ll_nodata.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
				}
				break;
			case 4: {
				// The progress bar is hidden only here, at the end of a load, and the list or the
				// empty panel is chosen by the final size.
				ll_progress.setVisibility(View.GONE);
				if (list.size() > 0) {
					ll_nodata.setVisibility(View.GONE);
					ll_loading.setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
				} else {
					ll_loading.setVisibility(View.GONE);
					tv_first.setVisibility(View.GONE);
					ll_nodata.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
				}
			}
				break;
			case 3:
				if (getActivity() == null || getActivity().isFinishing()) {
					break;
				}
				// getVideo itself posts message 1 per row and message 4 at the end. The extra 1
				// refreshes the panels even when there are no rows.
				getVideo();
				handler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any broadcast with the action "com.file.refresh.rereceiver" makes the list reload. The
	 * receiver is registered with the kept rootView, once per fragment, and unregistered in
	 * onDestroy.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.file.refresh.rereceiver");
		refreshReceiver = new RefreshFileReceiver();
		// The activity's context is used, so the receiver must be removed through the same
		// activity.
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}

	private void unRegisterReceiver() {
		// The check prevents a call with a null receiver if registration never ran.
		if (refreshReceiver != null)
			getActivity().unregisterReceiver(refreshReceiver);
	}

	private class RefreshFileReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
			// A refresh broadcast reloads without a rescan, so it only picks up rows MediaStore
			// already has.
			loadVideoData(false);
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the receiver here pairs with the single registration made in onCreateView.
		unRegisterReceiver();
	}
}
