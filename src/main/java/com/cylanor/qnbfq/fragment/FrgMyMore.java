/*
 * Runs the "more" screen: each row's click opens another activity, a market page or a web page,
 * shares text, clears the cache directory, refreshes a TV source file or checks for a newer app
 * version. The last two run on their own Thread subclasses, which post numbered messages to
 * mHandler so that dialogs and toasts are shown on the main thread. Message 1 shows a progress
 * dialog; 2, 7 and 11 dismiss it; 4 opens the update dialog; 7 and 11 also show toasts.
 * GetSoftVersion stores the server's version, download URL and change notes in fields before
 * posting 4, and updateVersion and its download button read them back.
 */
package com.cylanor.qnbfq.fragment;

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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cylanor.android.file.util.DownloadService;
import com.cylanor.android.file.util.Util;
import com.cylanor.android.util.CustomAlertDialog;
import com.cylanor.android.util.Helper;
import com.cylanor.android.util.Network;
import com.cylanor.android.ykvideo.AboutActivity;
import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.HAndCVideoAct;
import com.cylanor.android.ykvideo.LocalFileAct;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.RadioActivity;
import com.cylanor.download.DownloadManagerActivity;

import java.io.File;

public class FrgMyMore extends Fragment implements View.OnClickListener {
    public static final String ARG_PLANET_NUMBER = "planet_number";
    public static final String IS_HISTROY = "ishistory";
    /**
     * Set in onCreateView and used by deleteCache, so clearing is only possible after the view has
     * been created.
     */
    File cacheDir = null;
    double count = 0;
    boolean ifTrue = false;
    private String txtcontent;
    private String version = "";
    private String current_version = "";
    private String[] versionInfo;
    private String URL;
    Intent intent;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    View rootView;
    String fileName;
    private String isOpenCp;
    private RelativeLayout rl_qqgg;
    /**
     * Created with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment; the worker threads post here rather than touching views themselves.
     */
    private Handler mHandler = new Handler() {
        // Kept between messages so that a later 2, 7 or 11 can dismiss the dialog opened by
        // message 1.
        ProgressDialog progressDialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 更新云源提示
                    // Sent by GetUpdateTxm just before its network fetch.
                    progressDialog = ProgressDialog.show(getActivity(), null, "正在更新视频源...", true, true);
                    progressDialog.show();
                    break;


                case 2:// 完成云源提示
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 4:
                    // Reads current_version and version, which GetSoftVersion assigned before
                    // posting this message.
                    updateVersion(current_version, version);

                    break;
                case 7:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "您的版本已经是最新版本", Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // GetUpdateTxm always posts 11, even when the fetch failed; the toast only
                    // appears for a non-empty result, while the dialog is dismissed either way.
                    String txm = msg.getData().getString("txm");
                    if (txm != null && !txm.equals("")) {
                        Toast.makeText(getActivity(), "已经更新到最新电视直播源", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private Intent hcIntent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取缓存路径
        cacheDir = getActivity().getCacheDir();
        hcIntent = new Intent(getActivity(), HAndCVideoAct.class);

        // Listeners are attached only on first inflation; a reused root view keeps the ones it
        // already has.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frg_mymore, container, false);
            rootView.findViewById(R.id.rl_down).setOnClickListener(this);
            rootView.findViewById(R.id.rl_gkls).setOnClickListener(this);
            rootView.findViewById(R.id.rl_mdsc).setOnClickListener(this);
            rootView.findViewById(R.id.rl_gbdt).setOnClickListener(this);
            rootView.findViewById(R.id.rl_local).setOnClickListener(this);
            rootView.findViewById(R.id.rl_share).setOnClickListener(this);
            rootView.findViewById(R.id.rl_pingjia).setOnClickListener(this);
            rootView.findViewById(R.id.rl_qchc).setOnClickListener(this);
            rootView.findViewById(R.id.rl_checknew).setOnClickListener(this);
            rootView.findViewById(R.id.rl_vip).setOnClickListener(this);
            rootView.findViewById(R.id.rl_about).setOnClickListener(this);
            rootView.findViewById(R.id.rl_update).setOnClickListener(this);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        sp = getActivity().getSharedPreferences("wnbfqjifen", Context.MODE_PRIVATE);
        editor = sp.edit();
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * 递归删除文件和文件夹
     *
     * @param file 要删除的根目录
     */
    public void deleteFile(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                // Children are deleted first because File.delete does not remove a non-empty
                // directory. listFiles returns null for a directory that cannot be read, and the
                // exception that follows is caught by deleteCache, which then shows the failure
                // toast.
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    deleteFile(files[i]); // 把每个文件用递归
                }
            }
            // Also runs for a plain file, where the second delete simply returns false; the root
            // directory itself is removed too.
            file.delete(); // 删除文件夹
        }
    }

    private void deleteCache() {
        // Asks first; only the positive button deletes, and the negative button with a null
        // listener just closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("是否清除所有缓存？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The whole cache directory is removed, including cacheDir itself.
                if (cacheDir.exists()) {
                    try {
                        deleteFile(cacheDir);
                        Toast.makeText(getActivity(), "缓存清理完成", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "缓存清理失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }).setNegativeButton("取消", null).create().show();
    }

    private void intoAssetscard(String txm) {
        Util.writeToSDcardFile(txm, getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_down:
                startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
                break;
            case R.id.rl_qchc:
                deleteCache();
                break;
            case R.id.rl_pingjia:
                // Builds a market URI from this app's package name, opening its store listing in
                // whatever app handles that scheme.
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + getActivity().getApplicationInfo().packageName)));
                break;
            case R.id.rl_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.rl_update:// 更新云源
                // Each tap starts a new thread, so repeated taps run several fetches at once.
                new GetUpdateTxm().start();
                break;
            case R.id.rl_checknew:
                new GetSoftVersion().start();
                break;
            case R.id.rl_gkls:
                // The same hcIntent serves two rows; only the boolean IS_HISTROY extra, true here
                // and false below, tells them apart for HAndCVideoAct.
                hcIntent.putExtra(IS_HISTROY, true);
                startActivity(hcIntent);
                break;
            case R.id.rl_mdsc:
                hcIntent.putExtra(IS_HISTROY, false);
                startActivity(hcIntent);
                break;
            case R.id.rl_gbdt:
                startActivity(new Intent(getActivity(), RadioActivity.class));
                break;
            case R.id.rl_vip:
                turnLLQ();
                break;
            case R.id.rl_local:
                startActivity(new Intent(getActivity(), LocalFileAct.class));
                break;
            case R.id.rl_share:
                Helper.shareMsg(getActivity(), getString(R.string.app_name), "分享", getString(R.string.share_txt), null);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a fixed web address with the VIEW action; if no app can handle it, startActivity
     * throws ActivityNotFoundException.
     */
    public void turnLLQ() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.movies.example");
        intent.setData(content_url);
        startActivity(intent);
    }

    private void updateVersion(String oldVersion, String newVersion) {

        // The right button starts DownloadService with the URL and version fields from the last
        // version check.
        CustomAlertDialog update = new CustomAlertDialog(getActivity()) {
            @Override
            public void onRightBtnClick() {
                super.onRightBtnClick();
                Intent intent = new Intent(getActivity(), DownloadService.class);
                intent.putExtra("downloadUrl", URL);
                intent.putExtra("version", version);
                getActivity().startService(intent);
            }
        };
        // 不可以点击框外取消
        update.setCanceledOnTouchOutside(false);
        // Puts each change note on its own line: "a;b" becomes "a;" followed by "b" on the next
        // line.
        String content = txtcontent.replace(";", ";\r\n");
        String msg = "当前版本:" + oldVersion +
                ", 有新版本:" + newVersion + ", 是否更新？\r\n"
                + " \r\n" + "更新内容:" + "\r\n" + content;
        update.setMsg(msg);
        update.show();
    }

    private class GetSoftVersion extends Thread {

        @Override
        public void run() {
            Looper.prepare();

            Bundle bundle = Network.getSoftVersion("http://videoplayer.example/videoxml/qnbfq.txt");
            if (bundle != null) {
                // A Result of "0" ends the check silently, with no message to the handler and so
                // no toast.
                if (bundle.getString("Result").equals("0")) {
                    return;
                } else {

                    // Expected layout of versionInfo: [0] server version, [1] download URL, [2]
                    // change notes, optional [3] where "1" turns the setShowJllFrg flag on and
                    // anything else turns it off, and [5], stored with setJllKey only when exactly
                    // six entries arrive.
                    versionInfo = bundle.getStringArray("versionInfo");
                    URL = versionInfo[1];
                    version = versionInfo[0];
                    txtcontent = versionInfo[2];
                    if (versionInfo.length > 3) {
                        isOpenCp = versionInfo[3];
                        if (isOpenCp.equals("1")) {
                            App.setShowJllFrg(getActivity(), true);//开启
                        } else {
                            App.setShowJllFrg(getActivity(), false);//关闭
                        }
                        if (versionInfo.length == 6) {
                            App.setJllKey(getActivity(), versionInfo[5]);//key
                        }
                    }

                    PackageManager packageManager = getActivity().getPackageManager();
                    PackageInfo packInfo = null;
                    try {
                        packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    current_version = packInfo.versionName;

                    // Splits on a literal dot, which the regex needs escaped, and compares major,
                    // minor, then last part, with the first difference deciding. For example,
                    // installed 1.2.3 against server 1.3.0 ties on 1, then 2 < 3 sends 4;
                    // installed 1.2.3 against 1.2.3 reaches the last test, 3 >= 3, and sends 7.
                    String[] array_current_version = current_version.split("\\.");

                    String[] array_version = version.split("\\.");

                    // A local part that does not parse as an integer stays 0, so installed 1.2.x
                    // against server 1.2.1 counts as older and offers the update.
                    int current_version_frist = 0;
                    int current_version_second = 0;
                    int current_version_last = 0;
                    try {
                        current_version_frist = Integer.valueOf(array_current_version[0]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        current_version_second = Integer.valueOf(array_current_version[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        current_version_last = Integer.valueOf(array_current_version[2]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (current_version_frist < Integer.valueOf(array_version[0])) {
                        mHandler.sendEmptyMessage(4);
                        return;
                    } else if (current_version_frist > Integer.valueOf(array_version[0])) {
                        mHandler.sendEmptyMessage(7);
                        return;
                    }

                    if (current_version_second < Integer.valueOf(array_version[1])) {
                        mHandler.sendEmptyMessage(4);
                        return;
                    } else if (current_version_second > Integer.valueOf(array_version[1])) {
                        mHandler.sendEmptyMessage(7);
                        return;
                    }

                    if (current_version_last >= Integer.valueOf(array_version[2])) {
                        mHandler.sendEmptyMessage(7);
                        return;
                    }

                    // Reached only when major and minor match and the installed last part is
                    // lower.
                    mHandler.sendEmptyMessage(4);
                    return;

                }

            }
            Looper.loop();
        }
    }

    /**
     * Refreshes the stored TV source text. It shows the progress dialog and fetches; when the
     * result is non-empty it deletes the old file and writes the new text, then posts 11 carrying
     * the result.
     */
    private class GetUpdateTxm extends Thread {

        @Override
        public void run() {
            Looper.prepare();
            mHandler.sendEmptyMessage(1);
            String txm = Network.getNewURL("http://videoplayer.example/videoxml/tv.txt");
            Message msg = new Message();
            msg.what = 11;
            Bundle b = new Bundle();
            b.putString("txm", txm);
            msg.setData(b);
            if (txm != null && !txm.equals("")) {
                // 存到sd卡上
                Util.delteTxmFile(getActivity());
                intoAssetscard(txm);
            }
            mHandler.sendMessage(msg);

            // Quitting before loop() makes loop() return at once, so the thread ends after
            // posting.
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
}
