/*
 * Verifies a phone number by SMS and then registers the account with a server. onCreate reads the
 * nickname, number and encrypted password from the starting intent, registers an SMS callback and
 * requests a code at once. The callbacks are forwarded to the handler as message 101. When the
 * code check succeeds, getPost sends the registration request and parseJsonRawofRegister reads the
 * reply. On code 0, message 100 stores the credentials and opens MainActivity 2.5 seconds later.
 * Messages 126 and 127 run a 60-second countdown on the resend label.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.content.Context;
import android.content.Intent;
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

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.CloseActivityUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.TestCodedataUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageCodeActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_activity_getmessagecode_register;
	private Button btn_activity_getmessagecode_send;
	private EditText edittext_activity_getmessagecode_code;
	private TextView text_activity_getmessagecode_getcode;
	private NetManagerUtils netManagerUtils;
	private String nicknameRel = "";
	private String phoneNum = "";
	private String encrytingCodeRel = "";
	/**
	 * Holds the code currently typed in the input field, kept in sync by the TextWatcher in
	 * initView and read when the send button is pressed; it is an empty string while the field is
	 * empty.
	 */
	public String codeRel = "";
	private long ipToLong;
	private String appid;
	private String authcode;
	/**
	 * Seconds shown on the resend label; getMessageCode resets it to 60 and each message 126
	 * lowers it by one on the handler's thread.
	 */
	private int i = 60;
	/**
	 * Runs all UI work for SMS callbacks, the countdown and the post-registration jump on the
	 * thread that built the activity, which owns this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				Log.e("**", "100");
				// Stores the phone number under "mailRel" and the encrypted password, and clears
				// isGotoLoginActivity, before starting MainActivity; this activity is not finished
				// here.
				PreferencesUtils.putString(MyApplication.applicationContext,
						"mailRel", phoneNum);
				PreferencesUtils.putString(MyApplication.applicationContext,
						"encrytingCodeRel", encrytingCodeRel);
				PreferencesUtils.putBoolean(MyApplication.applicationContext,"isGotoLoginActivity",false);
				Intent intent = new Intent();
				intent.setClass(GetMessageCodeActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			case 101:
				// arg1, arg2 and obj carry the event, result and data that afterEvent received in
				// onCreate.
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				Log.e("event", "event=" + event);
				// -1 表示 SMSSDK 回调成功
				if (result == -1) {
					System.out.println("----" + event);
					if (event == 3) {// 提交验证码
						if (result == -1) {
							Toast.makeText(
									getBaseContext(),
									"手机号码为："
											+ phoneNum + "，信息真实有效",
									Toast.LENGTH_SHORT).show();
							// 需求：进行注册。
							if (netManagerUtils.isOpenNetwork()) {
								// Registration only proceeds after the code check reports success,
								// and only if a network is available.
								getPost();
							} else {
								Toast.makeText(GetMessageCodeActivity.this,
										"请检查网络...", Toast.LENGTH_SHORT).show();
							}
						}
					} else if (event == 2) {// 获取验证码
						Toast.makeText(GetMessageCodeActivity.this,
								"验证码已发送到 " + phoneNum + "，请注意查收...",
								Toast.LENGTH_SHORT).show();
					} else if (event == 0) {
						Toast.makeText(GetMessageCodeActivity.this,
								"发送验证码失败，请重新发送！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					((Throwable) data).printStackTrace();
					String str = String.valueOf(data).replace(
							"java.lang.Throwable: ", "");
					Log.e("**********", "" + str);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(str);
						Toast.makeText(GetMessageCodeActivity.this,
								jsonObject.getString("detail"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 126:
				// Shows the current value and then lowers it, so sixty messages display 60S down
				// to 1S.
				text_activity_getmessagecode_getcode.setText((i--) + "S");
				break;
			case 127:
				// Restores the label and makes it clickable again so a new code can be requested.
				text_activity_getmessagecode_getcode.setText("获取");
				text_activity_getmessagecode_getcode.setClickable(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmessagecode_lanmefen);

		// 退出登陆使用
		CloseActivityUtils.activityList.add(GetMessageCodeActivity.this);
		// 初始化网络访问
		netManagerUtils = new NetManagerUtils(getBaseContext());
		// 获取网络访问参数
		ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong",
				3232235890L);
		appid = PreferencesUtils.getString(getBaseContext(), "appid");
		authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
		// 接收上一页面的传值。
		Intent intent = this.getIntent();
		nicknameRel = intent.getStringExtra("nicknameRel");
		phoneNum = intent.getStringExtra("phoneNum");
		encrytingCodeRel = intent.getStringExtra("encrytingCodeRel");

		// Must run before initListener and getMessageCode, since both use the views looked up
		// here.
		initView();

		// 初始化短信SDK并创建EventHandler对象
		SMSSDK.initSDK(GetMessageCodeActivity.this, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		// Only packs its arguments into message 101, so the handler reacts to them on its own
		// thread.
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				msg.what = 101;
				handler.sendMessage(msg);
			}
		};
		// 注册回调监听接口
		SMSSDK.registerEventHandler(eh);
		initListener();

		// Requests the first code as soon as the screen opens, so the countdown starts without a
		// tap.
		getMessageCode();
	}

	@Override
	public void initView() {
		text_activity_getmessagecode_getcode = (TextView) findViewById(R.id.text_activity_getmessagecode_getcode);
		btn_activity_getmessagecode_send = (Button) findViewById(R.id.btn_activity_getmessagecode_send);
		btn_activity_getmessagecode_register = (Button) findViewById(R.id.btn_activity_getmessagecode_register);
		edittext_activity_getmessagecode_code = (EditText) findViewById(R.id.edittext_activity_getmessagecode_code);
		// 可手动设置验证码
		edittext_activity_getmessagecode_code.addTextChangedListener(new TextWatcher() {

			// 验证码不能为空，实时监听
			private boolean DEBUG = true;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (DEBUG) {
					String code = edittext_activity_getmessagecode_code
							.getText().toString();
					if (!StringUtils.isEmpty(code)) {
						codeRel = code;
					} else {
						codeRel = "";
					}
				}

			}

		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		text_activity_getmessagecode_getcode.setOnClickListener(this);
		btn_activity_getmessagecode_send.setOnClickListener(this);
		btn_activity_getmessagecode_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_activity_getmessagecode_getcode:
			// The label is set not clickable while the countdown runs, so it cannot start a second
			// request until message 127 arrives.
			getMessageCode();
			break;

		case R.id.btn_activity_getmessagecode_send:
			// 隐藏软键盘
			if (getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

			}
			if (!StringUtils.isEmpty(codeRel)) {
				// Submits the typed code for country code 86; the outcome arrives later as message
				// 101.
				SMSSDK.submitVerificationCode("86", phoneNum, codeRel);
			} else {
				Toast.makeText(this, "手机号验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_activity_getmessagecode_register:
			// Only closes this screen.
			finish();
			break;

			
		default:
			break;
		}
	}
	
	// 获取验证码
	private void getMessageCode() {
		// 1.通过规则判断手机号

		if (TestCodedataUtils.isMobileNO(phoneNum) == true) {
			SMSSDK.getVerificationCode("86", phoneNum);
			text_activity_getmessagecode_getcode.setClickable(false);
			i = 60;
			text_activity_getmessagecode_getcode.setText(i + "S");
			// The background thread only posts messages and leaves label changes to the handler.
			// It sends 126 sixty times, one second apart, and then 127. Its loop variable shadows
			// the field i, which only the handler changes.
			new Thread(new Runnable() {
				public void run() {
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
				};
			}).start();
		}
	}
	
	/**
	 * Posts the app credentials from preferences, the phone number as account, the encrypted
	 * password, the nickname and the stored IP value; the response body goes to
	 * parseJsonRawofRegister.
	 */
	private void getPost() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("AppId", appid);
		params.put("AuthCode", authcode);
		params.put("Account", phoneNum);
		params.put("Password", encrytingCodeRel);
		params.put("NickName", nicknameRel);
		params.put("IPAddress", ipToLong);

		asyncHttpClient.post(NetContants.PHONE_Regregister_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						Log.e("**", "**" + str);
						parseJsonRawofRegister(str);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Log.e("err**", "**" + statusCode);
						// Any failed response or transport error only shows the network hint; no
						// retry is made.
						Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Reads the "code" field as an Integer. A value of 0 shows success and schedules message 100
	 * in 2500 ms, and any other value shows the "message" field. Any exception, such as a code
	 * that is not an Integer, is caught and only logged.
	 */
	private void parseJsonRawofRegister(String str) {
		try {
			Map<String, Object> mapObj = JsonUtils.getMapObj(str);
			int messagecode = (Integer) mapObj.get("code");
			Log.e("***", "**" + messagecode);
			if (messagecode == 0) {
				Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(100, 2500);
			} else {
				Toast.makeText(this, mapObj.get("message").toString(),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.d("*****e.", e.toString());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every registered SMS event handler, including the one from onCreate, so no
		// further callbacks post to this activity's handler.
		SMSSDK.unregisterAllEventHandler();
	}
}
