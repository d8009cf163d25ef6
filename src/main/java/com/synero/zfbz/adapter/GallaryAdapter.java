/*
 * Feeds an image list from string maps, one picture per row. The constructor builds a single
 * AbImageDownloader with its loading, error and no-image placeholders. getView reuses a recycled
 * row when one is passed in, then hands that row's image view and the map's "path" value to the
 * downloader.
 */
package com.synero.zfbz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ab.bitmap.AbImageDownloader;
import com.synero.zfbz.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The pictures at each row's path. */
public class GallaryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list itself is kept, since the constructor assigns it without copying. Changes
	 * to it show once the adapter is told the data changed.
	 */
	private ArrayList<HashMap<String, String>> mData;
	private AbImageDownloader mImageDownloader;

	public GallaryAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mImageDownloader = new AbImageDownloader(context);
		mImageDownloader.setLoadingImage(R.drawable.image_loading);
		mImageDownloader.setErrorImage(R.drawable.image_error);
		mImageDownloader.setNoImage(R.drawable.image_no);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when rows are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = mInflater.inflate(R.layout.item_gallary, parent, false);
		}
		mImageDownloader.display((ImageView) v.findViewById(R.id.img), mData.get(position).get("path"));
		return v;
	}
}
