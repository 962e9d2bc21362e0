// Stand-in for the GDT ad SDK (com.qq.e.ads.banner.AbstractBannerADListener), because the library is not served.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

	public abstract void onADReceiv();

	public abstract void onNoAD(AdError error);
}
