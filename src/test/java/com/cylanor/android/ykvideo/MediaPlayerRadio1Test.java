/*
 * Drives MediaPlayerRadio1 under Robolectric with station intents built by RadioActivityTest's
 * helpers. The tests check the video path, title, play/pause state, chapter menu, previous/next
 * buttons, an unknown id and a late chapter reply. play builds the activity and then blocks in
 * loaded, which polls through RadioActivityTest.until until the player finishes or shows one of
 * its two menu outcomes. The notification test takes each service intent the player queues and
 * feeds it into a ServiceController for StartRadioService1. tap turns a notification button into
 * the intent it would send, so presses travel from the notification back to the player. Each
 * toggle must come before the startCommand that consumes the intent it queued.
 */
package com.cylanor.android.ykvideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.android.radio.service.StartRadioService1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import io.vov.vitamio.widget.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The station player and its notification service. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerRadio1Test {

	/**
	 * Runs the whole setup lifecycle and returns only after loaded has seen the station settle, so
	 * callers can assert on the views at once.
	 */
	static MediaPlayerRadio1 play(Intent station) throws Exception {
		MediaPlayerRadio1 player = Robolectric.buildActivity(MediaPlayerRadio1.class, station).setup().get();
		loaded(player);
		return player;
	}

	/** Lets the player load its station: it plays and shows the menu, or gives up. */
	static void loaded(final MediaPlayerRadio1 p) throws Exception {
		// Any of three outcomes ends the wait: the player is finishing, the chapter list has an
		// adapter, or the no-chapter text is visible. until returns without failing when its bound
		// runs out, so a stuck load shows up in the caller's next assertion.
		RadioActivityTest.until(() -> p.isFinishing() || ((ListView) p.findViewById(R.id.lv_jiemu)).getAdapter() != null
				|| p.findViewById(R.id.tv_nojiemu).getVisibility() == View.VISIBLE);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int icon(MediaPlayerRadio1 player, int id) {
		// Compares icons by the R.drawable id their drawable was created from rather than by
		// pixels.
		return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsTheStationShowsItsMenuTogglesAndStepsThroughTheList() throws Exception {
		// Row 0 of channel 0 is station 1001 at index 0, so there is no previous station and the
		// left button starts out disabled.
		MediaPlayerRadio1 player = play(RadioActivityTest.openStation(RadioActivityTest.stations(0), 0));
		VideoView video = (VideoView) player.findViewById(R.id.surface_view);
		assertEquals("http://media.example/radio/1001.mp3", shadowOf(video).getVideoPath());
		assertEquals("北京新闻广播", text(player.getWindow().getDecorView(), R.id.tv_titile));
		assertEquals("正在播放", text(player.getWindow().getDecorView(), R.id.tx));
		assertTrue(video.isPlaying());
		ListView menu = (ListView) player.findViewById(R.id.lv_jiemu);
		assertEquals(8, menu.getAdapter().getCount());
		assertEquals("06:00-07:00  早间新闻", text(menu.getAdapter().getView(0, null, menu), R.id.tv_jiemu));

		View toggle = player.findViewById(R.id.iv_media);
		// Two clicks go from playing to paused and back. Each pass derives the expected icon and
		// status text from the state before the click; for example, was=true expects icon_paly and
		// 已暂停.
		for (int i = 0; i < 2; i++) {
			boolean was = video.isPlaying();
			toggle.performClick();
			assertEquals(!was, video.isPlaying());
			assertEquals(was ? R.drawable.icon_paly : R.drawable.icon_pasue, icon(player, R.id.iv_media));
			assertEquals(was ? "已暂停" : "正在播放", text(player.getWindow().getDecorView(), R.id.tx));
		}
		// The player reports to StartRadioService1 through started-service intents; the earliest
		// one still queued carries flag "3" and the station id.
		Intent service = shadowOf(player).getNextStartedService();
		assertEquals(StartRadioService1.class.getName(), service.getComponent().getClassName());
		assertEquals("3", service.getStringExtra("flag"));
		assertEquals("1001", service.getStringExtra("id"));

		// Right moves to index 1 (1002) and enables left; left brings back 1001 and disables
		// itself again. loaded is needed after each click because the new station loads in the
		// background.
		assertFalse(player.findViewById(R.id.iv_media_left).isEnabled());
		player.findViewById(R.id.iv_media_right).performClick();
		loaded(player);
		assertEquals("http://media.example/radio/1002.mp3", shadowOf(video).getVideoPath());
		assertEquals("上海新闻广播", text(player.getWindow().getDecorView(), R.id.tv_titile));
		assertTrue(player.findViewById(R.id.iv_media_left).isEnabled());
		player.findViewById(R.id.iv_media_left).performClick();
		loaded(player);
		assertEquals("http://media.example/radio/1001.mp3", shadowOf(video).getVideoPath());
		assertFalse(player.findViewById(R.id.iv_media_left).isEnabled());
	}

	@Test
	public void aLoneStationWithoutMenuAndAnUnknownStation() throws Exception {
		// Channel 3's list holds a single station, 4001, that has no chapters, so the no-chapter
		// text replaces the list.
		Intent station = RadioActivityTest.openStation(RadioActivityTest.stations(3), 0);
		MediaPlayerRadio1 player = play(station);
		assertEquals("http://media.example/radio/4001.mp3", shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath());
		assertEquals(View.VISIBLE, player.findViewById(R.id.tv_nojiemu).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.lv_jiemu).getVisibility());
		// the channel's only station: no previous, no next
		assertFalse(player.findViewById(R.id.iv_media_left).isEnabled());
		assertFalse(player.findViewById(R.id.iv_media_right).isEnabled());

		// The same intent with id 9999 gets no station back: the player toasts 播放失败 and finishes,
		// which also ends loaded's wait.
		player = play(station.putExtra("id", "9999"));
		assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void aNewIntentKeepsTheButtonsWorkingAndALateReplyForAnEarlierStationIsDropped() throws Exception {
		Intent station = RadioActivityTest.openStation(RadioActivityTest.stations(0), 0);
		// Built through a controller so newIntent reaches the same activity instance; the next
		// button must still step to 1002 afterwards.
		ActivityController<MediaPlayerRadio1> c = Robolectric.buildActivity(MediaPlayerRadio1.class, station).setup();
		MediaPlayerRadio1 player = c.get();
		loaded(player);
		c.newIntent(station);
		loaded(player);
		player.findViewById(R.id.iv_media_right).performClick();
		loaded(player);
		VideoView video = (VideoView) player.findViewById(R.id.surface_view);
		assertEquals("http://media.example/radio/1002.mp3", shadowOf(video).getVideoPath());
		assertEquals("上海新闻广播", text(player.getWindow().getDecorView(), R.id.tv_titile));

		// next again; the chapters of the station before it (1002) come back only after 1003's
		player.findViewById(R.id.iv_media_right).performClick();
		loaded(player);
		// Builds a what=1 message with result and id extras, shaped like a chapter reply for 1002,
		// and posts it while the player is already on 1003. The path and title must stay on 1003.
		Message late = player.rHandler.obtainMessage(1);
		Bundle reply = new Bundle();
		reply.putString("result", "{\"chapter\":[{\"audioURL\":\"http://media.example/radio/1002.mp3\"}]}");
		reply.putString("id", "1002");
		late.setData(reply);
		late.sendToTarget();
		// Runs the posted message on the main looper before the assertions read the view.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://media.example/radio/1003.mp3", shadowOf(video).getVideoPath());
		assertEquals("天津新闻广播", text(player.getWindow().getDecorView(), R.id.tv_titile));
	}

	/** The intent that the notification shade sends when the notification's button is tapped. */
	static Intent tap(Notification n, int button) {
		// Applies the notification's RemoteViews with an interaction handler that keeps the
		// PendingIntent instead of sending it. The test then clicks the button and returns the
		// intent saved inside that PendingIntent.
		Context app = RuntimeEnvironment.getApplication();
		// A one-element array so the lambda can hand the PendingIntent back out.
		final PendingIntent[] tapped = new PendingIntent[1];
		n.contentView.apply(app, new FrameLayout(app), (v, pending, response) -> {
			tapped[0] = pending;
			return true;
		}).findViewById(button).performClick();
		return shadowOf(tapped[0]).getSavedIntent();
	}

	@Test
	public void eachStartShowsTheStationNotificationWhoseButtonsReachThePlayer() throws Exception {
		// Row 0 of channel 1 is 北京音乐广播, the name the notification must show.
		MediaPlayerRadio1 player = play(RadioActivityTest.openStation(RadioActivityTest.stations(1), 0));
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		View toggle = player.findViewById(R.id.iv_media);
		// Pausing before the service is created makes the first notification read 已暂停; the second
		// startCommand argument only numbers each start.
		toggle.performClick();
		ServiceController<StartRadioService1> sc = Robolectric.buildService(StartRadioService1.class,
				shadowOf(player).getNextStartedService()).create().startCommand(0, 1);
		Notification n = shadowOf(sc.get()).getLastForegroundNotification();
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("北京音乐广播", text(shown, R.id.tv_name));
		// The player's cuurentPlay extra prefixes the state text, for example "<label> 已暂停" or
		// "<label> 播放".
		String current = player.getIntent().getStringExtra("cuurentPlay");
		assertEquals(current + " 已暂停", text(shown, R.id.tv_state));
		assertEquals(RadioActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		toggle.performClick();
		sc.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 2);
		n = shadowOf(sc.get()).getLastForegroundNotification();
		assertEquals(current + " 播放", text(n.contentView.apply(app, new FrameLayout(app)), R.id.tv_state));
		// A later start updates the notification rather than adding one, so the manager still
		// holds exactly one.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// the play button pauses, then plays again, as the player's own button does
		VideoView video = (VideoView) player.findViewById(R.id.surface_view);
		// Each pass sends the tapped intent to the service and idles the main looper so the player
		// reacts. It then forwards the player's next service intent so the notification text
		// follows the new state.
		for (boolean playing : new boolean[] { false, true }) {
			sc.withIntent(tap(n, R.id.iv_play)).startCommand(0, 3);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(playing, video.isPlaying());
			assertEquals(playing ? "正在播放" : "已暂停", text(player.getWindow().getDecorView(), R.id.tx));
			sc.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 4);
			n = shadowOf(sc.get()).getLastForegroundNotification();
			assertEquals(current + (playing ? " 播放" : " 已暂停"), text(n.contentView.apply(app, new FrameLayout(app)), R.id.tv_state));
		}

		// The stop intent resolves to StartRadioService1 itself. Handling it pauses the player,
		// shows icon_paly, leaves the foreground and removes the notification.
		Intent stop = tap(n, R.id.iv_stop);
		assertEquals(StartRadioService1.class.getName(), app.getPackageManager().resolveService(stop, 0).serviceInfo.name);
		sc.withIntent(stop).startCommand(0, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.icon_paly, icon(player, R.id.iv_media));
		assertTrue(shadowOf(sc.get()).isForegroundStopped());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// playing again from the player shows the notification as playing
		toggle.performClick();
		// After the stop, a fresh startCommand brings back a foreground notification in the
		// playing state.
		sc.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 6);
		assertEquals(current + " 播放", text(shadowOf(sc.get()).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app)), R.id.tv_state));
	}
}
