/*
 * Shows hot search keywords in a KeywordsFlow view and opens SearchVideoActivity when a keyword,
 * the text field or ll_turnsearch is tapped. onCreateView binds the views and starts
 * AsyncLoadHotWord. Its onPreExecute shows the progress bar, and doInBackground returns a Bundle
 * from a daily cache or a fresh fetch. onPostExecute then copies the words into keywords and calls
 * AddData, or shows tv_error. Tapping tv_error starts the load again, and btn_more refills the
 * flow with a new random pick from the same keywords array.
 */
package com.cylanor.qnbfq.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.HotWrodsListParcelable;
import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.SearchVideoActivity;
import com.cylanor.qnbfq.keywords.KeywordsFlow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class FrgKeywords extends Fragment implements View.OnClickListener {
    /**
     * Extra name on the search intent; it carries the tapped keyword, or an empty string when the
     * text field or ll_turnsearch is tapped.
     */
    public static final String KEY = "key";

    private KeywordsFlow keywordsFlow;
    private Button btn_more;
    /**
     * Stays null until a load yields at least one word, which is why the btn_more branch checks it
     * first.
     */
    public String[] keywords;
    private View ll_turnsearch;
    /**
     * One Intent is reused for all searches; each click branch overwrites the KEY extra before
     * starting the activity.
     */
    private Intent intent = null;
    private LinearLayout ll_progress;
    private TextView tv_error;
    private EditText et_name;

    private ArrayList<HotWrodsListParcelable> mLists;

    private View mRootView;

    private SimpleDateFormat sdf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated only once per fragment instance; later calls reuse it but still look up the
        // views, rebind listeners and start a new load.
        if (mRootView == null)
            mRootView = inflater.inflate(R.layout.frg_keywords, null);

        intent = new Intent(getActivity(), SearchVideoActivity.class);
        ll_turnsearch = mRootView.findViewById(R.id.ll_turnsearch);
        btn_more = (Button) mRootView.findViewById(R.id.btn_more);
        et_name = (EditText) mRootView.findViewById(R.id.et_name);
        ll_progress = (LinearLayout) mRootView.findViewById(R.id.ll_progress);
        tv_error = (TextView) mRootView.findViewById(R.id.tv_error);

        btn_more.setOnClickListener(this);
        tv_error.setOnClickListener(this);
        ll_turnsearch.setOnClickListener(this);
        et_name.setOnClickListener(this);

        keywordsFlow = (KeywordsFlow) mRootView.findViewById(R.id.frameLayout1);
        keywordsFlow.setDuration(800l);
        // The fragment itself receives clicks on keyword views, which fall through to the default
        // branch of onClick.
        keywordsFlow.setOnItemClickListener(this);

        // Day-only pattern: cached words count as fresh only while the saved string equals today's
        // formatted date, so a date saved yesterday forces a network fetch.
        sdf = new SimpleDateFormat("yyyy-MM-dd");

        new AsyncLoadHotWord().execute(new Void[]{null});

        return mRootView;
    }

    private void AddData() {
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
    }

    /**
     * Makes KeywordsFlow.MAX random picks with replacement, so one word can appear several times,
     * and a list shorter than MAX always yields repeats. Random.nextInt throws
     * IllegalArgumentException on a zero length, so arr must be non-empty; onPostExecute only
     * reaches here when the list has at least one entry.
     */
    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
        Random random = new Random();
        for (int i = 0; i < KeywordsFlow.MAX; i++) {
            int ran = random.nextInt(arr.length);
            keywordsFlow.feedKeyword(arr[ran]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                // Clears the current words and shows a fresh random pick with ANIMATION_OUT; does
                // nothing before the first successful load.
                if (keywords != null) {
                    keywordsFlow.rubKeywords();
                    feedKeywordsFlow(keywordsFlow, keywords);
                    keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
                }
                break;
            case R.id.ll_turnsearch:
                intent.putExtra(KEY, "");
                startActivity(intent);
                break;
            case R.id.et_name:
                intent.putExtra(KEY, "");
                startActivity(intent);
                break;
            case R.id.tv_error:
                //重新加载热词
                new AsyncLoadHotWord().execute(new Void[]{null});
                break;

            // Any other clicked TextView, such as a keyword view fed to the flow, uses its text as
            // the search keyword.
            default:
                if (v instanceof TextView) {
                    String keyword = ((TextView) v).getText().toString();
                    intent.putExtra(KEY, keyword);
                    startActivity(intent);
                }
                break;
        }
    }

    //加载热词
    private class AsyncLoadHotWord extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            Bundle bundle;
            Date date = new Date();
            String saveTime = App.getHotWordsTime(getActivity());
            String saveJSON = App.getHotWords(getActivity());
            String cDate = sdf.format(date);
            //判断保存的时间是不是与当前时间一致
            if (saveTime != null && saveTime.equals(cDate) && saveJSON != null) {
                bundle = ObjectList.getHotWords(saveJSON);
            } else {
                // Runs when the cache is from another day or missing. A successful fetch replaces
                // the saved JSON and date; a null result falls back to the previously saved JSON
                // even if it is from an earlier day, or null when nothing was saved.
                String json = ObjectList.GetHotWrodsJson();
                //判断是否返回空
                if (json != null) {
                    bundle = ObjectList.getHotWords(json);
                    //保存热词的json数据
                    App.setHotWords(getActivity(), json);
                    //保存时间
                    App.setHotWordsTime(getActivity(), sdf.format(date));
                } else {
                    bundle = ObjectList.getHotWords(saveJSON);
                }

            }
            return bundle;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            // A Result of "0" marks a failed load; the tappable tv_error is then the only visible
            // view, so a tap retries.
            if (result.getString("Result").equals("0")) {
                ll_progress.setVisibility(View.GONE);
                tv_error.setVisibility(View.VISIBLE);
                keywordsFlow.setVisibility(View.GONE);
            } else {
                mLists = result.getParcelableArrayList("wordsList");
                if (mLists != null && mLists.size() > 0) {
                    ll_progress.setVisibility(View.GONE);
                    tv_error.setVisibility(View.GONE);
                    keywordsFlow.setVisibility(View.VISIBLE);
                    // Copies each item's keyword in list order, replacing any earlier array so
                    // btn_more works on the newest words.
                    keywords = new String[mLists.size()];
                    for (int i = 0; i < mLists.size(); i++) {
                        HotWrodsListParcelable item = mLists.get(i);
                        keywords[i] = item.keyword;
                    }
                    AddData();
                } else {
                    ll_progress.setVisibility(View.GONE);
                    tv_error.setVisibility(View.VISIBLE);
                    keywordsFlow.setVisibility(View.GONE);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //显示加载进度条，隐藏错误提示框，隐藏控制器
            ll_progress.setVisibility(View.VISIBLE);
            tv_error.setVisibility(View.GONE);
            keywordsFlow.setVisibility(View.GONE);
        }
    }
}
