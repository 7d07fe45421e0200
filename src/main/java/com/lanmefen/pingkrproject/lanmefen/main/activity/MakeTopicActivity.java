/*
 * Drives a screen for composing and publishing a topic: a name, a one-to-five rating, a memo with
 * embedded topic objects, up to nine photos or one video, an anonymity switch and an optional
 * place. On publish, each selected photo is checked by extension, passed through GizpImageUtils
 * and Luban compression, gzipped, hex-encoded and AES-encrypted into listPhototrans. Once every
 * photo has an entry, makeTopic either posts the topic directly or, for a video, fetches an upload
 * key, uploads the file through UploadManager and then posts with the returned link. Form state
 * lives in fields that text watchers, the rating callback, activity results and a local broadcast
 * fill in, and the request reads them when it is built. showWaitDialog must run before the publish
 * chain, which dismisses waitDialog when it stops.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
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
import com.lanmefen.pingkrproject.common.utils.GetTypeByHeadUtils;
import com.lanmefen.pingkrproject.common.utils.GizpImageUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.AESUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.main.REditView.MyTopic;
import com.lanmefen.pingkrproject.lanmefen.main.REditView.REditText;
import com.lanmefen.pingkrproject.lanmefen.main.REditView.RObject;
import com.lanmefen.pingkrproject.lanmefen.main.activity.gaodeService.SearchTextAddressActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.videoPlay.VideoPlayerActivity;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.MakeTopicGridAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.otherview.FiveHeartPictureView;
import com.lanmefen.pingkrproject.lanmefen.main.otherview.LineBreakLayout;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.VideoAttr;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.VideoUploadTask;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as its own click listener, as the LineBreakLayout callback target for label clicks and the
 * over-five alert, and as the rank listener of the heart rating view; initListener wires all
 * three.
 */
public class MakeTopicActivity extends BaseActivity implements View.OnClickListener,
        LineBreakLayout.OnItemViewClickLisenter,//新标签添加完毕点击监听
        FiveHeartPictureView.RankListener {
    private ImageView image_activity_back;
    private TextView text_activity_public;
    private ImageView image_activity_loc;

    private EditText edit_activity_name;
    private TextView text_activity_tag;
    private LinearLayout linear_activity_score;
    private TextView text_activity_score;
    private FiveHeartPictureView newfiveHeartView;
    private LineBreakLayout lineBreakLayout;

    private REditText edit_activity_memo;
    private HorizontalScrollView scrollView_activity;
    private ImageButton image_activity_video;
    private GridView gridView;
    private MakeTopicGridAdapter makeTopicGridAdapter;
    private ImageView image_item_photo0;

    private LinearLayout linear_activity_isselect;
    private ImageView image_activity_select;
    private TextView text_activity_select;

    private LinearLayout linear_activity_photo, linear_activity_video;

    /**
     * Checked on publish; with no open network nothing is uploaded and only a toast is shown.
     */
    private NetManagerUtils netManager;
    /**
     * Created anew by each showWaitDialog call; makeTopic, the photo steps and the upload
     * callbacks dismiss it, so they assume a publish has already created it.
     */
    private AlertDialog waitDialog;

    /**
     * Mirrors the topic name field; an empty value means no name, which makes makeTopic refuse to
     * publish.
     */
    private String topicRel = "";
    /**
     * Set by onRank to a value from 1 to 5; 0 means no rating was chosen and blocks publishing.
     */
    private int score = 0;
    /**
     * 0 sends a photo topic; 1 makes makeTopic fetch a video key and upload the video first. Only
     * onActivityResult sets it.
     */
    private int isVideo = 0;
    private String memoRel = "";
    /**
     * Holds the last encrypted photo string produced in compressWithLs.
     */
    private String transPhoto = null;
    /**
     * After a recording it also holds the video screenshot path, so the screenshot is encrypted
     * and sent as a related picture too.
     */
    private List<String> listPhotoPathRel = new ArrayList<>();//已选图片的本地路径
    /**
     * Encrypted photo strings, appended as each compression finishes, so their order follows
     * completion, not selection; when its size reaches the size of listPhotoPathRel, makeTopic
     * runs.
     */
    private List<String> listPhototrans = new ArrayList<>();
    /**
     * Topic texts taken from the memo, rebuilt on each publish by getTopicsData and sent as
     * topicList.
     */
    private List<String> topicList = new ArrayList<>();

    /**
     * Reset to empty at each makeTopic call and sent as TopicDesc.
     */
    private String topicDesc = "";
    /**
     * Only its parity matters: an odd count sets isAnonymous to 1, an even count sets it back to
     * 0.
     */
    private int clicknum = 0;//用于判断匿名是开启状态还是未开启
    private int isAnonymous = 0;
    /**
     * Labels shown in lineBreakLayout: cleared whenever the topic name changes, refilled by
     * getTagList and prepended to by makeLableDialog.
     */
    private List<String> lable = new ArrayList<>();

    /**
     * Local path of the recorded video; the photo button resets it along with the link and
     * screenshot, and the video button passes it to the player.
     */
    private String videoUri = "";
    /**
     * Filled from the upload result and sent with the topic; stays empty for photo topics.
     */
    private String videoLink = "";
    private String videoScreenshot = "";

    /**
     * Account values read from preferences once in onCreate and sent with each request.
     */
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;

    /**
     * Last path segment of videoUri, used as the remote name under the bucket root.
     */
    private String videoSaveName;
    private String qCloudappid = null;
    private String bucket = null;
    private String persistenceId = null;


    /**
     * Built once in initQcloudVideo for video files; upLoadVideo hands it each task.
     */
    private UploadManager mFileUploadManager = null;
    private VideoUploadTask videoUploadTask = null;
    /**
     * Upload success is posted here so that videoLink is set and the topic request starts on the
     * main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    //高德定位的几个相关字段
    private String topicName = null;
    /**
     * Filled from the location result; when no topicName comes back, city plus title becomes the
     * topic name.
     */
    private String city = null;
    private String title = null;

    /**
     * Place sent with the topic; empty until the location screen returns, and null if it returns
     * without these extras.
     */
    private String AddressName = "";
    private String Longitude = "";
    private String Latitude = "";

    /**
     * Registered in initBroadcastListener and unregistered in onDestroy.
     */
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makealltopic);
        //软键盘默认隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //网络管理
        netManager = new NetManagerUtils(getBaseContext());
        // Account values are loaded before any view or request can use them.
        getAccountOfUsered();
        // Views must exist before the listeners and the broadcast receiver, which touch the grid
        // and its adapter.
        initView();
        initListener();
        initBroadcastListener();
        //Q云视频的信息初始化
        initQcloudVideo();
        //如果有话题名称传来就设值
        String topicname = getIntent().getStringExtra("topicName");
        // setText fires the name watcher, so topicRel is filled as if the name had been typed.
        if (!StringUtils.isEmpty(topicname)) edit_activity_name.setText(topicname);
    }

    @Override
    public void initView() {
        image_activity_back = (ImageView) findViewById(R.id.image_activity_back);
        text_activity_public = (TextView) findViewById(R.id.text_activity_public);
        image_activity_loc = (ImageView) findViewById(R.id.image_activity_loc);
        edit_activity_name = (EditText) findViewById(R.id.edit_activity_name);//获取焦点
        edit_activity_name.setFocusable(true);
        edit_activity_name.requestFocus();
        edit_activity_name.setFocusableInTouchMode(true);
        text_activity_tag = (TextView) findViewById(R.id.text_activity_tag);
        linear_activity_score = (LinearLayout) findViewById(R.id.linear_activity_score);
        newfiveHeartView = (FiveHeartPictureView) findViewById(R.id.newfiveHeartView);
        text_activity_score = (TextView) findViewById(R.id.text_activity_score);
        lineBreakLayout = (LineBreakLayout) findViewById(R.id.lineBreakLayout);
        edit_activity_memo = (REditText) findViewById(R.id.edit_activity_memo);
        scrollView_activity = (HorizontalScrollView) findViewById(R.id.scrollView_activity);
        image_activity_video = (ImageButton) findViewById(R.id.image_activity_video);
        gridView = (GridView) findViewById(R.id.grid);
        // The grid starts with zero columns and zero width until photos arrive.
        setGridView(0);//设置GRIDLVIEW
        // Later selection changes edit listPhotoPathRel and then call notifyDataSetChanged on this
        // adapter.
        makeTopicGridAdapter = new MakeTopicGridAdapter(this, listPhotoPathRel, true);
        gridView.setAdapter(makeTopicGridAdapter);
        image_item_photo0 = (ImageView) findViewById(R.id.image_item_photo0);
        linear_activity_isselect = (LinearLayout) findViewById(R.id.linear_activity_isselect);
        image_activity_select = (ImageView) findViewById(R.id.image_activity_select);
        text_activity_select = (TextView) findViewById(R.id.text_activity_select);
        linear_activity_photo = (LinearLayout) findViewById(R.id.linear_activity_photo);
        linear_activity_video = (LinearLayout) findViewById(R.id.linear_activity_video);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        image_activity_back.setOnClickListener(this);
        text_activity_public.setOnClickListener(this);
        image_activity_loc.setOnClickListener(this);
        text_activity_tag.setOnClickListener(this);
        linear_activity_score.setOnClickListener(this);
        text_activity_score.setOnClickListener(this);
        image_item_photo0.setOnClickListener(this);
        image_activity_video.setOnClickListener(this);
        linear_activity_isselect.setOnClickListener(this);
        linear_activity_photo.setOnClickListener(this);
        linear_activity_video.setOnClickListener(this);

        edit_activity_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the name drops the labels loaded so far.
                lable.clear();
                String topic = edit_activity_name.getText().toString();
                if (!StringUtils.isEmpty(topic)) {
                    topicRel = topic;
                } else {
                    // Clearing the name empties topicRel and shows a toast at once, so makeTopic
                    // will refuse it.
                    topicRel = "";
                    Toast.makeText(MakeTopicActivity.this, R.string.toast_http_7, Toast.LENGTH_SHORT).show();
                }
            }
        });

        edit_activity_memo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // memoRel tracks the memo text; getTopicsData reads the field itself to find the
                // embedded topics.
                String memo = edit_activity_memo.getText().toString();
                if (!StringUtils.isEmpty(memo)) {
                    memoRel = memo;
                } else memoRel = "";

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击事件
                // Opens the viewer at the tapped photo with all local paths; the cast holds
                // because the field is created as an ArrayList.
                Intent intent = new Intent(MakeTopicActivity.this, ShowPhotosOfNativeActivity.class);
                intent.putExtra("allPages", listPhotoPathRel.size());
                intent.putExtra("currentPage", position);
                intent.putStringArrayListExtra("pictureUrlList", (ArrayList<String>) listPhotoPathRel);
                startActivity(intent);
            }
        });
        //标签监听
        lineBreakLayout.setOnItemViewClickListener(this);
        //分数点击监听
        newfiveHeartView.setmRankListener(this);
    }

    //新加标签按钮的点击回调，传回被点击的view
    @Override
    public void onItemViewClick(View view) {
        Log.e("**********", "新加标签按钮完成回调监听，回调了view");
    }

    //超过5个点击事件监听
    @Override
    public void moreAlertClick() {
        Log.e("**********", "新加标签超过5个完成回调监听");
        Toast.makeText(MakeTopicActivity.this, R.string.toast_http_9, Toast.LENGTH_SHORT).show();
    }

    //点击图片的位置返回
    @Override
    public void onRank(int rank) {
        Log.e("**********", "选择位置完成回调监听,回调了分数");
        // Ranks map onto the level strings in reverse: rank 1 shows the level 5 text and rank 5
        // the level 1 text. Any other value, such as 0, resets score to 0, which makeTopic treats
        // as unrated.
        switch (rank) {
            case 1:
                score = 1;
                text_activity_score.setText(R.string.activity_pie_level_5);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginBackGround9));
                break;
            case 2:
                score = 2;
                text_activity_score.setText(R.string.activity_pie_level_4);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginBackGround8));
                break;
            case 3:
                score = 3;
                text_activity_score.setText(R.string.activity_pie_level_3);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginBackGround7));
                break;
            case 4:
                score = 4;
                text_activity_score.setText(R.string.activity_pie_level_2);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginText3));
                break;
            case 5:
                score = 5;
                text_activity_score.setText(R.string.activity_pie_level_1);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginBackGround13));
                break;
            default:
                score = 0;
                text_activity_score.setText(R.string.activity_pie_level_0);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginBackGround1));
                break;
        }
    }

    //关闭发布该话题,来源于地图的返回按钮
    private void CloseMake() {
        // The keyboard is hidden only when the focused view still has a window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
        Intent intent = new Intent();
        intent.putExtra("isGotoFirstFragment", false);
        // -1 equals RESULT_OK, so the caller sees a normal result whose isGotoFirstFragment extra
        // is false, the same as after the back button.
        setResult(-1, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the branches that navigate or set a result.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.image_activity_back://返回
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
                intent.putExtra("isGotoFirstFragment", false);
                setResult(-1, intent);
                finish();
                break;
            case R.id.text_activity_public://发布，异步线程去完成
                // Topic objects are gathered only when the memo is non-empty; otherwise topicList
                // stays cleared.
                topicList.clear();
                if (!StringUtils.isEmpty(memoRel)) getTopicsData();
                // Encrypted results from an earlier attempt are dropped so that the count check in
                // compressWithLs starts from zero.
                listPhototrans.clear();
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (netManager.isOpenNetwork()) {
                    //转圈圈
                    showWaitDialog();
                    //先判断有无图片上传
                    if (listPhotoPathRel.size() > 0) {
                        // Each savePhoto call finishes asynchronously; with three photos,
                        // makeTopic runs from compressWithLs only after the third successful
                        // compression, not from here.
                        for (int i = 0; i < listPhotoPathRel.size(); i++) savePhoto(listPhotoPathRel.get(i));
                    } else {
                        // With no photos the topic is published at once with an empty
                        // RelatedPicture list.
                        listPhototrans.clear();
                        makeTopic();
                    }
                } else {
                    Toast.makeText(MakeTopicActivity.this, R.string.net_text_alert_1_1, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_activity_loc://定位
                intent.setClass(MakeTopicActivity.this, SearchTextAddressActivity.class);
                intent.putExtra("btnactloc", true);
                // Request code 3 is handled in onActivityResult as the location result.
                startActivityForResult(intent, 3);
                break;
            case R.id.image_item_photo0://加号，可以获取图片
                int size0 = listPhotoPathRel.size();
                // Asks only for the slots left up to nine; with four photos already selected, the
                // picker allows five.
                getImageFromAlbum(9 - size0);
                break;
            case R.id.image_activity_video://点击事件
                intent.setClass(MakeTopicActivity.this, VideoPlayerActivity.class);
                intent.putExtra("path", videoUri);
                startActivity(intent);
                break;
            case R.id.linear_activity_isselect://点击匿名还是开启
                // The first tap makes clicknum 1 and turns anonymity on; the second makes it 2 and
                // turns anonymity off.
                clicknum++;
                Log.e("qsy", "clicknum:" + clicknum);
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
            case R.id.linear_activity_photo://点击事件
                // Switching to photos discards the current photos and any video state before the
                // picker opens, so size1 is 0 and nine photos can be chosen.
                listPhotoPathRel.clear();
                setGridView(0);
                videoUri = "";
                videoLink = "";
                videoScreenshot = "";
                scrollView_activity.setVisibility(View.VISIBLE);
                image_activity_video.setVisibility(View.GONE);
                int size1 = listPhotoPathRel.size();
                getImageFromAlbum(9 - size1);
                break;
            case R.id.linear_activity_video://点击事件
                // The video option only shows a toast.
                Toast.makeText(MakeTopicActivity.this, R.string.toast_http_24, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    //获取用户相关信息信息
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // A stored default is used when no IP value has been saved.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    //话题名和分数都有效时发布话题
    private void makeTopic() {
        topicDesc = "";
        // Both a name and a rating are required; otherwise the dialog from showWaitDialog is
        // closed with a toast. For a video, RelatedPicture already holds the encrypted screenshot
        // when the key request starts.
        if (!StringUtils.isEmpty(topicRel) && score != 0) {
            if (isVideo == 0) {
                Log.e("qsy", "开始图片上传");
                getPostOfTopic();
            } else {
                Log.e("qsy", "开始微视频上传");
                getUploadImageSignRel();//上传视频
            }
        } else {
            waitDialog.dismiss();
            Toast.makeText(MakeTopicActivity.this, R.string.toast_http_8, Toast.LENGTH_SHORT).show();
        }
    }

    private void initQcloudVideo() {
        // Sets the bucket and the resume id and creates the manager that upLoadVideo queues tasks
        // on.
        qCloudappid = "YOUR_QCLOUD_APPID";
        bucket = "lanmefen";
        persistenceId = "pingkrvideoID";//自定义,用于断点续传
        mFileUploadManager = new UploadManager(MakeTopicActivity.this,
                qCloudappid, Const.FileType.Video, persistenceId);
    }

    //获取标签列表
    private void getTagList(String topic) {
        Log.e("qsy", "gettaglist");

        // Posts the topic with the account values. On code 0, each entry's Explain becomes a
        // label, a fixed add entry is appended, and lineBreakLayout is shown.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("IP", ipToLong);
        params.put("Topic", topic);
        params.put("OP", mailRel);

        asyncHttpClient.post(NetContants.PHONE_GetTagList_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseText = new String(responseBody);
                try {
                    Map<String, Object> mapObj = JsonUtils.getMapObj(responseText);
                    // The cast needs code to be an Integer; any parse or cast failure is only
                    // logged.
                    int messagecode = (int) mapObj.get("code");
                    if (messagecode == 0) {
                        List<Map<String, Object>> tag_data = JsonUtils.getListMap(mapObj.get("data").toString());
                        for (int i = 0; i < tag_data.size(); i++) {
                            Log.e("**********Explain", tag_data.get(i).get("Explain").toString());//标签说明
                            lable.add(tag_data.get(i).get("Explain").toString());
                        }
                        // Appended after the server labels so that it stays the last chip.
                        lable.add("+ 新标签");
                        lineBreakLayout.setLables(lable, false);
                        lineBreakLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(MakeTopicActivity.this, mapObj.get("message").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("*****e.", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MakeTopicActivity.this, R.string.toast_http_10, Toast.LENGTH_SHORT).show();
                Log.e("**", "**获取标签列表是否存在失败");
            }
        });
    }

    //提交要发布的话题
    private void getPostOfTopic() {
        Log.e("qsy", "getPostOfTopic");

        // Sends the whole form state as one POST; RelatedPicture carries the encrypted photo
        // strings, and videoLink is empty for photo topics.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("PubUser", mailRel);
        params.put("Topic", topicRel);
        params.put("TopicDesc", topicDesc);
        params.put("score", score);
        params.put("memo", memoRel);
        params.put("IP", ipToLong);
        params.put("OP", mailRel);
        params.put("isVideo", isVideo);
        params.put("videoLink", videoLink);
        params.put("RelatedPicture", listPhototrans);
        params.put("isAnonymous", isAnonymous);
        params.put("AddressName", AddressName);
        params.put("Longitude", Longitude);
        params.put("Latitude", Latitude);
        params.put("topicList", topicList);
        asyncHttpClient.post(NetContants.PHONE_Topic_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                final String responseText = new String(responseBody);
                Log.e("**", "**" + responseText);

                // Closed before parsing, so every server answer, errors included, stops the
                // spinner.
                waitDialog.dismiss();

                parseJsonRawofPublishTopic(responseText);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("PublicError:", statusCode + "");
                waitDialog.dismiss();
                Toast.makeText(MakeTopicActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //解析发布话题的返回结果
    private void parseJsonRawofPublishTopic(String response) {
        Log.e("***", "开始解析ing" + response);
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            // Needs code to be an Integer and message to be present; otherwise the exception goes
            // to the catch below.
            int messagecode = (int) mapObj.get("code");
            String message = mapObj.get("message").toString();
            Log.e("***", "**" + messagecode);
            // Code 0 returns to the caller with isGotoFirstFragment true. Codes -9 and -19 show
            // the server message. Any other code shows the server message, a parse exception
            // shows a publish error, and the screen stays open.
            if (messagecode == 0) {//进首页
                Intent intent = new Intent();
                intent.putExtra("isGotoFirstFragment", true);
                setResult(RESULT_OK, intent);
                finish();
            } else if (messagecode == -9) {
                Toast.makeText(MakeTopicActivity.this, message, Toast.LENGTH_SHORT).show();
            } else if (messagecode == -19) {
                Toast.makeText(MakeTopicActivity.this, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MakeTopicActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e1) {
            Log.d("*****e.", e1.toString());
            Toast.makeText(MakeTopicActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
        }
    }

    //获取视频上传签名
    private void getUploadImageSignRel() {
        // Requests an upload key for type 1 with an empty File field; the key goes to upLoadVideo
        // with overwrite on.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("type", 1);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        params.put("File", "");
        asyncHttpClient.post("https://apitest.example/Attention/GetVideoKey", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseText = new String(responseBody);
                try {
                    Map<String, Object> mapObj = JsonUtils.getMapObj(responseText);
                    String sign = mapObj.get("key").toString();
                    // The video upload starts only when the response has a non-empty "key".
                    // Otherwise the wait dialog is closed with an error.
                    if (!StringUtils.isEmpty(sign)) upLoadVideo(true, sign);
                    else {
                        waitDialog.dismiss();
                        Toast.makeText(MakeTopicActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    waitDialog.dismiss();
                    Toast.makeText(MakeTopicActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // If the key service can't be reached, the dialog is closed without a toast.
                waitDialog.dismiss();
                Log.e("qsy", "腾讯微视频获取签名失败");
            }
        });
    }

    public void upLoadVideo(boolean to_over_write, String sign) {//true是否覆盖
        if (videoUri == null) videoUri = "/storage/emulated/0/示例/1487393821060.mp4";
        VideoAttr videoAttr = new VideoAttr();
        videoAttr.isCheck = false;
        videoAttr.title = "示例android";
        videoAttr.desc = "cos-video-desc" + videoUri;
        //截取文件名称
        String[] strTemp = videoUri.split("[/]");
        videoSaveName = strTemp[strTemp.length - 1];
        videoUploadTask = new VideoUploadTask(qCloudappid, qCloudappid,
                qCloudappid, qCloudappid, videoAttr, to_over_write, null);
        // The task takes the bucket, the local file, the remote path and the attributes; the
        // listener drives the rest of the flow.
        videoUploadTask = new VideoUploadTask(bucket, videoUri,
                "/" + videoSaveName, "", videoAttr, to_over_write,
                new IUploadTaskListener() {
                    @Override
                    public void onUploadSucceed(final FileInfo result) {
                        // The result is handed to the main looper before videoLink is set and the
                        // topic request starts.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("qsy", "上传腾讯云结果:成功");
                                Log.e("qsy", "" + Html.fromHtml("<u>" + result.url + "</u>"));
                                // Html.fromHtml strips the underline tags, so converting to a
                                // string leaves the plain url text.
                                videoLink = "" + Html.fromHtml("<u>" + result.url + "</u>");
                                // The topic is posted only when the link is non-empty.
                                if (!StringUtils.isEmpty(videoLink)) getPostOfTopic();
                            }
                        });
                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState state) {
                    }

                    @Override
                    public void onUploadProgress(long totalSize, long sendSize) {
                        // 100*sendSize is computed as a long, then divided as a float: 512 of 2048
                        // bytes gives 25. A zero totalSize gives infinity or NaN, which the cast
                        // turns into Long.MAX_VALUE or 0.
                        long progress = (long) (100 * sendSize / (1.0f * totalSize));
                        Log.e("qsy", "上传进度: " + progress + "%");
                    }

                    @Override
                    public void onUploadFailed(final int errorCode, final String errorMsg) {
                        waitDialog.dismiss();
                        Log.e("qsy", "上传腾讯云结果:失败! ret:" + errorCode + " msg:" + errorMsg);
                    }
                });
        // The key from getUploadImageSignRel authorizes the task before it is queued.
        videoUploadTask.setAuth(sign);
        mFileUploadManager.upload(videoUploadTask);
    }

    //获取系统返回其他intent
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {//相册返回
            if (resultCode == RESULT_OK) {
                // Picker paths are added to those already chosen; the plus button hides once nine
                // or more are held.
                List<String> listPhotoPath1 = data.getStringArrayListExtra("select_result");//接收多个
                if (listPhotoPath1.size() != 0) {
                    listPhotoPathRel.addAll(listPhotoPath1);
                    setGridView(listPhotoPathRel.size());
                    makeTopicGridAdapter.notifyDataSetChanged();
                    if (listPhotoPathRel.size() >= 9) {
                        image_item_photo0.setVisibility(View.GONE);
                    } else {
                        image_item_photo0.setVisibility(View.VISIBLE);
                    }
                }
                // Coming back from the photo picker always makes the post a photo topic.
                isVideo = 0;
            } else {
                // A cancelled picker hides the photo strip.
                scrollView_activity.setVisibility(View.GONE);
                isVideo = 0;
            }
        } else if (requestCode == 2) {//视频录制或相册拉取返回
            if (resultCode == RESULT_OK) {
                // The recorded path and the screenshot arrive as extras; the screenshot joins
                // listPhotoPathRel so that it is encrypted on publish.
                videoUri = data.getStringExtra("video_uri");
                Log.e("qsy,videoUri", videoUri);
                saveVideoToGallery();
                videoScreenshot = data.getStringExtra("video_screenshot");//视频截图的本地路径
                Log.e("qsy,videoScreenshot", videoScreenshot);
                listPhotoPathRel.add(videoScreenshot);
                // The decoded screenshot becomes the video button background and is rewritten to
                // disk as a JPEG.
                Bitmap bitmap = BitmapFactory.decodeFile(videoScreenshot);
                @SuppressWarnings("deprecation")
                Drawable drawable = new BitmapDrawable(bitmap);
                image_activity_video.setBackground(drawable);
                saveImageToGallery(getBaseContext(), bitmap);//截图保存到相册一份
                isVideo = 1;
            } else {
                isVideo = 0;
                image_activity_video.setVisibility(View.GONE);
            }
        } else if (requestCode == 3) {//定位返回
            if (resultCode == RESULT_OK) {
                topicName = data.getStringExtra("topicName");
                city = data.getStringExtra("city");
                title = data.getStringExtra("title");

                AddressName = data.getStringExtra("AddressName");
                Longitude = data.getStringExtra("Longitude");
                Latitude = data.getStringExtra("Latitude");
                // A returned topicName takes priority; otherwise city and title are joined and the
                // cursor goes after them, so a 3-character city and a 5-character title put it at
                // 8.
                if (topicName != null) edit_activity_name.setText(topicName);
                else if (title != null) {
                    //EditText要显示在光标上
                    edit_activity_name.setText(city + title); // 设置新的地址
                    edit_activity_name.setSelection(city.length() + title.length()); // 将光标移到末尾
                }
                Log.e("qsy", "AddressName:" + AddressName + " Longitude:" + Longitude + " Latitude:" + Latitude);
            } else if (resultCode == 2) {//关闭按钮，关闭发布新鲜事界面
                CloseMake();
            }
        }
    }

    //拉取相册
    protected void getImageFromAlbum(int photoSize) {
        // Opens the multi-image picker for request code 1, showing the camera tile, capping the
        // selection at photoSize, and using select mode 1.
        Intent intent = new Intent(MakeTopicActivity.this, MultiImageSelectorActivity.class);
        //是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        //最大可选择图片数量
        intent.putExtra("max_select_count", photoSize);
        //选择模式
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 1);
    }

    //添加GridView图片视图
    private void setGridView(int position) {
        DisplayMetrics dm;
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int allWidth;
        int itemWidth;
        // Sizes the grid as a single row: with density 2.0 and 3 photos the width is 94*3*2 = 564
        // px, each column is 180 px and there are 3 columns. An argument of 0 gives zero width and
        // zero columns.
        allWidth = (int) (94 * position * density);
        itemWidth = (int) (90 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(3);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(position);
    }

    //添加图片的接收
    private void initBroadcastListener() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
        //注册接收到action的receiver
        IntentFilter IntentFilter = new IntentFilter();
        IntentFilter.addAction("android.intent.action.SHOW_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Replaces the whole selection with the list in the broadcast; if the extra is
                // missing, the selection is left empty.
                listPhotoPathRel.clear();
                List<String> listPhotoPath2 = intent.getStringArrayListExtra("pictureurllisted");
                if (listPhotoPath2 != null) {
                    listPhotoPathRel.addAll(listPhotoPath2);
                }
                // The grid and the plus button are then resized the same way as after the picker.
                setGridView(listPhotoPathRel.size());
                makeTopicGridAdapter.notifyDataSetChanged();
                if (listPhotoPathRel.size() >= 9) {
                    image_item_photo0.setVisibility(View.GONE);
                } else {
                    image_item_photo0.setVisibility(View.VISIBLE);
                }
            }
        };
        localBroadcastManager.registerReceiver(mItemViewListClickReceiver, IntentFilter);
    }

    @Override
    protected void onDestroy() {
        if (mItemViewListClickReceiver != null) {
            // Unregisters from the same LocalBroadcastManager instance that was used to register.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mItemViewListClickReceiver);
        }
        super.onDestroy();
    }

    //若相册返回了，则将相册的图片制作相关压缩
    private void savePhoto(String path) {
        // A null path is ignored and the dialog is not closed.
        if (path != null) {
            //判断是否支持图片格式
            String type2 = GetTypeByHeadUtils.getExtensionName(path);
            // The extension is compared exactly, so only these four lowercase spellings pass. Any
            // other path is skipped after a toast and the wait dialog is closed.
            if (TextUtils.equals(type2, "jpeg") || TextUtils.equals(type2, "jpg") || TextUtils.equals(type2, "gif") || TextUtils.equals(type2, "png")) {
                try {
                    // GizpImageUtils produces the file that Luban compresses next; if it throws,
                    // the dialog is closed with a toast.
                    File file = GizpImageUtils.encryptGZIP(path);
                    Log.e("*******该文件竟然存在", file.getAbsolutePath());
                    compressWithLs(file);
                } catch (Exception e) {
                    Log.e("**处理图片过程", "**err:" + e.getMessage());
                    waitDialog.dismiss();
                    Toast.makeText(MakeTopicActivity.this, "图片处理失败,请重新选择。", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A rejected path adds nothing to listPhototrans, so the count check never calls
                // makeTopic for this batch.
                waitDialog.dismiss();
                Toast.makeText(MakeTopicActivity.this, "图片格式不支持,请重新选择。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //图片压缩后Gzip压缩并AES加密
    private void compressWithLs(File file) {
        Log.e("********compressWithLs", "");
        // Luban compresses at gear 3 into a file named after the current time; the rest of the
        // work happens in onSuccess.
        Luban.get(getBaseContext())
                .load(file)                     //传人要压缩的图片
                .putGear(3)                //设定压缩档次
                .setFilename("" + System.currentTimeMillis())   //设定文件命名
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onSuccess(File file) {
                        // Reads the compressed file, gzips it, hex-encodes the gzip bytes and
                        // AES-encrypts that text.
                        byte[] bytes = GizpImageUtils.image2byte(file.getPath());
                        Log.e("*******鲁班压缩后,bytes.lenth()", "" + bytes.length);
                        try {
                            Log.e("****GizpImageUtils:", "Gzip压缩前大小，bytes.length:" + bytes.length);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            GZIPOutputStream gzip = new GZIPOutputStream(baos);
                            gzip.write(bytes);
                            // Closing the gzip stream before toByteArray writes its trailer;
                            // reading any earlier would give a truncated stream.
                            gzip.close();
                            byte[] encode = baos.toByteArray();
                            baos.flush();
                            baos.close();
                            String filecodes = GizpImageUtils.bytesToHexString(encode);
                            Log.e("**", "**AES加密前十六进制字符串:" + filecodes);
                            transPhoto = AESUtils.encrypt(filecodes);//AES加密
                            // An empty encryption result is not stored.
                            if (!StringUtils.isEmpty(transPhoto)) listPhototrans.add(transPhoto);
                            // Compressions finish in any order; only the one that makes the
                            // encrypted count equal to the photo count calls makeTopic, for
                            // example the third of three.
                            if (listPhototrans.size() == listPhotoPathRel.size()) makeTopic();
                            Log.e("********listPhototrans.size()", "**" + listPhototrans.size());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            waitDialog.dismiss();
                            Toast.makeText(MakeTopicActivity.this, "图片处理失败,请重新选择。", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed compression closes the dialog and asks the user to choose
                        // again.
                        waitDialog.dismiss();
                        Toast.makeText(MakeTopicActivity.this, "图片处理失败,请重新选择。", Toast.LENGTH_SHORT).show();
                    }
                }).launch();    //启动压缩
    }

    //视频录制的简单播放
    public void initPlay() {
        // Shows the same toast as the video option and plays nothing.
        Toast.makeText(MakeTopicActivity.this, R.string.toast_http_24, Toast.LENGTH_SHORT).show();
    }

    //视频录制之后保存至相册
    private void saveVideoToGallery() {
        //刷新相册的单个文件
        File videoFile = new File(videoUri);
        // Asks the media scanner to index the recorded file so that it shows up in the gallery.
        Uri localUri = Uri.fromFile(videoFile);
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
        sendBroadcast(localIntent);
    }

    //通知相册刷新视频截图
    public void saveImageToGallery() {
        //刷新相册的单个文件
        File imageFile = new File(videoScreenshot);
        // Sends the same scan request for the screenshot file, without rewriting it.
        Uri localUri = Uri.fromFile(imageFile);
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
        sendBroadcast(localIntent);
    }

    //将截图以JPEG保存并通知相册刷新
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 尝试创建保存到相册。
        File imageFile = new File(videoScreenshot);
        FileOutputStream fos;
        try {
            // Overwrites the screenshot path with the bitmap as a JPEG at quality 100; failures
            // are only logged, and the scan request is still sent.
            fos = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("*****保存异常信息3", "***err:" + e.getMessage());
        } catch (IOException e) {
            Log.e("*****保存异常信息4", "***err:" + e.getMessage());
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imageFile.getPath()))));
    }

    //获取填写在REdit内的数据
    private void getTopicsData() {
        String message = edit_activity_memo.getText().toString();
        List<RObject> list = edit_activity_memo.getObjects();
        if (list == null || list.size() == 0) {
            topicList.clear();
        } else {//删除没有出现在文本中的视图对象
            // Drops objects whose text no longer occurs in the memo; i-- stops the next element
            // from being skipped. With [a, b] and only b left in the memo, a is removed at index 0
            // and b is checked again at index 0.
            for (int i = 0; i < list.size(); i++) {
                if (message.indexOf(list.get(i).getObjectText()) < 0) {
                    list.remove(i);
                    i--;
                }
            }
            for (int i = 0; i < list.size(); i++) {
                // Each remaining object is cast to MyTopic, so the memo's objects must all be
                // topic objects.
                MyTopic myTopic = (MyTopic) list.get(i);
                topicList.add(myTopic.getObjectText());//按顺序传输话题
                Log.e("qsy", myTopic.getObjectText());
            }
        }
    }

    //转圈圈的dialog
    private void showWaitDialog() {
        waitDialog = new AlertDialog.Builder(this).create();
        waitDialog.show();
        // The window is styled after show(), replacing the dialog's content with dialog_wait,
        // centred, full width, on a transparent background.
        Window window = waitDialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.dialog_wait);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MyDialogAnimation;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));
        ImageView imageView = (ImageView) window.findViewById(R.id.loadDialogImg);
        TextView textView = (TextView) window.findViewById(R.id.text_dialog_wait);
        textView.setText("正在发布");
        // The wait animation spins the loading image.
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.wait);
        anim.start();
        imageView.setAnimation(anim);
    }

    //标签制作的弹出对话框
    private void makeLableDialog() {
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        dialog.setView(getLayoutInflater().inflate(R.layout.dialog_makelable, null));
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);//设置背景
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // The window content is replaced with the label layout, and its views are then looked up
        // from the window.
        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_makelable, null));
        final EditText edit_dialog_lable = (EditText) window.findViewById(R.id.edit_dialog_lable);
        LinearLayout linear_dialog_cancle = (LinearLayout) window.findViewById(R.id.linear_dialog_cancle);
        LinearLayout linear_dialog_sure = (LinearLayout) window.findViewById(R.id.linear_dialog_sure);
        linear_dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        linear_dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newLable = edit_dialog_lable.getText().toString();
                // New labels go to the front, which keeps the fixed add entry from getTagList
                // last.
                lable.add(0, newLable);
                lineBreakLayout.setLables(lable, false);
                dialog.dismiss();
            }
        });
    }

}
