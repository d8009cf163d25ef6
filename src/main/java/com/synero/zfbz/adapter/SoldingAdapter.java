/*
 * Shows project rows from string maps. The "title", "local" and "Area" values go into text views,
 * and "Path" goes to an AbImageDownloader sized 200 by 200 with loading, error and no-image
 * placeholders. The whole map is set as the row view's newsIDTag tag, so a click handler gets
 * every field of the tapped row from the view itself.
 */
package com.synero.zfbz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.synero.zfbz.R;

import java.util.ArrayList;
import java.util.HashMap;

/** Price-limited projects: title, land, area and the picture at Path; a row is tagged with its data. */
public class SoldingAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> mData;
	private AbImageDownloader mImageDownloader;

	public SoldingAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mImageDownloader = new AbImageDownloader(context);
		mImageDownloader.setWidth(200);
		mImageDownloader.setHeight(200);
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
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = mInflater.inflate(R.layout.item_solding, parent, false);
		}
		// Keys must match the data exactly, including case ("Area" and "Path" against "title" and
		// "local"). A missing key gives null from the map.
		HashMap<String, String> item = mData.get(position);
		((TextView) v.findViewById(R.id.title)).setText(item.get("title"));
		((TextView) v.findViewById(R.id.local)).setText(item.get("local"));
		((TextView) v.findViewById(R.id.area)).setText(item.get("Area"));
		mImageDownloader.display((ImageView) v.findViewById(R.id.img), item.get("Path"));
		v.setTag(R.id.newsIDTag, item);
		return v;
	}
}
