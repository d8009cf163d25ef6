/*
 * Shows a flat list of published items for one content type, resolved the same way as the grouped
 * screen: from the "type" extra or from a notification payload. Cached rows from the "news"
 * preferences are shown first. The server is then asked for the first page, and a successful reply
 * replaces the list and rewrites the cache under the same key. initView must run before either
 * load, because both fill mData and notify the adapter it creates. Tapping a row opens
 * NewsActivity with the row's ID.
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
import com.synero.zfbz.adapter.NewsListAdapter;
import com.tencent.android.tpush.XGPushClickedResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity  extends BaseActivity{
    private NewsListActivity activity;
    private AbHttpUtil mAbHttpUtil;
    private ListView list;
    /**
     * Shared with the adapter. Each map holds FILE_TITLE and ID, and loads refill it in place
     * rather than replacing it.
     */
    private ArrayList<HashMap<String,String>> mData;
    private NewsListAdapter mAdapter;
    private int type;
    private boolean haveNew;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        type=getIntent().getIntExtra("type", -1);
        haveNew=getIntent().getBooleanExtra("havenew", false);
        // When no "type" extra is present, the type comes from the notification's custom JSON; a
        // missing payload, a missing key or bad JSON closes the screen.
        if(type==-1){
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
        switch (type) {
        case TYPE_ZCWD:
            title = "政策问答";
            break;
        case TYPE_XXFB:
            title = "信息发布";
            break;
        }
        initAbView(R.layout.activity_newslist,title);
        initView();
        // The cache is read before the network request, so the list is not empty while the request
        // is under way.
        loadLocalData();
        loadData();
        
    }

    private void loadLocalData(){
        SharedPreferences sp_news=activity.getSharedPreferences("news", MODE_PRIVATE);
        // "-1" is the default returned when no entry exists for this type. In that case, and when
        // the stored text fails to parse, the method falls back to a server request.
        String jaStr=sp_news.getString("rows"+type, "-1");
        if("-1".equalsIgnoreCase(jaStr)){
            loadData();
        }else{
            try {
                JSONArray ja=new JSONArray(jaStr);
                // Items are appended without clearing; mData is still empty here because initView
                // has only just created it.
                for (int i = 0; i < ja.length(); i++) {
                    HashMap<String,String> map=new HashMap<String,String>();
                    map.put("FILE_TITLE", ja.getJSONObject(i).getString("FILE_TITLE"));
                    map.put("ID", ja.getJSONObject(i).getString("ID"));
                    mData.add(map);
                }
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                loadData();
            }
        }
    }
    private void loadData(){
        AbRequestParams params=new AbRequestParams();
        params.put("strContent_Type", type+"");
        // Only the range 0 to PAGE_LOADSIZE is asked for, matching what the grouped screen stores.
        params.put("start","0");
        params.put("end",PAGE_LOADSIZE+"");
        mAbHttpUtil.post("https://service.example/BzfAppWebService/AppWebService.asmx/GetPublicInfoList", params, new AbStringHttpResponseListener() {
            @Override
            public void onStart(){
                super.onStart();
                showProgressDialog();
            }
            @Override
            public void onFinish(){
                super.onFinish();
                removeProgressDialog();
            }
            @Override
            public void onFailure(int statusCode,String content,Throwable error){
                super.onFailure(statusCode, content, error);
                connectFail(content);
            }
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jo=new JSONObject(content);
                    JSONArray ja=jo.getJSONArray("rows");
                    if(AbStrUtil.isEmpty(jo.getString("error"))){
                        // The list is cleared before refilling so that the cached rows already
                        // shown are replaced, not duplicated.
                        mData.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            HashMap<String,String> map=new HashMap<String,String>();
                            map.put("FILE_TITLE", ja.getJSONObject(i).getString("FILE_TITLE"));
                            map.put("ID", ja.getJSONObject(i).getString("ID"));
                            mData.add(map);
                        }
                        SharedPreferences sp_news=activity.getSharedPreferences("news", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp_news.edit();
                        // The whole rows array, including fields other than FILE_TITLE and ID, is
                        // saved under "rows"+type. loadLocalData reads back only those two fields.
                        editor.putString("rows"+type,ja.toString());
                        editor.commit();
                        
                    }else{
                        if(activity!=null){
                            showDialog(jo.getString("error"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } 
                // Runs even after a JSON failure. If the failure happens after the clear, the user
                // sees an empty or partial list.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mAbHttpUtil = AbHttpUtil.getInstance(activity);
        mAbHttpUtil.setDebug(true);
        list=(ListView)activity.findViewById(R.id.list);
      
        mData=new ArrayList<HashMap<String,String>>();
        mAdapter=new NewsListAdapter(activity, mData);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                TextView title=(TextView) arg1.findViewById(R.id.title);
                Intent intent=new Intent(activity,NewsActivity.class);
                // The ID is read from the tag stored under newsIDTag on the row's title view, not
                // from mData by position.
                intent.putExtra("ID",title.getTag(R.id.newsIDTag).toString());
                intent.putExtra("type",type);
                activity.startActivity(intent);
                
            }
        });
    }
}
