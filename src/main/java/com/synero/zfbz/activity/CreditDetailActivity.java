/*
 * Fetches one credit record by the ID extra and shows its title, date and remark, with the remark
 * rendered as HTML in a transparent WebView. Only the first element of the returned creditinfo
 * array is read. An empty array raises a JSONException, which is caught, so the views stay blank.
 */
package com.synero.zfbz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.util.Util;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 信用详情
 * </pre>
 */
public class CreditDetailActivity extends BaseActivity {
	private CreditDetailActivity activity;
	private AbHttpUtil mAbHttpUtil;
	private String id;
	private TextView titleTv;
	private TextView dateTv;
	private WebView contentTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAbView(R.layout.activity_creditdetail, "信用详情");
		initView();
	}

	private void initView() {
		activity = this;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		id = getIntent().getStringExtra("ID");
		contentTv = (WebView) activity.findViewById(R.id.content);
		contentTv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		dateTv = (TextView) activity.findViewById(R.id.date);
		titleTv = (TextView) activity.findViewById(R.id.title);
		loadData();
	}

	private void loadData() {
		AbRequestParams params = new AbRequestParams();
		params.put("strID", id);
		mAbHttpUtil.post("https://housing.example/BzfAppWebService/AppWebService.asmx/GetCreditDetail", params,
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
							if (AbStrUtil.isEmpty(jo.getString("error"))) {
								JSONArray ja = jo.getJSONArray("creditinfo");
								titleTv.setText(ja.getJSONObject(0).getString("TITLE"));
								// Records titled 疑似变动信息 also reveal the sy view; any other title
								// leaves it at its layout visibility.
								if ("疑似变动信息".equals(ja.getJSONObject(0).getString("TITLE"))) {
									activity.findViewById(R.id.sy).setVisibility(View.VISIBLE);
								}
								// The inline style fixes the font size and lets long unbroken text
								// wrap inside the WebView.
								String css = "<style>body,p{font-size:16px;word-break:break-all;}</style>";
								String t = ja.getJSONObject(0).getString("CREATETIME");
								// The server time is parsed with the pattern yyyy/MM/dd hh:mm:ss
								// and shown in the date-only format.
								Date date = AbDateUtil.getDateByFormat(t, "yyyy/MM/dd hh:mm:ss");
								t = AbDateUtil.getStringByFormat(date, AbDateUtil.dateFormatYMD);
								dateTv.setText(t);
								// Two full-width spaces go before every newline and at the very
								// start of the remark, before Util.replaceNum runs.
								t = ja.getJSONObject(0).getString("REMARK").replace("\n", "　　\n");
								t = Util.replaceNum("　　" + t);
								contentTv.loadDataWithBaseURL(null, css + t, "text/html", "UTF-8", null);
							} else {
								if (activity != null)
									showDialog(jo.getString("error"));
							}
						} catch (JSONException e) {
							// Malformed replies are only logged; the title, date and content stay
							// empty.
							e.printStackTrace();
						}
					}
				});
	}

}
