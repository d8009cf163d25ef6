/*
 * Shows the user's credit list. onCreateView inflates the layout, and initView binds the list to
 * an adapter over mData and at once posts the user ID to the credit-list service. The response
 * callback parses the creditinfo array into string maps in mData, switches the empty-state text
 * and refreshes the adapter. Tapping a row opens CreditDetailActivity with that row's title and
 * ID. setUserId must be called before the view is created, because initView sends the request with
 * whatever userId holds at that moment.
 */
package com.synero.zfbz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.activity.CreditDetailActivity;
import com.synero.zfbz.adapter.CreditListAdapter;
import com.synero.zfbz.util.Tag;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditFragment extends Fragment implements Tag {

	private BaseActivity activity;
	private AbHttpUtil mAbHttpUtil;
	private View rootView;
	private String userId;
	private ListView list;
	private TextView norecord;
	/**
	 * Rows behind the list, each map holding title, REMARK, status, ID and CREATETIME strings.
	 * This same list object is given to the adapter, so the code clears and refills it in place
	 * and never reassigns it.
	 */
	private ArrayList<HashMap<String, String>> mData;
	private CreditListAdapter cAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_credit, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		// The callbacks need the host as a BaseActivity for their progress, dialog and failure
		// helpers; a host of any other type throws ClassCastException here.
		activity = (BaseActivity) getActivity();
		rootView = v;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		list = (ListView) rootView.findViewById(R.id.list);
		norecord = (TextView) rootView.findViewById(R.id.norecord);
		mData = new ArrayList<HashMap<String, String>>();

		cAdapter = new CreditListAdapter(activity, mData);

		list.setAdapter(cAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the title text and its tag from the clicked row; the tag's string becomes
				// the ID extra, so every row's title view must carry a tag.
				TextView t = (TextView) arg1.findViewById(R.id.title);

				activity.startActivity(new Intent(activity,
						CreditDetailActivity.class).putExtra("title",
						t.getText().toString()).putExtra("ID",
						t.getTag().toString()));
			}
		});

		loadData();
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	private void loadData() {
		AbRequestParams params = new AbRequestParams();
		// Sends whatever userId holds when initView runs.
		params.put("strUserId", userId);
		mAbHttpUtil.post("https://app.housing.example/BzfAppWebService/AppWebService.asmx/GetCreditList", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						// 开始执行前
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
						// 失败，调用
						super.onFailure(statusCode, content, error);
						activity.connectFail(content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {

							JSONObject jo = new JSONObject(content);
							Log.e("CreditActivity.loadData", content);
							// An empty error field marks success. If the field is missing,
							// JSONException is thrown, and the catch below only logs it.
							if (AbStrUtil.isEmpty(jo.getString("error"))) {
								JSONArray ja = jo.getJSONArray("creditinfo");

								if (ja.length() == 0)
									norecord.setVisibility(View.VISIBLE);
								else
									norecord.setVisibility(View.GONE);
								// Old rows are dropped only after the array has been read. A
								// JSONException partway through the loop keeps the rows added so
								// far, and the adapter is not notified.
								mData.clear();
								for (int i = 0; i < ja.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("title", ja.getJSONObject(i).getString("TITLE"));
									map.put("REMARK", ja.getJSONObject(i).getString("REMARK"));
									map.put("status", ja.getJSONObject(i).getString("ISREAD"));
									map.put("ID", ja.getJSONObject(i).getString("ID"));
									// CREATETIME arrives in the yyyy/MM/dd hh:mm:ss pattern. It is
									// parsed, reformatted with AbDateUtil.dateFormatYMD, and given
									// a trailing > for display.
									map.put(
											"CREATETIME",
											AbDateUtil
													.getStringByFormat(
															AbDateUtil
																	.getDateByFormat(
																			ja.getJSONObject(i).getString("CREATETIME"),
																			"yyyy/MM/dd hh:mm:ss"),
															AbDateUtil.dateFormatYMD)
													+ ">");
									mData.add(map);
								}
								cAdapter.notifyDataSetChanged();
							} else {
								if (activity != null)
									activity.showDialog(jo.getString("error"));
							}
						} catch (JSONException e) {
							Log.e("err", e.getMessage());
							e.printStackTrace();
						}
					}
				});
	}
}
