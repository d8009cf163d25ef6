/*
 * Shows a two-dimensional string array as table rows of nine text cells. The first row is styled
 * as a header. Each inner array needs at least nine entries, since cells 0 to 8 are read by index.
 */
package com.synero.zfbz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.zfbz.R;

public class TableListAdapter extends BaseAdapter {

	/**
	 * The cell ids in column order; their count decides how many columns every row fills.
	 */
	private final int[] TVIDS = { R.id.t_0, R.id.t_1, R.id.t_2, R.id.t_3,
			R.id.t_4, R.id.t_5, R.id.t_6, R.id.t_7, R.id.t_8 };

	private LayoutInflater mInflater;
	private Context mContext;
	private String[][] mData;

	public TableListAdapter(Context context, String[][] data) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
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
			view = mInflater.inflate(R.layout.item_table, parent, false);
			vh = new ViewHolder();
			// One TextView per id is looked up once per inflated row and reused on recycling.
			vh.tv = new TextView[TVIDS.length];

			for (int i = 0; i < vh.tv.length; i++) {
				vh.tv[i] = (TextView) view.findViewById(TVIDS[i]);
			}

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		for (int i = 0; i < TVIDS.length; i++) {
			vh.tv[i].setText(mData[position][i]);

			// The background is set on every bind because a recycled header view can come back at
			// another position.
			if (position == 0) {
				vh.tv[i].setBackgroundResource(R.drawable.common_color_bg);
			} else {
				vh.tv[i].setBackgroundResource(R.color.transparent);
			}
		}

		return view;
	}

	static class ViewHolder {
		TextView[] tv;
	}
}
