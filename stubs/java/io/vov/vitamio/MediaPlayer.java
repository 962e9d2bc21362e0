// Stand-in for Vitamio (io.vov.vitamio.MediaPlayer), because the library is not served: it hands the calls on to the
// platform's android.media.MediaPlayer that it wraps.
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {

	private final android.media.MediaPlayer player;

	/** Wraps the platform player (the stand-in VideoView passes its own to the listeners). */
	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	/** Sets the playback speed; as on the platform, a prepared or paused player starts at a non-zero speed. */
	public void setPlaybackSpeed(float speed) {
		player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
