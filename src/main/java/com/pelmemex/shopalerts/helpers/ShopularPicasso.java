package com.pelmemex.shopalerts.helpers;

import android.content.Context;

import com.pelmemex.shopalerts.networking.HttpClient;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

/**
 * The app's one Picasso. Images are downloaded through the app's shared OkHttp client, so they
 * use its disk cache; the memory cache is held here so that it can be cleared with the others.
 */
public class ShopularPicasso {
	/**
	 * A seventh of the heap limit, e.g. about 36 MB of a 256 MB maximum.
	 */
	private static final LruCache memoryCache = new LruCache((int) (Runtime.getRuntime().maxMemory() / 7));
	private static Picasso picasso;

	public static synchronized Picasso with(Context context) {
		if (picasso == null) {
			// Application context, so the shared instance holds no activity.
			picasso = new Picasso.Builder(context.getApplicationContext())
					.downloader(new OkHttpDownloader(HttpClient.getOkHttpClient()))
					.memoryCache(memoryCache)
					.build();
		}
		return picasso;
	}

	public static void clearMemoryCache() {
		memoryCache.clear();
	}
}
