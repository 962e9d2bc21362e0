// Stand-in for Vitamio (io.vov.vitamio.widget.VideoView), because the library is not served: the platform's
// android.widget.VideoView (setVideoPath/URI, start, pause, isPlaying, seekTo, getDuration, getCurrentPosition,
// setMediaController come from it), with Vitamio's listener types handed on as platform listeners. As its callers
// expect of Vitamio's view, a path set on it begins playing once it is prepared.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the path and asks to play: the platform view starts once the player is prepared. */
	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		start();
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(new MediaPlayer(mp));
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(new MediaPlayer(mp));
			}
		});
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return l.onError(new MediaPlayer(mp), what, extra);
			}
		});
	}

	/** Vitamio's network buffer size. The platform player sizes its own buffer, so the value is not used. */
	public void setBufferSize(int bufSize) {
	}
}
