/*
 * Runs the account settings screen: it flips a remember-password flag stored as an int under
 * "rempwd" in the "user" preferences, opens the password-change screen, and logs out. Logging out
 * empties every preference file named in SP_ARR, sets result 1, unregisters push and closes the
 * screen. loadState redraws the switch icon from the stored flag, both on every resume and right
 * after each toggle, so the icon always matches the saved value.
 */
package com.synero.zfbz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.zfbz.R;
import com.tencent.android.tpush.XGPushManager;

public class SettingActivity extends BaseActivity {

	/**
	 * Self-reference used inside the anonymous listener in place of the outer instance.
	 */
	private SettingActivity activity;

	private View title;
	private View rem;
	private View change;
	/**
	 * Assigned in initView during onCreate, which always runs before the onResume that first reads
	 * it in loadState.
	 */
	private ImageView remimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAbView(R.layout.activity_setting, "设　置");

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadState();
	}

	private void initView() {
		activity = this;
		title = activity.findViewById(R.id.commentitle);
		ImageView iv = (ImageView) title.findViewById(R.id.icon);
		TextView tv = (TextView) title.findViewById(R.id.title);
		iv.setImageResource(R.drawable.sz_zhsz);
		tv.setText("账户设置");

		TextView t1 = (TextView) activity.findViewById(R.id.t1);
		TextView t2 = (TextView) activity.findViewById(R.id.t2);
		t1.setText("记住密码");
		t2.setText("修改密码");

		rem = activity.findViewById(R.id.remPWD);
		change = activity.findViewById(R.id.changPWD);
		remimg = (ImageView) activity.findViewById(R.id.remimg);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int cid = view.getId();
				switch (cid) {
				case R.id.remPWD:
					SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
					// An absent key reads as 1, so on a fresh install the first tap switches the
					// flag from on to off.
					int remPWD = sp.getInt("rempwd", 1);
					if (1 == remPWD) {
						// commit writes synchronously, so the loadState right after reads the new
						// value.
						sp.edit().putInt("rempwd", 0).commit();
						loadState();
					} else {
						sp.edit().putInt("rempwd", 1).commit();
						loadState();
					}

					break;
				case R.id.changPWD:
					activity.startActivity(new Intent(activity, ChangePWDActivity.class).putExtra("type", TYPE_CHANGE));
					break;
				case R.id.logout:
					// Every file in SP_ARR is emptied before the screen closes.
					for (int i = 0; i < SP_ARR.length; i++) {
						activity.getSharedPreferences(SP_ARR[i], MODE_PRIVATE).edit().clear().commit();
					}
					// Result code 1 goes to whichever activity started this screen for a result.
					activity.setResult(1);
					XGPushManager.unregisterPush(activity);
					activity.finish();
					break;

				default:
					break;
				}

			}
		};

		rem.setOnClickListener(listener);
		change.setOnClickListener(listener);
		activity.findViewById(R.id.logout).setOnClickListener(listener);

	}

	private void loadState() {
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		// Uses the same default of 1 as the click handler, so both agree on what an absent key
		// means.
		int remPWD = sp.getInt("rempwd", 1);
		if (1 == remPWD) {
			remimg.setImageResource(R.drawable.button_on);
		} else {
			remimg.setImageResource(R.drawable.button_close);
		}
	}
}
