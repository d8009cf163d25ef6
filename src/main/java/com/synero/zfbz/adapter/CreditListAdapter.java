/*
 * Binds a list of credit record maps to item_credit rows, reusing each row's views through a
 * ViewHolder kept in the row's tag. Each row shows the title, REMARK and CREATETIME values, plus a
 * tip marker whose visibility depends on status.
 */
package com.synero.zfbz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.util.Tag;

import java.util.ArrayList;
import java.util.HashMap;

public class CreditListAdapter extends BaseAdapter implements Tag{

	private LayoutInflater mInflater; // 动态布局映射 
	private Context mContext;
	/**
	 * Held by reference, not copied, so the caller's changes appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String,String>> mData;
	
	public CreditListAdapter(Context context,ArrayList<HashMap<String,String>> data){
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
		// A new row is inflated and its views are looked up once; a recycled row brings its holder
		// back through getTag.
		if (v == null)  {
			v = mInflater.inflate(R.layout.item_credit, parent, false); 
			holder = new ViewHolder(); 
			holder.tv = (TextView) v.findViewById(R.id.title); 
			holder.shortTitle = (TextView) v.findViewById(R.id.shortTitle);
			holder.sendTime = (TextView) v.findViewById(R.id.time);
			holder.tip = v.findViewById(R.id.tip);
			v.setTag(holder); 
		} else { 
			holder = (ViewHolder) v.getTag();  
		} 
		holder.shortTitle.setText(mData.get(position).get("title"));
		holder.tv.setText(mData.get(position).get("REMARK"));
		// The row's ID rides on the main TextView's tag so code handling the row can read it.
		holder.tv.setTag(mData.get(position).get("ID"));
		// Visibility is set in both branches because a recycled row may still carry the previous
		// row's state; the tip shows when status is empty.
		if (AbStrUtil.isEmpty(mData.get(position).get("status"))) {
			holder.tip.setVisibility(View.VISIBLE);
		}else{
			holder.tip.setVisibility(View.INVISIBLE);
		}
		
		holder.sendTime.setText(mData.get(position).get("CREATETIME"));
		
		return v;
	}
	
	static class ViewHolder {
		public TextView tv;
		public TextView shortTitle;
		public TextView sendTime;
		public View tip;
    }

}
