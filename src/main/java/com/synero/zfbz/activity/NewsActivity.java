/*
 * Shows one published item fetched by its ID. onCreate reads the "ID" extra and closes the screen
 * at once if it is empty; otherwise initView binds the views and the HTTP helper, and loadData
 * posts the ID to the detail service. The success callback reads only the first record of "rows".
 * It renders that record's CONTENT as styled HTML in the WebView and fills the title bar, date and
 * title views from the same record. initView must run before loadData, because the callback writes
 * into those views and checks the activity field that initView sets.
 */
package com.synero.zfbz.activity;

import android.os.Bundle;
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

public class NewsActivity extends BaseActivity {
    
    private NewsActivity activity;
    private AbHttpUtil mAbHttpUtil;
    private WebView tvContent;
    private TextView tvDate,tvTitle;
    
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAbView(R.layout.activity_creditdetail,"政策问答");
        // Both list screens put the tag of the tapped row here, so an empty ID (for example from a
        // header row) ends the screen without a request.
        id=getIntent().getStringExtra("ID");
        if(AbStrUtil.isEmpty(id)){
            finish();
        }else{
            initView();
            loadData();
        }
    }
    private void loadData() {
        AbRequestParams params = new AbRequestParams();
        String access="https://service.example/BzfAppWebService/AppWebService.asmx/GetPublicInfoDetail";
        params.put("strId", id);
        mAbHttpUtil.post(access, params, new AbStringHttpResponseListener() {
            //开始执行前
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }
          //完成后调用，失败，成功
            @Override
            public void onFinish(){
                super.onFinish();
                removeProgressDialog();
            }
            @Override
            //失败，调用
            public void onFailure(int statusCode, String content,  Throwable error) {
                super.onFailure(statusCode,content,error);
               connectFail(content);
            }
            //成功后调用，返回状态码
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jo=new JSONObject(content);
                    JSONArray  ja= jo.getJSONArray("rows");
                    // An empty "error" string marks success, and a non-empty one is shown in a
                    // dialog instead. Only element 0 of "rows" is used, so an empty array throws
                    // JSONException, which is only logged, and the views stay blank.
                    if(AbStrUtil.isEmpty(jo.getString("error"))){
                        String title=ja.getJSONObject(0).getString("TYPE_NAME");
                        String file_content=ja.getJSONObject(0).getString("CONTENT");
                        // The server's date text is parsed with the given pattern and reformatted
                        // to the library's year-month-day format, so the time of day is dropped
                        // from the display.
                        Date  date=AbDateUtil.getDateByFormat(ja.getJSONObject(0).getString("PUBLISH_DATE"), "yyyy/MM/dd hh:mm:ss");
                        String vdate=AbDateUtil.getStringByFormat(date, AbDateUtil.dateFormatYMD);
                        // This style block is placed before the item's HTML so that body text
                        // renders at 18px and paragraphs get a two-character first-line indent and
                        // break long words.
                        String css="<style>body,p{font-size:18px;}p{text-indent:2em;word-break:break-all;}</style>";
                        // Util.replaceNum runs on the raw HTML before it is loaded, so the CSS
                        // added below is not passed through it.
                        file_content=Util.replaceNum(file_content);
                        // With a null base URL, relative links in the content have no server page
                        // to resolve against.
                        tvContent.loadDataWithBaseURL(null,css+file_content,"text/html", "UTF-8", null);
                        mAbTitleBar.setTitleText(title);
                        tvDate.setText(vdate);
                        tvTitle.setText(ja.getJSONObject(0).getString("FILE_TITLE"));
                    }else{
                        if(activity!=null){
                            showDialog(jo.getString("error"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void initView() {
        activity=this;
        mAbHttpUtil = AbHttpUtil.getInstance(activity);
        mAbHttpUtil.setDebug(true);
        tvContent=(WebView)activity.findViewById(R.id.content);
        tvDate=(TextView)activity.findViewById(R.id.date);
        tvTitle=(TextView)activity.findViewById(R.id.title);
        
    
    }
}
