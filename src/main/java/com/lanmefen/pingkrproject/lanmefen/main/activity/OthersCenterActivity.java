/*
 * Shows another user's profile screen, or the viewer's own profile, with a header of profile
 * counts and bio above a paged list of that user's posted comments, plus follow, unfollow and
 * blacklist actions. A refresh calls onRefresh, then getPost1, parseJsonRawofGetInfo and
 * messageHandler case 111, which fills the header, creates the adapter through initData and
 * requests page 1 with getPost2. Scrolling to the bottom calls loodmore, which requests later
 * pages that parseJsonRawMoreInfos appends. The comment list, pageNum, maxpage and isLoadingMore
 * are shared by these steps. Follow results come back through the handler, while blacklist results
 * update the action button and the bottom-dialog label directly.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.SetAccountActivity;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.PersonCenterAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * One instance serves as the click listener for the header and title views, the pull-to-refresh
 * listener and the adapter's per-row view listener, so onClick, onRefresh and onItemViewClick are
 * all entered with this activity's shared fields.
 */
public class OthersCenterActivity extends BaseActivity implements View.OnClickListener
        , SwipeRefreshLayout.OnRefreshListener, PersonCenterAdapter.OnItemViewClickLisenter {

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private ListView list_activity_other_info;// 主页面内容
    private View headview_activity_other;// 头部局
    private RelativeLayout relate_activity_other_title; // 标题局
    private ImageView image_activity_other_back; // 返回
    private TextView text_activity_other_name; // 名字
    private ImageView image_activity_other_more; // 更多
    private RadioButton radiobtn_activity_other_detailscake; // 详细资料
    private RadioButton radiobtn_activity_other_acction; // 编辑/关注
    private ImageView image_icon; // 头像
    private TextView text_username; // 用户名
    private TextView text_carenum, text_fansnum, text_commentsnum; // 关注数
    // 粉丝数 评论数
    private LinearLayout text_carenum_linear, text_fansnum_linear;
    private TextView text_detailinfo;// 详细信息
    private TextView text_activity_other_nickname; // 昵称
    private View footView; // 下拉到底部显示信息
    /**
     * Set only by parseJsonRawofTargetInfos from CommentMaxPage. It stays 0 until a first page has
     * been parsed, so loodmore called earlier finds 0 > pageNum false and shows the end-of-list
     * text instead of sending a request.
     */
    private int maxpage;
    private TextView text_footview; // 底部信息
    private ProgressBar progressbar;// 底部进度条
    private CharSequence footTextDefault; // footview 默认提示
    private LinearLayout layout_surface_view_alert;
    private ImageView image_surface_alert;
    private TextView text_surface_alert_1;
    private TextView text_surface_alert_2;
    private Button btn_surface_alert;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private AlertDialog waitDialog;
    private TextView dialog_black;

    //发布内容
    private List<Map<String, Object>> commentdata = new ArrayList<Map<String, Object>>();
    // 通信用变量
    private String appid;
    private String authcode;
    private String mailRel;
    private String isAttention;// 是否已关注被访问人
    private String isInBlackList;// 是否在列表
    /**
     * Read from preferences with a fallback default and sent with every request, under the key IP
     * or IPAddress depending on the endpoint.
     */
    private long ipToLong;
    private String myName;
    private String othername;// 被查看人昵称
    /**
     * Set only in getAccountOfUsered. That method must run before initView, which reads this flag
     * to choose the action-button text and to hide the more icon.
     */
    private boolean isMysalfe = false; // 查看的人是否是自己
    /**
     * Passed to the adapter and used as the prefix of the header's nickname label in case 111.
     * This class never assigns it again after this initializer.
     */
    private String genderRel = "";
    private String attentionNums;// 关注数
    private String followNus;// 被关注数
    private String photoUrl;// 头像网址
    private String commentNums;// 评论数
    private String memo;// 个人简介
    private String email;// 邮箱
    /**
     * Filled from the base-info response in case 111. getPost3 and getDelete send it as LockUser,
     * so a blacklist request is meaningful only after the profile has loaded.
     */
    private String UId;

    /**
     * parseJsonRawofGetInfo stores the parsed response here, and case 111 of messageHandler later
     * reads its data entry. The field carries the result across the handler hop.
     */
    private Map<String, Object> baseInfoMap = new HashMap<String, Object>();
    /**
     * Keeps the parsed first-page response. Later pages are parsed into a local map instead.
     */
    private Map<String, Object> commentInfoMap = new HashMap<String, Object>();

    /**
     * The last page requested, counted from 1, moved back when that request fails. onRefresh
     * resets it to 1, and loodmore advances it before sending the request.
     */
    private int pageNum = 1;
    /**
     * Stops repeated idle-at-bottom scroll events from sending duplicate page requests. loodmore
     * sets it. It is cleared when parseJsonRawMoreInfos starts or when a request for a page above
     * 1 fails.
     */
    private boolean isLoadingMore = false; // 正在加载更多
    private PersonCenterAdapter personCenterAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        // Must be read before getAccountOfUsered runs, because that method compares the stored
        // nickname with this value to set isMysalfe.
        othername = getIntent().getStringExtra("othername");

        // 使用ImageLoder
        imageLoader = ImageLoader.getInstance();
        // Options for the avatar load in useImageloder: cache in memory and on disk, scale exactly
        // to the target size, decode as RGB_565 (2 bytes per pixel instead of 4), and honor EXIF
        // orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
        // 获取个人信息
        getAccountOfUsered();
        // 初始化组件
        initView();
        // 添加监听
        initListener();

    }

    @Override
    public void initView() {
        list_activity_other_info = (ListView) findViewById(R.id.list_activity_other_info);
        relate_activity_other_title = (RelativeLayout) findViewById(R.id.relate_activity_other_title);
        image_activity_other_back = (ImageView) findViewById(R.id.image_activity_other_back);
        text_activity_other_name = (TextView) findViewById(R.id.text_activity_other_name);
        image_activity_other_more = (ImageView) findViewById(R.id.image_activity_other_more);

        headview_activity_other = View.inflate(getBaseContext(), R.layout.headview_activity_other, null);
        radiobtn_activity_other_detailscake = (RadioButton) headview_activity_other.findViewById(R.id.radiobtn_activity_other_detailscake);
        radiobtn_activity_other_acction = (RadioButton) headview_activity_other.findViewById(R.id.radiobtn_activity_other_acction);
        image_icon = (ImageView) headview_activity_other.findViewById(R.id.image_activity_other_icon);
        text_username = (TextView) headview_activity_other.findViewById(R.id.text_activity_other_username);
        text_carenum = (TextView) headview_activity_other.findViewById(R.id.text_activity_other_carenum);
        text_fansnum = (TextView) headview_activity_other.findViewById(R.id.text_activity_other_fansnum);
        text_commentsnum = (TextView) headview_activity_other.findViewById(R.id.text_activity_other_commentsnum);
        text_carenum_linear = (LinearLayout) headview_activity_other.findViewById(R.id.linear_activity_other_carenum);
        text_fansnum_linear = (LinearLayout) headview_activity_other.findViewById(R.id.linear_activity_other_fansnum);
        text_detailinfo = (TextView) headview_activity_other.findViewById(R.id.text_activity_other_detailinfo);
        text_activity_other_nickname = (TextView) headview_activity_other.findViewById(R.id.text_activity_other_nickname);
        // The header is added before initData calls setAdapter, so it occupies list position 0.
        // Every list position is therefore one more than its index in commentdata.
        list_activity_other_info.addHeaderView(headview_activity_other);

        // Your own profile gets the edit label and no more icon, because blacklisting yourself is
        // not offered. Other profiles start with the follow label until case 111 sets the real
        // state.
        if (isMysalfe) {
            radiobtn_activity_other_acction.setText(R.string.head_other_redio_edit);
            image_activity_other_more.setVisibility(View.GONE);
        } else {
            radiobtn_activity_other_acction.setText(R.string.head_other_redio_care);
        }

        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        // Saved so parseJsonRawofTargetInfos can restore the footer's original prompt after an
        // earlier end-of-list text has replaced it.
        footTextDefault = text_footview.getText();
        list_activity_other_info.addFooterView(footView);
        //  底部监听
        footView.setVisibility(View.GONE);
        // Tapping the footer retries loading more from the current pageNum. It uses the same
        // loodmore path as scrolling, including the isLoadingMore and maxpage checks.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loodmore(pageNum);
            }
        });
        // 网络异常提示
        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);
        // 设置下拉刷新
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        // Posting delays the first refresh until the widget is attached, so the spinner is
        // visible. onRefresh is called directly because setRefreshing(true) does not notify the
        // refresh listener, which initListener has not registered yet anyway.
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void initData() {
        // Creates the adapter only once. Case 111 calls this on every successful refresh, and
        // later calls just reuse the existing adapter and list.
        if (personCenterAdapter == null) {
            personCenterAdapter = new PersonCenterAdapter(getBaseContext(), commentdata, genderRel, list_activity_other_info, true);
            list_activity_other_info.setAdapter(personCenterAdapter);
            personCenterAdapter.setOnItemViewClickListener(this);
        }
    }

    @Override
    public void initListener() {
        mSwipeRefreshWidget.setOnRefreshListener(this);
        image_activity_other_back.setOnClickListener(this);
        image_activity_other_more.setOnClickListener(this);
        image_icon.setOnClickListener(this);


        text_carenum_linear.setOnClickListener(this);
        text_fansnum_linear.setOnClickListener(this);
        radiobtn_activity_other_detailscake.setOnClickListener(this);
        radiobtn_activity_other_acction.setOnClickListener(this);

        // onScrollStateChanged triggers paging when scrolling stops at the bottom. onScroll fades
        // the title bar over the header and turns pull-to-refresh on or off.
        list_activity_other_info.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastVisibleItemPosition;
            private boolean upscrollFlag = false;
            private int headerHeight = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (upscrollFlag) {

                        }

                        // getCount includes the header and the footer, so the last position is the
                        // footer row. Example: 1 header, 10 comments and 1 footer give a count of
                        // 12, and seeing position 11 means the footer is on screen, which starts
                        // loodmore.
                        if (list_activity_other_info.getLastVisiblePosition() == (list_activity_other_info.getCount() - 1)) {
                            footView.setVisibility(View.VISIBLE);
                            loodmore(pageNum);
                        } else {
                            footView.setVisibility(View.GONE);
                        }
                        if (list_activity_other_info.getFirstVisiblePosition() == 0) {
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem > lastVisibleItemPosition) {
                    Log.e("dc", "上滑");
                }
                if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc", "下滑");
                }
                lastVisibleItemPosition = firstVisibleItem;

                // Child 0 is the first visible row. When firstVisibleItem is 0 this is the header
                // view, and the negated top is how far the header has scrolled off screen.
                View sview = list_activity_other_info.getChildAt(0);
                int top;

                if (sview != null) {
                    top = -sview.getTop();
                    // The fade spans the header's height minus 270 pixels. Example: a 770 px
                    // header gives headerHeight 500, and a scroll of 250 gives scale 0.5, alpha
                    // 127.5 and a cast alpha of 127.
                    headerHeight = sview.getHeight() - 270;

                    if (top > 0 && top <= headerHeight && firstVisibleItem == 0) {

                        float scale = ((float) top) / headerHeight;
                        float alpha = (255 * scale);
                        // mutate() gives this view its own drawable state, so the alpha change
                        // does not spread to other views that share the same background drawable.
                        relate_activity_other_title.getBackground().mutate().setAlpha((int) alpha);

                        text_activity_other_name.setVisibility(View.INVISIBLE);


                    } else if (top == 0) {
                        relate_activity_other_title.getBackground().mutate().setAlpha(0);

                    } else if (firstVisibleItem > 0) {

                        relate_activity_other_title.getBackground().mutate().setAlpha(255);

                        text_activity_other_name.setVisibility(View.VISIBLE);

                    }
                }


                // Pull-to-refresh is enabled only when the header sits exactly at the top (top ==
                // 0), so the swipe gesture does not fight with list scrolling. When the header is
                // scrolled past headerHeight but is still the first row, no branch runs and the
                // previous setting stays.
                if (sview != null) {
                    top = -sview.getTop();
                    headerHeight = sview.getHeight() - 270;

                    if (top > 0 && top <= headerHeight && firstVisibleItem == 0) {

                        mSwipeRefreshWidget.setEnabled(false);

                    } else if (top == 0) {
                        mSwipeRefreshWidget.setEnabled(true);

                    } else if (firstVisibleItem > 0) {
                        mSwipeRefreshWidget.setEnabled(false);

                    }
                }
            }
        });
        list_activity_other_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so only positions 1 and above map to comments, at
                // index position - 1.
                if (position >= 1) {
                    Intent intent = new Intent(getBaseContext(), CommentDetialsActivity.class);
                    intent.putExtra("commentId", commentdata.get(position - 1).get("CommentId").toString());
                    intent.putExtra("entryId", commentdata.get(position - 1).get("EntryId").toString());
                    intent.putExtra("INDEX", 5);
                    intent.putExtra("position", position - 1);
                    intent.putExtra("isItemview", false);
                    // Request code 505 is matched in onActivityResult. The position extra lets the
                    // result update or remove the right row without reloading the list.
                    startActivityForResult(intent, 505);
                }
            }
        });
        btn_surface_alert.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.image_activity_other_back://后退键
                finish();
                break;
            case R.id.image_activity_other_more://更多设置
                showBottomDialog();
                break;
            case R.id.image_activity_other_icon://点击头像
                intent.setClass(OthersCenterActivity.this, ShowPhotosOfHeadActivity.class);
                intent.putExtra("photoPath", photoUrl);
                intent.putExtra("isOtherHead", true);
                startActivity(intent);
                break;
            case R.id.linear_activity_other_fansnum://粉丝
                intent.setClass(OthersCenterActivity.this, FansActivity.class);
                intent.putExtra("title", "全部被关注");
                intent.putExtra("accountName", othername);
                intent.putExtra("isMysalfe", isMysalfe);
                startActivity(intent);
                break;
            case R.id.linear_activity_other_carenum://关注
                intent.setClass(OthersCenterActivity.this, CaredActivity.class);
                intent.putExtra("title", "全部关注");
                intent.putExtra("accountName", othername);
                intent.putExtra("isMysalfe", isMysalfe);
                startActivity(intent);
                break;
            case R.id.radiobtn_activity_other_detailscake://详细资料
                intent.setClass(OthersCenterActivity.this, DetailScakeActivity.class);
                intent.putExtra("Account", othername);
                startActivity(intent);
                break;

            // On your own profile the button opens settings, and the refresh starts right away
            // rather than when settings returns. Otherwise the button's current text picks the
            // action. Each branch runs only when that text equals the literal exactly, and if none
            // match, the click does nothing.
            case R.id.radiobtn_activity_other_acction:
                if (isMysalfe) {
                    // 设置
                    intent.setClass(OthersCenterActivity.this, SetAccountActivity.class);
                    startActivity(intent);
                    mSwipeRefreshWidget.setRefreshing(true);
                    onRefresh();
                } else {
                    // 取消关注
                    if (radiobtn_activity_other_acction.getText().equals("已关注")) {
                        cancleAttention();
                        // 加入
                    } else if (radiobtn_activity_other_acction.getText().equals("+ 关注")) {
                        takeAttention();
                    } else if (radiobtn_activity_other_acction.getText().equals("加入黑名单")) {
                        junpDialog_add();
                    } else if (radiobtn_activity_other_acction.getText().equals("解除黑名单")) {
                        junpDialog_remove();
                    }
                }

                break;
            case R.id.btn_surface_alert://网络掉线刷新需在刷新
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
                break;
        }

    }

    /**
     * The parameter hides the field. Example: maxpage 3 and pageNum 1 set the field to 2 and
     * request page 2. Once pageNum is 3, 3 > 3 is false, and the footer shows the end text.
     * Without a network, a toast appears and pageNum is left unchanged.
     */
    private void loodmore(int pageNum) {
        Log.e("**pageNum1:", "**" + pageNum);
        if (isLoadingMore) {
            return;
        }
        if (maxpage > pageNum) {
            if (new NetManagerUtils(getBaseContext())
                    .isOpenNetwork()) {
                this.pageNum = pageNum + 1;
                isLoadingMore = true;
                getPost2(this.pageNum);
            } else {
                Toast.makeText(getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
            }
        } else {
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }

    }

    @Override
    public void onRefresh() {
        // The list is cleared only after a successful first-page parse, so on a network failure
        // the old rows stay visible under the alert. This path does not reset isLoadingMore.
        pageNum = 1;
        if (new NetManagerUtils(getBaseContext())
                .isOpenNetwork()) {
            // 获取基本信息
            getPost1();
        } else {
            mSwipeRefreshWidget.setRefreshing(false);
            text_surface_alert_1.setText(R.string.net_text_alert_1_1);
            // The offline alert shows dark text with the second hint line. Server and request
            // failures elsewhere show grey text and hide that line.
            text_surface_alert_1.setTextColor(Color.rgb(51, 51, 51));
            text_surface_alert_2.setText(R.string.net_text_alert_2);
            text_surface_alert_2.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemViewClick(View view, int position) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.linear_item_person_comnum:
                int replyNum = Integer.valueOf(commentdata.get(position).get("Replys").toString());
                if (replyNum > 0) {
                    intent.setClass(getBaseContext(), CommentDetialsActivity.class);
                    intent.putExtra("commentId", commentdata.get(position).get("CommentId").toString());
                    intent.putExtra("entryId", commentdata.get(position).get("EntryId").toString());
                    intent.putExtra("INDEX", 5);
                    intent.putExtra("position", position);
                    intent.putExtra("isItemview", true);
                    startActivityForResult(intent, 505);
                } else if (replyNum == 0) {
                    intent.setClass(getBaseContext(), ReplayCommentActivity2.class);
                    intent.putExtra("INDEX", 0);
                    intent.putExtra("position", position);
                    intent.putExtra("CommentId", commentdata.get(position).get("CommentId").toString());
                    startActivityForResult(intent, 705);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For 505, the returned position must still index commentdata. The Agree, isAgree and
        // commentnum extras must be decimal integer strings, because Integer.valueOf parses them
        // into the row's counters.
        if (requestCode == 505
                && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", 0);
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            if (isDelete) {
                commentdata.remove(position);
            } else {
                String isAgree = data.getStringExtra("isAgree");
                String Agree = data.getStringExtra("Agree");
                String commentnum = data.getStringExtra("commentnum");
                commentdata.get(position).put("AgreeTimes", Integer.valueOf(Agree));
                commentdata.get(position).put("isAgree", Integer.valueOf(isAgree));
                commentdata.get(position).put("Replys", Integer.valueOf(commentnum));
            }
            personCenterAdapter.notifyDataSetChanged();
        } else if (requestCode == 705
                && resultCode == Activity.RESULT_OK) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                int position = data.getIntExtra("position", 0);
                // The reply screen opens only for rows with 0 replies, so one successful reply
                // sets the count to exactly 1.
                commentdata.get(position).put("Replys", Integer.valueOf("1"));
                personCenterAdapter.notifyDataSetChanged();
            }
        }
    }


    // 获取个人信息
    private void getAccountOfUsered() {
        // Loads the credentials and the viewer's own nickname that every request and the self
        // check rely on.
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890l);
        myName = PreferencesUtils.getString(getBaseContext(), "nickname");
        Log.e("***myName", "myName:" + myName );
        // The check is an exact, case-sensitive string match. The flag only ever turns true, so it
        // takes effect only because this runs before initView.
        if (myName.equals(othername)) {
            isMysalfe = true;
        }
    }

    // 获取用户基本信息
    private void getPost1() {
        // Posts the viewed account with the stored credentials. A 2xx body goes to
        // parseJsonRawofGetInfo. A transport failure stops the spinner and shows the grey network
        // alert.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", othername);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        asyncHttpClient.post(NetContants.PHONE_GetBaseInformation_URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String str1 = new String(responseBody);
                        parseJsonRawofGetInfo(str1);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                        mSwipeRefreshWidget.setRefreshing(false);
                        text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                        text_surface_alert_1.setTextColor(Color.rgb(127, 127, 127));
                        text_surface_alert_2.setVisibility(View.GONE);
                        image_surface_alert.setImageResource(R.drawable.earth);
                        layout_surface_view_alert.setVisibility(View.VISIBLE);
                    }
                });
    }

    // 解析获取信息
    private void parseJsonRawofGetInfo(String str1) {
        Log.e("***", "开始解析ing" + str1);
        try {
            baseInfoMap = JsonUtils.getMapObj(str1);
            // This is an unboxing cast, so code must be an Integer. Any exception here, including
            // a missing or non-Integer code, is only logged, and the spinner and alert keep their
            // current state.
            int messagecode = (int) baseInfoMap.get("code");
            Log.e("***", "**messagecode:" + messagecode);
            if (messagecode == 0) {

                // The header update is handed to messageHandler as message 111, and case 111 reads
                // baseInfoMap, which was stored just above.
                Message mes = new Message();
                mes.what = 111;
                messageHandler.sendMessage(mes);
            } else {
                mSwipeRefreshWidget.setRefreshing(false);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(Color.rgb(127, 127, 127));
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        } catch (Exception e1) {
            Log.e("**e1", "**" + e1.getMessage());
        }
    }

    // 获取用户所发布的信息
    private void getPost2(final int pageNum) {
        // The final pageNum is captured by the callbacks. Page 1 replaces the list and any later
        // page appends. The page size is fixed at 10, which must match how the server counts
        // CommentMaxPage.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", othername);
        params.put("OP", mailRel);
        params.put("IPAddress", ipToLong);
        params.put("PageSize", 10);
        params.put("Page", pageNum);
        asyncHttpClient.post(NetContants.PHONE_SelfTopic_URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String str2 = new String(responseBody);
                        Log.e("**", "**str2:" + str2);
                        if (pageNum == 1) {
                            parseJsonRawofTargetInfos(str2);
                        } else {
                            parseJsonRawMoreInfos(str2);
                        }
                        mSwipeRefreshWidget.setRefreshing(false);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Only a failed later page reopens paging. The field is rolled back only
                        // if it still equals this request's page, because a refresh may have reset
                        // it to 1 in the meantime. Example: page 3 fails, the field goes from 3 to
                        // 2, and the next loodmore asks for page 3 again.
                        if (pageNum != 1) {
                            isLoadingMore = false;
                            if (OthersCenterActivity.this.pageNum == pageNum) {
                                OthersCenterActivity.this.pageNum = pageNum - 1;
                            }
                        }
                        mSwipeRefreshWidget.setRefreshing(false);
                        text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                        text_surface_alert_1.setTextColor(Color.rgb(127, 127, 127));
                        text_surface_alert_2.setVisibility(View.GONE);
                        image_surface_alert.setImageResource(R.drawable.earth);
                        layout_surface_view_alert.setVisibility(View.VISIBLE);
                    }
                });
    }

    // 解析获取信息
    private void parseJsonRawofTargetInfos(String str2) {
        Log.e("***2", "开始解析ing" + str2);
        try {

            commentInfoMap = JsonUtils.getMapObj(str2);
            // maxpage is read before the result code is checked. A value of 1 shows the end text
            // at once. Any other value, 0 included, shows the spinner and the default prompt.
            maxpage = Integer.valueOf(commentInfoMap.get("CommentMaxPage").toString());
            if (maxpage == 1) {
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            } else {
                progressbar.setVisibility(View.VISIBLE);
                text_footview.setText(footTextDefault);
            }
            int messagecode = (int) commentInfoMap.get("code");
            if (messagecode == 0) {
                layout_surface_view_alert.setVisibility(View.GONE);
                // The old rows are dropped only when the server reports success, just before the
                // fresh page is added.
                commentdata.clear();
                List<Map<String, Object>> temp = JsonUtils.getListMap(commentInfoMap.get("Commentlist").toString());
                // An empty first page leaves the list empty and shows a toast.
                if (temp.size() != 0) {
                    commentdata.addAll(temp);
                    personCenterAdapter.notifyDataSetChanged();
                    footView.setVisibility(View.VISIBLE);
                } else {
                    personCenterAdapter.notifyDataSetChanged();
                    Toast.makeText(OthersCenterActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
                }
            } else {
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(Color.rgb(127, 127, 127));
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        } catch (Exception e2) {
            Log.e("*****e2:", "" + e2.getMessage());
        }
    }

    // 解析更多评论
    private void parseJsonRawMoreInfos(String cachRaeString) {
        // Cleared before parsing, so even a parse exception leaves paging open for the next
        // attempt.
        isLoadingMore = false;
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
            int code = (int) mapObj.get("code");
            if (code == 0) {
                List<Map<String, Object>> temp = JsonUtils
                        .getListMap(mapObj.get("Commentlist").toString());

                // New rows are appended without checking for duplicates. The footer is hidden
                // until the next idle scroll at the bottom shows it again.
                commentdata.addAll(temp);
                personCenterAdapter.notifyDataSetChanged();
                footView.setVisibility(View.GONE);
            } else {
                // A server error code rolls back the page that loodmore advanced, but never below
                // 1, so the same page is requested next time.
                if (pageNum > 1) {
                    pageNum = pageNum - 1;
                }
                Toast.makeText(MyApplication.applicationContext,
                        R.string.toast_http_3, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e3) {
            Log.e("*****e3:", e3.toString());
        }
    }

    // 取消关注他人
    private void cancleAttention() {
        // Sends an xUtils PUT with body parameters. The viewer's mailRel is sent as both
        // srcAccount and OP, and the IP value is sent as a string. An error shows the exception
        // message in a long toast.
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
                NetContants.PHONE_CancelAttentions_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("srcAccount", mailRel);
        params.addBodyParameter("destAccount", othername);
        params.addBodyParameter("IPAddress", ipToLong + "");
        x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String str6 = new String(result);
                parseJsonRawofCancleAttention(str6);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                // 自定义错误信息
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    // 解析取消关注数据
    private void parseJsonRawofCancleAttention(String str5) {
        // The result code is sent to messageHandler as message 114 after 100 ms, boxed as an
        // Integer in obj. Case 114 unboxes it and updates the button.
        try {
            Map<String, Object> information3 = JsonUtils.getMapObj(str5);
            int messagecode = (int) information3.get("code");
            Log.e("***", "**messagecode3:" + messagecode);
            Message mes = new Message();
            mes.what = 114;
            mes.obj = messagecode;
            messageHandler.sendMessageDelayed(mes, 100);
        } catch (Exception e5) {
            Log.e("*****e4:", "" + e5.getMessage());
        }
    }

    // 关注他人
    private void takeAttention() {

        // Follows through loopj, with the same credential fields as unfollow. A transport failure
        // is only logged, so the button keeps its previous label.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("srcAccount", mailRel);
        params.put("destAccount", othername);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        asyncHttpClient.post(NetContants.PHONE_Attention_URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String str3 = new String(responseBody);
                        Log.e("**", "**str3:" + str3);
                        parseJsonRawofAttention(str3);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        Log.e("err3**", "**" + statusCode);

                    }
                });
    }

    // 解析关注数据
    private void parseJsonRawofAttention(String str3) {
        try {
            Map<String, Object> information3 = JsonUtils.getMapObj(str3);
            int messagecode = (int) information3.get("code");
            Log.e("***", "**messagecode3:" + messagecode);
            Message mes = new Message();
            // Message 113 carries the server code, and case 113 of messageHandler turns it into
            // the followed label or a toast.
            mes.what = 113;
            mes.obj = messagecode;
            messageHandler.sendMessageDelayed(mes, 100);
        } catch (Exception e3) {
            Log.e("*****e3:", "" + e3.getMessage());
        }
    }

    // 加入黑名单
    private void getPost3() {
        // Adds the viewed user, identified by UId, to the viewer's blacklist. The caller creates
        // the wait dialog right after sending, and both callbacks dismiss it, so they rely on
        // arriving after showWaitDialog has returned.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("LockUser", UId);
        params.put("OP", mailRel);
        params.put("IPAddress", ipToLong);
        asyncHttpClient.post(NetContants.PHONE_BlackListAdd_URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        waitDialog.dismiss();
                        String str3 = new String(responseBody);
                        Log.e("**", "**str3:" + str3);
                        try {
                            Map<String, Object> blackAdd = JsonUtils.getMapObj(str3);
                            int code = (int) blackAdd.get("code");
                            if (code == 0) {
                                // On success, the main button and the bottom-dialog label both
                                // switch to the remove text, so the next tap on either one offers
                                // removal.
                                radiobtn_activity_other_acction.setTextColor(Color.LTGRAY);
                                radiobtn_activity_other_acction.setText(R.string.dialog_black_select_remove);
                                dialog_black.setText(R.string.dialog_black_select_remove);
                            } else {
                                Log.e("****", blackAdd.get("message").toString());
                            }
                        } catch (Exception e3) {
                            Log.e("*****e3:", "" + e3.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        waitDialog.dismiss();
                        Log.e("err3**", "**" + statusCode);
                        Toast.makeText(OthersCenterActivity.this, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // 删除黑名单
    private void getDelete() {
        // Removes the blacklist entry through an xUtils DELETE with body parameters. onFinished
        // dismisses the wait dialog after both success and error.
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_BlackListRemove_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("Account", mailRel);
        params.addBodyParameter("LockUser", UId);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("IP", ipToLong + "");
        x.http().request(HttpMethod.DELETE, params,
                new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        String str4 = new String(result);
                        Log.e("**", "**str4:" + str4);
                        try {
                            Map<String, Object> blackRemove = JsonUtils.getMapObj(str4);
                            int code = (int) blackRemove.get("code");
                            if (code == 0) {
                                // On success the button returns to the plain follow label with a
                                // mid-grey color, and the bottom-dialog label returns to the add
                                // text.
                                radiobtn_activity_other_acction.setTextColor(Color.rgb(153, 153, 153));
                                radiobtn_activity_other_acction.setText(R.string.head_other_redio_care);
                                dialog_black.setText(R.string.dialog_bottom_joinblack);
                            } else {
                                Log.e("****", blackRemove.get("message").toString());
                                Toast.makeText(OthersCenterActivity.this, R.string.toast_http_15, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e4) {
                            Log.e("*****e4:", "" + e4.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(x.app(), R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
                        // 自定义错误信息
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            int responseCode = httpEx.getCode();
                            String responseMsg = httpEx.getMessage();
                            String errorResult = httpEx.getResult();
                        }
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        waitDialog.dismiss();
                    }
                });
    }

    // 使用ImageLoder
    private void useImageloder(String photoUrl) {

        Log.e("****photoUrl", "" + photoUrl);
        // loadImage fetches the image without binding it to a view. Only onLoadingComplete changes
        // the UI, by setting the avatar to a round-cornered copy. A null bitmap or a failure
        // leaves the current avatar.
        imageLoader.loadImage(photoUrl, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.e("****photoUrl", "imageLoder下载开始");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                Log.e("****photoUrl", "imageLoder失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                Log.e("****photoUrl", "imageLoder下载完成");
                if (loadedImage == null) {
                    return;
                }
                Bitmap roundedBitmap = BitmapUtils1.makeRoundCorner(loadedImage);
                image_icon.setImageBitmap(roundedBitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    // 加入黑名单提示
    private void junpDialog_add() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(getLayoutInflater().inflate(
                R.layout.dialog_edit_alert, null));
        // show() comes first because AlertDialog installs its own layout while being shown. The
        // window's size, gravity and setContentView are applied after that so they replace it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_edit_alert, null));
        TextView titleView = (TextView) window
                .findViewById(R.id.text_dialog_title);
        titleView.setText(R.string.dialog_bottom_joinblack);
        TextView textView = (TextView) window.findViewById(R.id.text_dialog_content);
        textView.setText(R.string.dialog_bottom_backblack_hint);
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
                // A confirmed add closes the prompt, checks the network, and then sends the
                // request before opening the wait dialog. Without a network only a toast appears.
                dialog.dismiss();
                if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
                    dialog.dismiss();
                    getPost3();
                    showWaitDialog();
                } else {
                    Toast.makeText(OthersCenterActivity.this, R.string.toast_http_4, Toast.LENGTH_SHORT)
                            .show();
                }
            }

        });
    }

    // 移除黑名单提示
    private void junpDialog_remove() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(getLayoutInflater().inflate(
                R.layout.dialog_edit_alert, null));
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_edit_alert, null));
        TextView titleView = (TextView) window.findViewById(R.id.text_dialog_title);
        TextView textView = (TextView) window.findViewById(R.id.text_dialog_content);
        // Uses the same prompt layout as the add dialog with a different hint, and confirming
        // sends getDelete instead of getPost3.
        textView.setText(R.string.dialog_bottom_backblack_delete_hint);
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
                if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
                    dialog.dismiss();
                    getDelete();
                    showWaitDialog();
                } else {
                    Toast.makeText(OthersCenterActivity.this, R.string.toast_http_4, Toast.LENGTH_SHORT)
                            .show();
                }
            }

        });
    }

    // 显示请求等待框
    private void showWaitDialog() {
        // Each call creates a new dialog and overwrites waitDialog. The blacklist callbacks
        // dismiss whichever dialog was assigned last.
        waitDialog = new AlertDialog.Builder(OthersCenterActivity.this)
                .create();
        waitDialog.show();

        Window window = waitDialog.getWindow();

        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.dialog_wait);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.windowAnimations = R.style.MyDialogAnimation;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));

        TextView title = (TextView) window.findViewById(R.id.text_dialog_wait);
        title.setText("设置关注");

        ImageView iv = (ImageView) window.findViewById(R.id.loadDialogImg);
        Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.wait);
        animation.start();
        // The rotation animation is loaded from R.anim.wait and attached to the loading image.
        iv.setAnimation(animation);
    }

    // 底部更多弹框
    private void showBottomDialog() {
        // Reassigns dialog_black each time it opens, and the blacklist callbacks update that
        // label. It opens with the remove text when the main button shows it, else with the
        // layout's add text.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.dialog_bottom_other);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MyDialogAnimation;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));
        dialog_black = (TextView) window.findViewById(R.id.dialog_black);
        if (radiobtn_activity_other_acction.getText().equals("解除黑名单")) {
            dialog_black.setText(R.string.dialog_black_select_remove);
        }
        TextView dialog_cancel = (TextView) window.findViewById(R.id.dialog_cancel);
        dialog_black.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The next dialog is chosen by comparing the label with exact literals. A label
                // matching neither does nothing after the menu closes.
                if (dialog_black.getText().toString().equals("加入黑名单")) {
                    junpDialog_add();
                } else if (dialog_black.getText().toString().equals("解除黑名单")) {
                    junpDialog_remove();
                }

            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Created during construction on the main thread, so with the no-argument constructor every
     * case runs on the UI thread. This lets the cases update views that the network callbacks hand
     * off to it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 111:
                    Log.e("**",
                            "111");
                    List<Map<String, Object>> temp_user = null;
                    try {
                        temp_user = JsonUtils.getListMap(baseInfoMap.get("data")
                                .toString());
                    } catch (Exception e1) {
                        Log.e("**e3", "**" + e1.getMessage());
                    }

                    if (temp_user.size() > 0) {
                        // Only the first record of data is used. Counts are turned into text with
                        // String.valueOf, so a missing key shows as the text null.
                        Map<String, Object> tem = temp_user.get(0);

                        photoUrl = ((String) tem.get("Photo"));
                        useImageloder(photoUrl);
                        String.valueOf(tem.get("Gender"));
                        attentionNums = String.valueOf(tem.get("AttentionNums"));
                        followNus = String.valueOf(tem.get("FollowNums"));
                        commentNums = String.valueOf(tem.get("CommentNums"));

                        memo = (String) tem.get("Memo");
                        email = (String) tem.get("Email");
                        isAttention = String.valueOf(tem.get("isAttention"));
                        isInBlackList = String.valueOf(tem.get("isInBlackList"));
                        UId = String.valueOf(tem.get("UId"));
                        text_username.setText(othername);
                        text_activity_other_name.setText(othername);
                        text_carenum.setText(attentionNums);
                        text_fansnum.setText(followNus);
                        text_commentsnum.setText(commentNums);
                        // An empty bio is replaced by a greeting built from the viewed account
                        // name.
                        if (StringUtils.isEmpty(memo)) {
                            text_detailinfo.setText("HI，我是" + othername + "，可以关注我啦!");
                        } else {
                            text_detailinfo.setText(memo);
                        }
                        text_activity_other_nickname.setText(genderRel + "动态");
                        // Blacklist state takes precedence over follow state. Example:
                        // isInBlackList "1" with isAttention "1" shows the remove-blacklist label.
                        // isAttention "1" or "2" shows followed, but only on another user's
                        // profile.
                        if (isInBlackList.equals("1")) {
                            radiobtn_activity_other_acction.setTextColor(Color.LTGRAY);
                            radiobtn_activity_other_acction.setText(R.string.dialog_black_select_remove);
                        } else if (!isMysalfe && (isAttention.equals("1") || isAttention.equals("2"))) {
                            radiobtn_activity_other_acction.setTextColor(Color.LTGRAY);
                            radiobtn_activity_other_acction.setText(R.string.head_other_redio_cared);
                        }
                        // The adapter is created and page 1 requested only after the header has
                        // loaded, so comments never arrive before the profile data.
                        initData();
                        // 判断是否有网络
                        if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
                            getPost2(1);
                        } else {
                            mSwipeRefreshWidget.setRefreshing(false);
                            Toast.makeText(getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getBaseContext(), R.string.toast_http_25, Toast.LENGTH_SHORT).show();
                    }

                    break;
                // 关注情况
                case 113:
                    Log.e("**",
                            "113");
                    int messageCode = (int) msg.obj;
                    // Codes 0 and -9 both end in the followed label, and -9 also shows a toast.
                    // Code -11 and every other code show the same failure toast and leave the
                    // label unchanged.
                    switch (messageCode) {
                        case 0:
                            // 已经关注状态
                            radiobtn_activity_other_acction.setTextColor(Color.LTGRAY);
                            radiobtn_activity_other_acction.setText(R.string.head_other_redio_cared);
                            break;
                        case -9:
                            radiobtn_activity_other_acction.setTextColor(Color.LTGRAY);
                            radiobtn_activity_other_acction.setText(R.string.head_other_redio_cared);
                            Toast.makeText(OthersCenterActivity.this, R.string.toast_http_13, Toast.LENGTH_SHORT).show();
                            break;
                        case -11:
                            Toast.makeText(OthersCenterActivity.this, R.string.toast_http_14, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        default:
                            // 未知错误
                            Toast.makeText(OthersCenterActivity.this, R.string.toast_http_14, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }

                    break;
                // 取消关注情况
                case 114:
                    Log.e("**",
                            "114");
                    int messageCode1 = (int) msg.obj;
                    // Only code 0 restores the follow label and its mid-grey color. Code -11 and
                    // all other codes show the same failure toast.
                    switch (messageCode1) {
                        case 0:
                            // 成功
                            radiobtn_activity_other_acction.setTextColor(Color.rgb(153, 153, 153));
                            radiobtn_activity_other_acction.setText(R.string.head_other_redio_care);
                            break;
                        case -11:
                            Toast.makeText(OthersCenterActivity.this, R.string.toast_http_14, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        default:
                            // 未知错误
                            Toast.makeText(OthersCenterActivity.this, R.string.toast_http_14, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }
                    break;
            }

        }
    };


}
