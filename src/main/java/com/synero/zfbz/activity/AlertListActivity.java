/*
 * Lists bulletin titles fetched from the bulletin service and opens one in AlertActivity when
 * tapped. onCreate sets the layout, then initView binds an adapter to mData, an initially empty
 * list of maps. loadData posts a fixed query for page 1 and, on success, refills mData from the
 * response and refreshes the adapter. Each row gets a "FILE_TITLE" and an "ID" entry. A tap reads
 * the bulletin ID from a tag on the row's title view and passes it as the "ID" extra.
 */
package com.synero.zfbz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.synero.zfbz.R;
import com.synero.zfbz.adapter.NewsListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertListActivity extends BaseActivity {
    private AlertListActivity activity;
    private AbHttpUtil mAbHttpUtil;
    private ListView list;
    /**
     * Shared with mAdapter: the adapter is built over this same list object, so it is cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<HashMap<String, String>> mData;
    private NewsListAdapter mAdapter;
    /**
     * Read from the "havenew" extra, defaulting to false when the extra is absent.
     */
    private boolean haveNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because initView uses activity as the Context for the HTTP helper and the
        // adapter.
        activity = this;
        haveNew = getIntent().getBooleanExtra("havenew", false);
        String title = "重要提示";
        initAbView(R.layout.activity_newslist, title);
        initView();
        loadData();
    }

    private void loadData() {
        AbRequestParams params = new AbRequestParams();
        // The query is fixed: the same user ID, an empty title filter and always page 1, so only
        // the first page of results is ever shown.
        params.put("User_ID", "307");
        params.put("BulletinTitle", "");
        params.put("PageNo", "1");
        mAbHttpUtil.post("https://api.housing.example/BZF/api/ProjectService.asmx/GetBulletin", params,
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
                            // This response wraps its payload in an outer "json" object, unlike
                            // the detail call in AlertActivity, which reads "state" at the top
                            // level.
                            JSONObject jo = new JSONObject(content).getJSONObject("json");
                            if ("1".equals(jo.getString("state"))) {
                                // The rows sit under data.list; a missing key throws
                                // JSONException, and the catch logs it.
                                JSONArray ja = jo.getJSONObject("data").getJSONArray("list");
                                // Cleared only after a successful state, so a failed or rejected
                                // request leaves the previous rows on screen.
                                mData.clear();
                                for (int i = 0; i < ja.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    // The row text comes from BULLETIN_TITLE but is stored under
                                    // FILE_TITLE, the key given to the adapter.
                                    map.put("FILE_TITLE", ja.getJSONObject(i).getString("BULLETIN_TITLE"));
                                    map.put("ID", ja.getJSONObject(i).getString("Bulletin_ID"));
                                    mData.add(map);
                                }
                            } else {
                                if (activity != null)
                                    showDialog(jo.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs on every successful HTTP response, even when state is not "1" or
                        // parsing failed part-way. A failure part-way still shows whatever rows
                        // were added before the bad element.
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void initView() {
        mAbHttpUtil = AbHttpUtil.getInstance(activity);
        mAbHttpUtil.setDebug(true);
        list = (ListView) activity.findViewById(R.id.list);
        mData = new ArrayList<HashMap<String, String>>();
        mAdapter = new NewsListAdapter(activity, mData);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The bulletin ID is not taken from mData by position. It is read from the tag on
                // the row's title view, stored under the R.id.newsIDTag key.
                TextView title = (TextView) arg1.findViewById(R.id.title);

                Intent intent = new Intent(activity, AlertActivity.class);
                // If no tag is set under that key, getTag returns null and toString throws, so the
                // adapter must tag every row's title view.
                intent.putExtra("ID", title.getTag(R.id.newsIDTag).toString());
                activity.startActivity(intent);
            }
        });
    }
}
