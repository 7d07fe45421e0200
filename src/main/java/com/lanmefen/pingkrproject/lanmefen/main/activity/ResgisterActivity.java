/*
 * Runs the sign-up screen: as the user types, the nickname and the account (a phone number or an
 * email) are each checked against the server, and the password is hashed and encrypted locally. A
 * value that passes is copied into nicknameRel, mailRel or encrytingCodeRel. Nickname and account
 * edits clear their copy, so the register button only goes on with values accepted for the current
 * text. Check replies are parsed in the HTTP callbacks and passed to the handler as messages 101
 * (nickname) and 102 (account). The handler shows or hides the check panels and fills the fields,
 * and message 105 finishes a successful registration. An email account is registered here by
 * getPost; a phone number is passed to GetMessageCodeActivity with the same three values.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lanmefen.pingkrproject.common.utils.utilbydesign.AESUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.MD5Utils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.TestCodedataUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.LanmefenSelfAlertActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.LanmefenServiceAlertActivity;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class ResgisterActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The three inputs; their text is read again when a reply arrives, to drop replies for text
	 * that has since changed.
	 */
	private EditText edittext_activity_resgister_user,edittext_activity_resgister_mail,edittext_activity_resgister_password;
	/**
	 * Panels shown when the nickname, account and password have each passed their check, and
	 * hidden otherwise.
	 */
	private LinearLayout linear_activity_register_select1,linear_activity_register_select2,linear_activity_register_select3;
	private ImageView image_activity_resgister_radio;
	private TextView text_acticity_resgister_radio,text_acticity_resgister_radio_1;
	private Button btn_activity_resgister_resgister,btn_activity_resgister_login;
	/**
	 * Values confirmed for the current input; an empty string means "not confirmed yet", and
	 * onClick refuses to register while any of them is empty.
	 */
	private String nicknameRel = "",mailRel = "",encrytingCodeRel = "";
	/**
	 * Whether the terms and privacy box is ticked; it starts ticked, and each tap on the radio
	 * image flips it.
	 */
	private boolean		isSelRadio = true;
	/**
	 * Read from preferences in onCreate and sent as AppId and AuthCode with every request.
	 */
	private String 		appid,authcode;
	private NetManagerUtils netManagerUtils;
	/**
	 * Sent as IPAddress by getPost; the long literal in onCreate is used only when preferences
	 * hold no stored value.
	 */
	private long		ipToLong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resgister_lanmefen);
		// Registers this screen in the shared list kept by CloseActivityUtils.
		CloseActivityUtils.activityList.add(this);

		netManagerUtils = new NetManagerUtils(this.getBaseContext());
		// Preferences are read before initView and initListener, because the watchers added there
		// can start requests that send appid and authcode.
		ipToLong = PreferencesUtils.getLong(this.getBaseContext(),"ipToLong",3232235890L);
		appid = PreferencesUtils.getString(this.getBaseContext(),"appid");
		authcode = PreferencesUtils.getString(this.getBaseContext(),"authcode");
		initView();
		initListener();
		initData();
	}

	@Override
	public void initView() {
		edittext_activity_resgister_user 		= (EditText) findViewById(R.id.edittext_activity_resgister_user);
		edittext_activity_resgister_mail 		= (EditText) findViewById(R.id.edittext_activity_resgister_mail);
		edittext_activity_resgister_password 	= (EditText) findViewById(R.id.edittext_activity_resgister_password);
		linear_activity_register_select1		= (LinearLayout)findViewById(R.id.linear_activity_register_select1);
		linear_activity_register_select2		= (LinearLayout)findViewById(R.id.linear_activity_register_select2);
		linear_activity_register_select3		= (LinearLayout)findViewById(R.id.linear_activity_register_select3);
		image_activity_resgister_radio			= (ImageView) 	findViewById(R.id.image_activity_resgister_radio);
		text_acticity_resgister_radio			= (TextView)	findViewById(R.id.text_acticity_resgister_radio);
		text_acticity_resgister_radio_1			= (TextView)	findViewById(R.id.text_acticity_resgister_radio_1);
		btn_activity_resgister_resgister		= (Button) 		findViewById(R.id.btn_activity_resgister_resgister);
		btn_activity_resgister_login			= (Button)		findViewById(R.id.btn_activity_resgister_login);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		image_activity_resgister_radio.setOnClickListener(this);
		text_acticity_resgister_radio.setOnClickListener(this);
		text_acticity_resgister_radio_1.setOnClickListener(this);
		btn_activity_resgister_resgister.setOnClickListener(this);
		btn_activity_resgister_login.setOnClickListener(this);
		// Nickname watcher: each edit clears nicknameRel and discards any queued 101 result, then
		// asks the server about the new text, or hides the panel when the field is empty.
		edittext_activity_resgister_user.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;
			// Length limit for the nickname; when it is passed, a toast is shown and the character
			// before the cursor is deleted.
			private final int charMaxNum = 10;
			private boolean DEBUG = true;
			private CharSequence temp;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (DEBUG) {
					temp = s;
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				nicknameRel = "";
				// Removing pending 101 messages keeps a reply for older text from marking the new
				// nickname as valid.
				handler.removeMessages(101);
				if (DEBUG) {
					Log.e("**","输入文字后的状态");
					editStart = edittext_activity_resgister_user.getSelectionStart();
					editEnd = edittext_activity_resgister_user.getSelectionEnd();
					if (temp.length() > charMaxNum) {
						Toast.makeText(getApplicationContext(), "您输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
						// Deleting from the Editable fires this watcher again, so the shortened
						// text is then checked by the code below.
						s.delete(editStart - 1, editEnd);
					}

					String nickname = edittext_activity_resgister_user.getText().toString();
					if (nickname.length() <= 0){
						linear_activity_register_select1.setVisibility(View.GONE);
					}else {
						getIntegerofName(nickname);
					}
				}
			}
		});
		// Account watcher: like the nickname one, but a request is sent only when the text looks
		// like a mobile number or an email; any other text just hides the panel.
		edittext_activity_resgister_mail.addTextChangedListener(new TextWatcher() {
			private boolean DEBUG = true;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				mailRel = "";
				handler.removeMessages(102);
				if (DEBUG) {
					String mail = edittext_activity_resgister_mail.getText().toString();
					if (mail.length() <= 0){
						linear_activity_register_select2.setVisibility(View.GONE);
					}else if(TestCodedataUtils.isMobileNO(mail) || TestCodedataUtils.isEmail(mail)){
						getIntegerofMail(mail);
					}else {
						linear_activity_register_select2.setVisibility(View.GONE);
					}
				}
			}
		});
		// Password watcher: there is no server call. A non-empty password goes to encryptPassword,
		// which sets encrytingCodeRel only when its round trip succeeds; an empty field clears it.
		edittext_activity_resgister_password.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;
			private final int charMaxNum = 20;
			private boolean DEBUG = true;
			private CharSequence temp;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (DEBUG) {
					temp = s;
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (DEBUG) {
					editStart = edittext_activity_resgister_password.getSelectionStart();
					editEnd = edittext_activity_resgister_password.getSelectionEnd();
					if (temp.length() > charMaxNum) {
						Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
						s.delete(editStart - 1, editEnd);
					}
					String password = edittext_activity_resgister_password.getText().toString();
					if (password.length() <= 0){
						encrytingCodeRel = "";
						linear_activity_register_select3.setVisibility(View.GONE);
					}else {
						encryptPassword(password);
					}
				}
			}
		});
	}

	/**
	 * Posts the nickname to the existence-check URL; the reply's code is handled by message 101.
	 */
	private void getIntegerofName(final String nickname) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// 添加要传递的参数
		params.put("AppId",appid);
		params.put("AuthCode",authcode);
		params.put("NickName",nickname);
		Log.e("params:","**"+params.toString());
		httpClient.post(NetContants.PHONE_ExistsNickName_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String str1 = new String(responseBody);
						Log.e("**", "**str1:"+str1);
						// The reply is used only if the field still holds the nickname that was
						// sent. For example, typing "ab" then "abc" starts two requests, and the
						// late "ab" reply is dropped.
						if (nickname.equals(edittext_activity_resgister_user.getText().toString())) {
							parseJsonRawofName(str1);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						Log.e("err1**", "**"+statusCode);
					}
				});
	}

	/**
	 * Same flow as getIntegerofName for the account field, with the result going to message 102.
	 */
	private void getIntegerofMail(final String account) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// 添加要传递的参数
		params.put("AppId",appid);
		params.put("AuthCode",authcode);
		params.put("Account",account);
		Log.e("params:","**"+params.toString());
		httpClient.post(NetContants.PHONE_ExistsAccount_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String str2 = new String(responseBody);
						Log.e("**", "**str2:"+str2);
						// Drops replies for an account that no longer matches the field.
						if (account.equals(edittext_activity_resgister_mail.getText().toString())) {
							parseJsonRawofAccount(str2);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						Log.e("err2**", "**"+statusCode);
					}
				});
	}

	/**
	 * Sends the registration with the confirmed values, not the raw field text, so the account and
	 * nickname are the ones the server already checked and the password is the AES text.
	 */
	private void getPost() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// 添加要传递的参数
		params.put("AppId",appid);
		params.put("AuthCode",authcode);
		params.put("Account",mailRel);
		params.put("Password",encrytingCodeRel);
		params.put("NickName",nicknameRel);
		params.put("IPAddress",ipToLong);
		httpClient.post(NetContants.PHONE_Regregister_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String str = new String(responseBody);
						Log.e("**", "**"+str);
						parseJsonRawofRegister(str);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						Log.e("err**", "**"+statusCode);
						// A failed request only shows a network toast; the fields keep their
						// values, so the user can tap register again.
						Toast.makeText(getApplicationContext(),"请检查网络...",Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Reads the integer "code" from the JSON reply and passes it on as message 101. If the reply
	 * cannot be parsed, or "code" is missing or is not an Integer, the exception is logged and
	 * nothing is sent, so the panel keeps its last state.
	 */
	private void parseJsonRawofName(String response)
	{
		try {
			Map<String, Object> tempMap = JsonUtils.getMapObj(response);
			int messagecode = (int) tempMap.get("code");
			Log.e("***","**"+messagecode);
			Message mes = new Message();
			mes.what = 101;
			mes.obj = messagecode;
			handler.sendMessage(mes);
		} catch (Exception e) {
			Log.d("*****e.", e.toString());
		}
	}

	/**
	 * Same parsing as parseJsonRawofName, with the code sent as message 102.
	 */
	private void parseJsonRawofAccount(String response)
	{
		try {
			Map<String, Object> tempMap = JsonUtils.getMapObj(response);
			int messagecode = (int) tempMap.get("code");
			Log.e("***","**"+messagecode);
			Message mes = new Message();
			mes.what = 102;
			mes.obj = messagecode;
			handler.sendMessage(mes);
		} catch (Exception e) {
			Log.d("*****e.", e.toString());
		}
	}

	/**
	 * Code 0 means success: a toast is shown and message 105 is queued one second later to save
	 * the account and open the main screen. Any other code only asks the user to check the
	 * details.
	 */
	private void parseJsonRawofRegister(String response)
	{
		try {
			Map<String, Object> tempMap = JsonUtils.getMapObj(response);
			int messagecode = (int) tempMap.get("code");
			Log.e("***","**"+messagecode);
			if (messagecode == 0){
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(105, 1000);
			}else {
				Toast.makeText(this, "请保证信息填写正确", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.d("*****e.", e.toString());
		}
	}

	// MD5-hashes the password, then AES-encrypts it; kept only if decryption gives the hash back
	private void encryptPassword(String paswPulic) {
		// The hash of the typed text is what gets encrypted; the round trip compares the decrypted
		// text against this hash.
		String paswMD = MD5Utils.getMD5LITTLE(paswPulic);
		String originalText = paswMD;
		try {
			String encrytingCode = AESUtils.encrypt(originalText);// 加密
			String decryptingCode = AESUtils.decrypt(encrytingCode);// 解密
			if (decryptingCode.equals(paswMD)) {
				encrytingCodeRel = encrytingCode;
				linear_activity_register_select3.setVisibility(View.VISIBLE);
			}
		} catch (Exception e1) {
			// If encryption or decryption throws, encrytingCodeRel keeps its previous value and
			// the panel is not changed.
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// A single Intent is shared by the branches that start another screen.
		Intent intent = new Intent();
		switch (v.getId()){
			case R.id.image_activity_resgister_radio:// 使用条款和隐私条例的选择
				if (isSelRadio){
					image_activity_resgister_radio.setImageResource(R.drawable.choice);
					isSelRadio = false;
				}else {
					image_activity_resgister_radio.setImageResource(R.drawable.choiced);
					isSelRadio = true;
				}
				break;
			case R.id.text_acticity_resgister_radio:// 查看使用条款
				intent.setClass(ResgisterActivity.this, LanmefenSelfAlertActivity.class);
				startActivity(intent);
				break;
			case R.id.text_acticity_resgister_radio_1:// 查看隐私条例
				intent.setClass(ResgisterActivity.this, LanmefenServiceAlertActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_activity_resgister_resgister:// 注册btn
				// The keyboard is hidden only when some view has focus, because getCurrentFocus
				// can return null.
				if (getCurrentFocus() != null){
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// The checks run in order: network, then terms ticked, then all three confirmed
				// values present; each failure shows its own toast.
				if (netManagerUtils.isOpenNetwork()){
					if (isSelRadio){
						if (!StringUtils.isEmpty(nicknameRel) && !StringUtils.isEmpty(mailRel) && !StringUtils.isEmpty(encrytingCodeRel)){
							// The confirmed account picks the path: an email registers right away,
							// a phone number goes to GetMessageCodeActivity with the three values
							// as extras. If neither format matches, nothing happens.
							if (TestCodedataUtils.isEmail(mailRel)){// 邮箱注册
								getPost();
							}else if (TestCodedataUtils.isMobileNO(mailRel)){// 手机号注册
								intent.setClass(ResgisterActivity.this, GetMessageCodeActivity.class);
								intent.putExtra("nicknameRel",nicknameRel);
								intent.putExtra("phoneNum",mailRel);
								intent.putExtra("encrytingCodeRel",encrytingCodeRel);
								startActivity(intent);
							}
						}else {
							Toast.makeText(this,"请填写完整的注册信息",Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(this,"请同意使用条款和隐私条例",Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(this,"请检查网络...",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_activity_resgister_login:// 登陆btn
				finish();
				break;
		}
	}

	/**
	 * Created on the thread that builds the activity, so each case below can change views and
	 * fields directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 101:
					Log.e("**","101");
					// The object is the boxed int from parseJsonRawofName; it is unboxed here.
					int messagecode1 = (int)msg.obj;
					switch (messagecode1){
						// Only code 0 copies the nickname, read from the field as it is now, into
						// nicknameRel.
						case 0:
							linear_activity_register_select1.setVisibility(View.VISIBLE);
							nicknameRel = edittext_activity_resgister_user.getText().toString();
							Log.e("*****","**nicknameRel:"+nicknameRel);
							break;
						// Judging by the toast text, -5 means a bad nickname format and -6 means
						// the name is taken. The account check below uses these two codes the
						// other way round.
						case -5:
							linear_activity_register_select1.setVisibility(View.GONE);
							Toast.makeText(ResgisterActivity.this,"昵称格式非法，仅限字母、数字、中文，且长度位1-10位。1个汉字等于2位；1个字母或数字计为1位",Toast.LENGTH_SHORT).show();
							break;
						case -6:
							linear_activity_register_select1.setVisibility(View.GONE);
							Toast.makeText(ResgisterActivity.this,"该昵称已被注册",Toast.LENGTH_SHORT).show();
							break;
						default:
							linear_activity_register_select1.setVisibility(View.GONE);
							break;
					}
					break;
				case 102:
					Log.e("**","102");
					int messagecode2 = (int)msg.obj;
					switch (messagecode2){
						case 0:
							linear_activity_register_select2.setVisibility(View.VISIBLE);
							mailRel = edittext_activity_resgister_mail.getText().toString();
							break;
						case -5:
							linear_activity_register_select2.setVisibility(View.GONE);
							Toast.makeText(ResgisterActivity.this,"该账号已被注册",Toast.LENGTH_SHORT).show();
							break;
						case -6:
							linear_activity_register_select2.setVisibility(View.GONE);
							Toast.makeText(ResgisterActivity.this,"账号格式非法，请检查",Toast.LENGTH_SHORT).show();
							break;
						// Other account codes leave the panel and mailRel as they are.
						default:
							break;
					}
					break;
				case 105:
					Log.e("**","105");
					// Saves the registered account and encrypted password to preferences, and sets
					// isGotoLoginActivity to false before the main screen opens.
					PreferencesUtils.putString(MyApplication.applicationContext,"mailRel",mailRel);
					PreferencesUtils.putString(MyApplication.applicationContext,"encrytingCodeRel",encrytingCodeRel);
					PreferencesUtils.putBoolean(MyApplication.applicationContext,"isGotoLoginActivity",false);
					Intent intent = new Intent();
					intent.setClass(ResgisterActivity.this, MainActivity.class);
					startActivity(intent);
					break;
			}
		}
	};

}
