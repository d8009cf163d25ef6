/*
 * Lists news titles from string maps, putting each map's "FILE_TITLE" into a recycled or newly
 * inflated item_newslist row. The map's "ID" is stored on the title view under the newsIDTag key,
 * so a click handler can read it from the view instead of looking up the list position.
 */
package com.synero.zfbz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.zfbz.R;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows of FILE_TITLE, each title tagged with its ID. */
public class NewsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> mData;

	public NewsListAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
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
			v = mInflater.inflate(R.layout.item_newslist, parent, false);
		}
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(mData.get(position).get("FILE_TITLE"));
		// The tag is set on every bind because a recycled row still carries the previous row's id.
		title.setTag(R.id.newsIDTag, mData.get(position).get("ID"));
		return v;
	}
}
