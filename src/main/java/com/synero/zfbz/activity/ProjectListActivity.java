/*
 * Shows the signed-in user's list of applications. onCreate reads the ID card number and password
 * from the "user" preferences, and loadData posts them with the push token to the password check
 * service. When the error is empty, the "reglist" array goes to doinit, which builds a table with
 * a header row and one row per application; tapping a row opens one of three screens depending on
 * its type text. A non-empty error opens a logout dialog whose OK button clears the stored
 * preferences, unregisters push and returns to sign-in. A result of 1 from the settings screen
 * also returns to sign-in.
 */
package com.synero.zfbz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.adapter.NewsListAdapter;
import com.synero.zfbz.util.Util;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListActivity extends BaseActivity {
    private ProjectListActivity activity;
    private AbHttpUtil mAbHttpUtil;
    private NewsListAdapter adapter;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Read once in onCreate. idCard and password are sent with the check request, and userId is
     * used only as the first title.
     */
    String userId, password, idCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp_user = getSharedPreferences("user", MODE_PRIVATE);
        userId = sp_user.getString("userid", "我的 ");
        password = sp_user.getString("password", "我的");
        idCard = sp_user.getString("strIDCard", "ID");
        // The title set here lasts only briefly, because onResume runs after onCreate and replaces
        // it with APPLYER.
        initAbView(R.layout.activity_projectlist, userId);
        initView();
        loadData();
    }

    private void initView() {
        activity = this;
        mAbHttpUtil = AbHttpUtil.getInstance(activity);
        mAbHttpUtil.setDebug(true);
        data = new ArrayList<HashMap<String, String>>();
        adapter = new NewsListAdapter(activity, data);
        // A right-side title bar view opens SettingActivity with request code 1, and
        // onActivityResult handles the result.
        View v = LayoutInflater.from(this).inflate(R.layout.rightview_index,
                null);
        v.findViewById(R.id.rightview).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        activity.startActivityForResult(new Intent(activity,
                                SettingActivity.class), 1);
                    }
                });
        mAbTitleBar.addRightView(v);
        mAbTitleBar.setTitleBarGravity(
                Gravity.RIGHT,
                Gravity.CENTER);
    }

    private void loadData() {
        AbRequestParams params = new AbRequestParams();
        String access = "https://service.example/BzfAppWebService/AppWebService.asmx/Checkpassword";
        params.put("strIDCard", idCard);
        params.put("strPassWord", password);
        String strEquipNo = XGPushConfig.getToken(activity);
        // An empty push token is sent as an empty string, so the strEquipNo parameter is always
        // present.
        if (AbStrUtil.isEmpty(strEquipNo)) {
            strEquipNo = "";
        }
        params.put("strEquipNo", strEquipNo);
        mAbHttpUtil.post(access, params, new AbStringHttpResponseListener() {
            //开始执行前
            @Override
            public void onStart() {
                showProgressDialog();
                super.onStart();
            }

            //完成后调用，失败，成功
            @Override
            public void onFinish() {
                removeProgressDialog();
                super.onFinish();
            }

            //成功后调用，返回状态码
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.e("qqqqqqqqqqqq", content);
                try {
                    JSONObject jo = new JSONObject(content);
                    // An empty "error" means the credentials were accepted and "reglist" lists the
                    // user's applications.
                    if (AbStrUtil.isEmpty(jo.getString("error"))) {
                        if (activity != null) {
                            String loginMSG = jo.getJSONArray("reglist")
                                    .toString();
                            Log.e("yyyyyyyy", loginMSG);
                            doinit(loginMSG);
                            // For "[]", doinit has already called finish, so this dialog appears
                            // while the screen is closing.
                            if ("[]".equalsIgnoreCase(loginMSG)) {
                                showDialog("用户信息错误!");
                            }
                        }
                    } else {
                        if (activity != null) {
                            // Any non-empty error goes to the logout dialog, which sends the user
                            // back to sign-in.
                            showLogoutDialog(jo.getString("error"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //失败，调用
            @Override
            public void onFailure(int statusCode, String content,
                    Throwable error) {
                connectFail(content);
                super.onFailure(statusCode, content, error);
            }
        });
    }

    protected void doinit(String loginMSG) {
        try {
            // The local array hides the data field. The field is only cleared below, and the rows
            // come from this local array.
            final JSONArray data = new JSONArray(loginMSG);
            // An empty array closes the screen, so the later len check never returns early.
            if (data.length() == 0) {
                activity.finish();
                return;
            }
            this.data.clear();
            int len = data.length();
            if (len == 0) {
                return;
            }
            // The table has len+1 rows of 3 columns. Row 0 is the header (time, blank, type), and
            // rows 1 to len hold the applications; two applications, for example, give a 3×3
            // table.
            String[][] tableData = new String[len + 1][3];
            tableData[0][0] = "申请时间";
            tableData[0][1] = "";
            tableData[0][2] = "保障类型";
            for (int i = 0; i < len; i++) {
                String name = data.getJSONObject(i).getString("CONTROLNAME");
                if (name.contains("（")) {
                    // A line break goes before the full-width opening parenthesis, so "A（B）" shows
                    // as "A" over "（B）".
                    name = name.replace("（", "\n（");
                }
                tableData[i + 1][0] = data.getJSONObject(i).getString(
                        "CREATETIME");
                // The middle column holds USERID, and the click handler reads a user ID back from
                // the row's newsIDTag tag and the type text from its value view.
                tableData[i + 1][1] = data.getJSONObject(i).getString("USERID");
                tableData[i + 1][2] = name;
            }
            Util.makeListWithTitle(tableData, R.id.list, activity,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String userId = arg0
                                    .getTag(R.id.newsIDTag)
                                    .toString();
                            TextView tvValue = (TextView) arg0
                                    .findViewById(R.id.value);
                            String value = tvValue
                                    .getText().toString();
                            // The tests run in this order, so a type text containing both "公" and
                            // "限" opens GzfIndexActivity. Text with neither character opens
                            // IndexActivity2.
                            if (value.contains("公")) {
                                activity.startActivity(new Intent(
                                        activity,
                                        GzfIndexActivity.class)
                                        .putExtra(
                                                "userid",
                                                userId));

                            } else if (value.contains("限")) {

                                activity.startActivity(new Intent(
                                        activity,
                                        XjfIndexActivity.class)
                                        .putExtra(
                                                "userid",
                                                userId));
                            } else {
                                activity.startActivity(new Intent(
                                        activity,
                                        IndexActivity2.class)
                                        .putExtra(
                                                "userid",
                                                userId));
                            }
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the settings screen starts sign-in and closes this screen; any
        // other result leaves it open.
        if (resultCode == 1) {
            activity.startActivity(new Intent(activity, SignInActivity.class));
            activity.finish();
        }
    }

    @Override
    protected void onResume() {
        // This runs after onCreate and on every return to the screen, so the title shows APPLYER,
        // or "我的" when that value is missing.
        super.onResume();
        SharedPreferences sp = activity.getSharedPreferences("user",
                MODE_PRIVATE);
        String username = sp.getString("APPLYER", "我的");
        mAbTitleBar.setTitleText(username);
    }

    public Dialog showLogoutDialog(String msg) {
        // Passes no extra listener, so OK runs only the logout steps.
        return showLogoutDialogHasCallback(msg, null);
    }

    public Dialog showLogoutDialogHasCallback(String msg,
            final android.view.View.OnClickListener listener) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View dialogView = getLayoutInflater()
                .inflate(R.layout.dialog_alert, null);
        TextView tipView = (TextView) dialogView.findViewById(R.id.tip);
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, before the dialog is dismissed and the logout
                // steps begin.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
                Intent intent = new Intent(ProjectListActivity.this,
                        SignInActivity.class);
                startActivity(intent);
                // Every preference file named in SP_ARR is cleared with commit, which writes
                // synchronously, so stored credentials are gone before the screen finishes.
                for (int i = 0; i < SP_ARR.length; i++) {
                    activity.getSharedPreferences(SP_ARR[i], MODE_PRIVATE).edit()
                            .clear().commit();
                }
                // Result 1 is the same code this screen treats as sign-out when it comes back from
                // settings.
                activity.setResult(1);
                XGPushManager.unregisterPush(activity);
                activity.finish();
            }
        };
        dialogView.findViewById(R.id.ok22).setOnClickListener(okListener);
        tipView.setText(msg);
        dialog.setContentView(dialogView);
        // Any exception from show is ignored, and the dialog is returned either way.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }

}
