/*
 * Builds a two-button alert dialog from the dialog_custom_alert layout in the SW_Dialog style. The
 * constructor inflates and wires the views at once, so the chainable setters work before show().
 * Either button dismisses the dialog and then calls its empty hook, onLeftBtnClick or
 * onRightBtnClick, which a subclass overrides to act.
 */
package com.cylanor.android.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylanor.android.ykvideo.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView titleTV, msgTV;
    private Button leftBtn, rightBtn;
    private View diView;

    public CustomAlertDialog(Context context) {
        super(context, R.style.SW_Dialog);
        mContext = context;
        initDialog();
    }

    private void initDialog() {
        View content = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_alert, null);
        setContentView(content);
        titleTV = (TextView) content.findViewById(R.id.tv_title);
        msgTV = (TextView) content.findViewById(R.id.tv_msg);
        leftBtn = (Button) content.findViewById(R.id.btn_alert_left);
        rightBtn = (Button) content.findViewById(R.id.btn_alert_right);
        diView = content.findViewById(R.id.di_line);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    /**
     * Each setter returns this so calls can be chained, as in new
     * CustomAlertDialog(ctx).setCusTitle(a).setMsg(b).show().
     */
    public CustomAlertDialog setCusTitle(int resId) {
        titleTV.setText(resId);
        return this;
    }

    public CustomAlertDialog setMsg(int resId) {
        // Forces the message view visible before setting its text.
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(resId);
        return this;
    }

    public CustomAlertDialog setMsg(CharSequence text) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(text);
        return this;
    }

    public CustomAlertDialog setLeftBtnText(int resId) {
        leftBtn.setText(resId);
        return this;
    }

    public CustomAlertDialog setRightBtnText(int resId) {
        rightBtn.setText(resId);
        return this;
    }

    public CustomAlertDialog setLeftBtnColor(int color){
    	leftBtn.setTextColor  (color);
    	return this;
    }
    
    public CustomAlertDialog setRightBtnColor(int color){
    	rightBtn.setTextColor  (color);
    	return this;
    }
    
    /**
     * Hiding the left button also hides the divider line and gives the right button the
     * btn_dialog_bottom background.
     */
    public void setLeftButtonVisible(boolean flag) {
        leftBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
        diView.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (!flag) {
            rightBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alert_left:
			// The dialog is dismissed before the hook runs, so a subclass never needs to dismiss
			// it.
			CustomAlertDialog.this.dismiss();
            onLeftBtnClick();
			break;
		case R.id.btn_alert_right:
			CustomAlertDialog.this.dismiss();
            onRightBtnClick();
			break;
		default:
			break;
		}
	}
	

  	/**
  	 * Empty by default; subclasses override it to react to the left button.
  	 */
  	public void onLeftBtnClick()
    {
    }

 
    public void onRightBtnClick()
    {
    }

 
    // The back key does not close this dialog
    @Override
    public void onBackPressed() {
    }

}
