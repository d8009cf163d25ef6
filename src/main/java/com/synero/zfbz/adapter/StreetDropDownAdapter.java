/*
 * Backs a drop-down of plain strings by writing each position's string into R.id.type of an
 * item_spgray row. The row is inflated only when no recycled one is passed in. getItem returns the
 * string itself, so a selection listener can cast it straight back.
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

/** Spinner rows of names, each in R.id.type. */
public class StreetDropDownAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> mData;

	public StreetDropDownAdapter(Context context, ArrayList<String> data) {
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
			v = mInflater.inflate(R.layout.item_spgray, parent, false);
		}
		((TextView) v.findViewById(R.id.type)).setText(mData.get(position));
		return v;
	}
}
