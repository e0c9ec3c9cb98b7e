/*
 * Stand-in for com.hy.imageloaderutil.ImageLoader, written from its callers in this app: shows
 * the default image at once, then fetches the url's picture on a background thread, keeping it in
 * a memory cache and, when asked to, as <external storage>/<folder>/<the url's file name>.
 */
package com.hy.imageloaderutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private final boolean keepFiles;
	private final String folder;
	private final int defaultImage;

	/** The context may be null: nothing here needs one. */
	public ImageLoader(Context context, boolean keepFiles, String folder, int defaultImage) {
		this.keepFiles = keepFiles;
		this.folder = folder;
		this.defaultImage = defaultImage;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// the view shows the picture of the url it asked for last
		imageView.setTag(url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(defaultImage);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	public void releaseImageAll() {
		memoryCache.clear();
	}

	private Bitmap load(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		try {
			if (!keepFiles || !file.exists()) {
				InputStream in = new URL(url).openStream();
				if (!keepFiles) {
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
				dir.mkdirs();
				File part = File.createTempFile("part", null, dir);
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				if (!part.renameTo(file)) {
					part.delete();
				}
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
