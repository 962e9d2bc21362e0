/*
 * Shows a paged list of radio stations for one channel, fetched as JSON from a web service
 * pageSize (20) at a time. The first page is fetched on GetRadioListThread and parsed on the UI
 * thread by handler. Pulling down reloads page 1 through an AsyncTask. Scrolling to the footer
 * calls loadMoreData, whose thread posts each later page to mHandler to be appended. mCurPage and
 * pageCount are shared by all three paths and decide whether the load-more footer stays attached,
 * and tapping a row starts MediaPlayerRadio1 with the whole list and the tapped index.
 */
package com.cylanor.android.ykvideo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cylanor.android.adpater.RadioAdapter;
import com.cylanor.android.been.RadioList;
import com.cylanor.android.file.util.MyListView;
import com.cylanor.android.file.util.StatusBarUtils;
import com.cylanor.android.util.Network;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRadioListActivity extends Activity {
	private LinearLayout ll_error;
	private LinearLayout ll_loading;
	private ArrayList<RadioList> radioList;
	public static final String RADIOLIST = "RadioList";
	private MyListView lv_radio;
	RadioAdapter radioAdapter;
	/**
	 * Sent in the query string of every request, and it stays empty when the activity starts
	 * without extras.
	 */
	public String channelId = "";
	/**
	 * 1-based number of the last page shown; every page-1 load resets it to 1, and only mHandler
	 * advances it.
	 */
	public int mCurPage = 1;
	/**
	 * Ceiling of audioRadioCount divided by pageSize; it stays 0 until a page-1 load succeeds.
	 */
	public int pageCount;
	private int lastVisibleIndex;
	public int pageSize = 20;
	private boolean isShuaXinSuccess;
	public Button bt;
	/**
	 * Footer row holding bt and pg; it is attached only while more pages remain.
	 */
	public View moreView;
	public RelativeLayout pg;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.top_bg);
		setContentView(R.layout.activity_myradiolist);
		findViewId();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			channelId = bundle.getString("channelId");
			initActionBar(bundle.getString("name"));
		}
		else{
			initActionBar("电台");
		}	
		// Runs off the UI thread so the network call does not block it; the results come back
		// through handler.
		new GetRadioListThread().start();
	}
	
	private void initActionBar(String name) {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(name);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void findViewId() {
		lv_radio = (MyListView) findViewById(R.id.lv_radio);
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (RelativeLayout) moreView.findViewById(R.id.pg);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		downXiaLa();
		lv_radio.setOnScrollListener(new onScrollListner());
		lv_radio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position p maps to radioList index p - 1, so position 0 opens nothing, and
				// the size check also skips the footer at position size + 1. With 20 items,
				// tapping position 5 plays index 4 and position 21 does nothing.
				if (position != 0 && radioList.size() > position - 1) {		
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList(MyRadioListActivity.RADIOLIST, radioList);
					Intent intent = new Intent(MyRadioListActivity.this,
							MediaPlayerRadio1.class);
					RadioList item = radioList.get(position - 1);
					intent.putExtra("id", item.getId());
					intent.putExtra("title",item.getName());
					intent.putExtra("program", "0");
					intent.putExtra("isNotification", 1);
					intent.putExtra("cuurentPlay",item.getCurrentBroadcast());
					intent.putExtra("imageUrl",item.getCoverImage());
					intent.putExtra("path", "");
					intent.putExtra("index", position - 1);
					intent.putExtras(bundle);
					MyRadioListActivity.this.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Pull-to-refresh reloads page 1 and rebuilds the list, which drops any pages appended by
	 * loadMoreData.
	 */
	private void downXiaLa() {
		lv_radio.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					String sResult;
					JSONObject object;

					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Waits one second before the request; an interruption is only logged.
							Thread.sleep(1000); 
						} catch (Exception e) {
							e.printStackTrace();
						}
						String httpUrl = "http://api.radio.example:8080/audible-book/service/audioBooks/getRadioByPage?appKey=YOUR_APP_KEY&ver=1.1.31&market=k-update&channelId="
								+ channelId
								+ "&pageIndex="
								+ 1
								+ "&pageSize=" + pageSize;
						try {
							sResult = Network.inputStreamTOString(Network
									.getResponse(httpUrl), "UTF-8");
							object = new JSONObject(sResult);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Set even when the request or parse failed; in that case object stays
						// null and onPostExecute shows the failure toast.
						isShuaXinSuccess = true;
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if(isShuaXinSuccess){
							if (object!=null) {
								try {
									if (object.getString("result").equals(
											"SUCCEED")) {
										mCurPage = 1;
										try {
											String count = object
													.getString("audioRadioCount");
											int totalCount = Integer
													.parseInt(count);
											// Ceiling division: with pageSize 20, a count of 45
											// gives 2 + 1 = 3 pages and a count of 40 gives
											// exactly 2.
											if (totalCount % pageSize == 0) {
												pageCount = totalCount
														/ pageSize;
											} else {
												pageCount = totalCount
														/ pageSize + 1;
											}
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
										// With pageCount 1 the footer comes off at once; otherwise
										// it is added, with the count checked first so it is never
										// attached twice.
										if (mCurPage != pageCount) {
											if (lv_radio.getFooterViewsCount() == 0) {
												lv_radio.addFooterView(moreView);
											}
										} else {
											lv_radio.removeFooterView(moreView);
										}
										// pageCount 0 means the server reported no stations; this
										// test reads radioList before jieXiJson below replaces it.
										if (pageCount == 0
												&& radioList != null
												&& radioList.size() > 0) {
											lv_radio.removeFooterView(moreView);
										}
										jieXiJson(sResult);
									} else {
										Toast.makeText(MyRadioListActivity.this, "刷新数据失败", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(MyRadioListActivity.this, "刷新数据失败", Toast.LENGTH_SHORT).show();
							}							
							// Resets the shared firstItemIndex in MyListView to 0, the value that
							// onScroll otherwise keeps equal to the first visible row.
							MyListView.firstItemIndex=0;
							isShuaXinSuccess=false;
						}						
						lv_radio.onRefreshComplete();
					}
				}.execute((Void) null);
			}
		});
	}
	
	/**
	 * Replaces radioList and the adapter with the stations parsed from sResult. A field is copied
	 * only when present and is stored as its text, so a numeric playCount of 12 becomes the string
	 * 12. If audioRadio is missing, the exception is caught before radioList is replaced, so the
	 * earlier list and adapter stay in place.
	 */
	public void jieXiJson(String sResult){
		try {
			JSONObject pag = new JSONObject(sResult);
			JSONArray array = pag.getJSONArray("audioRadio");
			radioList = new ArrayList<RadioList>();
			for (int i = 0; i < array.length(); i++) {
				RadioList data = new RadioList();
				JSONObject jo = array.getJSONObject(i);
				if (jo.has("id")) {
					data.setId(jo.get("id").toString());
				}
				if (jo.has("name")) {
					data.setName(jo.get("name").toString());
				}
				if (jo.has("coverImage")) {
					data.setCoverImage(jo.get("coverImage").toString());
				}
				if (jo.has("marqueeImageUrl")) {
					data.setMarqueeImageUrl(jo.get("marqueeImageUrl").toString());
				}
				if (jo.has("overview")) {
					data.setOverview(jo.get("overview").toString());
				}
				if (jo.has("author")) {
					data.setAuthor(jo.get("author").toString());
				}
				if (jo.has("playCount")) {
					data.setPlayCount(jo.get("playCount").toString());
				}
				if (jo.has("commentCount")) {
					data.setCommentCount(jo.get("commentCount").toString());
				}
				if (jo.has("favoriteCount")) {
					data.setFavoriteCount(jo.get("favoriteCount").toString());
				}
				if (jo.has("currentBroadcast")) {
					data.setCurrentBroadcast(jo.get("currentBroadcast").toString());
				}	
				radioList.add(data);
			}
			radioAdapter = new RadioAdapter(MyRadioListActivity.this,
					radioList,lv_radio);
			lv_radio.setAdapter(radioAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lets only one page request run at a time: it is cleared when a load is scheduled, and
	 * mHandler sets it again on every reply.
	 */
	public boolean isFinishMore = true;
	public class onScrollListner implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			MyListView.firstItemIndex=firstVisibleItem;
			// Subtracts the row before the data and the footer. With 20 items the rows are
			// positions 0 to 21, so when first = 12 and visible = 10 the result is 20, equal to
			// the adapter count, which means the footer is on screen.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
			// On the last page the footer is removed as soon as it is seen in either state.
			if (mCurPage== pageCount
					&& (bt.getVisibility() == View.VISIBLE
					|| pg.getVisibility() == View.VISIBLE)) {
				lv_radio.removeFooterView(moreView);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only once scrolling has stopped with the footer in view, and only after the
			// first page has built the adapter.
			if (radioAdapter != null
					&& scrollState == SCROLL_STATE_IDLE
					&& lastVisibleIndex == radioAdapter
							.getCount()) {
				if (mCurPage != pageCount) {
					pg.setVisibility(View.VISIBLE);
					bt.setVisibility(View.GONE);
					if (isFinishMore) {
						isFinishMore = false;
						// Posted through mHandler, so loadMoreData starts on the UI thread after
						// 100 ms.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadMoreData();
							}
						}, 100);
					}
				} else {
					lv_radio.removeFooterView(moreView);
				}
			}
		}
	}

	/**
	 * The fetch runs on a plain thread, which reads the page into a list of its own. mHandler
	 * appends it to radioList and advances mCurPage on the UI thread.
	 */
	public void loadMoreData() {
		pg.setVisibility(View.VISIBLE);
		bt.setVisibility(View.GONE);
		// Every path through this thread sends mHandler one message (0, 1 or 2), and each of those
		// sets isFinishMore back to true so a later scroll can load again.
		new Thread() {
			@Override
			public void run() {
				// When no page is left, message 1 only restores the button.
				if (mCurPage < pageCount) {
					String httpUrl = "http://api.radio.example:8080/audible-book/service/audioBooks/getRadioByPage?appKey=YOUR_APP_KEY&ver=1.1.31&market=k-update&channelId="
							+ channelId
							+ "&pageIndex="
							+ (mCurPage + 1) + "&pageSize=" + pageSize;
					try {
						String sResult = Network.inputStreamTOString(Network
								.getResponse(httpUrl), "UTF-8");
						JSONObject pag = new JSONObject(sResult);
						if (pag.getString("result").equals("SUCCEED")) {
							JSONArray array = pag.getJSONArray("audioRadio");
							if(radioList==null){
								radioList = new ArrayList<RadioList>();
							}	
							ArrayList<RadioList> page = new ArrayList<RadioList>();
							for (int i = 0; i < array.length(); i++) {
								RadioList data = new RadioList();
								JSONObject jo = array.getJSONObject(i);
								if (jo.has("id")) {
									data.setId(jo.get("id").toString());
								}
								if (jo.has("name")) {
									data.setName(jo.get("name").toString());
								}
								if (jo.has("coverImage")) {
									data.setCoverImage(jo.get("coverImage").toString());
								}
								if (jo.has("marqueeImageUrl")) {
									data.setMarqueeImageUrl(jo.get("marqueeImageUrl").toString());
								}
								if (jo.has("overview")) {
									data.setOverview(jo.get("overview").toString());
								}
								if (jo.has("author")) {
									data.setAuthor(jo.get("author").toString());
								}
								if (jo.has("playCount")) {
									data.setPlayCount(jo.get("playCount").toString());
								}
								if (jo.has("commentCount")) {
									data.setCommentCount(jo.get("commentCount").toString());
								}
								if (jo.has("favoriteCount")) {
									data.setFavoriteCount(jo.get("favoriteCount").toString());
								}
								if (jo.has("currentBroadcast")) {
									data.setCurrentBroadcast(jo.get("currentBroadcast").toString());
								}	
								page.add(data);
							}
							// The page is appended and mCurPage advanced only after it reported
							// SUCCEED.
							mHandler.obtainMessage(0, page).sendToTarget();
						} else {
							mHandler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(2);
					}
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Message codes: 0 carries a page to append, 1 means no page is left, 2 means the request or
	 * parse failed or the page's status was not SUCCEED, and 3 shows the "json" string from the
	 * message data.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The list is only extended here on the UI thread, and notifyDataSetChanged below
				// then redraws it.
				radioList.addAll((ArrayList<RadioList>) msg.obj);
				// With pageCount 3, loading page 3 moves mCurPage from 2 to 3, which equals
				// pageCount and detaches the footer.
				mCurPage++;
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				if (mCurPage != pageCount) {
					if (lv_radio.getFooterViewsCount() == 0) {
						lv_radio.addFooterView(moreView);
					}
				} else {
					lv_radio.removeFooterView(moreView);
				}
				radioAdapter.notifyDataSetChanged();
				isFinishMore = true;
				break;
			case 1:
				isFinishMore = true;
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				break;
			case 2:
				isFinishMore = true;
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				Toast.makeText(MyRadioListActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Bundle data = msg.getData();
				String json = data.getString("json");
				Toast.makeText(MyRadioListActivity.this, json,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private class GetRadioListThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			String sResult = "";
			String httpUrl = "http://api.radio.example:8080/audible-book/service/audioBooks/getRadioByPage?appKey=YOUR_APP_KEY&ver=1.1.31&market=k-update&channelId="
					+ channelId
					+ "&pageIndex="
					+ 1
					+ "&pageSize="
					+ pageSize;
			try {
				// On failure sResult stays empty, so JSON parsing in handler fails and the error
				// view is shown.
				sResult = Network.inputStreamTOString(Network.getResponse(httpUrl), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.what = 1;
			data.putString("result", sResult);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs on the UI thread: message 0 shows the loading view, and message 1 parses the page-1
	 * response.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ll_loading.setVisibility(View.VISIBLE);
				ll_error.setVisibility(View.GONE);
				lv_radio.setVisibility(View.GONE);
				break;
			case 1:
				Bundle data = msg.getData();
				try {
					JSONObject pag = new JSONObject(data.getString("result"));
					if (pag.getString("result").equals("SUCCEED")) {
						// Uses the same page-count and footer rules as the refresh path; a
						// malformed audioRadioCount leaves pageCount unchanged.
						mCurPage=1;
						try {
							String count = pag.getString("audioRadioCount");
							int totalCount = Integer.parseInt(count);
							if(totalCount%pageSize == 0){
							     pageCount = totalCount/pageSize;
							}else{
							     pageCount = totalCount/pageSize + 1;
							}		
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (mCurPage != pageCount) {
							if (lv_radio.getFooterViewsCount() == 0) {
								lv_radio.addFooterView(moreView);
							}
						} else {
							lv_radio.removeFooterView(moreView);
						}
						if (pageCount == 0 && radioList != null
								&& radioList.size() > 0) {
							lv_radio.removeFooterView(moreView);
						}
						ll_loading.setVisibility(View.GONE);
						ll_error.setVisibility(View.GONE);
						lv_radio.setVisibility(View.VISIBLE);
						// Parses the same string a second time, this time into radioList and a new
						// adapter.
						jieXiJson(data.getString("result"));
					} else {
						// Any status other than SUCCEED shows the error view instead of the list.
						ll_loading.setVisibility(View.GONE);
						ll_error.setVisibility(View.VISIBLE);
						lv_radio.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ll_loading.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
					lv_radio.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
}
