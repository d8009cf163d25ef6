/*
 * Shows the signed-in user's family members, declared property and income or application details,
 * first from a private SharedPreferences cache and then from a server response that refreshes that
 * cache. onCreateView runs initView, which resolves the host activity, the HTTP helper and the
 * three income summary rows; loadLocalData then renders the cached JSON, and loadData posts the
 * user ID and renders again on success. Both renderers build string tables for
 * Util.autoGridByView. They also set carParams, estateParams and incomeParams, which the click
 * listeners pass on to detail screens. userId, realName and idCard must be set before the view is
 * created, because the request and the first family row read them.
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

public class XjfFamilyFragment extends Fragment implements Tag
{
	/**用户ID*/
	private String userId;
	/**真实姓名*/
	private String realName;
	/**身份证号*/
	private String idCard;
	private HashMap<String,String> data;
	private BaseActivity activity;
	/**储存传递参数*/
	private String carParams;
	/**
	 * Holds the full property array as JSON text. It is assigned only when there are two or more
	 * properties, which is the same case in which estateClickListener is attached.
	 */
	private String estateParams;
	/**
	 * Holds the array the server sends as "GS", as JSON text, for the third summary row.
	 */
	private String incomeParams;
	/**根视图*/
	private View rootView;
	/**网路工具*/
	private AbHttpUtil mAbHttpUtil = null;
	/**提示视图*/
	private View[] tips;
	/**收入网格容器*/
	private RelativeLayout[] incomegs;
	/**收入网格标签*/
	private TextView[] inComeTags;
	/**收入网格值*/
	private TextView[] inComeValues;
	//供应网络传输使用的各项文字标签
	public final static String[] BASE_INFO_EN = {"PROJECTNAME","HOUSENO","RENTSTART_TIME","RENTEND_TIME","MARGINMONEY","PER_MONEY","BTBZ"};
	/**
	 * Index-aligned with BASE_INFO_EN: entry i of each array gives the network key, the display
	 * label and the suffix appended after the value, which is empty for the first four entries.
	 */
	public final static String[] BASE_INFO_CN = {"项目名称","房间号","租赁起始时间","租赁结束时间","保证金","租金","补贴金额"};
	public final static String[] BASE_INFO_END = {"","","","","元","元","元"};
	
	/**
	 * Opens GSListActivity with the last rendered car array under the "CarInfo" extra. It is
	 * attached to the second summary row only when that array is non-empty.
	 */
	private View.OnClickListener carInfoClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			activity.startActivity(new Intent(activity, GSListActivity.class).putExtra("CarInfo", carParams));
		}
	};
	
	/**
	 * Opens DeclarationEstatePage with the full property array, also passed under the "CarInfo"
	 * extra key.
	 */
	private View.OnClickListener estateClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			activity.startActivity(new Intent(activity, DeclarationEstatePage.class).putExtra("CarInfo", estateParams));
		}
	};
	
	/**
	 * Opens GSListActivity with the business-registration array under the "GS" extra, from the
	 * third summary row.
	 */
	private View.OnClickListener incomeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			activity.startActivity(new Intent(activity, GSListActivity.class).putExtra("GS", incomeParams));
		}
	};
	
	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getRealName()
	{
		return realName;
	}

	public void setRealName(String realName)
	{
		this.realName = realName;
	}

	public String getIdCard()
	{
		return idCard;
	}

	public void setIdCard(String idCard)
	{
		this.idCard = idCard;
	}

	public HashMap<String, String> getData()
	{
		return data;
	}

	public void setData(HashMap<String, String> data)
	{
		this.data = data;
		// The redraw waits until initView has set activity; until then the map is only stored, and
		// loadLocalData checks it again.
		if(data != null && activity != null)
			drawLayout();
	}
	
	private void drawLayout()
	{
		//准备数据
		String[][] info = new String[BASE_INFO_CN.length][3];
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_family, null);
		// initView must run first, because loadLocalData and loadData dereference activity,
		// rootView, incomegs and mAbHttpUtil, which it assigns.
		initView(v);
		loadLocalData();
		loadData();
		return v;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	private void loadLocalData()
	{
		//初始化历史数据
		if(data != null && activity != null)
			drawLayout();
		
		// The cache holds type0 for family members, type1 for properties, type2 for cars and type3
		// for business registrations, plus income values and label keys written by loadData. A
		// missing array reads as "[]", so a first run renders empty tables.
		SharedPreferences sp_f = activity.getSharedPreferences("family_xjf", Context.MODE_PRIVATE);
		
		try
		{
			//=========================================家庭成员========================================
			JSONArray ja0 = new JSONArray(sp_f.getString("type0", "[]"));
			//参与生成表格的数据
			String[][] famData = new String[ja0.length() + 1][FAMINFO_.length];
			// Row 0 is always the user, filled from the setters with "本人" as the relation, which
			// requires FAMINFO_ to have at least three columns. For example, two cached members
			// give a three-row table.
			famData[0][0] = realName;
			famData[0][1] = idCard;
			famData[0][2] = "本人";
			
			for(int i = 0;i < famData.length - 1;i++)
				for(int j = 0;j < FAMINFO_.length;j++)
				{
					// Member rows are shifted down by one. Each column reads key FAMINFO_[j], and
					// a missing key throws JSONException, which ends the whole method and leaves
					// the later sections unrendered.
					famData[i + 1][j] = ja0.getJSONObject(i).getString(FAMINFO_[j]);
				}
			Util.autoGridByView(famData, activity, rootView, "家庭成员", R.drawable.wd_jtcy, R.id.grid, false);
			
			
			//=========================================家庭房产========================================
			String[][] houseData;
			rootView.findViewById(R.id.grid1).setVisibility(View.GONE);
			
			JSONArray ja1 = new JSONArray(sp_f.getString("type1", "[]"));
			//参与生成表格的数据
			if(ja1.length() > 0)
			{
				// Only the first cached property is shown, as one row per FAMHOUINFO_ entry: the
				// label, a blank middle cell, then the value read by key FAMHOUINFO_[i][1]
				// followed by suffix FAMHOUINFO_[i][2].
				houseData = new String[FAMHOUINFO_.length][FAMHOUINFO_[0].length + 1];
				for(int i = 0;i < houseData.length;i++) 
				{
					houseData[i][0] = FAMHOUINFO_[i][0];
					houseData[i][1] = "";
					houseData[i][2] = ja1.getJSONObject(0).getString(FAMHOUINFO_[i][1]) + FAMHOUINFO_[i][2];
				}
			}
			else
			{
				houseData = new String[0][3];
			}

			// With two or more properties the grid is built in its clickable form so the full list
			// can be opened; with one property or none it stays static.
			if(ja1.length() > 1)
			{
				estateParams = ja1.toString();
				Util.autoGridByView(houseData, activity, rootView, "申报房产", R.drawable.wd_sbfc, R.id.grid3, true, estateClickListener, false);
			}
			else
			{
				Util.autoGridByView(houseData, activity, rootView, "申报房产", R.drawable.wd_sbfc, R.id.grid3, false);
			}
		
			
			//=========================================家庭收入========================================
			//家庭收入的两个JSON数组
			JSONArray ja2 = new JSONArray(sp_f.getString("type2", "[]"));
			// The key "type3" stores the array the server returns as "GS".
			JSONArray ja4 = new JSONArray(sp_f.getString("type3", "[]"));
			
			//申请信息数据
			String[][] applyData = new String[2][3];
			//临时数据（顶层收入清单）
			String[][] tempRows = new String[1][3];
			
			for(int i = 0;i < INCOMEINFO_.length;i++)
			{
				boolean onLocal = false;
				String value = "";
				//以@开头的标签取自本地存储中对应键的值
				if(INCOMEINFO_[i][0].indexOf("@") == 0)
				{
					// A label written as "@X" is replaced by the cached value under key X. It is
					// empty until loadData has saved that value.
					value = sp_f.getString(INCOMEINFO_[i][0].substring(1), "");
					onLocal = true;
				}
				
				// This split assumes INCOMEINFO_ has exactly three rows. i = 0 fills tempRows[0],
				// and i = 1 and 2 fill applyData[0] and applyData[1]; any other count overflows
				// one of the fixed-size tables.
				if(i < INCOMEINFO_.length - 2)
				{
					tempRows[i][0] = onLocal ? value : INCOMEINFO_[i][0];
					tempRows[i][1] = "";
					// The value comes from the preference keyed by INCOMEINFO_[i][1], as loadData
					// stores it, followed by the row's suffix.
					tempRows[i][2] = sp_f.getString(INCOMEINFO_[i][1], "") + INCOMEINFO_[i][2];
				}
				else
				{
					applyData[i - 1][0] = onLocal ? value : INCOMEINFO_[i][0];
					applyData[i - 1][1] = "";
					applyData[i - 1][2] = sp_f.getString(INCOMEINFO_[i][1], "") + INCOMEINFO_[i][2];
				}
			}
			
			//顶层的收入清单数据
			String[][] summaryData = new String[3][3];
			
			// Only summary row 0 comes from the income table. Rows 1 and 2 are fixed to the car
			// and business-registration counts.
			for(int i = 0;i < tempRows.length;i++)
				for(int j = 0;j < tempRows[0].length;j++)
				{
					summaryData[i][j] = tempRows[i][j];
				}
			
			//把数据放入3个网格的存放区域内
			if(ja2.length() > 0)
			{
				// For example, two cached cars give "2条记录>" and a clickable row. An empty array
				// shows "无" and clears the listener so one left from an earlier render does not
				// stay active.
				summaryData[1][0] = "车辆情况";
				summaryData[1][1] = "";
				summaryData[1][2] = ja2.length() + "条记录>";
				incomegs[1].setOnClickListener(carInfoClickListener);
			}
			else
			{
				summaryData[1][0] = "车辆情况";
				summaryData[1][1] = "";
				summaryData[1][2] = "无";
				incomegs[1].setOnClickListener(null);
			}
			
			if(ja4.length() > 0)
			{
				summaryData[2][0] = "工商登记情况";
				summaryData[2][1] = "";
				summaryData[2][2] = ja4.length() + "条记录>";
				incomegs[2].setOnClickListener(incomeClickListener);
			}
			else
			{
				summaryData[2][0] = "工商登记情况";
				summaryData[2][1] = "";
				summaryData[2][2] = "无";
				incomegs[2].setOnClickListener(null);
			}
			
			Util.autoGridByView(applyData, activity, rootView, "申请信息", R.drawable.wd_hjdz, R.id.grid2, false);
			
			// These are set even when the arrays are empty ("[]"), so the listeners always see the
			// arrays from the most recent render.
			carParams = ja2.toString();
			incomeParams = ja4.toString();
			
			// Only columns 0 and 2 are displayed; the middle cell is always empty.
			for(int i = 0;i < summaryData.length;i++)
			{
				inComeTags[i].setText(summaryData[i][0]);
				inComeValues[i].setText(summaryData[i][2]);
			}
		} catch (JSONException e)
		{
			// JSON errors are only logged, and whatever rendered before the failure stays on
			// screen.
			e.printStackTrace();
		}
	}
	
	//请求服务器获得历史信息
	private void loadData()
	{
		//向服务器发送的参数列表
		AbRequestParams params2 = new AbRequestParams();
		// userId comes from the setter and must be assigned before onCreateView.
		params2.put("strUserId",userId);
		mAbHttpUtil.post("https://app.housing.example/BzfAppWebService/AppWebService.asmx/GetApplyInfo", params2, new AbStringHttpResponseListener()
		{
			
			@Override
			public void onStart()
			{
				// The progress dialog is opened here and closed in onFinish, bracketing the
				// request.
				super.onStart();
				//打开对话框
				activity.showProgressDialog();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				//关闭对话框
				activity.removeProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				super.onFailure(statusCode, content, error);
				// On failure the response content is passed to the host activity.
				activity.connectFail(content);
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				super.onSuccess(statusCode, content);
				try
				{
					JSONObject jo = new JSONObject(content);
					// An empty "error" field means success. getString throws if the key is absent,
					// and that exception is caught below.
					if(AbStrUtil.isEmpty(jo.getString("error")))
					{
						if(activity != null)
						{
							SharedPreferences.Editor editor = activity.getSharedPreferences("family_xjf", Context.MODE_PRIVATE).edit();
							// GF is cached verbatim when present; it is not read back in this
							// class.
							if(jo.has("GF"))
								editor.putString("GF", jo.getString("GF"));
							
							//=========================================家庭成员========================================
							JSONArray ja0 = jo.getJSONArray("FamInfo");
							// Empty arrays remove their key, so loadLocalData's "[]" default gives
							// an empty table next time instead of stale data.
							if(ja0.length() > 0)
								editor.putString("type0",ja0.toString());
							else
								editor.remove("type0");
							
							//=========================================家庭房产========================================
							JSONArray ja1 = jo.getJSONArray("FamHouInfo");
							if(ja1.length() > 0)
								editor.putString("type1",ja1.toString());
							else
								editor.remove("type1");
							
							//=========================================家庭收入========================================
							JSONArray ja2 = jo.getJSONArray("CarInfo");
							JSONArray ja4 = jo.getJSONArray("GS");
							if(ja2.length() > 0)
							{
								editor.putString("type2", ja2.toString());
							}
							else
								editor.remove("type2");
							if(ja4.length() > 0)
								editor.putString("type3", ja4.toString());
							else
								editor.remove("type3");
							
							JSONArray ja3 = jo.getJSONArray("InComeInfo");
							for(int i = 0;i < INCOMEINFO_.length;i++)
							{
								// Only the first InComeInfo object is cached, each value under its
								// INCOMEINFO_[i][1] key, which is exactly what loadLocalData reads
								// back.
								editor.putString(INCOMEINFO_[i][1], ja3.getJSONObject(0).getString(INCOMEINFO_[i][1]));
							}
							// The cache is committed before rendering, so a JSONException raised
							// later still leaves the new data stored.
							editor.commit();
							
							//=========================================家庭成员========================================
							//参与生成表格的数据
							String[][] famData = new String[ja0.length() + 1][FAMINFO_.length];
							famData[0][0] = realName;
							famData[0][1] = idCard;
							famData[0][2] = "本人";
							
							for(int i = 0;i < famData.length - 1;i++)
								for(int j = 0;j < FAMINFO_.length;j++)
								{
									famData[i + 1][j] = ja0.getJSONObject(i).getString(FAMINFO_[j]);
								}
							Util.autoGridByView(famData, activity, rootView, "家庭成员", R.drawable.wd_jtcy, R.id.grid, false);
							
							//=========================================家庭房产========================================
							String[][] houseData;
							//参与生成表格的数据
							if(ja1.length() > 0)
							{
								houseData = new String[FAMHOUINFO_.length][FAMHOUINFO_[0].length + 1];
								for(int i = 0;i < houseData.length;i++) 
								{
									houseData[i][0] = FAMHOUINFO_[i][0];
									houseData[i][1] = "";
									houseData[i][2] = ja1.getJSONObject(0).getString(FAMHOUINFO_[i][1]) + FAMHOUINFO_[i][2];
								}
							}
							else
							{
								houseData = new String[0][3];
							}
							
							if(ja1.length() > 1)
							{
								estateParams = ja1.toString();
								Util.autoGridByView(houseData, activity, rootView, "申报房产", R.drawable.wd_sbfc, R.id.grid3, true, estateClickListener, false);
							}
							else
							{
								Util.autoGridByView(houseData, activity, rootView, "申报房产", R.drawable.wd_sbfc, R.id.grid3, false);
							}
						
							
							//=========================================家庭收入========================================
							//临时数据
							String[][] applyData = new String[2][3];
							String[][] tempRows = new String[1][3];
							
							for(int i = 0;i < INCOMEINFO_.length;i++)
							{
								boolean onLocal = false;
								String value = "";
								//以@开头的标签取自返回数据中对应键的值，并存入本地
								if(INCOMEINFO_[i][0].indexOf("@") == 0)
								{
									// The label value is taken from the response and saved under
									// the key without "@", with its own commit, so loadLocalData
									// can show the same label offline.
									value = ja3.getJSONObject(0).getString(INCOMEINFO_[i][0].substring(1));
									editor.putString(INCOMEINFO_[i][0].substring(1), value);
									editor.commit();
									onLocal = true;
								}
								
								if(i < INCOMEINFO_.length - 2)
								{
									tempRows[i][0] = onLocal ? value : INCOMEINFO_[i][0];
									tempRows[i][1] = "";
									tempRows[i][2] = ja3.getJSONObject(0).getString(INCOMEINFO_[i][1]) + INCOMEINFO_[i][2];
								}
								else
								{
									applyData[i - 1][0] = onLocal ? value : INCOMEINFO_[i][0];
									applyData[i - 1][1] = "";
									applyData[i - 1][2] = ja3.getJSONObject(0).getString(INCOMEINFO_[i][1]) + INCOMEINFO_[i][2];
								}
							}
							
							String[][] summaryData = new String[3][3];
							
							for(int i = 0;i < tempRows.length;i++)
								for(int j = 0;j < tempRows[0].length;j++)
								{
									summaryData[i][j] = tempRows[i][j];
								}
							
							//把请求到的数据放入3个网格的存放区域内
							if(ja2.length() > 0)
							{
								summaryData[1][0] = "车辆情况";
								summaryData[1][1] = "";
								summaryData[1][2] = ja2.length() + "条记录>";
								incomegs[1].setOnClickListener(carInfoClickListener);
							}
							else
							{
								summaryData[1][0] = "车辆情况";
								summaryData[1][1] = "";
								summaryData[1][2] = "无";
								incomegs[1].setOnClickListener(null);
							}
							
							if(ja4.length() > 0)
							{
								summaryData[2][0] = "工商登记情况";
								summaryData[2][1] = "";
								summaryData[2][2] = ja4.length() + "条记录>";
								incomegs[2].setOnClickListener(incomeClickListener);
							}
							else
							{
								summaryData[2][0] = "工商登记情况";
								summaryData[2][1] = "";
								summaryData[2][2] = "无";
								incomegs[2].setOnClickListener(null);
							}
							
							Util.autoGridByView(applyData, activity, rootView, "申请信息", R.drawable.wd_hjdz, R.id.grid2, false);
							
							carParams = ja2.toString();
							incomeParams = ja4.toString();
							
							for(int i = 0;i < summaryData.length;i++)
							{
								inComeTags[i].setText(summaryData[i][0]);
								inComeValues[i].setText(summaryData[i][2]);
							}
							
							// A confirmation dialog appears only after every section has rendered
							// without a JSON error.
							if(activity != null)
							activity.showDialog(activity.getResources().getString(R.string.tip7));
						}
					}
					else
					{
						// The server's error text is shown, and the cache is left untouched.
						if(activity != null)
						activity.showDialog(jo.getString("error"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 初始化控件
	 * @param v 根视图
	 */
	private void initView(View v)
	{
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) getActivity();
		//获取http请求工具类的对象
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		//开启调试模式
		mAbHttpUtil.setDebug(true);
		
		rootView = v;
		
		int[] tipsId = {R.id.tip_1,R.id.tip_2,R.id.tip_3,R.id.tip_4};
		tips = new View[tipsId.length];
		for(int i = 0;i < tipsId.length;i++)
			tips[i] = activity.findViewById(tipsId[i]);
		
		initInComeGrid();
	}
	
	private void initInComeGrid()
	{
		// Index i of these three id arrays belongs to one summary row: its container, label and
		// value. Row 1 is cars and row 2 is business registrations.
		int[] g_id = new int[]{R.id.incomeg1,R.id.incomeg2,R.id.incomeg3};
		int[] t_id = new int[]{R.id.t1,R.id.t2,R.id.t3};
		int[] v_id = new int[]{R.id.v1,R.id.v2,R.id.v3};
		
		incomegs = new RelativeLayout[v_id.length];
		inComeTags = new TextView[v_id.length];
		inComeValues = new TextView[v_id.length];
		
		for(int i = 0;i < v_id.length;i++)
		{
			// The views are found in rootView, so it must be assigned before this method runs.
			incomegs[i] = (RelativeLayout) rootView.findViewById(g_id[i]);
			inComeTags[i] = (TextView) rootView.findViewById(t_id[i]);
			inComeValues[i] = (TextView) rootView.findViewById(v_id[i]);
		}
	}
}
