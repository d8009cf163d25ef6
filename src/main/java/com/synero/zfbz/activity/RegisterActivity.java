/*
 * Runs the registration and forgot-password screen. Before either button acts, it checks the
 * user's input against a four-character code drawn locally by CheckView. The get-code button posts
 * the ID card and phone number and starts a background counter. That counter sends message 1 to
 * InHandler each second, and InHandler calls countSixty on the UI thread to update the button. A
 * successful reply saves the returned "id" and the inputs in the "code" preferences. doRegist
 * later reads those values and passes them to ChangePWDActivity, so a code must be requested
 * first.
 */
package com.synero.zfbz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;

import org.incoding.checkdemo.CheckGetUtil;
import org.incoding.checkdemo.CheckView;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private RegisterActivity activity;
	private EditText etIdCard,etPhone,etLocalCode,etPhoneCode;
	private AbHttpUtil mAbHttpUtil;
	private Handler mHandler;
	/**
	 * -1 means no countdown is running; otherwise it goes from 60 down to 0. It is volatile
	 * because the counter thread writes it and the UI thread reads it.
	 */
	private volatile int oneMinCounter;
	/**
	 * Keeps the counter loop running; countSixty clears it once the counter drops below 0.
	 */
	private volatile boolean flag;
	private Button btnGet;
	char[] checkNum = new char[4];
	CheckView mCheckView;
	/**
	 * TYPE_REGISTER unless the intent says otherwise. TYPE_FORGET changes the title, the
	 * strIsForget parameter and the "type" extra.
	 */
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAbView(R.layout.activity_register, "注   册");
		type = getIntent().getIntExtra("type", TYPE_REGISTER);
		if(type == TYPE_FORGET){
			mAbTitleBar.setTitleText("忘记密码");
		}
		 initView();
		 initCheckNum();
	}
	/**
	 * Draws a fresh code. It runs at start-up and after ChangePWDActivity returns result 22.
	 */
	private void initCheckNum()
    {
        
        //获取验证码内容
        checkNum = CheckGetUtil.getCheckNum();
        mCheckView.setCheckNum(checkNum);
        mCheckView.invaliChenkNum();
 
    }
	private void initView() {
		activity = this;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		oneMinCounter = -1;
		flag = false;
		
		etIdCard = (EditText) activity.findViewById(R.id.idcard);
		
		etPhone = (EditText) activity.findViewById(R.id.tel);
		
		etLocalCode = (EditText) activity.findViewById(R.id.localCode);
		etPhoneCode = (EditText) activity.findViewById(R.id.rescode);
		mCheckView = (CheckView) activity.findViewById(R.id.imgLocalCode);
		mCheckView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkNum = CheckGetUtil.getCheckNum();
		        mCheckView.setCheckNum(checkNum);
		        mCheckView.invaliChenkNum();
			}
		});
		// Created on the UI thread, so countSixty touches the button from the main looper.
		mHandler = new InHandler(activity);
		View.OnClickListener mClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String etCode = etLocalCode.getText().toString();
				char[] lcArr = mCheckView.getCheckNum();
				// Builds the expected text from the first four characters held by the view. The
				// comparison ignores case, so typing "ab3x" matches "AB3X".
				String lc = ""+lcArr[0]+lcArr[1]+lcArr[2]+lcArr[3];
				if(!etCode.equalsIgnoreCase(lc)){
					showDialog("请输入正确的随机码!");
				}else{
					int cid = v.getId();
					switch (cid) {
					case R.id.res:
						getPhoneCheckCode();
						break;
					case R.id.register:
						doRegist();
						break;
					default:
						break;
					}
				}
			}
		};
		
		activity.findViewById(R.id.register).setOnClickListener(mClickListener);
		btnGet = (Button) activity.findViewById(R.id.res);
		btnGet.setOnClickListener(mClickListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 11 is the request code used by doRegist. Result 11 closes this screen; result 22 clears
		// both inputs and draws a new code.
		if(requestCode == 11){
			if(resultCode==11){
				activity.finish();
			}else if(resultCode==22){
				etPhoneCode.setText("");
				etLocalCode.setText("");
				initCheckNum();
			}
		}
	}
	private void doRegist(){
		// Sends the stored ID card and the stored "id" rather than the text fields. Both are empty
		// strings if no code request ever succeeded.
		startActivityForResult(new Intent(activity, ChangePWDActivity.class).
				putExtra("strIDCard", activity.getSharedPreferences("code",MODE_PRIVATE).getString("strIDCard", ""))
				.putExtra("strID", activity.getSharedPreferences("code",MODE_PRIVATE).getString("phone", ""))
				.putExtra("strVerCode", etPhoneCode.getText().toString())
				.putExtra("type", type==TYPE_FORGET?TYPE_FORGET:TYPE_REGISTER)
				, 11);
	}
	private void getPhoneCheckCode(){
		// Runs only when no countdown is active, so taps during the countdown neither restart it
		// nor resend.
		if(oneMinCounter<0){
			oneMinCounter = 60;
			flag=true;
			new Thread(){
				public void run() {
					super.run();
					try {
						// Sends the message before checking the counter. Starting at 60, this
						// sends ticks for 60 down to 0 and a final tick at -1, which restores the
						// button.
						while (flag) {
							mHandler.sendEmptyMessage(1);
							if (oneMinCounter < 0)
								break;
							sleep(1000);
							oneMinCounter--;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
			
			AbRequestParams params = new AbRequestParams();
			params.put("strIDCard", etIdCard.getText().toString());
			params.put("strMobile", etPhone.getText().toString());
			// "123" marks a forgot-password request; registration sends an empty value.
			params.put("strIsForget", type==TYPE_FORGET?"123":"");
			mAbHttpUtil.post("https://app.example/BzfAppWebService/AppWebService.asmx/initPassWordSend", params, new AbStringHttpResponseListener() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					try {
						if(activity != null)
						{
							JSONObject jo = new JSONObject(content);
							// An empty "error" field means success; the "ret" text is shown to the
							// user.
							if(AbStrUtil.isEmpty(jo.getString("error")))
							{
								showDialog(jo.getString("ret"));
								activity.getSharedPreferences("code",MODE_PRIVATE).edit()
								.putString("phone", jo.getString("id"))
								.putString("strIDCard", etIdCard.getText().toString())
								.putString("strMobile", etPhone.getText().toString())
								.commit();
								Log.e("register code", content);
							}
							else {
								showDialog(jo.getString("error"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					super.onFailure(statusCode, content, error);
					// The countdown keeps running after a failed request.
					showToast(content);
				}
				
			});
		}
	}
	/**
	 * At 60 (the first tick) it switches the button to the grey style. From 59 to 0 only the text
	 * changes, and below 0 it stops the loop and restores the orange style.
	 */
	public void countSixty(){
		if(oneMinCounter<0){
			flag = false;
			btnGet.setBackgroundResource(R.drawable.border_oranger);
        	btnGet.setTextColor(getResources().getColor(R.color.orange2));
        	btnGet.setText(getResources().getString(R.string.get));
        }else if(oneMinCounter>=60){
        	btnGet.setBackgroundResource(R.drawable.border_gray);
        	btnGet.setTextColor(getResources().getColor(R.color.dl_texthint));
    		btnGet.setText(oneMinCounter+"秒后再次获取");
    		btnGet.setPadding(15, 0, 15, 0);
        }else{
        	btnGet.setText(oneMinCounter+"秒后再次获取");
        }
	}
	/**
	 * Holds the activity and forwards message 1 to countSixty after normal dispatch.
	 */
	static class InHandler extends Handler{
		
		private RegisterActivity activity;
		public InHandler(RegisterActivity activity){
			this.activity = activity;
		}
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg.what == 1){
				activity.countSixty();
				
			}
			
		}
	}
}
