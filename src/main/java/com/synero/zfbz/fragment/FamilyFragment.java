/*
 * Shows a user's housing application profile as grids: basic details, family members, declared
 * property, and an application-info block with vehicle and business-registration summaries.
 * onCreateView first binds views and the HTTP helper, then draws everything from the "user" and
 * "family" SharedPreferences caches, then posts two requests whose responses rewrite those caches
 * and redraw the same grids. The local load and the responses share the fields carParams,
 * estateParams and incomeParams, which the click listeners read when a row is tapped to open a
 * detail page. The table constants (FAMILY_DETAIL, FAMINFO_, FAMHOUINFO_, INCOMEINFO_, USER_TIMES)
 * come from the implemented Tag interface.
 */
package com.synero.zfbz.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.activity.DeclarationEstatePage;
import com.synero.zfbz.activity.GSListActivity;
import com.synero.zfbz.util.Tag;
import com.synero.zfbz.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyFragment extends Fragment implements Tag{
	private BaseActivity activity;
	private View view;
	/**
	 * Sent as strUserId in both requests, so the host must call setUserId before onCreateView runs
	 * loadData.
	 */
	private String userId;
	private String realName;
	/**
	 * Shown in the applicant's own row of the family grid; it is only ever set through setIdCard.
	 */
	private String idCard;
	/**
	 * JSON array text of the cached records, handed to the detail pages as intent extras.
	 */
	private String carParams;
	private String incomeParams;
	private String estateParams;
	/**
	 * Update markers looked up by initView; loadData shows one when the server's modification time
	 * for that index is newer than the stored one.
	 */
	private View[] tips;
	/**
	 * Three fixed cells of the application-info block: index 0 holds the first income row, 1
	 * vehicles, 2 business registrations.
	 */
	private RelativeLayout []  incomegs;
	private TextView [] inComeTags;
	private TextView [] inComeValues;
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	
	public String getIdCard() {
		return idCard;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	
	private AbHttpUtil mAbHttpUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// This local shadows the field; initView copies it into the field, which loadLocalData and
		// both responses draw into.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_family, null);
		
		// initView must come first: it sets activity, mAbHttpUtil and the view arrays that both
		// loaders use.
		initView(view);
		loadLocalData();
		loadData();
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	private OnClickListener carListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The listeners read carParams, estateParams and incomeParams at click time, so they
			// always pass the latest array assigned by either loader.
			activity.startActivity(new Intent(activity, GSListActivity.class).putExtra("CarInfo", carParams));
		}
	};
	private OnClickListener estateListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The estate page also receives its data under the "CarInfo" key, so
			// DeclarationEstatePage has to read that key.
			activity.startActivity(new Intent(activity, DeclarationEstatePage.class).putExtra("CarInfo", estateParams));
		}
	};
	private OnClickListener incomeListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, GSListActivity.class).putExtra("GS", incomeParams));
		}
	};
	private void loadLocalData() {
		SharedPreferences sp_user=activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		String[][] data;
		// ISLOWEST is written only by the GetUserInfo response; when it is missing or empty the
		// basic grid gets just the FAMILY_DETAIL rows.
		if(AbStrUtil.isEmpty(sp_user.getString("ISLOWEST", null))){
			// Each row is label, empty middle column, cached value; FAMILY_DETAIL[i][1] is the
			// preference key for row i.
			data = new String[FAMILY_DETAIL.length][FAMILY_DETAIL[0].length + 1];
			for (int i = 0; i < FAMILY_DETAIL.length; i++)
			{
				data[i][0] = FAMILY_DETAIL[i][0];
				data[i][1] = "";
				data[i][2] = sp_user.getString(FAMILY_DETAIL[i][1], "");
				// Full-width parentheses are turned into ASCII ones so values match the rest of
				// the grid.
				data[i][2]=data[i][2].replace("（", "(");
				data[i][2]=data[i][2].replace("）", ")");
			}

			realName=sp_user.getString("APPLYER", "我　的");
			
			Util.autoGridByView(data, activity, view, "基本信息", R.drawable.wd_jbxx_index, R.id.grid, false);
		}
		else{
			data = new String[FAMILY_DETAIL.length + 1][FAMILY_DETAIL[0].length + 1];
			for (int i = 0; i < FAMILY_DETAIL.length; i++)
			{
				data[i][0] = FAMILY_DETAIL[i][0];
				data[i][1] = "";
				data[i][2] = sp_user.getString(FAMILY_DETAIL[i][1], "");
				data[i][2]=data[i][2].replace("（", "(");
				data[i][2]=data[i][2].replace("）", ")");
			}
			data[data.length - 1][0] = "其他";
			data[data.length - 1][1] = "";
			// An extra last row reports the subsidy flag: "0" gives the first label, any other
			// non-empty value the second.
			data[data.length - 1][2] = "0".equals(sp_user.getString("ISLOWEST", null)) ? "享受最低补贴" : "不享受最低补贴";
			
			realName=sp_user.getString("APPLYER", "我　的");
			
			Util.autoGridByView(data, activity, view, "基本信息", R.drawable.wd_jbxx_index, R.id.grid, false);
			
			
			
		}
		
		SharedPreferences sp_f=activity.getSharedPreferences("family", Context.MODE_PRIVATE);
		
		try {
			//type0FamInfo家庭成员 type1FamHouInfo申报房产 type2CarInfo车辆 type3GS工商 InComeInfo申请信息
			JSONArray ja0=new JSONArray(sp_f.getString("type0", "[]"));
			
				// Row 0 is the applicant, built from realName and idCard; cached member i fills
				// row i+1, reading each FAMINFO_ name as a JSON key. With two cached members the
				// grid has three rows.
				data = new String[ja0.length() + 1][FAMINFO_.length];
				data[0][0] = realName;
				data[0][1] = idCard;
				data[0][2]="本人";
				for (int i = 0; i < data.length - 1; i++)
				{
					for (int j = 0; j < FAMINFO_.length; j++)
					{
						data[i + 1][j]=ja0.getJSONObject(i).getString(FAMINFO_[j]);
					}
				}
				
				Util.autoGridByView(data, activity, view, "家庭成员", R.drawable.wd_jtcy, R.id.grid1, false);
			
			
			JSONArray ja1=new JSONArray(sp_f.getString("type1", "[]"));
				String[][] data1;
				// Only the first declared property is shown; each FAMHOUINFO_ row gives a label, a
				// JSON key and a suffix appended to the value. With no records a zero-row grid is
				// drawn.
				if(ja1.length()>0)
				{
					data1 = new String[FAMHOUINFO_.length][FAMHOUINFO_[0].length + 1];
					for (int i = 0; i < data1.length; i++)
					{
						data1[i][0]=FAMHOUINFO_[i][0];
						data1[i][1] = "";
						data1[i][2]=ja1.getJSONObject(0).getString(FAMHOUINFO_[i][1]) + FAMHOUINFO_[i][2];
					}
				}
				else{
					data1 = new String[0][3];		
				}
				
				// With more than one property the grid becomes clickable and opens the full list;
				// with one or none it is static.
				if(ja1.length()>1)
				{
					estateParams=ja1.toString();
					Util.autoGridByView(data1, activity, view, "申报房产", R.drawable.wd_sbfc, R.id.grid3, true,estateListener,false);
				}
				else
					Util.autoGridByView(data1, activity, view, "申报房产", R.drawable.wd_sbfc, R.id.grid3, false);
			
			
			JSONArray ja2=new JSONArray(sp_f.getString("type2", "[]"));
			
			JSONArray ja4=new JSONArray(sp_f.getString("type3", "[]"));
			
			// These fixed sizes need INCOMEINFO_ to have exactly three rows: row 0 goes to temp,
			// rows 1 and 2 to data[0] and data[1]; any other length indexes past an array.
			data=new String[2][3];
			String [][] temp=new String[1][3];
			for(int i=0;i<INCOMEINFO_.length;i++)
			{
				boolean isChange=false;
				String tag="";
				// A label starting with "@" is not shown literally; the text after "@" is a
				// preference key whose stored value becomes the label, e.g. "@X" reads key "X".
				if (INCOMEINFO_[i][0].indexOf("@")==0){
					tag=sp_f.getString(INCOMEINFO_[i][0].substring(1), "");
					isChange=true;	
				}
				
				if(i<INCOMEINFO_.length-2){
					temp[i][0] = isChange?tag:INCOMEINFO_[i][0];
					temp[i][1] = "";
					temp[i][2]=sp_f.getString(INCOMEINFO_[i][1],"") + INCOMEINFO_[i][2];	
				}
				else{
					data[i-1][0] = isChange?tag:INCOMEINFO_[i][0];
					data[i-1][1] = "";
					data[i-1][2]=sp_f.getString(INCOMEINFO_[i][1],"") + INCOMEINFO_[i][2];	
				}
				
					
			}

			// data3 feeds the three fixed cells: row 0 is the copied income row, rows 1 and 2 are
			// the vehicle and business summaries filled below.
			String [][] data3=new String[3][3];
			for(int i=0;i<temp.length;i++){
				for(int j=0;j<temp[0].length;j++){
					data3[i][j]=temp[i][j];
				}
			}
			
			
			// With records the value reads as the record count plus a suffix, e.g. 2 records gives
			// "2条记录>", and the cell opens the list; with none it shows "无" and its listener is
			// cleared.
			if(ja2.length()>0)
			{
				data3[1][0] = "车辆情况";
				data3[1][1] = "";
				data3[1][2]= ja2.length() + "条记录>";
				
				incomegs[1].setOnClickListener(carListener);
			}
			else{
				data3[1][0] = "车辆情况";
				data3[1][1] = "";
				data3[1][2]= "无";

				incomegs[1].setOnClickListener(null);	
			}
			if(ja4.length()>0)
			{
				data3[2][0] = "工商登记情况";
				data3[2][1] = "";
				data3[2][2]= ja4.length() + "条记录>";
				incomegs[2].setOnClickListener(incomeListener);
			}
			else{
				data3[2][0] = "工商登记情况";
				data3[2][1] = "";
				data3[2][2]= "无";
				incomegs[2].setOnClickListener(null);		
			}
			
			// The grid shows only the last two income rows; the first one appears in the fixed
			// cell instead.
			Util.autoGridByView(data,activity, view, "申请信息", R.drawable.wd_hjdz, R.id.grid2, false);
			
			
			carParams=ja2.toString();
			incomeParams=ja4.toString();
			
			for(int i=0;i<data3.length;i++){
				inComeTags[i].setText(data3[i][0]);
				
				inComeValues[i].setText(data3[i][2]);
			}
			
			
			
		}catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Posts two independent requests; their responses may arrive in either order and each redraws
	 * its own part of the screen and cache.
	 */
	private void loadData() {

		AbRequestParams params = new AbRequestParams();
		
		params.put("strUserId", userId);

		mAbHttpUtil.post("https://housing-app.example/BzfAppWebService/AppWebService.asmx/GetUserInfo", params,
				new AbStringHttpResponseListener()
				{

					@Override
					public void onStart()
					{
						super.onStart();
						activity.showProgressDialog();
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
						activity.removeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error)
					{
						super.onFailure(statusCode, content, error);
						activity.connectFail(content);
					}

					@Override
					public void onSuccess(int statusCode, String content)
					{
						super.onSuccess(statusCode, content);
						try
						{
							JSONObject jsonObj = new JSONObject(content);
							
							
							JSONArray jsonArray = jsonObj.getJSONArray("rows");
							

							// An empty "error" means success; a body without "rows" or "error"
							// throws and lands in the catch below.
							if (AbStrUtil.isEmpty(jsonObj.getString("error")))
							{
								

								if (activity != null)
								{
									int i;
									String[][] data;
									
									// Only the first row of "rows" is used.
									JSONObject obj=jsonArray.getJSONObject(0);
									
									// Here the server value decides the extra subsidy row, and the
									// grid is drawn through Util.autoGrid rather than into the
									// fragment's view.
									if(obj.has("ISLOWEST") && !AbStrUtil.isEmpty(obj.getString("ISLOWEST")))
									{
										data = new String[FAMILY_DETAIL.length + 1][FAMILY_DETAIL[0].length + 1];
										for (i = 0; i < FAMILY_DETAIL.length; i++)
										{
											data[i][0] = FAMILY_DETAIL[i][0];
											data[i][1] = "";
											data[i][2] = obj.getString(FAMILY_DETAIL[i][1]);
											data[i][2]=data[i][2].replace("（", "(");
											data[i][2]=data[i][2].replace("）", ")");
										}
										data[data.length - 1][0] = "其他";
										data[data.length - 1][1] = "";
										data[data.length - 1][2] = "0".equals(obj.getString("ISLOWEST")) ? "享受最低补贴" : "不享受最低补贴";
										
										Util.autoGrid(data, activity, "基本信息", R.drawable.wd_jbxx_index, R.id.grid, false);
									}
									else
									{
										data = new String[FAMILY_DETAIL.length][FAMILY_DETAIL[0].length + 1];
										for (i = 0; i < FAMILY_DETAIL.length; i++)
										{
											data[i][0] = FAMILY_DETAIL[i][0];
											data[i][1] = "";
											data[i][2] = obj.getString(FAMILY_DETAIL[i][1]);
											data[i][2]=data[i][2].replace("（", "(");
											data[i][2]=data[i][2].replace("）", ")");
										}
										
										Util.autoGrid(data, activity, "基本信息", R.drawable.wd_jbxx_index, R.id.grid, false);
									}
									
									
									
									
									SharedPreferences sp_user=activity.getSharedPreferences("user",Context.MODE_PRIVATE);
									
									realName=sp_user.getString("APPLYER", "我的");
									
									
									// Stored modification times use keys MODIFYTIME0, MODIFYTIME1,
									// …; "-1" means nothing has been stored yet.
									String[] mtStr = new String[USER_TIMES.length];
									for (i = 0; i < mtStr.length; i++)
										mtStr[i] = sp_user.getString("MODIFYTIME" + i, "-1");
									
									SharedPreferences.Editor editor = sp_user.edit();
									
									// Only the last slot is checked to detect a first run; then
									// all server times and basic fields are stored without any
									// comparison.
									if ("-1".equalsIgnoreCase(mtStr[USER_TIMES.length - 1]))
									{
										for (i = 0; i < mtStr.length; i++)
											editor.putString("MODIFYTIME" + i, jsonArray.getJSONObject(0).getString(USER_TIMES[i]));
										
										for (i = 0; i < FAMILY_DETAIL.length; i++)
										{
											editor.putString(FAMILY_DETAIL[i][1], jsonArray.getJSONObject(0).getString(FAMILY_DETAIL[i][1]));
										}
									}
									else
									{
										String format = "yyyy/MM/dd HH:mm:ss";

										 // Server and stored times are parsed with the same
										 // pattern so they can be compared as epoch milliseconds.
										 long[] dates0 = new long[USER_TIMES.length];
										 for (i = 0; i < dates0.length; i++)
											 dates0[i] = AbDateUtil.getDateByFormat(jsonArray.getJSONObject(0).getString(USER_TIMES[i]), format).getTime();
										
										 
										 long[] dates1 = new long[USER_TIMES.length];
										 for (i = 0; i < dates1.length; i++)
											 dates1[i] = AbDateUtil.getDateByFormat(sp_user.getString("MODIFYTIME" + i, "-1"), format).getTime();
										
										 // Every index but the last only toggles its marker; this
										 // method writes those stored times only on the first run,
										 // so a marker stays visible on later loads while the
										 // server time remains newer. The marker's tag keeps the
										 // server time. The tips array holds four markers, which
										 // covers at most five USER_TIMES entries.
										 for (int ii = 0; ii < dates1.length; ii++)
										 {
											 if (ii < dates1.length - 1)
											 {
												 if (dates0[ii] > dates1[ii])
												 {
													 tips[ii].setVisibility(View.VISIBLE);
													 tips[ii].setTag(jsonArray.getJSONObject(0).getString(USER_TIMES[ii]));
												 }
												 else
												 {
													 tips[ii].setVisibility(View.GONE);
												 }
											 }
											 else
											 {
												 // The last index always refreshes its stored time
												 // and the cached basic fields, whatever the
												 // comparison gives.
												 editor.putString("MODIFYTIME" + ii, jsonArray.getJSONObject(0).getString(USER_TIMES[ii]));
												 
												 for (i = 0; i < FAMILY_DETAIL.length; i++)
												 {
													editor.putString(FAMILY_DETAIL[i][1], jsonArray.getJSONObject(0).getString(FAMILY_DETAIL[i][1]));
												 }
											 }
										 }
									}
									
									// Stored only when the server sends the key, so the next
									// loadLocalData can decide whether to add the subsidy row.
									if(obj.has("ISLOWEST"))
										editor.putString("ISLOWEST", obj.getString("ISLOWEST"));
									
									// commit writes synchronously, so the cache is complete before
									// the callback returns.
									editor.commit();
								}
							}
							else
							{
								if (activity != null)
									activity.showDialog(jsonObj.getString("error"));
							}

						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
		
		
		AbRequestParams params2 = new AbRequestParams();
		
		params2.put("strUserId", userId);
		

		mAbHttpUtil.post("https://housing-app.example/BzfAppWebService/AppWebService.asmx/GetApplyInfo", params2,
				new AbStringHttpResponseListener()
				{

					@Override
					public void onStart()
					{
						super.onStart();
						activity.showProgressDialog();
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
						activity.removeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error)
					{
						super.onFailure(statusCode, content, error);
						activity.connectFail(content);
					}

					@Override
					public void onSuccess(int statusCode, String content)
					{
						super.onSuccess(statusCode, content);
						try
						{
							JSONObject jsonObj = new JSONObject(content);
							

							// Same success rule as GetUserInfo: an empty "error" field.
							if (AbStrUtil.isEmpty(jsonObj.getString("error")))
							{
								

								if (activity != null)
								{
									String[][] data;
									int i;
									SharedPreferences sp_f=activity.getSharedPreferences("family", Context.MODE_PRIVATE);
									
									SharedPreferences.Editor editor = sp_f.edit();
									
									//type0FamInfo家庭成员 type1FamHouInfo申报房产 type2CarInfo车辆 type3GS工商 InComeInfo申请信息
									
									//家庭成员
									JSONArray ja0=jsonObj.getJSONArray("FamInfo");
									// Empty lists are removed rather than stored, so loadLocalData
									// falls back to "[]" for them.
									if(ja0.length()>0)
										editor.putString("type0", ja0.toString());
									else
										editor.remove("type0");
									
									//申报房产
									JSONArray ja1=jsonObj.getJSONArray("FamHouInfo");
									if(ja1.length()>0)
										editor.putString("type1", ja1.toString());
									else
										editor.remove("type1");
									
									//车辆
									JSONArray ja2=jsonObj.getJSONArray("CarInfo");
									
									//工商
									JSONArray ja4=jsonObj.getJSONArray("GS");
									
									if(ja2.length()>0)
										editor.putString("type2", ja2.toString());
									else
										editor.remove("type2");
									
									if(ja4.length()>0)
										editor.putString("type3", ja4.toString());
									else
										editor.remove("type3");
									
									//收入情况
									JSONArray ja3=jsonObj.getJSONArray("InComeInfo");
									// If InComeInfo is empty, getJSONObject(0) throws before the
									// commit below, so none of the edits above reach the cache and
									// nothing is redrawn.
									for (i = 0; i < INCOMEINFO_.length; i++)
									{
										editor.putString(INCOMEINFO_[i][1], ja3.getJSONObject(0).getString(INCOMEINFO_[i][1]));
									}
									
										editor.commit();
										
										// The applicant row uses whatever realName holds when this
										// response arrives: from loadLocalData or from the
										// GetUserInfo response if that came first.
										data = new String[ja0.length() + 1][FAMINFO_.length];
										data[0][0] = realName;
										data[0][1] = idCard;
										data[0][2]="本人";
										for (i = 0; i < data.length - 1; i++)
										{
											for (int j = 0; j < FAMINFO_.length; j++)
											{
												data[i + 1][j]=ja0.getJSONObject(i).getString(FAMINFO_[j]);
											}
										}
										
										Util.autoGridByView(data, activity, view, "家庭成员", R.drawable.wd_jtcy, R.id.grid1, false);
									
									
										String[][] data1;
										if(ja1.length()>0)
										{
											data1 = new String[FAMHOUINFO_.length][FAMHOUINFO_[0].length + 1];
											for (i = 0; i < data1.length; i++)
											{
												data1[i][0]=FAMHOUINFO_[i][0];
												data1[i][1] = "";
												data1[i][2]=ja1.getJSONObject(0).getString(FAMHOUINFO_[i][1]) + FAMHOUINFO_[i][2];
											}
										}
										else{
											data1 = new String[0][3];		
										}
										
										if(ja1.length()>1)
										{
											estateParams=ja1.toString();
											Util.autoGridByView(data1, activity, view, "申报房产", R.drawable.wd_sbfc, R.id.grid3, true,estateListener,false);
										}
										else
											Util.autoGridByView(data1, activity, view, "申报房产", R.drawable.wd_sbfc, R.id.grid3, false);
									data=new String[2][3];
									String [][] temp=new String[1][3];
									for(i=0;i<INCOMEINFO_.length;i++)
									{
										boolean isChange=false;
										String tag="";
										// The label fetched from the server is saved under the key
										// without "@", which is where loadLocalData looks it up on
										// the next start.
										if (INCOMEINFO_[i][0].indexOf("@")==0){
											tag=ja3.getJSONObject(0).getString(INCOMEINFO_[i][0].substring(1));
											editor.putString(INCOMEINFO_[i][0].substring(1), tag);
											editor.commit();
											isChange=true;	
										}
										
										if(i<INCOMEINFO_.length-2){
											temp[i][0] = isChange?tag:INCOMEINFO_[i][0];
											temp[i][1] = "";
											temp[i][2]=ja3.getJSONObject(0).getString(INCOMEINFO_[i][1]) + INCOMEINFO_[i][2];	
										}
										else{
											data[i-1][0] = isChange?tag:INCOMEINFO_[i][0];
											data[i-1][1] = "";
											data[i-1][2]=ja3.getJSONObject(0).getString(INCOMEINFO_[i][1]) + INCOMEINFO_[i][2];	
										}
										
											
									}

									String [][] data3=new String[3][3];
									for(i=0;i<temp.length;i++){
										for(int j=0;j<temp[0].length;j++){
											data3[i][j]=temp[i][j];
										}
									}
									
									
									// Same rule as the local load: count plus suffix and a
									// click-through when records exist, "无" and no listener
									// otherwise.
									if(ja2.length()>0)
									{
										data3[1][0] = "车辆情况";
										data3[1][1] = "";
										data3[1][2]= ja2.length() + "条记录>";
										
										incomegs[1].setOnClickListener(carListener);
									}
									else{
										data3[1][0] = "车辆情况";
										data3[1][1] = "";
										data3[1][2]= "无";

										incomegs[1].setOnClickListener(null);	
									}
									if(ja4.length()>0)
									{
										data3[2][0] = "工商登记情况";
										data3[2][1] = "";
										data3[2][2]= ja4.length() + "条记录>";
										incomegs[2].setOnClickListener(incomeListener);
									}
									else{
										data3[2][0] = "工商登记情况";
										data3[2][1] = "";
										data3[2][2]= "无";
										incomegs[2].setOnClickListener(null);		
									}
									
									Util.autoGridByView(data,activity, view, "申请信息", R.drawable.wd_hjdz, R.id.grid2, false);
									
									
									
									carParams=ja2.toString();
									incomeParams=ja4.toString();
									
									for(i=0;i<data3.length;i++){
										inComeTags[i].setText(data3[i][0]);
										
										inComeValues[i].setText(data3[i][2]);
									}
									
									// Shown only after every grid has been redrawn from the server
									// data.
									activity.showDialog(activity.getResources().getString(R.string.tip7));
								}
							}
							else
							{
								if (activity != null)
									activity.showDialog(jsonObj.getString("error"));
							}

						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
		
	
	}

	/**
	 * Must run before any loading; the cast requires the host activity to be a BaseActivity.
	 */
	private void initView(View view)
	{
		activity = (BaseActivity) getActivity();
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		this.view = view;
		
		// The markers are looked up through the activity, while the income cells below are looked
		// up in the inflated view.
		int[] ids = new int[] { R.id.tip_1, R.id.tip_2, R.id.tip_3,R.id.tip_4 };
		tips = new View[ids.length];
		for (int i = 0; i < ids.length; i++)
			tips[i] = activity.findViewById(ids[i]);
		
		initInComeGrid();
	}
	/**
	 * The three arrays are index-aligned: cell i, its label view and its value view.
	 */
	private void initInComeGrid() {
		int [] g_id={R.id.incomeg1,R.id.incomeg2,R.id.incomeg3};
		int [] t_id={R.id.t1,R.id.t2,R.id.t3};
		int [] v_id={R.id.v1,R.id.v2,R.id.v3};
		incomegs=new RelativeLayout[v_id.length];
		inComeTags=new TextView[v_id.length];
		inComeValues=new TextView[v_id.length];
		for(int i=0;i<v_id.length;i++){
			incomegs[i]=(RelativeLayout) view.findViewById(g_id[i]);
			inComeTags[i]=(TextView) view.findViewById(t_id[i]);
			inComeValues[i]=(TextView) view.findViewById(v_id[i]);
		}
		
		
		
	}
}
