/*
 * Shows the steps of an application as an expandable list. The user id comes from the "userid"
 * extra, or else from the clicked notification's custom JSON field "strUserId". If neither gives
 * an id, the screen closes before any view is set up. Id "-1" is guest mode: the user picks a type
 * in a spinner, and doSearch fetches that type's general steps. Any other id hides the filters and
 * calls loadStep for that user's status. Both requests rebuild mData as one map per step name and
 * refresh the shared StepAdapter.
 */
package com.synero.zfbz.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.adapter.SQTypeAdapter;
import com.synero.zfbz.adapter.StepAdapter;
import com.synero.zfbz.adapter.StreetDropDownAdapter;
import com.tencent.android.tpush.XGPushClickedResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQActivity extends BaseActivity{
	private Button btnSearch;
	private Spinner district,sqType,street;
	private SQActivity activity;
	private AbHttpUtil mAbHttpUtil;
	private String userId;
	/**
	 * One map per step with keys "title" and "CONTENT". The adapter shares this list, so
	 * rebuilding it and then notifying refreshes the rows.
	 */
	private ArrayList<HashMap<String, String>> mData;
	private ListView list;
	private StepAdapter listAdapter;
	/**
	 * Index 0 always holds a placeholder, so position 0 means nothing has been chosen.
	 */
	private ArrayList<String> districtData,streetData;
	private StreetDropDownAdapter disAdapter,streetAdapter;
	private Dialog districtDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = "申请流程";
		userId = getIntent().getStringExtra("userid");
		activity = this;
		// "-1" selects guest mode and its title.
		if("-1".equalsIgnoreCase(userId)){
			title = "资格申请流程";
		}else{
			if(AbStrUtil.isEmpty(userId)){
				// Reads the notification result from the extras. No notification, JSON without
				// strUserId, or unparsable JSON each closes the screen. The early return skips
				// initAbView.
				Bundle bundle = activity.getIntent().getExtras();
		        //判断是否有消息  
		        XGPushClickedResult click = (XGPushClickedResult) bundle.get("tag.tpush.NOTIFIC");  
		        if (click != null) {  
		            // 获取自定义key-value  
		            String customContent = click.getCustomContent();  
		            Log.e("customContent", customContent);
		            try {
						JSONObject js = new JSONObject(customContent);
						if(js.has("strUserId"))
							userId = js.getString("strUserId");
						else {
							activity.finish();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						activity.finish();
						return;
					}
		        }else{
		        	activity.finish();
		        	return;
		        }
			}
		}
		initAbView(R.layout.activity_sq, title);
		initView();
	}
	private void initView(){
		ImageView pic = (ImageView)findViewById(R.id.picTip);
		pic.setVisibility(View.GONE);
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		districtDialog = new Dialog(activity, R.style.dialog);
		View vi = getLayoutInflater().inflate(R.layout.dialog_distinct, null);

		districtDialog.setContentView(vi);
		districtDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
		districtData = new ArrayList<String>();
		streetData = new ArrayList<String>();
		districtData.add("请选择区县");
		streetData.add("请选择街道");
		mData = new ArrayList<HashMap<String,String>>();
		
		list = (ListView)activity.findViewById(R.id.list);
		boolean isGuest = "-1".equalsIgnoreCase(userId);
		// Guests get adapter mode 11 and everyone else mode 2; non-guests also get setType(1).
		listAdapter = new StepAdapter(activity, mData,isGuest?11:2);
		if(!"-1".equalsIgnoreCase(userId)){
			listAdapter.setType(1);
		}
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				TextView t = (TextView) view.findViewById(R.id.txt_content);
				ImageView anchor = (ImageView)view.findViewById(R.id.anchor);
				// Rows whose anchor is hidden don't toggle. A rotation below 180 means collapsed,
				// so the row expands to 1000 lines; otherwise it collapses to 2. The text is
				// re-parsed from the HTML in the tag each time.
				if(anchor.getVisibility() != View.GONE){
					if(anchor.getRotation() < 180){
						t.setMaxLines(1000);
						t.setText(Html.fromHtml(t.getTag().toString()));
						anchor.setRotation(180);
					}else{
						t.setMaxLines(2);
						t.setText(Html.fromHtml(t.getTag().toString()));
						anchor.setRotation(0);
					}
				}
			}
		});
		
		district = (Spinner) activity.findViewById(R.id.distinct);
		street = (Spinner) activity.findViewById(R.id.street);
		district.setVisibility(View.GONE);
		street.setVisibility(View.GONE);
		sqType = (Spinner)activity.findViewById(R.id.type);

		btnSearch = (Button) activity.findViewById(R.id.submit);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		disAdapter = new StreetDropDownAdapter(activity, districtData);
		district.setAdapter(disAdapter);
		district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView)view.findViewById(R.id.type);
				// Choosing a real district loads its streets. Going back to the placeholder resets
				// the street list to its placeholder alone.
				if(position>0){
                	loadStreet(tv.getText().toString());
                }else{
                	streetData.clear();
                	streetData.add("请选择街道");
                	streetAdapter.notifyDataSetChanged();
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		
		});
		streetAdapter = new StreetDropDownAdapter(activity, streetData);
		street.setAdapter(streetAdapter);
		sqType.setAdapter(new SQTypeAdapter(activity, SQ_TYPE));
		sqType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				TextView tv = (TextView)v.findViewById(R.id.status);
				// Position 0 is ignored. A row whose status text is "0" snaps the spinner back to
				// 0 instead of searching; that re-selection lands in the ignored branch.
				if(arg2 != 0)
				{
					if("0".equalsIgnoreCase(tv.getText().toString()))
						sqType.setSelection(0);
					else
						doSearch();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// Non-guests see no filters; their own status loads right away.
		if(!isGuest)
		{
			district.setVisibility(View.GONE);
			street.setVisibility(View.GONE);
			sqType.setVisibility(View.GONE);
			btnSearch.setVisibility(View.GONE);
			loadStep();
		}
	}
	/**
	 * Posting an empty district name asks for the district list. The placeholder is re-added
	 * first, and the adapter is notified even on error or parse failure.
	 */
	private void loadData(){
		AbRequestParams params = new AbRequestParams();
		params.put("strDistName", "");
		mAbHttpUtil.post("https://app.example/BzfAppWebService/AppWebService.asmx/GetDepList", params, new AbStringHttpResponseListener() {
			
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
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jo = new JSONObject(content);
					if(AbStrUtil.isEmpty(jo.getString("error")))
					{
						JSONArray ja = jo.getJSONArray("depinfo");
						districtData.clear();
						districtData.add("请选择区县");
						for(int i=0;i<ja.length();i++){
							districtData.add(ja.getJSONObject(i).getString("DEP_NAME"));
						}
					}
					else if(activity != null){
						showDialog(jo.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				disAdapter.notifyDataSetChanged();
			}
			
		});
	}
	/**
	 * Same endpoint as loadData, but with a district name, filling the street list. The selection
	 * is reset to the placeholder after each reload.
	 */
	private void loadStreet(String dname){
		AbRequestParams params = new AbRequestParams();
		params.put("strDistName", dname);
		mAbHttpUtil.post("https://app.example/BzfAppWebService/AppWebService.asmx/GetDepList", params, new AbStringHttpResponseListener() {
			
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
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jo = new JSONObject(content);
					if(AbStrUtil.isEmpty(jo.getString("error")))
					{
						JSONArray ja = jo.getJSONArray("depinfo");
						streetData.clear();
						streetData.add("请选择街道");
						for(int i=0;i<ja.length();i++){
							streetData.add(ja.getJSONObject(i).getString("DEP_NAME"));
						}
					}
					else if(activity != null){
						showDialog(jo.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				streetAdapter.notifyDataSetChanged();
				street.setSelection(0);
			}
			
		});
	}
	private void doSearch(){
		AbRequestParams params = new AbRequestParams();
		if(sqType.getSelectedItemPosition()==0){
				showToast("请选择保障类型!");
				return;
		}
		// The type sent is the spinner position minus one, so position 2 sends "1".
		params.put("strType", ""+(sqType.getSelectedItemPosition()-1));
		params.put("strDistName", "和平区");
		params.put("strStreetName", "小白楼 街");
		mAbHttpUtil.post("https://app.example/BzfAppWebService/AppWebService.asmx/GetNoLogStatusInfo", params, new AbStringHttpResponseListener() {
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
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jo = new JSONObject(content);
					if(AbStrUtil.isEmpty(jo.getString("error")))
					{
						JSONArray ja = jo.getJSONArray("memo");
						if(ja.length()>0){
							list.setVisibility(View.VISIBLE);
						}
						mData.clear();
						String[] stepnames;
						if("-1".equalsIgnoreCase(userId)){
							stepnames = STEP_NAMES2;
						}else{
							stepnames = STEP_NAMES;
						}
						// Step index i takes the MEMO of any entry whose STEPSTATUS equals i+1,
						// e.g. "3" fills index 2. There is no break, so a later matching entry
						// overwrites an earlier one.
						for(int i=0;i<stepnames.length;i++){
							HashMap<String, String> map = new HashMap<>();
							map.put("title", stepnames[i]);
							map.put("CONTENT", "");
							for(int j=0;j<ja.length();j++){
								JSONObject jj = ja.getJSONObject(j);
								if(!AbStrUtil.isEmpty(jj.getString("STEPSTATUS")) && i+1==Integer.parseInt(jj.getString("STEPSTATUS")))
								{
									map.put("CONTENT", jj.getString("MEMO"));
								}
							}
							mData.add(map);
						}
					}
					else if(activity != null){
						showDialog(jo.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	private void loadStep(){
		
		AbRequestParams params = new AbRequestParams();
		params.put("strUserId", userId);
		mAbHttpUtil.post("https://app.example/BzfAppWebService/AppWebService.asmx/GetStatusInfo", params, new AbStringHttpResponseListener() {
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
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Used as the step if the status entry is empty.
				int step = 5;
				try {
					JSONObject jo = new JSONObject(content);
					Log.e("jsoncontent", content);
					if(AbStrUtil.isEmpty(jo.getString("error")))
					{
						JSONArray ja = jo.getJSONArray("memo");
						if(ja.length()>0){
							list.setVisibility(View.VISIBLE);
						}
						mData.clear();
						String[] stepnames;
						if("-1".equalsIgnoreCase(userId)){
							stepnames = STEP_NAMES2;
						}else{
							stepnames = STEP_NAMES;
						}
						
						JSONArray js = jo.getJSONArray("stepstatus");
						// Only the first stepstatus entry counts. A 5 becomes 6, and setmStep gets
						// step-1: "5" gives 5, "2" gives 1, and empty gives 4.
						String strIndex = js.getJSONObject(0).getString("STEPSTATUS");
						if(AbStrUtil.isEmpty(strIndex)){
							step = 5;
						}else{
							step = Integer.parseInt(jo.getJSONArray("stepstatus").getJSONObject(0).getString("STEPSTATUS"));
							if(step == 5)
								step=6;
						}
						for(int i=0;i<stepnames.length;i++){
							HashMap<String, String> map = new HashMap<>();
							map.put("title", stepnames[i]);
							map.put("CONTENT", "");
							for(int j=0;j<ja.length();j++){
								JSONObject jj = ja.getJSONObject(j);
								// Entries are scanned in array order, and the first match wins
								// because of the break. Index 4 takes an entry with empty
								// STEPSTATUS or with "5", whichever comes first. Index 5 also
								// takes "5", and every other index i takes i+1.
								if(AbStrUtil.isEmpty(jj.getString("STEPSTATUS")) && i==4)
								{
									map.put("CONTENT", jj.getString("MEMO"));
									Log.e("aaa", jj.getString("MEMO"));
									break;
								}else if(!AbStrUtil.isEmpty(jj.getString("STEPSTATUS")))
								{
									if(i == 5){
										if(i==Integer.parseInt(jj.getString("STEPSTATUS"))){
											map.put("CONTENT", jj.getString("MEMO"));
											break;
										}
									}else
									if(i+1==Integer.parseInt(jj.getString("STEPSTATUS")))
									{
										map.put("CONTENT", jj.getString("MEMO"));
										break;
									}
								}
							}
							mData.add(map);
						}
						listAdapter.setmStep(step-1);
					}
					else if(activity != null){
						showDialog(jo.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
					mData.clear();
					for(int i=0;i<STEP_NAMES.length;i++){
						HashMap<String, String> map = new HashMap<>();
						map.put("title", STEP_NAMES[i]);
						map.put("CONTENT", "");
						mData.add(map);
					}
					listAdapter.setmStep(10);
				}
				// Runs after success, server error or any caught exception, so the list always
				// reflects the current mData.
				listAdapter.notifyDataSetChanged();
			}
		});
	}
}
