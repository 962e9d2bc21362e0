// Stand-in for the GDT ad SDK (com.qq.e.ads.banner.ADSize), because the library is not served.
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
