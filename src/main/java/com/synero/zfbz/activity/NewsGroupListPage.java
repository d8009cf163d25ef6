/*
 * Lists published items of one content type, grouped under their TYPE_NAME headings. The type
 * comes from the "type" extra or, when that extra is absent, from the "strContent_Type" field of a
 * push notification's custom JSON; the screen finishes if neither gives one. initData requests the
 * first page for that type. Its success callback rebuilds the list and groupkey collections in
 * place, so the adapter created in initView sees the new rows, and then caches the raw rows in the
 * "news" preferences. Tapping a row opens NewsActivity with the ID held as a tag on the row's
 * title view.
 */
package com.synero.zfbz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.adapter.GroupAdatper;
import com.tencent.android.tpush.XGPushClickedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsGroupListPage extends BaseActivity {
    private NewsGroupListPage activity;
    private AbHttpUtil mAbHttpUtil;
    // 动态Item数据
    private List<HashMap<String, String>> list = null;
    /**
     * Group names in the order their headers were appended. The adapter receives this same list
     * object together with list, so both must only be cleared and refilled, never replaced.
     */
    private List<String> groupkey =new ArrayList<String>();

    private GroupAdatper mAdapter;
    private ListView listview;
    private int type;
    private boolean haveNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        type=getIntent().getIntExtra("type", -1);
        haveNew=getIntent().getBooleanExtra("havenew", false);
        // -1 is the getIntExtra default, so it means the screen was started without a "type"
        // extra, as when it is opened from a notification click.
        if(type==-1){
            // The notification payload is read from the "tag.tpush.NOTIFIC" extra. A missing
            // payload, a missing "strContent_Type" key or unparsable JSON each closes the screen
            // before any view is built.
            XGPushClickedResult click = (XGPushClickedResult) activity.getIntent().getExtras().get("tag.tpush.NOTIFIC");
            if(click==null){
                activity.finish();
                return;
            }
            String customContent=click.getCustomContent();
            Log.e("customContent",customContent);
            try {
                JSONObject json=new JSONObject(customContent);
                if(!json.has("strContent_Type")){
                    activity.finish();
                    return;
                }
                type=Integer.parseInt(json.getString("strContent_Type"));
            } catch (JSONException e) {
                e.printStackTrace();
                activity.finish();
                return;
            }
        }
        String title = "";
        // A type other than the two constants still loads data, but with an empty title.
        switch (type) {
        case TYPE_ZCWD:
            title = "政策问答";
            break;
        case TYPE_XXFB:
            title = "信息发布";
            break;
        }
        initAbView(R.layout.activity_newsgroup, title);
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 初始化网络通信类
        mAbHttpUtil = AbHttpUtil.getInstance(activity);
        mAbHttpUtil.setDebug(true);

        listview = (ListView) findViewById(R.id.listView_list);
        // Created once here. The callback only clears and refills it, so the adapter keeps
        // pointing at the same object.
        list = new ArrayList<HashMap<String, String>>();
        mAdapter = new GroupAdatper(activity, list, groupkey);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
               TextView title=(TextView) arg1.findViewById(R.id.title);
               Intent intent=new Intent(activity,NewsActivity.class);
               // If the adapter tags header rows with their empty ID, tapping a header opens
               // NewsActivity, which finishes at once on an empty ID.
               intent.putExtra("ID",title.getTag(R.id.newsIDTag).toString());
               intent.putExtra("type",type);
               activity.startActivity(intent);
            }
        });
    }

    /**
     * 功能：加载信息
     */
    public void initData() {
        // http请求
        AbRequestParams params = new AbRequestParams();
        // The range runs from 0 to PAGE_LOADSIZE, so only the first page is requested; this screen
        // has no further paging.
        params.put("strContent_Type", type+"");
        params.put("start", "0");
        params.put("end",PAGE_LOADSIZE+"");
        mAbHttpUtil.post("https://service.example/BzfAppWebService/AppWebService.asmx/GetPublicInfoList", params,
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
                            JSONArray json = jo.getJSONArray("rows");
                            if (AbStrUtil.isEmpty(jo.getString("error"))) {
                                
                                // Both collections are cleared before the rebuild so that a second
                                // response replaces the earlier rows instead of adding to them.
                                list.clear();
                                groupkey.clear();
                                // jTemp is used only as a set of distinct TYPE_NAME values, each
                                // mapped to an empty string. It drives the header order in the
                                // second pass below.
                                JSONObject jTemp=new JSONObject();
                                for (int i = 0; i < json.length(); i++) {
                                    if(!jTemp.has(json.getJSONObject(i).getString("TYPE_NAME"))){
                                        jTemp.put(json.getJSONObject(i).getString("TYPE_NAME"), "");
                                    }
                                }
                                Iterator ik= jTemp.keys();
                                while (ik.hasNext()) {
                                    String key=ik.next().toString();
                                    HashMap<String, String> map0 = new HashMap<String, String>();
                                    map0.put("FILE_TITLE", key);
                                    map0.put("ID","");
                                    list.add(map0);
                                    groupkey.add(key);
                                    // Every row is scanned once per group. For example, rows typed
                                    // A, B, A give: header A, the first A item, the second A item,
                                    // header B, the B item.
                                    for (int i = 0; i < json.length(); i++) {
                                        if(key.equalsIgnoreCase(json.getJSONObject(i).getString("TYPE_NAME"))){
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("FILE_TITLE", json
                                                    .getJSONObject(i)
                                                    .getString("FILE_TITLE"));
                                            map.put("ID",
                                                    json.getJSONObject(i)
                                                            .getString("ID"));
                                            list.add(map);
                                        }
                                    }
                                }
                                SharedPreferences sp_news=activity.getSharedPreferences("news", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp_news.edit();
                                // Stores the flat rows array, not the grouped list, under
                                // "rows"+type. This is the same key NewsListActivity reads at
                                // start-up, so either screen refreshes the cache for the other.
                                editor.putString("rows"+type,json.toString());
                                editor.commit();
                            } else {
                                if (activity != null) {
                                    showDialog(jo.getString("error"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both success and a JSON failure. If parsing fails after the
                        // clear above, an empty or partly rebuilt list is shown.
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

}
