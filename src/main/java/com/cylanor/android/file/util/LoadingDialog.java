/*
 * Borderless, almost non-dimming dialog that shows a spinning image beside a message. The view is
 * built in onCreate, show starts a freshly loaded rotate animation on the image, and dismiss
 * cancels it. setMessage may be called before or after creation because the text is stored and
 * applied to the label once the label exists.
 */
package com.cylanor.android.file.util;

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

public class LoadingDialog extends Dialog {

	private Context	mContext;
	private LinearLayout view;
	private ImageView mImageView;
	String message;
	private Animation mAnimation;
	private TextView tv_text;
	public LoadingDialog(Context context, int theme) {  
        super(context, theme);  
        mContext = context;  
    } 
	
	public void setMessage(String message,int color) {
		this.message = message;
		if (tv_text != null) tv_text.setText(message);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window =  getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.01F;
		wl.gravity = Gravity.CENTER;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, and
		// the 0.01 dimAmount keeps the dimming nearly invisible.
		wl.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wl.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wl);
        view = new LinearLayout(mContext);  
        view.setBackgroundResource(R.drawable.play_hd_bg);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        view.setPadding(20, 10, 20, 10);
        mImageView = new ImageView(mContext);
        tv_text = new TextView(mContext);
        tv_text.setPadding(5,5,5,5);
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
        if (mAnimation != null) mAnimation.cancel();  
    }  
  
    @Override  
    public void show() {  
        // super.show runs onCreate on the first show, so mImageView exists before the animation is
        // attached. Each call loads a new Animation, replacing the one that dismiss will cancel.
        super.show();  
        // 载入动画  
        mAnimation = AnimationUtils.loadAnimation(mContext, com.cylanor.android.ykvideo.R.anim.rotate);  
        mImageView.setAnimation(mAnimation);  
        mAnimation.startNow();  
    }  

}
