/*
 * Puts a placeholder on an ImageView at once, downloads and decodes the image on a small worker
 * pool, and posts the bitmap back to the main thread. One synchronized map from URL to bitmap
 * serves repeat requests without a download. A second map from each view to the URL last asked for
 * it lets a late result be dropped when the view has since been given another URL.
 */
package com.talletra.category.livetv.altastv.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a placeholder, then the image downloaded from a URL; decoded bitmaps
 * stay in memory by URL.
 */
public class GlobalImageLoader {

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a discarded ImageView fall out of the map; each call overwrites the view's URL
	 * with the newest request.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once; later ones wait in the pool's queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public GlobalImageLoader(Context context) {
	}

	public void DisplayImage(final String url, int loader, final ImageView imageView) {
		// Recorded before the cache check, so even a cache hit supersedes a download still pending
		// for this view.
		imageViews.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(loader);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download is not cached, so a later call for the same URL tries again
				// while the placeholder stays.
				if (bitmap == null)
					return;
				memoryCache.put(url, bitmap);
				// Views may only be changed on the main thread, so the result is handed to its
				// looper.
				handler.post(new Runnable() {
					public void run() {
						// the list recycles rows: set it only where it is still wanted
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream gives null for bytes it cannot decode, which the caller treats as a
				// failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("GlobalImageLoader", "Could not load " + url, e);
			return null;
		}
	}
}
