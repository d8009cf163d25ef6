/*
 * Stand-in for the image downloader of the com.ab library, which no registry serves: fetches a
 * picture off the main thread and shows it in an ImageView, with loading, error and no-image
 * placeholders.
 */
package com.ab.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class AbImageDownloader {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int width;
	private int height;
	private int type;
	private int loadingImage;
	private int errorImage;
	private int noImage;

	public AbImageDownloader(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		errorImage = resId;
	}

	public void setNoImage(int resId) {
		noImage = resId;
	}

	public void display(final ImageView view, final String url) {
		if (url == null || url.trim().length() == 0) {
			view.setImageResource(noImage);
			return;
		}
		view.setImageResource(loadingImage);
		view.setTag(url);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					byte[] bytes = in.readAllBytes();
					in.close();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
					opts.inSampleSize = 1;
					while (width > 0 && opts.outWidth / (opts.inSampleSize * 2) >= width
							|| height > 0 && opts.outHeight / (opts.inSampleSize * 2) >= height) {
						opts.inSampleSize *= 2;
					}
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(view.getTag())) {
							return;
						}
						if (result == null) {
							view.setImageResource(errorImage);
						} else {
							view.setImageBitmap(result);
						}
					}
				});
			}
		}.start();
	}
}
