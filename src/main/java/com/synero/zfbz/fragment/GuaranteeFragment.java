/*
 * Shows the user's allowance record in two grids: basic registration details in grid1 and
 * allowance rows in grid2. onCreateView first draws both grids from the values cached in the
 * Guarantee SharedPreferences. It then requests fresh data, writes it back to that cache and
 * redraws. The start and end buttons open one double date picker that fills both buttons with
 * year-month text, and the search button sends that range to load allowance details into grid2
 * only. initView must run before either load, since both use the activity, rootView and
 * mAbHttpUtil set there, and setUserId must come before onCreateView.
 */
package com.synero.zfbz.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.util.Tag;
import com.synero.zfbz.util.Util;
import com.synero.zfbz.view.DoubleDatePickerDialog;
import com.synero.zfbz.view.DoubleDatePickerDialog.OnDateSetListener;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuaranteeFragment extends Fragment implements Tag {

	private BaseActivity activity;
	private AbHttpUtil mAbHttpUtil;
	private View rootView;
	private String userId;
	private DoubleDatePickerDialog dateDialog;
	/**
	 * Holds start, end and search in that order. doSearch and the date callback rely on index 0
	 * being the start button and index 1 the end button.
	 */
	private Button[] btn;
	private Button currentBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_guarantee, null);
		initView(v);
		// The cached values are drawn first so the grids show content while the request runs;
		// loadData then overwrites both grids.
		loadLocalData();
		loadData();
		return v;
	}

	private void loadData() {
		AbRequestParams params = new AbRequestParams();
		params.put("strUserId", userId);
		// 30 * 1000 ms gives a 30-second timeout, set before posting.
		mAbHttpUtil.setTimeout(30 * 1000);
		mAbHttpUtil.post("https://app.housing.example/BzfAppWebService/AppWebService.asmx/GetAllownceInfo", params,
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
							// Only an empty error field leads to updating the cache and the grids.
							// A non-empty one leaves both the screen and the cache unchanged.
							if (AbStrUtil.isEmpty(jo.getString("error"))) {
								if (activity != null) {
									JSONArray regInfo = jo
											.getJSONArray("RegInfo");
									SharedPreferences sp_g = activity
											.getSharedPreferences("Guarantee",
													Context.MODE_PRIVATE);
									Editor editor = sp_g.edit();
									// Copies each REGINFO_ key found in the first RegInfo object
									// into the cache; keys it lacks keep their earlier cached
									// values. An empty RegInfo array throws at getJSONObject(0)
									// before commit, so nothing is saved or drawn.
									for (int i = 0; i < REGINFO_.length; i++) {
										if (regInfo.getJSONObject(0).has(
												REGINFO_[i][1]))
											editor.putString(REGINFO_[i][1],
													regInfo.getJSONObject(0)
															.getString(
																	REGINFO_[i][1]));
									}

									JSONArray ja = jo.getJSONArray("AllownceInfo");
									// An empty list removes the cached entry. loadLocalData then
									// falls back to an empty array and shows only the header row.
									if (ja.length() > 0) {
										editor.putString("AllownceInfo",
												ja.toString());
									} else {
										editor.remove("AllownceInfo");
									}
									// The commit comes before any drawing, so the cache is updated
									// even if building the allowance grid fails below.
									editor.commit();
									// Rows follow REGINFO_: column 0 holds its label, column 1 is
									// left blank and column 2 holds the value. The width is one
									// more than a REGINFO_ row, which gives the three columns
									// written here when each row holds two entries.
									String[][] dataGrid = new String[REGINFO_.length][REGINFO_[0].length + 1];
									for (int i = 0; i < REGINFO_.length; i++) {
										dataGrid[i][0] = REGINFO_[i][0];
										dataGrid[i][1] = "";
										if (regInfo.getJSONObject(0).has(
												REGINFO_[i][1]))
											dataGrid[i][2] = regInfo
													.getJSONObject(0)
													.getString(REGINFO_[i][1]);
										else
											dataGrid[i][2] = "";
										// Full-width parentheses become ASCII ones, so a value （A）
										// is shown as (A).
										dataGrid[i][2] = dataGrid[i][2].replace(
												"（", "(");
										dataGrid[i][2] = dataGrid[i][2].replace(
												"）", ")");
									}

									Util.autoGridByView(dataGrid, activity,
											rootView, "基本信息",
											R.drawable.wd_jbxx, R.id.grid1,
											false);
									// A separate try means a missing allowance field cannot undo
									// the basic grid already drawn above.
									try {
										// Row 0 holds the ALLOWNCEINFO_ labels and each record
										// gets one row after it, so 2 records give a 3-row grid.
										// Every ALLOWNCEINFO_ key must exist in every record, or
										// getString throws and grid2 is not redrawn.
										String[][] arrGrid = new String[ja
												.length() + 1][ALLOWNCEINFO_.length];
										for (int i = 0; i < ALLOWNCEINFO_.length; i++) {
											arrGrid[0][i] = ALLOWNCEINFO_[i][0];
										}
										for (int i = 0; i < ja.length(); i++) {
											for (int j = 0; j < ALLOWNCEINFO_.length; j++)
												arrGrid[i + 1][j] = ja
														.getJSONObject(i)
														.getString(
																ALLOWNCEINFO_[j][1]);
										}
										Util.autoGridByView(arrGrid, activity,
												rootView, null,
												R.drawable.wd_jbxx, R.id.grid2,
												true);
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void loadLocalData() {
		SharedPreferences sp_g = activity.getSharedPreferences("Guarantee",
				Context.MODE_PRIVATE);
		String[][] dataGrid = new String[REGINFO_.length][REGINFO_[0].length + 1];
		for (int i = 0; i < REGINFO_.length; i++) {
			dataGrid[i][0] = REGINFO_[i][0];
			dataGrid[i][1] = "";
			// Missing keys read as empty strings, so a first run with no cache shows the labels
			// with blank values.
			dataGrid[i][2] = sp_g.getString(REGINFO_[i][1], "");
			dataGrid[i][2] = dataGrid[i][2].replace("（", "(");
			dataGrid[i][2] = dataGrid[i][2].replace("）", ")");
		}
		Util.autoGridByView(dataGrid, activity, rootView, "基本信息",
				R.drawable.wd_jbxx, R.id.grid1, false);
		try {
			// Defaults to an empty array, which gives a header-only grid when nothing is cached.
			JSONArray ja = new JSONArray(sp_g.getString("AllownceInfo", "[]"));
			String[][] arrGrid = new String[ja.length() + 1][ALLOWNCEINFO_.length];
			for (int i = 0; i < ALLOWNCEINFO_.length; i++) {
				arrGrid[0][i] = ALLOWNCEINFO_[i][0];
			}
			for (int i = 0; i < ja.length(); i++) {
				for (int j = 0; j < ALLOWNCEINFO_.length; j++)
					arrGrid[i + 1][j] = ja.getJSONObject(i).getString(
							ALLOWNCEINFO_[j][1]);
			}
			Util.autoGridByView(arrGrid, activity, rootView, null,
					R.drawable.wd_jbxx, R.id.grid2, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView(View v) {
		activity = (BaseActivity) getActivity();
		rootView = v;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);

		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int cid = v.getId();
				// Both date buttons open the same dialog, and it sets both dates at once.
				switch (cid) {
				case R.id.start:
				case R.id.end:
					dateDialog.show();
					currentBtn = (Button) v;
					break;
				case R.id.search:
					doSearch();
					break;
				}
			}
		};

		int[] btnIds = { R.id.start, R.id.end, R.id.search };
		btn = new Button[btnIds.length];
		for (int i = 0; i < btnIds.length; i++) {
			btn[i] = (Button) rootView.findViewById(btnIds[i]);
			btn[i].setOnClickListener(clickListener);
		}
		Calendar calendar = Calendar.getInstance();
		// The dialog starts at today's year, month and day from the device calendar.
		dateDialog = new DoubleDatePickerDialog(activity,
				new OnDateSetListener() {

					@Override
					@SuppressLint("DefaultLocale")
					public void onDateSet(DatePicker startDatePicker,
							int startYear, int startMonthOfYear,
							int startDayOfMonth, DatePicker endDatePicker,
							int endYear, int endMonthOfYear, int endDayOfMonth) {

						// DatePicker months are zero-based, so one is added, and the month is
						// padded to two digits: month index 2 is written as the year followed by
						// -03.
						String startString = String.format("%d-%02d",
								startYear, startMonthOfYear + 1);
						String endString = String.format("%d-%02d", endYear,
								endMonthOfYear + 1);

						btn[0].setText(startString);
						btn[1].setText(endString);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

	}

	private void doSearch() {
		// An empty date shows a toast and stops. The request is sent only when both buttons hold
		// text, and that text is sent exactly as displayed.
		if (AbStrUtil.isEmpty(btn[0].getText().toString()))
			activity.showToast("开始日期不能为空!");
		else if (AbStrUtil.isEmpty(btn[1].getText().toString()))
			activity.showToast("结束日期不能为空!");
		else {
			AbRequestParams params = new AbRequestParams();
			params.put("strUserId", userId);
			params.put("intStart", btn[0].getText().toString());
			params.put("intEnd", btn[1].getText().toString());
			mAbHttpUtil.setTimeout(30 * 1000);
			mAbHttpUtil.post("https://app.housing.example/BzfAppWebService/AppWebService.asmx/GetAllowceDetail", params,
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
								if (AbStrUtil.isEmpty(jo.getString("error"))) {
									if (activity != null) {
										// Search results come back under rows and use the same
										// ALLOWNCEINFO_ columns. They replace grid2 without
										// touching grid1 or the cache.
										JSONArray ja = jo.getJSONArray("rows");

										try {
											String[][] arrGrid = new String[ja
													.length() + 1][ALLOWNCEINFO_.length];
											for (int i = 0; i < ALLOWNCEINFO_.length; i++) {
												arrGrid[0][i] = ALLOWNCEINFO_[i][0];
											}
											for (int i = 0; i < ja.length(); i++) {
												for (int j = 0; j < ALLOWNCEINFO_.length; j++)
													arrGrid[i + 1][j] = ja
															.getJSONObject(i)
															.getString(
																	ALLOWNCEINFO_[j][1]);
											}
											Util.autoGridByView(arrGrid,
													activity, rootView, null,
													R.drawable.wd_jbxx,
													R.id.grid2, true);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
