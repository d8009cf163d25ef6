/*
 * Shows the full text of one bulletin, chosen by the "ID" intent extra. onCreate sets up the
 * titled layout, reads the ID, finds the WebView and creates the HTTP helper, then posts the ID to
 * the bulletin-detail service. The response listener shows a progress dialog for the length of the
 * request. On success it replaces the title with the bulletin title and renders the bulletin HTML
 * in the WebView. The order in onCreate matters: loadData uses mAbHttpUtil and mWebView, and both
 * are set in initView.
 */
package com.synero.zfbz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.synero.zfbz.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertActivity extends BaseActivity {
    /**
     * Set to this in initView; the success branch tests it before showing the error dialog.
     */
    private AlertActivity activity;
    private AbHttpUtil mAbHttpUtil;
    private WebView mWebView;
    /**
     * Bulletin ID from the launching intent; AlertListActivity supplies it from the tapped row's
     * tag.
     */
    private String contentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the WebView is found in the layout set here.
        initAbView(R.layout.activity_alert, "重要提示");
        initParams();
        initView();
        loadData();
    }

    private void initParams() {
        Intent i = getIntent();
        // If the extra is missing, contentId is null and is still sent as the BulletinID
        // parameter.
        contentId = i.getStringExtra("ID");
    }

    private void loadData() {
        AbRequestParams params = new AbRequestParams();
        params.put("BulletinID", contentId);
        mAbHttpUtil.post("https://api.housing.example/BZF/api/ProjectService.asmx/GetBulletinDetail", params,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {
                        // 开始执行前
                        super.onStart();
                        showProgressDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        removeProgressDialog();
                    }

                    // 失败，调用
                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        super.onFailure(statusCode, content, error);
                        connectFail(content);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject jo = new JSONObject(content);
                            // Only a "state" of "1" counts as success; any other value shows the
                            // server's "msg" in a dialog.
                            if ("1".equals(jo.getString("state"))) {
                                // Only the first element of "data" is used; an empty array throws
                                // JSONException, which the catch below logs, leaving the page
                                // unchanged.
                                JSONObject jContent = jo.getJSONArray("data").getJSONObject(0);
                                mAbTitleBar.setTitleText(jContent.getString("BULLETIN_TITLE"));
                                // The prefixed style scales every image to the WebView's width, so
                                // wide pictures in the bulletin body don't need sideways
                                // scrolling.
                                String css = "<style>img{width:100%;display:block;}</style>";
                                // With a null base URL, relative links and image paths in the
                                // content have no base to resolve against.
                                mWebView.loadDataWithBaseURL(null, css + jContent.getString("EVENT_CONTENT"), "text/html", "UTF-8", null);
                            } else {
                                if (activity != null)
                                    showDialog(jo.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key only logs the error; the title keeps
                            // its initial text and the WebView stays empty.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        activity = this;
        mAbHttpUtil = AbHttpUtil.getInstance(activity);
        mAbHttpUtil.setDebug(true);
        mWebView = (WebView) activity.findViewById(R.id.content);
    }

}
