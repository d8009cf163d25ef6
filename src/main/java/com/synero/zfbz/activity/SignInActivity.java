/*
 * Runs the login screen: it checks that both fields are filled, then posts the user name, password
 * and push token to the login web service. The request callbacks show the progress dialog while
 * the request runs. An empty "error" and a non-empty "reglist" count as success: the credentials,
 * login list and user info are stored in the "user" preferences. The app then registers for push
 * under the MD5 of the typed name and switches to ProjectListActivity. The register and
 * forgot-password links both open RegisterActivity, and the second one passes TYPE_FORGET.
 */
package com.synero.zfbz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.util.Util;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity {
	SignInActivity activity;
	private AbHttpUtil mAbHttpUtil;
	EditText userName;
	EditText pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAbView(R.layout.activity_signin, "登    录");
		initView();
	}

	private void initView() {
		activity = this;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);

		TextView forget = (TextView) activity.findViewById(R.id.forget);
		initTxt(forget, true, true);

		TextView help = (TextView) activity.findViewById(R.id.help);
		initTxt(help, true, false);

		userName = (EditText) activity.findViewById(R.id.username);
		pwd = (EditText) activity.findViewById(R.id.pwd);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int cid = view.getId();
				switch (cid) {
				case R.id.register:
					activity.startActivity(new Intent(activity, RegisterActivity.class));
					break;
				case R.id.signin:
					// This shared static flag is set on every sign-in tap, before validation, so
					// it stays true even when a field is empty or the request fails.
					Util.isChecked = true;
					doLogin();
					break;
				case R.id.forget:
					activity.startActivity(new Intent(activity, RegisterActivity.class).putExtra("type", TYPE_FORGET));
					break;

				default:
					break;
				}

			}
		};

		activity.findViewById(R.id.register).setOnClickListener(listener);
		activity.findViewById(R.id.signin).setOnClickListener(listener);
		forget.setOnClickListener(listener);

	}

	private void doLogin() {

		// Checks run in order, so an empty user name is reported and the password is not checked
		// in that pass.
		if (AbStrUtil.isEmpty(userName.getText().toString())) {
			showDialog("用户名不能为空!");
		} else if (AbStrUtil.isEmpty(pwd.getText().toString())) {
			showDialog("密码不能为空!");
		} else {
			AbRequestParams params = new AbRequestParams();
			params.put("strUserId", "");
			// The single input field is sent upper-cased under both strRegisterNum and strIDCard.
			// For example, typing ab12x sends AB12X in both.
			params.put("strRegisterNum", userName.getText().toString().toUpperCase());
			params.put("strIDCard", userName.getText().toString().toUpperCase());
			params.put("strPassWord", pwd.getText().toString());
			String token = XGPushConfig.getToken(activity);
			// A null or empty push token becomes "", so strEquipNo is always sent.
			token = AbStrUtil.isEmpty(token) ? "" : token;
			params.put("strEquipNo", token);
			mAbHttpUtil.post("https://app.example/BzfAppWebService/AppWebService.asmx/Checkpassword", params, new AbStringHttpResponseListener() {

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
					// Failures go to connectFail with the response body, and onFinish still
					// removes the progress dialog.
					connectFail(content);
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					try {
						JSONObject jo = new JSONObject(content);

						// getString throws if "error" is missing; that JSONException is only
						// printed below, so nothing is shown to the user.
						if (AbStrUtil.isEmpty(jo.getString("error"))) {
							if (null != activity) {
								String loginMSG = jo.getJSONArray("reglist").toString();
								Log.e("yyyyyyyy", loginMSG);
								// An empty array means the server found no matching user even
								// though it reported no error.
								if("[]".equalsIgnoreCase(loginMSG)){
									showDialog("用户信息错误!");
								}else {
									SharedPreferences sp = activity.getSharedPreferences("user", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									// The ID is saved upper-cased, but the push account on the
									// next lines is built from the name exactly as typed, so
									// "ab12x" and "AB12X" give different MD5 values.
									editor.putString("strIDCard", userName.getText().toString().toUpperCase());
									editor.putString("password", pwd.getText().toString());
									editor.putString("loginMSG", loginMSG);
									editor.putString("state", "in");
									// The whole "userinfo" field is stored as a string under
									// APPLYER.
									editor.putString("APPLYER", jo.getString("userinfo"));
									editor.commit();

									String strIDCard=userName.getText().toString();
									Log.e("md5", Util.getMD5(strIDCard));
									XGPushManager.registerPush(activity,  Util.getMD5(strIDCard));
									activity.startActivity(new Intent(activity, ProjectListActivity.class));

									// Finishing removes the login screen from the back stack, so
									// Back from the project list does not return here.
									activity.finish();
									
								}
							}
						} else {
							if (null != activity) {
								showDialog(jo.getString("error"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}

	}

}
