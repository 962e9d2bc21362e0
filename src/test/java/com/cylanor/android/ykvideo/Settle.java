package com.cylanor.android.ykvideo;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test support: brings up the stand-in server, starts the launcher activity and lets the app's requests finish. */
public class Settle {

	/** Runs the main looper for about this long while the app's background threads and tasks work. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The manifest's launcher activity, started against the stand-in server, after its start-up requests. */
	public static FragmentActivity launch() throws Exception {
		StubServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends FragmentActivity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(FragmentActivity.class);
		FragmentActivity activity = Robolectric.buildActivity(type, launch).setup().get();
		settle(3000);
		return activity;
	}
}
