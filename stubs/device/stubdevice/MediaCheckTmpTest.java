package stubdevice;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.android.ykvideo.LocalFileAct;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.VideoViewDemo;
import com.cylanor.download.DownloadManagerActivity;
import com.cylanor.download.DownloadMovieItem;
import com.cylanor.download.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MediaCheckTmpTest {

	@Test
	public void localVideos() throws Exception {
		DeviceMediaStore.install();
		List<File> files = DeviceMediaStore.placeVideos();
		ActivityController<LocalFileAct> c = Robolectric.buildActivity(LocalFileAct.class).setup();
		ShadowLooper.idleMainLooper();
		ListView lv = (ListView) c.get().findViewById(R.id.lv_list);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		System.out.println("ROW " + ((TextView) row.findViewById(R.id.tv_local_title)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.tv_local_size)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.tv_local_time)).getText());
		lv.performItemClick(row, 0, 0);
		Intent next = org.robolectric.Shadows.shadowOf(c.get()).getNextStartedActivity();
		ActivityController<VideoViewDemo> p = Robolectric.buildActivity(VideoViewDemo.class, next).setup();
		ShadowLooper.idleMainLooper();
		System.out.println("TITLE " + ((TextView) p.get().findViewById(R.id.tv_player_title)).getText());
		assertFalse(p.get().isFinishing());
	}

	@Test
	public void download() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v.mp4", ex -> {
			byte[] b = new byte[300000];
			ex.sendResponseHeaders(200, b.length);
			OutputStream o = ex.getResponseBody();
			o.write(b);
			o.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
		DownloadMovieItem d = new DownloadMovieItem();
		d.setDownloadUrl(url);
		d.setMovieName("测试_第1段");
		d.setMyflag("1");
		d.setFileSize("");
		d.setDownloadState(4);
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "WnVideo/download");
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DownloadService.class);
		i.putExtra("cacheDir", dir.getPath());
		i.putExtra("servicetype", 99);
		i.putExtra("downloadurl", d);
		org.robolectric.android.controller.ServiceController<DownloadService> sc = Robolectric.buildService(DownloadService.class, i).create();
		sc.startCommand(0, 1);
		for (int k = 0; k < 50; k++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
		ActivityController<DownloadManagerActivity> m = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
		ListView lv = (ListView) m.get().findViewById(R.id.lv_download);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		System.out.println("DL " + ((TextView) row.findViewById(R.id.tv_download_state)).getText());
		assertEquals(300000, new File(dir, "测试_第1段.mp4").length());
		server.stop(0);
	}
}
