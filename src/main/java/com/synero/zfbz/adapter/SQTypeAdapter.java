/*
 * Shows application types with their status in item_sqtype rows, coloring the type name by status.
 * Data comes either as a two-column string array, turned into maps with TYPE_NAME and status keys,
 * or as a ready list of such maps kept by reference.
 */
package com.synero.zfbz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.zfbz.R;
import com.synero.zfbz.util.Tag;

import java.util.ArrayList;
import java.util.HashMap;

public class SQTypeAdapter extends BaseAdapter implements Tag{

	private LayoutInflater mInflater; // 动态布局映射
	private Context mContext;
	private ArrayList<HashMap<String, String>> mData;

	public SQTypeAdapter(Context context, String[][] data) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arrayToList(data);
	}
	
	/**
	 * Each inner array must hold at least two entries, name then status, or an
	 * ArrayIndexOutOfBoundsException is thrown. Example: {{"A","0"}} becomes one map with
	 * TYPE_NAME "A" and status "0".
	 */
	private void arrayToList(String[][] arr){
		if (mData == null) {
			mData = new ArrayList<HashMap<String,String>>();
		}
		for (int i = 0; i < arr.length; i++) {
			HashMap<String, String>map = new HashMap<String, String>();
			map.put("TYPE_NAME", arr[i][0]);
			map.put("status", arr[i][1]);
			mData.add(map);
		}
	}

	public SQTypeAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		ViewHolder holder = null;
		// A new row is inflated and its two TextViews are looked up once; recycled rows return
		// their holder through getTag.
		if (v == null) {
			v = mInflater.inflate(R.layout.item_sqtype, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) v.findViewById(R.id.type);
			holder.tv2 = (TextView) v.findViewById(R.id.status);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.tv.setText(mData.get(position).get("TYPE_NAME"));
		holder.tv2.setText(mData.get(position).get("status"));
		// Status "-1" gives orange, "0" gives gray, and any other value, null included, gives
		// black; every branch sets a color because a recycled row keeps the one it had before.
		if ("-1".equalsIgnoreCase(mData.get(position).get("status"))) {
			holder.tv.setTextColor(mContext.getResources().getColor(R.color.orange));
		} else if ("0".equalsIgnoreCase(mData.get(position).get("status"))) {
			holder.tv.setTextColor(Color.GRAY);
		} else {
			holder.tv.setTextColor(Color.BLACK);
		}

		return v;
	}

	static class ViewHolder {
		public TextView tv;
		public TextView tv2;
	}

}
