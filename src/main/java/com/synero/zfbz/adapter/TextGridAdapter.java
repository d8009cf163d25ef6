/*
 * Binds an array of key/value string pairs to a grid, one pair per cell. Each inner array needs at
 * least two entries, and all keys are laid out at the same tagWidth.
 */
package com.synero.zfbz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.zfbz.R;

public class TextGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private String[][] mData;

	/**
	 * Width applied to each key view when a cell is first inflated.
	 */
	private int tagWidth;

	public TextGridAdapter(Context context, String[][] data, int tagWidth) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;

		this.tagWidth = tagWidth;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder vh;

		if (null == view) {
			view = mInflater.inflate(R.layout.item_txtgrid, parent, false);
			vh = new ViewHolder();
			vh.tvKey = (TextView) view.findViewById(R.id.tag);
			vh.tvValue = (TextView) view.findViewById(R.id.value);

			// This is set only at inflation, since the width is fixed for the adapter's lifetime
			// and recycled views already carry it.
			vh.tvKey.setWidth(tagWidth);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		vh.tvKey.setText(mData[position][0]);
		vh.tvValue.setText(mData[position][1]);

		return view;
	}

	class ViewHolder {
		TextView tvKey;
		TextView tvValue;
	}
}
