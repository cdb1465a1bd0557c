/*
 * Loads images through Picasso, showing default_img until the image arrives.
 */
package com.beltalia.util;

import android.widget.ImageView;

import com.beltalia.movie.R;
import com.squareup.picasso.Picasso;

/**
 * 图片加载，交给Picasso完成
 */
public class ImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	/**
	 * threadCount and type are ignored, and every call returns the same instance.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	/**
	 * isFromNet is not used. The path goes to Picasso exactly as given.
	 */
	public void loadImage(String path, ImageView imageView, boolean isFromNet) {
		Picasso.with(imageView.getContext()).load(path)
				.placeholder(R.drawable.default_img).into(imageView);
	}
}
