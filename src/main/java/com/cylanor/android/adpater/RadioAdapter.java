/*
 * Binds RadioList rows into a ListView, reusing inflated rows through a holder kept in each row's
 * tag. Each row's cover is asked of an ImageLoaders owned by this adapter. It shows a cached
 * bitmap at once, or fills the ImageView later from its background loader after checking that the
 * recycled view still wants that address.
 */
package com.cylanor.android.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.android.been.RadioList;
import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.ykvideo.R;

import java.util.ArrayList;

/**
 * Rows of MyRadioListActivity: station name, the programme on air now and the cover image. It
 * reads the caller's list on every call, so notifyDataSetChanged() shows appended pages.
 */
public class RadioAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RadioList> list;
	private ListView listView;
	/**
	 * One loader per adapter, but its memory cache and thread pool are static, so they are shared
	 * with every other ImageLoaders.
	 */
	private ImageLoaders imageLoaders;

	public RadioAdapter(Context context, ArrayList<RadioList> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
		imageLoaders = new ImageLoaders(context);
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
		HolderView hv;
		if (convertView == null) {
			hv = new HolderView();
			// Inflated against the ListView from the constructor with attachToRoot false, so the
			// row's layout params fit that list but the row is not added to it.
			convertView = LayoutInflater.from(context).inflate(R.layout.radiolist_row, listView, false);
			hv.iv_cover = (ImageView) convertView.findViewById(R.id.radiolist_row_cover);
			hv.tv_name = (TextView) convertView.findViewById(R.id.radiolist_row_name);
			hv.tv_current = (TextView) convertView.findViewById(R.id.radiolist_row_current);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		RadioList item = list.get(position);
		hv.tv_name.setText(item.getName());
		hv.tv_current.setText("正在播放：" + item.getCurrentBroadcast());
		// Runs on every bind, recycled rows included, so the loader re-tags the ImageView with
		// this row's address; a late download for the row it showed before is then dropped.
		imageLoaders.DisplayImage(item.getCoverImage(), hv.iv_cover);
		return convertView;
	}

	class HolderView {
		ImageView iv_cover;
		TextView tv_name;
		TextView tv_current;
	}
}
