/*
 * Lets a signed-in user post a scored comment, with optional photos or one recorded video, on a
 * topic passed in through the launching Intent. Clicks, text watchers and the rating callback fill
 * shared fields (topicRel, score, memoRel, isAnonymous, isVideo, the photo and video fields), and
 * the publish button turns them into a request. On publish each picked image is GZIP-processed,
 * compressed, GZIPped again, hex-encoded and AES-encrypted into listPhototrans. Once that list is
 * as long as the picked list, makeTopic either posts the comment at once or first fetches an
 * upload key and sends the video to the cloud upload service, posting when its URL comes back. The
 * wait dialog shown when publishing starts is dismissed on the failure branches, and a local
 * broadcast receiver registered in onCreate replaces the photo list until onDestroy releases it.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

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
 * Serves as click listener for its own views, as tag-layout callback and as rating callback of the
 * heart view; all three are wired up in initListener.
 */
public class MakeCommentActivity extends BaseActivity implements View.OnClickListener, LineBreakLayout.OnItemViewClickLisenter, FiveHeartPictureView.RankListener {

    private ImageView image_activity_back;
    private ImageView image_activity_loc;
    private TextView text_activity_public;

    private EditText edit_activity_name;
    private TextView text_activity_title;
    private TextView text_activity_tag;
    private LineBreakLayout lineBreakLayout;

    private LinearLayout linear_activity_score;
    private FiveHeartPictureView newfiveHeartView;
    private TextView text_activity_score;

    private REditText edit_activity_memo;

    private HorizontalScrollView scrollView_activity;
    private ImageButton image_activity_video;
    private ImageView image_item_photo0;
    private GridView gridView;
    private MakeTopicGridAdapter makeTopicGridAdapter;
    private LinearLayout linear_activity_isselect;
    private ImageView image_activity_select;
    private TextView text_activity_select;
    private LinearLayout linear_activity_photo;
    private LinearLayout linear_activity_video;

    private NetManagerUtils netManager;

    /**
     * Topic title from the "topicname" extra; shown in the name field and sent as Title.
     */
    private String topicname = null;
    /**
     * Target topic id from the "topicIDofTarget" extra, 0 when the extra is absent; sent as Topic.
     */
    private Long topicIdLong = null;
    /**
     * Copy of the name field kept by its watcher; makeTopic refuses to publish while it is empty.
     */
    private String topicRel = "";
    /**
     * Rating from 1 to 5 set by onRank; 0 means unrated and blocks publishing.
     */
    private int score = 0;
    /**
     * 0 for an image post and 1 for a video post; set in onActivityResult and read by makeTopic to
     * choose the upload route.
     */
    private int isVideo = 0;
    private String memoRel = "";

    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;

    private String transPhoto = null;
    /**
     * Local paths of chosen images in display order, read by the grid adapter and the photo
     * viewer; in video mode it holds the screenshot path. The picker count and the hidden add
     * button hold it to 9.
     */
    private List<String> listPhotoPathRel = new ArrayList<>();
    /**
     * Encrypted image payloads, filled asynchronously by compressWithLs; publishing starts when
     * its size equals that of listPhotoPathRel.
     */
    private List<String> listPhototrans = new ArrayList<>();//用来存放传输的图片
    /**
     * Topic strings found in the memo editor by getTopicsData just before publishing.
     */
    private List<String> topicList = new ArrayList<>();

    /**
     * Built anew by showWaitDialog on each publish press; the failure branches and the request
     * callbacks dismiss it.
     */
    private AlertDialog waitDialog;//正在发布对话框

    private String topicDesc = "";

    /**
     * Tap counter for the anonymity toggle; its parity decides isAnonymous.
     */
    private int clicknum = 0;
    private int isAnonymous = 0;

    /**
     * Tag texts shown in lineBreakLayout; emptied whenever the name text changes, filled by
     * getTagList and prepended to by makeLableDialog.
     */
    private List<String> lable = new ArrayList<>();

    /**
     * Local path of the recorded video returned under request code 2; also the source file of the
     * upload task.
     */
    private String videoUri = "";
    /**
     * Cloud URL of the uploaded video, sent as videoLink; stays empty for image posts.
     */
    private String videoLink = "";
    private String videoScreenshot = "";

    private String qCloudappid = null;
    private String bucket = null;
    private String persistenceId = null;
    private UploadManager mFileUploadManager = null;
    private VideoUploadTask videoUploadTask = null;
    /**
     * Last path segment of videoUri, used as the remote file name.
     */
    private String videoSaveName;
    /**
     * Tied to the main looper so upload callbacks can update state and start the post on the UI
     * thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver mItemViewListClickReceiver;

    /**
     * Order matters here: the account data must be read before any request, views must exist
     * before initListener attaches to them, and initListener's setText on the name field is what
     * fills topicRel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makealltopic);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //获得网络管理者实例
        netManager = new NetManagerUtils(getBaseContext());
        Intent intent = getIntent();
        topicname = intent.getStringExtra("topicname");
        topicIdLong = intent.getLongExtra("topicIDofTarget", 0);
        //获取登录用户数据
        getAccountOfUsered();
        initView();//控件初始化
        initListener();//初始化监听
        //注册广播监听
        initBroadcastListener();
        //初始化腾讯云视频
        initQcloudVideo();
    }

    /**
     * Unregisters, through the same LocalBroadcastManager, the receiver added in
     * initBroadcastListener, so photo-list updates stop once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroy();
    }

    /**
     * Binds the views; the grid is first sized for zero items, and the location icon is made
     * invisible rather than gone, so it still takes up its space.
     */
    @Override
    public void initView() {
        image_activity_back = (ImageView) findViewById(R.id.image_activity_back);
        image_activity_loc = (ImageView) findViewById(R.id.image_activity_loc);
        image_activity_loc.setVisibility(View.INVISIBLE);
        text_activity_public = (TextView) findViewById(R.id.text_activity_public);

        text_activity_title = (TextView) findViewById(R.id.text_activity_title);
        edit_activity_name = (EditText) findViewById(R.id.edit_activity_name);
        text_activity_tag = (TextView) findViewById(R.id.text_activity_tag);

        linear_activity_score = (LinearLayout) findViewById(R.id.linear_activity_score);
        newfiveHeartView = (FiveHeartPictureView) findViewById(R.id.newfiveHeartView);
        text_activity_score = (TextView) findViewById(R.id.text_activity_score);

        lineBreakLayout = (LineBreakLayout) findViewById(R.id.lineBreakLayout);

        edit_activity_memo = (REditText) findViewById(R.id.edit_activity_memo);

        scrollView_activity = (HorizontalScrollView) findViewById(R.id.scrollView_activity);
        image_activity_video = (ImageButton) findViewById(R.id.image_activity_video);

        gridView = (GridView) findViewById(R.id.grid);
        setGridView(0);//动态加载图片
        // Everywhere below, listPhotoPathRel is changed in place and this adapter is then told via
        // notifyDataSetChanged.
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

    /**
     * Hooks every clickable view to onClick, installs watchers that mirror the name and memo text
     * into fields, and registers the tag and rating callbacks.
     */
    @Override
    public void initListener() {
        image_activity_back.setOnClickListener(this);
        text_activity_public.setOnClickListener(this);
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
                // Any change to the name drops the tags loaded so far. An empty name clears
                // topicRel and shows a toast, which already happens at startup when no topicname
                // extra was passed.
                lable.clear();
                String topic = edit_activity_name.getText().toString();
                if (!StringUtils.isEmpty(topic)) {
                    topicRel = topic;
                } else {
                    topicRel = "";
                    Toast.makeText(MakeCommentActivity.this, R.string.toast_http_7, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Set after the watcher is attached so that afterTextChanged copies the extra into
        // topicRel; the field is then made non-focusable so the topic cannot be edited.
        edit_activity_name.setText(topicname);
        edit_activity_name.setFocusable(false);
        edit_activity_name.setFocusableInTouchMode(false);

        edit_activity_memo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // memoRel holds the comment body; on publish, topics are scanned for only when it
                // is non-empty.
                String memo = edit_activity_memo.getText().toString();
                if (!StringUtils.isEmpty(memo)) {
                    memoRel = memo;
                } else {
                    memoRel = "";
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the full-screen viewer over all chosen images, starting at the tapped
                // index.
                Intent intent = new Intent(MakeCommentActivity.this, ShowPhotosOfNativeActivity.class);
                intent.putExtra("allPages", listPhotoPathRel.size());//总共需要显示的页数
                intent.putExtra("currentPage", position);//当前需要显示的页数
                intent.putStringArrayListExtra("pictureUrlList", (ArrayList<String>) listPhotoPathRel);//需要显示的图片信息
                startActivity(intent);
            }
        });

        lineBreakLayout.setOnItemViewClickListener(this);//添加新标签回调。
        newfiveHeartView.setmRankListener(this);//打分回调。
    }

    /**
     * Called by LineBreakLayout when its add-tag item is tapped; here it only logs.
     */
    @Override
    public void onItemViewClick(View view) {
        Log.e("**********", "新加标签按钮完成回调监听，回调了view");
    }

    /**
     * Called by LineBreakLayout once its tag limit is reached; the toast tells the user the limit
     * is five.
     */
    @Override
    public void moreAlertClick() {
        Log.e("**********", "新加标签超过5个完成回调监听");
        Toast.makeText(this, "您最多添加5个标签！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the chosen heart count onto score, a label and a colour; the label indices run the
     * other way, so rank 1 shows level_5 and rank 5 shows level_1. Any value outside 1 to 5, such
     * as 0, resets score to 0, which makeTopic rejects.
     */
    @Override
    public void onRank(int rank) {
        Log.e("**********", "选择位置完成回调监听,回调了分数");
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

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.image_activity_back://返回按钮
                //点击返回，收起键盘
                if (getCurrentFocus() != null) {
                    // The window token comes from the focused view, hence the null check before
                    // hiding the keyboard.
                    InputMethodManager imm = (InputMethodManager) MakeCommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MakeCommentActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
                break;
            case R.id.text_activity_public://发表按钮

                //先检查文本里的话题数据
                topicList.clear();
                //提取话题列表：
                if (!StringUtils.isEmpty(memoRel)) {
                    getTopicsData();//初始化话题列表
                }

                // topicList and listPhototrans are emptied on each press so a retried publish does
                // not resend entries from an earlier attempt.
                listPhototrans.clear();
                //点击发布，收起键盘
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) MakeCommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MakeCommentActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (netManager.isOpenNetwork()) {
                    showWaitDialog();//显示正在发布对话框
                    // Each path is processed asynchronously and compressWithLs calls makeTopic
                    // when the last result arrives, so nothing is posted from this loop. With no
                    // images the post goes out at once. In video mode the screenshot path is in
                    // this list, so it also goes through savePhoto before the video upload begins.
                    if (listPhotoPathRel.size() > 0) {
                        for (int i = 0; i < listPhotoPathRel.size(); i++) {
                            savePhoto(listPhotoPathRel.get(i));
                        }
                    } else {
                        listPhototrans.clear();
                        //直接发布话题
                        makeTopic();
                    }
                } else {
                    Toast.makeText(MakeCommentActivity.this, R.string.net_text_alert_1_1, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_item_photo0://图片item
                int size = listPhotoPathRel.size();
                // Asks the picker for only the free slots: with 4 images chosen, up to 5 more.
                getImageFromAlbum(9 - size);
                break;
            case R.id.image_activity_video://播放视频
                intent.setClass(MakeCommentActivity.this, VideoPlayerActivity.class);
                intent.putExtra("path", videoUri);
                startActivity(intent);
                break;
            case R.id.linear_activity_isselect://匿名开启功能
                // Odd counts mean anonymous: the first tap gives clicknum 1 and isAnonymous 1, the
                // second gives 2 and 0.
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
            case R.id.linear_activity_photo://点击图片，初始话数据
                // Switching to photos drops any chosen images and video fields, collapses the
                // grid, shows the photo strip and opens the picker with all 9 slots.
                listPhotoPathRel.clear();
                setGridView(0);
                //初始化视频
                videoUri = "";
                videoLink = "";
                videoScreenshot = "";
                scrollView_activity.setVisibility(View.VISIBLE);
                image_activity_video.setVisibility(View.GONE);
                int size1 = listPhotoPathRel.size();
                getImageFromAlbum(9 - size1);
                break;
            case R.id.linear_activity_video://点击视频，初始化数据
                // Switching to video drops chosen images and video fields, hides the photo strip
                // and shows the video button with a plain background; initPlay only shows a toast.
                listPhotoPathRel.clear();
                setGridView(0);
                //初始化视频
                videoUri = "";
                videoLink = "";
                videoScreenshot = "";
                image_activity_video.setBackgroundResource(R.drawable.background_shape);
                scrollView_activity.setVisibility(View.GONE);
                image_activity_video.setVisibility(View.VISIBLE);
                initPlay();
                break;
            default:
                break;
        }
    }

    //获取登录用户信息
    private void getAccountOfUsered() {
        // Loads the saved credentials; these go into every request as AppId, AuthCode, account
        // name and IP. ipToLong falls back to a fixed default when nothing is stored.
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    //发表一条评论
    private void makeTopic() {
        // Last gate before sending: it needs a topic and a non-zero score, otherwise the dialog
        // closes with a toast. It dismisses waitDialog, so it must only run after showWaitDialog.
        // Video posts go through the key request, image posts straight to getPostOfComment.
        topicDesc = "";//用户没有输入描述
        if (StringUtils.isEmpty(topicRel) || score == 0) {
            //尚未选择分数或者没有话题
            waitDialog.dismiss();//发表失败隐藏等待发布框
            Toast.makeText(MakeCommentActivity.this, R.string.toast_http_8, Toast.LENGTH_SHORT).show();
        } else {
            //判断是图片还是视频,网络连接正常,开始请求
            if (isVideo == 0) {
                Log.e("qsy", "开始图片上传");
                //图片上传
                getPostOfComment();
            } else {
                Log.e("qsy", "开始微视频上传");
                //视频上传到腾讯云
                getUploadImageSignRel();
            }
        }
    }

    //初始化腾讯云
    private void initQcloudVideo() {
        // Builds the video UploadManager from the app id and persistence id; bucket is kept for
        // the task built in upLoadVideo, which needs this manager to exist, so this runs in
        // onCreate.
        qCloudappid = "YOUR_QCLOUD_APPID";//腾讯云需要的appid
        bucket = "YOUR_QCLOUD_BUCKET";//腾讯云存储的Bucket
        persistenceId = "YOUR_PERSISTENCE_ID";//云端持久化视频信息标识
        mFileUploadManager = new UploadManager(this, qCloudappid, Const.FileType.Video, persistenceId);
    }

    //向服务器请求标签列表
    private void getTagList(String topic) {
        // Posts the topic and, on code 0, adds each entry's Explain text to lable, appends an
        // add-tag item last and shows the layout. A non-zero code shows the server's message.
        // lable is not emptied here; the name watcher is what clears it.
        Log.e("qsy", "gettaglist");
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
                String str = new String(responseBody);
                try {

                    Map<String, Object> mapObj = JsonUtils.getMapObj(str);
                    // A missing code or a non-Integer value throws here and lands in the catch,
                    // which only logs and leaves the tags as they were.
                    int messagecode = (Integer) mapObj.get("code");
                    if (messagecode == 0) { //返回正常
                        List<Map<String, Object>> tag_data = JsonUtils.getListMap(mapObj.get("data").toString());
                        for (int i = 0; i < tag_data.size(); i++) {
                            Log.e("**********Explain", tag_data.get(i).get("Explain").toString());
                            lable.add(tag_data.get(i).get("Explain").toString());
                        }
                        lable.add("+ 新标签");//加上一个新标签按钮
                        lineBreakLayout.setLables(lable, false);
                        lineBreakLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(MakeCommentActivity.this, mapObj.get("message").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("*****e.", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MakeCommentActivity.this, R.string.toast_http_8, Toast.LENGTH_SHORT).show();
                Log.e("**", "**获取标签列表是否存在失败");
            }
        });
    }

    //向服务器发送发表话题信息
    private void getPostOfComment() {
        // Sends every piece of collected state. For video posts PictureApp carries the encrypted
        // screenshot and videoLink the uploaded URL; for image posts videoLink is empty. Both
        // callbacks close the wait dialog, success before parsing the reply.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Topic", topicIdLong);
        params.put("PubAccount", mailRel);
        params.put("score", score);
        params.put("Title", topicname);
        params.put("comment", memoRel);
        params.put("PictureApp", listPhototrans);
        params.put("IP", ipToLong);
        params.put("OP", mailRel);
        params.put("isAnonymous", isAnonymous);
        params.put("isVideo", isVideo);
        params.put("videoLink", videoLink);
        params.put("topicList", topicList);
        asyncHttpClient.post(NetContants.PHONE_Comment_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                Log.e("**", "**" + str);

                //关闭等待对话框
                waitDialog.dismiss();
                //解析json
                parseJsonRawofPublishTopic(str);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                waitDialog.dismiss();//发表失败隐藏等待发布框
                Log.e("*********", "statusCode:" + statusCode);
                Toast.makeText(MakeCommentActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //解析服务器返回json数据;
    private void parseJsonRawofPublishTopic(String response) {
        // Code 0 returns RESULT_OK with an empty Intent and closes the screen; any other code
        // shows the server's message. Parse errors are only logged, and the dialog is already
        // closed by then.
        Log.e("***", "开始解析ing" + response);
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            int messagecode = (Integer) mapObj.get("code");
            String message = mapObj.get("message").toString();
            Log.e("***", "**" + messagecode);
            if (messagecode == 0) { //话题创建成功
                Intent intentRes = new Intent();
                setResult(RESULT_OK, intentRes);//返回码 RESULT_OK
                finish();
            } else {
                Toast.makeText(MakeCommentActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.d("*****e.", e.toString());
        }
    }

    //获取腾讯上传微视频鉴权key
    private void getUploadImageSignRel() {
        // Asks the server for the video upload signature. A non-empty "key" starts the upload with
        // overwrite on; an empty key closes the dialog with a toast, and a missing one makes
        // toString throw into the catch, which does the same. An HTTP failure closes the dialog
        // and only logs.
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
                String str = new String(responseBody);
                try {
                    Map<String, Object> mapObj = JsonUtils.getMapObj(str);
                    String sign = mapObj.get("key").toString();
                    if (!StringUtils.isEmpty(sign)) {
                        //开始视频上传
                        upLoadVideo(true, sign);
                    } else {
                        waitDialog.dismiss();//上传失败隐藏等待发布框
                        Toast.makeText(MakeCommentActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    waitDialog.dismiss();//上传失败隐藏等待发布框
                    Toast.makeText(MakeCommentActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                waitDialog.dismiss();//上传失败隐藏等待发布框
                Log.e("qsy", "腾讯微视频获取签名失败");
            }
        });
    }


    /**
     * Builds the upload task from videoUri, attaches the signature and queues it; on success the
     * URL is stored and the comment posted, on failure the dialog closes.
     */
    public void upLoadVideo(boolean to_over_write, String sign) {
        //以下字段用户如有需要可根据实际情况填写
        if (videoUri == null) {
            videoUri = "/storage/emulated/0/示例/1487393821060.mp4";
        }
        VideoAttr videoAttr = new VideoAttr();
        videoAttr.isCheck = false;
        videoAttr.title = "示例android";
        videoAttr.desc = "cos-video-desc" + videoUri;

        // The last segment after splitting on slashes is the file name: "/sdcard/DCIM/clip.mp4"
        // gives "clip.mp4", uploaded to the bucket as "/clip.mp4". A path with no slash is used
        // whole.
        String[] strarray = videoUri.split("[/]");

        //上传到腾讯云时使用的文件名
        videoSaveName = strarray[strarray.length - 1];

        videoUploadTask = new VideoUploadTask(qCloudappid, qCloudappid, qCloudappid, qCloudappid, videoAttr, to_over_write, null);

        // The success callback hops to the main thread through mMainHandler before touching fields
        // and starting getPostOfComment.
        videoUploadTask = new VideoUploadTask(bucket, videoUri, "/" + videoSaveName, "", videoAttr, to_over_write, new IUploadTaskListener() {
            @Override
            public void onUploadSucceed(final FileInfo result) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("qsy", "上传腾讯云结果:成功");
                        Log.e("qsy", "" + Html.fromHtml("<u>" + result.url + "</u>"));
                        // Html.fromHtml parses the underlined URL and string concatenation keeps
                        // only its text, so videoLink becomes the plain URL without the tags, with
                        // any HTML entities decoded.
                        videoLink = "" + Html.fromHtml("<u>" + result.url + "</u>");
                        if (!StringUtils.isEmpty(videoLink)) {
                            //发表视频链接
                            getPostOfComment();
                        }
                    }
                });
            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) {
            }

            @Override
            public void onUploadProgress(long totalSize, long sendSize) {
                // Whole-number percentage: 250 of 1000 bytes gives 25. With totalSize 0 the float
                // division yields NaN or infinity, which the cast turns into 0 or Long.MAX_VALUE;
                // the value is only logged.
                long p = (long) (100 * sendSize / (totalSize * 1.0f));
                Log.e("qsy", "上传进度: " + p + "%");
            }

            @Override
            public void onUploadFailed(int errorCode, String errorMsg) {
                waitDialog.dismiss();//上传失败隐藏等待发布框
                Log.e("qsy", "上传腾讯云结果:失败! ret:" + errorCode + " msg:" + errorMsg);
            }
        });

        // The signature must be on the task before it is handed to the manager.
        videoUploadTask.setAuth(sign);
        mFileUploadManager.upload(videoUploadTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the picker from getImageFromAlbum: new paths are appended, the grid is
        // resized to the new count and the add button hides at 9 or more. Any result switches the
        // post back to image mode; a cancel also hides the photo strip.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                List<String> listPhotoPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                if (listPhotoPath.size() != 0) {
                    listPhotoPathRel.addAll(listPhotoPath);
                    setGridView(listPhotoPathRel.size());
                    makeTopicGridAdapter.notifyDataSetChanged();
                    if (listPhotoPathRel.size() >= 9) {
                        image_item_photo0.setVisibility(View.GONE);
                    } else {
                        image_item_photo0.setVisibility(View.VISIBLE);
                    }
                }
                isVideo = 0;
            } else {
                scrollView_activity.setVisibility(View.GONE);
                isVideo = 0;
            }
        } else if (requestCode == 2) {
            // Request 2 brings a recorded video path and its first-frame screenshot. The
            // screenshot joins listPhotoPathRel so it is uploaded as the post's picture, becomes
            // the video button's background and is written back to disk for the gallery; isVideo
            // becomes 1. A cancel hides the video button and keeps image mode.
            if (resultCode == RESULT_OK) {
                //获取录装的视频地址和第一帧截图
                videoUri = data.getStringExtra("video_uri");
                Log.e("qsy,videoUri", videoUri);
                //保存到相册
                saveVideoToGallery();
                videoScreenshot = data.getStringExtra("video_screenshot");
                Log.e("qsy,videoScreenshot", videoScreenshot);
                //将视频截图地址传入图片list
                listPhotoPathRel.add(videoScreenshot);

                // A screenshot that cannot be decoded gives a null bitmap here.
                Bitmap bitmap = BitmapFactory.decodeFile(videoScreenshot);
                Drawable drawable = new BitmapDrawable(bitmap);
                image_activity_video.setBackground(drawable);

                saveImageToGallery(getBaseContext(), bitmap);//录制视频后保存到图片到系统相册
                isVideo = 1;
            } else {
                isVideo = 0;
                image_activity_video.setVisibility(View.GONE);
            }
        }
    }

    //调用系统图片选择工具
    protected void getImageFromAlbum(int photoSize) {
        // Opens the multi-image picker with a camera option, capped at photoSize; request code 1
        // is matched in onActivityResult.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, photoSize);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, 1);
    }

    /**
     * Sizes the grid as one row with one column per image inside the horizontal scroll view: width
     * is count times (90 + 4) dp in pixels and each column is 90 dp. With 3 images at density 2.0
     * that is 3 × 94 × 2 = 564 px and 180 px columns; a count of 0 gives zero width and no
     * columns.
     */
    private void setGridView(int position) {
        int size = position;
        int length = 90;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(3); // 间距
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
    }

    /**
     * 初始化广播监听
     */
    private void initBroadcastListener() {
        // Listens locally for "android.intent.action.SHOW_BROADCAST" and replaces the whole
        // selection with the "pictureurllisted" list, so a null extra leaves it empty; then
        // applies the same grid resize and add-button rule as a picker result.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SHOW_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //先清理listview然后添加新接收到的图片url地址
                listPhotoPathRel.clear();
                List<String> listPhotoPath = intent.getStringArrayListExtra("pictureurllisted");
                if (listPhotoPath != null) {
                    listPhotoPathRel.addAll(listPhotoPath);
                }
                //重新适配gridview
                setGridView(listPhotoPathRel.size());
                makeTopicGridAdapter.notifyDataSetChanged();

                if (listPhotoPathRel.size() >= 9) {
                    image_item_photo0.setVisibility(View.GONE);
                } else {
                    image_item_photo0.setVisibility(View.VISIBLE);
                }
            }
        };
        //注册广播监听
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    /**
     * 检查图片格式，GZIP后交给鲁班压缩
     */
    private void savePhoto(String path) {
        // A null path is skipped without adding an entry. Other paths must carry one of four
        // extensions, compared case-sensitively; a rejected type or any exception closes the
        // dialog, and a rejected type also shows a toast.
        if (path != null) {
            String type = GetTypeByHeadUtils.getExtensionName(path);
            if (TextUtils.equals(type, "jpeg") || TextUtils.equals(type, "jpg") || TextUtils.equals(type, "gif") || TextUtils.equals(type, "png")) {
                try {
                    //GZIP一次  ,返回压缩完成之后的文件然后再去鲁班压缩
                    File file = GizpImageUtils.encryptGZIP(path);
                    // encryptGZIP returns a file, and that file, not the original path, goes on to
                    // compression.
                    Log.e("*******该文件竟然存在", file.getAbsolutePath());
                    compressWithLs(file);
                } catch (Exception e) {
                    Log.e("**处理图片过程", "**err:" + e.getMessage());
                    waitDialog.dismiss();//发表失败隐藏等待发布框
                }
            } else {
                waitDialog.dismiss();//发表失败隐藏等待发布框
                Toast.makeText(MakeCommentActivity.this, "图片格式不支持,请重新选择。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //图片质量压缩方法
    private void compressWithLs(File file) {
        // Compresses with Luban's third gear into a file named after the current time in
        // milliseconds; on success the result is read, GZIPped in memory, hex-encoded and
        // AES-encrypted, and any non-empty cipher text is added to listPhototrans. Errors close
        // the dialog.
        Log.e("********compressWithLs", "");

        Luban.get(getBaseContext())
                .load(file)
                .putGear(Luban.THIRD_GEAR)
                .setFilename("" + System.currentTimeMillis())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        String path1 = file.getPath();
                        byte[] datagZip = GizpImageUtils.image2byte(path1);
                        Log.e("*******鲁班压缩后,bytes.lenth()", "" + datagZip.length);
                        try {
                            Log.e("****GizpImageUtils:", "Gzip压缩前大小，bytes.length:" + datagZip.length);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            GZIPOutputStream gzip = new GZIPOutputStream(baos);
                            gzip.write(datagZip);
                            gzip.close();
                            // The bytes are taken after gzip.close because closing is what writes
                            // the rest of the GZIP data and its trailer.
                            byte[] encode = baos.toByteArray();
                            baos.flush();
                            baos.close();

                            //十六进制字符串处理
                            String string = GizpImageUtils.bytesToHexString(encode);
                            Log.e("**", "**AES加密前十六进制字符串:" + string);

                            transPhoto = AESUtils.encrypt(string); // 进行一次AES加密
                            // Callbacks finish in any order, so each one checks the count: with 3
                            // images the third success makes the size 3 equal 3 and starts
                            // makeTopic. An empty cipher text adds nothing, so the count never
                            // matches for that attempt.
                            if (!StringUtils.isEmpty(transPhoto)) {
                                listPhototrans.add(transPhoto);
                            }
                            //判断如果等于可以发布
                            if (listPhototrans.size() == listPhotoPathRel.size()) {
                                //直接发布话题
                                makeTopic();
                            }
                            Log.e("********listPhototrans.size()", "**" + listPhototrans.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                            waitDialog.dismiss();//发表失败隐藏等待发布框
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        waitDialog.dismiss();//发表失败隐藏等待发布框
                    }
                }).launch();
    }


    /**
     * Only shows a toast; no recording is started here.
     */
    public void initPlay() {
        Toast.makeText(MakeCommentActivity.this, R.string.toast_http_24, Toast.LENGTH_SHORT).show();
    }

    //保存视频到相册
    private void saveVideoToGallery() {
        // Asks the media scanner to index the recorded file so the gallery lists it; no copy is
        // made.
        File videoFile = new File(videoUri);
        Uri localUri = Uri.fromFile(videoFile);
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
        this.sendBroadcast(localIntent);
    }

    //保存截图到相册
    public void saveImageToGallery() {
        // Same media-scanner request, for the screenshot file at videoScreenshot.
        File imageFile = new File(videoScreenshot);
        Uri localUri = Uri.fromFile(imageFile);
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
        this.sendBroadcast(localIntent);

    }

    //保存图片到相册
    public void saveImageToGallery(Context context, Bitmap bmp) {
        //首先保存图片
        File imageFile = new File(videoScreenshot);
        // Rewrites the bitmap over the screenshot path as a quality-100 JPEG, then asks the media
        // scanner to index it. Write errors are only logged and the scan request is still sent.
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("*****保存异常信息3", "***err:" + e.getMessage());
        } catch (IOException e) {
            Log.e("*****保存异常信息4", "***err:" + e.getMessage());
        }

        //最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imageFile.getPath()))));
    }

    //提取文本内容里话题列表
    private void getTopicsData() {
        // Checks the editor's topic objects against the current text: any whose text no longer
        // occurs is removed, walking backward so that removing index i does not shift entries not
        // yet visited. Each remaining object is cast to MyTopic, so another RObject type would
        // throw, and its text is added to topicList.
        String message = edit_activity_memo.getText().toString();//文本信息

        List<RObject> list = edit_activity_memo.getObjects();//编辑框内的话题
        if (list != null && list.size() != 0) {
            for (int i = list.size() - 1; i >= 0; i--) {//移除已不在文本中的话题
                if (message.indexOf(list.get(i).getObjectText()) < 0) {
                    list.remove(i);
                }
            }
            for (int i = 0; i < list.size(); i++) {//添加话题至话题列表
                MyTopic myTopic = (MyTopic) list.get(i);
                topicList.add(myTopic.getObjectText());
                Log.e("qsy", myTopic.getObjectText());
            }
        } else {
            // With no topic objects the list is left empty.
            topicList.clear();
        }
    }

    //显示正在发表对话框
    private void showWaitDialog() {
        waitDialog = new AlertDialog.Builder(MakeCommentActivity.this).create();
        // The dialog is shown before its window content is replaced, since AlertDialog installs
        // its own layout when first shown; the window is then made full width, centred and given a
        // transparent background.
        waitDialog.show();
        Window window = waitDialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.dialog_wait);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MyDialogAnimation;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));//去掉window未定义前的黑色边框

        ImageView imageView = (ImageView) window.findViewById(R.id.loadDialogImg);
        TextView textView = (TextView) window.findViewById(R.id.text_dialog_wait);
        textView.setText("正在发布");
        // The wait animation is loaded and attached to the dialog's image so it plays while the
        // dialog is up.
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.wait);
        anim.start();
        imageView.setAnimation(anim);
    }

    //添加和创建评论标签
    //模拟弹出一个Dialog对话框
    private void makeLableDialog() {
        // Shows a rounded, centred dialog with a text field and cancel and confirm buttons; cancel
        // just closes it.
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(MakeCommentActivity.this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_makelable, null);
        dialog.setView(view);
        dialog.show();

        Window window = dialog.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(0));//去掉window未定义前的黑色边框
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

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
                String newLable = edit_dialog_lable.getText().toString();//补充新标签
                // The typed text is inserted at index 0, so a new tag comes before the fetched
                // tags and the trailing add-tag item; the layout is then redrawn from the updated
                // list.
                lable.add(0, newLable);
                lineBreakLayout.setLables(lable, false);
                dialog.dismiss();
            }
        });
    }

}
