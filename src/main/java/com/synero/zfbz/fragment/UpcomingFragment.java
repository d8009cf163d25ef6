/*
 * Shows a list of news items of one content type, fetched from a web service each time the
 * fragment starts, and opens a detail screen for the tapped item. The type set through setType is
 * sent as the request's content-type parameter, passed on to NewsActivity and used as the key
 * suffix when the raw rows are cached in the "news" preferences. onCreateView must run before
 * onStart, because loadData relies on the HTTP helper, host activity and adapter that initView
 * creates. A successful response replaces the contents of the list backing the adapter, and the
 * adapter is then told to redraw.
 */
package com.synero.zfbz.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.activity.NewsActivity;
import com.synero.zfbz.adapter.NewsListAdapter;
import com.synero.zfbz.util.Tag;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingFragment extends Fragment implements Tag {
	private BaseActivity activity;

	/**
	 * Content type of the news shown; it defaults to 0 and should be set before onStart, since it
	 * goes into both the request and the cache key.
	 */
	private int type;

	/** 数据 **/
	private ArrayList<HashMap<String, String>> mData;
	/** 列表适配器 **/
	private NewsListAdapter mAdapter;

	private AbHttpUtil mAbHttpUtil;

	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_newslist, null);
		initView(v);
		return v;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The cast requires the host to be a BaseActivity, otherwise it throws ClassCastException.
	 */
	private void initView(View v) {
		activity = (BaseActivity) getActivity();
		// 获取实例
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		// 设置调试模式
		mAbHttpUtil.setDebug(true);

		list = (ListView) v.findViewById(R.id.list);

		mData = new ArrayList<HashMap<String, String>>();
		// The adapter wraps this same mData list, so the later clear and add calls plus
		// notifyDataSetChanged update the list without a new adapter.
		mAdapter = new NewsListAdapter(getActivity(), mData);
		list.setAdapter(mAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The news id is read from the tag the row's title view carries under newsIDTag;
				// if that tag is absent, toString throws NullPointerException.
				TextView title = (TextView) arg1.findViewById(R.id.title);
				Intent intent = new Intent(getActivity(), NewsActivity.class);
				// 传id，根据id来判断是什么新闻
				intent.putExtra("ID", title.getTag(R.id.newsIDTag).toString());
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loading in onStart means the list is fetched again each time the user comes back from
		// NewsActivity.
		loadData();
	}

	private void loadData() {
		AbRequestParams params = new AbRequestParams();
		params.put("strContent_Type", type + "");
		// The range from 0 to PAGE_LOADSIZE asks for the first PAGE_LOADSIZE rows in a single
		// request.
		params.put("start", "0");// 为了展示全部新闻，这里不分页了
		params.put("end", PAGE_LOADSIZE + "");
		mAbHttpUtil.post("https://housing.example/BzfAppWebService/AppWebService.asmx/GetPublicInfoList", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog shown here is removed in onFinish.
						activity.showProgressDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						activity.removeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						// connectFail receives the response body, not the status code.
						activity.connectFail(content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject jo = new JSONObject(content);
							// The "rows" and "error" keys are read before the check, so a response
							// missing either throws JSONException and leaves the current items
							// untouched.
							JSONArray ja = jo.getJSONArray("rows");
							if (AbStrUtil.isEmpty(jo.getString("error"))) {
								// The list is cleared only when "error" is empty, so a response
								// reporting an error keeps the items already shown.
								mData.clear();
								for (int i = 0; i < ja.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("FILE_TITLE", ja.getJSONObject(i).getString("FILE_TITLE"));
									map.put("ID", ja.getJSONObject(i).getString("ID"));
									mData.add(map);
								}
								// 需要在返回数据时保存
								SharedPreferences sp_news = activity.getSharedPreferences("news", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp_news.edit();
								// The cache key joins the type to "rows", for example type 3 gives
								// "rows3".
								editor.putString("rows" + type, ja.toString());
								editor.commit();
							} else {
								if (activity != null) {
									activity.showDialog(jo.getString("error"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after every success callback, including when an error or
						// JSONException left mData unchanged.
						mAdapter.notifyDataSetChanged();
					}
				});
	}
}
