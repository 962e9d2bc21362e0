/*
 * Feeds a ListView from a list of maps shared with the caller. Each getView call reads the map at
 * that position and writes three of its values as text into a recycled row. The caller owns the
 * list; removeMap deletes from it, but notifyDataSetChanged must still be called for the ListView
 * to redraw.
 */
package com.cylanor.android.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanor.android.ykvideo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地视频列表：每行显示标题（键 "tilte"）、大小（"size"）和时长（"time"）
 */
public class LocalVideoAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, Object>> list;

	public LocalVideoAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * 从列表中移除一行
	 */
	public void removeMap(int position) {
		// Positions at or past the end are ignored; a negative position still reaches remove and
		// throws.
		if (position < list.size()) {
			list.remove(position);
		}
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
		// The id is the row position, so ids shift when a row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hv;
		// The holder is made only with a freshly inflated row and kept in its tag, so recycled
		// rows skip inflate and findViewById.
		if (convertView == null) {
			hv = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.media_local_video_item, parent, false);
			hv.tv_title = (TextView) convertView.findViewById(R.id.tv_local_title);
			hv.tv_size = (TextView) convertView.findViewById(R.id.tv_local_size);
			hv.tv_time = (TextView) convertView.findViewById(R.id.tv_local_time);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		HashMap<String, Object> map = list.get(position);
		// Each key must be spelled exactly as the list's maps use it. A missing key shows the text
		// "null", because String.valueOf of a null Object gives "null".
		hv.tv_title.setText(String.valueOf(map.get("tilte")));
		hv.tv_size.setText(String.valueOf(map.get("size")));
		hv.tv_time.setText(String.valueOf(map.get("time")));
		return convertView;
	}

	class HolderView {
		TextView tv_title;
		TextView tv_size;
		TextView tv_time;
	}
}
