package com.dalnonix.appszoomsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/*
 * Loads the ads' images: from memory, else from the file cache, else downloaded (and
 * cached); the image is set on the view and the caller is told, on the main thread.
 */
class AZImageLoader {

	/* onLoaded: the image is shown in the view; onImageError: it is not, with its url (a preload has no view) */
	interface ImageLoaderCallbacks {
		void onLoaded();

		void onImageError(String url);
	}

	private final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	AZImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "dalnonix");
		cacheDir.mkdirs();
	}

	void DisplayImage(final String url, final ImageView imageView, final ImageLoaderCallbacks callbacks) {
		Bitmap cached;
		synchronized (memoryCache) {
			cached = memoryCache.get(url);
		}
		if (cached != null) {
			show(cached, url, imageView, callbacks);
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(bitmap, url, imageView, callbacks);
					}
				});
			}
		}.start();
	}

	private void show(Bitmap bitmap, String url, ImageView imageView, ImageLoaderCallbacks callbacks) {
		if (bitmap == null || imageView == null) {
			callbacks.onImageError(url);
			return;
		}
		imageView.setImageBitmap(bitmap);
		callbacks.onLoaded();
	}

	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null) {
			byte[] image = AZNetworkAccess.getBytesFromUrl(url);
			if (image != null) {
				try (OutputStream out = new FileOutputStream(file)) {
					out.write(image);
				} catch (IOException e) {
					DalnoNix.LogException(e);
					file.delete();
				}
				bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			}
		}
		if (bitmap != null) {
			synchronized (memoryCache) {
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}
}
