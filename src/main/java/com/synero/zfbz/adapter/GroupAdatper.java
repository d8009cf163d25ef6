/*
 * Lists news items by FILE_TITLE and treats any item whose title appears in the group key list as
 * a section header. Headers use item_newsgrouptag and cannot be selected, while other items use
 * item_newsgroup. Every row carries its ID under the newsIDTag key.
 */
package com.synero.zfbz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.zfbz.R;
import com.synero.zfbz.util.Tag;

import java.util.HashMap;
import java.util.List;

public class GroupAdatper extends BaseAdapter implements Tag{

	private Context mContext;
	private List<HashMap<String, String>> list;
	private List<String> groupkey;
	
	public GroupAdatper(Context _context,List<HashMap<String, String>> _list,List<String> _groupList){
		super();
		this.mContext = _context;
		this.list = _list;
		this.groupkey = _groupList;
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position){
		//如果是我们要过滤的对象，我们就让它不可选
		if(groupkey.contains(list.get(position).get("FILE_TITLE")))
		{
			// Returning false makes the list ignore clicks on header rows; contains compares
			// titles exactly.
			return false;
		}else{
			return super.isEnabled(position);
        }
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: a fresh layout is inflated on every call, so header rows
		// and item rows cannot end up with each other's layout.
		View layout;
        if (groupkey.contains(((HashMap<String, String>)getItem(position)).get("FILE_TITLE"))) {
        	layout = LayoutInflater.from(mContext).inflate(R.layout.item_newsgrouptag, null);
        }else{
        	layout = LayoutInflater.from(mContext).inflate(R.layout.item_newsgroup, null);
        }
		TextView text = (TextView) layout.findViewById(R.id.title);
		text.setText(((HashMap<String, String>)getItem(position)).get("FILE_TITLE"));
		text.setTag(R.id.newsIDTag, list.get(position).get("ID"));
		return layout;
	}

}
