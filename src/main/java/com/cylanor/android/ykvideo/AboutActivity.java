/*
 * Shows the app's icon, label and version name, all read at run time from the package manager,
 * under an action bar whose up arrow closes the screen.
 */
package com.cylanor.android.ykvideo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanor.android.file.util.StatusBarUtils;

/**
 * 关于：显示应用图标、名称和版本号，都从安装包信息读取。
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.top_bg);
		setContentView(R.layout.core_act_about);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("关于");

		PackageManager pm = getPackageManager();
		// Stays empty if the package lookup fails, so the screen then shows just the prefix.
		String version = "";
		try {
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((ImageView) findViewById(R.id.about_icon)).setImageDrawable(getApplicationInfo().loadIcon(pm));
		((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(pm));
		((TextView) findViewById(R.id.about_version)).setText("版本：" + version);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow arrives as android.R.id.home; finishing returns to the
		// previous screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
