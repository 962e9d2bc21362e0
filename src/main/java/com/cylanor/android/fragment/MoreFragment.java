/*
 * Serves a settings-style screen that clears the app cache directory, opens the store page and the
 * about screen, and runs two background checks for a new app version and a new channel-source URL.
 * The worker threads GetSoftVersion and GetUpdateTxm never touch views directly; they post
 * numbered messages to mHandler, which shows or dismisses a shared progress dialog, shows toasts,
 * or opens the update dialog. GetSoftVersion fills the fields version, URL, txtcontent and
 * current_version before it sends message 4, and updateVersion then reads them on the handler's
 * thread, so that order must be kept.
 */
package com.cylanor.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.DownloadService;
import com.cylanor.android.file.util.Util;
import com.cylanor.android.util.CustomAlertDialog;
import com.cylanor.android.util.Network;
import com.cylanor.android.ykvideo.AboutActivity;
import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.R;

import java.io.File;

public class MoreFragment extends Fragment {
	public static final String ARG_PLANET_NUMBER = "planet_number";
	SharedPreferences.Editor editor;
	File cacheDir = null;
	View rootView;
	private LinearLayout rl_qqgg;
	Intent intent;
	SharedPreferences sp;
	String fileName;
	private String[] versionInfo;
	private String URL;
	private String txtcontent;
	private String isOpenCp;
	/**
	 * One listener serves every clickable row; an id with no matching case, such as rl_qqgg, falls
	 * through with no action.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_qchc:
				deleteCache();
				break;
			case R.id.rl_pingjia:
				startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=com.cylanor.android.ykvideo")));
				break;
			case  R.id.rl_about:
				startActivity(new Intent(getActivity(),AboutActivity.class));
				break;
			case R.id.rl_update:
				// Each tap starts a new worker thread, so repeated taps run several fetches at
				// once.
				GetUpdateTxm getUpdateTxm=new GetUpdateTxm();
				getUpdateTxm.start();
				break;
			case R.id.rl_checknew:
				new GetSoftVersion().start();
				break;
			}
		}
	};
	/**
	 * Any message, whatever its what value, starts a fresh GetUpdateTxm thread.
	 */
	private Handler txmHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			GetUpdateTxm getUpdateTxm=new GetUpdateTxm();
			getUpdateTxm.start();
		}
	};
	private TextView tv_myjifen;
	private LinearLayout ll_qqgg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cacheDir = getActivity().getCacheDir();
		// The inflated view is kept in rootView across view recreations, so lookups and listeners
		// are bound only once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_more, container, false);
			rootView.findViewById(R.id.rl_qchc)
					.setOnClickListener(onClickListener);
			rootView.findViewById(R.id.rl_pingjia).setOnClickListener(
					onClickListener);

			rootView.findViewById(R.id.rl_about).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.rl_update).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.rl_checknew).setOnClickListener(
					onClickListener);
			ll_qqgg = (LinearLayout) rootView.findViewById(R.id.ll_qqgg);
			rl_qqgg=(LinearLayout) rootView.findViewById(R.id.rl_qqgg);
			tv_myjifen = (TextView) rootView.findViewById(R.id.tv_myjifen);
			rl_qqgg.setOnClickListener(onClickListener);
		}
		// A kept rootView may still be attached to the previous container, and Android throws
		// IllegalStateException when a view with a parent is added to another one, so it is
		// detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		sp=getActivity().getSharedPreferences("wnbfqjifen",Context.MODE_PRIVATE);
		editor=sp.edit();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private String version = "";
	private String current_version = "";
	private String displayPointsText;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Deletes depth-first, because File.delete cannot remove a non-empty directory; for
	 * cache/a/b.txt it removes b.txt, then a, then cache itself. The final delete also runs for
	 * plain files, where it simply finds nothing left to remove.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {

			if (file.isFile()) {

				file.delete();

			} else if (file.isDirectory()) {

				File files[] = file.listFiles();

				for (int i = 0; i < files.length; i++) {

					deleteFile(files[i]);

				}

			}

			file.delete();

		}

	}

	double count = 0;
	boolean ifTrue = false;

	/**
	 * The deletion runs only from the positive button. Delete results are ignored, so the success
	 * toast appears unless an exception is thrown.
	 */
	private void deleteCache() {
		new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
				.setMessage("是否清除所有缓存？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cacheDir.exists()) {
							try {
								deleteFile(cacheDir);
								Toast.makeText(getActivity(), "缓存清理完成", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "缓存清理失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so the
	 * worker threads' messages are handled there. Codes 1, 3 and 5 open the progress dialog; 2, 6,
	 * 7 and 11 dismiss it; 10 updates its text; 4 opens the update dialog. One progressDialog
	 * field is shared, so opening a new dialog replaces the reference to the old one.
	 */
	private Handler mHandler = new Handler() {
		ProgressDialog progressDialog;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog = ProgressDialog.show(getActivity(), null,
						"正在更新视频源...", true, true);
				progressDialog.show();
				break;
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 3:
				progressDialog = ProgressDialog.show(getActivity(), null,
						"正在检测最新版本...", true, true);
				progressDialog.show();
				break;

			case 10:
				// The percentage arrives as a string under "size"; for example, "42" shows as
				// "(42%)".
				String loadFileSize = msg.getData().getString("size");
				if (progressDialog != null) {
					progressDialog.setMessage("正在下载新版本...(" + loadFileSize
							+ "%)");
				}
				break;

			case 11:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				String txm = msg.getData().getString("txm");
				// The success toast appears only when a non-empty URL came back; the dialog is
				// dismissed either way.
				if (txm!=null&&!txm.equals("")) {
					Toast.makeText(getActivity(), "已经更新到最新电视直播源", Toast.LENGTH_SHORT).show();
				}
				break;

			case 4:
				updateVersion(current_version, version);
				break;
			case 5:
				progressDialog = ProgressDialog.show(getActivity(), "提示",
						"正在下载新版本...", true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 6:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "获取数据失败，请重试.",
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "您的版本已经是最新版本",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void intoAssetscard(String url) {
		Util.writeToSDcardFile(url,getActivity());
		
	}

	/**
	 * Returns true only when external storage reports MEDIA_MOUNTED.
	 */
	private boolean ExistSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * The parameters shadow the fields of the same name, so the service is given
	 * MoreFragment.this.version explicitly. txtcontent must already be set by GetSoftVersion.
	 */
	private void updateVersion(String current_version, String version) {
		CustomAlertDialog update = new CustomAlertDialog(getActivity()) {
			public void onRightBtnClick() {
				super.onRightBtnClick();
				Intent i = new Intent(getActivity(), DownloadService.class);
				i.putExtra("downloadUrl", URL);
				i.putExtra("version", MoreFragment.this.version);
				getActivity().startService(i);
			}
		};
		update.setCanceledOnTouchOutside(false);
		
		// Each ';' in the release notes gets a line break after it; for example, "fix a;fix b"
		// becomes "fix a;\r\nfix b".
		String content= txtcontent.replace(";", ";\r\n");
		
		String msg = "当前版本:" + current_version + ", 有新版本:" + version
				+ ", 是否更新？\r\n \r\n更新内容:\r\n"+content;
		update.setMsg(msg);
		update.show();
	}

	/**
	 * Expects versionInfo laid out as [0] remote version, [1] download URL and [2] release notes,
	 * with an optional [3] switch where "1" enables and any other value disables, and [5] used as
	 * a key only when exactly six entries arrive. A Result of "0" ends the thread without any
	 * message.
	 */
	private class GetSoftVersion extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			Bundle bundle = Network.getSoftVersion("http://videoplayer.example/videoxml/qnbfq.txt");
			if (bundle != null) {
				String result = bundle.getString("Result");
				if (result.equals("0")) {
					return;
				}
				versionInfo = bundle.getStringArray("versionInfo");
				URL = versionInfo[1];
				version = versionInfo[0];
				// 更新内容
				txtcontent = versionInfo[2];
				//获取积分开关是否开启
				if (versionInfo.length>3) {
					isOpenCp = versionInfo[3];
					if (isOpenCp.equals("1")) {
						App.setShowJllFrg(getActivity(), true);
					}else{
						App.setShowJllFrg(getActivity(), false);
					}
					if (versionInfo.length==6) {
						App.setJllKey(getActivity(), versionInfo[5]);
					}
				}
				PackageManager packageManager = getActivity()
						.getPackageManager();
				PackageInfo packInfo = null;
				try {
					packInfo = packageManager.getPackageInfo(getActivity()
							.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				current_version = packInfo.versionName;
				// Each installed component is parsed on its own and left at 0 if it is not a
				// number. For example, installed 1.2.3 against remote 1.3.0 has equal majors and 2
				// < 3, so message 4 is sent; equal versions reach the final else and send 7.
				String array_current_version[] = current_version.split("\\.");
				String array_version[] = version.split("\\.");
				int major =0;
				int minor =0;
				int patch=0;
				try {
					 major=Integer.valueOf(array_current_version[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					minor=Integer.valueOf(array_current_version[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					patch=Integer.valueOf(array_current_version[2]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// 依次比较主、次、修订版本号
				if (major < Integer.valueOf(array_version[0])) {
					mHandler.sendEmptyMessage(4);
				} else if (major > Integer.valueOf(array_version[0])) {
					mHandler.sendEmptyMessage(7);
				} else if (minor < Integer.valueOf(array_version[1])) {
					mHandler.sendEmptyMessage(4);
				} else if (minor > Integer.valueOf(array_version[1])) {
					mHandler.sendEmptyMessage(7);
				} else if (patch < Integer.valueOf(array_version[2])) {
					mHandler.sendEmptyMessage(4);
				} else
					mHandler.sendEmptyMessage(7);
			}
			// Because the looper is quit before loop() is called, loop() returns at once and the
			// thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	/**
	 * Message 1 opens the progress dialog. Only a non-empty URL replaces the stored file, by
	 * deleting the old one first and then writing the new URL. Message 11 is always sent, carrying
	 * the URL, so the dialog is always dismissed.
	 */
	private class GetUpdateTxm extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			mHandler.sendEmptyMessage(1);
			String url=Network.getNewURL("http://videoplayer.example/videoxml/tv.txt");
			Message msg =new Message();
			msg.what=11;
			Bundle bundle=new Bundle();
			bundle.putString("txm", url);
			msg.setData(bundle);
			if (url!=null&&!url.equals("")) {
				Util.delteTxmFile(getActivity());
				intoAssetscard(url);
			}
			mHandler.sendMessage(msg);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
