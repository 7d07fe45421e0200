/*
 * Lets the user change their password. onClick hashes both inputs with MD5Utils, then encrypts
 * them with AESUtils, and changePassword sends them with the stored credentials as an xUtils PUT
 * request. parseJsonRawofGetInfo reads the reply code and hands it to handler4 after 200 ms.
 * handler4 shows the result and, on code 0, stores the new encrypted password under
 * encrytingCodeRel.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.AESUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.MD5Utils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

//修改密码

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image_activity_return;
    private TextView text_activity_setpassword_save;
    private EditText edit_activity_setpassword_old, eidt_activity_setpassword_new;
    private String appid,authcode,mailRel;
    private long ipToLong;
    private String oldPassword,oldPasswordEncrypt;
    private String newPassword,newPasswordEncrypt;
    /**
     * Copy of the encrytingCodeRel preference taken just before the request; onFinished writes it
     * back.
     */
    private String encrytingCodeRel;//修改前保存的密码，请求结束时恢复

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);

        getAccountOfUsered();//获取用户信息

       initView();
       initListener();
       initData();

    }

    /**
     * Reads the same stored credentials that changePassword sends, with a fixed default for
     * ipToLong.
     */
    private void getAccountOfUsered(){
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);

    }

    private void changePassword(){

        RequestParams params = new RequestParams(NetContants.PHONE_SetPass_URL);

        params.addBodyParameter("AppId",appid);
        params.addBodyParameter("AuthCode",authcode);
        params.addBodyParameter("Account",mailRel);
        params.addBodyParameter("OP",mailRel);
        // The stored IP long is sent as its decimal string.
        params.addBodyParameter("IPAddress",""+ipToLong);
        // These are the values onClick last computed; if encryption threw there, the fields keep
        // their previous values.
        params.addBodyParameter("OldPass",oldPasswordEncrypt);
        params.addBodyParameter("NewPass",newPasswordEncrypt);

        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // A duration of 1 equals Toast.LENGTH_LONG; the raw exception message is shown to
                // the user.
                Toast.makeText(x.app(),ex.getMessage(),1).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }

            }

            @Override
            public void onFinished() {
                // Puts the saved password back whatever the outcome; a successful change (code 0)
                // replaces it with the new one in handler4 afterwards.
                PreferencesUtils.putString(MyApplication.applicationContext, "encrytingCodeRel", encrytingCodeRel);
            }

            @Override
            public void onSuccess(String str) {
                parseJsonRawofGetInfo(str);

            }
        });


    }

    /**
     * 解析json数据
     */
    private void parseJsonRawofGetInfo(String response){
        Log.e("***","开始解析ing"+response);

        try{
            Map<String,Object> mapObj=JsonUtils.getMapObj(response);
            // The (int) cast needs code to be an Integer; otherwise the exception is only logged
            // and the user sees no message.
            int messagecode=(int)mapObj.get("code");
            Log.e("***","**"+messagecode);

            Message mes=new Message();
            mes.what=108;
            mes.obj=messagecode;
            // The code is delivered on the main thread 200 ms later, after onFinished has restored
            // the saved password, so a code 0 write of the new password comes last.
            handler4.sendMessageDelayed(mes,200);

        }catch (Exception e1){
            Log.d("*****e.",e1.toString());}
    }

    private Handler handler4=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 108:
                    Log.e("**","108");
                    int messagecode=(int)msg.obj;
                    // Only codes 0 and -8 produce feedback; any other code is ignored.
                    switch (messagecode){
                        case 0:
                            PreferencesUtils.putString(MyApplication.applicationContext, "encrytingCodeRel", newPasswordEncrypt);
                            Toast.makeText(SetPasswordActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                            break;
                        case -8:
                            Toast.makeText(SetPasswordActivity.this,"修改失败，请重新尝试",Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        }
    };




    /**
     * 初始化view对象
     */
    @Override
    public void initView() {

        image_activity_return = (ImageView) findViewById(R.id.image_activity_return);

        text_activity_setpassword_save = (TextView) findViewById(R.id.text_activity_setpassword_save);

        edit_activity_setpassword_old = (EditText) findViewById(R.id.edit_activity_setpassword_old);

        // Requests the soft keyboard for the old-password field 500 ms after setup; this runs on
        // the Timer's background thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edit_activity_setpassword_old.getContext()//此处的EditText即为输入框
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_activity_setpassword_old, 0);//自动弹出键盘
            }

        }, 500);
        eidt_activity_setpassword_new = (EditText) findViewById(R.id.eidt_activity_setpassword_new);

    }

    /**
     * 给view加载数据
     */
    @Override
    public void initData() {


    }

    /**
     * 设置事件监听
     */
    @Override
    public void initListener() {

        image_activity_return.setOnClickListener(this);
        text_activity_setpassword_save.setOnClickListener(this);

    }

    /**
     *
     * @param v View的id
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.image_activity_return:
                finish();
                break;

            //保存密码
            case R.id.text_activity_setpassword_save:
                // The keyboard is hidden only when a view has focus, because the window token is
                // taken from the focused view.
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                oldPassword=edit_activity_setpassword_old.getText().toString();
                try {
                    // The input is MD5-hashed and the hash is then AES-encrypted; only the
                    // encrypted value is sent.
                    oldPasswordEncrypt= AESUtils.encrypt(MD5Utils.getMD5LITTLE(oldPassword));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newPassword=eidt_activity_setpassword_new.getText().toString();
                try {
                    newPasswordEncrypt= AESUtils.encrypt(MD5Utils.getMD5LITTLE(newPassword));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both fields are encrypted before this check, but the request is sent only when
                // neither input is empty.
                if(StringUtils.isEmpty(oldPassword)||StringUtils.isEmpty(newPassword)){
                    Toast.makeText(this,"输入框不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    encrytingCodeRel = PreferencesUtils.getString(MyApplication.applicationContext, "encrytingCodeRel");
                    changePassword();
                    // changePassword returns without waiting for the reply, so this blanking
                    // happens while the request is in flight; onFinished restores the saved copy
                    // later.
                    PreferencesUtils.putString(MyApplication.applicationContext, "encrytingCodeRel", "");
                }
                break;


        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen for any reason, including going to the home screen, finishes the
        // activity and discards the typed fields.
        finish();
    }
}
