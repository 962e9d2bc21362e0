/*
 * Shows a small loading box with a spinning image beside a message, over a barely dimmed screen.
 * The constructor only keeps the context; the views are built in onCreate, which Dialog runs on
 * the first show(), so setMessage holds the text in a field until then. Each show() loads a fresh
 * rotate animation onto the image, and dismiss() cancels it.
 */
package com.cylanor.android.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.vov.vitamio.R;

/**
 * 带有图片、文字的Dialog
 * 
 */
public class LoadingDialog extends Dialog {

	String message;
	private Context mContext;
	private ImageView mImageView;
	private Animation mAnimation;
	private LinearLayout view;
	private TextView tv_text;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public void setMessage(String message, int gravity) {
		// tv_text exists only after onCreate, which runs on the first show() and then applies the
		// kept message. The gravity argument is not used.
		this.message = message;
		if (this.tv_text != null) this.tv_text.setText(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// A dim amount of 0.01 with FLAG_DIM_BEHIND darkens what is behind only very slightly.
		wl.dimAmount = 0.01f;
		wl.gravity = Gravity.CENTER;
		// FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it.
		wl.flags |=  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wl.flags |=  WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
		window.setAttributes(wl);
		view = new LinearLayout(mContext);
		view.setBackgroundResource(R.drawable.play_hd_bg);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setGravity(Gravity.CENTER);
		// These paddings are raw pixels, not dp.
		view.setPadding(20, 10, 20, 10);
		mImageView = new ImageView(mContext);
		tv_text = new TextView(mContext);
		tv_text.setPadding(5, 5, 5, 5);
		tv_text.setTextColor(Color.parseColor("#ffffff"));
		tv_text.setText(message);
		view.addView(mImageView);
		view.addView(tv_text);
		mImageView.setImageResource(com.cylanor.android.ykvideo.R.drawable.ram_loading_fg);
		setContentView(view);
		setCanceledOnTouchOutside(false);  
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// mAnimation is assigned only in show(), so there is none to cancel before the first show().
		if (mAnimation != null) mAnimation.cancel();
	}

	@Override
	public void show() {
		// super.show() comes first because on the first call it runs onCreate, which creates the
		// mImageView used below.
		super.show();
		// A new animation is loaded on every show, replacing the one the last dismiss() cancelled.
		mAnimation = AnimationUtils.loadAnimation(mContext, com.cylanor.android.ykvideo.R.anim.rotate);
		mImageView.setAnimation(mAnimation);
		mAnimation.startNow();
	}
}
