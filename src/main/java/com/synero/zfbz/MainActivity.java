/*
 * Drives the home screen: it wires five navigation buttons, decides login state from the "user"
 * preferences, and shows red "new" badges by comparing server modification times with times stored
 * locally. onCreate must call initView first, because it sets activity, mAbHttpUtil and the badge
 * views that checkLogin and checkVersion use. checkLogin then posts either GetStamp (logged in) or
 * GetPublicInfoTime (logged out), and both responses go through loadData, which sets the badges.
 * Clicking a badged button saves the newer time back into preferences, so the badge stays off
 * until the server reports something later. initReceiver registers a broadcast receiver and push
 * registration, and onDestroy unregisters that receiver.
 */
package com.synero.zfbz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.activity.AlertListActivity;
import com.synero.zfbz.activity.BaseActivity;
import com.synero.zfbz.activity.NewsGroupListPage;
import com.synero.zfbz.activity.ProjectListActivity;
import com.synero.zfbz.activity.SQActivity;
import com.synero.zfbz.activity.SignInActivity;
import com.synero.zfbz.download.DownloadFileService;
import com.synero.zfbz.util.Tag;
import com.synero.zfbz.util.Util;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements Tag {
	private int newsType = -1;
	private MainActivity activity;
	private boolean isLogin = false;
	/**
	 * tip badges btn_mine, tip_c badges btn_main_c and tip_r badges btn_main_r; tip_c and tip_r
	 * also carry, in their tag, the server time that a click will persist.
	 */
	private View tip,tip_c,tip_r,tip_rr;
	private String id = "";
	private TextView txt_mine;
	private AbHttpUtil mAbHttpUtil ;
	/**
	 * True only when loadData found no stored MODIFYTIME0 and seeded the preferences; the click
	 * handler then marks both news lists as new.
	 */
	private boolean isFirst;
	private int allRecorders = 0;
	/**
	 * Push token, fetched from XGPushConfig the first time a logged-out user taps btn_mine and
	 * cached for later taps.
	 */
	private String token;
	
	//定义广播实例
	private MsgReceiver updateListViewReceiver;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAbView(R.layout.activity_main2, "首  页", true);
		mAbTitleBar.setLogo(null);
		initView();
		Resources res = this.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float dx = dm.density;
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		checkLogin();
		// 初始化广播实例对象updateListViewReceiver
		initReceiver();
		checkVersion();
	}
	
	private void checkVersion(){
		if(Util.isFirstUpdate){
			// Util.isFirstUpdate is static and this method clears it only on success, so a failed
			// request lets a later onCreate ask again.
			mAbHttpUtil.post("https://zbapp.housing.example/BzfAppWebService/AppWebService.asmx/GetAppVersion", new AbStringHttpResponseListener(){
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					Util.isFirstUpdate = false;
					int version = 0;
					try {
						PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
						version = pi.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					try {
						JSONObject jo = new JSONObject(content);
						if(jo.has("version")){
							// The server version is parsed as a double and compared with the
							// integer versionCode; for example "12" against versionCode 11 gives
							// 12.0 > 11 and prompts, while "11" does not.
							double nVersion = Double.parseDouble(jo.getString("version"));
							if(nVersion > version){
								activity.showDialogHasCallback("发现新版本,是否更新?", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(jo.has("app_path")){
											try {
												String url  = jo.getString("app_path");
												// The local name is the last path segment of
												// app_path, so ".../dl/zfbz.apk" becomes
												// "/mnt/sdcard/zfbz.apk"; any existing file with
												// that name is deleted before the download service
												// is started.
												File apkfile = new File("/mnt/sdcard/"+url.split("/")[url.split("/").length-1]);
												if(apkfile.exists()){
													apkfile.delete();
												}
												startService(new Intent(getApplicationContext(),DownloadFileService.class).putExtra("url", url));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Runs after any returned result, including the SignInActivity and ProjectListActivity
		// starts made with request code 1, so the title and badges reflect a login or logout done
		// there.
		checkLogin();
	}

	/**
	 * Used when logged out: posts empty params, shows a progress dialog while in flight, and hands
	 * the body to loadData just as the logged-in GetStamp call does.
	 */
	private void getNewsTime(){
		AbRequestParams params = new AbRequestParams();
		mAbHttpUtil.post("https://zbapp.housing.example/BzfAppWebService/AppWebService.asmx/GetPublicInfoTime", params, new AbStringHttpResponseListener(){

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
				loadData(content);
			}
		});
	}
	
	private void checkLogin() {
		SharedPreferences sp_user = activity.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		// Logged in means a non-empty strIDCard and a state other than "out", compared
		// case-insensitively; a missing state defaults to "out", so an absent key counts as logged
		// out.
		if(!AbStrUtil.isEmpty(sp_user.getString("strIDCard", "")) && !"out".equalsIgnoreCase(sp_user.getString("state", "out"))){
			isLogin = true;
			String mine = sp_user.getString("APPLYER", "我");
			txt_mine.setText(mine+"的清单");
			String strIDCard = sp_user.getString("strIDCard","");
			if(!AbStrUtil.isEmpty(strIDCard)){
				// The push account is the MD5 of the ID card number, so the raw number is not sent
				// as the account.
				XGPushManager.registerPush(activity,Util.getMD5(strIDCard));
			}
			AbRequestParams params = new AbRequestParams();
			params.put("strUserId", sp_user.getString("userid", ""));
			mAbHttpUtil.post("https://zbapp.housing.example/BzfAppWebService/AppWebService.asmx/GetStamp", params,new AbStringHttpResponseListener(){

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
					loadData(content);
				}
			});
		} else {
			// Logged out: the personal badge is hidden at once and only the two news times are
			// fetched, so the third row checked in loadData is not expected.
			tip.setVisibility(View.GONE);
			isLogin = false;
			txt_mine.setText("我的清单");
			this.getNewsTime();
		}
	}
	
	private void loadData(String content){
		// The tip10 dialog is shown before any parsing, so it appears on every response, including
		// ones that then fail.
		showDialog(activity.getResources().getString(R.string.tip10));
		try {
			
			JSONObject jo = new JSONObject(content);
			JSONArray ja = jo.getJSONArray("rows");
			
			// An empty "error" string means success; "rows" is read before this check, so a body
			// without a rows array throws and is only printed.
			if(AbStrUtil.isEmpty(jo.getString("error"))){
				if(activity == null) return ;
				SharedPreferences sp_news = activity.getSharedPreferences(
						"news", Context.MODE_PRIVATE);
				String mtStr0 = sp_news.getString("MODIFYTIME0", "-1");
				String mtStr1 = sp_news.getString("MODIFYTIME1", "-1");
				isFirst = false;
				// First run: with no stored MODIFYTIME0, both server times are saved as the
				// baseline and no badge is shown; rows 0 and 1 must both exist or a JSONException
				// ends the method.
				if("-1".equalsIgnoreCase(mtStr0)){
					SharedPreferences.Editor editor = sp_news.edit();
					editor.putString("MODIFYTIME0",  ja.getJSONObject(0).getString("MODIFYTIME"));
					editor.putString("MODIFYTIME1",  ja.getJSONObject(1).getString("MODIFYTIME"));
					editor.commit();
					isFirst = true;
					Log.e("create法规","new:"+ja.getJSONObject(0).getString("MODIFYTIME"));
					Log.e("create信息","new:"+ja.getJSONObject(1).getString("MODIFYTIME"));
				} else {
					Log.e("法规", "new:"+ja.getJSONObject(0).getString("MODIFYTIME")+";old:"+mtStr0);
					Log.e("信息", "new:"+ja.getJSONObject(1).getString("MODIFYTIME")+";old:"+mtStr1);
					String format = "yyyy/MM/dd HH:mm:ss";
					// Times use the yyyy/MM/dd HH:mm:ss pattern; a value that fails to parse and
					// makes getTime throw is swallowed by the empty catch below, leaving the
					// badges as they were.
					long da0_0 = AbDateUtil.getDateByFormat(ja.getJSONObject(0).getString("MODIFYTIME"), format).getTime();
					long da0_1 = AbDateUtil.getDateByFormat(ja.getJSONObject(1).getString("MODIFYTIME"), format).getTime();
					long da1_0 = AbDateUtil.getDateByFormat(mtStr0, format).getTime();
					long da1_1 = AbDateUtil.getDateByFormat(mtStr1, format).getTime();
					// A strictly later server time turns the badge on, for example 1000 ms against
					// a stored 0 ms; equal times hide it. The tag keeps the server string so the
					// click handler can store exactly that value.
					if (da0_0 > da1_0) {
						tip_c.setVisibility(View.VISIBLE);
						tip_c.setTag(ja.getJSONObject(0).getString("MODIFYTIME"));
					}else{
						tip_c.setVisibility(View.GONE);
					}
					if (da0_1 > da1_1) {
						tip_r.setVisibility(View.VISIBLE);
						tip_r.setTag(ja.getJSONObject(1).getString("MODIFYTIME"));
					} else{
						tip_r.setVisibility(View.GONE);
					}
					
					// A third row only comes from the logged-in GetStamp call; it is compared with
					// the user's last MODIFYTIME entry, whose key index is USER_TIMES.length-1.
					if(ja.length() == 3){
						SharedPreferences sp_user = activity.getSharedPreferences(
								"user", Context.MODE_PRIVATE);
						long ll2 = AbDateUtil.getDateByFormat(ja.getJSONObject(2).getString("MODIFYTIME"), format).getTime();
						Date d = AbDateUtil.getDateByFormat(sp_user.getString("MODIFYTIME" + (USER_TIMES.length-1), "-1"), format);
						long ll3 = -1;
						if(d != null){
							ll3 = d.getTime();
						}
						
						// ll3 stays -1 when the stored user time is missing or parses to null, and
						// then the badge is hidden instead of shown, so a user with no stored time
						// never sees it.
						if (ll3 < 0 || ll2 <= ll3) {
							tip.setVisibility(View.GONE);
						} else {
							tip.setVisibility(View.VISIBLE);
						}
						String mine = sp_user.getString("APPLYER", "我");
						txt_mine.setText(mine+"的清单");
					}
				}
			} else {
				if(activity == null) return ;
				showDialog(jo.getString("error"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
		}
		
	}
	
	/**
	 * On a device Util.isPad reports as a tablet, stacks a full-size gray view and a centered
	 * notice on top of R.id.root; children added later draw above earlier ones, so the screen is
	 * covered.
	 */
	private void checkPad() {
		if(Util.isPad(activity)){
			View v = new View(activity);
			v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			v.setBackgroundResource(R.color.gray);
			TextView tv = new TextView(activity);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			tv.setLayoutParams(lp);
			tv.setText("系统暂不支持PAD版,请从手机端打开app!");
			tv.setTextColor(Color.GRAY);
			tv.setTextSize(25);
			RelativeLayout root = (RelativeLayout) activity.findViewById(R.id.root);
			root.addView(v);
			root.addView(tv);
		}
	}
	
	private void initView(){
		// Must be assigned first: every lookup, the HTTP helper and the click handler go through
		// activity.
		activity = this;
		
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		
		// One listener serves all five buttons and dispatches on the clicked view's id; after the
		// switch only btn_mine uses startActivityForResult, so only returning from it re-runs
		// checkLogin.
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				int cid = arg0.getId();
				switch (cid) {
				case R.id.btn_mine:
					// 判断是否登陆
					if(isLogin){
						// 开始 更新清单列表
						tip.setVisibility(View.GONE);
						intent.setClass(activity, ProjectListActivity.class);
					} else { 
						if(token == null){
							token = XGPushConfig.getToken(activity);
						}
						Log.e("token",token);
						intent.setClass(activity, SignInActivity.class);
						intent.putExtra("token", token);
					}
					break;
				case R.id.btn_main_c:
					intent.setClass(activity, NewsGroupListPage.class);
					if(tip_c.getVisibility() == View.VISIBLE){
						tip_c.setVisibility(View.GONE);
						SharedPreferences sp_news = activity.getSharedPreferences(
								"news", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp_news.edit(); // 获取编辑器
						// Saving the tagged time as the new baseline means the next loadData sees
						// equal times and keeps this badge off; a null tag stores "", which the
						// next date parse cannot read as a time.
						editor.putString("MODIFYTIME0", tip_c.getTag() == null ? "" : tip_c.getTag().toString());
						editor.commit();
						intent.putExtra("havenew", true);
					}
					// Set after the badge check, so on first run the list opens with havenew even
					// though no badge was visible.
					if(isFirst){
						intent.putExtra("havenew", true);
					}
					intent.putExtra("type", TYPE_ZCWD);
					break;
				case R.id.btn_main_r:
					intent.setClass(activity, NewsGroupListPage.class);
					if(tip_r.getVisibility() == View.VISIBLE){
						tip_r.setVisibility(View.GONE);
						SharedPreferences sp_news = activity.getSharedPreferences(
								"news", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp_news.edit(); // 获取编辑器
						// Same baseline update as btn_main_c, but for the second row, stored under
						// MODIFYTIME1.
						editor.putString("MODIFYTIME1", tip_r.getTag() == null ? "" : tip_r.getTag().toString());
						editor.commit();
						intent.putExtra("havenew", true);
					}
					if(isFirst){
						intent.putExtra("havenew", true);
					}
					intent.putExtra("type", TYPE_XXFB);
					break;
				case R.id.btn_main_l:
					intent.setClass(activity, SQActivity.class);
					intent.putExtra("userid", "-1");
					break;
					
				case R.id.btn_main_rr:
					intent.setClass(activity, AlertListActivity.class);
					intent.putExtra("type",1);
					break;
					
				}
				if(cid == R.id.btn_mine){
					activity.startActivityForResult(intent, 1);
				} else {
					activity.startActivity(intent);
				}
			}
		};
		tip = activity.findViewById(R.id.tip);
		tip_c = activity.findViewById(R.id.tip_c);
		tip_r = activity.findViewById(R.id.tip_r);
		tip_rr = activity.findViewById(R.id.tip_rr);
		activity.findViewById(R.id.btn_mine).setOnClickListener(l);
		activity.findViewById(R.id.btn_main_c).setOnClickListener(l);
		activity.findViewById(R.id.btn_main_l).setOnClickListener(l);
		activity.findViewById(R.id.btn_main_r).setOnClickListener(l);
		activity.findViewById(R.id.btn_main_rr).setOnClickListener(l);
		txt_mine = (TextView) activity.findViewById(R.id.txt_mine);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initReceiver; the receiver is created only
		// there, so onCreate must have reached initReceiver.
		unregisterReceiver(updateListViewReceiver);
		super.onDestroy();
	}
	/**
	 * 初始化广播
	 */
	private void initReceiver(){
		// 开启logcat输出，方便debug，发布时请关闭
		XGPushConfig.enableDebug(this, true);
		// Listens for the UPDATE_LISTVIEW action; registration lasts until onDestroy.
		updateListViewReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.synero.zfbz.activity.UPDATE_LISTVIEW");
		registerReceiver(updateListViewReceiver, intentFilter);
		
		Handler handler = new Util.HandlerExtension(this);
		
		// The one message obtained here is filled in and sent by whichever push callback fires,
		// carrying the outcome text to Util.HandlerExtension.
		m = handler.obtainMessage();
		// 注册接口
		XGPushManager.registerPush(this.getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.w("TPush", "+++ register push sucess. token:" + data);
						m.obj = "+++ register push sucess. token:" + data;
						m.sendToTarget();
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w("TPush", "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg);
						m.obj = "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg;
						m.sendToTarget();
					}
				});
	}
	/**
	 * Kept as a field so the push callbacks set up in initReceiver can reach the message obtained
	 * there.
	 */
	Message m = null;
	
	// 广播接收器
	public class MsgReceiver extends BroadcastReceiver{
		/**
		 * Receives the UPDATE_LISTVIEW broadcasts registered in initReceiver; nothing is done with
		 * them in this method.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}
	
}
