/*
 * Shows a paged grid of videos for one tab chosen by index and position. onCreateView inflates and
 * caches the layout once and maps the two numbers to a genre or area string from the
 * CategroyActivity arrays. It then marks isPrepared and calls lazyLoad, which starts GetDataTask
 * only when the view is ready, isVisible is set and no load has succeeded yet. GetDataTask asks
 * ObjectList.GetVideoList for page mCurrentP of mPsize items. A first page or a pull-down result
 * replaces mList and builds a new MyGVAdapter, while a pull-up result is appended to the same
 * list. mCurrentP is moved before each request and restored on failure, and MyGVAdapter draws the
 * cells and opens YouKuVideoInfoActivity with the tapped item's fields.
 */
package com.cylanor.qnbfq.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.cylanor.android.util.VideoListParcelable;
import com.cylanor.android.ykvideo.CategroyActivity;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.YouKuVideoInfoActivity;

import java.util.ArrayList;

//频道栏目
public class FrgVideoCategroy extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read in onCreate.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_INDEX = "index";
    /**
     * Index into whichever title array the index value selects.
     */
    private int position;
    /**
     * 0 picks a genre from DYTITLES_E, 1 to 3 pick an area from the other arrays, and any other
     * value behaves like 0. It is also passed to GetVideoList and decides the update label in
     * getView.
     */
    private int index;
    /**
     * Set only after the views and filter strings exist, so lazyLoad cannot start a task before
     * then.
     */
    private boolean isPrepared;
    /**
     * Set by the first successful replace; after that lazyLoad returns at once.
     */
    private boolean mHasLoadedOnce;
    PullToRefreshGridView mPullRefreshGridView;
    private Context mCtx;
    private LinearLayout ll_progress;
    private ArrayList<VideoListParcelable> mList;
    private MyGVAdapter mMyGVAdapter;
    View rootView;//缓存Fragment view
    /**
     * Only the first task swaps the grid for ll_progress; later requests rely on the pull
     * indicator.
     */
    private boolean isFirstLoad = true;//是否第一次加载
    /**
     * 1-based page number of the next or last requested page.
     */
    private int mCurrentP = 1;
    /**
     * The page reached before a pull-down refresh, given back to mCurrentP if that refresh fails.
     */
    private int mPrevP = 1;
    /**
     * Items requested per page.
     */
    private final int mPsize = 40;
    /**
     * After onCreateView, one of genre and area holds a title array entry and the other is empty.
     */
    private String genre = "";
    private String area = "";

    /**
     * Pull-down reloads from page 1 and pull-up requests the next page; both reuse the grid passed
     * to the task.
     */
    PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<GridView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Do work to refresh the list here.
            mPrevP = mCurrentP;
            // After pages 1 to 3 are loaded, mCurrentP is 3. A pull-down saves 3 in mPrevP and
            // requests page 1; if that fails, mCurrentP returns to 3, so the next pull-up asks for
            // page 4.
            mCurrentP = 1;
            new GetDataTask(mPullRefreshGridView).execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // The page is advanced before the request, once a first page is shown. On failure
            // onPostExecute steps it back, so the next pull asks for the same page.
            if (mList != null)
                mCurrentP++;
            // With mCurrentP at 2 this requests page 3; while mList is still null it requests page
            // 1 again instead.
            new GetDataTask(mPullRefreshGridView).execute();
        }

    };

    /**
     * Stores both numbers as arguments, which onCreate reads back.
     */
    public static FrgVideoCategroy newInstance(int index, int position) {
        FrgVideoCategroy f = new FrgVideoCategroy();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_INDEX, index);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
        index = getArguments().getInt(ARG_INDEX);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mCtx = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frg_video_categroy, null);
            initPTRGrideView();
            // The selected array must have an entry at position, since it is indexed directly.
            switch (index) {
                case 0:
                    genre = CategroyActivity.DYTITLES_E[position];
                    area = "";
                    break;
                case 1:
                    genre = "";
                    area = CategroyActivity.DSJTITLES_E[position];
                    break;
                case 2:
                    genre = "";
                    area = CategroyActivity.ZYTITLES_E[position];
                    break;
                case 3:
                    genre = "";
                    area = CategroyActivity.DMTITLES_E[position];
                    break;
                default:
                    genre = CategroyActivity.DYTITLES_E[position];
                    area = "";
                    break;
            }
            isPrepared = true;
            lazyLoad();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Returns until views are built, the fragment is visible and no load has succeeded yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        new GetDataTask(mPullRefreshGridView).execute();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Finds the progress panel and the grid and attaches the pull listener; it runs once, on the
     * first inflate.
     */
    private void initPTRGrideView() {
        ll_progress = (LinearLayout) rootView.findViewById(R.id.ll_progress);
        mPullRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_grid);
        mPullRefreshGridView.setOnRefreshListener(onRefreshListener2);
    }

    public class GetDataTask extends AsyncTask<Void, Void, Bundle> {
        private PullToRefreshGridView mPullRefreshGridView;

        public GetDataTask(PullToRefreshGridView mPullRefreshGridView) {
            this.mPullRefreshGridView = mPullRefreshGridView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is cleared at once, so even a failed first load does not bring the
            // full-screen progress back.
            if (isFirstLoad) {
                ll_progress.setVisibility(View.VISIBLE);
                this.mPullRefreshGridView.setVisibility(View.GONE);
                isFirstLoad = false;
            }
        }

        @Override
        protected Bundle doInBackground(Void... params) {
            // Page number, page size, the filter strings and the tab index make up the request.
            return ObjectList.GetVideoList(getActivity(), mCurrentP, mPsize, genre, area, index);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            // Hides the first-load progress and shows the grid on any result, success or not.
            if (ll_progress.getVisibility() == View.VISIBLE) {
                ll_progress.setVisibility(View.GONE);
                mPullRefreshGridView.setVisibility(View.VISIBLE);
            }
            // When the grid's current mode is PULL_FROM_START, or no first page is shown yet, the
            // result replaces the list and builds a new adapter; otherwise it appends a page.
            PullToRefreshBase.Mode refresh = mPullRefreshGridView.getCurrentMode();
            if (refresh == PullToRefreshBase.Mode.PULL_FROM_START || mList == null) {
                // A successful replace marks the fragment as loaded and rebinds both the adapter
                // and the item click listener.
                if (result.getString("Result").equals("1")) {
                    mHasLoadedOnce = true;
                    mList = result.getParcelableArrayList("videolist");
                    mMyGVAdapter = new MyGVAdapter(getActivity(), mList);
                    mPullRefreshGridView.setAdapter(mMyGVAdapter);
                    mPullRefreshGridView.setOnItemClickListener(mMyGVAdapter);
                } else {
                    // On a failed first load mPrevP is still 1, so mCurrentP stays 1 and the next
                    // pull of either kind asks for page 1.
                    mCurrentP = mPrevP;
                    Toast.makeText(getActivity(), "刷新失败，请重试", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (result.getString("Result").equals("1")) {
                    // mList and mMyGVAdapter come from an earlier successful first page.
                    mList.addAll(result.getParcelableArrayList("videolist"));
                    mMyGVAdapter.notifyDataSetChanged();
                } else {
                    // Undoes the increment done by onPullUpToRefresh.
                    mCurrentP--;
                    Toast.makeText(getActivity(), result.getString("Reason"), Toast.LENGTH_SHORT).show();
                }
            }
            // Ends the pull indicator after every result.
            mPullRefreshGridView.onRefreshComplete();
        }
    }


    /**
     * Holds the same list object as mList, so appending to mList and calling notifyDataSetChanged
     * shows the new page. It also serves as the grid's item click listener.
     */
    private class MyGVAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        Context context;
        ArrayList<VideoListParcelable> glistdata;
        ImageLoaders imageLoader;

        public MyGVAdapter(Context context, ArrayList<VideoListParcelable> mVideoList) {
            this.context = context;
            this.glistdata = mVideoList;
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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_categroy, null);
                viewHolder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
                viewHolder.tv_update = (TextView) convertView.findViewById(R.id.tv_update);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_srcoe = (TextView) convertView.findViewById(R.id.tv_srcoe);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Index 0 hides the label. Index 2 shows "N集全" when updated equals count and "更新至N集"
            // otherwise. Other tabs add the total when the count is set and not "0": updated "12"
            // with count "40" shows "更新至12集/40集".
            String episode_updated = glistdata.get(position).episode_updated;
            String episode_count = glistdata.get(position).episode_count;
            if (index == 0) {
                viewHolder.tv_update.setVisibility(View.GONE);
            } else {
                viewHolder.tv_update.setVisibility(View.VISIBLE);
                if (index == 2) {
                    if (episode_updated.equals(episode_count)) {
                        viewHolder.tv_update.setText(episode_updated + "集全");
                    } else {
                        viewHolder.tv_update.setText("更新至" + episode_updated + "集");
                    }
                } else {
                    if (episode_updated.equals(episode_count)) {
                        viewHolder.tv_update.setText(episode_updated + "集全");
                    } else {
                        if (episode_count == null || episode_count.equals("0")) {
                            viewHolder.tv_update.setText("更新至" + episode_updated + "集");
                        } else {
                            viewHolder.tv_update.setText("更新至" + episode_updated + "集/" + episode_count + "集");
                        }
                    }
                }
            }
            // The ImageLoaders instance was built with load_image as its placeholder drawable.
            String iamgeurl = glistdata.get(position).poster;
            imageLoader.DisplayImage(iamgeurl, viewHolder.iv_video);
            String score = glistdata.get(position).score;
            // Scores longer than three characters are cut, so "8.75" shows "8.7". A single
            // character gains ".0", so "8" shows "8.0", and anything else, such as "7.5", is shown
            // as is.
            if (score != null && score.length() > 3) {
                viewHolder.tv_srcoe.setText(score.substring(0, 3));
            } else {
                if (score != null && score.length() == 1) {
                    viewHolder.tv_srcoe.setText(score + ".0");
                } else {
                    viewHolder.tv_srcoe.setText(score);
                }
            }
            viewHolder.tv_title.setText(glistdata.get(position).name);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hands the item's fields to the detail screen as extras, with headcurrIndex fixed at
            // 0.
            Intent intent = new Intent(getActivity(), YouKuVideoInfoActivity.class);
            VideoListParcelable item = glistdata.get(position);
            intent.putExtra("id", item.id);
            intent.putExtra("name", item.name);
            intent.putExtra("score", item.score);
            intent.putExtra("released", item.released);
            intent.putExtra("published", item.published);
            intent.putExtra("episode_count", item.episode_count);
            intent.putExtra("episode_updated", item.episode_updated);
            intent.putExtra("poster", item.poster);
            intent.putExtra("headcurrIndex", 0);//header的焦点索引
            intent.putExtra("view_count", item.view_count);
            startActivity(intent);
        }

        // 使用ViewHolder的好处是不用每次都要通过layoutinflater来inflate
        // 一个layout，然后可以从布局文件中得到对应的view，而可以直接通过convertview得到，
        // 后面再找相应的控件view直接在viewholder中找就行了，不用再去inflate一个layout。
        public class ViewHolder {
            public ImageView iv_video;
            public TextView tv_update;
            public TextView tv_title;
            public TextView tv_srcoe;
        }
    }

}
