/*
 * Tests the app update path end to end under Robolectric. One test launches the app with an older
 * installed version, accepts the update dialog and runs DownloadService on the intent that was
 * started. It then checks the progress notifications, their removal and the installer intent. The
 * other test runs the service against a URL with no file and checks the failure notice. The nested
 * Recorded shadow replaces NotificationManager's shadow for the whole class through @Config, and
 * clear() empties its shared list before each test.
 */
package com.cylanor.android.file.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.cylanor.android.util.CustomAlertDialog;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.Settle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateServiceTest.Recorded.class)
public class UpdateServiceTest {

	/** Keeps every notification posted, so progress that the service later removes can be read. */
	@Implements(NotificationManager.class)
	public static class Recorded extends ShadowNotificationManager {
		/**
		 * Static, so one list serves every shadow instance and every test in the run; it keeps
		 * notifications the service later cancels, which the shadow's live view no longer holds.
		 */
		static final List<Notification> ALL = new ArrayList<Notification>();

		@Implementation
		@Override
		protected void notify(String tag, int id, Notification notification) {
			ALL.add(notification);
			// Delegating keeps the shadow's own bookkeeping, so size() and getAllNotifications()
			// still show only what is currently posted.
			super.notify(tag, id, notification);
		}
	}

	@Before
	public void clear() {
		Recorded.ALL.clear();
	}

	/**
	 * Reads EXTRA_TEXT; a notification posted without text makes this throw NullPointerException.
	 */
	static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void olderAppAcceptsUpdateDownloadsWithProgressAndOpensInstaller() throws Exception {
		// installed version older than the stand-in's version file (1.0.0)
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9.0";
		// Launching only after the version name is overwritten means the start-up check compares
		// the served version against 0.9.0 and shows the update dialog.
		FragmentActivity main = Settle.launch();
		CustomAlertDialog update = null;
		// Keeps the last CustomAlertDialog shown; if none was shown, update stays null and the
		// click below fails with NullPointerException.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomAlertDialog) {
				update = (CustomAlertDialog) d;
			}
		}
		update.findViewById(R.id.btn_alert_right).performClick();
		// getNextStartedService consumes the intent, so it can be asserted on only once.
		Intent in = shadowOf(main).getNextStartedService();
		assertEquals(DownloadService.class.getName(), in.getComponent().getClassName());
		assertEquals("http://files.example/update/qnbfq.apk", in.getStringExtra("downloadUrl"));
		assertEquals("1.0.0", in.getStringExtra("version"));

		// handleIntent runs the service's work on the test thread, so all progress posts and the
		// installer start have happened when it returns.
		Robolectric.buildIntentService(DownloadService.class, in).create().handleIntent();
		Notification last = Recorded.ALL.get(Recorded.ALL.size() - 1);
		assertEquals("正在下载新版本...(100%)", text(last));
		assertEquals(100, last.extras.getInt(Notification.EXTRA_PROGRESS));
		// Accumulated with |=, so one matching notification is enough: for example progress 37
		// must read "正在下载新版本...(37%)". Notifications without EXTRA_PROGRESS read as 0 and are
		// skipped by p > 0.
		boolean between = false;
		for (Notification n : Recorded.ALL) {
			int p = n.extras.getInt(Notification.EXTRA_PROGRESS);
			between |= p > 0 && p < 100 && text(n).equals("正在下载新版本...(" + p + "%)");
		}
		assertTrue(between);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Zero posted means the progress notification was cancelled after the download, while ALL
		// still holds it.
		assertEquals(0, shadowOf(nm).size());

		// The installer is started from the application context, not from main, so it is read from
		// the application's shadow.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The name must carry the version and the file must hold at least 16384 bytes, so an empty
		// or cut-off download fails here.
		assertTrue(apk.getName().contains("1.0.0") && apk.length() >= 16384);
	}

	@Test
	public void missingUpdateFileReportsFailureAndInstallsNothing() throws Exception {
		// The server must be up before handleIntent, which fetches the URL synchronously.
		StubServer.start();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
				.putExtra("downloadUrl", "http://files.example/update/none").putExtra("version", "9.9.9");
		Robolectric.buildIntentService(DownloadService.class, in).create().handleIntent();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Read from the shadow's live list rather than ALL, so this is the notice still posted
		// after the failure.
		assertEquals("新版本下载失败", text(shadowOf(nm).getAllNotifications().get(0)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// No partial file may be left at the path the service builds from Util.dir and the
		// version.
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), Util.dir + "/update_9.9.9.apk").exists());
	}
}
