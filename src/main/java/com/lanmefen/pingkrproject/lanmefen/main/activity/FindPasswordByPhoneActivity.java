/*
 * Drives a password reset by SMS: the user enters a phone number, requests a verification code
 * through SMSSDK, submits the code, and once the SDK confirms it the activity posts the account to
 * the server's reset endpoint. Every asynchronous result (SDK callback, HTTP response, countdown
 * thread) becomes a Message for one Handler, keyed by what: 123 server result, 124 close, 125 SDK
 * event, 126 countdown tick, 127 countdown end. The two text watchers keep mailRel and codeRel
 * current, and the click handlers and reset request read those fields rather than the views.
 * Stored credentials are loaded in onCreate before any request can be made.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.TestCodedataUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordByPhoneActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout linear_activity_findpassword_cross;
    private EditText edittext_activity_findpassword_phone,edittext_activity_findpassword_code;
    private TextView text_activity_findpassword_getcode;
    private Button btn_activity_findpassword_send, btn_activity_findpassword_login;
    /**
     * Phone number as last typed, kept in sync by the phone field's watcher; set to an empty
     * string when cleared, and sent as Account in the reset request.
     */
    private String mailRel = "";
    /**
     * Verification code as typed; stays null until the code field changes for the first time.
     */
    private String codeRel;
    /**
     * Seconds shown on the get-code label; reset to 60 on each request and lowered by each 126
     * message.
     */
    private int countdown = 60;
    private NetManagerUtils netManagerUtils;
    //网络请求
    private String appid, authcode;
    /**
     * IP value sent with the reset request, read from preferences with a fixed default when none
     * is stored.
     */
    private long ipToLong;
    /**
     * Created on the main thread with no explicit Looper, so it runs on the main looper;
     * background callbacks post here instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("handleMessage(msg)", "" + msg.what);
            switch (msg.what) {
                case 126:
                    // Post-decrement shows the value, then lowers it: after a click sets 60, the
                    // first tick shows 60S and the sixtieth shows 1S, leaving countdown at 0.
                    text_activity_findpassword_getcode.setText(countdown-- + "S");
                    break;
                case 127:
                    // Arrives once the countdown thread ends and re-enables the label so another
                    // code can be requested.
                    text_activity_findpassword_getcode.setText("获取");
                    text_activity_findpassword_getcode.setClickable(true);
                    break;
                case 124:
                    // Arrives 2500 ms after a successful reset, so the success toast is seen
                    // before the screen closes.
                    finish();
                    break;
                case 123:
                    Log.e("**", "123");
                    // obj holds the server code boxed by parseJsonRawofGetInfo; codes other than
                    // 0, -1 and -5 show nothing.
                    int messagecode = (int) msg.obj;
                    switch (messagecode) {
                        case 0:
                            Toast.makeText(FindPasswordByPhoneActivity.this, "验证成功，新密码已经发送到您手机上，请查收！", Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessageDelayed(124, 2500);
                            break;
                        case -1:
                            Toast.makeText(FindPasswordByPhoneActivity.this, "手机验证暂时尚未开通", Toast.LENGTH_SHORT).show();
                            break;
                        case -5:
                            Toast.makeText(FindPasswordByPhoneActivity.this, "发送失败，请检查账户名是否正确", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    break;
                case 125:
                    //smssdk回调结果
                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;
                    Log.e("event", "event=" + event);
                    // SMSSDK reports completion with result -1; any other result goes to the
                    // failure branch, where data is a Throwable.
                    if (result == -1) {
                        System.out.println("----" + event);
                        if (event == 3) {//提交验证码成功
                            if (result == -1) {
                                Toast.makeText(getApplicationContext(), "手机号码为：" + mailRel + "，信息真实有效", Toast.LENGTH_SHORT).show();
                                // The reset request is sent only after the SDK confirmed the
                                // submitted code and a network is available.
                                if (netManagerUtils.isOpenNetwork()) {
                                    findPassword();
                                } else {
                                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (event == 2) {//获取验证码成功
                            Toast.makeText(getApplicationContext(), "验证码已发送到 " + mailRel + "，请注意查收...", Toast.LENGTH_SHORT).show();
                        } else if (event == 0) {
                            Toast.makeText(getApplicationContext(), "发送验证码失败，请重新发送！", Toast.LENGTH_SHORT).show();
                        }
                    } else {//失败
                        ((Throwable) data).printStackTrace();
                        // A Throwable's string form is its class name, a colon and a space, then
                        // its message; stripping that prefix leaves the message, parsed as JSON
                        // whose detail field is shown. If the message is not JSON, the exception
                        // is only logged and the user sees nothing.
                        String str = String.valueOf(data).replace("java.lang.Throwable: ", "");
                        Log.e("**********", "" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            Toast.makeText(getApplicationContext(), jsonObject.getString("detail"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_phone_lanmefen);

        // Must exist before any 125 message arrives, since the success branch calls isOpenNetwork
        // on it.
        netManagerUtils = new NetManagerUtils(getBaseContext());
        // Loads appid, authcode and ipToLong now so findPassword has them when the SDK confirms a
        // code.
        getAccountOfUsered();
        // initView must run before initListener, which attaches click listeners to the views found
        // here.
        initView();
        //smssdk短信
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // The SDK result is packed into a 125 message so the toasts and the reset request
                // are started from the handler rather than from the callback.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                msg.what = 125;
                handler.sendMessage(msg);
            }

        };
        SMSSDK.registerEventHandler(eh);

        initListener();
    }

    /**
     * Reads the stored app credentials; ipToLong falls back to a fixed default when no value was
     * saved.
     */
    private void getAccountOfUsered() {
        //收集本地账户
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    /**
     * Posts AppId, AuthCode, Account (the phone number) and IP as form parameters to the reset
     * endpoint. A successful HTTP response goes to parseJsonRawofGetInfo, while an HTTP failure
     * shows a network toast directly.
     */
    private void findPassword() {
        //请求找回密码
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("IP", ipToLong);
        Log.e("params:", "**" + params.toString());
        asyncHttpClient.post(NetContants.PHONE_FindPass_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // new String(bytes) decodes with the platform default charset.
                String str1 = new String(bytes);
                Log.e("**", "**str1:" + str1);
                parseJsonRawofGetInfo(str1);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("err1**", "**" + i);
                Toast.makeText(getApplicationContext(), "找回密码失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Extracts the code field and forwards it as a 123 message after 200 ms so the handler shows
     * the toast. If parsing fails or code is not an Integer, the cast throws, the exception is
     * only logged, and the user gets no feedback.
     */
    private void parseJsonRawofGetInfo(String jsonData) {
        Log.e("***","开始解析ing"+jsonData);
        try {
            int messagecode = (int) JsonUtils.getMapObj(jsonData).get("code");
            Log.e("***", "**" + messagecode);
            Message mes = new Message();
            mes.what = 123;
            mes.obj = messagecode;
            handler.sendMessageDelayed(mes, 200);
        } catch (Exception e) {
            Log.d("*****e.", e.toString());
        }
    }




    @Override
    public void initView() {
        linear_activity_findpassword_cross = (LinearLayout) findViewById(R.id.linear_activity_findpassword_cross);
        edittext_activity_findpassword_phone = (EditText) findViewById(R.id.edittext_activity_findpassword_phone);
        edittext_activity_findpassword_phone.addTextChangedListener(new TextWatcher() {
            private boolean DEBUG = true;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // DEBUG is always true, so the body runs on every edit.
                if (DEBUG) {
                    // Shows the clear button only while the field has text; deleting the last
                    // digit sets mailRel to "" and hides it.
                    String phone = edittext_activity_findpassword_phone.getText().toString();

                    if (!StringUtils.isEmpty(phone)) {
                        mailRel = phone;
                        linear_activity_findpassword_cross.setVisibility(View.VISIBLE);
                    } else {
                        mailRel = "";
                        linear_activity_findpassword_cross.setVisibility(View.GONE);
                    }
                }
            }
        });

        edittext_activity_findpassword_code = (EditText) findViewById(R.id.edittext_activity_findpassword_code);
        edittext_activity_findpassword_code.addTextChangedListener(new TextWatcher() {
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
                    // Mirrors the code field into codeRel, which the send button reads.
                    String code = edittext_activity_findpassword_code.getText().toString();
                    if (!StringUtils.isEmpty(code)) {
                        codeRel = code;
                    } else {
                        codeRel = "";
                    }
                }
            }
        });
        text_activity_findpassword_getcode = (TextView) findViewById(R.id.text_activity_findpassword_getcode);
        btn_activity_findpassword_send = (Button) findViewById(R.id.btn_activity_findpassword_send);

        btn_activity_findpassword_login= (Button) findViewById(R.id.btn_activity_findpassword_login);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        // All four views route to onClick, which branches on the view id.
        linear_activity_findpassword_cross.setOnClickListener(this);
        text_activity_findpassword_getcode.setOnClickListener(this);
        btn_activity_findpassword_send.setOnClickListener(this);
        btn_activity_findpassword_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_activity_findpassword_cross:
                // Clearing the text also fires the phone watcher, which hides the clear button;
                // mailRel is reset here as well.
                edittext_activity_findpassword_phone.setText("");
                mailRel = "";
                break;
            case R.id.text_activity_findpassword_getcode:
                // A code is requested only for a non-empty number that TestCodedataUtils accepts;
                // otherwise the tap does nothing and shows no message.
                if (!StringUtils.isEmpty(mailRel) && TestCodedataUtils.isMobileNO(mailRel)) {
                    // 86 is passed as the country code; the outcome arrives later through
                    // afterEvent as event 2 or a failure.
                    SMSSDK.getVerificationCode("86", mailRel);
                    // Disabling clicks during the countdown stops a second request and a second
                    // countdown thread from starting.
                    text_activity_findpassword_getcode.setClickable(false);
                    countdown = 60;
                    text_activity_findpassword_getcode.setText(countdown + "S");
                    //倒计时线程
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends 60 ticks about one second apart from a background thread, then
                            // 127 to restore the label; the thread never touches views itself.
                            for (int i = 60; i > 0; i--) {
                                handler.sendEmptyMessage(126);
                                if (i <= 0) {
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            handler.sendEmptyMessage(127);
                        }
                    }).start();
                }
                break;
            case R.id.btn_activity_findpassword_send:
                // getCurrentFocus is null when no view has focus, so the keyboard is hidden only
                // when there is one.
                if (this.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (!StringUtils.isEmpty(codeRel)) {

                    // The code is checked against the current mailRel; success comes back as event
                    // 3, which triggers findPassword.
                    SMSSDK.submitVerificationCode("86", mailRel, codeRel);
                } else {
                    Toast.makeText(this, "手机号验证码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_activity_findpassword_login:
                finish();
                break;
        }
    }


    //释放短信监听器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the SMSSDK handlers so afterEvent no longer posts to this activity's handler
        // once it is destroyed.
        SMSSDK.unregisterAllEventHandler();

    }
}
