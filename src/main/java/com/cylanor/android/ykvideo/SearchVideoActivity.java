/*
 * Searches videos by keyword and lets the user play or download a result. Typing in et_name starts
 * AsyncLoadKeyList, which fills lv_key with suggestions. Starting a search or picking a suggestion
 * runs one of two paged list tasks, chosen by isVideo. Each task fetches `count` rows through
 * ObjectList, stores the page number and total in sCurrentP/sCount or vCurrentP/vCount, and hands
 * the page to loadVideoData or loadJieMuData. Those methods turn the page into maps, set or
 * refresh an adapter, and add or remove a footer. Scrolling onto that footer loads the next page
 * after a delay, guarded by isFinishMore. A video row, or its download text, opens a quality
 * dialog whose AsyncJieXiByYouku task either opens the player or queues the download with
 * DownloadService, according to the shared isPlay flag.
 */
package com.cylanor.android.ykvideo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.MyListView;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.file.util.StatusBarUtils;
import com.cylanor.android.util.KeywordListParcelable;
import com.cylanor.android.util.ShiPingListParcelable;
import com.cylanor.android.util.VideoListParcelable;
import com.cylanor.download.BaseActivity;
import com.cylanor.download.DownloadManagerActivity;
import com.cylanor.download.DownloadMovieItem;
import com.cylanor.download.DownloadService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchVideoActivity extends BaseActivity {
    /**
     * Notification id for every download started here; posting again under the same id replaces
     * the earlier notification.
     */
    public static int ID = 1232;
    private EditText et_name;
    private Button btn_search;
    private RadioGroup radiogroup;
    private RadioButton rb_play_video;
    private RadioButton rb_play_jiemu;
    private String key;
    /**
     * The latest suggestion task, kept so that the next text change or a search can mark it
     * cancelled before its result arrives.
     */
    AsyncLoadKeyList asyncLoadKeyList;
    private ListView lv_key;
    private ProgressBar pb_key;
    /**
     * Suggestions from the last suggestion task that was not cancelled; MyKeyAdapater reads this
     * field on every call, and the click handler bounds-checks positions against it.
     */
    private ArrayList<KeywordListParcelable> keywordlist;
    private ListView lv_video;
    private ListView lv_jiemu;
    /**
     * Last page of programme results handed to loadJieMuData.
     */
    private ArrayList<VideoListParcelable> videolist ;
    ListViewAdapter listViewAdapter;
    SpListViewAdapter spListViewAdapter;
    /**
     * One progress dialog reference shared by the list tasks and the address task; each show
     * overwrites it and each task dismisses whatever it holds.
     */
    ProgressDialog pb;

    /**
     * Last page of single-video results handed to loadVideoData.
     */
    private ArrayList<ShiPingListParcelable> shipinglist;

    /**
     * Chooses which list a search, a suggestion click and the scroll listener work on; it stays
     * false until the video radio button is checked, so the programme list is searched by default.
     */
    private boolean isVideo = false;
    private FrameLayout framelayout;
    /**
     * Set just before a suggestion is written into et_name, so the TextWatcher skips that one
     * change instead of reloading suggestions.
     */
    private boolean isDianjiKeyList = false;
    InputMethodManager imm;
    /**
     * Keeps at most one decimal place, e.g. 12345 views / 10000 = 1.2345 formats as "1.2".
     */
    DecimalFormat df = new DecimalFormat("#.#");
    /**
     * Video rows accumulated across pages; a list position indexes straight into this list, and
     * footer positions fall past its end.
     */
    private ArrayList<HashMap<String, Object>> shipingDataList;
    /**
     * Programme rows accumulated across pages, indexed by list position like shipingDataList.
     */
    private ArrayList<HashMap<String, Object>> jiemuDataList;
    /**
     * Last video page loaded successfully; it is set only in the task's background step and read
     * by loadVideoData and the scroll listener.
     */
    private int sCurrentP = 1;
    /**
     * Total number of video results reported by the server; it keeps its previous value when the
     * reported total does not parse.
     */
    private int sCount = 0;
    /**
     * Last programme page loaded successfully, kept in the same way as sCurrentP.
     */
    private int vCurrentP = 1;
    /**
     * Total number of programme results, kept in the same way as sCount.
     */
    private int vCount = 0;
    /**
     * Page size sent with each list request; page number times this size is compared with the
     * total to decide whether more pages exist.
     */
    public static final int count = 20;
    /**
     * Base address for the web search opened from tv_attention; the encoded search text is
     * appended to it.
     */
    private String url = "http://www.soku.com/m/y/video?q=";
    private TextView tv_attention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_bg);
        setContentView(R.layout.activity_searchvideo);
        // Kept so that the search button and suggestion clicks can hide the soft keyboard.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initView sets up preferences, and findViewId binds the views; both must run before the
        // key is applied, because StartSearch uses et_name, lv_key and the lists.
        initView();
        findViewId();
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle; the "key" entry itself may be absent or empty.
        key = getIntent().getExtras().getString("key");
        if (key != null && !key.equals("")) {
            et_name.setText(key);
            StartSearch();
        }
        // Listeners are attached only here, after setText above, so a prefilled key starts its
        // search without also loading suggestions.
        setStup();
    }

    @Override
    public void initView() {
        App app = (App) this.getApplication();
        // Opens the private "config" preferences and keeps an editor in the inherited edit field
        // for later writes.
        this.setSp(this.getSharedPreferences("config", MODE_PRIVATE));
        edit = this.getSp().edit();
        this.setMyApp(app);
    }


    /**
     * 返回
     */
    public void ReturnAcitivity(View v){
        // Closes this screen and returns to the previous one.
        finish();
    }

    private void findViewId() {
        et_name = (EditText) findViewById(R.id.et_name);
        btn_search = (Button) findViewById(R.id.btn_search);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        rb_play_video = (RadioButton) findViewById(R.id.rb_play_video);
        rb_play_jiemu = (RadioButton) findViewById(R.id.rb_play_jiemu);
        lv_key = (ListView) findViewById(R.id.lv_key);
        lv_video = (ListView) findViewById(R.id.lv_video);
        lv_jiemu = (ListView) findViewById(R.id.lv_jiemu);
        // Two separate footers come from the same layout, moreview0 for the video list and
        // moreview1 for the programme list. Each has a load button and a progress area that the
        // scroll listener toggles.
        moreview0 = this.getLayoutInflater().inflate(R.layout.moredata, null);
        btn0 = (Button) moreview0.findViewById(R.id.bt_load);
        rl0 = (RelativeLayout) moreview0.findViewById(R.id.pg);

        moreview1 = this.getLayoutInflater().inflate(R.layout.moredata, null);
        btn1 = (Button) moreview1.findViewById(R.id.bt_load);
        rl1 = (RelativeLayout) moreview1.findViewById(R.id.pg);
        pb_key = (ProgressBar) findViewById(R.id.pb_key);
        framelayout = (FrameLayout) findViewById(R.id.framelayout);
        tv_attention = (TextView) findViewById(R.id.tv_attention);

    }

    private void setStup() {
        // One shared click listener serves both the search button and the web-search prompt,
        // telling them apart by view id.
        btn_search.setOnClickListener(onClickListener);
        tv_attention.setOnClickListener(onClickListener);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only records the choice; the next search, suggestion click or scroll uses it,
                // and the list on screen is not reloaded.
                switch (checkedId) {
                    case R.id.rb_play_video:
                        isVideo = true;
                        break;
                    case R.id.rb_play_jiemu:
                        isVideo = false;
                        break;
                    default:
                        break;
                }

            }
        });
        et_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // typing loads keyword suggestions; picking a suggestion sets the text without reloading them
                if (!isDianjiKeyList) {
                    // cancel() only sets a flag and hides the spinner; the old request still
                    // finishes, but its result is then ignored.
                    if (asyncLoadKeyList != null)
                        asyncLoadKeyList.cancel();
                    asyncLoadKeyList = new AsyncLoadKeyList();
                    // Runs for every edit, including one that empties the field, in which case an
                    // empty string is sent.
                    asyncLoadKeyList.execute(et_name.getText().toString());
                } else {
                    isDianjiKeyList = false;
                }

            }
        });
        lv_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int postion,
                                    long id) {
                // The position is checked against the suggestion list, so clicks that fall outside
                // it do nothing.
                if (keywordlist != null && keywordlist.size() > postion) {
                    // Must be set before setText, because setText fires afterTextChanged
                    // synchronously.
                    isDianjiKeyList = true;
                    lv_key.setVisibility(View.GONE);
                    et_name.setText(keywordlist.get(postion).c);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (isVideo) {
                        // The page is reset to 1 before the request, so that loadVideoData
                        // rebuilds the list instead of appending to it if the request fails to
                        // move the page.
                        sCurrentP = 1;
                        AsyncLoadShipingList asyncLoadShipingList = new AsyncLoadShipingList();
                        asyncLoadShipingList.execute(et_name.getText()
                                .toString(), sCurrentP + "");
                    } else {
                        vCurrentP = 1;
                        AsyncLoadJieMuList asyncLoadJieMuList = new AsyncLoadJieMuList();
                        asyncLoadJieMuList.execute(et_name.getText()
                                .toString(), vCurrentP + "");

                    }


                }

            }
        });

        lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Marks the address task that this choice leads to as a play request rather than a
                // download.
                isPlay = true;
                // Each map must hold non-null id, thumbnail and title, because all three are
                // turned into strings here. Footer rows have positions at or past the data size,
                // so clicking a footer does nothing here.
                if (shipingDataList != null && shipingDataList.size() > position) {
                    showPlayDialog(shipingDataList.get(position).get("id").toString(), shipingDataList.get(position).get("thumbnail").toString(), shipingDataList.get(position).get("title").toString());
                }
            }
        });
        lv_jiemu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // As with video rows, every key read below must hold a non-null value, because
                // each one is turned into a string.
                if (jiemuDataList != null && jiemuDataList.size() > position) {
                    Intent intent = new Intent(SearchVideoActivity.this,
                            YouKuVideoInfoActivity.class);
                    intent.putExtra("id", jiemuDataList.get(position).get("id")
                            .toString());
                    intent.putExtra("name", jiemuDataList.get(position).get("name")
                            .toString());// 名称
                    intent.putExtra("score",
                            jiemuDataList.get(position).get("score").toString());// 评分
                    intent.putExtra("released", jiemuDataList.get(position)
                            .get("published").toString());// 上映时间
                    intent.putExtra("episode_count",
                            jiemuDataList.get(position).get("episode_count")
                                    .toString());// 集个数
                    intent.putExtra("episode_updated",
                            jiemuDataList.get(position).get("episode_updated")
                                    .toString());// 更新
                    intent.putExtra("poster",
                            jiemuDataList.get(position).get("poster").toString());// 海报
                    // The details screen is always opened with index 0.
                    intent.putExtra("headcurrIndex", 0);
                    intent.putExtra("view_count",
                            jiemuDataList.get(position).get("view_count")
                                    .toString());// 播放量
                    startActivity(intent);
                }
            }
        });

        // Each list gets its own listener and its own lastVisibleIndex, but both listeners branch
        // on isVideo rather than on the list that scrolled.
        lv_jiemu.setOnScrollListener(new onScrollListner());
        lv_video.setOnScrollListener(new onScrollListner());
    }

    /**
     * Like clicking a suggestion, this search starts the selected list again from page 1.
     */
    private void StartSearch() {
        // Marks any pending suggestion task cancelled, so its late result cannot reopen lv_key
        // over the results.
        if (asyncLoadKeyList != null)
            asyncLoadKeyList.cancel();
        lv_key.setVisibility(View.GONE);
        if (isVideo) {
            AsyncLoadShipingList asyncLoadShipingList = new AsyncLoadShipingList();
            // The page is passed as "1"; sCurrentP becomes 1 only when this request succeeds, and
            // loadVideoData then rebuilds the list from scratch.
            asyncLoadShipingList.execute(et_name.getText().toString(),
                    "1");
        } else {
            AsyncLoadJieMuList asyncLoadJieMuList = new AsyncLoadJieMuList();
            asyncLoadJieMuList.execute(et_name.getText().toString(),
                    "1");
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_search:
                    // Hides the keyboard first, so the results are not covered by it.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    StartSearch();
                    break;
                case R.id.tv_attention:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // This searches the web for the current text of et_name.
                    Uri content_url = Uri.parse(url + Uri.encode(et_name.getText().toString()));
                    // ACTION_VIEW with a web address opens whatever app handles it, usually a
                    // browser.
                    intent.setData(content_url);
                    startActivity(intent);
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * A new task starts for every text change and cancels the one before it, so only the one held
     * in asyncLoadKeyList can still show its suggestions.
     */
    private class AsyncLoadKeyList extends
            AsyncTask<String, Void, Boolean> {
        /**
         * Filled on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        Bundle bundle;
        /**
         * Checked only in onPostExecute; the network call in doInBackground is never interrupted.
         */
        public boolean isCancel = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_key.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result;
            bundle = ObjectList.keywordAttention(params[0]);
            // "Result" must be present; "0" means failure and any other value counts as success.
            if (bundle.getString("Result").equals("0")) {
                result = false;
            } else {
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pb_key.setVisibility(View.GONE);
            // The result area is shown, and the web prompt hidden, even when the task failed or
            // was cancelled.
            framelayout.setVisibility(View.VISIBLE);
            tv_attention.setVisibility(View.GONE);
            // A cancelled or failed task only hides its spinner and leaves the previous
            // suggestions on screen.
            if (result && !isCancel) {
                keywordlist = bundle
                        .getParcelableArrayList("keywordlist");

                // An empty suggestion list leaves lv_key as it was instead of showing an empty
                // list.
                if (keywordlist.size() > 0) {
                    lv_key.setVisibility(View.VISIBLE);
                    MyKeyAdapater keyAdapater = new MyKeyAdapater();
                    lv_key.setAdapter(keyAdapater);
                }

            }

        }

        /**
         * Does not call AsyncTask.cancel; it only hides the spinner now and blocks the result
         * later.
         */
        public void cancel() {
            isCancel = true;
            pb_key.setVisibility(View.GONE);
        }
    }

    class MyKeyAdapater extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field at call time, so the adapter always shows whatever keywordlist
            // currently holds.
            return keywordlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the suggestion; callers read keywordlist directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h = null;
            // Rows are inflated only when no recycled view is offered; otherwise the holder saved
            // in the tag is reused.
            if (convertView == null) {
                h = new Holder();
                convertView = LayoutInflater.from(SearchVideoActivity.this).inflate(
                        R.layout.sousuohistroy_items, null);
                h.text1 = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();

            }

            h.text1.setText(keywordlist.get(position).c);
            return convertView;
        }

        public class Holder {
            public TextView text1;
        }
    }

    /**
     * Loads one page of single-video results: params[0] is the keyword and params[1] is the page
     * number as a decimal string.
     */
    private class AsyncLoadShipingList extends AsyncTask<String, Void, Boolean> {
        Bundle bundle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking dialog appears only when no scroll load is running; the scroll listener
            // clears isFinishMore before it starts a page, so next-page loads show only the
            // footer's progress area.
            if (isFinishMore) {
                pb = ProgressDialog.show(SearchVideoActivity.this, null, "正在加载数据...", true, true);
                pb.setCanceledOnTouchOutside(false);
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result;
            // The page number becomes current only when its request succeeds, so a failed page is
            // asked for again by the next scroll.
            bundle = ObjectList.searchVideoByKeyword(params[0], Integer.parseInt(params[1]),
                    count);
            if (bundle.getString("Result").equals("0")) {
                result = false;
            } else {
                sCurrentP = Integer.parseInt(params[1]);
                try {
                    // A total that is missing or not numeric is logged, and sCount keeps its
                    // previous value.
                    sCount = Integer.parseInt(bundle.getString("total"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Dismisses whatever dialog pb last held, whether this task showed it or an earlier
            // one did.
            if (pb != null) {
                pb.dismiss();
            }
            // Reset on success and on failure alike, so a failed next page can be retried by
            // scrolling again.
            isFinishMore = true;
            framelayout.setVisibility(View.VISIBLE);
            tv_attention.setVisibility(View.GONE);
            if (result) {
                shipinglist = bundle.getParcelableArrayList("list");
                // An empty page only shows a short toast, and the rows already listed stay.
                if (shipinglist.size() > 0) {
                    lv_video.setVisibility(View.VISIBLE);
                    lv_jiemu.setVisibility(View.GONE);
                    loadVideoData(shipinglist, sCurrentP);
                } else {
                    Toast.makeText(SearchVideoActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    /**
     * Decides between rebuilding and appending by the field sCurrentP, which the task has already
     * set to the page just loaded.
     */
    private void loadVideoData(ArrayList<ShiPingListParcelable> videolist,
                               int ncurrentp) {
        if (videolist != null) {
            if (sCurrentP == 1) {
                // Page 1 replaces the row list and the adapter, so the results of an earlier
                // search disappear.
                shipingDataList = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < videolist.size(); i++) {
                    ShiPingListParcelable item = videolist.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", item.id);
                    map.put("title", item.title);
                    map.put("link", item.link);
                    map.put("thumbnail", item.thumbnail);
                    map.put("streamtypes", item.streamtypes);
                    map.put("duration", item.duration);
                    map.put("category", item.category);
                    map.put("view_count", item.view_count);
                    map.put("tags", item.tags);
                    map.put("state", item.state);
                    map.put("published", item.published);
                    shipingDataList.add(map);
                }
                spListViewAdapter = new SpListViewAdapter(this.shipingDataList,
                        this, lv_video, 1);
                // The footer goes away once the rows loaded reach the total, as on later pages.
                if (sCurrentP * count >= sCount) {
                    if (lv_video != null && shipingDataList.size() > 0) {
                        lv_video.removeFooterView(moreview0);
                    }
                } else {
                    // The footer is added only when none is attached and a total is known; with
                    // total 45 on page 1, 20 < 45, so the footer is added.
                    if (lv_video.getFooterViewsCount() == 0 && sCount != 0) {
                        lv_video.addFooterView(moreview0);
                    }
                }

                // A new adapter is set on every first page, so the list scrolls back to the top.
                lv_video.setAdapter(spListViewAdapter);


            } else {
                // Guards the case where a later page arrives without a first page having built the
                // list.
                if (shipingDataList == null) {
                    shipingDataList = new ArrayList<HashMap<String, Object>>();
                }
                for (int i = 0; i < videolist.size(); i++) {
                    ShiPingListParcelable item = videolist.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", item.id);
                    map.put("title", item.title);
                    map.put("link", item.link);
                    map.put("thumbnail", item.thumbnail);
                    map.put("streamtypes", item.streamtypes);
                    map.put("duration", item.duration);
                    map.put("category", item.category);
                    map.put("view_count", item.view_count);
                    map.put("tags", item.tags);
                    map.put("state", item.state);
                    map.put("published", item.published);
                    shipingDataList.add(map);
                }
                if (sCurrentP == 1) {
                    if (lv_video != null && shipingDataList.size() > 0) {
                        lv_video.removeFooterView(moreview0);
                    }
                } else {
                    // Example: page 3 with total 55 gives 60 >= 55, so the footer is removed and
                    // scrolling can load no more pages.
                    if (sCurrentP * count >= sCount) {
                        lv_video.removeFooterView(moreview0);
                    } else {
                        if (lv_video.getFooterViewsCount() == 0) {
                            lv_video.addFooterView(moreview0);
                        }
                    }
                }

                // The adapter holds the same list object, so notifying it is enough to show the
                // appended rows.
                spListViewAdapter.notifyDataSetChanged();

            }
        }

    }

    /**
     * Mirrors loadVideoData for programmes, using vCurrentP, vCount, lv_jiemu, moreview1 and
     * listViewAdapter, and keeping the extra programme keys that the details screen reads.
     */
    private void loadJieMuData(ArrayList<VideoListParcelable> videolist,
                               int ncurrentp) {
        if (videolist != null) {
            if (vCurrentP == 1) {
                jiemuDataList = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < videolist.size(); i++) {
                    VideoListParcelable item = videolist.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", item.id);
                    map.put("name", item.name);
                    map.put("link", item.link);
                    map.put("play_link", item.play_link);
                    map.put("poster", item.poster);
                    map.put("thumbnail", item.thumbnail);
                    map.put("streamtypes", item.streamtypes);
                    map.put("episode_count", item.episode_count);
                    map.put("episode_updated", item.episode_updated);
                    map.put("view_count", item.view_count);
                    map.put("score", item.score);
                    map.put("paid", item.paid);
                    map.put("published", item.published);
                    jiemuDataList.add(map);
                }
                listViewAdapter = new ListViewAdapter(this.jiemuDataList,
                        this, lv_jiemu, 1);
                // Example: total 15 on page 1 gives 20 >= 15, so any footer is removed; a total of
                // 0 also lands here.
                if (vCurrentP * count >= vCount) {
                    if (lv_jiemu != null && jiemuDataList.size() > 0) {
                        lv_jiemu.removeFooterView(moreview1);
                    }
                } else {
                    if (lv_jiemu.getFooterViewsCount() == 0 && vCount != 0) {
                        lv_jiemu.addFooterView(moreview1);
                    }
                }
                lv_jiemu.setAdapter(listViewAdapter);


            } else {
                if (jiemuDataList == null) {
                    jiemuDataList = new ArrayList<HashMap<String, Object>>();
                }
                for (int i = 0; i < videolist.size(); i++) {
                    VideoListParcelable item = videolist.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", item.id);
                    map.put("name", item.name);
                    map.put("link", item.link);
                    map.put("play_link", item.play_link);
                    map.put("poster", item.poster);
                    map.put("thumbnail", item.thumbnail);
                    map.put("streamtypes", item.streamtypes);
                    map.put("episode_count", item.episode_count);
                    map.put("episode_updated", item.episode_updated);
                    map.put("view_count", item.view_count);
                    map.put("score", item.score);
                    map.put("paid", item.paid);
                    map.put("published", item.published);
                    jiemuDataList.add(map);
                }
                // Within the appending branch vCurrentP is never 1, so the footer is decided by
                // the page-times-size check below.
                if (vCurrentP == 1) {
                    if (lv_jiemu != null && jiemuDataList.size() > 0) {
                        lv_jiemu.removeFooterView(moreview1);
                    }
                } else {
                    if (vCurrentP * count >= vCount) {
                        lv_jiemu.removeFooterView(moreview1);
                    } else {
                        if (lv_jiemu.getFooterViewsCount() == 0) {
                            lv_jiemu.addFooterView(moreview1);
                        }
                    }
                }

                listViewAdapter.notifyDataSetChanged();

            }
        }

    }

    /**
     * Renders programme rows from maps built by loadJieMuData: poster, episode status, view count,
     * title, date and score.
     */
    private class ListViewAdapter extends BaseAdapter {
        ImageLoaders imageLoader;
        ArrayList<HashMap<String, Object>> arraylist;
        Context mContext;
        private ListView listview;
        private int flage = 1;

        public ListViewAdapter(
                ArrayList<HashMap<String, Object>> arraylist, Context mContext,
                ListView listview, int flage) {
            super();
            this.arraylist = arraylist;
            this.mContext = mContext;
            this.listview = listview;
            this.flage = flage;
            // Each adapter gets its own ImageLoaders, created again whenever a first page rebuilds
            // the adapter.
            imageLoader = new ImageLoaders(mContext);
        }

        @Override
        public int getCount() {
            return arraylist.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            String published;
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.videolist_item, null);
                holder = new ViewHolder();
                holder.tv_titile = (TextView) convertView
                        .findViewById(R.id.tv_titile);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.iv_video = (ImageView) convertView
                        .findViewById(R.id.iv_video);
                holder.tv_episode = (TextView) convertView
                        .findViewById(R.id.tv_episode);

                holder.tv_view_count = (TextView) convertView
                        .findViewById(R.id.tv_view_count);

                holder.tv_scroe = (TextView) convertView
                        .findViewById(R.id.tv_scroe);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            String iamgeurl = arraylist.get(position).get("poster")
                    .toString();
            imageLoader.DisplayImage(iamgeurl, holder.iv_video);

            boolean isSY = false;// 是否为上映
            // An episode count of "0" leaves the episode text empty; an updated count of "0" marks
            // the programme as not yet released and sets isSY; otherwise the text shows updated
            // episodes out of the total.
            if (!arraylist.get(position).get("episode_count").toString()
                    .equals("0")) {
                if (arraylist.get(position).get("episode_updated").toString()
                        .equals("0")) {
                    holder.tv_episode.setText("未上映"
                            + "/共"
                            + arraylist.get(position).get("episode_count")
                            .toString() + "集");
                    isSY = true;

                } else {
                    holder.tv_episode.setText("已更新"
                            + arraylist.get(position).get("episode_updated")
                            .toString()
                            + "集/共"
                            + arraylist.get(position).get("episode_count")
                            .toString() + "集");
                }
            } else {
                holder.tv_episode.setText("");
            }
            // This local count hides the page-size field of the same name; view counts that are
            // missing or not numeric show as 0.
            float count = 0;
            try {
                count = Float.parseFloat(arraylist.get(position)
                        .get("view_count").toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Counts above 100,000,000 are shown in units of a hundred million and counts above
            // 10,000 in units of ten thousand, e.g. 250,000,000 shows as "2.5" and 15,300 as
            // "1.5".
            if (count > (100000.00f * 1000f)) {
                holder.tv_view_count.setText("播放:" + df.format(count / (100000.00f * 1000f))
                        + "亿次");
            } else if (count > (10000.00f)) {
                holder.tv_view_count.setText("播放:" + df.format(count / (10000.00f))
                        + "万次");
            } else {
                // Smaller counts are printed as a raw float, so 532 views appear as "532.0".
                holder.tv_view_count.setText("播放:" + count + "次");
            }
            holder.tv_titile.setText(arraylist.get(position).get("name")
                    .toString());
            // Only programmes marked as not yet released get the release-time label in front of
            // the date.
            if (isSY) {
                holder.tv_time.setText("上映时间:"
                        + arraylist.get(position).get("published").toString());
            } else {
                holder.tv_time.setText(arraylist.get(position).get("published")
                        .toString());
            }
            float score = 0;
            try {
                // A score that does not parse shows as 0; otherwise it is rounded to one decimal,
                // e.g. 7.86 becomes "7.9".
                score = Float.parseFloat(arraylist.get(position).get("score")
                        .toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            holder.tv_scroe.setText(df.format(score) + "分");
            published = arraylist.get(position).get("published").toString();

            return convertView;
        }

        public class ViewHolder {
            public TextView tv_titile;
            public TextView tv_time;
            public ImageView iv_video;
            public TextView tv_episode;
            public TextView tv_scroe;
            public TextView tv_view_count;
        }

    }

    /**
     * Renders single-video rows from maps built by loadVideoData, adding a download text to each
     * row beside the view count, title and date.
     */
    private class SpListViewAdapter extends BaseAdapter {
        ImageLoaders imageLoader;
        ArrayList<HashMap<String, Object>> arraylist;
        Context mContext;
        private ListView listview;
        private int flage = 1;

        public SpListViewAdapter(
                ArrayList<HashMap<String, Object>> arraylist, Context mContext,
                ListView listview, int flage) {
            super();
            this.arraylist = arraylist;
            this.mContext = mContext;
            this.listview = listview;
            this.flage = flage;
            imageLoader = new ImageLoaders(mContext);
        }

        @Override
        public int getCount() {
            return arraylist.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.shipinglist_item, null);
                holder = new ViewHolder();
                holder.tv_titile = (TextView) convertView
                        .findViewById(R.id.tv_titile);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.iv_video = (ImageView) convertView
                        .findViewById(R.id.iv_video);
                holder.tv_view_count = (TextView) convertView
                        .findViewById(R.id.tv_view_count);
                holder.tv_down = (TextView) convertView
                        .findViewById(R.id.tv_down);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            final String iamgeurl = arraylist.get(position).get("thumbnail")
                    .toString();
            imageLoader.DisplayImage(iamgeurl, holder.iv_video);

            float count = 0;
            try {
                count = Float.parseFloat(arraylist.get(position).get("view_count")
                        .toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Uses the same thresholds as ListViewAdapter, written as one literal.
            if (count > 100000000f) {
                holder.tv_view_count.setText("播放:" + df.format(count / 100000000f)
                        + "亿次");
            } else if (count > 10000.00f) {
                holder.tv_view_count.setText("播放:" + df.format(count / 10000.00f)
                        + "万次");
            } else {
                holder.tv_view_count.setText("播放:" + count + "次");
            }

            holder.tv_titile.setText(arraylist.get(position).get("title")
                    .toString());
            holder.tv_time.setText(arraylist.get(position).get("published")
                    .toString());
            // A new listener is set on every bind and captures the current position, so a recycled
            // row always downloads the item it now shows.
            holder.tv_down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing isPlay before the dialog sends the address task down its download
                    // branch.
                    isPlay = false;
                    showPlayDialog(arraylist.get(position).get("id")
                            .toString(), arraylist.get(position).get("thumbnail").toString(), arraylist.get(position).get("title").toString());
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView tv_titile;
            public TextView tv_time;
            public ImageView iv_video;
            public TextView tv_view_count;
            public TextView tv_down;
        }

    }

    /**
     * 滚动条监听器 用于检测搜索条目
     */
    public class onScrollListner implements AbsListView.OnScrollListener {
        /**
         * Last adapter position on screen, updated on every scroll and read when scrolling stops.
         */
        private int lastVisibleIndex;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Writes a static field shared by every list that uses MyListView, whichever list is
            // scrolling.
            MyListView.firstItemIndex = firstVisibleItem;
            // Example: with 20 rows, the footer sits at position 20; first visible 12 plus 9
            // visible minus 1 gives 20, which equals getCount, so the footer is on screen.
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (isVideo) {
                if (spListViewAdapter != null
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleIndex == spListViewAdapter.getCount()) {
                    // Swaps the footer's button for its progress area while the next page loads.
                    rl0.setVisibility(View.VISIBLE);
                    btn0.setVisibility(View.GONE);
                    // Ensures only one next-page load is pending; the flag is set back in the list
                    // task's onPostExecute.
                    if (isFinishMore) {
                        isFinishMore = false;
                        moreHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                AsyncLoadShipingList asyncLoadShipingList = new AsyncLoadShipingList();
                                // The next page is computed when the delayed task runs, so it uses
                                // sCurrentP as it stands after any earlier load.
                                asyncLoadShipingList.execute(
                                        et_name.getText().toString(),
                                        (sCurrentP + 1) + "");
                            }
                        }, 1000);
                    }
                }
            } else {
                if (listViewAdapter != null
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleIndex == listViewAdapter.getCount()) {
                    rl1.setVisibility(View.VISIBLE);
                    btn1.setVisibility(View.GONE);
                    if (isFinishMore) {
                        isFinishMore = false;
                        moreHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                AsyncLoadJieMuList asyncLoadJieMuList = new AsyncLoadJieMuList();
                                asyncLoadJieMuList.execute(
                                        et_name.getText().toString(),
                                        (vCurrentP + 1) + "");
                            }
                        }, 1000);
                    }
                }
            }

        }
    }

    /**
     * Loads one page of programme results in the same way as the video task; the search call here
     * also receives the activity as context.
     */
    private class AsyncLoadJieMuList extends AsyncTask<String, Void, Boolean> {
        Bundle bundle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFinishMore) {
                pb = ProgressDialog.show(SearchVideoActivity.this, null, "正在加载数据...", true, true);
                pb.setCanceledOnTouchOutside(false);
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result;
            bundle = ObjectList.searchJiemuByKeyword(SearchVideoActivity.this,
                    params[0], Integer.parseInt(params[1]), count);
            if (bundle.getString("Result").equals("0")) {
                result = false;
            } else {
                vCurrentP = Integer.parseInt(params[1]);
                try {
                    vCount = Integer.parseInt(bundle.getString("total"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Allows further scroll loads whether this page succeeded or failed.
            isFinishMore = true;
            if (pb != null) {
                pb.dismiss();
            }
            if (result) {
                videolist = bundle.getParcelableArrayList("list");
                // Unlike the video task, an empty page hides both lists and shows the web-search
                // prompt instead of a toast.
                if (videolist.size() > 0) {
                    framelayout.setVisibility(View.VISIBLE);
                    lv_video.setVisibility(View.GONE);
                    lv_jiemu.setVisibility(View.VISIBLE);
                    tv_attention.setVisibility(View.GONE);
                    loadJieMuData(videolist, vCurrentP);
                } else {
                    framelayout.setVisibility(View.GONE);
                    lv_video.setVisibility(View.GONE);
                    lv_jiemu.setVisibility(View.GONE);
                    tv_attention.setVisibility(View.VISIBLE);
                    tv_attention.setText(Html.fromHtml("很抱歉，暂时没有该视频<br/> <u><font color=\"#0c10b3\">点击加载网页数据</font></u>"));
                }

            } else {
                // On failure the server's "Reason" text is shown in place of the built-in message,
                // above the same web-search link.
                framelayout.setVisibility(View.GONE);
                lv_video.setVisibility(View.GONE);
                lv_jiemu.setVisibility(View.GONE);
                tv_attention.setVisibility(View.VISIBLE);
                tv_attention.setText(Html.fromHtml(bundle.getString("Reason") + "<br/> <u><font color=\"#0c10b3\">点击加载网页数据</font></u>"));
            }

        }

    }

    /**
     * 显示播放选择对话框
     */
    private void showPlayDialog(final String vid, final String imageurl , final String titile) {
        // Choice 0 sends an empty type, choice 1 sends "high" and choice 2 sends "super".
        final String[] items = {"标清", "高清", "超清"};
        // The dialog's only button has no listener, so it simply closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("播放视频")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String type = "";
                        switch (which) {
                            case 0:
                                type = "";
                                break;
                            case 1:
                                type = "high";
                                break;
                            case 2:
                                type = "super";
                                break;
                            default:
                                break;
                        }
                        // Each choice starts its own task, and isPlay as set by the row or the
                        // download text decides play or download.
                        AsyncJieXiByYouku jiexi = new AsyncJieXiByYouku();
                        jiexi.execute(vid, type, imageurl, titile);
                    }
                })
                .setPositiveButton("取消", null).create().show();
    }

    /**
     * Resolves a playable or downloadable address for one video; params are the video id, quality
     * type, image address and title.
     */
    private class AsyncJieXiByYouku extends AsyncTask<String, Void, Boolean> {
        Bundle bundle;
        String poster;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb = ProgressDialog.show(SearchVideoActivity.this, "", "正在获取数据...",
                    true, true);
            pb.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            poster = params[2];
            // isPlay is read here and again in onPostExecute, so it must not change while the task
            // runs or the request and its handling would disagree.
            if (isPlay) {
                bundle = ObjectList
                        .JiexiJianJie(App.getYKLOCALPLAY(SearchVideoActivity.this), params[0], params[1]);
            } else {
                bundle = ObjectList
                        .JiexiAdressForDown(params[0], params[1]);
            }

            // Title and video id are copied into the result bundle, so onPostExecute reads
            // everything from one place.
            bundle.putString("flag", "");
            bundle.putString("title", params[3]);
            bundle.putString("videoid", params[0]);
            // Unlike the list tasks, success here requires "Result" to be exactly "1".
            return bundle.getString("Result").equals("1") ? true
                    : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pb.dismiss();
            if (result) {
                String url = bundle.getString("url");
                String title = bundle.getString("title");
                String flag = bundle.getString("flag");
                String videoid = bundle.getString("videoid");
                if (isPlay) {
                    Intent intent = new Intent(SearchVideoActivity.this,
                            VideoViewDemo.class);
                    intent.putExtra("videoid", videoid);
                    // On success the bundle must carry a non-null "url", which is trimmed before
                    // use.
                    intent.putExtra("url", url.trim());
                    intent.putExtra("filename", title);
                    startActivity(intent);
                } else {
                    // Passes poster, which holds the row's thumbnail address, as the image for the
                    // download item.
                    downdload(SearchVideoActivity.this, url.trim(), title, poster, videoid);
                }

            } else {
                Toast.makeText(SearchVideoActivity.this,
                        bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Queues a download with DownloadService for each part of the address and then posts one
     * notification for the whole title.
     */
    private void downdload(Context mContext, String url, String titile, String imageurl, String youkuid) {
        Intent intent = new Intent(mContext, DownloadService.class);
        // Sends the cache directory stored under CACHE_DIR in the config file along with each
        // item.
        intent.putExtra(CACHE_DIR, getStringValueByConfigFile(CACHE_DIR));

        // a "|"-separated address holds several segments, each downloaded as its own item
        String urls[] = url.split("\\|");
        // Example: "a|b|c" becomes three items with flags "1", "2" and "3" and a part number in
        // each name; an address without "|" becomes one item with flag "1".
        if (urls != null && urls.length > 1) {
            for (int i = 0; i < urls.length; i++) {
                DownloadMovieItem d = new DownloadMovieItem();
                d.setYoukuid(youkuid);
                d.setDownloadUrl(urls[i]);
                d.setMyflag("" + (i + 1));
                d.setFileSize("");
                d.setMovieHeadImagePath(imageurl);
                d.setMovieName(titile + "_第" + (i + 1) + "段");
                d.setDownloadState(DownloadMovieItem.STATE_WAITING);
                // The same intent is reused, and its extras are overwritten for each part before
                // the service is started again.
                intent.putExtra("servicetype", 99);
                intent.putExtra("downloadurl", d);
                startService(intent);
            }
        } else {
            DownloadMovieItem d = new DownloadMovieItem();
            d.setYoukuid(youkuid);
            d.setMyflag("1");
            d.setDownloadUrl(url);
            d.setFileSize("");
            d.setMovieHeadImagePath(imageurl);
            d.setMovieName(titile);
            d.setDownloadState(DownloadMovieItem.STATE_WAITING);
            intent.putExtra("servicetype", 99);
            intent.putExtra("downloadurl", d);
            startService(intent);
        }

        // Posted once per download request, not once per part.
        showNotification(titile);
    }

    private void showNotification(String name) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(
                SearchVideoActivity.this);
        Intent in = new Intent(SearchVideoActivity.this,
                DownloadManagerActivity.class);
        // Tapping the notification opens the download manager screen with flag 0.
        in.putExtra("flag", 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                SearchVideoActivity.this, 0, in, 0);
        builder.setContentTitle("正在下载");
        builder.setContentText(name + "正在下载");
        builder.setSmallIcon(R.drawable.logo_notification);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.getNotification();
        // The notification clears itself once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(ID, notification);
    }

    /**
     * True when a row is tapped (play) and false when its download text is tapped; the address
     * task reads it.
     */
    private boolean isPlay = true;
    /**
     * True while no scroll-triggered list load is pending; it also decides whether the list tasks
     * show the blocking dialog.
     */
    public boolean isFinishMore = true;
    public View moreview0;
    public View moreview1;
    public Button btn0;
    public Button btn1;
    public RelativeLayout rl0;
    public RelativeLayout rl1;
    /**
     * Created on the main thread, so the delayed runnables also run there, where the list tasks
     * are started.
     */
    private Handler moreHandler = new Handler();
}
