/*
 * Shows the detail page for one video and lets the user play or download its episodes. Header
 * fields come from the launching Intent's extras, while background threads fetch the episode list
 * page by page, the synopsis, the list of play modes and the resolved stream address. Every thread
 * posts a Message to the single main-thread handler, which updates views, dismisses the progress
 * dialog and starts the player or the download service. The handler, the threads, the grid adapter
 * and the dialogs share adresslists, page, mCurrentPosition, isPlay, vedioType and detail. A play
 * request looks up the play-mode string (field, then saved preference, then network), shows a
 * chooser, and then either opens an external page or resolves the address locally, which ends in
 * message 5.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.file.util.StatusBarUtils;
import com.cylanor.android.util.Helper;
import com.cylanor.android.util.PlayModeParcelable;
import com.cylanor.android.util.VideoAdressListParcelable;
import com.cylanor.download.BaseActivity;
import com.cylanor.download.DownloadManagerActivity;
import com.cylanor.download.DownloadMovieItem;
import com.cylanor.download.DownloadService;
import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.VideoCListBean;
import com.cylanor.ykvideo.database.VideoHListBean;
import com.lidroid.xutils.exception.DbException;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 功能描述：视频详情页
 */
public class YouKuVideoInfoActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Bundle keys for the extras handed to the player activity: a flag marking this source, the
     * episode list, and the watch-history bean.
     */
    public static final String MY_YOUKU = "youku";
    public static final String MY_VIDEO_LIST = "videoadress";
    public static final String MY_HVIDEOBEAN = "videolistbean";

    /**
     * Fixed notification id, so each new download notice replaces the previous one instead of
     * stacking.
     */
    public static int ID = 1232;
    JuJiBaseAdataper adataper;
    ProgressDialog pb;
    private ImageView iv_collect;// 收藏
    private ImageView iv_video; // 视频图片
    private TextView tv_time;// 上映时间
    private TextView tv_episode;// 更新至多少集/共多少集
    private TextView tv_view_count; // 多少人播放
    private TextView tv_yiyuan;// 类型及更新信息
    private TextView tv_title; // 标题
    private TextView tv_scroe; // 评分
    private LinearLayout ll_bofang; // 放置 播放 菜单
    private TextView tv_juji, tv_down, tv_jianjie; // 菜单 分别是 剧集，下载，简介
    private GridView gridview; // 剧集或下载 gridview
    private TextView tv_error; // 错误显示 视图
    private Button btn_more; // 更多 加载 按钮
    private TextView tv_description; // 剧情简介
    private RadioGroup radiogroup; // 清晰度选择
    private RadioButton rb_play_bq, rb_play_gq, rb_play_cq;// 标清、高清、超清
    /**
     * Taken from the extras; the value 6 makes findViewId show the placeholder image instead of
     * loading the poster.
     */
    private int headcurrIndex = 0;
    DecimalFormat df = new DecimalFormat("#.#");// 保留一位小数
    private String vedioType = "";// 请求的视频质量级别
    /**
     * Decides what message 5 does with a resolved address: start the player when true, queue a
     * download when false. The episode and download tabs set it.
     */
    private boolean isPlay = true; // 是否是 播放状态 true 是 false 否 作用：剧集列表点击时 播放还是下载
    /**
     * Counts successfully loaded pages. Requests always ask for page + 1, and only the success
     * branch of the handler increments it, so a failed request retries the same page.
     */
    int page = 0; // 上一次请求成功的 page * 100表示请求最大数据

    ArrayList<PlayModeParcelable> modes;// 播放方式
    /**
     * The same list instance is given to JuJiBaseAdataper, so appending here and calling
     * notifyDataSetChanged is enough to refresh the grid.
     */
    ArrayList<VideoAdressListParcelable> adresslists = new ArrayList<VideoAdressListParcelable>();// 视频播放地址和集数
    private Intent pIntent;// 进入web页面

    private String id, name, score, released, published, episode_count,
            episode_updated, poster;// 视频详情 参数
    private String view_count;

    VideoCListBean cData; // 视频收藏对象
    VideoHListBean hData;// 视频观看历史对象
    /**
     * Points at the most recent episode-list loader. Each load creates a new thread, because a
     * Thread can be started only once.
     */
    AsyncLoadAdressByYouku asyncLoadAdressByYouku = null;
    private AsyncLoadPlayMode mPlayMode;


    /**
     * Full timestamp stored on the played episode entry. sdf1 below gives a minute-precision stamp
     * for the favorite and history beans.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf1 = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");


    /**
     * Index into adresslists of the selected episode. It is seeded from watch history, changed by
     * grid clicks, and read when highlighting cells, resolving and building player extras.
     */
    private int mCurrentPosition = 0; // 当前观看的集数
    /**
     * True once this video is known to be in favorites, either from the database check in onCreate
     * or after a successful Collect.
     */
    boolean isHasCData = false;
    /**
     * Raw play-mode description. An empty value means not yet known. AsyncLoadPlayMode writes it
     * from a background thread, and the click paths read it on the main thread.
     */
    String detail = "";
    /**
     * handler处理
     */
    @SuppressWarnings("deprecation")
    private Handler handler = new Handler() {
        // The what codes are: 0 show progress, 1/2 episode page loaded or failed, 3/4 synopsis
        // loaded or failed, 5/6 address resolved or failed, 7 play modes fetched, 8 play modes
        // empty.
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 0:

                    // Cancelable via the back key, but a touch outside the dialog does not close
                    // it.
                    pb = ProgressDialog.show(YouKuVideoInfoActivity.this, "",
                            "正在获取数据...", true, true);
                    pb.setCanceledOnTouchOutside(false);
                    break;

                case 1:
                    gridview.setVisibility(View.VISIBLE);
                    tv_error.setVisibility(View.GONE);
                    if (pb != null) {
                        pb.dismiss();
                    }
                    // 更多加载数据
                    ArrayList<VideoAdressListParcelable> adresslist = bundle
                            .getParcelableArrayList(MY_VIDEO_LIST);

                    // Incremented before the total check below, so the check sees the number of
                    // pages loaded including this one.
                    page++;

                    adresslists.addAll(adresslist);
                    if (adataper == null) {
                        adataper = new JuJiBaseAdataper(adresslists);
                        gridview.setAdapter(adataper);
                    } else {
                        adataper.notifyDataSetChanged();
                    }
                    int total = Integer.parseInt(bundle
                            .getString("total"));

                    // Each page holds up to 100 entries. With total 80 the button is hidden. With
                    // total 250 it stays visible after page 1 (100 < 250) and hides after page 3
                    // (300 >= 250).
                    if (total > 100) {
                        if (page * 100 >= total) {
                            btn_more.setVisibility(View.GONE);
                        } else {
                            btn_more.setVisibility(View.VISIBLE);
                        }
                    } else {
                        btn_more.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    // The error view replaces the grid; setEvent makes it clickable to retry the
                    // load.
                    gridview.setVisibility(View.GONE);
                    tv_error.setVisibility(View.VISIBLE);

                    if (pb != null) {
                        pb.dismiss();
                    }
                    Toast.makeText(YouKuVideoInfoActivity.this,
                            bundle.getString("Reason"), Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 3:
                    // Builds the info text from genre, performers and update notice joined by
                    // CRLF. Performers are skipped when null, empty or the literal "null"; the
                    // notice is skipped when null or "null".
                    String performers = bundle.getString("yiyuan");
                    String update_notice = bundle.getString("update_notice");
                    if (performers == null || performers.equals("") || performers.equals("null")) {
                        if (update_notice != null
                                && !update_notice.equals("null")) {
                            tv_yiyuan.setText(bundle.getString("genre") + "\r\n"
                                    + update_notice);
                        } else {
                            tv_yiyuan.setText(bundle.getString("genre"));
                        }
                    } else {
                        if (update_notice != null
                                && !update_notice.equals("null")) {
                            tv_yiyuan.setText(bundle.getString("genre") + "\r\n"
                                    + performers + "\r\n" + update_notice);
                        } else {
                            tv_yiyuan.setText(bundle.getString("genre") + "\r\n"
                                    + performers);
                        }
                    }
                    // Three leading spaces indent the synopsis paragraph.
                    tv_description.setText("   "
                            + bundle.getString("description"));
                    break;

                case 4:
                    tv_description.setText("未获取到视频详细描述");
                    break;

                case 5:
                    // 解析成功后播放或下载
                    if (pb != null) {
                        pb.dismiss();
                    }

                    String url = bundle.getString("url");
                    String flag = bundle.getString("flag");

                    String videoid = bundle.getString("videoid");

                    // In download mode the title becomes the video name plus "-" plus the episode
                    // order and "集"; flag carries that order from AsyncJieXiByYouku.
                    if (!isPlay) {
                        downdload(YouKuVideoInfoActivity.this, url.trim(), name + "-" + flag
                                + "集", poster, videoid);
                    } else {

                        Intent intent = new Intent(YouKuVideoInfoActivity.this,
                                VideoViewDemo.class);
                        intent.putExtra("videoid", videoid);
                        intent.putExtra("url", url.trim());
                        intent.putExtra("filename", name + "_" + flag);
                        // Extras beyond the URL and file name are attached only while
                        // mCurrentPosition is a valid index into the list.
                        if (adresslists != null
                                && mCurrentPosition < adresslists.size()) {
                            // 附带剧集列表及当前播放信息
                            Bundle mListBundle = new Bundle();

                            // Stamps the selected entry with the play time and resolved URL, so
                            // the list passed to the player carries them.
                            adresslists.get(mCurrentPosition).rellayTime = sdf.format(new Date());
                            adresslists.get(mCurrentPosition).rellayUrl = url.trim();

                            // The episode list is attached only when there is more than one
                            // episode.
                            if (adresslists.size() > 1) {
                                mListBundle.putParcelableArrayList(
                                        MY_VIDEO_LIST, adresslists);
                            }
                            mListBundle.putBoolean(MY_YOUKU, true);
                            mListBundle.putString("vedioType", vedioType);
                            mListBundle.putInt("currentflag",
                                    mCurrentPosition);
                            // hData exists only when the activity was launched with extras. Its
                            // time and episode index are refreshed before it is passed on.
                            if (hData != null) {

                                hData.setCreatTime(sdf1.format(new Date()));
                                hData.setPlayFlag(mCurrentPosition);
                                mListBundle.putSerializable(MY_HVIDEOBEAN, hData);
                            }
                            intent.putExtras(mListBundle);
                        }
                        startActivity(intent);
                    }
                    break;

                case 6:
                    if (pb != null) {
                        pb.dismiss();
                    }
                    Toast.makeText(YouKuVideoInfoActivity.this,
                            bundle.getString("Reason"), Toast.LENGTH_SHORT)
                            .show();
                    break;
                // Parses the fetched play-mode string and opens the chooser. When the parsed
                // Result is not "1", only the progress dialog is dismissed.
                case 7:
                    if (pb != null) {
                        pb.dismiss();
                    }
                    String detail = bundle.getString("playmode");

                    Bundle mBudle = ObjectList.JXYKPlayMode(detail);

                    if (mBudle.getString("Result").equals("1")) {
                        ArrayList<PlayModeParcelable> modes = mBudle.getParcelableArrayList("playmodep");
                        showPlayModeDialog(modes);

                    }

                    break;
                // The network returned no play modes, so this skips the chooser and resolves the
                // current episode directly.
                case 8:
                    if (pb != null) {
                        pb.dismiss();
                    }
                    startPlay();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.yk_top_bg);
        setContentView(R.layout.activity_youkuvideoinfo);
        pIntent = new Intent(this, WebViewPlayActivity.class);
        Bundle bundle = getIntent().getExtras();

        // 初始化控件
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Without extras, id stays null, no beans are built, and the page shows a generic title.
        if (bundle != null) {
            hData = new VideoHListBean();
            id = bundle.getString("id");
            name = bundle.getString("name");
            score = bundle.getString("score");
            released = bundle.getString("released");
            published = bundle.getString("published");
            episode_count = bundle.getString("episode_count");
            episode_updated = bundle.getString("episode_updated");
            poster = bundle.getString("poster");
            headcurrIndex = bundle.getInt("headcurrIndex");
            view_count = bundle.getString("view_count");

            tv_title.setText(name);
            // Must run before setHCData so both beans record the episode index from watch history.
            setPlayIndex();
            setHCData(id, name, score, released, published, episode_count,
                    episode_updated, poster, headcurrIndex, view_count);

        } else {
            tv_title.setText("视频详情");
        }
        findViewId();

        // The database is queried only when both the bean and the id exist; otherwise the icon
        // shows not collected.
        if (cData == null || id == null || DBAdapter.isHasCData(this, id) != 1) {
            iv_collect.setImageResource(R.drawable.collected_normal);
            isHasCData = false;
        } else {
            iv_collect.setImageResource(R.drawable.collected_pressed);
            isHasCData = true;
        }

        initView();

        // The page opens on the episode tab in play mode, matching the default handled in onClick.
        tv_juji.setTextColor(0xffffffff);
        tv_down.setTextColor(0xff000000);
        tv_juji.setBackgroundResource(R.drawable.video_select_items);
        tv_down.setBackgroundResource(R.drawable.video_info_items);
        isPlay = true;

        setEvent();

        // 异步获取视频播放地址
        asyncLoadAdressByYouku = new AsyncLoadAdressByYouku();
        asyncLoadAdressByYouku.start();

        // 异步获取播放方式
        mPlayMode = new AsyncLoadPlayMode(true);
        mPlayMode.start();

        // 视频简介
        AsyncLoadJianJieByYouku asyncLoadJianjieByYouku = new AsyncLoadJianJieByYouku();
        asyncLoadJianjieByYouku.start();
    }

    private void setPlayIndex() {
        // Reads the stored episode index for this video from watch history.
        mCurrentPosition = DBAdapter.getHistoryPlayFlag(this, id);
    }

    /**
     * Fills two beans with identical fields: cData is what Collect saves to favorites, and hData
     * is what history and the player receive.
     */
    private void setHCData(String id, String name, String score,
                           String released, String published, String episode_count,
                           String episode_updated, String poster, int headcurrIndex,
                           String view_count) {
        cData = new VideoCListBean();
        cData.setVideoid(id);
        cData.setName(name);
        cData.setScore(score);
        cData.setReleased(released);
        cData.setPublished(published);
        cData.setEpisode_count(episode_count);
        cData.setEpisode_updated(episode_updated);
        cData.setPoster(poster);
        cData.setView_count(view_count);
        cData.setPlayFlag(mCurrentPosition);

        hData = new VideoHListBean();
        hData.setVideoid(id);
        hData.setName(name);
        hData.setScore(score);
        hData.setReleased(released);
        hData.setPublished(published);
        hData.setEpisode_count(episode_count);
        hData.setEpisode_updated(episode_updated);
        hData.setPoster(poster);
        hData.setView_count(view_count);
        hData.setPlayFlag(mCurrentPosition);
    }

    /**
     * 返回
     * @param view
     */
    public void ClickBack(View view) {
        finish();
    }

    /**
     * 收藏
     * @param view
     */
    public void Collect(View view) {
        // isHasCData reflects the check made in onCreate and a collect made here.
        if (cData == null || isHasCData) {
            Toast.makeText(this, "该节目已经收藏", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Stamps the save time and the episode currently selected.
                cData.setCreatTime(sdf1.format(new Date()));
                cData.setPlayFlag(mCurrentPosition);
                App.getDataBase(this).saveOrUpdate(cData);
                isHasCData = true;
                iv_collect.setImageResource(R.drawable.collected_pressed);
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
            } catch (DbException e) {
                e.printStackTrace();
                iv_collect.setImageResource(R.drawable.collected_normal);
                Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 分享
     * @param view
     */
    public void ToShare(View view) {
        // Shares the app name and the share text from resources.
        Helper.shareMsg(this, getString(R.string.app_name), "分享",
                getString(R.string.share_txt), null);
    }

    /**
     * 播放 播放指定剧集
     * @param view
     */
    public void ToPlay(View view) {

        // With no episodes loaded, a tap fetches the next page instead of playing.
        if ((adresslists == null || adresslists.size() == 0)) {
            // 异步获取视频播放地址
            AsyncLoadAdressByYouku asyncLoadAdressByYouku = new AsyncLoadAdressByYouku();
            asyncLoadAdressByYouku.start();
        } else {
            if (adresslists.size() > mCurrentPosition) {
                // Quality here comes from the saved App preference, not the radio buttons: 1
                // standard (empty string), 2 "high", 3 "super", and any other value "high".
                int playflag = App.getQinXiDu(this);
                switch (playflag) {
                    case 1:
                        vedioType = "";
                        break;
                    case 2:
                        vedioType = "high";
                        break;
                    case 3:
                        vedioType = "super";
                        break;
                    default:
                        vedioType = "high";
                        break;
                }
                // Play modes are looked up in order: the cached field, then the saved preference,
                // then the network. The network path shows the progress dialog and finishes
                // through message 7 or 8.
                if (detail == null || detail.equals("")) {
                    detail = App.getYKPLAYMETH(this);

                    if (detail == null || detail.equals("")) {
                        handler.sendEmptyMessage(0);
                        mPlayMode = new AsyncLoadPlayMode(false);
                        mPlayMode.start();
                    } else {
                        Bundle mBudle = ObjectList.JXYKPlayMode(detail);

                        if (mBudle.getString("Result").equals("1")) {
                            modes = mBudle.getParcelableArrayList("playmodep");
                            showPlayModeDialog(modes);
                        }
                    }
                } else {
                    Bundle mBudle = ObjectList.JXYKPlayMode(detail);

                    if (mBudle.getString("Result").equals("1")) {
                        modes = mBudle.getParcelableArrayList("playmodep");
                        showPlayModeDialog(modes);
                    }
                }
            } else {
                // Shown when the stored episode index lies past the loaded list, for example
                // history index 150 with only 100 episodes loaded.
                Toast.makeText(getApplicationContext(),
                        "您选的剧集错误，请点击剧集播放视频", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid so the highlighted cell matches mCurrentPosition after returning from
        // another screen.
        if (adataper != null) {
            adataper.notifyDataSetChanged();
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Episode tab: play mode with all three quality choices, reset to standard.
            case R.id.tv_juji:
                tv_juji.setTextColor(0xffffffff);
                tv_down.setTextColor(0xff000000);
                tv_jianjie.setTextColor(0xff000000);
                tv_juji.setBackgroundResource(R.drawable.video_select_items);
                tv_down.setBackgroundResource(R.drawable.video_info_items);
                tv_jianjie.setBackgroundResource(R.drawable.video_info_items);
                isPlay = true;
                ll_bofang.setVisibility(View.VISIBLE);
                tv_description.setVisibility(View.GONE);
                rb_play_cq.setVisibility(View.VISIBLE);
                rb_play_gq.setVisibility(View.VISIBLE);
                vedioType = "";
                rb_play_bq.setChecked(true);
                break;
            // Download tab: only the standard choice stays visible, and quality is reset to the
            // empty string.
            case R.id.tv_down:
                tv_juji.setTextColor(0xff000000);
                tv_down.setTextColor(0xffffffff);
                tv_jianjie.setTextColor(0xff000000);
                tv_juji.setBackgroundResource(R.drawable.video_info_items);
                tv_down.setBackgroundResource(R.drawable.video_select_items);
                tv_jianjie.setBackgroundResource(R.drawable.video_info_items);
                isPlay = false;
                ll_bofang.setVisibility(View.VISIBLE);
                tv_description.setVisibility(View.GONE);
                rb_play_cq.setVisibility(View.GONE);
                rb_play_gq.setVisibility(View.GONE);
                vedioType = "";
                rb_play_bq.setChecked(true);
                break;
            // Synopsis tab: hides the play panel and leaves isPlay and vedioType as they were.
            case R.id.tv_jianjie:
                tv_juji.setTextColor(0xff000000);
                tv_down.setTextColor(0xff000000);
                tv_jianjie.setTextColor(0xffffffff);
                tv_juji.setBackgroundResource(R.drawable.video_info_items);
                tv_down.setBackgroundResource(R.drawable.video_info_items);
                tv_jianjie.setBackgroundResource(R.drawable.video_select_items);
                ll_bofang.setVisibility(View.GONE);
                tv_description.setVisibility(View.VISIBLE);
                break;
            // Loads the next page; the handler appends it to adresslists.
            case R.id.btn_more:
                asyncLoadAdressByYouku = new AsyncLoadAdressByYouku();
                asyncLoadAdressByYouku.start();
                break;
            case R.id.tv_error:
                asyncLoadAdressByYouku = new AsyncLoadAdressByYouku();
                asyncLoadAdressByYouku.start();
                break;

        }

    }

    /**
     * 异步获取 视频简介信息
     */
    private class AsyncLoadJianJieByYouku extends Thread {

        @Override
        public void run() {

            // Result "1" marks success. The success bundle carries the genre, performers, update
            // notice and description read by case 3.
            Bundle bundle = ObjectList.GetVideoJianJie(YouKuVideoInfoActivity.this.id);

            Message msg = new Message();

            if (bundle.getString("Result").equals("1")) {
                msg.what = 3;
                msg.setData(bundle);
                handler.sendMessage(msg);

            } else {
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 异步获取播放方式
     */
    private class AsyncLoadPlayMode extends Thread {

        /**
         * True means fetch only; false means post 7 or 8 so the handler continues the play
         * request.
         */
        boolean isNoPlayMode;

        public AsyncLoadPlayMode(boolean isNoMode) {
            isNoPlayMode = isNoMode;
        }

        @Override
        public void run() {

            // Assigned even in prefetch mode, so later clicks find the cached string.
            detail = ObjectList.GetYKPlayMode(YouKuVideoInfoActivity.this);

            if (!isNoPlayMode) {
                Message msg = new Message();
                Bundle bundle = new Bundle();

                // An empty result posts 8, which falls back to local resolving through startPlay.
                if (detail == null || detail.equals("")) {
                    msg.what = 8;
                    handler.sendMessage(msg);
                } else {
                    msg.what = 7;
                    bundle.putString("playmode", detail);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }

        }

    }

    private String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    private String getName() {
        return Build.MODEL;
    }

    /**
     * 获取数据中的播放地址
     */
    private class AsyncLoadAdressByYouku extends Thread {

        @Override
        public void run() {
            // Posts message 0 first, so the progress dialog appears before the network call.
            handler.sendEmptyMessage(0);
            Bundle bundle = ObjectList.GetVideoAdress(YouKuVideoInfoActivity.this.id, page + 1);
            Message msg = new Message();
            if (bundle.getString("Result").equals("1")) {
                msg.what = 1;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                msg.what = 2;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Grid of episode cells backed by the activity's shared address list.
     */
    class JuJiBaseAdataper extends BaseAdapter {

        ArrayList<VideoAdressListParcelable> adresslist;

        public JuJiBaseAdataper(ArrayList<VideoAdressListParcelable> adresslist) {
            this.adresslist = adresslist;

        }
        @Override
        public int getCount() {
            return adresslist.size();
        }

        @Override
        public Object getItem(int position) {
            return adresslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder;
            // Inflates a cell only when no recycled view exists; recycled views keep their holder
            // in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(YouKuVideoInfoActivity.this).inflate(
                        R.layout.gridview_items_youkujuji, null);
                holder = new ViewHolder();
                holder.tv_juji = (TextView) convertView
                        .findViewById(R.id.tv_juji);
                holder.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Highlights the cell at mCurrentPosition, which is why callers refresh the adapter
            // after changing it.
            if (position == mCurrentPosition) {
                holder.tv_juji.setBackgroundResource(R.drawable.shape_juji_focused);
                holder.tv_juji.setTextColor(0xffffffff);
            } else {
                holder.tv_juji.setBackgroundResource(R.drawable.shape_juji_bg);
                holder.tv_juji.setTextColor(getResources().getColorStateList(R.color.jujl_gd_text));
            }

            holder.tv_juji.setText(adresslist.get(position).order + "集");
            // A paid value of "1" shows the member badge on the cell.
            if (adresslist.get(position).paid.equals("1")) {
                holder.iv_vip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.GONE);
            }

            // A tap selects the episode and then runs the same three-step play-mode lookup as
            // ToPlay. Unlike ToPlay, it keeps vedioType as set by the radio buttons.
            holder.tv_juji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentPosition = position;
                    if (detail == null || detail.equals("")) {
                        detail = App.getYKPLAYMETH(YouKuVideoInfoActivity.this);

                        if (detail == null || detail.equals("")) {
                            handler.sendEmptyMessage(0);
                            mPlayMode = new AsyncLoadPlayMode(false);
                            mPlayMode.start();
                        } else {
                            Bundle mBudle = ObjectList.JXYKPlayMode(detail);

                            if (mBudle.getString("Result").equals("1")) {
                                modes = mBudle
                                        .getParcelableArrayList("playmodep");
                                showPlayModeDialog(modes);
                            }
                        }
                    } else {
                        Bundle mBudle = ObjectList.JXYKPlayMode(detail);

                        if (mBudle.getString("Result").equals("1")) {
                            modes = mBudle.getParcelableArrayList("playmodep");
                            showPlayModeDialog(modes);
                        }
                    }

                }
            });
            return convertView;
        }

        class ViewHolder {
            // 集数
            public TextView tv_juji;
            // 会员
            public ImageView iv_vip;
        }
    }

    private void showPlayModeDialog(
            final ArrayList<PlayModeParcelable> modes) {
        // The chooser labels are the remarks of each mode, in list order.
        String[] item = new String[modes.size()];
        // 第一个为本地解析时，保存其解析地址
        for (int i = 0; i < modes.size(); i++) {
            // Only a first entry marked local stores its URL. AsyncJieXiByYouku later reads that
            // saved URL as its resolve endpoint.
            if (i == 0 && modes.get(i).isLocal == 1) {
                App.setYKLOCALPLAY(this, modes.get(i).url);
            }

            item[i] = modes.get(i).remarks;
        }

        new AlertDialog.Builder(this).setTitle("播放方式")
                .setItems(item, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing that local first entry resolves the address in-app; every other
                        // choice opens a page.
                        if (which == 0 && modes.get(0).isLocal == 1) {
                            // 本地解析
                            startPlay();

                        } else {
                            // Builds the target by appending the current episode's page address to
                            // the mode's URL prefix.
                            String url = modes.get(which).url
                                    + "http://v.youku.com/v_show/id_"
                                    + adresslists.get(mCurrentPosition).id + ".html";
                            // isLLQ 为 1 时用浏览器打开
                            if (modes.get(which).isLLQ == 1) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                pIntent.putExtra("url", url);
                                startActivity(pIntent);
                                hData.setPlayFlag(mCurrentPosition);
                                if (DBAdapter.isHasHData(YouKuVideoInfoActivity.this,
                                        hData) != 1) {
                                    try {
                                        App.getDataBase(YouKuVideoInfoActivity.this)
                                                .saveOrUpdate(hData);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }

                    }
                }).setNegativeButton("取消", null).create().show();

    }

    @Override
    public void initView() {
        // Gives the base activity the "config" shared preferences and their editor, which
        // downdload later reads for CACHE_DIR.
        App app = (App) getApplication();
        setSp(getSharedPreferences("config", MODE_PRIVATE));
        edit = getSp().edit();
        setMyApp(app);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.down_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void findViewId() {
        // 初始化控件
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_episode = (TextView) findViewById(R.id.tv_episode);
        tv_view_count = (TextView) findViewById(R.id.tv_view_count);
        tv_yiyuan = (TextView) findViewById(R.id.tv_yiyuan);
        tv_scroe = (TextView) findViewById(R.id.tv_scroe);
        ll_bofang = (LinearLayout) findViewById(R.id.ll_bofang);
        tv_juji = (TextView) findViewById(R.id.tv_juji);
        tv_down = (TextView) findViewById(R.id.tv_down);
        tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
        gridview = (GridView) findViewById(R.id.gridview);
        tv_error = (TextView) findViewById(R.id.tv_error);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_description.setMovementMethod(new ScrollingMovementMethod());
        btn_more = (Button) findViewById(R.id.btn_more);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        rb_play_bq = (RadioButton) findViewById(R.id.rb_play_bq);
        rb_play_gq = (RadioButton) findViewById(R.id.rb_play_gq);
        rb_play_cq = (RadioButton) findViewById(R.id.rb_play_cq);

        // The poster is loaded only when one was passed and headcurrIndex is not 6.
        if (headcurrIndex == 6 || poster == null) {
            iv_video.setImageResource(R.drawable.load_image);
        } else {
            ImageLoaders imageLoader = new ImageLoaders(this,
                    R.drawable.load_image);
            imageLoader.DisplayImage(poster, iv_video);
        }

        // With 40 episodes and 12 updated this shows "已更新12集/共40集"; an updated count of "0" shows
        // "未上映" instead. A null or "0" episode_count leaves the text empty.
        if (episode_count != null && !episode_count.equals("0")) {
            if (episode_updated.equals("0")) {
                tv_episode.setText("未上映" + "/" + "共" + episode_count + "集");
            } else {
                tv_episode.setText("已更新" + episode_updated + "集" + "/" + "共" + episode_count
                        + "集");
            }
        } else {
            tv_episode.setText("");
        }

        // A missing or unparsable count stays 0.
        float count = 0;
        try {
            if (view_count != null) {
                count = Float.parseFloat(view_count);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Values above 100000000 or 10000 are scaled to 亿 or 万 with at most one decimal, for
        // example 123456789 becomes 1.2亿 and 56789 becomes 5.7万.
        if (count > 100000000) {
            // 亿
            tv_view_count.setText(
                    "播放" + ":" + df.format(count / 100000000) + "亿" + "次");
        } else if (count > 10000) {
            // 万
            tv_view_count.setText(
                    "播放" + ":" + df.format(count / 10000) + "万" + "次");
        } else {
            // Small counts print the raw float, so 500 shows as "500.0".
            tv_view_count.setText("播放" + ":" + count + "次");
        }

        tv_time.setText("上映时间：" + released);

        // A missing or unparsable score shows as "0分"; otherwise "7.86" shows as "7.9分".
        float scores = 0;
        try {
            if (score != null) {
                scores = Float.parseFloat(score);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        tv_scroe.setText(df.format(scores) + "分");
    }

    private void setEvent() {
        // Routes tab, more-button and error-view taps to onClick, and radio changes to
        // onCheckedChanged.
        tv_juji.setOnClickListener(this);
        tv_down.setOnClickListener(this);
        tv_jianjie.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        tv_error.setOnClickListener(this);
        radiogroup.setOnCheckedChangeListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the page; the xzgl item opens the download manager.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.xzgl:
                startActivity(new Intent(this, DownloadManagerActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 解析优酷视频的播放地址
     */

    private class AsyncJieXiByYouku extends Thread {
        String videoid;
        String hd;
        String nameFlag;

        public AsyncJieXiByYouku(String videoid, String hd, String nameFlag) {
            this.videoid = videoid;
            this.hd = hd;
            this.nameFlag = nameFlag;
        }

        @Override
        public void run() {
            // Shows the progress dialog while resolving; success posts 5 and failure posts 6 with
            // the reason.
            handler.sendEmptyMessage(0);
            Bundle bundle = ObjectList.JiexiJianJie(
                    App.getYKLOCALPLAY(YouKuVideoInfoActivity.this), videoid, hd);
            bundle.putString("flag", nameFlag);
            bundle.putString("videoid", videoid);
            Message msg = new Message();
            if (bundle.getString("Result").equals("1")) {
                msg.what = 5;
                msg.setData(bundle);
                handler.sendMessage(msg);

            } else {
                msg.what = 6;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 交给下载服务下载视频，多段地址按段分别下载
     *
     * @param mContext 上下文
     * @param url      播放地址，多段以 | 分隔
     * @param titile   标题
     * @param imageurl 图片路径
     * @param youkuid  视频 id
     */
    private void downdload(Context mContext, String url, String titile, String imageurl, String youkuid) {
        // 1.获取本地的缓存路径
        Intent intent = new Intent(mContext,
                DownloadService.class);

        intent.putExtra(CACHE_DIR,
                getStringValueByConfigFile(CACHE_DIR));

        // 如果地址为多段视频，分段实例化，下载
        String[] urls = url.split("\\|");
        if (urls != null && urls.length > 1) {
            for (int i = 0; i < urls.length; i++) {
                DownloadMovieItem d = new DownloadMovieItem();
                d.setYoukuid(youkuid);
                d.setDownloadUrl(urls[i]);
                d.setMyflag((i + 1) + "");
                d.setFileSize("");
                d.setMovieHeadImagePath(imageurl);
                d.setMovieName(titile + "_第" + (i + 1) + "段");
                // 准备下载
                d.setDownloadState(DownloadMovieItem.STATE_WAITING);
                // The same Intent is reused; each startService call sends the item currently
                // stored in its extras.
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
            // 准备下载
            d.setDownloadState(DownloadMovieItem.STATE_WAITING);

            intent.putExtra("servicetype", 99);

            intent.putExtra("downloadurl", d);

            startService(intent);
        }
        // One notification per download request, however many segments were queued.
        showNotification(titile);
    }

    private void showNotification(String titile) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // Tapping the notice opens the download manager with flag 0. Auto-cancel removes the
        // notice once it is tapped.
        Intent in = new Intent(this, DownloadManagerActivity.class);
        in.putExtra("flag", 0);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(
                        this,
                        0,
                        in,
                        0);
        builder.setContentTitle("正在下载");
        builder.setContentText(titile + "正在下载");
        builder.setSmallIcon(R.drawable.logo_notification);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(ID, notification);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Standard quality is the empty string, high is "high", super is "super"; startPlay passes
        // the value to the resolver.
        switch (checkedId) {
            case R.id.rb_play_bq:
                vedioType = "";
                break;
            case R.id.rb_play_gq:
                vedioType = "high";
                break;
            case R.id.rb_play_cq:
                vedioType = "super";
                break;

        }

    }

    /**
     * Resolves the selected episode using its id and order. This needs a non-empty list and an
     * existing adapter, which only exist after an episode page has loaded. The adapter refresh
     * moves the highlight to the episode just chosen.
     */
    private void startPlay() {
        // 开启本地解析
        AsyncJieXiByYouku jiexi = new AsyncJieXiByYouku(
                adresslists.get(mCurrentPosition).id, vedioType,
                adresslists.get(mCurrentPosition).order);
        jiexi.start();
        adataper.notifyDataSetChanged();
    }

    private void go2Player(String vid) {


    }

}
