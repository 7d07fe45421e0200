/*
 * Sends a password-recovery request for the account typed into the email field and reports the
 * server's answer. A TextWatcher keeps mailRel2 in step with the field. The send button hides the
 * keyboard and, when mailRel2 is non-empty, calls findPassword, which posts the stored credentials
 * with that account. parseJsonRawofGetInfo reads the response code and hands it to handler13 as
 * message 121. The handler shows the outcome and, on success, schedules message 122 to close the
 * screen two seconds later.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

/**
 * 找回密码-邮箱
 */

public class FindPasswordByEmailActivity extends BaseActivity implements View.OnClickListener {
    private EditText edittext_activity_findpassword_email;//邮箱
    private TextView btn_activity_findpassword_send;//发送
    private TextView btn_activity_findpassword_login;//返回登录
    private String appid;
    private String authcode;
    private long ipToLong;
    /**
     * Written only by the TextWatcher, and null while the field is empty; findPassword sends it as
     * the account.
     */
    private String mailRel2;
    /**
     * Built with the no-argument constructor during activity construction, so it runs on that
     * thread's looper. Message 121 carries a response code in obj, and 122 closes the screen.
     */
    private Handler handler13 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 121:
                    Log.e("**", "121");
                    // obj is the Integer that parseJsonRawofGetInfo boxed into the message.
                    int messagecode = (int) msg.obj;
                    switch (messagecode) {
                        case 0:
                            // 0邮件发送成功
                            Toast.makeText(FindPasswordByEmailActivity.this, "发送成功,请查看邮箱", Toast.LENGTH_SHORT).show();
                            // The two-second delay lets the success toast show before the screen
                            // closes.
                            handler13.sendEmptyMessageDelayed(122, 2000);
                            break;
                        //-1邮箱验证暂时尚未开通
                        case -1:
                            Toast.makeText(FindPasswordByEmailActivity.this, "邮箱验证暂时尚未开通", Toast.LENGTH_SHORT).show();
                            break;
                        //-5发送失败
                        case -5:
                            Toast.makeText(FindPasswordByEmailActivity.this, "发送失败，请检查账户名是否正确", Toast.LENGTH_SHORT).show();
                            // Codes other than 0, -1 and -5 match no case and show nothing.
                            break;
                    }
                    break;
                case 122:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_email_lanmefen);
        // Must run before a send, because findPassword reads these fields.
        getAccountOfUsered();
        initView();
        initListener();
        initData();
    }

    /**
     * 获取账号信息
     */
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        // The default is returned when no value is stored. No account field is read here; the
        // account comes from the email field instead.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890l);
    }

    private void findPassword() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel2);
        params.put("IP", ipToLong);
        // A successful response is decoded with the platform default charset and passed to the
        // parser.
        asyncHttpClient.post(NetContants.PHONE_FindPass_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str1 = new String(responseBody);
                Log.e("**", "**str1:" + str1);
                parseJsonRawofGetInfo(str1);
            }

            @Override
            public void onFailure(int s, Header[] entities, byte[] responseBody, Throwable error) {
                // A failed request is logged and the user is told the send failed.
                Log.e("err1**", "**" + s);
                Toast.makeText(FindPasswordByEmailActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 分析发送找回密码接口返回的数据
     */
    @SuppressWarnings("unchecked")
    private void parseJsonRawofGetInfo(String str1) {
        Log.e("***", "开始解析ing" + str1);
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(str1);
            // The cast needs "code" to be an Integer. A missing key, another type or unparsable
            // text throws, and the exception is only logged, so the user gets no message.
            int messagecode = (int) mapObj.get("code");
            Log.e("***", "**" + messagecode);
            Message mes = new Message();
            mes.what = 121;
            mes.obj = messagecode;
            // Result handling goes through handler13 with a 200 ms delay instead of running the
            // toast directly in this callback.
            handler13.sendMessageDelayed(mes, 200);

        } catch (Exception e1) {
            Log.d("*****e.", e1.toString());
        }
    }

    @Override
    public void initView() {
        edittext_activity_findpassword_email = (EditText) findViewById(R.id.edittext_activity_findpassword_email);
        edittext_activity_findpassword_email.addTextChangedListener(new TextWatcher() {
            private boolean DEBUG = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (DEBUG) {
                    String mail = edittext_activity_findpassword_email.getText().toString();
                    // Empty text resets mailRel2 to null, so a cleared field is refused at send.
                    if (!StringUtils.isEmpty(mail)) {
                        mailRel2 = mail;
                    } else {
                        mailRel2 = null;
                    }
                }
            }
        });
        // The send and back views are cast to Button, which is a subclass of the TextView type
        // their fields declare.
        btn_activity_findpassword_send = (Button) findViewById(R.id.btn_activity_findpassword_send);
        btn_activity_findpassword_login = (Button) findViewById(R.id.btn_activity_findpassword_login);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        btn_activity_findpassword_send.setOnClickListener(this);
        btn_activity_findpassword_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activity_findpassword_send:
                //隐藏键盘
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The check uses the value the watcher keeps, so an empty or cleared field gives a
                // toast and sends nothing.
                if (!StringUtils.isEmpty(mailRel2)) {
                    findPassword();
                } else {
                    Toast.makeText(this, "邮箱地址不能为空", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_activity_findpassword_login:
                finish();
                break;
            default:
                break;
        }
    }
}
