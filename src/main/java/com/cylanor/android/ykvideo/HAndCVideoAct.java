/*
 * Lists either viewing history or favourites from DBAdapter, chosen once by the ishistory extra.
 * loadData rebuilds the shared list of row maps from the database on every resume and after each
 * delete; HCAdapter draws rows from that list, and the click handlers read the same list by
 * position to open details in YouKuVideoInfoActivity or to delete the stored bean behind a row.
 * The empty hint and clear button are toggled from the list size after each load.
 */
package com.cylanor.android.ykvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.StatusBarUtils;
import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.VideoCListBean;
import com.cylanor.ykvideo.database.VideoHListBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 观看历史（extra ishistory 为 true）或我的收藏。点一项打开视频详情，长按删除一项，
 * “清空”删除全部；没有记录时显示提示。
 */
public class HAndCVideoAct extends Activity implements View.OnClickListener {

	private boolean isHistory;
	private ListView lv_list;
	private TextView tv_empty;
	private Button btn_clear;
	/**
	 * Row maps shared by the activity and HCAdapter; each holds the database bean under "bean",
	 * the detail fields, and a display line under "info".
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private HCAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.top_bg);
		setContentView(R.layout.core_act_hcvideo);
		// Defaults to false, so an intent without the extra shows favourites.
		isHistory = getIntent().getBooleanExtra("ishistory", false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(isHistory ? "观看历史" : "我的收藏");

		lv_list = (ListView) findViewById(R.id.hc_list);
		tv_empty = (TextView) findViewById(R.id.hc_empty);
		btn_clear = (Button) findViewById(R.id.hc_clear);
		tv_empty.setText(isHistory ? "暂无观看历史" : "暂无收藏");
		btn_clear.setOnClickListener(this);
		adapter = new HCAdapter(this);
		// The adapter is attached empty; rows first appear when onResume calls loadData after
		// onCreate.
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter counts, so it matches the tapped row.
				HashMap<String, Object> item = list.get(position);
				Intent intent = new Intent(HAndCVideoAct.this, YouKuVideoInfoActivity.class);
				intent.putExtra("id", (String) item.get("videoid"));
				intent.putExtra("name", (String) item.get("name"));
				intent.putExtra("score", (String) item.get("score"));
				intent.putExtra("released", (String) item.get("released"));
				intent.putExtra("published", (String) item.get("published"));
				intent.putExtra("episode_count", (String) item.get("episode_count"));
				intent.putExtra("episode_updated", (String) item.get("episode_updated"));
				intent.putExtra("poster", (String) item.get("poster"));
				// video_type was put in as an int and so is boxed as Integer, which this cast
				// unboxes for the extra.
				intent.putExtra("headcurrIndex", (Integer) item.get("video_type"));
				intent.putExtra("view_count", (String) item.get("view_count"));
				startActivity(intent);
			}
		});
		lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(HAndCVideoAct.this).setTitle("删除")
						.setMessage("是否删除《" + list.get(position).get("name") + "》？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The bean's type depends on which branch of loadData built the
								// row, which is why the cast follows isHistory.
								Object bean = list.get(position).get("bean");
								if (isHistory) {
									DBAdapter.delVideoHListBean(HAndCVideoAct.this, (VideoHListBean) bean);
								} else {
									DBAdapter.delVideoCListBean(HAndCVideoAct.this, (VideoCListBean) bean);
								}
								// Reload from the database so the list, adapter and empty state
								// match what is now stored.
								loadData();
							}
						}).setNegativeButton("取消", null).create().show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the details.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从详情页回来时记录可能已变，每次都重新读取
		loadData();
	}

	private void loadData() {
		// Cleared first so a reload replaces the rows instead of appending duplicates.
		list.clear();
		if (isHistory) {
			for (VideoHListBean b : DBAdapter.getVideoHListDatas(this)) {
				// The history line shows playFlag plus one, so a stored playFlag of 0 reads
				// "看到第1集" and 4 reads "看到第5集".
				list.add(toMap(b, b.getVideoid(), b.getName(), b.getScore(), b.getReleased(),
						b.getPublished(), b.getEpisode_count(), b.getEpisode_updated(), b.getPoster(),
						b.getVideo_type(), b.getView_count(), "看到第" + (b.getPlayFlag() + 1) + "集"));
			}
		} else {
			for (VideoCListBean b : DBAdapter.getVideoCListDatas(this)) {
				list.add(toMap(b, b.getVideoid(), b.getName(), b.getScore(), b.getReleased(),
						b.getPublished(), b.getEpisode_count(), b.getEpisode_updated(), b.getPoster(),
						b.getVideo_type(), b.getView_count(), "收藏于 " + b.getCreatTime()));
			}
		}
		// Notify only after the list is fully rebuilt, since the adapter reads this same list
		// object.
		adapter.notifyDataSetChanged();
		// Exactly one of the empty hint and the clear button is visible: the hint for no rows, the
		// button otherwise.
		tv_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		btn_clear.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Flattens a history or favourite bean into one row map, so both kinds share the adapter and
	 * click handlers; the bean is kept so it can be deleted later.
	 */
	private HashMap<String, Object> toMap(Object bean, String videoid, String name, String score,
			String released, String published, String episode_count, String episode_updated,
			String poster, int video_type, String view_count, String info) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("bean", bean);
		map.put("videoid", videoid);
		map.put("name", name);
		map.put("score", score);
		map.put("released", released);
		map.put("published", published);
		map.put("episode_count", episode_count);
		map.put("episode_updated", episode_updated);
		map.put("poster", poster);
		map.put("video_type", video_type);
		map.put("view_count", view_count);
		map.put("info", info);
		return map;
	}

	@Override
	public void onClick(View v) {
		// Deletes every record of the current kind only after the user confirms, then reloads to
		// show the empty state.
		if (v.getId() == R.id.hc_clear) {
			new AlertDialog.Builder(this).setTitle("清空")
					.setMessage(isHistory ? "是否清空所有观看历史？" : "是否清空所有收藏？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (isHistory) {
								DBAdapter.delAllHistory(HAndCVideoAct.this);
							} else {
								DBAdapter.delAllCollect(HAndCVideoAct.this);
							}
							loadData();
						}
					}).setNegativeButton("取消", null).create().show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class HCAdapter extends BaseAdapter {
		private Context context;
		private ImageLoaders imageLoader;

		HCAdapter(Context context) {
			this.context = context;
			imageLoader = new ImageLoaders(context, R.drawable.load_image);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			// A recycled row already carries its ViewHolder in the tag, so the view lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.core_item_hcvideo, null);
				h.iv_poster = (ImageView) convertView.findViewById(R.id.hc_poster);
				h.tv_name = (TextView) convertView.findViewById(R.id.hc_name);
				h.tv_info = (TextView) convertView.findViewById(R.id.hc_info);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = list.get(position);
			imageLoader.DisplayImage((String) item.get("poster"), h.iv_poster);
			// Each bind sets the name and info text again, so a recycled row does not keep the
			// previous row's text.
			h.tv_name.setText((String) item.get("name"));
			h.tv_info.setText((String) item.get("info"));
			return convertView;
		}

		class ViewHolder {
			ImageView iv_poster;
			TextView tv_name;
			TextView tv_info;
		}
	}
}
