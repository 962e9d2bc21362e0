/*
 * Loads and lists the channels for one category number, which arrives through the fragment
 * arguments. The view is inflated and cached once, and GetTVDataTask fetches a Bundle from
 * ObjectList.GetTVList in the background. When its "Result" is "1", onPostExecute stores the
 * parcelable list in lists and calls initViews. initViews turns each entry into a SortModel with a
 * first-letter key, sorts the rows with PinyinComparator and binds a SortAdapter; any other result
 * shows the error panel, and tapping it runs the task again. The side bar jumps to the first row
 * for a letter, and the edit box filters the rows by name. A row tap opens VideoViewDemo unless
 * the current time falls inside that row's blocked window.
 */
package com.cylanor.qnbfq.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.sortlistview.CharacterParser;
import com.cylanor.android.sortlistview.ClearEditText;
import com.cylanor.android.sortlistview.PinyinComparator;
import com.cylanor.android.sortlistview.SideBar;
import com.cylanor.android.sortlistview.SortAdapter;
import com.cylanor.android.sortlistview.SortModel;
import com.cylanor.android.util.Helper;
import com.cylanor.android.util.TVListParcelable;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.VideoViewDemo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FrgTVCategroy extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newTInstance stores the category number and onCreate reads it back.
     */
    private static final String ARG_POSITION_T = "position_t";
    private LinearLayout ll_progress;
    private LinearLayout ll_content;
    private LinearLayout ll_error;
    private TextView tv_reason;
    private ListView lv_list;
    /**
     * Set by onPostExecute just before initViews runs; filledData reads it.
     */
    ArrayList<TVListParcelable> lists;
    /**
     * Category number, sent as a string to GetTVList.
     */
    private int type;

    /**
     * Full sorted row list; filterData hands it back to the adapter when the filter text is empty.
     */
    private List<SortModel> SourceDateList;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private SideBar sideBar;
    private TextView dialog;

    View rootView;//缓存Fragment view
    /**
     * The current time is formatted with this pattern and passed to Helper.betweenCSE together
     * with the window ends built in isNeedPingBi.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * onCreate reads the position from the arguments, so instances are meant to be built here
     * rather than with the bare constructor.
     */
    public static FrgTVCategroy newTInstance(int position) {
        FrgTVCategroy f = new FrgTVCategroy();
        Bundle b = new Bundle();
        b.putInt(FrgTVCategroy.ARG_POSITION_T, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt(ARG_POSITION_T);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView outlives view recreation, so the data task starts only on the first inflate and
        // a returning fragment keeps its loaded list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_radiolist, null);
            ll_progress = (LinearLayout) rootView.findViewById(R.id.ll_progress);
            ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
            ll_error = (LinearLayout) rootView.findViewById(R.id.ll_error);
            ll_error.setOnClickListener(this);
            tv_reason = (TextView) rootView.findViewById(R.id.tv_reason);
            new GetTVDataTask().execute();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        dialog = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_list.setSelection(position);
                }
            }
        });
        lv_list = (ListView) rootView.findViewById(R.id.lv_list);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The player gets the stream url, the row name as "filename" and a tv flag of
                // true.
                Intent intent = new Intent(getActivity(), VideoViewDemo.class);
                String url = ((SortModel) adapter.getItem(position)).getUrl();
                String day = ((SortModel) adapter.getItem(position)).getPbday();
                String time = ((SortModel) adapter.getItem(position)).getPbtime();
                // Uses the row's pbday and pbtime; a blocked row only shows a toast with the time
                // range and starts nothing.
                if (isNeedPingBi(day, time)) {
                    Toast.makeText(getActivity(), "由于版权问题本时段无法播放,屏蔽时间：" + time, Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("url", url);
                    intent.putExtra("filename", ((SortModel) adapter.getItem(position))
                            .getName());
                    intent.putExtra("tv", true);
                    startActivity(intent);
                }
            }
        });
        // filledData returns null when lists is null, and then no adapter or filter watcher is set
        // up.
        SourceDateList = filledData(lists);
        if (SourceDateList != null) {
            // 根据a-z进行排序源数据
            Collections.sort(SourceDateList, pinyinComparator);
            adapter = new SortAdapter(getActivity(), SourceDateList);
            lv_list.setAdapter(adapter);
            // 根据输入框输入值的改变来过滤搜索
            mClearEditText = (ClearEditText) rootView.findViewById(R.id.filter_edit);
            mClearEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    filterData(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    // 判断时间是否在此时间段内
    private boolean isNeedPingBi(String date, String time) {
        if (date == null || date.equals("")) return false;
        if (time == null || time.equals("")) return false;
        String[] times = time.split("-");
        if (times == null || times.length <= 1) return false;
        String[] ymds = date.split("\\|");
        String cTime = sdf.format(new Date());
        for (int i = 0; i < ymds.length; i++) {
            String ymd = ymds[i];
            String sTime = ymd + " " + times[0];
            String eTime = ymd + " " + times[1];
            if (Helper.betweenCSE(cTime, sTime, eTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one SortModel per entry, in the same order, copying the play and block fields and
     * setting the section letter; a null input gives null.
     */
    private List<SortModel> filledData(ArrayList<TVListParcelable> lists) {
        if (lists == null) return null;
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < lists.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(lists.get(i).name);
            sortModel.setUrl(lists.get(i).playurl);
            sortModel.setPbday(lists.get(i).pbday);
            sortModel.setPbtime(lists.get(i).pbtime);
            sortModel.setPbplayurl(lists.get(i).pbplayurl);
            sortModel.setRemark(lists.get(i).remark);
            // 汉字转换成拼音
            String sortString = characterParser.getSpelling(lists.get(i).name).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 根据名称取得拼音首字母，非英文字母时返回"#"
     */
    private String setSortLetters(String name) {
        String sortLetter;
        String sortString = characterParser.getSpelling(name).substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            sortLetter = sortString.toUpperCase();
        } else {
            sortLetter = "#";
        }
        return sortLetter;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr) != -1 || characterParser.getSpelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }


    @Override
    public void onClick(View v) {
        // Only ll_error is registered with this listener, so a tap on the error panel retries the
        // load.
        switch (v.getId()) {
            case R.id.ll_error:
                new GetTVDataTask().execute();
                break;
            default:
                break;
        }
    }

    private class GetTVDataTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading text and progress panel and hides the content while the request
            // runs.
            tv_reason.setText("很努力的加载中...");
            ll_progress.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
        }

        @Override
        protected Bundle doInBackground(Void... params) {
            long time = System.currentTimeMillis() / 1000;
            // Sends the current time in whole seconds along with the category number.
            return ObjectList.GetTVList(time, type + "", getActivity());
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            // "1" in "Result" means success; the content panel is shown before initViews fills it.
            if (result.getString("Result").equals("1")) {
                ll_progress.setVisibility(View.GONE);
                ll_error.setVisibility(View.GONE);
                ll_content.setVisibility(View.VISIBLE);
                lists = result.getParcelableArrayList("tvlist");
                initViews();
            } else {
                // On failure the error panel stays visible until tapped, which calls onClick and
                // starts a new task.
                ll_content.setVisibility(View.GONE);
                ll_progress.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
