package com.cylanor.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cylanor.android.ykvideo.VideoViewDemo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件浏览：从外部存储根目录开始列出文件夹和文件，点文件夹进入，点文件用播放器打开。
 * 返回键先退回上一级文件夹；没有可退的（未显示或已在根目录）时 onKeyDown 返回 false。
 */
public class FileFragment extends Fragment {

	private ListView listView;
	/** 进入过的文件夹，最后一个是当前的 */
	private final LinkedList<File> dirs = new LinkedList<File>();
	private final List<File> files = new ArrayList<File>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				if (f.isDirectory()) {
					dirs.add(f);
					showDir();
				} else {
					Intent intent = new Intent(getActivity(), VideoViewDemo.class);
					intent.putExtra("url", f.getPath());
					intent.putExtra("filename", f.getName());
					startActivity(intent);
				}
			}
		});
		if (dirs.isEmpty()) {
			dirs.add(Environment.getExternalStorageDirectory());
		}
		showDir();
		return listView;
	}

	private void showDir() {
		files.clear();
		File[] list = dirs.getLast().listFiles();
		if (list != null) {
			Arrays.sort(list);
			files.addAll(Arrays.asList(list));
		}
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, names));
	}

	/**
	 * 返回键：有上一级文件夹时退回并返回 true，否则返回 false 交给调用者处理。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& listView != null && dirs.size() > 1) {
			dirs.removeLast();
			showDir();
			return true;
		}
		return false;
	}
}
