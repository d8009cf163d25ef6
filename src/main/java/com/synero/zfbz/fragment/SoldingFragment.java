/*
 * Lists projects from a web service in a ListView. onCreateView builds the list and adapter before
 * loadData, because loadData needs activity and mAbHttpUtil. loadData posts with no parameters.
 * When the response state is "1", it rebuilds the shared mData from the returned list and then
 * refreshes the adapter. A tap reads the row's map from the row view's tag and opens
 * SoldingActivity with its title and project id.
 */
package com.synero.zfbz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.synero.zfbz.R;
import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.activity.SoldingActivity;
import com.synero.zfbz.adapter.SoldingAdapter;
import com.synero.zfbz.util.Tag;
import com.synero.zfbz.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoldingFragment extends Fragment implements Tag{

	/** 列表 */
	private ListView mList;

	/** listView的适配器 */
	private SoldingAdapter sAdapter;

	/**
	 * Shared with sAdapter by reference, so it is cleared and refilled in place, and
	 * notifyDataSetChanged makes the change visible.
	 */
	private ArrayList<HashMap<String, String>> mData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_solding, null);
		initView(v);
		loadData();
		return v;
	}
	private BaseActivity activity;
	private AbHttpUtil mAbHttpUtil;
	private void initView(View v) {
		activity = (BaseActivity) getActivity();
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		mList = (ListView)v.findViewById(R.id.list);
		
		mData = new ArrayList<HashMap<String, String>>();
		sAdapter = new SoldingAdapter(getActivity(), mData);
		mList.setAdapter(sAdapter);
	
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row view must carry its map under newsIDTag, holding at least "title" and
				// "projectID".
				@SuppressWarnings("unchecked")
				HashMap<String, String> data = (HashMap<String, String>) view
						.getTag(R.id.newsIDTag);
				startActivity(new Intent(activity, SoldingActivity.class)
					.putExtra("StandardName", data.get("title"))
					.putExtra("projectID", data.get("projectID")));

			}
		}) ;
	}
	
	private void loadData() {
		AbRequestParams params = new AbRequestParams();

		mAbHttpUtil.post("https://projects.housing.example/BZF/api/ProjectService.asmx/GetAllXJFProject", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						activity.showProgressDialog();

					}

					@Override
					public void onFinish() {
						super.onFinish();
						activity.removeProgressDialog();

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						activity.connectFail(content);

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						JSONObject jo = null;
						try {
							jo = new JSONObject(content);
							// The list is read before the state is checked, so a response without
							// json.data.list goes to the JSONException handler rather than to the
							// error dialog.
							JSONArray ja = jo.getJSONObject("json")
									.getJSONObject("data").getJSONArray("list");
							String state = jo.getJSONObject("json")
									.getString("state");

							if ("1".equals(state)) {

								// 拼组数据
								mData.clear();
								for (int i = 0; i < ja.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									StringBuffer sb = new StringBuffer();
									String temp2 = ja.getJSONObject(i).getString("Path"); 
									// Only characters accepted by Util.isChinese are
									// percent-encoded as UTF-8, one at a time, so slashes and
									// ASCII parts of the path stay unchanged. A single CJK
									// character typically becomes three %XX groups.
									for(int j= 0;j<temp2.length();j++) {    
									char temp = temp2.charAt(j);    
									if(Util.isChinese(temp)) {  
									sb.append(URLEncoder.encode(""+temp, "utf-8"));  
									}else { 
									sb.append(temp);  
									}    
									}  
									String path = sb.toString();
									// Rewrites the numeric host in the path to the named project
									// host before the path is stored.
									if (path != null)
										path = path.replace("203.0.113.27",
												"projects.housing.example");
									map.put("Path", path);

									// Each map holds the keys that SoldingAdapter and the click
									// handler read: Path, title, local, Area and projectID.
									map.put("title", ja.getJSONObject(i)
											.getString("StandardName"));
									map.put("local", ja.getJSONObject(i)
											.getString("LandName"));
									
									map.put("Area", ja.getJSONObject(i)
											.getString("Area"));
									map.put("projectID", ja.getJSONObject(i)
											.getString("projectID"));

									mData.add(map);
								}
							}else {
								if (activity != null) {
									activity.showDialog(jo.getString("error"));
								}
							}

						}   catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// Runs after both branches and after a caught exception. On a non-"1"
						// state, mData still holds the previous rows.
						sAdapter.notifyDataSetChanged();
					}
				});
	}
}
