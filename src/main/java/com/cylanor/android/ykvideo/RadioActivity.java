/*
 * Shows radio channels in a grid. onCreate first parses the channel JSON cached in the
 * "wnbfqradio" preferences under "radio" and shows it right away, then starts AysncLoading to
 * fetch the list again from the network. The thread talks to the UI only through handler messages:
 * 0 asks for the loading panel, 1 carries the parsed list, and 2 reports failure. A tap on a
 * channel opens MyRadioListActivity with the channel's id and name, and a tap on the error panel
 * starts another fetch.
 */
package com.cylanor.android.ykvideo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanor.android.been.RadioTheme;
import com.cylanor.android.file.util.StatusBarUtils;
import com.cylanor.android.util.Network;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RadioActivity extends Activity {

	View rootView;
	GridView gridview;

	LinearLayout ll_loading;
	LinearLayout ll_error;

	/**
	 * The adapter and the click listener read this list. It is set from the cache in onCreate and
	 * replaced by message 1 on the UI thread.
	 */
	ArrayList<RadioTheme> radioThemes;

	String url = "http://api.iting360.com:8080/audible-book/service/audioBooks/getChannels?appKey=YOUR_APP_KEY&ver=1.1.31&market=k-update&alias=rd_type";

	public static final String ARG_PLANET_NUMBER = "planet_number";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		StatusBarUtils.setWindowStatusBarColor(RadioActivity.this, R.color.top_bg);
		rootView = LayoutInflater.from(this).inflate(R.layout.fragment_radio,
				null);

		setContentView(rootView);
		gridview = (GridView) rootView.findViewById(R.id.gridview);
		ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		ll_error = (LinearLayout) rootView.findViewById(R.id.ll_error);

		// sp and editor must exist before AysncLoading starts, because the thread commits the
		// fetched JSON through editor.
		sp = this.getSharedPreferences("wnbfqradio", this.MODE_PRIVATE);
		editor = sp.edit();
		String http_json = sp.getString("radio", "");
		// With an empty cache the panels keep their layout state, and the thread's message 0
		// decides whether the loading panel shows.
		if (http_json != null && !http_json.equals("")) {
			radioThemes = jieXiRadioThreme(http_json);

			ll_loading.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			ll_error.setVisibility(View.GONE);

			// A non-empty cached list sets hasData, so message 0 leaves this grid visible instead
			// of covering it with the loading panel while the refresh runs.
			if (radioThemes != null && radioThemes.size() > 0) {
				hasData = true;
				gridview.setAdapter(new SimAdaperter());
			} else {
				ll_loading.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
			}
		}
		initActionBar("广播电台");
		// The fetch starts only after the cached list is on screen, so a slow or failed network
		// call never delays showing what was cached.
		new AysncLoading().start();
		setStup();

	}

	/**
	 * Only onCreate sets this, and only when the cache parsed to at least one channel. The handler
	 * reads it but never changes it.
	 */
	private boolean hasData = false;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar(String title) {
		ActionBar mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(title);

	}

	private void setStup() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Ignores any position outside the current list, so a tap can never index past its
				// end.
				if (radioThemes.size() > position) {
					Intent intent = new Intent(RadioActivity.this,
							MyRadioListActivity.class);
					intent.putExtra("channelId", radioThemes.get(position).getId());
					intent.putExtra("name", radioThemes.get(position).getName());
					startActivity(intent);
				}

			}

		});

		// Each tap on the error panel starts a new, independent AysncLoading thread.
		ll_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AysncLoading().start();

			}
		});
	}

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * The handler is bound to the thread that builds the activity, so every case below runs on the
	 * UI thread and may touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(!hasData){
					ll_loading.setVisibility(View.VISIBLE);
					gridview.setVisibility(View.GONE);
					ll_error.setVisibility(View.GONE);
				}
				break;
			case 1:
				// The fresh list is handed over here so that the grid's adapter reads it only on
				// this thread.
				radioThemes = (ArrayList<RadioTheme>) msg.obj;
				ll_loading.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				ll_error.setVisibility(View.GONE);

				// A null or empty list is treated as a failure, and the error panel replaces the
				// grid.
				if (radioThemes == null || radioThemes.size() <= 0) {
					ll_loading.setVisibility(View.GONE);
					gridview.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);

				} else {
					gridview.setAdapter(new SimAdaperter());
				}
				break;
			// Sent when no response stream came back or when the parse returned null.
			case 2:
				ll_loading.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Stores the raw text, when it holds channels, so the next start can show it from the cache.
	 * The parsed list goes to the handler with message 1.
	 */
	private class AysncLoading extends Thread {

		@Override
		public void run() {
			// Message 0 goes out before the request, so the loading panel shows only while the
			// network call is running.
			handler.sendEmptyMessage(0);
			Message msg = new Message();
			InputStream inputStream = Network.getResponse(url);
			// A null stream means the request failed, so the thread reports message 2 and stops.
			if (inputStream == null) {
				msg.what = 2;
				handler.sendMessage(msg);
				return;
			}

			// themes starts as the list already shown. If reading the stream throws, this list is
			// sent back unchanged: a cached list of 5 channels is re-sent as the same 5.
			ArrayList<RadioTheme> themes = radioThemes;
			try {
				String json = Network.inputStreamTOString(inputStream, "utf-8");
				themes = jieXiRadioThreme(json);
				// Only a response that parses to at least one channel is cached, so an empty or
				// malformed reply never overwrites a good cache.
				if (json != null && themes.size() > 0) {
					editor.putString("radio", json);
					editor.commit();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// themes is null only when the JSON text was null, and that case is reported as a
			// failure.
			if (themes != null) {
				msg.what = 1;
				msg.obj = themes;
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				handler.sendMessage(msg);
			}

		}
	};

	/**
	 * Returns null only for null input. It expects an object whose "channel" object holds a
	 * "channel" array. A JSONException stops the loop but keeps the items already built: if the
	 * third item's "leaf" is not a boolean, the first two come back. A missing "channel" key gives
	 * an empty list.
	 */
	public ArrayList<RadioTheme> jieXiRadioThreme(String json) {
		if (json == null)
			return null;
		ArrayList<RadioTheme> datas = new ArrayList<RadioTheme>();

		try {
			JSONObject jsonObjectAll = (JSONObject) new JSONTokener(json)
					.nextValue();
			JSONObject channel = jsonObjectAll.getJSONObject("channel");
			JSONArray dataJsonArray = channel.getJSONArray("channel");
			JSONObject object_item = null;

			for (int i = 0; i < dataJsonArray.length(); i++) {
				RadioTheme data = new RadioTheme();
				object_item = (JSONObject) dataJsonArray.opt(i);

				// Every key is optional, and a missing key leaves that RadioTheme field at its
				// default.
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

				datas.add(data);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * Icons are picked by grid position, not by channel, so the same slot always shows the same
	 * icon.
	 */
	private int[] imageView = { R.drawable.icon_radio_1, R.drawable.icon_radio_2,
			R.drawable.icon_radio_3, R.drawable.icon_radio_4, R.drawable.icon_radio_5,
			R.drawable.icon_radio_6, R.drawable.icon_radio_7, R.drawable.icon_radio_8,
			R.drawable.icon_radio_9, R.drawable.icon_radio_10, R.drawable.icon_radio_11,
			R.drawable.icon_radio_12, R.drawable.icon_radio_13, R.drawable.icon_radio_14 };

	class SimAdaperter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is attached only after radioThemes was checked to be non-empty, so this
			// count is never taken on null.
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
			// Inflates the item view once and stores its views in a holder tag, so recycled views
			// skip findViewById.
			if (convertView == null) {
				v = new HolderView();
				convertView = LayoutInflater.from(RadioActivity.this).inflate(
						R.layout.gridview_items, null);
				v.tv = (TextView) convertView.findViewById(R.id.tv_text);
				v.ig = (ImageView) convertView.findViewById(R.id.iv_image);
				convertView.setTag(v);
			} else {
				v = (HolderView) convertView.getTag();
			}

			// Positions beyond the icon list reuse the last icon
			if (imageView.length > position) {
				v.ig.setImageResource(imageView[position]);
			} else {
				v.ig.setImageResource(imageView[imageView.length - 1]);
			}
			v.tv.setText(radioThemes.get(position).getName());

			return convertView;
		}

		class HolderView {
			ImageView ig;
			TextView tv;
		}
	}

}
