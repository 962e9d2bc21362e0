// Stand-in for Vitamio (io.vov.vitamio.Vitamio), because the library is not served. Playback goes to the platform's own
// player, which needs no native libraries unpacked first.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	/** Whether the player can be used: the platform player always can. */
	public static boolean isInitialized(Context context) {
		return true;
	}
}
