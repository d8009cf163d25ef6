/*
 * Shows one project's details, using the projectID and StandardName extras. onCreate calls
 * initParams, initView and loadData in that order. initView sets up the views, the list and the
 * picture dialog, and this must happen before loadData because its callback writes to all of them.
 * loadData posts the project id and, when the reply's "json.state" is "1", fills the text fields
 * from "json.data". It also adds every photo's percent-encoded "path" and "path1" to the shared
 * list behind GallaryAdapter. Each entry in the optional "License" array is rendered as its own
 * three-row block in grid3 through Util.xjfGrid.
 */
package com.synero.zfbz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.synero.zfbz.R;
import com.synero.zfbz.adapter.GallaryAdapter;
import com.synero.zfbz.util.Util;
import com.synero.zfbz.view.MatrixImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoldingActivity extends BaseActivity {

	private SoldingActivity activity;
	private AbHttpUtil mAbHttpUtil;
	private GallaryAdapter fAdapter;
	/**
	 * Each entry is a map with "path" and "path1" keys. The same list instance is handed to
	 * fAdapter, which is notified once after loadData has filled it.
	 */
	private ArrayList<HashMap<String, String>> data;

	private Dialog picDialog;
	/**
	 * Image inside picDialog. The dialog's Back handling resets its zoom and rotation.
	 */
	private MatrixImageView curImg;
	private Matrix matrix;
	
	private AbImageDownloader mAbImageDownloader=null;
	private AbImageDownloader mAbImageDownloader2=null;

	private String projectId;
	private String standName;
	
	private TextView value1_1;
	private TextView value1_2;
	private TextView value1_3;
	private TextView value2_1_1;
	private TextView value2_1_2;
	private TextView value2_2;
	private TextView value2_3;
	private TextView value2_4_1;
	private TextView value2_4_2;
	private TextView value2_5_1;
	private TextView value2_5_2;
	private TextView value23_1;
	private TextView value23_2;
	
	private LinearLayout grid3;
	
	private View pBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAbView(R.layout.activity_solding,"");
		initParams();
		initView();
		loadData();
	}


	private void initParams() {
		Intent mIntent = getIntent();
		projectId = mIntent.getStringExtra("projectID");
		standName= mIntent.getStringExtra("StandardName");
		// The StandardName extra sets the title here and also fills value1_1 later in loadData.
		mAbTitleBar.setTitleText(standName);

	}

	private void initView() {
		// Must be set before initDialog, which passes activity to the Dialog constructor and the
		// inflater.
		activity = this;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		
		initDialog();
		data=new ArrayList<HashMap<String, String>>();
		fAdapter=new GallaryAdapter(activity,data);
		
		value1_1=(TextView) activity.findViewById(R.id.value1_1);
		value1_2=(TextView) activity.findViewById(R.id.value1_2);
		value1_3=(TextView) activity.findViewById(R.id.value1_3);
		value2_1_1=(TextView) activity.findViewById(R.id.value2_1_1);
		value2_1_2=(TextView) activity.findViewById(R.id.value2_1_2);
		value2_2=(TextView) activity.findViewById(R.id.value2_2);
		value2_3=(TextView) activity.findViewById(R.id.value2_3);
		value2_4_1=(TextView) activity.findViewById(R.id.value2_4_1);
		value2_4_2=(TextView) activity.findViewById(R.id.value2_4_2);
		value2_5_1=(TextView) activity.findViewById(R.id.value2_5_1);
		value2_5_2=(TextView) activity.findViewById(R.id.value2_5_2);
		value23_1=(TextView)activity.findViewById(R.id.value23_1);
		value23_2=(TextView)activity.findViewById(R.id.value23_2);
		
		grid3=(LinearLayout)activity.findViewById(R.id.grid3);
		
		mAbImageDownloader = new AbImageDownloader(activity);
		// The first downloader is sized 480 by 480 and the second, below, 2048 by 2048; otherwise
		// they share the same loading, error and empty images.
		mAbImageDownloader.setWidth(480);
		mAbImageDownloader.setHeight(480);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		
		mAbImageDownloader2 = new AbImageDownloader(activity);
		mAbImageDownloader2.setWidth(2048);
		mAbImageDownloader2.setHeight(2048);
		mAbImageDownloader2.setType(1);
		mAbImageDownloader2.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader2.setErrorImage(R.drawable.image_error);
		mAbImageDownloader2.setNoImage(R.drawable.image_no);
		
	}
	
	private void initDialog() {
		picDialog = new Dialog(activity, R.style.dialog2) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean isTrue;
				// Back while the dialog is up resets the image's matrix and rotation, so the next
				// picture opens untransformed. It then dismisses the dialog and consumes the key;
				// any other key gets default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && picDialog.isShowing()) {
					curImg.getMatrixTouchListener().forceReset();
					curImg.setRotation(0);
					picDialog.dismiss();
					isTrue = true;
				} else
					isTrue = super.onKeyDown(keyCode, event);
				return isTrue;

			}
		};
		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_pic, null);
		v.findViewById(R.id.rotating).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap adds 90 degrees, and the angle keeps growing, so four taps give 360.
				curImg.setRotation(curImg.getRotation() + 90);
			}
		});

		picDialog.setContentView(v);
		// Looked up after setContentView. The back-key and rotate handlers read curImg only when
		// they run, so assigning it last is enough.
		curImg = (MatrixImageView) v.findViewById(R.id.imageView1);
	}
	
	private void loadData() {
		
		
		AbRequestParams params1 = new AbRequestParams();
		params1.put("Project_ID", projectId);
		mAbHttpUtil.post("https://project.example/BZF/api/ProjectService.asmx/GetXFJProjectDetail", params1, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();

				activity.showProgressDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				activity.removeProgressDialog();

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				activity.connectFail(content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jo = new JSONObject(content);
					JSONObject json = jo.getJSONObject("json");

					// Any state other than "1" leaves every field empty and shows no message.
					if ("1".equals(json.getString("state"))) {
						JSONObject jData = json.getJSONObject("data");
						JSONArray ja = jData.getJSONArray("Photo");

						int len = ja.length();
						
						value1_1.setText(standName);
						value1_2.setText(jData.getString("landname"));
						value1_3.setText(jData.getString("projectnumber"));
						value2_1_1.setText(jData.getString("Area"));
						value2_1_2.setText(jData.getString("streettown"));
						value2_2.setText(jData.getString("loopLocation"));
						value2_3.setText(jData.getString("projectlocation"));
						
						String sz=jData.getString("SZ");//X坐标、Y坐标
						// For example, "a:1,b:2,c:3,d:4,e" splits into five parts, and part 1 cut
						// at the first comma gives "1". With four parts or fewer, the four
						// coordinate views stay unchanged.
						String[] tempSZ=sz.split(":");
						if (tempSZ.length > 4) {
							value2_4_1.setText(tempSZ[1].split(",")[0]);
							value2_4_2.setText(tempSZ[2].split(",")[0]);
							value2_5_1.setText(tempSZ[3].split(",")[0]);
							value2_5_2.setText(tempSZ[4].split(",")[0]);
						}
						
						value23_1.setText(jData.getString("KFDW"));
						value23_2.setText(jData.getString("JXDH"));
						
						// 附件
						for (int i = 0; i < len; i++) {
							JSONObject item = ja.getJSONObject(i);
							
							String url = item.getString("path");
							String url2 = item.getString("path1");
							StringBuffer sb = new StringBuffer();
							StringBuffer sb2 = new StringBuffer();
							// Only characters Util.isChinese accepts are URL-encoded, one at a
							// time as UTF-8, and everything else is kept as is. Encoding the whole
							// path with URLEncoder would also escape '/' and ':' and turn spaces
							// into '+'.
							for (int j = 0; j < url.length(); j++) {

								char c = url.charAt(j);
								sb.append(Util.isChinese(c) ? URLEncoder.encode(c + "", "utf-8") : c);
							}
							for (int j = 0; j < url2.length(); j++) {

								char c = url2.charAt(j);
								sb2.append(Util.isChinese(c) ? URLEncoder.encode(c + "", "utf-8") : c);
							}
							String temp = sb.toString();
							// Characters outside that check, such as spaces, are left unchanged by
							// the loop, so spaces are escaped here; "a b.jpg" becomes "a%20b.jpg".
							temp = temp.replace(" ", "%20");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("path", temp);
							temp=sb2.toString();
							temp=temp.replace(" ", "%20");
							map.put("path1", temp);
							data.add(map);

						}
						// If "License" is absent, grid3 keeps whatever visibility the layout gave
						// it.
						if(jData.has("License")){
							
							JSONArray jaXX=jData.getJSONArray("License");
							int lenXX=jaXX.length();
							if(lenXX==0){
								
								grid3.setVisibility(View.GONE);
								
								
							}else {
								grid3.setVisibility(View.VISIBLE);
							}
							
							// rows has three slots, so XXINFO_ may have at most three entries.
							// Column 0 holds the label from XXINFO_[j][0] and column 1 is blank.
							// Column 2 is the licence's XXINFO_[j][1] field followed by the suffix
							// XXINFO_[j][2].
							String[][] rows=new String[3][3];

							for (int i = 0; i < lenXX; i++) {
								
								for (int j = 0; j < XXINFO_.length; j++) {
									
									rows[j][0]=XXINFO_[j][0];
									rows[j][1]="";
									rows[j][2]=jaXX.getJSONObject(i).getString(XXINFO_[j][1])+XXINFO_[j][2];
								}
								// Called once per licence, so each licence adds its own block. A
								// new array is then made so the next licence shares no cells with
								// the one just passed.
								Util.xjfGrid(rows, activity,R.id.grid3);
								rows=new String[3][3];
							}
							
						}

						// The adapter is notified once after all photos have been added.
						fAdapter.notifyDataSetChanged();

					}

				} catch (JSONException e) {
					// A JSON error part-way leaves the fields already set and the photos already
					// added, and the adapter is not notified.
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					// Cannot occur in practice, because UTF-8 is always supported by Java.
					e.printStackTrace();
				}
			}
		});
		
	}
	

}
