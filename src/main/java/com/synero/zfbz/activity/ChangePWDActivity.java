/*
 * Collects a new password (and, for the change flow, the old one), checks it locally, then posts
 * it to the web service; the endpoint and parameters depend on the launch type. onCreate must call
 * initParams first, because the title and the fields hidden in initView both depend on the type
 * read there. The ID card, record ID and verification code come from intent extras, and the change
 * flow can fall back to saved preferences for the ID card. The server's error field decides the
 * outcome: a success dialog that returns result 11 and closes, or an error dialog that sets result
 * 22 and keeps the screen open.
 */
package com.synero.zfbz.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码页面
public class ChangePWDActivity extends BaseActivity {
	/**
	 * Launch mode read from the type extra, -1 when the extra is absent.
	 */
	private int type;
	private ChangePWDActivity activity;
	private AbHttpUtil mAbHttpUtil;
	private String strIDCard;
	private String strID;
	private String strCode;
	private EditText oldpwd, newpwd, repwd;
	private String userId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams();
		String title="修改密码";
		if(type==TYPE_FORGET){
			title="设置密码";
		}
		initAbView(R.layout.activity_changepwd, title);
		initView();
	}

	private void initParams() {
		Intent mIntent=getIntent();
		strIDCard=mIntent.getStringExtra("strIDCard");
		strID=mIntent.getStringExtra("strID");
		strCode=mIntent.getStringExtra("strVerCode");
		
		type = getIntent().getIntExtra("type", -1);
		
		// Only the change flow falls back to the ID card saved in the user preferences; an unset
		// preference yields the string "0", not null.
		if (type==TYPE_CHANGE&&AbStrUtil.isEmpty(strIDCard)) {
			SharedPreferences sp=getSharedPreferences("user", Activity.MODE_PRIVATE);
			strIDCard=sp.getString("strIDCard", "0");
		}
	}

	private void initView() {
		activity=this;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		TextView tag1 = (TextView) activity.findViewById(R.id.tag1);
		TextView tag2 = (TextView) activity.findViewById(R.id.tag2);
		TextView tag3 = (TextView) activity.findViewById(R.id.tag3);
		oldpwd = (EditText) activity.findViewById(R.id.oldpwd);
		newpwd = (EditText) activity.findViewById(R.id.newpwd);
		repwd = (EditText) activity.findViewById(R.id.rppwd);
		// Register and forget flows have no old password, so its label and field are hidden;
		// register also relabels the two remaining prompts.
		if(TYPE_REGISTER==type){
			tag1.setVisibility(View.GONE);
			tag2.setText("输入密码(大于六位且包含字母)");
			tag3.setText("确认密码");
			oldpwd.setVisibility(View.GONE);
		}
		if (type == TYPE_FORGET) {
			tag1.setVisibility(View.GONE);
			oldpwd.setVisibility(View.GONE);
		}
		activity.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AbRequestParams params = new AbRequestParams();
						
						
						// Checks run in order and only the first failure is shown: empty, fewer
						// than six characters, the letter/digit rule, then mismatch with the
						// confirmation field. For example, a five-character entry stops at the
						// length check even if the confirmation differs.
						if (AbStrUtil.isEmpty(newpwd.getText().toString())) {
							showDialog("新密码不能为空!");
						}else if (newpwd.getText().toString().length()<6) {
							showDialog("密码不能少于6位!");
						}else if (!AbStrUtil.isNumberLetter(newpwd.getText().toString())){
							Log.e("wwwwwwwwwwwwww",AbStrUtil.isNumberLetter(newpwd.getText().toString())+"");
							showDialog("密码必须包含字母和数字!");
						} else if (!newpwd.getText().toString().equals(repwd.getText().toString())) {
							showDialog("新密码两次输入不一致!");
						}else {
							
							String url="";
							
							// Register and forget post to the same endpoint with the same fields;
							// register also sends an empty strUserId.
							if (TYPE_REGISTER==type) {
								url="https://housing.example/BzfAppWebService/AppWebService.asmx/AlterPassWord";
								params.put("strIDCard", strIDCard);
								params.put("strNewPassWord", newpwd.getText().toString());
								params.put("strID", strID);
								params.put("strVerCode", strCode);
								params.put("strUserId", "");
							}else if (TYPE_FORGET==type) {
								url="https://housing.example/BzfAppWebService/AppWebService.asmx/AlterPassWord";
								params.put("strIDCard", strIDCard);
								params.put("strNewPassWord", newpwd.getText().toString());
								params.put("strID", strID);
								params.put("strVerCode", strCode);
							}else if (type==TYPE_CHANGE) {
								// The old password is checked only here, after the new one has
								// passed, and the return leaves the click handler without sending
								// anything.
								if (AbStrUtil.isEmpty(oldpwd.getText().toString())) {
									showDialog("旧密码不能为空!");
									return;
								}
								url="https://housing.example/BzfAppWebService/AppWebService.asmx/AlterPassWordNoInit";
								params.put("strOldPassWord", oldpwd.getText().toString());
								params.put("strNewPassWord", newpwd.getText().toString());
								params.put("strIDCard", strIDCard);
							}
							// The progress dialog opens on start and is removed on finish, which
							// runs after both success and failure.
							mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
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
										public void onSuccess(int statusCode,
												String content) {
											super.onSuccess(statusCode, content);
											try {
												JSONObject jo = new JSONObject(
														content);
												// An empty error field means success; confirming the
												// dialog hands result 11 to the caller and closes
												// the screen.
												if (AbStrUtil.isEmpty(jo.getString("error"))) {
													if (activity != null)
														showDialogHasCallback(
																"修改成功!",
																new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		setResult(11);
																		activity.finish();
																	}
																});
												} else {
													// The server's error text is shown as is; confirming
													// sets result 22 but leaves the screen open for
													// another attempt.
													if (activity != null)
														showDialogHasCallback(
																jo.getString("error"),
																new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		setResult(22);
																	}
																});
												}
											} catch (JSONException e) {
												// A reply that is not JSON, or has no error key,
												// ends here with no message to the user.
												e.printStackTrace();
											}
										}
									});
						}
					}
				});
	}

}
