/*
 * Shows a user's basic registration details and allowance records as two grids, and lets the user
 * search allowance records by a month range. onCreate needs a "userid" extra and must call
 * initView first, because it sets the activity and HTTP fields that the loaders use. loadLocalData
 * fills both grids from the "Guarantee" preferences straight away, and loadData then fetches fresh
 * data, caches it in the same preferences and redraws. doSearch replaces only the second grid with
 * the server's results for the chosen start and end months, and never writes them to the cache.
 */
package com.synero.zfbz.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.util.Util;
import com.synero.zfbz.view.DoubleDatePickerDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuaranteeActivity extends BaseActivity {
	
	
	private Button btn[];
	private Button currentBtn;
	private String userId;
	private GuaranteeActivity activity;
	private AbHttpUtil mAbHttpUtil;
	private DoubleDatePickerDialog dateDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initAbView(R.layout.activity_guarantee,"保障情况");

		userId = getIntent().getStringExtra("userid");

		// finish() does not return from onCreate, so initView and both loaders still run during
		// this call.
		if(AbStrUtil.isEmpty(userId)){
			finish();
		}
		
		initView();
		loadLocalData();
		loadData();
	}

	/**
	 * Posts strUserId with a 30-second timeout. A progress dialog is shown from onStart until
	 * onFinish, and failures go to connectFail.
	 */
	private void loadData() {
		AbRequestParams params = new AbRequestParams();
		params.put("strUserId", userId);

		//通过post方式获取数据
		mAbHttpUtil.setTimeout(30000);
		mAbHttpUtil.post("https://service.housing.example/BzfAppWebService/AppWebService.asmx/GetAllownceInfo", params, new AbStringHttpResponseListener(){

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
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				//成功获取到数据
				try {
					JSONObject jo = new JSONObject(content);
					// getString throws when "error" is absent, so a response without that key
					// drops into the outer catch and leaves the grids unchanged.
					if(!AbStrUtil.isEmpty(jo.getString("error"))) {
						showDialog(jo.getString("error"));
						return;
					}
					
					if(activity==null)
						return;
					

					
					JSONArray _ja = jo.getJSONArray("RegInfo");
					SharedPreferences sp_g = activity.getSharedPreferences("Guarantee", Context.MODE_PRIVATE);
					Editor editor = sp_g.edit();
					// Copies only the keys named in column 1 of REGINFO_ from the first RegInfo
					// object. The preferences then hold exactly what loadLocalData reads back on
					// the next launch.
					for(int i = 0;i<REGINFO_.length;i++)
					{
						editor.putString(REGINFO_[i][1], _ja.getJSONObject(0).getString(REGINFO_[i][1]));
					}
					JSONArray ja = jo.getJSONArray("AllownceInfo");
					// An empty allowance list removes the key instead of storing "[]".
					// loadLocalData's default of "[]" then gives a grid with only its header row.
					if(ja.length()>0)
						editor.putString("AllownceInfo", ja.toString());
					else
						editor.remove("AllownceInfo");
					// commit() writes synchronously, so the cache is updated before the grids are
					// redrawn.
					editor.commit();
					//put data to ui
					
					String _data[][] = new String[REGINFO_.length][REGINFO_[0].length+1];
					// Each row is label, empty middle cell, value. Full-width parentheses in the
					// value become ASCII ones, so "（A）" shows as "(A)".
					for(int i = 0;i<REGINFO_.length;i++)
					{
						_data[i][0] = REGINFO_[i][0];
						_data[i][1] = "";
						_data[i][2] = _ja.getJSONObject(0).getString(REGINFO_[i][1]);
						_data[i][2] = _data[i][2].replace("（", "(");
						_data[i][2] = _data[i][2].replace("）", ")");
					}
					Util.autoGrid(_data, activity, "基本信息", R.drawable.wd_jbxx, R.id.grid1, false);
					try {
						// Row 0 holds the ALLOWNCEINFO_ titles and each record takes one row after
						// it; for example, 2 records give a 3-row table. A record missing a key is
						// caught here, so the basic-info grid already drawn stays on screen.
						String _arr[][] = new String[ja.length()+1][ALLOWNCEINFO_.length];
						//title
						for(int i = 0;i<ALLOWNCEINFO_.length;i++)
							_arr[0][i] = ALLOWNCEINFO_[i][0];
						
						for(int i = 0;i<ja.length();i++)
						{
							for(int j = 0;j<ALLOWNCEINFO_.length;j++)
							{
								_arr[i+1][j] = ja.getJSONObject(i).getString(ALLOWNCEINFO_[j][1]);
								
							}
						}
						//put data to ui
						Util.autoGrid(_arr, activity, null, R.drawable.wd_jbxx, R.id.grid2, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}
	/**
	 * Same layout as loadData, but it reads from the cache. Missing keys default to "", so a first
	 * launch shows labels with empty values.
	 */
	private void loadLocalData()
	{
		SharedPreferences sp_g = activity.getSharedPreferences("Guarantee", Context.MODE_PRIVATE);
		String _data[][] = new String[REGINFO_.length][REGINFO_[0].length+1];
		for(int i = 0;i<REGINFO_.length;i++)
		{
			_data[i][0] = REGINFO_[i][0];
			_data[i][1] = "";
			_data[i][2] = sp_g.getString(REGINFO_[i][1], "");
			_data[i][2] = _data[i][2].replace("（", "(");
			_data[i][2] = _data[i][2].replace("）", ")");
		}
		Util.autoGrid(_data, activity, "基本信息", R.drawable.wd_jbxx, R.id.grid1, false);
		try {
			JSONArray ja = new JSONArray(sp_g.getString("AllownceInfo", "[]"));
			String _arr[][] = new String[ja.length()+1][ALLOWNCEINFO_.length];
			//title
			for(int i = 0;i<ALLOWNCEINFO_.length;i++)
				_arr[0][i] = ALLOWNCEINFO_[i][0];
			
			for(int i = 0;i<ja.length();i++)
			{
				for(int j = 0;j<ALLOWNCEINFO_.length;j++)
				{
					_arr[i+1][j] = ja.getJSONObject(i).getString(ALLOWNCEINFO_[j][1]);
					
				}
			}
			//put data to ui
			Util.autoGrid(_arr, activity, null, R.drawable.wd_jbxx, R.id.grid2, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Also sets activity and mAbHttpUtil, which both loaders rely on, so it must run before them.
	 */
	private void initView() {
		activity = this;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		//设置调试模式
		mAbHttpUtil.setDebug(true);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int cid = v.getId();
				switch (cid) {
				// Both date buttons open the same dialog. currentBtn records which one was tapped,
				// but onDateSet always writes both buttons.
				case R.id.start:
				case R.id.end:
					dateDialog.show();
					currentBtn = (Button) v;
					break;
				case R.id.search:
					doSearch();
					break;

				default:
					break;
				}
			}
		};
		int btnIds[] = new int[]{R.id.start,R.id.end,R.id.search};
		btn = new Button[btnIds.length];
		for(int i =0;i<btnIds.length;i++)
		{
			btn[i] = (Button) activity.findViewById(btnIds[i]);
			btn[i].setOnClickListener(l);
		}
		Calendar c = Calendar.getInstance();
		// The dialog starts at today's date, and one confirmation sets the start and end months
		// together.
		dateDialog = new DoubleDatePickerDialog(activity, new DoubleDatePickerDialog.OnDateSetListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onDateSet(DatePicker startDatePicker, int startYear,
					int startMonthOfYear, int startDayOfMonth,
					DatePicker endDatePicker, int endYear, int endMonthOfYear,
					int endDayOfMonth) {
				// Calendar months are 0-based, so month index 8 becomes "09" and the text reads
				// "Y-09". These "year-month" strings are what doSearch sends as intStart and
				// intEnd.
				String startString = String.format("%d-%02d", startYear,
						startMonthOfYear + 1);
				String endString = String.format("%d-%02d", endYear,
						endMonthOfYear + 1);
				
				btn[0].setText(startString);
				btn[1].setText(endString);
				
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Button text is the only state for the search range. Both must have been set through the
	 * dialog before a request is sent.
	 */
	private void doSearch() {
		if(AbStrUtil.isEmpty(btn[0].getText().toString()))
		{
			showToast("开始日期不能为空!");
		}
		else if(AbStrUtil.isEmpty(btn[1].getText().toString()))
		{
			showToast("结束日期不能为空!");
		}
		else
		{
			AbRequestParams params = new AbRequestParams();
			params.put("strUserId", userId);
			params.put("intStart", btn[0].getText().toString());
			params.put("intEnd", btn[1].getText().toString());
			//通过post方式获取数据
			mAbHttpUtil.setTimeout(30000);
			mAbHttpUtil.post("https://service.housing.example/BzfAppWebService/AppWebService.asmx/GetAllowceDetail", params, new AbStringHttpResponseListener(){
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
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					try {
						JSONObject jo = new JSONObject(content);
						// Unlike loadData, a server error here is dropped without any message, and
						// the current grid stays as it was.
						if(!AbStrUtil.isEmpty(jo.getString("error")))
							return;
						
						if(activity==null)
							return;
						
						// The results are read from "rows" using the same ALLOWNCEINFO_ keys, and
						// they overwrite grid2 without being cached.
						JSONArray ja = jo.getJSONArray("rows");
						try {
							String _arr[][] = new String[ja.length()+1][ALLOWNCEINFO_.length];
							//title
							for(int i = 0;i<ALLOWNCEINFO_.length;i++)
								_arr[0][i] = ALLOWNCEINFO_[i][0];
							
							for(int i = 0;i<ja.length();i++)
							{
								for(int j = 0;j<ALLOWNCEINFO_.length;j++)
								{
									_arr[i+1][j] = ja.getJSONObject(i).getString(ALLOWNCEINFO_[j][1]);
									
								}
							}
							//put data to ui
							Util.autoGrid(_arr, activity, null, R.drawable.wd_jbxx, R.id.grid2, true);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

}
