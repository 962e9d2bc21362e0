/*
 * DisplayImage first records which address each ImageView now wants. It then sets a bitmap from
 * the shared memory cache, or shows the stub and queues a PhotoLoader. On a pool thread,
 * PhotoLoader skips work if the view has moved on, gets the bitmap from disk or network through
 * getBitmap and caches it in memory. It then posts the result to the main thread, which checks the
 * view again before setting it. The imageViews map is the state both threads share, hence its
 * synchronized wrapper.
 */
package com.cylanor.android.file.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片：先查内存缓存，再查文件缓存（应用缓存目录下的 images），都没有时在后台线程
 * 下载；图片在主线程设置，且只设给仍在等这个地址的 ImageView（列表行会被复用）。
 */
public class ImageLoaders {

	/**
	 * Static, so every ImageLoaders shares one cache. Its limit is an eighth of the heap in bytes,
	 * so a 256 MB heap allows about 32 MB of bitmaps. sizeOf must count bytes too, or the limit
	 * would count entries instead.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times rows; a 200x100 ARGB_8888 bitmap counts 800*100 = 80,000.
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * At most five downloads run at once, shared by all instances; further PhotoLoaders wait in
	 * the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// 后台下载线程不拦住进程退出
			Thread t = new Thread(r, "ImageLoaders");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Weak keys let an ImageView that is no longer used be collected without being removed here.
	 * The value is the last address asked for that view.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	/** 加载中或加载失败时显示的图片，0 表示不设置 */
	private final int stubId;

	public ImageLoaders(Context context) {
		this(context, 0);
	}

	public ImageLoaders(Context context, int stubId) {
		this.stubId = stubId;
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public void DisplayImage(String url, ImageView imageView) {
		// Records the request before anything else, so an older PhotoLoader for this view sees a
		// different address and drops its result; null is stored as "".
		imageViews.put(imageView, url == null ? "" : url);
		if (url == null || url.equals("")) {
			showStub(imageView);
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			showStub(imageView);
			executor.execute(new PhotoLoader(url, imageView));
		}
	}

	private void showStub(ImageView imageView) {
		if (stubId != 0) {
			imageView.setImageResource(stubId);
		}
	}

	private File getCacheFile(String url) {
		// Files are named by the address's String.hashCode, which is fixed by the language, so one
		// address maps to the same file across runs.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	private Bitmap getBitmap(String url) {
		File f = getCacheFile(url);
		// decodeFile returns null when the file is missing or not a readable image; that falls
		// through to the download.
		Bitmap b = BitmapFactory.decodeFile(f.getPath());
		if (b != null) {
			return b;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.close();
			is.close();
			// Decodes from the saved file rather than the stream, so the bitmap in memory and the
			// file on disk come from the same bytes.
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			// A failed or partial download deletes the file, so the next request downloads again
			// instead of decoding a broken file.
			f.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 该 ImageView 已被复用去显示别的地址时返回 true */
	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Skips the download when the view was rebound to another address while this task
			// waited in the queue.
			if (imageViewReused(url, imageView)) {
				return;
			}
			final Bitmap bmp = getBitmap(url);
			if (bmp != null) {
				// Cached even if the view has moved on, so the next request for this address is
				// served from memory.
				memoryCache.put(url, bmp);
			}
			// An ImageView may only be touched on the main thread, hence the post through a
			// main-looper Handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the row can be recycled while the download runs.
					if (imageViewReused(url, imageView)) {
						return;
					}
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
					} else {
						showStub(imageView);
					}
				}
			});
		}
	}
}
