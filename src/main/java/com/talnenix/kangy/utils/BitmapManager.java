/*
 * Loads network images into ImageViews. A cache hit is shown at once; otherwise the default bitmap
 * is shown while one of three daemon threads downloads, decodes and caches the image, then posts
 * it to the main thread. The view's tag holds the last url asked for, so a late reply for a view
 * that has since been reused is dropped. The cache and the pool are static and shared by all
 * instances.
 */
package com.talnenix.kangy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 在后台线程下载网络图片并显示到 ImageView，下载过的图片保存在内存缓存中。
 */
public class BitmapManager {

	/**
	 * The limit is one eighth of the heap's max memory, counted in bitmap bytes; past it, least
	 * recently used entries are evicted. For example, a 64 MB heap gives an 8 MB cache.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapManager");
			t.setDaemon(true);
			return t;
		}
	});

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public BitmapManager(Context context) {
	}

	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, null);
	}

	/** 加载完成前（或加载失败时）显示 defaultBmp */
	public void loadBitmap(final String url, final ImageView imageView, final Bitmap defaultBmp) {
		// 列表项复用时以 tag 记下最新的地址，旧请求回来时不再覆盖
		imageView.setTag(url);
		// A null or empty url skips both the cache and the download, leaving defaultBmp shown,
		// which may itself be null.
		Bitmap cached = TextUtils.isEmpty(url) ? null : CACHE.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download or undecodable data gives null. Nothing is cached and the view
				// keeps the image it already has.
				if (bitmap == null) {
					return;
				}
				CACHE.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
