/*
 * Shows a category menu in which each entry starts CategroyActivity with a numeric VIDEOTYPE and a
 * display name, while ll_ml opens a fixed web address in another app. The root view is inflated
 * and injected only once and is reused on later onCreateView calls. A single Intent field is
 * shared by all category clicks, and each click overwrites its extras.
 */
package com.cylanor.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.CategroyActivity;
import com.cylanor.android.ykvideo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FrgCategroy extends Fragment implements View.OnClickListener {

	Context mContext;
	View mRootView;

	@ViewInject(R.id.ll_dy)
	private LinearLayout ll_dy;
	@ViewInject(R.id.ll_dsj)
	private LinearLayout ll_dsj;
	@ViewInject(R.id.ll_zy)
	private LinearLayout ll_zy;
	@ViewInject(R.id.ll_dm)
	private LinearLayout ll_dm;
	@ViewInject(R.id.ll_ml)
	private LinearLayout ll_ml;

	@ViewInject(R.id.ll_zhubo)
	private LinearLayout ll_zhubo;
	@ViewInject(R.id.rl_ad)
	private RelativeLayout rl_ad;

	/**
	 * Reused by every category click; each click overwrites both VIDEOTYPE and CATEGROYNAME before
	 * starting, so no value from an earlier click carries over.
	 */
	private Intent intent = new Intent();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContext = getActivity();

		if (mRootView == null) {

			mRootView = inflater.inflate(R.layout.frg_class, null);

			ViewUtils.inject(this, mRootView);
			
		}

		// Set on each call so the shared intent targets CategroyActivity with the current activity
		// as its context.
		intent.setClass(mContext, CategroyActivity.class);

		ViewGroup parent = (ViewGroup) mRootView.getParent();
		
		// ll_ml is shown only when App.getShowWZ returns true. The check runs on every
		// onCreateView, so a changed setting takes effect when the view is shown again.
		if (App.getShowWZ(mContext)) {
			ll_ml.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			ll_ml.setVisibility(LinearLayout.GONE);
		}
		
		// A reused root view may still be attached to its old container, and a view that has a
		// parent cannot be added to another one, so it is detached first.
		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;

	}

	/**
	 * Sends a VIEW intent for the fixed address and lets the system pick the app that opens it.
	 */
	public void turnLLQ() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://www.movies.example");
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * ViewUtils.inject binds these ids to this method. VIDEOTYPE runs from 0 to 3 in case order,
	 * and any other id, including rl_ad, takes no action.
	 */
	@Override
	@OnClick({ R.id.ll_dy, R.id.ll_dsj, R.id.ll_zy, R.id.ll_dm, R.id.ll_ml,R.id.rl_ad })
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ll_dy:
			intent.putExtra("VIDEOTYPE", 0);
			intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_dy));
			startActivity(intent);
			break;
		case R.id.ll_dsj:
			intent.putExtra("VIDEOTYPE", 1);
			intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_dsj));
				
			startActivity(intent);
			break;
		case R.id.ll_zy:
			intent.putExtra("VIDEOTYPE", 2);
			intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_zy));
				
			startActivity(intent);
			break;
		case R.id.ll_dm:
			intent.putExtra("VIDEOTYPE", 3);
			intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_dm));
			startActivity(intent);
			break;
		case R.id.ll_ml:
			turnLLQ();
			break;
		default:
			break;
		}
		 
	}

}
