/*
 * Edits an existing comment. The screen fills itself from a map passed in the launching intent.
 * The user can keep the server's photos or video, or replace them with local photos or a recorded
 * video. The user can also change the score and the anonymity, then the edit is sent as an HTTP
 * PUT. The isStartNative flag chooses between the two media paths and starts false. On publish,
 * each local path is encrypted, compressed, gzipped, hex-encoded and AES-encrypted into
 * listPhototrans. makeTopic runs once that list matches the selection in size. makeTopic then
 * either submits directly through editcomment, or first fetches an upload key and uploads the
 * video. The wait dialog opened at publish is dismissed by whichever step finishes or fails.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
* 编辑评论（图文）
*/
public class EditCommentActivity extends BaseActivity implements View.OnClickListener,LineBreakLayout.OnItemViewClickLisenter,FiveHeartPictureView.RankListener{
    private ImageView image_activity_back,image_activity_loc;
    private TextView text_activity_public,text_activity_title,text_activity_tag,text_activity_score,text_activity_select;
    /**
     * Mirrors the entry-name field through its text watcher. makeTopic refuses to submit while
     * this is empty.
     */
    private String topicRel="";
    /**
     * score holds 0 to 5 as set by onRank, and 0 blocks submission. isVideo is 0 or 1 as set by
     * onActivityResult, and 1 makes makeTopic upload a video before editcomment.
     */
    private int score=0,isVideo=0;
    private EditText edit_activity_name;
    private REditText edit_activity_memo;
    /**
     * memoRel mirrors the memo editor through its watcher. mailRel comes from preferences and is
     * sent as the operator field "OP".
     */
    private String memoRel="",mailRel;
    /**
     * Holds the most recent encrypted photo string produced in compressWithLs, before it is
     * appended to listPhototrans.
     */
    private String transPhoto=null;
    /**
     * Local file paths picked by the user, plus the video screenshot when a video was recorded.
     * makeTopicGridAdapter1 is built over this same list object, so it is only ever cleared and
     * refilled in place, never reassigned.
     */
    private List<String> listPhotoPathRel=new ArrayList<String>();
    /**
     * One encrypted string is added per photo whose compression succeeded. When its size equals
     * listPhotoPathRel's size, the last callback calls makeTopic. It is cleared at every publish
     * so entries from an earlier attempt do not count.
     */
    private List<String> listPhototrans=new ArrayList<String>();
    /**
     * Topic texts collected from the memo by getTopicsData at publish time and sent as
     * "topicList".
     */
    private List<String> topicList=new ArrayList<String>();
    private String topicDesc="";
    /**
     * Tap counter for the anonymity toggle. Even means public, odd means anonymous, and initData
     * seeds it from the stored flag.
     */
    private int clicknum=0;
    private int isAnonymous=0;
    /**
     * Labels shown in lineBreakLayout. The name watcher clears it on every edit, getTagList
     * appends server labels, and makeLableDialog prepends user labels.
     */
    private List<String> lable=new ArrayList<>();
    private GridView gridView;//网格显示缩略图
    /**
     * videoUri is the local recording path. videoLink is the uploaded video's URL sent to the
     * server. videoScreenshot is the local cover image path. Switching tabs in local mode resets
     * all three to "".
     */
    private String videoUri="",videoLink="",videoScreenshot="";
    private ImageButton image_activity_video;
    private LinearLayout linear_activity_isselect,linear_activity_score,linear_activity_photo,linear_activity_video;
    private ImageView image_activity_select;
    private String appid,authcode;
    /**
     * Numeric IP read from preferences. It falls back to a fixed default when none is stored, and
     * is sent as the "IP" parameter.
     */
    private long ipToLong;
    /**
     * Created anew by showWaitDialog on each online publish. makeTopic, editcomment, the upload
     * steps and the compression callbacks dismiss it without a null check, so they rely on publish
     * having created it.
     */
    private AlertDialog waitDialog;//等待对话框
    private NetManagerUtils netManager;
    private LineBreakLayout lineBreakLayout;
    private FiveHeartPictureView newfiveHeartView;
    //从上一页面传递过来的评论信息
    private Map<String, Object> commentdataDetails;
    private String commentId;
    private ImageView image_item_photo0;
    private HorizontalScrollView scrollView_activity;
    private ImageLoader imageLoader;
    /**
     * makeTopicGridAdapter0 shows the comment's existing server pictures. makeTopicGridAdapter1
     * shows local picks and is created lazily the first time the user switches to local photos.
     */
    private MakeTopicGridAdapter makeTopicGridAdapter0;
    private MakeTopicGridAdapter makeTopicGridAdapter1;
    private DisplayImageOptions options;
    /**
     * Media type of the comment as loaded: 0 for pictures, anything else for video. It picks the
     * warning text in the replace dialogs.
     */
    private Integer isVideoed;
    private String qCloudappid=null;
    private String bucket=null;
    private String persistenceId=null;
    private UploadManager mFileUploadManager = null;
    private VideoUploadTask videoUploadTask = null;
    /**
     * Bound to the main looper. The upload-success callback posts through it so that videoLink is
     * set and editcomment runs on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Server link of the existing video, played when the video button is tapped before the user
     * switches to local media.
     */
    private String videoLinked;
    /**
     * Last path segment of videoUri, used as the remote file name in upLoadVideo.
     */
    private String videoSaveName;
    /**
     * Stays false until the user confirms a replace dialog, and nothing in this class sets it
     * back. While false, publishing resubmits only text, score and anonymity, and the grid and
     * video button refer to server media.
     */
    private boolean isStartNative=false;//判断是开始取本地照片还是保留网络图片
    /**
     * Server picture URLs from the intent map. For a video comment, element 0 is the cover image.
     */
    private List<String> pictures=null;
    /**
     * Receiver registered in initBroadcastListener and unregistered in onDestroy.
     */
    private BroadcastReceiver mItemViewListClickReceiver;
    /**
     * Sets up the screen in a fixed order. Account fields are read first, and the intent map is
     * read before initListener, because that method writes EntryName into the name field.
     * initListener runs before initData so that the memo watcher sees the text initData inserts
     * and fills memoRel. The upload manager is created last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makealltopic);
        // Keeps the soft keyboard closed when the screen opens even though the memo editor can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.imageLoader = ImageLoader.getInstance();
        // Shared display options used by the server-picture adapter and by useImageloder for the
        // video cover. Images are cached in memory and on disk and decoded as RGB_565.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        netManager = new NetManagerUtils(getBaseContext());
        getAccountOfUsered();
        commentdataDetails= (Map<String, Object>) getIntent().getSerializableExtra("commentdataDetails");

        initView();
        initListener();
        initBroadcastListener();
        initData();

        initQcloudVideo();
    }

    /**
     * Binds every view the other methods use. It must run before initListener and initData, which
     * dereference these fields.
     */
    @Override
    public void initView() {
        image_activity_back= (ImageView) findViewById(R.id.image_activity_back);
        image_activity_loc= (ImageView) findViewById(R.id.image_activity_loc);
        // Kept invisible but still laid out, so the title bar keeps its spacing.
        image_activity_loc.setVisibility(View.INVISIBLE);
        text_activity_public= (TextView) findViewById(R.id.text_activity_public);
        text_activity_title= (TextView) findViewById(R.id.text_activity_title);
        text_activity_title.setText(R.string.activity_editcomment_title);//修改标题
        edit_activity_name= (EditText) findViewById(R.id.edit_activity_name);
        text_activity_tag= (TextView) findViewById(R.id.text_activity_tag);
        linear_activity_score= (LinearLayout) findViewById(R.id.linear_activity_score);
        newfiveHeartView = (FiveHeartPictureView) findViewById(R.id.newfiveHeartView);
        text_activity_score= (TextView) findViewById(R.id.text_activity_score);
        lineBreakLayout= (LineBreakLayout) findViewById(R.id.lineBreakLayout);
        edit_activity_memo= (REditText) findViewById(R.id.edit_activity_memo);
        scrollView_activity= (HorizontalScrollView) findViewById(R.id.scrollView_activity);
        image_activity_video= (ImageButton) findViewById(R.id.image_activity_video);
        gridView= (GridView) findViewById(R.id.grid);
        image_item_photo0= (ImageView) findViewById(R.id.image_item_photo0);

        linear_activity_isselect= (LinearLayout) findViewById(R.id.linear_activity_isselect);
        image_activity_select= (ImageView) findViewById(R.id.image_activity_select);
        text_activity_select= (TextView) findViewById(R.id.text_activity_select);
        linear_activity_photo= (LinearLayout) findViewById(R.id.linear_activity_photo);
        linear_activity_video= (LinearLayout) findViewById(R.id.linear_activity_video);
    }

    /**
     * Copies the stored comment into the UI. The keys "CommentId", "Comment", "isVideo", "Picture"
     * and "isAnonymous" are required, and "videoLink" is also required for a video comment with a
     * cover. Each is dereferenced with toString without a null check.
     */
    @Override
    public void initData() {
        commentId=commentdataDetails.get("CommentId").toString();
        String comment=commentdataDetails.get("Comment").toString();
        edit_activity_memo.setText(comment);
        // Puts the cursor after the loaded text, so continued typing appends to the existing
        // comment.
        edit_activity_memo.setSelection(comment.length());//光标放到最后
        isVideoed= Integer.valueOf(commentdataDetails.get("isVideo").toString());
        //如果是图片则直接加载出来
        pictures= (List<String>) commentdataDetails.get("Picture");
        // Picture comment: server URLs go into a single-row grid. With no pictures, neither the
        // grid nor the video button visibility is changed here.
        if(isVideoed==0) {
            if(pictures.size()!=0){
                Log.e("*******pictures.size",""+pictures.size());
                makeTopicGridAdapter0 = new MakeTopicGridAdapter(EditCommentActivity.this, pictures,options,false);
                gridView.setAdapter(makeTopicGridAdapter0);
                // Sizes the grid to one row with one column per server picture. See setGridView
                // for the arithmetic.
                setGridView(pictures.size());
                scrollView_activity.setVisibility(View.VISIBLE);
                image_activity_video.setVisibility(View.GONE);
            }
        }else{
            // Video comment: the first picture is the cover, rewritten to its thumbnail URL and
            // loaded into the video button, and the grid is hidden.
            if(pictures.size()!=0){
                videoLinked=commentdataDetails.get("videoLink").toString();
                pictures= (List<String>) commentdataDetails.get("Picture");
                String pic=spliteIconUrl(pictures.get(0).toString());
                useImageloder(pic);
                scrollView_activity.setVisibility(View.GONE);
                image_activity_video.setVisibility(View.VISIBLE);
            }
        }
        // Seeds clicknum from the stored flag so the toggle's parity continues correctly. For
        // example, stored 1 gives clicknum 1, the next tap makes it 2, which is even, so the
        // comment becomes public.
        isAnonymous= Integer.valueOf(commentdataDetails.get("isAnonymous").toString());
                if(isAnonymous==1){
                    clicknum=1;
                    image_activity_select.setImageResource(R.drawable.privacy);
                    text_activity_select.setText(R.string.activity_anonymity);
                }
                else {
                    clicknum=0;
                    image_activity_select.setImageResource(R.drawable.shape);
                    text_activity_select.setText(R.string.activity_open);
                }
    }

    /**
     * Wires clicks, both text watchers, grid item taps and the label and rating callbacks. It
     * relies on initView having run and on commentdataDetails already being set.
     */
    @Override
    public void initListener() {
        image_activity_back.setOnClickListener(this);
        text_activity_public.setOnClickListener(this);
        text_activity_tag.setOnClickListener(this);
        linear_activity_score.setOnClickListener(this);
        text_activity_score.setOnClickListener(this);
        image_item_photo0.setOnClickListener(this);//添加照片按钮
        image_activity_video.setOnClickListener(this);
        linear_activity_isselect.setOnClickListener(this);
        linear_activity_photo.setOnClickListener(this);
        linear_activity_video.setOnClickListener(this);

        // Any edit of the name field discards the current label list and updates topicRel. An
        // empty name shows a toast.
        edit_activity_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                lable.clear();
                String topic=edit_activity_name.getText().toString();
                if (!StringUtils.isEmpty(topic)) {
                    topicRel = topic;
                } else {
                    topicRel = "";
                    Toast.makeText(EditCommentActivity.this, R.string.toast_http_7, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Set after the watcher is attached so afterTextChanged fills topicRel from the stored
        // entry name. The field is then made unfocusable, so the user cannot change the name here.
        edit_activity_name.setText(""+commentdataDetails.get("EntryName").toString());
        edit_activity_name.setFocusable(false);
        edit_activity_name.setFocusableInTouchMode(false);

        // Keeps memoRel in step with the editor. initData's setText fires this watcher, which is
        // how the stored comment reaches memoRel.
        edit_activity_memo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String memo=edit_activity_memo.getText().toString();
                if (!StringUtils.isEmpty(memo)) {
                    memoRel = memo;
                } else {
                    memoRel = "";
                }
            }
        });


        // Opens a full-screen viewer at the tapped position. In local mode it uses the local-file
        // viewer over listPhotoPathRel, otherwise the network viewer over the server URLs. The
        // position indexes whichever list the grid's current adapter holds.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  if(isStartNative){
                      Intent intent = new Intent(EditCommentActivity.this,ShowPhotosOfNativeActivity.class);
                      intent.putExtra("allPages", listPhotoPathRel.size());//总共多少页
                      intent.putExtra("currentPage", position);//当前指定的页
                      intent.putStringArrayListExtra("pictureUrlList", (ArrayList<String>) listPhotoPathRel);//所有图片地址集合
                        startActivity(intent);
                  }else{
                      if(pictures.size()>0){
                          Intent intent = new Intent(EditCommentActivity.this,ShowPhotosOfNetActivity.class);
                          intent.putExtra("allPages", pictures.size());//总共多少页
                          intent.putExtra("currentPage", position);//当前指定的页
                          intent.putExtra("pictureUrlList", (Serializable) pictures);//所有图片地址集合
                          startActivity(intent);
                      }
                  }
            }
        });

        lineBreakLayout.setOnItemViewClickListener(this);
        newfiveHeartView.setmRankListener(this);
    }

    /**
     * Label tap callback from LineBreakLayout. It only logs.
     */
    @Override
    public void onItemViewClick(View view) {//我的标签列表每个标签的点击事件
        Log.e("**********","新加标签按钮完成回调监听，回调了view");
    }

    /**
     * Called by LineBreakLayout when more than five labels would be added. It shows a warning
     * toast.
     */
    @Override
    public void moreAlertClick() {//标签超过5个时的警示提示
        Log.e("**********","新加标签超过5个完成回调监听");
        Toast.makeText(EditCommentActivity.this,R.string.toast_http_9,Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the heart widget's rank to the score. Ranks 1 to 5 give scores 1 to 5, while the label
     * strings run the other way, so rank 1 shows level_5. Any other rank resets the score to 0,
     * which makes makeTopic reject the submission.
     */
    @Override
    public void onRank(int rank) {//获得自定义的心形控件返回的position
        Log.e("**********","选择位置完成回调监听,回调了分数");
        switch (rank) {
            case 1:
                score=1;
                text_activity_score.setText(R.string.activity_pie_level_5);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginBackGround9));
                break;
            case 2:
                score=2;
                text_activity_score.setText(R.string.activity_pie_level_4);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginBackGround8));
                break;
            case 3:
                score=3;
                text_activity_score.setText(R.string.activity_pie_level_3);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginBackGround7));
                break;
            case 4:
                score=4;
                text_activity_score.setText(R.string.activity_pie_level_2);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginText3));
                break;
            case 5:
                score=5;
                text_activity_score.setText(R.string.activity_pie_level_1);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginBackGround13));
                break;
            default:
                score=0;
                text_activity_score.setText(R.string.activity_pie_level_0);
                text_activity_score.setTextColor(getResources().getColor(R.color.colorLoginBackGround1));
                break;
        }

    }

    /**
     * Central click handler. The shared intent1 is filled only by the back and play branches.
     */
    @Override
    public void onClick(View v) {
        Intent intent1 = new Intent();
        switch (v.getId()) {
            case R.id.image_activity_back:
                //隐藏键盘
                if(getCurrentFocus()!=null){
                    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);}
                // Returns RESULT_OK with the flag false, so the caller can tell the screen closed
                // without a successful edit.
                intent1.putExtra("isGotoPersonFragmentFragment",false);
                setResult(RESULT_OK, intent1);
                finish();
                break;
            case R.id.text_activity_public:
                // Publish: topics are rebuilt from the memo only when it has text, so an empty
                // memo sends an empty topic list.
                topicList.clear();
                if(!StringUtils.isEmpty(memoRel)){
                    getTopicsData();//得到话题的集合
                }
                listPhototrans.clear();
                //隐藏键盘
                if(getCurrentFocus()!=null){
                    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);}
                // When offline, only a toast is shown and no wait dialog is created.
                if(netManager.isOpenNetwork()) {
                    //响应耗时几秒的网络服务时添加等待框
                    showWaitDialog();
                    // Each local path starts its own asynchronous compression. Completion is
                    // detected in compressWithLs by comparing counts, so listPhototrans fills in
                    // callback order. With no local paths the existing media is kept, and
                    // makeTopic runs at once with an empty picture list.
                    if(listPhotoPathRel.size()>0) {
                        for (int i = 0; i < listPhotoPathRel.size(); i++) {
                            savePhoto(listPhotoPathRel.get(i));
                        }
                    }else{
                        listPhototrans.clear();
                        makeTopic();//点击响应提交评论
                    }
                }else{
                    Toast.makeText(this,R.string.net_text_alert_1_1, Toast.LENGTH_SHORT).show();
                }
                break;
            // Add-photo tile. In local mode the picker limit is the room left under nine, so four
            // picks already made allow five more. In server mode the user must first confirm
            // replacing the media.
            case R.id.image_item_photo0:
                //如果有网络图片则显示覆盖
                if(isStartNative){
                    int size=listPhotoPathRel.size();
                    getImageFromAlbum(9-size);
                }else{
                    showDialogOfPhoto();
                }
                break;
            // Plays the local recording when in local mode, otherwise the comment's existing
            // server video.
            case R.id.image_activity_video://开始播放视频
                if(isStartNative){
                    intent1.setClass(EditCommentActivity.this,VideoPlayerActivity.class);
                    intent1.putExtra("path",videoUri);
                    startActivity(intent1);
                }else{
                    intent1.setClass(EditCommentActivity.this,VideoPlayerActivity.class);
                    intent1.putExtra("path",videoLinked);
                    startActivity(intent1);
                }
                break;
            // Flips anonymity by counter parity. For example, clicknum 0 becomes 1, which is odd,
            // so the comment becomes anonymous and isAnonymous is 1.
            case R.id.linear_activity_isselect:
                clicknum++;
                Log.e("qsy", "clicknum:" + clicknum);
                if (clicknum % 2 == 0) {
                    isAnonymous = 0;
                    image_activity_select.setImageResource(R.drawable.shape);
                    text_activity_select.setText(R.string.activity_open);
                } else{
                    isAnonymous = 1;
                    image_activity_select.setImageResource(R.drawable.privacy);
                    text_activity_select.setText(R.string.activity_anonymity);
                }
                break;
            // Photo tab. In local mode it discards the current picks and any recorded video,
            // ensures adapter1 exists, collapses the grid and reopens the picker. Since the list
            // was just cleared, the limit is 9.
            case R.id.linear_activity_photo:
                if(isStartNative){
                    listPhotoPathRel.clear();
                    if (makeTopicGridAdapter1 == null) {
                        makeTopicGridAdapter1 = new MakeTopicGridAdapter(getBaseContext(), listPhotoPathRel,true);
                        gridView.setAdapter(makeTopicGridAdapter1);
                    }
                    setGridView(0);

                    videoUri="";
                    videoLink="";
                    videoScreenshot="";

                    scrollView_activity.setVisibility(View.VISIBLE);
                    image_activity_video.setVisibility(View.GONE);
                    int size1=listPhotoPathRel.size();
                    getImageFromAlbum(9-size1);
                }else{
                    showDialogOfPhoto();
                    scrollView_activity.setVisibility(View.VISIBLE);
                    image_activity_video.setVisibility(View.GONE);
                }
                break;
            // Video tab. In local mode it discards photo picks and video fields and shows the
            // empty video button. initPlay itself only shows a toast.
            case R.id.linear_activity_video:
                if(isStartNative){
                    listPhotoPathRel.clear();
                    setGridView(0);
                    videoUri="";
                    videoLink="";
                    videoScreenshot="";
                    image_activity_video.setBackgroundResource(R.drawable.background_shape);
                    scrollView_activity.setVisibility(View.GONE);
                    image_activity_video.setVisibility(View.VISIBLE);
                    initPlay();
                }else{
                    showDialogOfVideo();
                    scrollView_activity.setVisibility(View.GONE);
                    image_activity_video.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获得登录成功后保留的用户信息
     */
    private void getAccountOfUsered() {
        // Loads the credentials and operator address saved at login. Every request below sends
        // them.
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel=PreferencesUtils.getString(getBaseContext(),"mailRel");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong",3232235890L);
    }

    /**
     * 点击响应提交评论
     */
    private void makeTopic() {
        // Final gate before sending. It requires a non-empty name and a non-zero score. In local
        // mode with isVideo 1, the video is uploaded first and editcomment runs from the
        // upload-success callback, otherwise editcomment runs directly.
        topicDesc="";
        if (!StringUtils.isEmpty(topicRel)&& score!=0) {//必须得添加标题和评分才可以
            if(isStartNative){
                //开始本地照片和视频上传
                if(isVideo==0){//不是微视频
                    Log.e("qsy","开始图片上传");
                    editcomment();
                }else {//是微视频
                    Log.e("qsy","开始微视频上传");
                    getUploadImageSignRel();
                }
            }else{
                Log.e("qsy","不修改网络图片和视频");
                editcomment();
            }
        } else {//提示用户信息不完整，不可以发布评论
            waitDialog.dismiss();
            Toast.makeText(this, R.string.toast_http_8, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the app id, bucket and persistence id used by upLoadVideo, and builds the video
     * UploadManager with this activity as its context.
     */
    private void initQcloudVideo() {
        this.qCloudappid = "YOUR_QCLOUD_APP_ID";
        this.bucket = "YOUR_BUCKET";
        this.persistenceId = "videoPersistenceID";
        this.mFileUploadManager = new UploadManager(this, this.qCloudappid, Const.FileType.Video, this.persistenceId);
    }

    /**
     * 根据关键字查询标签信息
     * @param topic
     */
    private void getTagList(final String topic) {
        // Posts the typed topic and, on code 0, appends each returned "Explain" text plus a
        // trailing "add new label" entry, then shows the labels. It appends without clearing, so
        // duplicates are avoided only because the name watcher clears lable.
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
                    // 第一步将推送的信息利用json进行解析
                    Map<String, Object> mapObj = JsonUtils.getMapObj(str);
                    // 第二步判断code是否为0
                    int messagecode;
                    // Casting with Integer assumes the parser yields an Integer for "code". Any
                    // other type, or a missing key, goes to the catch, which only logs.
                    messagecode = (Integer) mapObj.get("code");
                    if (messagecode == 0) {//为0，正确的数据
                        List<Map<String, Object>> tag_data = JsonUtils.getListMap(mapObj.get("data").toString());
                        for (int j = 0; j < tag_data.size(); j++) {
                            Log.e("**********Explain",tag_data.get(j).get("Explain").toString() );
                            lable.add(tag_data.get(j).get("Explain").toString());
                        }
                        lable.add("+ 新标签");
                        lineBreakLayout.setLables(lable, false);
                        lineBreakLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(EditCommentActivity.this, mapObj.get("message").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {// 解析标签数据失败
                    Log.e("*****e.", e.toString());
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(EditCommentActivity.this, R.string.toast_http_10, Toast.LENGTH_SHORT).show();
                Log.e("**","**获取标签列表是否存在失败");
            }
        });
    }

    /**
     * 提交修改后的评论
     */
    private void editcomment() {
        // Sends the edited comment by HTTP PUT. The "Comment" parameter carries the comment id,
        // and "Picture" carries the encrypted photo strings, which are empty when the server media
        // is kept. The wait dialog is dismissed as soon as any response arrives.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Comment", commentId);
        params.put("score", score + "");
        params.put("memo", memoRel);
        params.put("isAnonymous",isAnonymous+"");//公开匿名标识
        params.put("Picture", listPhototrans);
        params.put("OP", mailRel);//操作人邮箱
        params.put("IP",ipToLong+"");//操作ip
        params.put("isVideo",isVideo+"");//是否是微视频
        params.put("videoLink",videoLink);//微视频链接
        params.put("topicList", topicList);
        asyncHttpClient.put(NetContants.PHONE_ModifyComment_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                waitDialog.dismiss();
                String str = new String(responseBody);
                Log.e("**", "**"+str);
                try {
                    // 第一步将推送的信息利用json进行解析
                    Map<String, Object> mapObj1 = JsonUtils.getMapObj(str);
                    // 第二步判断code是否为0
                    int messagecode;
                    messagecode = (Integer) mapObj1.get("code");
                    // Code 0 returns RESULT_OK with the flag true and closes the screen. Any other
                    // code shows the server's message and keeps the screen open, so the user can
                    // publish again.
                    if (messagecode == 0) {//为0，成功修改
                        Intent intent = new Intent();
                        intent.putExtra("isGotoPersonFragmentFragment",true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(EditCommentActivity.this, mapObj1.get("message").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {//回复更改提交失败
                    Log.e("**err1","**"+e1.getMessage());
                    Toast.makeText(EditCommentActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("*****err", "**" + statusCode + "    " + (responseBody == null ? "" : new String(responseBody)));
                waitDialog.dismiss();
                Toast.makeText(EditCommentActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获得腾讯云上传视频签名
     */
    private void getUploadImageSignRel() {
        // Requests an upload key for a video (type 1). A non-empty "key" starts upLoadVideo with
        // overwrite enabled. A missing key throws on toString and lands in the catch, which shows
        // the generic error toast.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account",mailRel);//用户帐号
        params.put("type",1);
        params.put("OP", mailRel);//操作人邮箱
        params.put("IP",ipToLong);//操作ip
        params.put("File","");
        asyncHttpClient.post("http://apitest.reviewapp.example/Attention/GetVideoKey", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                try {
                    // 第一步将推送的信息利用json进行解析
                    Map<String, Object> mapObj = JsonUtils.getMapObj(str);
                    String sign=mapObj.get("key").toString();
                    if(!StringUtils.isEmpty(sign)){
                        upLoadVideo(true,sign);
                    }else{
                        waitDialog.dismiss();
                        Toast.makeText(EditCommentActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    waitDialog.dismiss();
                    Toast.makeText(EditCommentActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                }
            }

            // Network failure closes the dialog and only logs, with no toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                waitDialog.dismiss();
                Log.e("qsy","腾讯微视频获取签名失败");
            }
        });
    }

    /**
     * 腾讯云上传微视频
     * @param to_over_write
     * @param sign
     */
    public void upLoadVideo(boolean to_over_write,String sign) {
        // Uploads videoUri under its own file name. When videoUri is null, a fixed local path is
        // used instead.
        if (this.videoUri == null) {
            this.videoUri = "/storage/emulated/0/评客/1487393821060.mp4";
        }
        VideoAttr videoAttr = new VideoAttr();
        videoAttr.isCheck = false;
        videoAttr.title = "评客android";
        videoAttr.desc = "cos-video-desc" + this.videoUri;
        // Splits on "/" and keeps the last segment, so "/a/b/c.mp4" uploads as "/c.mp4". A path
        // without "/" is used whole.
        final String[] strarray=videoUri.split("[/]");
        videoSaveName=strarray[strarray.length-1];
        this.videoUploadTask = new VideoUploadTask(qCloudappid, qCloudappid, qCloudappid, qCloudappid, videoAttr, to_over_write, null);
        this.videoUploadTask = new VideoUploadTask(this.bucket, this.videoUri, "/"+videoSaveName, "", videoAttr, to_over_write, new IUploadTaskListener() {
            // Success runs on the main thread through mMainHandler. Wrapping the URL in an
            // underline tag and converting the Spanned back to a String drops the tag, so
            // videoLink is the URL text, and editcomment is called only when it is non-empty.
            public void onUploadSucceed(final FileInfo result) {
                EditCommentActivity.this.mMainHandler.post(new Runnable() {
                    public void run() {
                        Log.e("qsy", "上传腾讯云结果:成功");
                        Log.e("qsy",""+Html.fromHtml("<u>"+result.url+"</u>"));

                        videoLink=""+Html.fromHtml("<u>"+result.url+"</u>");
                        if(!StringUtils.isEmpty(videoLink)){
                            editcomment();
                        }
                    }
                });
            }

            public void onUploadStateChange(ITask.TaskState state) {
            }

            // Percentage for the log only. For example, 512 of 2048 bytes sent gives (100 × 512) /
            // 2048.0 = 25.
            public void onUploadProgress(long totalSize, long sendSize) {
                long p = (long) ((100L * sendSize) / (totalSize * 1.0f));
                Log.e("qsy", "上传进度: " + p + "%");
            }

            // Failure closes the wait dialog and logs the code and message. The user gets no
            // toast.
            public void onUploadFailed(final int errorCode, final String errorMsg) {
                waitDialog.dismiss();
                Log.e("qsy", "上传腾讯云结果:失败! ret:" + errorCode + " msg:" + errorMsg);
            }
        });
        videoUploadTask.setAuth(sign);
        this.mFileUploadManager.upload(this.videoUploadTask);
    }

    /**
     * 接受多张图片或微视频
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the two request codes. Code 1 is the multi-image picker from getImageFromAlbum,
        // and code 2 returns a recorded video with its screenshot.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {//图片
                //获取图片多选返回路径
                List<String> listPhotoPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    if(listPhotoPath.size()!=0){
                        listPhotoPathRel.addAll(listPhotoPath);
                        setGridView(listPhotoPathRel.size());
                        makeTopicGridAdapter1.notifyDataSetChanged();
                        // Nine is the cap. At nine or more picks the add tile is hidden, and
                        // getImageFromAlbum's 9 minus size limit would otherwise reach zero.
                        if(listPhotoPathRel.size()>=9){
                            image_item_photo0.setVisibility(View.GONE);
                        }else{
                            image_item_photo0.setVisibility(View.VISIBLE);
                        }
                    }
                // Any picker result, including a cancel, marks the content as photos rather than
                // video.
                isVideo=0;
            }else{
                //隐藏Gridview
                scrollView_activity.setVisibility(View.GONE);
                isVideo=0;
            }
        }else if(requestCode==2){
            if (resultCode== RESULT_OK){//微视频
                // Reads the recording path and screenshot path from the result, then asks the
                // media scanner to index the video.
                videoUri=data.getStringExtra("video_uri");
                Log.e("qsy,videoUri",videoUri);
                saveVideoToGallery();
                videoScreenshot=data.getStringExtra("video_screenshot");
                Log.e("qsy,videoScreenshot",videoScreenshot);
                // The screenshot joins the photo list, so publishing compresses and sends it like
                // a photo before the video upload starts.
                listPhotoPathRel.add(videoScreenshot);

                // The decoded screenshot becomes the button background with a play icon on top.
                // The same bitmap is then written back over the screenshot file as a JPEG.
                Bitmap bitmap=BitmapFactory.decodeFile(videoScreenshot);
                Drawable drawable=new BitmapDrawable(bitmap);
                image_activity_video.setImageResource(R.drawable.icon_play);
                image_activity_video.setBackground(drawable);

                saveImageToGallery(getBaseContext(),bitmap);
                isVideo=1;
            }else{
                isVideo=0;
                image_activity_video.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 从相册获取图片
     */
    protected void getImageFromAlbum(int photoSize) {
        // Opens the multi-image picker with camera capture enabled and at most photoSize
        // selections. Request code 1 routes the result to onActivityResult.
        Intent intent = new Intent(EditCommentActivity.this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // 最大可选择图片数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, photoSize);
        // 设置选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, 1);
    }

    /**
     * Lays the grid out as one horizontal row of fixed-width cells. The width is size × (90 + 4) ×
     * density pixels and each column is 90 × density. For example, 3 items at density 2.0 give a
     * 564 px wide grid with 180 px columns, and size 0 collapses the grid to zero width.
     */
    private void setGridView(int position) {
        int size = position;
        int length = 90;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params); // 重点
        gridView.setColumnWidth(itemWidth); // 重点
        gridView.setHorizontalSpacing(3); // 间距
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size); // 重点
    }


    /**
     * Listens for the local "SHOW_BROADCAST" action. The list in "pictureurllisted" replaces the
     * current picks, and a missing extra leaves the list empty. The grid size, adapter1 and the
     * add tile are then refreshed. Receiving it requires makeTopicGridAdapter1 to exist.
     */
    private void initBroadcastListener() {
        //响应照片列表删除点击事件
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SHOW_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //监听到删除按钮点击后返回的数据改变listPhotoPath的内容
                listPhotoPathRel.clear();
                List<String> listPhotoPath=intent.getStringArrayListExtra("pictureurllisted");
                if(listPhotoPath!=null){
                    listPhotoPathRel.addAll(listPhotoPath);
                }
                setGridView(listPhotoPathRel.size());
                makeTopicGridAdapter1.notifyDataSetChanged();
                if(listPhotoPathRel.size()>=9){
                    image_item_photo0.setVisibility(View.GONE);
                }else{
                    image_item_photo0.setVisibility(View.VISIBLE);
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    /**
     * Unregisters the local receiver before the activity is torn down, so later broadcasts do not
     * reach it.
     */
    @Override
    protected void onDestroy() {
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mItemViewListClickReceiver);
        }
        super.onDestroy();
    }

    /**
     * 压缩并加密照片
     * @param path
     */
    private void savePhoto(String path) {
        // Step one of photo encoding. A null path is skipped without adding anything to
        // listPhototrans.
        if (path == null) {
        } else {
            String type = GetTypeByHeadUtils.getExtensionName(path);
            // Only the extensions jpeg, jpg, gif and png pass. Any other extension closes the wait
            // dialog and shows a toast, but the other paths' compressions started by publish still
            // continue.
            if (!TextUtils.equals(type, "jpeg") && !TextUtils.equals(type, "jpg") && !TextUtils.equals(type, "gif") && !TextUtils.equals(type, "png")) {
                waitDialog.dismiss();
                Toast.makeText(EditCommentActivity.this, "图片格式不支持,请重新选择。", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // GizpImageUtils produces an intermediate file that is then compressed by
                    // Luban. Any exception here closes the dialog, with only a log line.
                    File file = GizpImageUtils.encryptGZIP(path);
                    Log.e("*******该文件竟然存在",file.getAbsolutePath());
                    //鲁班再压缩
                    compressWithLs(file);
                } catch (Exception e) {
                    Log.e("**处理图片过程","**err:"+e.getMessage());
                    waitDialog.dismiss();
                }
            }
        }
    }

    /**
     * 鲁班压缩
     */
    private void compressWithLs(File file) {
        // Compresses with Luban's third gear into a timestamp-named file. On success it reads the
        // bytes, gzips them, hex-encodes the result, AES-encrypts the hex string and appends it to
        // listPhototrans.
        Log.e("********compressWithLs","");
        Luban.get(getBaseContext())
                .load(file)
                .putGear(Luban.THIRD_GEAR)
                .setFilename(System.currentTimeMillis() + "")
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        byte[] bytes= GizpImageUtils.image2byte(file.getPath());
                        Log.e("*******鲁班压缩后,bytes.lenth()",""+bytes.length);
                        //Gzip压缩后AES加密
                        try {
                            Log.e("****GizpImageUtils:", "Gzip压缩前大小，bytes.length:" + bytes.length);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            GZIPOutputStream gzip = new GZIPOutputStream(baos);
                            gzip.write(bytes);
                            gzip.close();
                            byte[] encode = baos.toByteArray();
                            baos.flush();
                            baos.close();
                            String string = GizpImageUtils.bytesToHexString(encode);
                            Log.e("**", "**AES加密前十六进制字符串:" + string);
                            transPhoto= AESUtils.encrypt(string);
                            // An empty encryption result is not appended, so it does not count
                            // toward the completion check below.
                            if(!StringUtils.isEmpty(transPhoto)){
                                listPhototrans.add(transPhoto);//用队列接收
                            }
                            // The callback that brings the count level with the selection triggers
                            // submission. With three selected photos, the third successful
                            // callback calls makeTopic.
                            if(listPhototrans.size()==listPhotoPathRel.size()){
                                makeTopic();
                            }
                            Log.e("********listPhototrans.size()","**"+listPhototrans.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                            waitDialog.dismiss();
                            Toast.makeText(EditCommentActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Luban failure closes the dialog and shows the generic error toast.
                    @Override
                    public void onError(Throwable e) {
                        waitDialog.dismiss();
                        Toast.makeText(EditCommentActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }

    /**
     * 弹出视频相关提示
     */
    public void initPlay(){
        // Shows a toast about video. Confirming the video dialog and the local video tab call it.
        Toast.makeText(EditCommentActivity.this, R.string.toast_http_24, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the system media scanner to index the recorded video file at videoUri.
     */
    private void saveVideoToGallery() {
        File videoFile=new File(videoUri);
        Uri localUri = Uri.fromFile(videoFile);
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
        sendBroadcast(localIntent);
    }

    /**
     * 保存图片
     */
    public void saveImageToGallery() {
        File imageFile=new File(videoScreenshot);
        Uri localUri = Uri.fromFile(imageFile);
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
        sendBroadcast(localIntent);
    }

    /**
     * Overwrites the screenshot file with bmp as a JPEG at quality 100, then triggers a media
     * scan. The scan is sent even when writing failed, because exceptions are only logged.
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        File imageFile=new File(videoScreenshot);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩bmp，保存100%质量到fos
            fos.flush();
            fos.close();//关闭输出流
        } catch (FileNotFoundException e) {
            Log.e("*****保存异常信息3","***err:"+e.getMessage());
        } catch (IOException e) {
            Log.e("*****保存异常信息4","***err:"+e.getMessage());
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imageFile.getPath()))));
    }

    /**
     * 获得输入的话题信息集合-多话题
     */
    private void getTopicsData() {
        // Builds topicList from the memo editor's inserted objects. A null or empty object list
        // clears topicList and returns.
        String message = edit_activity_memo.getText().toString();
        List<RObject> list = edit_activity_memo.getObjects();
        if (list == null || list.size() == 0) {
            topicList.clear();
            return;
        }
        //删除不在内容中的话题
        for (int i = 0; i < list.size(); i++) {
            String subStr = list.get(i).getObjectText();
            int index = message.indexOf(subStr);
            if (index < 0) {
                list.remove(i);
                i--;
            }
        }
        //获得这些话题文本并加到容器里
        for (int i = 0; i < list.size(); i++) {
            // Every remaining object is cast to MyTopic, so the editor is expected to hold only
            // topic objects.
            MyTopic myTopic = (MyTopic) list.get(i);
            topicList.add(myTopic.getObjectText());
            Log.e("qsy", myTopic.getObjectText());
        }
    }


    /**
     * 响应编辑评论完成耗时操作等待的对话框
     */
    private void showWaitDialog() {
        // Shows a full-width, transparent-background progress dialog with the text "正在发布" and a
        // spinning icon. The window is customised after show() so that setContentView replaces the
        // default dialog content.
        waitDialog = new AlertDialog.Builder(this).create();
        waitDialog.show();
        Window window = waitDialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);

        window.setContentView(R.layout.dialog_wait);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MyDialogAnimation;  //设置窗口弹出动画
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //设置高度

        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        ImageView imageView = (ImageView) window.findViewById(R.id.loadDialogImg);//加载的小图标
        TextView textView= (TextView) window.findViewById(R.id.text_dialog_wait);//等待提示语
        textView.setText("正在发布");
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.wait);
        anim.start();
        imageView.setAnimation(anim);
    }

    /**
     * 响应添加新标签按钮点击事件
     */
    private void makeLableDialog() {

        // Asks for a new label. The content is replaced after show(), so the button listeners are
        // bound to the views found in the window.
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        View layout = getLayoutInflater().inflate(R.layout.dialog_makelable, null);//layout是该对话框中的内容
        dialog.setView(layout);//添加界面
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //设置高度
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_makelable, null));
        final EditText edit_dialog_lable = (EditText) window.findViewById(R.id.edit_dialog_lable);
        LinearLayout linear_dialog_cancle= (LinearLayout) window.findViewById(R.id.linear_dialog_cancle);
        LinearLayout linear_dialog_sure= (LinearLayout) window.findViewById(R.id.linear_dialog_sure);
        linear_dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        linear_dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered text is put at the front of the label list even when it is empty,
                // and the layout is redrawn.
                String newLable=edit_dialog_lable.getText().toString();
                lable.add(0,newLable);
                lineBreakLayout.setLables(lable,false);
                dialog.dismiss();
            }
        });
    }

    //在图片地址的目录后插入缩略图目录
    private String spliteIconUrl(String iconUrls) {
        // Returns the thumbnail URL by inserting "thumb/" at character offset 39 when the URL
        // contains "default", otherwise at offset 37. Empty input returns "". A URL shorter than
        // the chosen offset makes StringBuffer.insert throw.
        String imageUrl = "";
        if(!StringUtils.isEmpty(iconUrls)){
            if (iconUrls.contains("default")) {
                StringBuffer buffer = new StringBuffer(iconUrls);
                buffer.insert(39, "thumb/");
                imageUrl = buffer.toString();
            } else {
                StringBuffer buffer = new StringBuffer(iconUrls);
                buffer.insert(37, "thumb/");
                imageUrl = buffer.toString();
            }
        }
        else{
            imageUrl="";
        }

        return imageUrl;
    }

    //利用imageLoader框架异步下载图片
    private void useImageloder(String photoUrl) {
        // Loads the image asynchronously through the shared ImageLoader and, on completion, sets
        // it as the video button's image. Start, failure and cancel only log.
        Log.e("****photoUrl",photoUrl);
        imageLoader.loadImage(photoUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.e("****photoUrl","imageLoder下载开始");            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e("****photoUrl","imageLoder失败");  }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.e("****photoUrl","imageLoder下载完成");
                image_activity_video.setImageBitmap(loadedImage);
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {  }

        });
    }

    /**
     * 是否真的要更换图片
     */
    private void showDialogOfPhoto() {

        // Confirms replacing the existing media with photos, with the warning text chosen by
        // isVideoed. Cancel changes nothing. Confirm switches to local mode, ensures adapter1
        // exists over listPhotoPathRel, collapses the grid and opens the picker for up to nine
        // photos.
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        View layout = getLayoutInflater().inflate(R.layout.dialog_edit_alert, null);//layout是该对话框中的内容
        dialog.setView(layout);//添加界面
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //设置高度

        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);

        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_edit_alert, null));
        final TextView text_dialog_content = (TextView) window.findViewById(R.id.text_dialog_content);
        if(isVideoed==0){
            text_dialog_content.setText(R.string.activity_editcomment_dialog_hint_photo);
        }else if(isVideoed==1){
            text_dialog_content.setText(R.string.activity_editcomment_dialog_hint_video);
        }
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
                dialog.dismiss();
                isStartNative=true;
                if (makeTopicGridAdapter1 == null) {
                    makeTopicGridAdapter1 = new MakeTopicGridAdapter(getBaseContext(), listPhotoPathRel,true);
                    gridView.setAdapter(makeTopicGridAdapter1);
                }
                setGridView(0);
                getImageFromAlbum(9);
            }
        });
    }

    /**
     * 是否真的要更换视频
     */
    private void showDialogOfVideo() {

        // Confirms replacing the existing media with a video, using the same layout and warning
        // text choice as showDialogOfPhoto. Confirm only switches to local mode and shows the
        // video toast, and isVideo stays unchanged until a recording result arrives.
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        View layout = getLayoutInflater().inflate(R.layout.dialog_edit_alert, null);//layout是该对话框中的内容
        dialog.setView(layout);//添加界面
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //设置高度

        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_edit_alert, null));
        final TextView text_dialog_content = (TextView) window.findViewById(R.id.text_dialog_content);
        if(isVideoed==0){
            text_dialog_content.setText(R.string.activity_editcomment_dialog_hint_photo);
        }else if(isVideoed==1){
            text_dialog_content.setText(R.string.activity_editcomment_dialog_hint_video);
        }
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
                dialog.dismiss();
                isStartNative=true;
                initPlay();
            }
        });
    }
}
