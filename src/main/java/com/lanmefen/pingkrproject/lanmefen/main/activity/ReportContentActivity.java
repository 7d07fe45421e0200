/*
 * Shows a report form for one item, where the user picks a reason from a two-column radio group
 * and may type a description, then posts the report. onCreate finds the views, reads the stored
 * account values and the UserName, Id and ContentType extras, and then fills the header. initView
 * must run before initData because initData writes into those views, and the extras must be read
 * before initData. reportType follows the checked radio button and content follows the text box.
 * Submitting checks the network and, for reasons that need text, that content is not empty, then
 * calls getPost. The server's message is shown as a toast, and the screen stays open after
 * sending.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.main.otherview.MyRadioGroup;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

/*
    功能描述：举报视图
 */
public class ReportContentActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView image_activity_alert_cancle;//取消键
    private TextView text_activity_alert_name;//用户名
    private TextView text_activity_alert_type;//类型
    /**
     * Set in initView to lay its buttons out in two columns of a fixed height.
     */
    private MyRadioGroup radiogroup_activity_myradiao;//radio集合
    private EditText edit_activity_alert;//编辑框
    private Button btn_activity_alert;//按钮

    /**
     * Holds the description box. It is shown only for reasons 2, 6 and 7, the ones that require
     * typed text.
     */
    private LinearLayout linear_activity_alert_2;//边框2
    private LinearLayout linear_activity_alert_3;//边框3

    private String userName;
    /**
     * Expected to be "1", "2" or "3", which initData maps to a label. It is also sent as the
     * ContentType parameter.
     */
    private String contentType;
    private String id;
    /**
     * Starts empty and is cleared whenever a reason that needs no text is checked.
     */
    private String content = "" ;
    /**
     * Stays null until a radio button is checked, then holds "1" to "7".
     */
    private String reportType;

    private String appid, authcode, mailRel;
    private long ipToLong;
    private NetManagerUtils netManagerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_content);
        initView();
        netManagerUtils = new NetManagerUtils(getBaseContext());
        //获取本地存储的当前用户信息
        getAccountOfUsered();
        Intent intent = getIntent();
        userName = intent.getStringExtra("UserName");
        id = intent.getStringExtra("Id");
        contentType = intent.getStringExtra("ContentType");
        initData();
        initListener();
    }

    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // Uses the same fixed default as the reply screen when nothing is stored.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    @Override
    public void initView() {
        image_activity_alert_cancle = (ImageView) findViewById(R.id.image_activity_alert_cancle);
        text_activity_alert_name = (TextView) findViewById(R.id.text_activity_alert_name);
        text_activity_alert_type = (TextView) findViewById(R.id.text_activity_alert_type);
        radiogroup_activity_myradiao = (MyRadioGroup) findViewById(R.id.radiogroup_activity_myradiao);
        //设置多行
        radiogroup_activity_myradiao.setSingleColumn(false);
        //设置两列
        radiogroup_activity_myradiao.setColumnNumber(2);
        // The column height comes from a dimension resource in pixels.
        radiogroup_activity_myradiao.setColumnHeight(getResources().getDimensionPixelSize(R.dimen.radiobutton_insert_size));

        linear_activity_alert_2 = (LinearLayout) findViewById(R.id.linear_activity_alert_2);
        linear_activity_alert_3 = (LinearLayout) findViewById(R.id.linear_activity_alert_3);
        edit_activity_alert = (EditText) findViewById(R.id.edit_activity_alert);
        btn_activity_alert = (Button) findViewById(R.id.btn_activity_alert);

    }

    @Override
    public void initData() {
        text_activity_alert_name.setText(userName);
        // Switching on a null String throws, so the ContentType extra must be present or onCreate
        // fails here.
        switch (contentType) {
            case "1":
                text_activity_alert_type.setText("条目");
                break;
            case "2":
                text_activity_alert_type.setText("评点");
                break;
            case "3":
                text_activity_alert_type.setText("回应");
                break;
            // Any other value leaves the type label blank.
            default:
                text_activity_alert_type.setText("");
                break;
        }

    }

    @Override
    public void initListener() {
        image_activity_alert_cancle.setOnClickListener(this);
        radiogroup_activity_myradiao.setOnCheckedChangeListener(this);
        linear_activity_alert_3.setOnClickListener(this);
        btn_activity_alert.setOnClickListener(this);

        edit_activity_alert.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box clears content and shows the reminder on every such edit, even
                // when the checked reason needs no text.
                String info = edit_activity_alert.getText().toString();
                if (!StringUtils.isEmpty(info)) {
                    content = info;
                }else {
                    content = "";
                    Toast.makeText(ReportContentActivity.this,"请填写必要的举报原因",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Reasons 1, 3, 4 and 5 hide the box and clear content. Reasons 2, 6 and 7 show the box and
     * reload its text, so earlier typing returns. For example, typing "spam" under 2, switching to
     * 3 (content "") and then to 6 restores content to "spam".
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.redio_one:
                linear_activity_alert_2.setVisibility(View.GONE);
                content ="" ;
                reportType = "1" ;
                break;
            case R.id.redio_two:
                linear_activity_alert_2.setVisibility(View.VISIBLE);
                reportType = "2" ;
                // An empty box leaves content as it was. The text watcher has already made it ""
                // in that case.
                if (!StringUtils.isEmpty(edit_activity_alert.getText().toString())) {
                    content = edit_activity_alert.getText().toString();
                }
                break;
            case R.id.redio_three:
                linear_activity_alert_2.setVisibility(View.GONE);
                content ="" ;
                reportType = "3" ;
                break;
            case R.id.redio_fore:
                linear_activity_alert_2.setVisibility(View.GONE);
                content ="" ;
                reportType = "4" ;
                break;
            case R.id.redio_five:
                linear_activity_alert_2.setVisibility(View.GONE);
                content ="" ;
                reportType = "5" ;
                break;
            case R.id.redio_six:
                linear_activity_alert_2.setVisibility(View.VISIBLE);
                reportType = "6" ;
                if (!StringUtils.isEmpty(edit_activity_alert.getText().toString())) {
                    content = edit_activity_alert.getText().toString();
                }
                break;
            case R.id.redio_seven:
                linear_activity_alert_2.setVisibility(View.VISIBLE);
                reportType = "7" ;
                if (!StringUtils.isEmpty(edit_activity_alert.getText().toString())) {
                    content = edit_activity_alert.getText().toString();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_activity_alert_cancle:
                //取消
                ReportContentActivity.this.finish();
                break;
            case R.id.linear_activity_alert_3:
                //该布局区域
                edit_activity_alert.setFocusable(true);
                edit_activity_alert.setFocusableInTouchMode(true);
                edit_activity_alert.requestFocus();
                edit_activity_alert.findFocus();
                //显示软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit_activity_alert, 2);
                break;
            case R.id.btn_activity_alert:
                //确定提交
                Log.e("********", "userName:" + userName);
                Log.e("********", "contentType:" + contentType);
                Log.e("********", "id:" + id);
                Log.e("********", "reportType:" + reportType);
                Log.e("********", "content:" + content);
                // The network is checked before the content rules, so with no network only the
                // connection message appears.
                if (netManagerUtils.isOpenNetwork()) {
                    // With no reason checked, reportType is null and the report goes without
                    // one; the server's message asks for it. Reasons 2, 6 and 7 require typed
                    // text, and the others post with empty content.
                    if ("2".equals(reportType) || "6".equals(reportType) || "7".equals(reportType)) {
                        // This uses content, not the box text. Switching away from a text reason
                        // and back reloads the box text, so the two stay in step.
                        if (!StringUtils.isEmpty(content)) {
                            Log.e("*****","已触发2,6,7");
                            getPost() ;
                        }else {
                            Toast.makeText(this,"请填写必要的举报原因",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Log.e("*****","已触发1,3,4,5");
                        getPost();
                    }
                }else {
                    Toast.makeText(this,R.string.toast_http_4,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /*
      网络请求POST
   */
    private void getPost() {
        // Sends one report as form parameters. OP repeats the account, and ReportType may be null
        // if no reason was checked.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("ReportType", reportType);
        params.put("ContentType", contentType);
        params.put("Content", content);
        params.put("Id", id);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);

        asyncHttpClient.post(NetContants.PHONE_Report_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decodes with the platform default charset, then shows the server's message. If
                // parsing fails or message is missing, the exception is only printed and nothing
                // is shown.
                String str1 = new String(responseBody);
                Log.e("**", "**str1:" + str1);
                try {
                    Map<String, Object> mapObj = JsonUtils.getMapObj(str1);
                    Toast.makeText(ReportContentActivity.this, mapObj.get("message").toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("err1**", "**" + statusCode);
                // The form stays open with its values, so the user can submit again.
                Toast.makeText(ReportContentActivity.this,R.string.net_text_alert_1_2,Toast.LENGTH_SHORT).show();
            }
        });
    }

}
