/*
 * Shows an applicant's family, declared property, application and asset/income information as
 * grids. onCreate reads the user id and the applicant's name and ID card from the intent and
 * renders cached results right away through loadLocalData. It then refreshes them from the
 * GetApplyInfo web service through loadData. The cache is the "family" SharedPreferences, which
 * loadData rewrites before it redraws the same four grids. When a property or car array holds more
 * than one entry, its grid opens a list screen carrying the whole array as JSON.
 */
package com.synero.zfbz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyActivity extends BaseActivity {

	/**
	 * Set in initView and cleared in onDestroy; the HTTP callback checks it for null so that a
	 * response arriving after the screen is destroyed touches neither preferences nor UI.
	 */
	private FamilyActivity activity;
	/**
	 * carParams and estateParams hold the full JSON array text and are only assigned when the
	 * matching array has more than one entry, which is when the click listeners get attached.
	 */
	private String userId, realName, idCard, carParams, estateParams;
	private AbHttpUtil mAbHttpUtil;
	private View.OnClickListener carListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startActivity(new Intent(activity, CarListActivity.class).putExtra(
					"CarInfo", carParams));
		}
	};

	/**
	 * Passes the property array under the extra key "CarInfo", the same key the car listener uses.
	 */
	private View.OnClickListener estateListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startActivity(new Intent(activity, DeclarationEstatePage.class)
					.putExtra("CarInfo", estateParams));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initAbView(R.layout.activity_family, "家庭情况");

		userId = getIntent().getStringExtra("userid");
		realName = getIntent().getStringExtra("APPLYER");
		idCard = getIntent().getStringExtra("strIDCard");

		// Without a user id there is nothing to request, so the screen closes before any view or
		// network setup.
		if (AbStrUtil.isEmpty(userId)) {
			finish();
			return;
		}

		// initView must run first because it assigns activity, which loadLocalData dereferences
		// without a null check.
		initView();
		loadLocalData();
		loadData();
	}

	/**
	 * Posts the user id and, on success, rewrites the cache and redraws every grid from the
	 * response, replacing what loadLocalData drew.
	 */
	private void loadData() {

		AbRequestParams params = new AbRequestParams();
		params.put("strUserId", userId);

		mAbHttpUtil
				.post("https://app.example/BzfAppWebService/AppWebService.asmx/GetApplyInfo", params,new AbStringHttpResponseListener() {

							@Override
							public void onStart() {
								super.onStart();
								showProgressDialog();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								removeProgressDialog();
							}

							@Override
							public void onFailure(int statusCode, String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								
								connectFail(content);
							}

							@Override
							public void onSuccess(int arg0, String arg1) {
								super.onSuccess(arg0, arg1);
								try {
									JSONObject jsonObject = new JSONObject(arg1);
									// A non-empty "error" field shows that message and returns
									// before the cache is changed; a missing "error" key throws
									// JSONException, which is caught below, so nothing is drawn.
									if (!AbStrUtil.isEmpty(jsonObject
											.getString("error"))) {
										if(activity!=null)
										showDialog(jsonObject
												.getString("error"));
										return;
									}

									if (activity != null) {

										SharedPreferences.Editor editor = activity
												.getSharedPreferences("family",
														MODE_PRIVATE).edit();

										JSONArray famArray = jsonObject
												.getJSONArray("FamInfo");
										// Removing the key on an empty array keeps loadLocalData
										// from redrawing stale entries, since it falls back to
										// "[]".
										if (famArray.length() > 0) {
											editor.putString("type0",
													famArray.toString());
										} else {
											editor.remove("type0");
										}

										JSONArray famHouArray = jsonObject
												.getJSONArray("FamHouInfo");
										if (famHouArray.length() > 0) {
											editor.putString("type1",
													famHouArray.toString());
										} else {
											editor.remove("type1");
										}

										JSONArray carArray = jsonObject
												.getJSONArray("CarInfo");
										if (carArray.length() > 0) {
											editor.putString("type2",
													carArray.toString());
										} else {
											editor.remove("type2");
										}

										JSONArray incomeArray = jsonObject
												.getJSONArray("InComeInfo");

										// Only the first income object is cached, stored under
										// each field key from INCOMEINFO_; an empty InComeInfo
										// array throws here and aborts the rest of the refresh.
										for (int i = 0; i < INCOMEINFO_.length; i++) {
											editor.putString(INCOMEINFO_[i][1],
													incomeArray.getJSONObject(0)
															.getString(INCOMEINFO_[i][1]));
										}

										// The commit happens before drawing, so a later
										// JSONException in the rendering still leaves the new data
										// cached for the next loadLocalData.
										editor.commit();

										// Row 0 is the applicant from the intent extras and each
										// further row is one family member, e.g. two members give
										// three rows with members 0 and 1 in rows 1 and 2.
										String[][] data = new String[famArray
												.length() + 1][FAMINFO_.length];

										data[0][0] = realName;
										data[0][1] = idCard;
										data[0][2] = "本人";
										for (int i = 0; i < data.length - 1; i++)
											for (int k = 0; k < FAMINFO_.length; k++) {
												data[i + 1][k] = famArray
														.getJSONObject(i)
														.getString(FAMINFO_[k]);
											}
										Util.autoGrid(data, activity, "家庭成员",
												R.drawable.wd_jtcy, R.id.grid1,
												false);
										String[][] data0;
										// Only the first property is shown field by field; with
										// none, an empty grid is drawn.
										if (famHouArray.length() > 0) {
											data0 = new String[FAMHOUINFO_.length][FAMHOUINFO_[0].length + 1];
											for (int i = 0; i < data0.length; i++) {
												data0[i][0] = FAMHOUINFO_[i][0];
												data0[i][1] = "";
												data0[i][2] = famHouArray
														.getJSONObject(0)
														.getString(
																FAMHOUINFO_[i][1])
														+ FAMHOUINFO_[i][2];
											}

										} else {
											data0 = new String[0][3];
										}

										// With two or more properties the grid becomes clickable
										// and opens the full list through estateListener.
										if (famHouArray.length() > 1) {

											estateParams = famHouArray
													.toString();

											Util.autoGrid(data0, activity,
													"申报房产", R.drawable.wd_sbfc,
													R.id.grid3, true,
													estateListener, false);
										} else {
											Util.autoGrid(data0, activity,
													"申报房产", R.drawable.wd_sbfc,
													R.id.grid3, false);
										}

										// These fixed shapes hold only when INCOMEINFO_ has three
										// entries: entry 0 goes to temp, and entries 1 and 2 go to
										// data1 rows 0 and 1.
										String[][] data1 = new String[2][3];
										String[][] temp = new String[1][3];
										for (int i = 0; i < INCOMEINFO_.length; i++) {
											String str = "";
											boolean flag = false;
											// a label starting with "@" is a key whose value is the real label
											if (INCOMEINFO_[i][0].indexOf("@") == 0) {
												// The resolved label is also cached under the
												// stripped key so loadLocalData can show the same
												// label offline.
												flag = true;
												str = incomeArray.getJSONObject(
														0).getString(
														INCOMEINFO_[i][0]
																.substring(1));
												editor.putString(
														INCOMEINFO_[i][0]
																.substring(1),
														str);
												editor.commit();
											}
											if (i < INCOMEINFO_.length - 2) {
												temp[i][0] = flag ? str
														: INCOMEINFO_[i][0];
												temp[i][1] = "";
												temp[i][2] = incomeArray
														.getJSONObject(0)
														.getString(
																INCOMEINFO_[i][1])
														+ INCOMEINFO_[i][2];
											} else {
												data1[i - 1][0] = flag ? str
														: INCOMEINFO_[i][0];
												data1[i - 1][1] = "";
												data1[i - 1][2] = incomeArray
														.getJSONObject(0)
														.getString(
																INCOMEINFO_[i][1])
														+ INCOMEINFO_[i][2];
											}
										}

										String[][] data2;
										int length = 0;
										// With a car, rows 0 and 1 take the CARINFO_ fields of the
										// first car and the income row from temp goes to row 2;
										// without one, the grid is just that income row.
										if (carArray.length() > 0) {
											data2 = new String[3][3];
											length = 2;
											for (int i = 0; i < CARINFO_.length; i++) {
												data2[i][0] = CARINFO_[i][0];
												data2[i][1] = "";
												data2[i][2] = carArray
														.getJSONObject(0)
														.getString(
																CARINFO_[i][1])
														+ CARINFO_[i][2];
											}
										} else {
											data2 = new String[1][3];
										}
										// Appends the leftover income row after the car rows, at
										// index length.
										for (int i = 0; i < temp.length; i++)
											for (int j = 0; j < temp[0].length; j++)
												data2[i + length][j] = temp[i][j];

										Util.autoGrid(data1, activity, "申请信息",
												R.drawable.wd_hjdz, R.id.grid2,
												false);

										if (carArray.length() > 1) {
											carParams = carArray.toString();

											Util.autoGrid(data2, activity,
													"财产收入", R.drawable.wd_ccsr,
													R.id.grid4, true,
													carListener, false);
										} else {
											Util.autoGrid(data2, activity,
													"财产收入", R.drawable.wd_ccsr,
													R.id.grid4, false);
										}
										
										// The completion message only appears after every grid was
										// drawn without a JSON error.
										if(activity!=null)
										showDialog(activity.getResources().getString(R.string.tip7));

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * Draws the same grids as loadData from the cached preferences; each missing array key
	 * defaults to "[]", so a first launch shows only the applicant row and empty sections.
	 */
	private void loadLocalData() {
		SharedPreferences sp_f = activity.getSharedPreferences("family",
				MODE_PRIVATE);

		try {
			final JSONArray famArray = new JSONArray(sp_f.getString("type0",
					"[]"));
			int length = famArray.length();
			String[][] data1 = new String[length + 1][FAMINFO_.length];

			data1[0][0] = realName;
			data1[0][1] = idCard;
			data1[0][2] = "本人";
			for (int i = 0; i < data1.length - 1; i++) {
				for (int k = 0; k < FAMINFO_.length; k++) {

					data1[i + 1][k] = famArray.getJSONObject(i).getString(
							FAMINFO_[k]);
				}
			}
			Util.autoGrid(data1, activity, "家庭成员", R.drawable.wd_jtcy,
					R.id.grid1, false);

			JSONArray famHouArray = new JSONArray(sp_f.getString("type1", "[]"));
			String[][] data0;
			if (famHouArray.length() > 0) {
				 
				data0 = new String[FAMHOUINFO_.length][FAMHOUINFO_[0].length + 1];
				for (int i = 0; i < data0.length; i++) {
					data0[i][0] = FAMHOUINFO_[i][0];
					data0[i][1] = "";
					data0[i][2] = famHouArray.getJSONObject(0).getString(
							FAMHOUINFO_[i][1])
							+ FAMHOUINFO_[i][2];
				}
			} else {
				data0 = new String[0][3];
			}
			if (famHouArray.length() > 1) {
				estateParams = famHouArray.toString();
				Util.autoGrid(data0, activity, "申报房产", R.drawable.wd_sbfc,
						R.id.grid3, true, estateListener, false);
			} else
				Util.autoGrid(data0, activity, "申报房产", R.drawable.wd_sbfc,
						R.id.grid3, false);

			JSONArray carArray = new JSONArray(sp_f.getString("type2", "[]"));

			String[][] data2 = new String[2][3];
			String[][] temp = new String[1][3];
			for (int i = 0; i < INCOMEINFO_.length; i++) {
				boolean flag = false;
				String str = "";
				// a label starting with "@" is a key whose stored value is the real label
				if (INCOMEINFO_[i][0].indexOf("@") == 0) {
					flag = true;
					// The label comes from the value loadData cached under the key without its
					// "@"; it is empty if nothing was cached yet.
					str = sp_f.getString(INCOMEINFO_[i][0].substring(1), "");
				}
				// Same routing as in loadData: the first entry goes to the carried-over row and
				// the last two go to the application grid.
				if (i < INCOMEINFO_.length - 2) {
					temp[i][0] = flag ? str : INCOMEINFO_[i][0];
					temp[i][1] = "";
					temp[i][2] = sp_f.getString(INCOMEINFO_[i][1], "")
							+ INCOMEINFO_[i][2];
				} else {
					data2[i - 1][0] = flag ? str : INCOMEINFO_[i][0];
					data2[i - 1][1] = "";
					data2[i - 1][2] = sp_f.getString(INCOMEINFO_[i][1], "")
							+ INCOMEINFO_[i][2];
				}
			}

			String[][] data3;
			int length1 = 0;
			if (carArray.length() > 0) {
				data3 = new String[3][3];
				length1 = 2;
				for (int i = 0; i < CARINFO_.length; i++) {
					data3[i][0] = CARINFO_[i][0];
					data3[i][1] = "";
					data3[i][2] = carArray.getJSONObject(0).getString(
							CARINFO_[i][1])
							+ CARINFO_[i][2];
				}
			} else {
				data3 = new String[1][3];
			}

			for (int i = 0; i < temp.length; i++)
				for (int j = 0; j < temp[0].length; j++)
					data3[i + length1][j] = temp[i][j];

			Util.autoGrid(data2, activity, "申请信息", R.drawable.wd_hjdz,
					R.id.grid2, false);

			if (carArray.length() > 1) {
				carParams = carArray.toString();
				Util.autoGrid(data3, activity, "财产收入", R.drawable.wd_ccsr,
						R.id.grid4, true, carListener, false);

			} else
				Util.autoGrid(data3, activity, "财产收入", R.drawable.wd_ccsr,
						R.id.grid4, false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the self reference used by listeners and callbacks and gets the shared HTTP helper
	 * for this context.
	 */
	private void initView() {
		activity = this;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the reference makes any later network callback skip its UI work.
		activity = null;
	}
}
