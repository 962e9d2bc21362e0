/*
 * Plays a page full-screen in a WebView, with JavaScript and plugins on, loaded from the intent's
 * "url" extra. A progress bar shows until the page finishes or progress reaches 100. The return
 * button closes the activity and the refresh button reloads the page.
 */
package com.cylanor.android.ykvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewPlayActivity extends Activity implements View.OnClickListener {
	WebView webview;
	private Button btn_refresh;
	private Button btn_return;
	private ProgressBar pb;
	private TextView cprogressbar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webviewplay);

		webview = (WebView) findViewById(R.id.webview);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_refresh.setOnClickListener(this);
		btn_return.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		cprogressbar = (TextView) findViewById(R.id.cprogressbar);
		// The full-screen flag hides the status bar for the whole window while this page plays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setPluginState(WebSettings.PluginState.ON);
		set.setJavaScriptEnabled(true);

		// The intent must carry extras holding "url". Without them this line throws before
		// anything loads.
		String url = this.getIntent().getExtras().getString("url");

		pb.setVisibility(View.VISIBLE);
		cprogressbar.setVisibility(View.VISIBLE);
		pb.setMax(100);
		webview.loadUrl(url);
		webview.setWebViewClient(new myWebViewClient());
		webview.setWebChromeClient(new myWebChromeClient());

	}

	@SuppressWarnings("unused")
	private class myWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (pb.getVisibility() == View.VISIBLE) {
				pb.setVisibility(View.GONE);
			}
			if (cprogressbar.getVisibility() == View.VISIBLE) {
				cprogressbar.setVisibility(View.GONE);
			}

		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Following a link shows the progress views again, and the WebView loads the link itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			pb.setVisibility(View.VISIBLE);
			cprogressbar.setVisibility(View.VISIBLE);
			pb.setMax(100);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@SuppressWarnings("unused")
	private class myWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// At 100 both progress views hide. Below that only the bar's value changes.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
				cprogressbar.setVisibility(View.GONE);
			}
			pb.postInvalidate();
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_refresh:
			webview.reload();
			break;
		}

	}

}
