/*
 * Shows the signed-in user's family details as a grid and opens four detail screens from buttons.
 * onCreate builds the views and fills the grid from the "user" SharedPreferences cache. Every
 * onResume then posts the user id to the user-info service, redraws the grid and compares the
 * server's modification times with cached ones to show or hide a tip marker per button. Until the
 * static Util.isChecked flag is set, a button click first opens a password dialog. A successful
 * password check opens the pending screen and sets the flag.
 */
package com.synero.zfbz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity{
	/**
	 * Set to this in initView; loadLocalData and every network callback go through it, so initView
	 * must run first.
	 */
	IndexActivity activity;

	private AbHttpUtil mAbHttpUtil;
	/**
	 * userId comes from the launching intent's "userid" extra and idCard from the cached
	 * "strIDCard" preference; both are refreshed in loadData on each resume.
	 */
	private String userId,idCard;
	private String realName;
	
	private EditText etPWD;
	/**
	 * The button clicked while the password was still unchecked, kept so a successful check can
	 * resume that navigation; doIntent resets it to null.
	 */
	private View currentView;
	private Dialog check_dialog;
	/**
	 * Four markers ordered like btn1..btn4 and the preference keys MODIFYTIME0..MODIFYTIME3, so
	 * tips[i] pairs with USER_TIMES[i].
	 */
	private View[] tips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAbView(R.layout.activity_index,"我    的");
		// initView must precede loadLocalData, which reads the activity field set there.
		initView();
		loadLocalData();
	}
	
	/**
	 * If either the intent's user id or the cached ID card is empty, shows a failure dialog and
	 * finishes before any request is sent.
	 */
	private void loadData() {
		this.userId = activity.getIntent().getStringExtra("userid");
		if (AbStrUtil.isEmpty(userId)) {
			if (activity != null) {
				showDialog("获取用户信息失败!");
			}
			activity.finish();
			return;
		}
		
		this.idCard = this.getSharedPreferences("user", MODE_PRIVATE).getString("strIDCard", "");
		if (AbStrUtil.isEmpty(idCard)) {
			if (activity != null) {
				showDialog("获取用户信息失败!");
			}
			activity.finish();
			return;
		}

		AbRequestParams params = new AbRequestParams();
		params.put("strUserId", userId);

		this.mAbHttpUtil.post(
				"https://service.example/BzfAppWebService/AppWebService.asmx/GetUserInfo", params,
				new AbStringHttpResponseListener() {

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
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						connectFail(content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						JSONObject json;
						try {
							json = new JSONObject(content);
							JSONArray rows = json.getJSONArray("rows");
							
							// An empty "error" field means success, and only the first element of
							// "rows" is used; a non-empty error is shown to the user instead.
							if (AbStrUtil.isEmpty(json.getString("error"))) {
								if (activity != null) {
									JSONObject j = rows.getJSONObject(0);
									
									// 家庭情况
									if(j.has("ISLOWEST") && !AbStrUtil.isEmpty(j.getString("ISLOWEST"))){
										// Each FAMILY_DETAIL row holds a label at [0] and a
										// response key at [1]. With two-entry rows this is
										// FAMILY_DETAIL.length + 1 rows of 3 columns: label, an
										// empty middle cell, and the value.
										String[][] strgrid = new String[FAMILY_DETAIL.length + 1][FAMILY_DETAIL[0].length + 1];
										for (int i = 0; i < FAMILY_DETAIL.length; i++) {
											strgrid[i][0] = FAMILY_DETAIL[i][0];
											strgrid[i][1] = "";
											strgrid[i][2] = j.getString(FAMILY_DETAIL[i][1]);
											
											// Full-width parentheses in values are turned into
											// ASCII ones before display.
											strgrid[i][2] = strgrid[i][2].replace("（", "(");
											strgrid[i][2] = strgrid[i][2].replace("）", ")");
										}
										strgrid[strgrid.length - 1 ][0] = "其他";
										strgrid[strgrid.length - 1 ][1] = "";
										strgrid[strgrid.length - 1 ][2] = "0".equals(j.getString("ISLOWEST")) ? 
												"享受最低补贴" : "不享受最低补贴";
										
										Util.autoGrid(strgrid, activity, null, R.drawable.triangle_02, R.id.grid, false);
									}else{
										String[][] strgrid = new String[FAMILY_DETAIL.length][FAMILY_DETAIL[0].length + 1];
										for (int i = 0; i < FAMILY_DETAIL.length; i++) {
											strgrid[i][0] = FAMILY_DETAIL[i][0];
											strgrid[i][1] = "";
											strgrid[i][2] = j.getString(FAMILY_DETAIL[i][1]);

											strgrid[i][2] = strgrid[i][2].replace("（", "(");
											strgrid[i][2] = strgrid[i][2].replace("）", ")");
										}
										
										Util.autoGrid(strgrid, activity, null, R.drawable.triangle_02, R.id.grid, false);
									}

									SharedPreferences sp_user = activity.getSharedPreferences("user", MODE_PRIVATE);
									
									// 申请人姓名
									realName = sp_user.getString("APPLYER", "我的");
									mAbTitleBar.setTitleText(realName);
									
									// 提示信息
									String[] localTimes = new String[USER_TIMES.length];
									for(int i = 0; i < localTimes.length; i++){
										localTimes[i] = sp_user.getString("MODIFYTIME"+i, "-1");
									}
									
									SharedPreferences.Editor editor = sp_user.edit();
									// If the last cached time is still the "-1" default, nothing
									// has been stored yet. All server times and family fields are
									// then saved and no tip is shown.
									if("-1".equalsIgnoreCase(localTimes[USER_TIMES.length - 1])){
										for(int i = 0; i < localTimes.length; i++) {
											editor.putString("MODIFYTIME"+i, rows.getJSONObject(0).getString(USER_TIMES[i]));
										}
										
										for (int i = 0; i < FAMILY_DETAIL.length; i++) {
											editor.putString(FAMILY_DETAIL[i][1], rows.getJSONObject(0).getString(FAMILY_DETAIL[i][1]));
										}
									}else{
										// Both server and cached strings are parsed with this
										// format into milliseconds and compared index by index.
										String format = "yyyy/MM/dd HH:mm:ss";
										
										long[] remoteTimes = new long[USER_TIMES.length];
										for (int i =0; i < remoteTimes.length; i++) {
											remoteTimes[i] = AbDateUtil.getDateByFormat(rows.getJSONObject(0).getString(USER_TIMES[i]), format).getTime();
										}
										long[] localTimeMillis = new long[USER_TIMES.length];
										for (int i =0; i < localTimeMillis.length; i++) {
											localTimeMillis[i] = AbDateUtil.getDateByFormat(sp_user.getString("MODIFYTIME"+i, "-1"), format).getTime();
										}
										
										for(int i = 0; i < localTimeMillis.length; i++){
											if(i < localTimeMillis.length - 1){
												// A server time later than the cached one means that
												// section changed. The tip is shown and tagged with
												// the server string, and doIntent stores that tag
												// once the user opens the screen.
												if(remoteTimes[i] > localTimeMillis[i]){
													tips[i].setVisibility(View.VISIBLE);
													tips[i].setTag(rows.getJSONObject(0).getString(USER_TIMES[i]));
												}else{
													tips[i].setVisibility(View.GONE);
												}
											}else{
												// The last timestamp is never shown as a tip. It and
												// the family fields are overwritten on every
												// successful load, so the grid cache always follows
												// the server.
												editor.putString("MODIFYTIME"+i, rows.getJSONObject(0).getString(USER_TIMES[i]));
												// 家庭信息
												for (int k = 0; k < FAMILY_DETAIL.length; k++) {
													editor.putString(FAMILY_DETAIL[k][1], rows.getJSONObject(0).getString(FAMILY_DETAIL[k][1]));
												}
											}
										}
									}
									
									// ISLOWEST is cached so loadLocalData can rebuild the extra
									// row on the next launch before the network answers.
									if(j.has("ISLOWEST")){
										editor.putString("ISLOWEST", j.getString("ISLOWEST"));
									}
									editor.commit();
								}
							}else{
								if(activity!=null)
									showDialog(json.getString("error"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
    }
	
	/**
	 * Runs once from onCreate: creates the HTTP helper, attaches one shared listener to all four
	 * buttons, looks up the tip markers and builds the password dialog.
	 */
	protected void initView() {
		activity = this;

		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		
		View.OnClickListener oc = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Util.isChecked is static, so one successful check skips the dialog for every
				// later click in the process.
				if(Util.isChecked){
					doIntent(v);
				}else{
					currentView = v;
					check_dialog.show();
				}
			}
		};

		activity.findViewById(R.id.btn1).setOnClickListener(oc);
		activity.findViewById(R.id.btn2).setOnClickListener(oc);
		activity.findViewById(R.id.btn3).setOnClickListener(oc);
		activity.findViewById(R.id.btn4).setOnClickListener(oc);
		
		int[] vidTip = {R.id.tip_1, R.id.tip_2, R.id.tip_3, R.id.tip_4};
		tips = new View[vidTip.length];
		for(int i=0; i<vidTip.length; i++){
			tips[i] = activity.findViewById(vidTip[i]);
		}

		check_dialog = new Dialog(activity, R.style.dialog);
		View dv = this.getLayoutInflater().inflate(R.layout.dialog_checkpwd, null);
		etPWD = (EditText) dv.findViewById(R.id.pwd);
		dv.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty password is ignored and the dialog stays open.
				if(!AbStrUtil.isEmpty(etPWD.getText().toString())){
					doCheckPWD();
				}
			}
		});
		check_dialog.setContentView(dv);
	}
	
	/**
	 * Posts the cached ID card, the typed password and an empty equipment number. The dialog is
	 * dismissed on any successful HTTP reply, even when the server reports an error.
	 */
	private void doCheckPWD() {
		AbRequestParams params = new AbRequestParams();
		params.put("strIDCard", this.idCard);
		params.put("strPassWord", etPWD.getText().toString());
		params.put("strEquipNo", "");

		this.mAbHttpUtil.post(
				"https://service.example/BzfAppWebService/AppWebService.asmx/Checkpassword", params,
				new AbStringHttpResponseListener() {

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
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						connectFail(content);
						
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						check_dialog.dismiss();
						JSONObject json;
						try {
							json = new JSONObject(content);
							if (AbStrUtil.isEmpty(json.getString("error"))) {
								if(activity!=null && currentView!=null){
									// currentView is only set by the click listener, so this
									// resumes exactly the navigation that opened the dialog.
									doIntent(currentView);
									Util.isChecked = true;
								}
							}else{
								if(activity!=null)
									showDialog(json.getString("error"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Maps the button id to its target screen. If that button's tip is visible, it hides the tip
	 * and saves the tag's server time under the matching MODIFYTIME key. The tip then stays hidden
	 * until the server time moves past it again.
	 */
	private void doIntent(View v) {
		int cid = v.getId();
		Intent it = new Intent();
		
		switch (cid) {
		case R.id.btn1:
			if(tips[0].getVisibility() == View.VISIBLE){
				tips[0].setVisibility(View.GONE);
				SharedPreferences sp_user = activity.getSharedPreferences("user", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_user.edit();
				editor.putString("MODIFYTIME0", tips[0].getTag().toString());
				editor.commit();
			}
			it.setClass(activity, FamilyActivity.class);
			// Only the first screen also receives the applicant name and ID card; the others get
			// just the user id.
			it.putExtra("userid", userId);
			it.putExtra("APPLYER", realName);
			it.putExtra("strIDCard", idCard);
			break;
		case R.id.btn2:
			if(tips[1].getVisibility() == View.VISIBLE){
				tips[1].setVisibility(View.GONE);
				SharedPreferences sp_user = activity.getSharedPreferences("user", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_user.edit();
				editor.putString("MODIFYTIME1", tips[1].getTag().toString());
				editor.commit();
			}
			it.setClass(activity, SQActivity.class);
			it.putExtra("userid", userId);
			break;
		case R.id.btn3:
			if(tips[2].getVisibility() == View.VISIBLE){
				tips[2].setVisibility(View.GONE);
				SharedPreferences sp_user = activity.getSharedPreferences("user", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_user.edit();
				editor.putString("MODIFYTIME2", tips[2].getTag().toString());
				editor.commit();
			}
			it.setClass(activity, GuaranteeActivity.class);
			it.putExtra("userid", userId);
			break;
		case R.id.btn4:
			if(tips[3].getVisibility() == View.VISIBLE){
				tips[3].setVisibility(View.GONE);
				SharedPreferences sp_user = activity.getSharedPreferences("user", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_user.edit();
				editor.putString("MODIFYTIME3", tips[3].getTag().toString());
				editor.commit();
			}
			it.setClass(activity, CreditActivity.class);
			it.putExtra("userid", userId);
			break;

		default:
			break;
		}
		activity.startActivity(it);
		// Cleared so a later password success cannot reopen this screen.
		this.currentView = null;
	}
	
	/**
	 * Builds the same grid as loadData from cached preferences only, so the screen has content
	 * before the request returns. Missing fields show as empty strings.
	 */
	private void loadLocalData(){
		SharedPreferences sp_user = activity.getSharedPreferences("user", MODE_PRIVATE);
		
		// The extra "其他" row appears only when an ISLOWEST value was cached by an earlier
		// successful load.
		if(AbStrUtil.isEmpty(sp_user.getString("ISLOWEST", null))){
			String[][] strgrid = new String[FAMILY_DETAIL.length][FAMILY_DETAIL[0].length + 1];
			for (int i = 0; i < FAMILY_DETAIL.length; i++) {
				strgrid[i][0] = FAMILY_DETAIL[i][0];
				strgrid[i][1] = "";
				strgrid[i][2] = sp_user.getString(FAMILY_DETAIL[i][1], "");
				
				strgrid[i][2] = strgrid[i][2].replace("（", "(");
				strgrid[i][2] = strgrid[i][2].replace("）", ")");
			}
			
			// The fallback title here uses a full-width space, unlike the "我的" fallback in
			// loadData.
			realName = sp_user.getString("APPLYER", "我　的");
			mAbTitleBar.setTitleText(realName);
			
			Util.autoGrid(strgrid, activity, null, R.drawable.triangle_02, R.id.grid, false);
		}
		else{
			String[][] strgrid = new String[FAMILY_DETAIL.length + 1][FAMILY_DETAIL[0].length + 1];
			for (int i = 0; i < FAMILY_DETAIL.length; i++) {
				strgrid[i][0] = FAMILY_DETAIL[i][0];
				strgrid[i][1] = "";
				strgrid[i][2] = sp_user.getString(FAMILY_DETAIL[i][1], "");
				
				strgrid[i][2] = strgrid[i][2].replace("（", "(");
				strgrid[i][2] = strgrid[i][2].replace("）", ")");
			}
			strgrid[strgrid.length - 1 ][0] = "其他";
			strgrid[strgrid.length - 1 ][1] = "";
			strgrid[strgrid.length - 1 ][2] = "0".equals(sp_user.getString("ISLOWEST", null)) ? 
					"享受最低补贴" : "不享受最低补贴";
					
			realName = sp_user.getString("APPLYER", "我　的");
			mAbTitleBar.setTitleText(realName);
			
			Util.autoGrid(strgrid, activity, null, R.drawable.triangle_02, R.id.grid, false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
}
