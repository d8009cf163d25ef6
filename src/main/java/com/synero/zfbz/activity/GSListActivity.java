/*
 * Builds one grid per JSON object from intent extras. A "CarInfo" extra is read as a car array
 * using the CARINFO_ fields, and a "GS" extra as an array using the GSINFO_ fields. Both extras
 * are handled if present, and the title set last wins.
 */
package com.synero.zfbz.activity;

import android.os.Bundle;

import com.synero.zfbz.R;
import com.synero.zfbz.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSListActivity extends BaseActivity {

	private GSListActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initAbView(R.layout.activity_carlist, "工商登记情况");

		initView();
	}

	private void initView() {
		activity = this;

		String carInfo = getIntent().getStringExtra("CarInfo");

		// FamilyActivity also sends its property array under "CarInfo", so any array under that
		// key is drawn with the car fields.
		if (carInfo != null) {
			mAbTitleBar.setTitleText("车辆信息");

			JSONArray ja;
			try {
				ja = new JSONArray(carInfo);
				int len = ja.length();
				for (int i = 0; i < len; i++) {

					JSONObject jsonObject = ja.getJSONObject(i);
					// Each row is label, blank, then the field value plus its suffix; a missing
					// field throws and stops the remaining grids.
					String[][] data2 = new String[CARINFO_.length][3];
					for (int j = 0; j < CARINFO_.length; j++) {
						data2[j][0] = CARINFO_[j][0];
						data2[j][1] = "";
						data2[j][2] = jsonObject.getString(CARINFO_[j][1])
								+ CARINFO_[j][2];
					}
					// Each element gets its own grid in R.id.grid, so three cars produce three
					// stacked grids.
					Util.autoGrid(data2, activity, "", -1, R.id.grid, true, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String gs = getIntent().getStringExtra("GS");
		if (gs != null) {
			mAbTitleBar.setTitleText("工商登记情况");

			JSONArray ja;
			try {
				ja = new JSONArray(gs);
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = ja.getJSONObject(i);

					String[][] data2 = new String[GSINFO_.length][3];
					for (int j = 0; j < GSINFO_.length; j++) {
						data2[j][0] = GSINFO_[j][0];
						data2[j][1] = "";
						data2[j][2] = jsonObject.getString(GSINFO_[j][1])
								+ GSINFO_[j][2];
					}
					Util.autoGrid(data2, activity, "", -1, R.id.grid, true, true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
