/*
 * Renders each property in the CarInfo extra, a JSON array, as its own grid in the R.id.grid
 * container, with one Util.autoGrid call per array element.
 */
package com.synero.zfbz.activity;

import android.os.Bundle;

import com.synero.zfbz.R;
import com.synero.zfbz.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 
 * 申报房产页面
 * 
 *
 */
public class DeclarationEstatePage extends BaseActivity {

	private DeclarationEstatePage activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initAbView(R.layout.activity_estatelist, "申报房产");
		initView();

	}

	private void initView() {

		activity = this;

		String moreParams = getIntent().getStringExtra("CarInfo");


		try {
			JSONArray ja = new JSONArray(moreParams);
			int len = ja.length();
			// Each grid row holds the FAMHOUINFO_ label, an empty middle cell, and the value under
			// the key in FAMHOUINFO_[i][1] followed by the suffix in FAMHOUINFO_[i][2].
			// FAMHOUINFO_ must have at most three rows.
			String[][] data = new String[3][3];
			for (int j = 0; j < len; j++) {
			for (int i = 0; i < FAMHOUINFO_.length; i++) {
				data[i][0] = FAMHOUINFO_[i][0];
				data[i][1] = "";
				data[i][2] = ja.getJSONObject(j).getString(FAMHOUINFO_[i][1])+FAMHOUINFO_[i][2];
			}
			Util.autoGrid(data, activity, null, 0, R.id.grid, true, true);
			// A fresh array is allocated so the next element's grid does not reuse the filled one.
			data = new String[3][3];	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
