/*
 * Shows a grid of radio channel categories. On first view creation, JSON cached in preferences is
 * parsed and shown at once; then AysncLoading fetches fresh JSON, parses it with jieXiRadioThreme,
 * caches it when at least one channel was parsed, and posts the outcome to handler. Handler codes
 * are 0 to start loading, 1 when a list arrived, 2 when there was no response and 3 when parsing
 * gave null. Tapping a tile opens MyRadioListActivity with that channel's id and name, and tapping
 * the error view starts the fetch again.
 */
package com.cylanor.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanor.android.been.RadioTheme;
import com.cylanor.android.util.Network;
import com.cylanor.android.ykvideo.MyRadioListActivity;
import com.cylanor.android.ykvideo.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RadioFragment extends Fragment {
	public static final String ARG_PLANET_NUMBER = "planet_number";
	private SharedPreferences.Editor editor;
	LinearLayout ll_loading,ll_error;
	GridView gridview;
	View rootView;
	String url="http://api.iting360.com:8080/audible-book/service/audioBooks/getChannels?" +
	"appKey=audibleBook&ver=1.1.31&market=k-update&alias=rd_type";
	private boolean hasData=false;
	ArrayList<RadioTheme> radioThemes;
	/**
	 * Icons are assigned by grid position; the array holds 14, and positions past the end reuse
	 * the last one.
	 */
	private int[] imageView={
			R.drawable.icon_radio_1,
			R.drawable.icon_radio_2,
			R.drawable.icon_radio_3,
			R.drawable.icon_radio_4,
			R.drawable.icon_radio_5,
			R.drawable.icon_radio_6,
			R.drawable.icon_radio_7,
			R.drawable.icon_radio_8,
			R.drawable.icon_radio_9,
			R.drawable.icon_radio_10,
			R.drawable.icon_radio_11,
			R.drawable.icon_radio_12,
			R.drawable.icon_radio_13,
			R.drawable.icon_radio_14
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rootView is kept, so the cached-data display and the network refresh run only on the
		// first view creation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_radio, null);
			gridview=(GridView) rootView.findViewById(R.id.gridview);
			ll_loading=(LinearLayout) rootView.findViewById(R.id.ll_loading);
			ll_error=(LinearLayout) rootView.findViewById(R.id.ll_error);
			sp=getActivity().getSharedPreferences("wnbfqradio",
					Context.MODE_PRIVATE);
			editor = sp.edit();
			String jsonData = sp.getString("radio", "");
			// hasData is set only when the cached JSON yields a non-empty list; it stops message 0
			// from replacing the grid with the loading view during the refresh.
			if (jsonData != null && !jsonData.equals("")) {
				radioThemes=jieXiRadioThreme(jsonData);
				ll_loading.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				ll_error.setVisibility(View.GONE);
				if (radioThemes!=null&&radioThemes.size()>0) {
					hasData=true;
					gridview.setAdapter(new SimAdaperter());
				}else{
					ll_loading.setVisibility(View.GONE);
					gridview.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
				}
			}
			new AysncLoading().start();
			setStup();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	private SharedPreferences sp;
	public static final Fragment newInstance(String key){
		Fragment fragment=new RadioFragment();
		Bundle bundle=new Bundle();
		bundle.putString("key", key);
		fragment.setArguments(bundle);
		return fragment;
	}
	private void setStup() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Guards against a tap on a position that the current list no longer covers.
				if (radioThemes.size()>position) {
					Intent intent=new Intent(getActivity(), MyRadioListActivity.class);
					intent.putExtra("channelId", radioThemes.get(position).getId());
					intent.putExtra("name", radioThemes.get(position).getName());
					startActivity(intent);
				}
			}
		});
		ll_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AysncLoading().start();
			}
		});
	}
	private class AysncLoading extends Thread{
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			Message msg =new Message();
			InputStream inputStream = Network.getResponse(url);
			if (inputStream == null) {
				msg.what = 2;
				handler.sendMessage(msg);
			}else{
				// themes starts as the current list, so if reading the stream throws before
				// parsing, the old list is posted again. If the conversion returns null, the
				// parser returns null, the size call throws, the catch absorbs it and message 3 is
				// sent.
				ArrayList<RadioTheme> themes = radioThemes;
				try {
					String data=Network.inputStreamTOString(inputStream,"utf-8");
					themes=jieXiRadioThreme(data);
					if (data!=null && themes.size()>0) {
						//缓存频道数据
						editor.putString("radio", data);
						editor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (themes!=null) {
					msg.what = 1;
					msg.obj = themes;
					handler.sendMessage(msg);
				}else{
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		}
		
	}
	/**
	 * Expects {"channel":{"channel":[...]}}. Missing keys leave a field unset, and a JSONException
	 * stops the loop but keeps the items already added. The method returns null only for null
	 * input; otherwise it returns a list, possibly empty.
	 */
	public ArrayList<RadioTheme> jieXiRadioThreme(String str) {
		if (str == null) {
			return null;
		}
		ArrayList<RadioTheme> themes = new ArrayList<RadioTheme>();
		try {
			JSONObject jsonObjectAll = (JSONObject) new JSONTokener(str)
					.nextValue();
			JSONObject channel = jsonObjectAll.getJSONObject("channel");
			JSONArray array_json = channel.getJSONArray("channel");
			for (int i = 0; i < array_json.length(); i++) {
				RadioTheme data = new RadioTheme();
				JSONObject object_item = (JSONObject) array_json.opt(i);
				if (object_item.has("id")) {
					data.setId(object_item.getString("id"));
				}
				if (object_item.has("name")) {
					data.setName(object_item.getString("name"));
				}
				if (object_item.has("description")) {
					data.setDescription(object_item.getString("description"));
				}
				if (object_item.has("leaf")) {
					data.setLeaf(object_item.getBoolean("leaf"));
				}
				if (object_item.has("status")) {
					data.setStatus(object_item.getString("status"));
				}
				if (object_item.has("showOrder")) {
					data.setStatus(object_item.getString("showOrder"));
				}
				if (object_item.has("havelLabel")) {
					data.setHavelLabel(object_item.getBoolean("havelLabel"));
				}
				themes.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return themes;
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!hasData) {
					ll_loading.setVisibility(View.VISIBLE);
					gridview.setVisibility(View.GONE);
					ll_error.setVisibility(View.GONE);
				}
				break;
			case 1:
				// An empty list replaces the current one and shows the error view, which the user
				// can tap to retry.
				radioThemes = (ArrayList<RadioTheme>) msg.obj;
				ll_loading.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				ll_error.setVisibility(View.GONE);
				if (radioThemes!=null&&radioThemes.size()>0) {
					gridview.setAdapter(new SimAdaperter());
				}else{
					ll_loading.setVisibility(View.GONE);
					gridview.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				ll_loading.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				break;
			case 3:
				ll_loading.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	/**
	 * getItem returns the position rather than the theme, and getCount reads radioThemes each
	 * time, so a list swapped in by message 1 is followed once a new adapter is set.
	 */
	class SimAdaperter extends BaseAdapter {
		@Override
		public int getCount() {
			return radioThemes.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView v;
			// Recycled rows reuse the holder stored in the tag, which avoids repeated findViewById
			// calls.
			if (convertView == null) {
				v = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gridview_items, null);
				v.tv=(TextView) convertView.findViewById(R.id.tv_text);
				v.ig=(ImageView) convertView.findViewById(R.id.iv_image);
				convertView.setTag(v);
			} else {
				v = (HolderView) convertView.getTag();
			}
			if (imageView.length>position) {
				v.ig.setImageResource(imageView[position]);
			}else{
				v.ig.setImageResource(imageView[imageView.length-1]);
			}
			v.tv.setText(radioThemes.get(position).getName());
			return convertView;
		}
		class HolderView {
			TextView tv;
			ImageView ig;
		}
	}
}
