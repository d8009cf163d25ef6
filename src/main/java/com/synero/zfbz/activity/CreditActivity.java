/*
 * Shows one user's credit records as a list loaded from the web service, and opens a detail screen
 * for a tapped row. The user comes from the userid extra or, when opened from a push notification,
 * from the reg key of its custom content. The screen closes itself if neither yields a user.
 * loadData runs at start and again whenever a started activity returns, refilling the same list
 * the adapter holds.
 */
package com.synero.zfbz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.adapter.CreditListAdapter;
import com.tencent.android.tpush.XGPushClickedResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 信用信息
 * </pre>
 */
public class CreditActivity extends BaseActivity {
	private CreditActivity activity;
	private AbHttpUtil mAbHttpUtil;
	private String userId;
	/**
	 * Row maps shared with cAdapter; loadData clears and refills this same instance so
	 * notifyDataSetChanged picks up the new rows.
	 */
	private ArrayList<HashMap<String, String>> mData;
	private CreditListAdapter cAdapter;
	private ListView list;
	private TextView norecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAbView(R.layout.activity_credit, "信用记录");
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadData();
	}

	private void initView() {
		activity = this;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		userId = activity.getIntent().getStringExtra("userid");
		if (AbStrUtil.isEmpty(userId)) {
			// 从推送通知打开时，用户ID取自通知的自定义内容
			XGPushClickedResult o = (XGPushClickedResult) activity.getIntent().getExtras()
					.get("tag.tpush.NOTIFIC");
			// Without a notification payload there is no user to query, so the screen closes; the
			// return skips the rest of initView.
			if (o == null) {
				activity.finish();
				return;
			}
			String customContent = o.getCustomContent();
			Log.e("customContent", customContent);
			try {
				JSONObject jo = new JSONObject(customContent);
				// Custom content that has no reg key, or is not JSON, also closes the screen.
				if (!jo.has("reg")) {
					activity.finish();
					return;
				}
				userId = jo.getString("reg");
			} catch (JSONException e) {
				e.printStackTrace();
				activity.finish();
				return;
			}

		}
		list = (ListView) activity.findViewById(R.id.list);
		norecord = (TextView) activity.findViewById(R.id.norecord);
		mData = new ArrayList<HashMap<String, String>>();
		cAdapter = new CreditListAdapter(activity, mData);
		list.setAdapter(cAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen receives the row's title text and the ID taken from the title
				// view's tag, so every row's title view must carry a tag.
				TextView t = (TextView) view.findViewById(R.id.title);
				activity.startActivity(new Intent(activity, CreditDetailActivity.class)
						.putExtra("title", t.getText().toString()).putExtra("ID", t.getTag().toString()));
			}
		});
		loadData();
	}

	private void loadData() {
		AbRequestParams params = new AbRequestParams();
		params.put("strUserId", userId);
		mAbHttpUtil.post("https://housing.example/BzfAppWebService/AppWebService.asmx/GetCreditList", params,
				new AbStringHttpResponseListener() {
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
							Log.e("CreditActivity.loadData", content);
							if (AbStrUtil.isEmpty(jo.getString("error"))) {
								JSONArray ja = jo.getJSONArray("creditinfo");
								// The empty-state label is toggled from the array length before
								// any rows are parsed.
								if (ja.length() == 0) {
									norecord.setVisibility(View.VISIBLE);
								} else {
									norecord.setVisibility(View.GONE);
								}
								mData.clear();
								for (int i = 0; i < ja.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("title", ja.getJSONObject(i).getString("TITLE"));
									map.put("REMARK", ja.getJSONObject(i).getString("REMARK"));
									// ISREAD is stored under the key status. CREATETIME is parsed
									// with the pattern yyyy/MM/dd hh:mm:ss, reduced to the
									// date-only format and given a trailing > marker.
									map.put("status", ja.getJSONObject(i).getString("ISREAD"));
									map.put("ID", ja.getJSONObject(i).getString("ID"));
									map.put("CREATETIME",
											AbDateUtil
													.getStringByFormat(AbDateUtil.getDateByFormat(
															ja.getJSONObject(i).getString("CREATETIME"),
															"yyyy/MM/dd hh:mm:ss"), AbDateUtil.dateFormatYMD)
													+ ">");
									mData.add(map);
								}
								cAdapter.notifyDataSetChanged();
							} else {
								if (activity != null)
									showDialog(jo.getString("error"));
							}
						} catch (JSONException e) {
							Log.e("err", e.getMessage());
							e.printStackTrace();
						}
					}
				});
	}
}
