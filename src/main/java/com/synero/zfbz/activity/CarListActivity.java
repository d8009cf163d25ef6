/*
 * Shows up to two three-column tables of asset data passed in as JSON-array strings in the
 * "CarInfo" and "GS" intent extras. Each table's header row takes column names from the CARINFO_
 * or GSINFO_ arrays that BaseActivity inherits through Tag. Each data row holds one field of a
 * JSON object, an empty middle cell, and a second field followed by a suffix from the same array.
 * Both tables are passed to Util.makeListWithTitle with the same R.id.grid container.
 */
package com.synero.zfbz.activity;

import android.os.Bundle;

import com.synero.zfbz.R;
import com.synero.zfbz.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class CarListActivity extends BaseActivity {
    private CarListActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAbView(R.layout.activity_carlist, "财产收入");
        initView();
    }

    private void initView() {
        activity = this;
        String carInfo = getIntent().getStringExtra("CarInfo");
        // Each extra is optional; when it is absent, that table is skipped.
        if (carInfo != null) {
            try {
                JSONArray ja = new JSONArray(carInfo);
                int len = ja.length();
                // One header row plus one row per element. Example: an array of 2 objects gives a
                // 3×3 array, with row 0 as the header and rows 1–2 as data.
                String[][] data = new String[len + 1][3];
                data[0] = new String[]{CARINFO_[0][0], "", CARINFO_[1][0]};
                for (int i = 0; i < len; i++) {
                    data[i + 1][0] = ja.getJSONObject(i).getString(CARINFO_[0][1]);
                    data[i + 1][1] = "";
                    // The element's second field is joined with the suffix in CARINFO_[1][2], so
                    // every value cell carries the same trailing text.
                    data[i + 1][2] = ja.getJSONObject(i).getString(CARINFO_[1][1]) + CARINFO_[1][2];
                }
                Util.makeListWithTitle(data, R.id.grid, activity, null);
            } catch (JSONException e) {
                // A parse error or missing key drops the whole table; rows already filled are not
                // shown.
                e.printStackTrace();
            }
        }
        String gs = getIntent().getStringExtra("GS");
        if (gs != null) {
            try {
                JSONArray ja = new JSONArray(gs);
                int len = ja.length();
                String[][] data = new String[len + 1][3];
                data[0] = new String[]{GSINFO_[0][0], "", GSINFO_[1][0]};
                for (int i = 0; i < len; i++) {
                    data[i + 1][0] = ja.getJSONObject(i).getString(GSINFO_[0][1]);
                    data[i + 1][1] = "";
                    data[i + 1][2] = ja.getJSONObject(i).getString(GSINFO_[1][1]) + GSINFO_[1][2];
                }
                // This targets the same R.id.grid as the first table, so when both extras are
                // present, both tables are handed to the same container.
                Util.makeListWithTitle(data, R.id.grid, activity, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
