/*
 * Shows a web page in a WebView with a progress bar and back, forward, refresh and first-page
 * buttons. onCreate reads the address from the intent's "url" extra and the action bar title from
 * "titile". init configures the WebView, loads a page and installs clients that hide the progress
 * bar and refresh the back and forward buttons when a page finishes. Options-menu items load other
 * sites by calling init again with a new address. The hardware back key walks the WebView history
 * before it leaves the activity.
 */
package com.cylanor.android.ykvideo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylanor.android.file.util.StatusBarUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity implements View.OnClickListener {
	private WebView webview;
	private ProgressBar pb;
	private TextView cprogressbar;
	private ImageView btn_back;
	private ImageView btn_foward;
	private ImageView btn_stop;
	private ImageView btn_first;

	private View popview;

	private PopupWindow pop;
	/**
	 * onCreate replaces this start value with the intent's "url" extra, and menu choices overwrite
	 * it later.
	 */
	private String url = "http://ossweb-img.qq.com/images/bns/act/a20121023intro/video.swf?autoplay=false&flv=http://down.qq.com/bns/video/plot.f4v&src=http://";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setWindowStatusBarColor(WebViewActivity.this, R.color.top_bg);
		setContentView(R.layout.act_webview);

		// The launching intent must carry extras. Without them getExtras returns null and this
		// line throws.
		Bundle bundle = this.getIntent().getExtras();
		url = bundle.getString("url");
		String title = bundle.getString("titile");

		// findViewId must run before init, because init uses webview and pb. setEvents then sets
		// the buttons' starting state.
		initActionBar(title);
		findViewId();
		init(url);
		setEvents();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	private void initActionBar(String title) {
		ActionBar mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(title);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.tenxun:
			url = "http://m.v.qq.com";
			init(url);
			break;

		case R.id.youku:
			url = "http://m.youku.com";
			init(url);
			break;

		case R.id.mangguo:
			url = "http://m.hunantv.com/#/index";
			init(url);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void findViewId() {
		webview = (WebView) findViewById(R.id.webview);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		cprogressbar = (TextView) findViewById(R.id.cprogressbar);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_foward = (ImageView) findViewById(R.id.btn_foward);
		btn_first = (ImageView) findViewById(R.id.btn_first);
		btn_stop = (ImageView) findViewById(R.id.btn_stop);

		// The stop button works as a refresh button: it shows the refresh icon, and its click
		// reloads the page.
		btn_stop.setEnabled(true);

		btn_stop.setImageResource(R.drawable.webviewtab_refresh);

	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void init(String url) {

		// Runs once from onCreate and again for each menu choice. Every call re-applies the
		// settings, shows the progress views and installs new clients.
		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setPluginState(WebSettings.PluginState.ON);
		pb.setVisibility(View.VISIBLE);
		cprogressbar.setVisibility(View.VISIBLE);
		pb.setMax(100);
		webview.loadUrl(url);
		webview.setWebViewClient(new myWebViewClient());
		webview.setWebChromeClient(new myWebChromeClient());

	}

	private class myWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the progress views when the page finishes, even if progress never reached 100.
			if (pb.getVisibility() == View.VISIBLE) {
				pb.setVisibility(View.GONE);
			}
			if (cprogressbar.getVisibility() == View.VISIBLE) {
				cprogressbar.setVisibility(View.GONE);
			}
			// 前进、后退按钮的可点击状态
			if (webview.canGoForward()) {
				btn_foward.setEnabled(true);
				btn_foward.setImageResource(R.drawable.webviewtab_forward);
			} else {
				btn_foward.setEnabled(false);
				btn_foward
						.setImageResource(R.drawable.webviewtab_forward_disable);
			}

			if (webview.canGoBack()) {
				btn_back.setEnabled(true);
				btn_back.setImageResource(R.drawable.webviewtab_backl);
			} else {
				btn_back.setEnabled(false);
				btn_back.setImageResource(R.drawable.webviewtab_back_disable);
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Shows the progress views again when a link is followed. Returning the superclass's
			// answer, false by default, lets the WebView load the link itself.
			pb.setVisibility(View.VISIBLE);
			cprogressbar.setVisibility(View.VISIBLE);
			pb.setMax(100);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private class myWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// At 100 the progress views hide. Below that only the bar's value changes.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
				cprogressbar.setVisibility(View.GONE);
			}
			pb.postInvalidate();
			super.onProgressChanged(view, newProgress);
		}
	}

	private void setEvents() {
		btn_back.setOnClickListener(this);
		btn_foward.setOnClickListener(this);
		btn_back.setEnabled(false);
		btn_back.setImageResource(R.drawable.webviewtab_backl);
		btn_foward.setImageResource(R.drawable.webviewtab_forward);
		btn_foward.setEnabled(false);
		btn_first.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes one page back while history exists. The activity closes only when there is
		// nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// After going back, the forward button state is recomputed at once, so it is enabled
			// straight after a step back.
			if (webview.canGoBack()) {
				webview.goBack();
			}
			if (webview.canGoForward()) {
				btn_foward.setEnabled(true);
				btn_foward.setImageResource(R.drawable.webviewtab_forward);
			} else {
				btn_foward.setEnabled(false);
				btn_foward
						.setImageResource(R.drawable.webviewtab_forward_disable);
			}
			break;
		case R.id.btn_foward:
			if (webview.canGoForward()) {
				webview.goForward();
			}
			if (webview.canGoBack()) {
				btn_back.setEnabled(true);
				btn_back.setImageResource(R.drawable.webviewtab_backl);
			} else {
				btn_back.setEnabled(false);
				btn_back.setImageResource(R.drawable.webviewtab_back_disable);
			}
			break;
		case R.id.btn_stop:
			webview.reload();
			break;
		case R.id.btn_first:
			// Jump back to the first page in the history
			WebBackForwardList mWebBackForwardList = webview
					.copyBackForwardList();
			// The current index equals the number of steps back to entry 0. At index 3,
			// goBackOrForward(-3) lands on the first page, and at index 0 it moves nowhere.
			int steps = mWebBackForwardList.getCurrentIndex();
			webview.goBackOrForward(-steps);
			break;

		}

	}

}
