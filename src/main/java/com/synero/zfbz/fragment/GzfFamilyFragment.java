/*
 * Displays a family record in one fragment: a base-info grid built from the map given to setData,
 * plus grids for family members, declared estates and application info, and three fixed rows for
 * income, cars and business registrations. onCreateView first draws whatever the last fetch cached
 * in the "family_gzf" SharedPreferences. It then posts userId to GetApplyInfo; a successful reply
 * rewrites that cache and redraws the same grids with the same logic. The JSON arrays behind the
 * car, business and estate rows are kept in fields that the click listeners forward to list
 * screens. userId, realName and idCard must be set before the view is created, since both passes
 * read them.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.activity.DeclarationEstatePage;
import com.synero.zfbz.activity.GSListActivity;
import com.synero.zfbz.util.Tag;
import com.synero.zfbz.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FAMINFO_, FAMHOUINFO_ and INCOMEINFO_ are used unqualified and are not declared here, so they
 * reach this class through the Tag interface.
 */
public class GzfFamilyFragment extends Fragment implements Tag {

	private BaseActivity activity;
	private View view;
	private TextView[] inComeTags;
	private TextView[] inComeValues;
	private String userId, realName, idCard;
	private HashMap<String, String> data;

	/**
	 * BASE_INFO_EN, BASE_INFO_CN and BASE_INFO_END are parallel by index (response key, label,
	 * unit suffix) and must keep the same length, because drawLayout loops over BASE_INFO_CN and
	 * indexes the other two with the same i.
	 */
	public static final String[] BASE_INFO_EN = { "PROJECTNAME", "HOUSENO","RENTSTART_TIME", "RENTEND_TIME", "MARGINMONEY",
			"PER_MONEY", "BTBZ" };
	public static final String[] BASE_INFO_CN = { "项目名称", "房间号", "租赁起始时间", "租赁结束时间", "保证金", "租金",
			"补贴金额" };
	public static final String[] BASE_INFO_END = { "", "", "", "", "元", "元", "元"};
	private RelativeLayout[] incomegs;
	private View[] tips;
	/**
	 * These hold the JSON text of the latest car, estate and business arrays; the load passes
	 * write them and the listeners only read them.
	 */
	private String carParams, estateParams, incomeParams;
	private AbHttpUtil mAbHttpUtil;

	/**
	 * This listener is attached to incomegs[1] only while the car array is non-empty, and is
	 * cleared otherwise.
	 */
	private View.OnClickListener carInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			activity.startActivity(new Intent(activity, GSListActivity.class)
					.putExtra("CarInfo", carParams));

		}
	};

	/**
	 * This listener is attached only when more than one estate exists, and it sends the whole
	 * estate array under the same "CarInfo" extra name that the car listener uses.
	 */
	private View.OnClickListener estateListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			activity.startActivity(new Intent(activity,
					DeclarationEstatePage.class).putExtra("CarInfo",
					estateParams));

		}
	};

	private View.OnClickListener incomeListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			activity.startActivity(new Intent(activity, GSListActivity.class)
					.putExtra("GS", incomeParams));

		}
	};
	

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the realName
	 */
	public String getRealName() {
		return realName;
	}

	/**
	 * @param realName
	 *            the realName to set
	 */
	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * @return the idCard
	 */
	public String getIdCard() {
		return idCard;
	}

	/**
	 * @param idCard
	 *            the idCard to set
	 */
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public HashMap<String, String> getData() {
		return data;
	}

	/**
	 * The grid is drawn here only once initView has set activity; a map set before the view exists
	 * is drawn later by loadLocalData.
	 */
	public void setData(HashMap<String, String> data) {
		this.data = data;
		if (data != null && activity != null) {
			drawLayout();
		}
	}

	private void drawLayout() {
		// Each row is {label, empty middle cell, value}, the three-column shape every grid in this
		// class passes to Util.autoGridByView.
		String[][] arr = new String[BASE_INFO_CN.length][3];
		for (int i = 0; i < BASE_INFO_CN.length; i++) {
			arr[i][0] = BASE_INFO_CN[i];
			arr[i][1] = "";
			arr[i][2] = data.get(BASE_INFO_EN[i]);
			// A missing value with no unit shows as blank, while a missing value with a unit
			// becomes "0". For example, an absent MARGINMONEY is shown as "0元", and an absent
			// PROJECTNAME is shown as "".
			if (AbStrUtil.isEmpty(arr[i][2])
					&& AbStrUtil.isEmpty(BASE_INFO_END[i])) {
				arr[i][2] = "";
			} else if (AbStrUtil.isEmpty(arr[i][2])) {
				arr[i][2] = "0";
			}
			arr[i][2] += BASE_INFO_END[i];
			// Full-width parentheses in the value are turned into ASCII ones.
			arr[i][2] = arr[i][2].replace("（", "(");
			arr[i][2] = arr[i][2].replace("）", ")");
		}
		Util.autoGridByView(arr, activity, view, "基本信息",
				R.drawable.wd_jbxx_index, R.id.grid, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. initView must run before both loaders, because
		// it sets activity, view and the incomegs, inComeTags and inComeValues arrays that they
		// use.
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_family, null);
		initView(v);
		loadLocalData();
		loadData();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}	
	
	private void loadLocalData(){
		if (data != null && activity != null) {
			drawLayout();
		}
		final SharedPreferences sp_f = activity.getSharedPreferences("family_gzf", Context.MODE_PRIVATE);
		try {			
			// "type0" holds the cached FamInfo array. When loadData received an empty array it
			// removed the key, so the "[]" default then draws only the user's own row.
			JSONArray ja = new JSONArray(sp_f.getString("type0", "[]"));
			// Row 0 is reserved for the user, so two cached members give three rows. Filling
			// columns 0 to 2 of that row requires FAMINFO_ to be at least three wide.
			String[][] result = new String[ja.length() + 1][FAMINFO_.length];			
			result[0][0] = realName;
			result[0][1] = idCard;
			result[0][2] = "本人";			
			for (int i = 0; i < result.length-1; i++) {
				for (int j = 0; j < FAMINFO_.length; j++) {
					result[i+1][j] = ja.getJSONObject(i).getString(
							FAMINFO_[j]);
				}
			}
			Util.autoGridByView(result, activity, view, "家庭成员",
					R.drawable.wd_jtcy, R.id.grid1, false);
			ja = new JSONArray(sp_f.getString("type1", "[]"));
			String[][] hou = null;
			// Only the first estate object is shown. Each FAMHOUINFO_ row supplies a label, a JSON
			// key and a suffix; the table gets FAMHOUINFO_[0].length + 1 columns, but only columns
			// 0 to 2 are filled.
			if (ja.length() > 0) {
				hou = new String[FAMHOUINFO_.length][FAMHOUINFO_[0].length + 1];

				for (int i = 0; i < hou.length; i++) {
					hou[i][0] = FAMHOUINFO_[i][0];
					hou[i][1] = "";
					hou[i][2] = ja.getJSONObject(0).getString(FAMHOUINFO_[i][1])
							+ FAMHOUINFO_[i][2];
				}

			}else{
				// With no estates, a zero-row table is still passed, so the grid is drawn with its
				// title and nothing else.
				hou = new String[0][3];				
			}

			// With two or more estates, the grid becomes clickable and the full array is handed to
			// DeclarationEstatePage.
			if (ja.length() > 1) {
				estateParams = ja.toString();
				Util
						.autoGridByView(hou, activity, view, "申报房产",
								R.drawable.wd_sbfc, R.id.grid3, true,
								estateListener, false);
			} else {
				Util.autoGridByView(hou, activity, view, "申报房产",
						R.drawable.wd_sbfc, R.id.grid3, false);
			}

			JSONArray ja_car = new JSONArray(sp_f.getString("type2", "[]"));
			JSONArray ja_gs = new JSONArray(sp_f.getString("type3", "[]"));		
			
			String[][] gv = new String[2][3];
			String[][] tempvalue = new String[1][3];
			// The row arithmetic fits a three-row INCOMEINFO_: row 0 goes to tempvalue[0], and
			// rows 1 and 2 go to gv[0] and gv[1].
			for (int i = 0; i < INCOMEINFO_.length; i++) {
				boolean isChange = false;
				String tag = "";
				// A first column starting with "@" names a stored label rather than holding one.
				// For example, "@X" reads its label from the preference key "X", which loadData
				// fills in from the response.
				if (INCOMEINFO_[i][0].indexOf("@") == 0) {
					tag = sp_f.getString(INCOMEINFO_[i][0].substring(1), "");
					isChange = true;
				}
				if (i < INCOMEINFO_.length - 2) {
					tempvalue[i][0] = isChange ? tag : INCOMEINFO_[i][0];
					tempvalue[i][1] = "";
					tempvalue[i][2] = sp_f.getString(INCOMEINFO_[i][1], "")
							+ INCOMEINFO_[i][2];
				} else {
					gv[i - 1][0] = isChange ? tag : INCOMEINFO_[i][0];
					gv[i - 1][1] = "";
					gv[i - 1][2] = sp_f.getString(INCOMEINFO_[i][1], "")
							+ INCOMEINFO_[i][2];
				}
			}

			// value feeds the three fixed rows: row 0 is the first income entry, row 1 is cars and
			// row 2 is business registrations.
			String[][] value = new String[3][3];

			for (int i = 0; i < tempvalue.length; i++) {
				for (int j = 0; j < tempvalue[0].length; j++) {
					value[i][j] = tempvalue[i][j];
				}
			}

			if (ja_car.length() > 0) {
				value[1][0] = "车辆情况";
				value[1][1] = "";
				// The cell shows a record count followed by a ">" hint, for example "3条记录>" for
				// three cars, and the row opens the list when tapped.
				value[1][2] = ja_car.length() + "条记录>";
				incomegs[1].setOnClickListener(carInfoListener);
			} else {
				value[1][0] = "车辆情况";
				value[1][1] = "";
				value[1][2] = "无";
				incomegs[1].setOnClickListener(null);
			}

			if (ja_gs.length() > 0) {
				value[2][0] = "工商登记情况";
				value[2][1] = "";
				value[2][2] = ja_gs.length() + "条记录>";
				incomegs[2].setOnClickListener(incomeListener);
			} else {
				value[2][0] = "工商登记情况";
				value[2][1] = "";
				value[2][2] = "无";
				incomegs[2].setOnClickListener(null);
			}

			Util.autoGridByView(gv, activity, view, "申请信息",
					R.drawable.wd_hjdz, R.id.grid2, false);

			// The arrays are stored as text so the listeners can pass them as string extras.
			carParams = ja_car.toString();
			incomeParams = ja_gs.toString();
			
			for (int i = 0; i < value.length; i++) {
				inComeTags[i].setText(value[i][0]);
				inComeValues[i].setText(value[i][2]);
			}
			
		} catch (JSONException e) {
			// A malformed cached array stops this pass part way through, leaving the grids drawn
			// before that point in place.
			e.printStackTrace();
		}		
		
	}

	private void loadData() {

		AbRequestParams params2 = new AbRequestParams();
		// userId is sent as set through setUserId; the cache is then filled for whatever user it
		// names.
		params2.put("strUserId", userId);
		mAbHttpUtil.post("https://app.example/BzfAppWebService/AppWebService.asmx/GetApplyInfo", params2, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is shown on start and removed in onFinish, which brackets
				// both success and failure.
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
				try {
					JSONObject jo = new JSONObject(content);
					// An empty "error" field means success. A reply without that key throws
					// JSONException, which is caught at the bottom, so nothing is stored or
					// redrawn.
					if (AbStrUtil.isEmpty(jo.getString("error"))) {
						if (activity != null) {
							final SharedPreferences sp = activity
									.getSharedPreferences("family_gzf", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();

							JSONArray ja = jo.getJSONArray("FamInfo");
							// Non-empty arrays are cached and empty ones are removed, so the next
							// loadLocalData sees the "[]" default instead of stale data.
							if (ja.length() > 0) {
								edit.putString("type0", ja.toString());
							} else {
								edit.remove("type0");
							}
							JSONArray ja1 = jo.getJSONArray("FamHouInfo");
							if (ja1.length() > 0) {
								edit.putString("type1", ja1.toString());
							} else {
								edit.remove("type1");
							}
							JSONArray ja_car = jo.getJSONArray("CarInfo");
							JSONArray ja_gs = jo.getJSONArray("GS");
							if (ja_car.length() > 0) {
								edit.putString("type2", ja_car.toString());
							} else {
								edit.remove("type2");
							}
							if (ja_gs.length() > 0) {
								edit.putString("type3", ja_gs.toString());
							} else {
								edit.remove("type3");
							}

							JSONArray ja_income = jo.getJSONArray("InComeInfo");
							// Only the first InComeInfo object is read. Each field is stored under
							// its own key, which loadLocalData reads back with an empty default.
							for (int i = 0; i < INCOMEINFO_.length; i++) {
								edit.putString(INCOMEINFO_[i][1], ja_income
										.getJSONObject(0).getString(
												INCOMEINFO_[i][1]));
							}
							// commit writes synchronously, so the cache is complete before the
							// redraw below.
							edit.commit();

							// The redraw mirrors loadLocalData step for step but reads from the
							// response arrays; a change to one pass needs the same change in the
							// other.
							String[][] result = new String[ja.length() + 1][FAMINFO_.length];
							result[0][0] = realName;
							result[0][1] = idCard;
							result[0][2] = "本人";
							for (int i = 0; i < result.length - 1; i++) {
								for (int j = 0; j < FAMINFO_.length; j++) {
									result[i + 1][j] = ja.getJSONObject(i)
											.getString(FAMINFO_[j]);
								}
							}
							Util.autoGridByView(result, activity, view, "家庭成员",
									R.drawable.wd_jtcy, R.id.grid1, false);
							String[][] hou = null;
							if (ja1.length() > 0) {
								hou = new String[FAMHOUINFO_.length][FAMHOUINFO_[0].length + 1];								

								for (int i = 0; i < hou.length; i++) {
									hou[i][0] = FAMHOUINFO_[i][0];
									hou[i][1] = "";
									hou[i][2] = ja1.getJSONObject(0).getString(
											FAMHOUINFO_[i][1])
											+ FAMHOUINFO_[i][2];
								}

							}else{
								hou = new String[0][3];
							}

							if (ja1.length() > 1) {
								estateParams = ja1.toString();
								Util.autoGridByView(hou, activity, view, "申报房产",
										R.drawable.wd_sbfc, R.id.grid3, true,
										estateListener, false);
							} else {
								Util.autoGridByView(hou, activity, view, "申报房产",
										R.drawable.wd_sbfc, R.id.grid3, false);
							}

							String[][] gv = new String[2][3];
							String[][] tempvalue = new String[1][3];
							for (int i = 0; i < INCOMEINFO_.length; i++) {
								boolean isChange = false;
								String tag = "";
								// An "@" label is read from the response and persisted
								// immediately, so the offline pass can show the same label next
								// time.
								if (INCOMEINFO_[i][0].indexOf("@") == 0) {
									tag = ja_income.getJSONObject(0).getString(
											INCOMEINFO_[i][0].substring(1));
									edit.putString(INCOMEINFO_[i][0].substring(
											1), tag);
									edit.commit();
									isChange = true;
								}
								if (i < INCOMEINFO_.length - 2) {
									tempvalue[i][0] = isChange ? tag
											: INCOMEINFO_[i][0];
									tempvalue[i][1] = "";
									tempvalue[i][2] = ja_income.getJSONObject(0)
											.getString(INCOMEINFO_[i][1])
											+ INCOMEINFO_[i][2];
								} else {
									gv[i - 1][0] = isChange ? tag : INCOMEINFO_[i][0];
									gv[i - 1][1] = "";
									gv[i - 1][2] = ja_income.getJSONObject(0)
											.getString(INCOMEINFO_[i][1])
											+ INCOMEINFO_[i][2];
								}
							}

							String[][] value = new String[3][3];

							for (int i = 0; i < tempvalue.length; i++) {
								for (int j = 0; j < tempvalue[0].length; j++) {
									value[i][j] = tempvalue[i][j];
								}
							}

							if (ja_car.length() > 0) {
								value[1][0] = "车辆情况";
								value[1][1] = "";
								value[1][2] = ja_car.length() + "条记录>";
								incomegs[1].setOnClickListener(carInfoListener);
							} else {
								value[1][0] = "车辆情况";
								value[1][1] = "";
								value[1][2] = "无";
								incomegs[1].setOnClickListener(null);
							}

							if (ja_gs.length() > 0) {
								value[2][0] = "工商登记情况";
								value[2][1] = "";
								value[2][2] = ja_gs.length() + "条记录>";
								incomegs[2].setOnClickListener(incomeListener);
							} else {
								value[2][0] = "工商登记情况";
								value[2][1] = "";
								value[2][2] = "无";
								incomegs[2].setOnClickListener(null);
							}

							Util.autoGridByView(gv, activity, view, "申请信息",
									R.drawable.wd_hjdz, R.id.grid2, false);

							carParams = ja_car.toString();
							incomeParams = ja_gs.toString();
							
							for (int i = 0; i < value.length; i++) {
								inComeTags[i].setText(value[i][0]);
								inComeValues[i].setText(value[i][2]);
							}

							if (activity != null) {
								// The tip7 dialog is shown only after a successful reply has been
								// stored and drawn.
								activity.showDialog(activity.getResources()
										.getString(R.string.tip7));
							}
						}

					} else {
						if (activity != null) {
							// When the "error" field is non-empty, its text is shown as-is and the
							// cache is left untouched.
							activity.showDialog(jo.getString("error"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView(View v) {
		// The host activity must be a BaseActivity, since the cast here would fail otherwise and
		// the dialog helpers used throughout come from it.
		activity = (BaseActivity) getActivity();
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		view = v;
		int[] t_id = { R.id.tip_1, R.id.tip_2, R.id.tip_3, R.id.tip_4 };
		tips = new View[t_id.length];
		for (int i = 0; i < t_id.length; i++) {
			// tips are looked up in the activity's view hierarchy, not in the newly inflated
			// fragment view.
			tips[i] = activity.findViewById(t_id[i]);
		}
		initInComeGrid();

	}

	private void initInComeGrid() {

		// The three id arrays pair each row's container, label and value by index, and that index
		// matches rows 0 to 2 of the value table.
		int[] g_id = { R.id.incomeg1, R.id.incomeg2, R.id.incomeg3 };
		int[] t_id = { R.id.t1, R.id.t2, R.id.t3 };
		int[] v_id = { R.id.v1, R.id.v2, R.id.v3 };

		incomegs = new RelativeLayout[v_id.length];
		inComeTags = new TextView[v_id.length];
		inComeValues = new TextView[v_id.length];

		for (int i = 0; i < v_id.length; i++) {
			incomegs[i] = (RelativeLayout) view.findViewById(g_id[i]);
			inComeTags[i] = (TextView) view.findViewById(t_id[i]);
			inComeValues[i] = (TextView) view.findViewById(v_id[i]);
		}
	}
}
