/*
 * Fills two grids on a house record screen: a basic-info grid built from JSON cached in the
 * "family_xjf" preferences under "GF", and a rent grid built from a web response. loadLocalData
 * redraws the basic-info grid on every resume and whenever drawLayout is called. loadData(String)
 * parses the response's rows, caches them under "RENT" and inflates one item_rent row per entry
 * into grid2. Both methods use the activity and root view that initView stores, so onCreateView
 * must have run first.
 */
package com.synero.zfbz.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.util.Tag;
import com.synero.zfbz.util.Util;
import com.synero.zfbz.view.DoubleDatePickerDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XjfBZFragment extends Fragment implements Tag {

	public final String[][] RENT_SET = { { "月份", "COLLECTIONTIME" }, { "租金", "PERSONALBURDEN" }, { "划扣状态", "HK_STA" },{"补贴金额(元)","ALLOWNCE"},{ "发放状态", "ALLOWNCESTATUS" }};

	private Button[] btn;
	private BaseActivity activity;
	private DoubleDatePickerDialog datePickerDialog;
	private View view;
	private Button currentBtn;
	private String userId;
	private AbHttpUtil mAbHttpUtil;
	private HashMap<String, String> data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 获取xml文件
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_xjfbz, null);
		// 初始化
		initView(v);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redrawing from the cache on resume shows any data saved while the fragment was paused.
		loadLocalData();
	}
	
	private void loadData(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			// A response without an "error" key throws JSONException here, and nothing is drawn.
			if (AbStrUtil.isEmpty(jo.getString("error")) && activity != null) {
				// 获取或者新建一个sharePreference
				SharedPreferences sp_g = activity.getSharedPreferences("RENT", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_g.edit();
				JSONArray ja = jo.getJSONArray("rows");
				// The cache is overwritten only when rows is non-empty, so an empty response keeps
				// the earlier cached rows even though grid2 is still cleared below.
				if (ja.length() > 0) {
					editor.putString("RENT", ja.toString());
				}
				editor.commit();
				
				LinearLayout llGrid2 = (LinearLayout) view.findViewById(R.id.grid2);
				// Clearing first stops repeated calls from stacking duplicate rows.
				llGrid2.removeAllViews();
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					View itemView = LayoutInflater.from(activity).inflate(R.layout.item_rent, null);
					// RENT_KEY, RENT_ID and RENT_END are parallel arrays indexed by j, so they
					// must stay the same length.
					for (int j = 0; j < RENT_KEY.length; j++) {
						TextView tv = (TextView) itemView.findViewById(RENT_ID[j]);
						String value = ja.getJSONObject(i).getString(RENT_KEY[j]) ;
						// An empty amount becomes "0" only for columns that have a unit, so an
						// empty SHOULD_BT shows "0元", while an empty COLLECTIONTIME stays blank.
						if (AbStrUtil.isEmpty(value) && !AbStrUtil.isEmpty(RENT_END[j])) {
							value = "0";
						}
						tv.setText(value + RENT_END[j]);
					}
					llGrid2.addView(itemView);
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadLocalData(){
		//读取本地保存的json数据
		SharedPreferences sp = activity.getSharedPreferences("family_xjf", Context.MODE_PRIVATE);
		// A null value means nothing is cached, and grid1 is left as it is.
		String gf = sp.getString("GF", null);
		try {
			if (gf != null) {
				// 基本信息
				String[][] _data = new String[RENT_INFO_EN.length][3];
				JSONArray ja = new JSONArray(gf);
				// Only the first object is used; with an empty array, or a field the object lacks,
				// the label is drawn with a null value.
				if (ja.length() > 0) {
					JSONObject jo = ja.getJSONObject(0);
					for (int i = 0; i < RENT_INFO_EN.length; i++) {
						_data[i][0] = RENT_INFO_CN[i];
						if (jo.has(RENT_INFO_EN[i])) {
							_data[i][2] = jo.getString(RENT_INFO_EN[i]);
						}
					}
				} else {
					for (int i = 0; i < RENT_INFO_EN.length; i++) {
						_data[i][0] = RENT_INFO_CN[i];
					}
				}
				Util.autoGridByView(_data, activity, view, "基本信息", R.drawable.wd_jbxx, R.id.grid1, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	//基本信息
	public static final String[] RENT_INFO_CN = { "合同号", "地址", "面积", "总房款", "买房时间", "平米单价","买房人"};
	/**
	 * These keys line up by index with RENT_INFO_CN, and the loops take their length from this
	 * array, so RENT_INFO_CN must be at least as long.
	 */
	public static final String[] RENT_INFO_EN = { "PACE_NUM", "ADDRESS", "AREA", "MONEYCOUNT", "BUY_DATE","MMPRICE","BUY_PERSON" };
	public static final String[] BASE_INFO_END = { "", "", "", "", "", "元/㎡","" };
	
	//租金
	public static final String[] RENT_KEY = {"COLLECTIONTIME","SHOULD_RENT","FACT_RENT", "SHOULD_BT", "FACT_BT"};
	/**
	 * These are view ids inside item_rent, one for each entry of RENT_KEY.
	 */
	public static final int[] RENT_ID = {R.id.value2_1_1,R.id.value2_2,R.id.value2_2_2,R.id.value2_3,R.id.value2_3_2};
	public static final String[] RENT_END = {"","元","元","元","元"};
	
	private void initView(View v) {
		// 获取actiivity
		activity = (BaseActivity) getActivity();
		// The root view is kept so that later redraws can find grid1 and grid2.
		view = v;
		
		// 获取实例
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		// 设置调试模式
		mAbHttpUtil.setDebug(true);

	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public HashMap<String, String> getData() {
		return data;
	}
	
	public void setData(HashMap<String, String> data) {
		this.data = data;
	}

	/**
	 * This redraws only the basic-info grid from the cache; it must not be called before
	 * onCreateView, because activity is still null then.
	 */
	public void drawLayout() {
		loadLocalData();
	}
}
