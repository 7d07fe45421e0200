/*
 * Lets the user write a reply to a comment, posts it with the stored credentials and reports the
 * outcome to the caller through setResult. onCreate reads the credentials and the CommentId and
 * ReplyId extras, then builds the views and listeners. A TextWatcher mirrors the edit box into
 * contentRel, which getPost sends. The anonymity row switches isAnonymous between 0 and 1 on
 * alternate clicks. A Timer opens the soft keyboard shortly after start and is cancelled in
 * onDestroy.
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
 * 发表评论
 */
public class ReplayCommentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView image_activity_back;
    private EditText edit_activity_replay;
    private TextView text_activity_public;
    private LinearLayout linear_activity_isselect;
    private ImageView image_activity_select;
    private TextView text_activity_select;

    // 网络
    private String appid;
    private String authcode;
    private String mailRel;

    /**
     * Updated on every text change; publish reads this field, not the EditText.
     */
    private String contentRel = "";// 评论内容
    private int isAnonymous = 0;// 0公开，1匿名
    private String commentId;//评论ID
    private int replyId;// 0表示回复评论，评论ID表示回复别人评论
    /**
     * Counts clicks on the anonymity row. Odd counts mean anonymous and even counts mean public.
     */
    private int clicknum = 0;
    private long ipToLong;

    private NetManagerUtils netManager;
    /**
     * Created in initView and cancelled in onDestroy, so its thread ends with the activity.
     */
    private Timer timer;

    @Override
    protected void onDestroy() {
        // Setting the field to null makes a repeated onDestroy skip the cancel.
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
        netManager = new NetManagerUtils(MyApplication.applicationContext);

        getAccountOfUsered();
        Intent intent = getIntent();
        // The extra key is "CommentId". If the caller omits it, commentId is null and is sent as
        // such. A missing "ReplyId" gives 0.
        this.commentId = intent.getStringExtra("CommentId");
        replyId = intent.getIntExtra("ReplyId", 0);

        initView();
        initListener();
    }

    // 获取用户信息
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    // 评论
    private void getPost() {
        // Sends the current contentRel and isAnonymous, with commentId as "Comment" and replyId as
        // "Reply". mailRel is sent as both Account and OP.
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("Comment", commentId);
        params.put("Reply", replyId);
        params.put("Content", contentRel);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        params.put("isAnonymous", isAnonymous);
        asyncHttpClient.post(NetContants.PHONE_Reply_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset before parsing.
                String response = new String(responseBody);
                Log.e("**", "**str1:" + response);
                parseJsonRawofTargetInfos(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure is logged and reported. The screen and the typed text remain,
                // so the user can press publish again.
                Log.e("err1**", "**" + statusCode);
                // Publish made the edit box non-focusable, so focus is restored here to let the
                // user edit and retry.
                edit_activity_replay.setFocusable(true);
                edit_activity_replay.setFocusableInTouchMode(true);
                Toast.makeText(ReplayCommentActivity.this, R.string.toast_http_16, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A code of 0 sets RESULT_OK with the "isSuccess" extra set to true. Any other code shows a
     * toast and still finishes without setResult, so the caller gets RESULT_CANCELED. A parse
     * exception is only logged, and the screen stays open.
     */
    private void parseJsonRawofTargetInfos(String response) {
        Log.e("***1", "开始解析ing" + response);
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            int messagecode = (Integer) mapObj.get("code");
            Log.e("***", "**messagecode:" + messagecode);
            if (messagecode == 0) {
                Intent intent = new Intent();
                intent.putExtra("isSuccess", true);
                setResult(RESULT_OK, intent);
            } else {
                Toast.makeText(this, R.string.toast_http_16, Toast.LENGTH_SHORT).show();
            }
            finish();

        } catch (Exception e1) {
            Log.e("*****e1:", e1.toString());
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
        // 获取光标管理器,并弹出软键盘
        timer = new Timer();
        // Runs once after 500 ms on the timer's own thread, giving the layout time to attach
        // before the keyboard is requested.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edit_activity_replay.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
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

            // The whole text is re-read after each edit. Whatever StringUtils.isEmpty treats as
            // empty is stored as "", so publish then closes without sending.
            @Override
            public void afterTextChanged(Editable s) {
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
        // Only the back case uses this empty intent. Back therefore returns RESULT_OK without
        // "isSuccess", which sets it apart from a successful post.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.image_activity_back:
                // The keyboard is hidden and the box made non-focusable before leaving, so the
                // keyboard does not reopen during finish.
                edit_activity_replay.clearFocus();
                edit_activity_replay.setFocusable(false);
                // 得到InputMethodManager的实例
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(edit_activity_replay.getWindowToken(), 0);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.text_activity_public:
                // The same keyboard teardown runs before sending. The offline and failure paths
                // make the box focusable again.
                edit_activity_replay.clearFocus();
                edit_activity_replay.setFocusable(false);
                // 得到InputMethodManager的实例
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm1.hideSoftInputFromWindow(edit_activity_replay.getWindowToken(), 0);

                // Empty content closes the screen without a request and without setResult, so the
                // caller receives RESULT_CANCELED. With no network a message is shown and the
                // screen stays open.
                if (StringUtils.isEmpty(contentRel)) {
                    finish();
                } else if (!netManager.isOpenNetwork()) {
                    edit_activity_replay.setFocusable(true);
                    edit_activity_replay.setFocusableInTouchMode(true);
                    Toast.makeText(this, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                } else {
                    getPost();
                }
                break;
            case R.id.linear_activity_isselect:
                clicknum++;
                Log.e("qsy", "clicknum:" + clicknum);
                // Example: the first click makes clicknum 1, so the post is anonymous with the
                // privacy icon. The second click makes it 2, which returns to public.
                if (clicknum % 2 == 0) {
                    isAnonymous = 0;
                    image_activity_select.setImageResource(R.drawable.shape);
                    text_activity_select.setText(R.string.activity_open);
                } else {
                    isAnonymous = 1;
                    image_activity_select.setImageResource(R.drawable.privacy);
                    text_activity_select.setText(R.string.activity_anonymity);
                }
                break;
            default:
                break;

        }

    }
}
