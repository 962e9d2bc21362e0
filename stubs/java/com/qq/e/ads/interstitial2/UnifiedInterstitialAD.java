// Stand-in for the GDT ad SDK (com.qq.e.ads.interstitial2.UnifiedInterstitialAD), because the library is not served. No
// ad network is reached: every request answers "no ad" through the listener's onNoAD on the main thread, as a real
// network may.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

	private final UnifiedInterstitialADListener listener;

	public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(new AdError(BannerView.NO_AD, "没有广告"));
			}
		});
	}

	/** Shows a loaded ad; none is ever loaded here. */
	public void show() {
		Log.i("UnifiedInterstitialAD", "no ad loaded, nothing to show");
	}
}
