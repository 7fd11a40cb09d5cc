/*
 * DisplayImage records which URL each view should now show. It answers from the LruCache when it
 * can; otherwise it shows the default picture and queues a PhotoLoader. The loader checks that
 * record twice: before downloading, and again on the main thread before setting the bitmap. So a
 * view given another URL meanwhile keeps its new picture. A failed download leaves the default
 * picture and is tried again on the next DisplayImage call.
 */
package com.dortetor.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.dortetor.android.main2.R;
import com.dortetor.android.utils.Utils;
import com.dortetor.network.Utility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL on a small thread pool, keeps them in memory and sets them on their views
 * on the main thread. A view shows the default picture until its own one arrives; a view that was
 * given another URL meanwhile is left alone.
 */
public class ImageLoader {

	private final int stub_id = R.drawable.movie_small_default;

	private LruCache<String, Bitmap> memoryCache;

	/**
	 * Weak keys let views that are gone drop out of the map. The synchronized wrapper is needed
	 * because the pool threads and the main thread both read the map.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ExecutorService executorService;

	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		// The limit is an eighth of the heap, counted in bytes by sizeOf. Once that many bytes of
		// bitmaps are held, the least recently used ones are evicted.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		executorService = Executors.newFixedThreadPool(3);
	}

	public void DisplayImage(String url, ImageView imageView) {
		// The URL is recorded first, even when nothing will be downloaded. That way any pending
		// load for an earlier URL on this view sees a different tag and stops.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = Utils.isEmpty(url) ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(stub_id);
			if (!Utils.isEmpty(url))
				executorService.submit(new PhotoLoader(url, imageView));
		}
	}

	private Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Utility.SET_CONNECTION_TIMEOUT);
			conn.setReadTimeout(Utility.SET_SOCKET_TIMEOUT);
			// Any status other than 200 counts as no picture. Nothing is cached then, so the URL
			// is fetched again next time.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	class PhotoLoader implements Runnable {
		private String url;
		private ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(url, imageView))
				return;
			final Bitmap bitmap = getBitmap(url);
			if (bitmap == null)
				return;
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!imageViewReused(url, imageView))
						imageView.setImageBitmap(bitmap);
				}
			});
		}
	}
}
