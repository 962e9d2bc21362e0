// Stand-in for the GDT ad SDK (com.qq.e.ads.banner.BannerView), because the library is not served. No ad network is
// reached: every request answers "no ad" through the listener's onNoAD on the main thread, as a real network may.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

	/** The SDK's error code for "no ad to serve". */
	public static final int NO_AD = 5004;

	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	/** Seconds between reloads of a shown ad. No ad is ever shown here, so nothing reloads. */
	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(new AdError(NO_AD, "没有广告"));
			}
		});
	}
}
