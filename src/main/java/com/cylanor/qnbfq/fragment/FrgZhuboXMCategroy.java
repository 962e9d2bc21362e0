/*
 * Shows one category of live streamers as a pull-to-refresh grid, loading pages in the background
 * and opening a tapped stream in a video player. newInstance stores the category index, onCreate
 * reads it back, and onCreateView uses it to pick game_type before starting the first load.
 * GetDataTask fetches page mCurrentP off the main thread and, back on it, either replaces the list
 * with a new adapter or appends to the current one. A tap starts AsyncJieXiByYouku, which looks up
 * a play URL and reports to the handler with codes 0, 5 and 6. mCurrentP, mList and mMyGVAdapter
 * are shared by the refresh listener, the task and the handler.
 */
package com.cylanor.qnbfq.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.ZhuboListParcelable;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.VideoViewDemo;

import java.util.ArrayList;

public class FrgZhuboXMCategroy extends BaseFragment {
    View rootView;

    ProgressDialog pb;
    /**
     * Argument key written by newInstance and read in onCreate.
     */
    private static final String ARG_POSITION_XM_ZB = "zpositionb_xm";//传进来的位置
    /**
     * Index into FrgZhuBo.DYTITLES_E that chooses game_type.
     */
    private int position = 0;
    private boolean isFirstLoad = true;//是否第一次刷新
    PullToRefreshGridView mPullRefreshGridView;
    private MyGVAdapter mMyGVAdapter;

    /**
     * One-based page number sent to ObjectList.GetXMZhuboList; reset to 1 on pull-down and after a
     * failed play-URL lookup.
     */
    private int mCurrentP = 1;

    private LinearLayout ll_progress;
    private GetDataTask getDataTask;
    /**
     * Null until a first page loads; the adapter is given this same list object, so appends
     * followed by notifyDataSetChanged show in the grid.
     */
    private ArrayList<ZhuboListParcelable> mList;

    /**
     * Set once the views exist; together with mHasLoadedOnce and the inherited isVisible it
     * decides whether lazyLoad fetches anything.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    private String game_type = "lol";
    AsyncJieXiByYouku asyncJieXiByYouku;

    /**
     * onCreate reads the arguments without a null check, so the fragment is meant to be built
     * through this method.
     */
    public static FrgZhuboXMCategroy newInstance(int position) {
        FrgZhuboXMCategroy f = new FrgZhuboXMCategroy();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION_XM_ZB, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION_XM_ZB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so grid setup, category choice and the initial load happen
        // only on the first call; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.zhubo_frg_video_categroy, null);
            initPTRGrideView();
            /* 请求列表 */
            game_type = FrgZhuBo.DYTITLES_E[position];
            isPrepared = true;
            lazyLoad();
            getDataTask = new GetDataTask(mPullRefreshGridView);
            getDataTask.execute();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Fetches only after the views are ready, while visible, and before any page 1 has loaded
        // successfully.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        new GetDataTask(mPullRefreshGridView).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initPTRGrideView() {
        ll_progress = (LinearLayout) rootView.findViewById(R.id.ll_progress);
        mPullRefreshGridView = (PullToRefreshGridView) rootView
                .findViewById(R.id.pull_refresh_grid);
        mPullRefreshGridView.setOnRefreshListener(onRefreshListener2);
    }

    PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<GridView> refreshView) {
            /* 刷新 */
            mCurrentP = 1;
            // With the page reset to 1 above, onPostExecute takes the replace branch.
            new GetDataTask(mPullRefreshGridView).execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // The page is advanced before the request and moved back in onPostExecute if the
            // request fails. Until a first page has loaded, a pull-up asks for page 1 again.
            if (mList != null) {
                mCurrentP++;
            }
            new GetDataTask(mPullRefreshGridView).execute();
        }
    };

    // 获取当前刷新和更多的任务
    public class GetDataTask extends
            AsyncTask<Void, Void, Bundle> {

        /**
         * Shadows the fragment's field of the same name; every caller passes the fragment's grid,
         * so both point to one view.
         */
        private PullToRefreshGridView mPullRefreshGridView;

        public GetDataTask(PullToRefreshGridView view) {
            mPullRefreshGridView = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first task to reach this point swaps the grid for the progress layout;
            // later refreshes rely on the pull indicator.
            if (isFirstLoad) {
                ll_progress.setVisibility(View.VISIBLE);
                mPullRefreshGridView.setVisibility(View.GONE);
                isFirstLoad = false;
            }
        }

        @Override
        protected Bundle doInBackground(Void... params) {
            // Reads mCurrentP when the task runs, not when it was created, so a page change in
            // between is picked up.
            return ObjectList.GetXMZhuboList(mCurrentP, game_type);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            // A page left while its load was in flight has no activity to show the result in.
            if (getActivity() == null) {
                return;
            }
            // Undoes the swap made on the first load.
            if (ll_progress.getVisibility() == View.VISIBLE) {
                ll_progress.setVisibility(View.GONE);
                mPullRefreshGridView.setVisibility(View.VISIBLE);
            }
            PullToRefreshBase.Mode currentMode = mPullRefreshGridView.getCurrentMode();
            // Pull-from-start, or a reload of page 1, replaces the list and builds a new adapter;
            // a pull from the end appends to the existing list. Appending assumes an earlier first
            // page has already set mList and mMyGVAdapter.
            if (currentMode == PullToRefreshBase.Mode.PULL_FROM_START || mCurrentP == 1) {
                // Success is the string "1" under "Result", with items under "videolist". After
                // page 1 succeeds, mHasLoadedOnce stops lazyLoad from fetching again.
                if (result.getString("Result").equals("1")) {
                    mHasLoadedOnce = true;
                    mList = result.getParcelableArrayList("videolist");
                    mMyGVAdapter = new MyGVAdapter(getActivity(), mList);
                    mPullRefreshGridView.setAdapter(mMyGVAdapter);
                    mPullRefreshGridView.setOnItemClickListener(mMyGVAdapter);
                } else {
                    // A failed refresh leaves the old list and adapter in place.
                    Toast.makeText(getActivity(), "刷新失败，请重试", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (result.getString("Result").equals("1")) {
                    // For example, a pull-up that moved the page from 2 to 3 appends page 3 to the
                    // items already shown.
                    mList.addAll(result.getParcelableArrayList("videolist"));
                    mMyGVAdapter.notifyDataSetChanged();
                } else {
                    // Moves the page back, say from 3 to 2, so the next pull-up asks for page 3
                    // again.
                    mCurrentP--;
                    Toast.makeText(getActivity(), result.getString("Reason"), Toast.LENGTH_SHORT).show();
                }
            }
            // Ends the pull animation whichever branch ran.
            mPullRefreshGridView.onRefreshComplete();
        }

    }

    /**
     * Serves grid cells from the list and also handles taps on them.
     */
    private class MyGVAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {

        /**
         * The same object as the fragment's mList, so fragment appends change what this adapter
         * returns.
         */
        ArrayList<ZhuboListParcelable> glistdata;
        Context context;
        ImageLoaders imageLoader;

        /**
         * Each new adapter builds its own ImageLoaders with R.drawable.load_image as the
         * placeholder.
         */
        public MyGVAdapter(Context context, ArrayList<ZhuboListParcelable> glistdata) {
            super();
            this.context = context;
            this.glistdata = glistdata;
            // 初始化异步加载图片类
            imageLoader = new ImageLoaders(context, R.drawable.load_image);
        }

        @Override
        public int getCount() {
            return glistdata.size();
        }

        @Override
        public Object getItem(int position) {
            return glistdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // A recycled cell keeps its ViewHolder in the tag, so the child views are looked up
            // only when a cell is first inflated.
            if (convertView == null) {
                h = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        R.layout.zhubo_gridview_item_categroy, null);
                h.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
                h.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
                h.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                h.tv_nikename = (TextView) convertView
                        .findViewById(R.id.tv_nikename);
                h.tv_online = (TextView) convertView
                        .findViewById(R.id.tv_online);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            // Both images are requested on every bind, so a recycled cell is given the images for
            // its new position.
            imageLoader.DisplayImage(glistdata.get(position).live_img, h.iv_video);
            imageLoader.DisplayImage(
                    glistdata.get(position).live_userimg,
                    h.iv_user);

            h.tv_title.setText(glistdata.get(position).live_title);
            h.tv_nikename.setText(glistdata.get(position).live_nickname);
            // Shows the viewer count followed by a fixed suffix.
            h.tv_online.setText(glistdata.get(position).live_online + "人观看");
            return convertView;
        }

        public class ViewHolder {
            public TextView tv_title, tv_nikename, tv_online;
            public ImageView iv_video, iv_user;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // 进行视频解析
            ZhuboListParcelable item = glistdata.get(arg2);
            // arg2 is the tapped index in glistdata; each tap starts a new thread and the field
            // keeps only the latest one.
            asyncJieXiByYouku = new AsyncJieXiByYouku(item);
            asyncJieXiByYouku.start();
        }

    }

    /**
     * Fetches the play URL away from the main thread and hands every result to handler as a
     * message.
     */
    private class AsyncJieXiByYouku extends Thread {
        ZhuboListParcelable zhubodata;

        public AsyncJieXiByYouku(ZhuboListParcelable zhubodata) {
            this.zhubodata = zhubodata;
        }

        @Override
        public void run() {
            // Sent before the lookup so the progress dialog is shown through the handler, not from
            // this thread.
            handler.sendEmptyMessage(0);
            Bundle bundle = ObjectList
                    .GetPlayUrlByXM(zhubodata.live_id);
            Message msg = new Message();
            // Code 5 carries the lookup bundle plus the streamer's nickname; code 6 carries the
            // bundle with its failure reason.
            if (bundle.getString("Result").equals("1")) {
                msg.what = 5;
                bundle.putString("filename", zhubodata.live_nickname);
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
     * Runs the UI side of the play-URL lookup on the thread that created the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 0:// 解析中
                    // Back and cancel still close the dialog; only touches outside it are ignored.
                    pb = ProgressDialog.show(getActivity(), "", "正在解析地址...", true,
                            true);
                    pb.setCanceledOnTouchOutside(false);
                    break;
                case 5:// 解析成功
                    // Dismisses the dialog created for code 0 before leaving for the player.
                    if (pb != null) {
                        pb.dismiss();
                    }
                    Intent intent = new Intent(getActivity(),
                            VideoViewDemo.class);
                    String url = bundle.getString("url");
                    // For example, "a_small.m3u8" becomes "a_small.m3u8#a.m3u8", so the player
                    // gets both URLs joined by "#".
                    if (url.contains("_small")) {
                        String pullUrl = url.replace("_small", "");
                        url += "#" + pullUrl;
                    }
                    intent.putExtra("url", url);
                    intent.putExtra("filename", bundle.getString("filename"));
                    //标志位
                    intent.putExtra("tv", true);
                    startActivity(intent);
                    break;
                case 6:// 解析失败
                    if (pb != null) {
                        pb.dismiss();
                    }
                    Toast.makeText(getActivity(), bundle.getString("Reason"), Toast.LENGTH_SHORT)
                            .show();
                    // After a failed lookup the grid goes back to page 1 and reloads, replacing
                    // the current list.
                    mCurrentP = 1;
                    new GetDataTask(mPullRefreshGridView).execute();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the device ID reported by the telephony service of the current activity.
     */
    private String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Returns the Android release string, such as the one shown in system settings.
     */
    private String getOsVerison() {
        return Build.VERSION.RELEASE;
    }
}
