/*
 * Lets the user write a reply to one comment and post it, then hands a result back to the screen
 * that opened it. onCreate reads the stored account values and the position, INDEX and CommentId
 * extras, finds the views and wires the listeners, and a timer raises the soft keyboard half a
 * second later. A text watcher keeps contentRel in step with the box, and the toggle row flips
 * isAnonymous. The publish button sends both through getPost, and parseJsonRawofTargetInfos reads
 * the server's code to decide whether a success result goes back before the screen closes.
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
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;

import cz.msebera.android.httpclient.Header;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 回复评论activity
 */
public class ReplayCommentActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Used only to check isOpenNetwork before a reply is posted.
     */
    private NetManagerUtils netManager;

    private ImageView image_activity_back;
    private EditText edit_activity_replay;
    private TextView text_activity_public;

    private LinearLayout linear_activity_isselect;
    private ImageView image_activity_select;
    private TextView text_activity_select;

    /**
     * Mirrors the current text of the box, so emptying the box clears it.
     */
    private String contentRel = "";
    private int isAnonymous = 0;//0:显身 1:匿名
    /**
     * Counts taps on the anonymity row, and its parity picks the mode. For example, the third tap
     * makes it 3, and 3 % 2 = 1 selects anonymous.
     */
    private int clicknum = 0;
    /**
     * Read from preferences with a fixed default when nothing is stored, and sent as the IP
     * parameter.
     */
    private long ipToLong;
    private String appid, authcode, mailRel;
    private String commentId;
    private int position;
    private int index;
    /**
     * Created in initView only to delay the keyboard. onDestroy cancels it so a pending task does
     * not run after the screen is gone.
     */
    private Timer timer;

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replycomment);
        // Uses the application context rather than the activity.
        netManager = new NetManagerUtils(MyApplication.applicationContext);
        // Account values are read once here, so later changes to preferences are not seen by this
        // screen.
        getAccountOfUsered();

        Intent intent = getIntent();
        // Both default to 0 when missing. They are never sent to the server and are only echoed
        // back in the success result so the caller can find the row it opened.
        position = intent.getIntExtra("position", 0);
        index = intent.getIntExtra("INDEX", 0);
        commentId = getIntent().getStringExtra("CommentId");
        initView();
        initListener();
    }

    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    /**
     * Builds the form for one reply to commentId. Reply is always 0 and OP repeats the account. A
     * success passes the body to the parser, and a failure lets the user edit and retry.
     */
    private void getPost() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("Comment", commentId);
        params.put("Reply", 0);
        params.put("Content", contentRel);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        params.put("isAnonymous", isAnonymous);//0 显身 1匿名

        asyncHttpClient.post(NetContants.PHONE_Reply_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes with the platform default charset.
                String str1 = new String(responseBody);
                Log.e("**", "**str1:" + str1);
                parseJsonRawofTargetInfos(str1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("err1**", "**" + statusCode);
                // Publishing made the box non-focusable, so these lines re-enable typing after a
                // failed request.
                edit_activity_replay.setFocusable(true);
                edit_activity_replay.setFocusableInTouchMode(true);
                Toast.makeText(ReplayCommentActivity2.this, R.string.toast_http_16, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Code 0 sets RESULT_OK with isSuccess, position and INDEX, and any other code only shows a
     * message. The screen closes in both cases. If the code key is missing, unboxing null throws,
     * the catch only logs, and the screen stays open with the box still non-focusable.
     */
    private void parseJsonRawofTargetInfos(String jsonstr) {
        Log.e("***1", "开始解析ing" + jsonstr);
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(jsonstr);
            int messagecode = (Integer) mapObj.get("code");
            Log.e("***", "**messagecode:" + messagecode);
            if (messagecode == 0) {
                //成功
                Intent intent = new Intent();
                intent.putExtra("isSuccess", true);
                intent.putExtra("position", position);
                intent.putExtra("INDEX",index);
                // isSuccess lets the caller tell a post from the back button. The back button also
                // returns RESULT_OK, but with an intent that has no extras.
                setResult(RESULT_OK, intent);
            } else {
                //其他错误
                Toast.makeText(this, R.string.toast_http_16, Toast.LENGTH_SHORT).show();
            }
            this.finish();

        } catch (Exception e) {
            Log.e("*****e1:", e.toString());
        }
    }

    @Override
    public void initView() {
        image_activity_back = (ImageView) findViewById(R.id.image_activity_back);
        edit_activity_replay = (EditText) findViewById(R.id.edit_activity_replay);
        text_activity_public = (TextView) findViewById(R.id.text_activity_public);

        linear_activity_isselect = (LinearLayout) findViewById(R.id.linear_activity_isselect);
        image_activity_select = (ImageView) findViewById(R.id.image_activity_select);
        text_activity_select = (TextView) findViewById(R.id.text_activity_select);


        //延时弹出软键盘
        timer = new Timer();
        // The task runs on the Timer's own background thread after 500 ms, not on the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) edit_activity_replay.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_activity_replay, 0);
            }
        }, 500);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        image_activity_back.setOnClickListener(this);
        text_activity_public.setOnClickListener(this);
        linear_activity_isselect.setOnClickListener(this);

        edit_activity_replay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the box itself rather than s. Both hold the same text at this point.
                String content = edit_activity_replay.getText().toString();
                if (!StringUtils.isEmpty(content)) {
                    contentRel = content;
                } else {
                    contentRel = "";
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Drops focus and hides the keyboard before finishing. The result is RESULT_OK with an
            // empty intent, so the caller sees no isSuccess flag.
            case R.id.image_activity_back:
                //返回上一页
                edit_activity_replay.clearFocus();
                edit_activity_replay.setFocusable(false);
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获取输入法管理器
                imm.hideSoftInputFromWindow(edit_activity_replay.getWindowToken(), 0);
                setResult(RESULT_OK, intent);
                ReplayCommentActivity2.this.finish();
                break;
            case R.id.text_activity_public:
                //发布
                edit_activity_replay.clearFocus();
                // Stops typing while the reply is checked or in flight. Typing is restored on the
                // no-network branch and in onFailure.
                edit_activity_replay.setFocusable(false);
                //隐藏软键盘
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获取输入法管理器
                imm1.hideSoftInputFromWindow(edit_activity_replay.getWindowToken(), 0);
                // With nothing typed the screen just closes. No request is sent, no message is
                // shown, and no result is set. With no network a message is shown and the screen
                // stays open.
                if (StringUtils.isEmpty(contentRel)) {
                    ReplayCommentActivity2.this.finish();
                } else if (!netManager.isOpenNetwork()) {
                    edit_activity_replay.setFocusable(true);
                    edit_activity_replay.setFocusableInTouchMode(true);
                    Toast.makeText(this, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                } else {
                    getPost();
                }
                break;
            case R.id.linear_activity_isselect:
                // Each tap alternates the mode, starting from shown (0) with clicknum at 0.
                clicknum++;
                Log.e("qsy", "clicknum:" + clicknum);
                //匿名 和 显身 的切换
                if (clicknum % 2 == 0) {
                    //显身
                    isAnonymous = 0;
                    image_activity_select.setImageResource(R.drawable.shape);
                    text_activity_select.setText(R.string.activity_open);
                } else {
                    //匿名
                    isAnonymous = 1;
                    image_activity_select.setImageResource(R.drawable.privacy);
                    text_activity_select.setText(R.string.activity_anonymity);
                }
                break;
        }
    }

}
