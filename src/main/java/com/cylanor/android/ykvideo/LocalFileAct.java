/*
 * Hosts a VideoFileFragment created with "local" under a titled action bar whose up arrow closes
 * the screen.
 */
package com.cylanor.android.ykvideo;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.cylanor.android.fragment.VideoFileFragment;

/**
 * 本地视频（从“我的”页打开），内容为 VideoFileFragment
 */
public class LocalFileAct extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_local_file);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("本地视频");
		actionBar.setDisplayHomeAsUpEnabled(true);
		// On recreation the fragment manager restores the fragment itself; adding it again here
		// would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_local_content, VideoFileFragment.newInstance("local"))
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
