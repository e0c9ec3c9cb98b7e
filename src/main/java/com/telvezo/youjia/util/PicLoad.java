package com.telvezo.youjia.util;

import android.widget.ImageView;

import com.hy.imageloaderutil.ImageLoader;
import com.telvezo.youjia.R;

/**
 * The loader shared by the screens; its files stay under service/images, where the review screen
 * reads a worker's picture by its icon name.
 */
public class PicLoad {
	/**
	 * Static, so the cache is shared by all screens for the life of the process. The tests clear
	 * it with releaseImageAll.
	 */
	public static ImageLoader imageLoader = new ImageLoader(null, true, "service/images",
			R.drawable.ic_launcher);

	public static void getImage(ImageView imageView, String name, String url) {
		imageLoader.DisplayImage(url, imageView);
	}
}
