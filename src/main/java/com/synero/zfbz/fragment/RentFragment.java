/*
 * Shows a tenant's rental details and their monthly rent records. setData hands in a map of
 * fields, and drawLayout renders them into the first grid and keeps the file id that queries need.
 * doSearch posts that id, with an optional month range, to a web service, and loadData caches the
 * returned rows and inflates them into the second grid. The start and end buttons open one
 * two-date picker that writes "yyyy-MM" text back onto both buttons, and the search button queries
 * again with that range. setData draws and searches only after onCreateView has set activity.
 * Before that, initView draws from data but does not search.
 */
package com.synero.zfbz.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.util.Tag;
import com.synero.zfbz.util.Util;
import com.synero.zfbz.view.DoubleDatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentFragment extends Fragment implements Tag {

	private BaseActivity activity;

	/**
	 * RENT_INFO_CN, RENT_INFO_EN and BASE_INFO_END are parallel arrays read by the same index in
	 * drawLayout: display label, key in data, and unit suffix. Only the last entry has a suffix,
	 * so an empty balance shows "0" plus that suffix while other empty fields stay blank.
	 */
	public static final String[] RENT_INFO_CN = { "项目名称", "房间号", "公租房资格编号",
			"补贴类型", "公租房合同号", "开户行", "银行卡号", "卡余额" };

	public static final String[] RENT_INFO_EN = { "PROJECTNAME", "HOUSENO",
			"REGISTER_NUM", "BTTYPE", "CONTRACTNO", "BANKNAME", "BANKCARD",
			"CARDLEFT" };

	public static final String[] BASE_INFO_END = { "", "", "", "", "", "", "",
			"元" };

	/**
	 * RENT_KEY, RENT_ID and RENT_END are parallel by index in loadData: JSON key of a row,
	 * TextView id in item_rent, and unit suffix, so all three arrays must keep the same length and
	 * order.
	 */
	public static final String[] RENT_KEY = { "COLLECTIONTIME", "SHOULD_RENT",
			"FACT_RENT", "SHOULD_BT", "FACT_BT" };

	public static final int[] RENT_ID = { R.id.value2_1_1, R.id.value2_2,
			R.id.value2_2_2, R.id.value2_3, R.id.value2_3_2 };

	public static final String[] RENT_END = { "", "元", "元", "元", "元" };

	public final String[][] RENT_SET = { { "月份", "COLLECTIONTIME" },
			{ "租金", "PERSONALBURDEN" }, { "划扣状态", "HK_STA" },
			{ "补贴金额(元)", "ALLOWNCE" }, { "发放状态", "ALLOWNCESTATUS" } };

	private View rootView;

	private HashMap<String, String> data;

	private AbHttpUtil mAbHttpUtil;

	private Button[] btn;

	/** 日期选择器 */
	private DoubleDatePickerDialog datePickerDialog;

	private Button currentBtn;

	/**
	 * Filled by drawLayout from the "GZFPZFILEID" entry of data; doSearch returns without a
	 * request while it is empty.
	 */
	private String gzfPZFileID;

	private String userId;

	/**
	 * Parses the response a second time and acts only when its "error" string is empty. The rows
	 * are cached under "RENT" only when the array is non-empty, so an empty result keeps the
	 * earlier cache but still clears the grid. A missing key throws JSONException, which is only
	 * printed, leaving the rows added so far on screen.
	 */
	private void loadData(String rsp) {
		try {
			JSONObject jo = new JSONObject(rsp);
			if (AbStrUtil.isEmpty(jo.getString("error"))) {
				if (activity != null) {
					SharedPreferences sp_g = activity.getSharedPreferences(
							"RENT", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp_g.edit();
					JSONArray ja = jo.getJSONArray("rows");
					if (ja.length() > 0) {
						editor.putString("RENT", ja.toString());
					}
					editor.commit();
					LinearLayout llGrid2 = (LinearLayout) rootView
							.findViewById(R.id.grid2);
					// Cleared first so that a repeated search replaces the old rows instead of
					// appending to them.
					llGrid2.removeAllViews();
					for (int i = 0, len = ja.length(); i < len; i++) {

						View itemView = LayoutInflater.from(activity).inflate(
								R.layout.item_rent, null);
						for (int j = 0; j < RENT_KEY.length; j++) {
							TextView tv = (TextView) itemView
									.findViewById(RENT_ID[j]);
							String value = ja.getJSONObject(i).getString(
									RENT_KEY[j]);
							// An empty amount shows as zero with its unit, e.g. SHOULD_RENT ""
							// becomes "0元", while an empty COLLECTIONTIME, whose suffix is "",
							// stays blank.
							if (AbStrUtil.isEmpty(value)
									&& !AbStrUtil.isEmpty(RENT_END[j])) {
								value = "0";
							}
							tv.setText(value + RENT_END[j]);
						}
						llGrid2.addView(itemView);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates with no parent, and initView must run before returning because it sets activity and
	 * rootView, which drawLayout and loadData rely on.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_rent, null);
		initView(v);
		return v;
	}

	private void loadLocalData() {
		SharedPreferences sp_g = activity.getSharedPreferences("Guarantee", Context.MODE_PRIVATE);
		String[][] rows = new String[REGINFO_.length][REGINFO_[0].length + 1];

		for (int i = 0; i < REGINFO_.length; i++) {
			rows[i][0] = REGINFO_[i][0];
			rows[i][1] = "";
			rows[i][2] = sp_g.getString(REGINFO_[i][1], "");
			rows[i][2] = rows[i][2].replace("（", "(");
			rows[i][2] = rows[i][2].replace("）", ")");
		}

		Util.autoGridByView(rows, activity, rootView, "基本信息",
				R.drawable.wd_jbxx, R.id.grid1, false);

		try {
			JSONArray ja = new JSONArray(sp_g.getString("AllownceInfo", "[]"));

			String[][] arr = new String[ja.length() + 1][this.RENT_SET.length];

			for (int i = 0; i < RENT_SET.length; i++) {
				arr[0][i] = RENT_SET[i][0];
			}
			for (int i = 0; i < ja.length(); i++) {
				for (int j = 0; j < RENT_SET.length; j++) {
					arr[i + 1][j] = ja.getJSONObject(i).getString(
							RENT_SET[j][1]);
				}
			}
			Util.autoGridByView(arr, activity, rootView, null, R.drawable.wd_jbxx,
					R.id.grid2, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView(View v) {
		activity = (BaseActivity) getActivity();
		rootView = v;

		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);

		// Covers setData having been called before the view existed; the first search is not
		// started from here.
		if (data != null && activity != null) {
			drawLayout();
		}

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start and end share one dialog that sets both dates at once; currentBtn records
				// which button opened it.
				int cid = v.getId();
				switch (cid) {
				case R.id.start:
				case R.id.end:
					datePickerDialog.show();
					currentBtn = (Button) v;
					break;

				case R.id.search:
					doSearch(false);
					break;
				default:
					break;
				}
			}
		};

		// The order matters: btn[0] is read as the start date and btn[1] as the end date in
		// onDateSet and doSearch.
		int[] btnIds = { R.id.start, R.id.end, R.id.search };
		btn = new Button[btnIds.length];
		for (int i = 0; i < btnIds.length; i++) {
			btn[i] = (Button) rootView.findViewById(btnIds[i]);
			btn[i].setOnClickListener(listener);
		}

		// 获取Calendar对象，用于获取当前时间
		Calendar c = Calendar.getInstance();
		// The dialog opens on today's date; Calendar.MONTH is zero-based, matching what DatePicker
		// expects.
		datePickerDialog = new DoubleDatePickerDialog(activity,
				new DoubleDatePickerDialog.OnDateSetListener() {

					@Override
					@SuppressLint("DefaultLocale")
					public void onDateSet(DatePicker startDatePicker,
							int startYear, int startMonthOfYear,
							int startDayOfMonth, DatePicker endDatePicker,
							int endYear, int endMonthOfYear, int endDayOfMonth) {
						String startString, endString;
						// DatePicker months are zero-based, hence the +1; a month index of 0 is
						// formatted as "01", and the day fields are ignored.
						startString = String.format("%d-%02d", startYear,
								startMonthOfYear + 1);
						endString = String.format("%d-%02d", endYear,
								endMonthOfYear + 1);
						btn[0].setText(startString);
						btn[1].setText(endString);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));

	}

	/**
	 * With isFirst true, the date checks are skipped and empty Start and End values are sent. A
	 * user search needs both button texts to be non-empty.
	 */
	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
	private void doSearch(final boolean isFirst) {
		if (!isFirst) {
			if (AbStrUtil.isEmpty(btn[0].getText().toString())) {
				activity.showToast("开始日期不能为空!");
				return;
			}
			if (AbStrUtil.isEmpty(btn[1].getText().toString())) {
				activity.showToast("结束日期不能为空!");
				return;
			}
		}
		if (AbStrUtil.isEmpty(gzfPZFileID)) {
			return;
		}
		AbRequestParams params = new AbRequestParams();
		params.put("strGzfFileId", gzfPZFileID);

		// Removing "-" turns the button text "yyyy-MM" into "yyyyMM" for the request.
		params.put("Start", (isFirst ? "" : btn[0].getText().toString()
				.replace("-", "")));
		params.put("End", (isFirst ? "" : btn[1].getText().toString().replace(
				"-", "")));

		// Timeout in milliseconds, i.e. 30 seconds.
		mAbHttpUtil.setTimeout(30000);

		mAbHttpUtil.post("https://app.housing.example/BzfAppWebService/AppWebService.asmx/GetGzfBt", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						if (activity != null) {
							activity.showProgressDialog();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (activity != null) {
							activity.removeProgressDialog();
						}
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
							// The error field is checked here and checked again inside loadData,
							// which also parses the content again.
							if (AbStrUtil.isEmpty(jo.getString("error"))) {
								if (activity != null) {
									loadData(content);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public HashMap<String, String> getData() {
		return data;
	}

	/**
	 * Storing null only clears the field. A non-null map redraws and starts an unfiltered search
	 * once the view has been created.
	 */
	public void setData(HashMap<String, String> data) {
		this.data = data;
		if (this.data != null && activity != null) {
			drawLayout();
			doSearch(true);
		}
	}

	/**
	 * Builds three-column rows of label, empty middle cell and value for Util.autoGridByView, and
	 * must run before doSearch because it sets gzfPZFileID.
	 */
	public void drawLayout() {
		String[][] rows = new String[RENT_INFO_CN.length][3];
		for (int i = 0; i < RENT_INFO_CN.length; i++) {
			rows[i][0] = RENT_INFO_CN[i];
			rows[i][1] = "";
			rows[i][2] = this.data.get(RENT_INFO_EN[i]);
			if (AbStrUtil.isEmpty(rows[i][2])) {
				if (!AbStrUtil.isEmpty(BASE_INFO_END[i])) {
					rows[i][2] = "0";
				} else {
					rows[i][2] = "";
				}
			}
			// The suffix is appended after the empty check, so a value that is present also gets
			// its unit.
			rows[i][2] += BASE_INFO_END[i];
			// Full-width parentheses in values are replaced with ASCII ones before display.
			rows[i][2] = rows[i][2].replace("（", "(");
			rows[i][2] = rows[i][2].replace("）", ")");
		}

		Util.autoGridByView(rows, activity, rootView, "基本信息",
				R.drawable.wd_jbxx, R.id.grid1, false);

		gzfPZFileID = this.data.get("GZFPZFILEID");

	}

}
