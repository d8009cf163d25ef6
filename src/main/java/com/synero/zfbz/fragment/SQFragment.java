/*
 * Shows the steps of a housing application as an expandable list. setUserId must be called before
 * the view is created, because initView reads userId to choose the adapter mode. A userId of "-1"
 * keeps the district and street selectors. Any other user hides those selectors and calls
 * loadStep. loadStep posts the user id, fills one row per step name with the matching memo text,
 * and tells the adapter which step is current. Tapping a row that shows an anchor toggles its text
 * between two lines and full length.
 */
package com.synero.zfbz.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.adapter.StepAdapter;
import com.synero.zfbz.util.Tag;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQFragment extends Fragment implements Tag {

	/**
	 * 区县
	 */
	private ArrayList<String> districtData;
	/**
	 * 街道
	 */
	private ArrayList<String> streetData;

	private ListView list;

	/**
	 * ListView适配器
	 */
	private StepAdapter listAdapter;

	/** 步骤 */
	private ArrayList<HashMap<String, String>> mData;

	private View rootView;

	private Dialog districtDialog;

	private AbHttpUtil mAbHttpUtil;

	private String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_sq, null);
		initView(v);
		return v;
	}

	private BaseActivity activity;

	@Override
	@SuppressWarnings("deprecation")
	public void onStart() {
		super.onStart();
		loadData();
	}
	
	private void loadData(){
		
	}

	private void initView(View v) {
		activity = (BaseActivity) getActivity();
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);

		rootView = v;

		districtDialog = new Dialog(activity, R.style.dialog);
		LayoutInflater inflater = activity.getLayoutInflater();
		View dv = inflater.inflate(R.layout.dialog_distinct, null);

		districtDialog.setContentView(dv);
		districtDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {

			}
		});

		districtData = new ArrayList<String>();
		streetData = new ArrayList<String>();

		districtData.add("请选择区县");
		streetData.add("请选择街道");

		mData = new ArrayList<HashMap<String, String>>();
		list = (ListView) rootView.findViewById(R.id.list);
		
		// The adapter gets 11 for a "-1" user and 2 otherwise, and a non-guest is also given
		// setType(1).
		boolean isGuest = "-1".equalsIgnoreCase(userId);
		
		listAdapter = new StepAdapter(activity, mData,isGuest?11:2);

		if (!"-1".equalsIgnoreCase(userId)){
			listAdapter.setType(1);
		}
		list.setAdapter(listAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The full text is kept in the TextView's tag and re-rendered from HTML on each
				// toggle. An anchor rotation below 180 means collapsed, so the tap expands the row
				// and turns the anchor to 180; a second tap restores two lines and rotation 0.
				TextView t = (TextView) arg1.findViewById(R.id.txt_content);
				ImageView anchor = (ImageView) arg1.findViewById(R.id.anchor);
				if (anchor.getVisibility() != View.GONE) {
					if (anchor.getRotation() < 180) {
						t.setMaxLines(1000);
						t.setText(Html.fromHtml(t.getTag().toString()));
						anchor.setRotation(180);
					} else {
						t.setMaxLines(2);
						t.setText(Html.fromHtml(t.getTag().toString()));
						anchor.setRotation(0);
					}
				}

			}
		});

		// Only logged-in users get the step request; a guest's list stays empty here.
		if (!isGuest){
			rootView.findViewById(R.id.distinct).setVisibility(View.GONE);
			rootView.findViewById(R.id.street).setVisibility(View.GONE);
			rootView.findViewById(R.id.sps2).setVisibility(View.GONE);
			loadStep();
		}
	}
	
	

	/**
	 * 加载申请步骤
	 */
	private void loadStep() {
		// Results land in mData, so the response handler rebuilds that list and then refreshes the
		// adapter.
		AbRequestParams params = new AbRequestParams();
		params.put("strUserId", userId);

		mAbHttpUtil.post("https://app.housing.example/BzfAppWebService/AppWebService.asmx/GetStatusInfo", params,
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
							Log.e("jsoncontent", content);

							// A non-empty "error" skips the list and shows that text in a dialog
							// instead.
							if (AbStrUtil.isEmpty(jo.getString("error"))) {
								JSONArray ja = jo.getJSONArray("memo");
								if (ja.length() > 0) {
									list.setVisibility(View.VISIBLE);
								}
								mData.clear();

								String[] stepNames =null;
								if ("-1".equalsIgnoreCase(userId)) {
									stepNames = STEP_NAMES2;
								}else{
									stepNames = STEP_NAMES;
								}
								// The current step comes from the first "stepstatus" entry. An
								// empty value is treated as 5, and a status of 5 is raised to 6.
								String strIndex = jo.getJSONArray("stepstatus")
										.getJSONObject(0)
										.getString("STEPSTATUS");
								int index;

								if (AbStrUtil.isEmpty(strIndex)) {
									index = 5;
								} else {
									index = Integer.parseInt(jo
											.getJSONArray("stepstatus")
											.getJSONObject(0)
											.getString("STEPSTATUS"));
									// 状态5按6处理
									if (index == 5) {
										index = 6;
									}
								}

								// For each step i, the memo comes from the first item in "memo"
								// order that matches. An item with an empty STEPSTATUS matches
								// only i == 4. For i == 5 the status must equal 5, and any other i
								// needs status i + 1, so "3" fills i == 2. A status-5 memo can
								// therefore fill both i == 4 and i == 5.
								for (int i = 0; i < stepNames.length; i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("title", stepNames[i]);
									map.put("CONTENT", "");
									for (int j = 0, len = ja.length(); j < len; j++) {
										JSONObject item = ja.getJSONObject(j);

										if (AbStrUtil.isEmpty(item
												.getString("STEPSTATUS"))
												&& i == 4) {
											map.put("CONTENT",
													item.getString("MEMO"));
											Log.e("aaa",
													item.getString("MEMO"));
											break;
										} else {

											if (!AbStrUtil.isEmpty(item
													.getString("STEPSTATUS"))) {

												// 第6步直接对应状态值，其余步骤对应状态值减1
												if (i == 5) {

													if (i == Integer
															.parseInt(item
																	.getString("STEPSTATUS"))) {
														map.put("CONTENT",
																item.getString("MEMO"));
														break;
													}
												} else if (i + 1 == Integer.parseInt(item
														.getString("STEPSTATUS"))) {
													map.put("CONTENT",
															item.getString("MEMO"));
													break;
												}

											}
										}
									}

									mData.add(map);
								}
								// The adapter step is zero-based: status "3" gives 2, empty status
								// gives 4, and status 5 gives 5.
								listAdapter.setmStep(index - 1);
							} else {
								if (activity != null) {
									activity.showDialog(jo.getString("error"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							mData.clear();
							for (int i = 0; i < STEP_NAMES.length; i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("title", STEP_NAMES[i]);
								map.put("CONTENT", "");
								mData.add(map);
							}

							listAdapter.setmStep(10);
						}

						// Runs on every path, including after a JSONException, so the list shows
						// whatever mData holds at that point.
						listAdapter.notifyDataSetChanged();
					}
				});

	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
