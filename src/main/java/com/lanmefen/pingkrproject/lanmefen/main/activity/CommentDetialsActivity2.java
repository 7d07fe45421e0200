/*
 * Shows one review with its header, score icon, pictures and like count, and below it a paged list
 * of replies, and lets the user like or unlike it, reply, edit, delete, report, copy and share.
 * Loading starts when initView posts a refresh. onRefresh fetches the header through
 * getCommentdataDetails, whose parser wires the listeners and fills the header through
 * setHeadviewData. setHeadviewData then creates the adapter and asks getPost2 for reply page 1.
 * Later pages come from loodmore, which advances the shared pageNum up to maxpage. Like state
 * lives in isDianZanMap and commentdataNewMap, and handler20 redraws the like views once the
 * server has answered.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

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
import com.lanmefen.pingkrproject.common.utils.AnimationUtils;
import com.lanmefen.pingkrproject.common.utils.ClipboardManagerUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.RTextView.KeyCLickUtil;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.ReplayListAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.nineview.NineGridTestLayout;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * Activity that is its own click and pull-to-refresh listener. The list header is built in code
 * and added to the ListView, so list positions run one ahead of commentdata indexes.
 */
public class CommentDetialsActivity2 extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ImageView image_activity_return, image_more, image_activity_zan, image_item_icon, image_item_sort;
    private ImageView image_good_num_2;
    private LinearLayout linear_activity_comment, linear_activity_zan, layout_surface_view_alert, linear_activity_zan_num_2;
    private TextView text_item_user2;
    private ListView list_activity_commentdetial;
    private View headview_commentdetails_info, footView;
    private TextView text_item_user1, activity_commentlables, text_item_content, activity_good_num_2;
    private TextView activity_comment_num_2;
    private ProgressBar progressbar;
    private TextView text_footview, text_surface_alert_1, text_surface_alert_2;
    private NineGridTestLayout layout_nine_grid;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Every request sends these. appid, authcode and mailRel come from preferences, and commentId
     * comes from the starting intent's "commentId" extra.
     */
    private String appid, authcode, commentId;
    /**
     * Full-size picture URLs from the server and the thumbnail URLs derived from them, kept
     * index-aligned for the nine-grid layout.
     */
    private List<String> pictureUrlList = new ArrayList<>(), pictureUrlOfZoomList = new ArrayList<>();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView image_surface_alert;
    private Button btn_surface_alert;
    /**
     * Reply page last requested: reset to 1 by a refresh, raised by loodmore and lowered again by
     * a failed page request.
     */
    private int pageNum = 1;
    /**
     * Large until the first reply page reports the real count, so loodmore does not stop paging
     * before that.
     */
    private Integer maxpage = 1000000;
    /**
     * Rows shown by replayListAdapter, which is built on this same list; it is only cleared,
     * appended to or trimmed, never reassigned.
     */
    private List<Map<String, Object>> commentdata = new ArrayList<>();
    private ReplayListAdapter replayListAdapter;
    /**
     * Holds only the key "isDianZan". While it is absent the like state is unknown, and a tap on
     * the like button takes the "not liked" branch.
     */
    private Map<String, Boolean> isDianZanMap = new HashMap<>();
    private NetManagerUtils netManager;
    private String mailRel;
    /**
     * Sent as the IP or IPAddress parameter of every request; getAccountOfUsered reads it from
     * preferences with a fixed fallback.
     */
    private long ipToLong;
    /**
     * Share text pieces filled in by setHeadviewData. total is the reply count kept as a string so
     * that a reply delete can decrement it.
     */
    private String shareContent = "", entryName = "", startScore = "", commentTitle = "", comment = "", firstPictureUrl = "", nickName = "", total = "0";
    /**
     * isMysalfe becomes true when the comment author equals the stored nickname. isReplace is true
     * when the comment has no pictures, so sharing must fall back to a local drawable.
     */
    private boolean isMysalfe = false, isReplace;


    /**
     * When the stored "isGotoLoginActivity" flag is set, opens the login screen and closes this
     * one without building any views or sending requests. Otherwise it prepares image options,
     * account values and the comment id, then calls initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_commentdetials);
        boolean isGotoLoginActivity = PreferencesUtils.getBoolean(getBaseContext(), "isGotoLoginActivity", false);
        if (isGotoLoginActivity) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            imageLoader = ImageLoader.getInstance();
            // Images are cached in memory and on disk and decoded as RGB_565, which uses half the
            // bytes per pixel of ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .build();
            // Must run before initView, because the refresh posted there sends these account
            // values.
            getAccountOfUsered();
            netManager = new NetManagerUtils(MyApplication.applicationContext);
            commentId = getIntent().getStringExtra("commentId");
            initView();
        }
    }

    /**
     * Finds the views, builds the list header and footer, and schedules the first load. The like,
     * comment, scroll and item listeners are wired later by initListener, after the header data
     * has arrived.
     */
    @Override
    public void initView() {
        image_activity_return = (ImageView) this.findViewById(R.id.image_activity_return);
        image_activity_return.setOnClickListener(this);
        image_more = (ImageView) this.findViewById(R.id.image_more);
        linear_activity_comment = (LinearLayout) this.findViewById(R.id.linear_activity_comment);
        linear_activity_zan = (LinearLayout) this.findViewById(R.id.linear_activity_zan);
        image_activity_zan = (ImageView) findViewById(R.id.image_activity_zan);

        list_activity_commentdetial = (ListView) this.findViewById(R.id.list_activity_commentdetial);
        headview_commentdetails_info = View.inflate(getBaseContext(), R.layout.headview_commentdetails_info, null);
        image_item_icon = (ImageView) headview_commentdetails_info.findViewById(R.id.image_item_icon);
        text_item_user1 = (TextView) headview_commentdetails_info.findViewById(R.id.text_item_user1);
        text_item_user2 = (TextView) headview_commentdetails_info.findViewById(R.id.text_item_user2);
        image_item_sort = (ImageView) headview_commentdetails_info.findViewById(R.id.image_item_sort);
        activity_commentlables = (TextView) headview_commentdetails_info.findViewById(R.id.activity_commentlables);
        text_item_content = (TextView) headview_commentdetails_info.findViewById(R.id.text_item_content);

        // A long press on the body opens the copy dialog; returning false lets the view go on
        // handling the press.
        text_item_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCenterDialog();
                return false;
            }
        });
        layout_nine_grid = (NineGridTestLayout) headview_commentdetails_info.findViewById(R.id.layout_nine_grid);
        linear_activity_zan_num_2 = (LinearLayout) headview_commentdetails_info.findViewById(R.id.linear_activity_zan_num_2);
        activity_comment_num_2 = (TextView) headview_commentdetails_info.findViewById(R.id.activity_comment_num_2);
        image_good_num_2 = (ImageView) headview_commentdetails_info.findViewById(R.id.image_good_num_2);
        activity_good_num_2 = (TextView) headview_commentdetails_info.findViewById(R.id.activity_good_num_2);
        // Added before any adapter is set, so the header sits at position 0 and reply i sits at
        // position i + 1.
        list_activity_commentdetial.addHeaderView(headview_commentdetails_info);
        // 初始化footView
        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        // The footer starts hidden. The scroll listener shows it at the list end, and tapping it
        // asks loodmore for the next page.
        list_activity_commentdetial.addFooterView(footView);
        footView.setVisibility(View.GONE);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loodmore(pageNum);
            }
        });
        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);
        // The retry button on the alert layer is handled in onClick.
        btn_surface_alert.setOnClickListener(this);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posting waits until the view is attached so the spinner shows. onRefresh is called by
        // hand because setRefreshing(true) does not notify the listener.
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Creates a new adapter over commentdata and sets it on the list. setHeadviewData calls this
     * on every successful header load, so each refresh rebuilds the adapter.
     */
    @Override
    public void initData() {
        replayListAdapter = new ReplayListAdapter(getBaseContext(), commentdata, options);
        list_activity_commentdetial.setAdapter(replayListAdapter);

    }

    /**
     * Wires the like and comment buttons, list scrolling and item clicks, then schedules a jump in
     * the list. It runs each time the header loads with code 0, and each call replaces the earlier
     * scroll and item listeners.
     */
    @Override
    public void initListener() {
        linear_activity_zan_num_2.setOnClickListener(this);
        linear_activity_comment.setOnClickListener(this);
        linear_activity_zan.setOnClickListener(this);
        list_activity_commentdetial.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItemPosition;// 标记上次滑动位置
            private boolean upscrollFlag = false;// 上滑标记
            private int headerHeight = 0;// 可停留的临界距离（这里是与HeaderView的差值）

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滑动停止
                        if (upscrollFlag) {

                        }
                        // ListView可见的position与最后position相等，说明已经到达底端

                        if (list_activity_commentdetial.getLastVisiblePosition() == (list_activity_commentdetial.getCount() - 1)) {
                            // getCount includes the header and footer rows, so this fires when the
                            // footer is the last visible row. loodmore then decides whether
                            // another page exists or the end text is shown.
                            footView.setVisibility(View.VISIBLE);
                            loodmore(pageNum);
                        } else {
                            footView.setVisibility(View.GONE);
                        }

                        int index = list_activity_commentdetial.getFirstVisiblePosition();

                        // ListView可见的position与0相等，说明已经到达顶端
                        if (index == 0) {

                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Direction is only logged. lastVisibleItemPosition keeps the current first row
                // for the next comparison.
                if (firstVisibleItem > lastVisibleItemPosition) {
                    Log.e("dc", "上滑");
                }
                if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc", "下滑");
                }

                lastVisibleItemPosition = firstVisibleItem;
                // Pull-to-refresh is allowed only while the header sits exactly at the top.
                // Example: a 900 px header gives headerHeight 630; scrolled 100 px into it, top is
                // 100 and refresh is disabled, and back at top 0 it is enabled again. When top is
                // above headerHeight and row 0 is still first, no branch matches and the previous
                // state stays.
                View sview = list_activity_commentdetial.getChildAt(0);
                if (sview != null) {
                    int top = -sview.getTop();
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
        list_activity_commentdetial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so a reply row maps to commentdata index position - 1.
                // Example: the third reply sits at position 3 and reads commentdata.get(2). That
                // index is passed on so a later delete removes the same row.
                if (position >= 1) {
                    Log.e("*****", "commentdata.size():" + commentdata.size() + "  **position:" + (position - 2));
                    int replyId = Integer.valueOf(commentdata.get(position - 1).get("Id").toString());
                    String userName = commentdata.get(position - 1).get("PubUser").toString();
                    String content = commentdata.get(position - 1).get("Content").toString();
                    showReplayItemBottomDialog(replyId, position - 1, userName, content);
                }
            }
        });

        // 延时将列表滚动到指定位置
        Handler handler = new Handler();
        // After 300 ms the list moves to position 2, the second reply row, because the header
        // occupies position 0.
        handler.postDelayed(runnable, 300);
    }

    /**
     * Dispatches on the view id. The intent built here is used only by the comment case.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.image_activity_return:
                finish();
                break;

            // Request code 601 brings control back to onActivityResult, which reloads reply page 1
            // when the reply screen reports success. ReplyId 0 is sent here, while a reply row's
            // dialog sends that row's id.
            case R.id.linear_activity_comment:
                intent.setClass(this, ReplayCommentActivity.class);
                intent.putExtra("CommentId", commentId);
                intent.putExtra("ReplyId", 0);
                startActivityForResult(intent, 601);
                break;

            case R.id.linear_activity_zan:
                // Boolean.TRUE.equals avoids unboxing a missing entry; null goes down the like
                // branch. The map changes only after the server confirms, in getPut1 or getPut2.
                Boolean isDianzan = isDianZanMap.get("isDianZan");
                Log.e("***isDianzan:", isDianzan + "");
                if (Boolean.TRUE.equals(isDianzan)) {// 已点过赞，取消点赞
                    if (netManager.isOpenNetwork()) {
                        getPut2(commentId);
                    } else {
                        Toast.makeText(getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                    }
                } else {// 没点过赞，点赞
                    if (netManager.isOpenNetwork()) {
                        getPut1(commentId);
                    } else {
                        Toast.makeText(getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                    }

                }

                break;

            // The retry button on the alert layer repeats the full refresh of header and replies.
            case R.id.btn_surface_alert:
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Resets paging, then reloads the header, which in turn loads reply page 1. When offline it
     * stops the spinner and shows the no-network alert layer, including its second line.
     */
    @Override
    public void onRefresh() {
        pageNum = 1;
        if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
            getCommentdataDetails();
        } else {
            mSwipeRefreshWidget.setRefreshing(false);
            text_surface_alert_1.setText(R.string.net_text_alert_1_1);
            text_surface_alert_1.setTextColor(0xff333333);
            text_surface_alert_2.setText(R.string.net_text_alert_2);
            text_surface_alert_2.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    // ***************************加载更多********************************
    private void loodmore(int pageNum1) {
        // Requests page pageNum1 + 1 only while pageNum1 is below maxpage. pageNum is raised
        // before the request so that a failure can lower it again. Example: with maxpage 3, a call
        // with 2 loads page 3; a later call with 3 only shows the end text in the footer. When
        // offline, pageNum is left unchanged.
        Log.e("**pageNum1:", "**" + pageNum1);
        if (maxpage > pageNum1) {// 说明总页数大于当前页
            if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
                pageNum = pageNum1 + 1;
                getPost2(pageNum);
            } else {
                Toast.makeText(getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
            }
        } else {// *********已经不存在下一页数据********************
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }

    }

    // *************************回调刷新数据****************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 601 comes back from the reply screen and reloads only the reply list from page 1.
        // Code 602 comes back from the edit screen and reloads header and replies through
        // onRefresh. For 601 the data intent is read without a null check.
        if (requestCode == 601 && resultCode == Activity.RESULT_OK) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                if (netManager.isOpenNetwork()) {
                    pageNum = 1;
                    getPost2(pageNum);
                } else {
                    Toast.makeText(MyApplication.applicationContext, R.string.toast_http_1, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 602 && resultCode == Activity.RESULT_OK) {
            mSwipeRefreshWidget.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Loads the stored account values. myName lets setHeadviewData decide whether the viewer wrote
     * the comment.
     */
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
        myName = PreferencesUtils.getString(getBaseContext(), "nickname");
        Log.e("***myName", "myName:" + myName);
    }

    // *****************获取评点头部信息****************
    private void getCommentdataDetails() {
        // Posts the comment id and account values to the single-details endpoint. Success goes to
        // parseJsonRawofCommentDetials; failure stops the spinner and shows the load-failed alert.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Comment", commentId);
        params.put("Account", mailRel);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        Log.e("params:", "**" + params.toString());

        asyncHttpClient.post(NetContants.PHONE_SingleDetails_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String str1 = new String(responseBody);
                Log.e("**", "**str1:" + str1);
                parseJsonRawofCommentDetials(str1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mSwipeRefreshWidget.setRefreshing(false);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Code 0 wires the listeners and fills the header from the "data" object. Code -5 means the
     * comment no longer exists, so the retry button is hidden too. Any other code shows the
     * load-failed alert, and so does any exception thrown while parsing or filling the header,
     * since setHeadviewData runs inside this try.
     */
    private void parseJsonRawofCommentDetials(String str1) {
        try {
            Map<String, Object> mapObj1 = JsonUtils.getMapObj(str1);
            // A missing "code" makes the cast unbox null and throw, which the catch turns into the
            // load-failed alert.
            int messagecode = (Integer) mapObj1.get("code");
            if (messagecode == 0) {
                initListener();
                // Kept in a field because the like callbacks, the edit dialog and the avatar
                // listeners read and update it after this method returns.
                commentdataNewMap = JsonUtils.getMapObj(mapObj1.get("data").toString());
                setHeadviewData();
            } else if (messagecode == -5) {
                mSwipeRefreshWidget.setRefreshing(false);
                commentdataNewMap = new HashMap<>();
                text_surface_alert_1.setText("此评点已经不存在");
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                btn_surface_alert.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.nocontent);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            } else {
                mSwipeRefreshWidget.setRefreshing(false);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("*****e1:", e.toString());
            mSwipeRefreshWidget.setRefreshing(false);
            text_surface_alert_1.setText(R.string.net_text_alert_1_2);
            text_surface_alert_1.setTextColor(0xff7f7f7f);
            text_surface_alert_2.setVisibility(View.GONE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Header fields of the comment; replaced on each successful load and set empty when the server
     * reports it gone.
     */
    private Map<String, Object> commentdataNewMap;

    /**
     * Fills the header from commentdataNewMap, stores the share fields and the like state, then
     * builds the adapter and requests reply page 1. Any missing key throws into the caller's
     * catch.
     */
    private void setHeadviewData() {
        String iconUrls = commentdataNewMap.get("PubUserThumb").toString();
        StringBuffer sb;
        // The thumbnail URL is the avatar URL with "thumb/" inserted at offset 39 when it contains
        // "default" and at offset 37 otherwise; a shorter URL throws. The default avatar is set
        // first and is replaced only when loading completes, with a round-cornered copy.
        if (!StringUtils.isEmpty(iconUrls)) {
            if (iconUrls.contains("default")) {
                sb = new StringBuffer(iconUrls);
                sb.insert(39, "thumb/");
            } else {
                sb = new StringBuffer(iconUrls);
                sb.insert(37, "thumb/");
            }
            Log.e("*******", "iconUrls:" + sb.toString());
            image_item_icon.setImageResource(R.drawable.touxiang);
            imageLoader.loadImage(sb.toString(), options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);
                    image_item_icon.setImageBitmap(bitma1);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        // For anonymous comments (isAnonymous 1) the avatar and name taps do nothing, and the
        // "more" button opens the other-user menu even for the author.
        final int isAnonymous = Integer.valueOf(commentdataNewMap.get("isAnonymous").toString());
        image_item_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnonymous != 1) {
                    Intent intent = new Intent(getBaseContext(), OthersCenterActivity.class);
                    // Reads the author from the map at tap time, so it follows the latest header
                    // load.
                    intent.putExtra("othername", commentdataNewMap.get("PubUser").toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        text_item_user1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnonymous != 1) {
                    Intent intent = new Intent(getBaseContext(), OthersCenterActivity.class);
                    intent.putExtra("othername", commentdataNewMap.get("PubUser").toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        // 此次评点的所有者
        nickName = commentdataNewMap.get("PubUser").toString();
        text_item_user1.setText(nickName);
        // Plain string match against the stored nickname. Within this class the flag is only ever
        // set to true here.
        if (nickName.equals(myName)) {// 说明自己是博主
            isMysalfe = true;
        }
        if (isAnonymous != 1) {
            if (isMysalfe) {// 是自己点评的评论
                image_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBottomOfMyMoreDialog();
                    }
                });
            } else {// 是别人点评的评论
                image_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBottomOfOtherMoreDialog();
                    }
                });
            }
        } else {
            image_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBottomOfOtherMoreDialog();
                }
            });
        }
        // 点出评点名称
        entryName = commentdataNewMap.get("EntryName").toString();
        // Without an entry id, tapping the entry name closes this screen instead of opening the
        // topic.
        entryId = commentdataNewMap.get("EntryId").toString();
        text_item_user2.setText(entryName);
        text_item_user2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(entryId)) {// 如果有话题Id
                    Intent intent = new Intent(getBaseContext(), TargetActivity.class);
                    intent.putExtra("topicname", text_item_user2.getText().toString());
                    intent.putExtra("topicId", entryId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    finish();
                }

            }
        });
        // 点出图标
        float commentScores = Float.valueOf(commentdataNewMap.get("Score").toString());

        // The score is truncated, so 4.5 shows the four-flower icon. Values outside 1..5 leave the
        // icon and the score word used by the share title unchanged.
        switch ((int) commentScores) {
            case 1:
                image_item_sort.setImageResource(R.drawable.flower_first);
                startScore = "劣";
                break;
            case 2:
                image_item_sort.setImageResource(R.drawable.flower_two);
                startScore = "差";
                break;
            case 3:
                image_item_sort.setImageResource(R.drawable.flower_three);
                startScore = "中";
                break;
            case 4:
                image_item_sort.setImageResource(R.drawable.flower_four);
                startScore = "良";
                break;
            case 5:
                image_item_sort.setImageResource(R.drawable.flower_five);
                startScore = "优";
                break;
        }
        // Title and body are kept in fields for sharing and for the copy dialog.
        commentTitle = commentdataNewMap.get("CommentTitle").toString();
        comment = commentdataNewMap.get("CommentContent").toString();
        activity_commentlables.setText(commentTitle);
        // An empty body hides the view. Otherwise the text is set once and then replaced by the
        // span-processed version from KeyCLickUtil, which reads it back from the view.
        if (StringUtils.isEmpty(comment)) {
            text_item_content.setVisibility(View.GONE);
        } else {
            text_item_content.setText(comment);
            SpannableString text = KeyCLickUtil.getWeiBoContent(getBaseContext(), text_item_content.getText() + "", text_item_content, true);
            text_item_content.setText(text);
        }
        pictureUrlList.clear();
        // Taken from the map as is, so "Picture" must exist and hold strings. firstPictureUrl is
        // the first picture, or the untransformed avatar URL when there are none; isReplace
        // records that fallback.
        pictureUrlList = (List<String>) commentdataNewMap.get("Picture");
        if (pictureUrlList.size() > 0) {
            firstPictureUrl = pictureUrlList.get(0).toString();
            isReplace = false;
        } else {
            firstPictureUrl = iconUrls;
            isReplace = true;
        }
        // *************获取缩略图地址****************
        pictureUrlOfZoomList.clear();
        String pictureUrl;
        // Each thumbnail URL inserts "thumb/" at offset 37 of the full URL, and the loop keeps
        // both lists in the same order for the grid.
        for (int i = 0; i < pictureUrlList.size(); i++) {
            pictureUrl = pictureUrlList.get(i).toString();
            // *********将picture字符串拼接上thumb/，形成缩略图的url*********
            StringBuffer sb1 = new StringBuffer(pictureUrl);
            sb1.insert(37, "thumb/");
            Log.e("***StringBuffer" + i + ":", "**" + sb1.toString());
            pictureUrlOfZoomList.add(sb1.toString());
        }
        // videoLink is read only when isVideo is 1; otherwise an empty string is passed to the
        // grid.
        Integer isVideo = Integer.valueOf(commentdataNewMap.get("isVideo").toString());
        String videoLink = "";
        if (isVideo == 1) {
            videoLink = commentdataNewMap.get("videoLink").toString();
        }

        layout_nine_grid.setIsShowAll(false);
        layout_nine_grid.setUrlList(pictureUrlList, pictureUrlOfZoomList, isVideo, videoLink);
        // ========点赞状态的更改===========================================
        String isAgree = commentdataNewMap.get("isAgree").toString();// 此次评论的点赞状态
        String Agree = commentdataNewMap.get("Agree").toString();
        Log.e("**更新后的点赞状态：", "isAgree:" + isAgree + "  **Agree:" + Agree);
        // Only "0" and "1" are handled. Any other value leaves the icons and isDianZanMap as they
        // were, so the like button then takes the "not liked" branch.
        if (isAgree.equals("0")) {
            image_activity_zan.setImageResource(R.drawable.text_ic_like);
            image_good_num_2.setImageResource(R.drawable.fabulous);
            activity_good_num_2.setTextColor(0xff999999);
            isDianZanMap.put("isDianZan", false);
        } else if (isAgree.equals("1")) {
            image_activity_zan.setImageResource(R.drawable.text_ic_liked);
            image_good_num_2.setImageResource(R.drawable.fabuloused);
            activity_good_num_2.setTextColor(0xff43bf57);
            isDianZanMap.put("isDianZan", true);
        }
        // The count is shown as received; the like callbacks later rewrite it from the map.
        activity_good_num_2.setText(Agree);

        // The adapter is created only here, so the reply parsers can rely on it existing.
        initData();

        // When offline, the header stays filled but no replies are requested.
        if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
            getPost2(1);
        } else {
            mSwipeRefreshWidget.setRefreshing(false);
            Toast.makeText(getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts for reply page pageNum with PageSize 10 and Reply 0. Page 1 replaces the list through
     * parseJsonRawofTargetInfos, and later pages append through parseJsonRawMoreInfos. Both
     * success and failure stop the spinner. The parameter hides the field, so the field is reached
     * through the class-qualified name.
     */
    private void getPost2(final int pageNum) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Comment", commentId);
        params.put("Reply", 0);
        params.put("Page", pageNum);
        params.put("PageSize", 10);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        Log.e("params:", "**" + params.toString());

        asyncHttpClient.post(NetContants.PHONE_ShowReplyList_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str1 = new String(responseBody);
                Log.e("**", "**str1:" + str1);
                // A reload after posting a reply also arrives here with page 1, so it replaces the
                // list as well.
                if (pageNum == 1) {
                    parseJsonRawofTargetInfos(str1);
                } else {
                    parseJsonRawMoreInfos(str1);
                }
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Lowers the field by one only when no newer request has moved it. Example: page 3
                // fails while pageNum is 3, so pageNum becomes 2 and the next loodmore asks for
                // page 3 again; if a refresh has meanwhile reset it to 1, it is left alone. A
                // failure on page 1 changes nothing.
                if (pageNum > 1 && CommentDetialsActivity2.this.pageNum == pageNum) {
                    CommentDetialsActivity2.this.pageNum = pageNum - 1;
                }
                mSwipeRefreshWidget.setRefreshing(false);
            }
        });
    }

    /**
     * Reads total and maxpage before checking the code, then on code 0 clears and refills
     * commentdata. The list is cleared even when the new page is empty, and the footer is shown
     * only when rows arrived. Exceptions are only logged, so a malformed response leaves the list
     * unchanged.
     */
    private void parseJsonRawofTargetInfos(String response) {
        Log.e("***2", "开始解析ing" + response);
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            total = mapObj.get("total").toString();
            // Shown as 全部回应（N）, where N is the server's total; getDelete2 rewrites the same text.
            activity_comment_num_2.setText("全部回应（" + total + "）");
            maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
            // A single page means loodmore can never fetch more, so the footer shows the end text
            // at once.
            if (maxpage == 1) {// 说明只有一页
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            }
            int messagecode = (Integer) mapObj.get("code");
            if (messagecode == 0) {
                // Success hides any alert layer left by an earlier failure.
                layout_surface_view_alert.setVisibility(View.GONE);
                commentdata.clear();
                // Notified right after clearing so the adapter never reports rows that were just
                // removed.
                replayListAdapter.notifyDataSetChanged();
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
                if (data.size() != 0) {
                    commentdata.addAll(data);
                    replayListAdapter.notifyDataSetChanged();
                    footView.setVisibility(View.VISIBLE);
                }
            } else {// 请求失败，显示提示
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        } catch (Exception e1) {
            Log.e("*****e2:", "" + e1.getMessage());
        }

    }


    /**
     * Appends the next page to commentdata and hides the footer until the scroll listener shows it
     * again at the list end. A non-zero code shows a toast, and parse errors are only logged.
     */
    private void parseJsonRawMoreInfos(String cachRaeString) {
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
            int messagecode = (Integer) mapObj.get("code");

            if (messagecode == 0) {
                List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj.get("data").toString());
                commentdata.addAll(data1);
                replayListAdapter.notifyDataSetChanged();
                footView.setVisibility(View.GONE);
            } else {
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("*****e3:", e.toString());

        }
    }

    // ============点赞与不赞的处理============================
    private void getPut1(final String commentId) {
        // ==========点赞=================================
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_Like_URL);
        // Sends a like as an HTTP PUT through xUtils. On code 0 the local map changes first
        // (isAgree 1, Agree + 1) and message 1 redraws from it. Code -7 (own comment) and code -8
        // (already liked) post toast messages, and any other code does nothing.
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("setAccount", mailRel);
        params.addBodyParameter("Comment", commentId);
        params.addBodyParameter("IPAddress", ipToLong + "");
        org.xutils.http.HttpMethod xmethod = HttpMethod.PUT;
        x.http().request(xmethod, params, new CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every request error shows the exception message as a long toast.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String response1) {
                Log.e("***", "开始更新");
                Log.e("**response1:", "**" + response1);
                try {
                    int messagecode1;
                    Map<String, Object> mapObj = JsonUtils.getMapObj(response1);
                    messagecode1 = (Integer) mapObj.get("code");
                    Log.e("***", "**messagecode1:" + messagecode1);

                    if (messagecode1 == 0) {// 点赞成功
                        isDianZanMap.put("isDianZan", true);
                        commentdataNewMap.put("isAgree", 1);
                        // Agree arrives as text and is stored back as an Integer; toString works
                        // for both forms. Example: "12" becomes 13, and handler20 shows "13".
                        commentdataNewMap.put("Agree", Integer.valueOf(commentdataNewMap.get("Agree").toString()) + 1);
                        Message mes1 = new Message();
                        mes1.what = 1;
                        // The message goes to handler20, which changes the like views.
                        handler20.sendMessageAtTime(mes1, 100);

                    } else if (messagecode1 == -7) {// 不能点赞自己的评点
                        handler20.sendEmptyMessageDelayed(701, 100);
                    } else if (messagecode1 == -8) {// 已经点赞过了
                        handler20.sendEmptyMessageDelayed(702, 100);
                    }
                } catch (Exception e) {
                    Log.e("err1**", "**" + e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the unlike PUT, with Account where the like request sends setAccount. Code 0 sets
     * isAgree 0, lowers Agree by one and posts message 2 to redraw. Code -8 means the comment was
     * not liked and posts a toast.
     */
    private void getPut2(String commentId) {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_DisLike_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("Account", mailRel);
        params.addBodyParameter("Comment", commentId);
        params.addBodyParameter("IPAddress", ipToLong + "");
        org.xutils.http.HttpMethod xmethod = HttpMethod.PUT;
        x.http().request(xmethod, params, new CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String response2) {
                Log.e("***", "开始更新");
                Log.e("**response2:", "**" + response2);
                try {
                    int messagecode2;
                    Map<String, Object> mapObj1 = JsonUtils.getMapObj(response2);
                    messagecode2 = (Integer) mapObj1.get("code");
                    Log.e("***", "**messagecode2:" + messagecode2);

                    if (messagecode2 == 0) {// 不赞成功
                        // The map flips back to false only after the server confirms the unlike.
                        isDianZanMap.put("isDianZan", false);
                        commentdataNewMap.put("isAgree", 0);
                        commentdataNewMap.put("Agree", Integer.valueOf(commentdataNewMap.get("Agree").toString()) - 1);
                        Message mes2 = new Message();
                        mes2.what = 2;
                        handler20.sendMessageAtTime(mes2, 100);
                    } else if (messagecode2 == -8) {// 还未点赞该评点
                        handler20.sendEmptyMessageDelayed(703, 100);
                    }
                } catch (Exception e) {
                    Log.e("err1**", "**" + e.getMessage());
                }
            }
        });
    }

    /**
     * Deletes the whole comment with HTTP DELETE once the user confirms in showDeleteDialog. The
     * server's message is toasted whenever the response parses, and code 0 closes the screen.
     */
    private void getDelete1(String commentId) {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_DeleteMyComment_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("Account", mailRel);
        params.addBodyParameter("Comment", commentId);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("IP", ipToLong + "");
        org.xutils.http.HttpMethod xmethod = HttpMethod.DELETE;
        x.http().request(xmethod, params, new CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String response1) {
                Log.e("**删除json1:", "**" + response1);
                try {
                    int code1;
                    Map<String, Object> mapObj1 = JsonUtils.getMapObj(response1);
                    // Shown before the code check, so a failure message reaches the user as well.
                    Toast.makeText(CommentDetialsActivity2.this, mapObj1.get("message").toString(), Toast.LENGTH_SHORT).show();
                    code1 = (Integer) mapObj1.get("code");
                    if (code1 == 0) {
                        finish();
                    }
                } catch (Exception e) {
                    Log.e("err2**", "**" + e.getMessage());
                }
            }
        });
    }

    /**
     * Deletes one reply. On code 0 it lowers the count text by one and removes commentdata row
     * position, which is the list position minus one from the item click. Example: total "5"
     * becomes "4" and the header reads 全部回应（4）.
     */
    private void getDelete2(int replyId, final int position) {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_DeleteReply_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("Account", mailRel);
        params.addBodyParameter("Reply", replyId + "");
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("IP", ipToLong + "");
        org.xutils.http.HttpMethod xmethod = HttpMethod.DELETE;
        x.http().request(xmethod, params, new CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String response2) {
                Log.e("**删除json2:", "**" + response2);
                try {
                    int code1;
                    Map<String, Object> mapObj2 = JsonUtils.getMapObj(response2);
                    Toast.makeText(CommentDetialsActivity2.this, mapObj2.get("message").toString(), Toast.LENGTH_SHORT).show();
                    code1 = (Integer) mapObj2.get("code");
                    if (code1 == 0) {
                        int num = Integer.valueOf(total) - 1;
                        total = num + "";
                        activity_comment_num_2.setText("全部回应（" + total + "）");
                        // position is an int, so remove(int) removes by index, not by value.
                        commentdata.remove(position);
                        replayListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.e("err2**", "**" + e.getMessage());
                }
            }
        });
    }

    /**
     * Bundle for the edit screen; cleared and refilled on each edit tap and sent as a Serializable
     * extra.
     */
    private Map<String, Object> commentdataDetails = new HashMap<>();

    /**
     * Menu for the viewer's own comment (edit, delete, share or cancel), shown as a full-width
     * sheet pinned to the bottom.
     */
    private void showBottomOfMyMoreDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        Window window = dialog.getWindow();
        // 设置显示动画
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.dialog_bottom_person);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MyDialogAnimation;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置此处是为了进入动画，底部弹出
        // 初始化
        TextView dialog_edit = (TextView) window.findViewById(R.id.dialog_edit);
        TextView dialog_delete = (TextView) window.findViewById(R.id.dialog_delete);

        TextView dialog_share = (TextView) window.findViewById(R.id.dialog_share);
        TextView dialog_cancel = (TextView) window.findViewById(R.id.dialog_cancel);
        // 事件
        dialog_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                commentdataDetails.clear();
                // Copies the header fields that the edit screen receives. videoLink may be absent,
                // so it becomes an empty string. Request 602 brings control back for a full
                // refresh.
                commentdataDetails.put("CommentId", commentdataNewMap.get("Id").toString());
                commentdataDetails.put("EntryName", commentdataNewMap.get("EntryName").toString());
                commentdataDetails.put("CommentScore", commentdataNewMap.get("Score").toString());
                commentdataDetails.put("Comment", commentdataNewMap.get("CommentContent").toString());
                // 将服务器获取的图片列表传递进去
                commentdataDetails.put("Picture", (List<String>) commentdataNewMap.get("Picture"));
                commentdataDetails.put("isAnonymous", commentdataNewMap.get("isAnonymous").toString());
                commentdataDetails.put("isVideo", commentdataNewMap.get("isVideo").toString());
                if (commentdataNewMap.get("videoLink") != null) {
                    commentdataDetails.put("videoLink", commentdataNewMap.get("videoLink").toString());
                } else {
                    commentdataDetails.put("videoLink", "");
                }
                Intent intent = new Intent(CommentDetialsActivity2.this.getBaseContext(), EditCommentActivity.class);
                intent.putExtra("commentdataDetails", (Serializable) commentdataDetails);
                startActivityForResult(intent, 602);
            }
        });

        dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Delete goes through a confirmation dialog; when offline it only shows a toast.
                if (netManager.isOpenNetwork()) {
                    showDeleteDialog();
                } else {
                    Toast.makeText(CommentDetialsActivity2.this, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sharing is offered only with a network connection, checked again at tap time.
                if (netManager.isOpenNetwork()) {
                    showShare();
                } else {
                    Toast.makeText(CommentDetialsActivity2.this, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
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
     * Menu for another user's or an anonymous comment: share, report or cancel.
     */
    private void showBottomOfOtherMoreDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        Window window = dialog.getWindow();
        // 设置显示动画
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.dialog_bottom_other_commentdetails);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MyDialogAnimation;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置此处是为了进入动画，底部弹出
        // 初始化
        TextView dialog_share = (TextView) window.findViewById(R.id.dialog_share);
        TextView dialog_report = (TextView) window.findViewById(R.id.dialog_report);
        TextView dialog_cancel = (TextView) window.findViewById(R.id.dialog_cancel);
        // 事件

        dialog_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (netManager.isOpenNetwork()) {
                    showShare();
                } else {
                    Toast.makeText(CommentDetialsActivity2.this, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                }

            }
        });
        dialog_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                // The report sends the comment author and ContentType "2"; a reply row's report
                // sends "3" with the reply id.
                intent.setClass(getBaseContext(), ReportContentActivity.class);
                intent.putExtra("UserName", nickName);
                intent.putExtra("Id", commentId);
                intent.putExtra("ContentType", "2");
                startActivity(intent);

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
     * Copies the raw comment field, not the span-processed text shown in the view.
     */
    private void showCenterDialog() {
        final AlertDialog dialog3 = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_copy, null);
        TextView dialog_copy = (TextView) layout.findViewById(R.id.dialog_copy);
        dialog_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManagerUtils.copy(comment, MyApplication.applicationContext);
                dialog3.dismiss();
                Toast.makeText(CommentDetialsActivity2.this, R.string.toast_http_5, Toast.LENGTH_SHORT).show();
            }
        });
        dialog3.setView(layout);
        dialog3.show();
    }

    // *****************************分享********************************
    private void showShare() {
        // Builds the share sheet. The title joins entry name, score word and body with commas, the
        // link carries commentId, and the image is firstPictureUrl. Example: entry "X", score 4
        // and body "good" give "X,良,good".
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        shareContent = entryName + "," + startScore + "," + comment;
        oks.setTitle(shareContent);
        // ***********标题的链接*********************
        oks.setUrl("http://m.reviews.example/Comment/Details/" + commentId);
        // ***************图片链接**********************
        oks.setImageUrl(firstPictureUrl);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Runs for the target the user picks. One platform gets its title and title link
                // cleared, another gets the link folded into the text. The two chat targets get a
                // local drawable when the comment had no picture, and otherwise an image loaded
                // from firstPictureUrl.
                if ("QZone".equals(platform.getName())) {
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                }
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setUrl(null);
                    String shareContent1 = entryName + "," + startScore + "," + comment + "http://m.reviews.example/Comment/Details/" + commentId;
                    paramsToShare.setText(shareContent1);
                }
                if ("Wechat".equals(platform.getName())) {
                    if (isReplace) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.flower_five);
                        paramsToShare.setImageData(bitmap);
                    } else {
                        downLoadSharePicture(firstPictureUrl, paramsToShare);
                    }
                }
                if ("WechatMoments".equals(platform.getName())) {
                    if (isReplace) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.flower_five);
                        paramsToShare.setImageData(bitmap);
                    } else {
                        downLoadSharePicture(firstPictureUrl, paramsToShare);
                    }
                }

            }

        });
        oks.show(this);
    }

    /**
     * Loads the picture through the shared image loader and sets it as the share image when
     * loading completes. An empty URL, a failure or a cancel leaves the share parameters
     * unchanged.
     */
    private void downLoadSharePicture(final String firstPictureUrl, final Platform.ShareParams paramsToShare) {
        if (!StringUtils.isEmpty(firstPictureUrl)) {
            imageLoader.loadImage(firstPictureUrl, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    paramsToShare.setImageData(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Confirmation dialog for deleting the whole comment; confirming checks the network again
     * before calling getDelete1.
     */
    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(CommentDetialsActivity2.this).create();
        dialog.setView(getLayoutInflater().inflate(R.layout.dialog_edit_alert, null));
        dialog.show();
        Window window = dialog.getWindow();
        //绘制圆角需要
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The rounded background replaces the transparent one set just before it.
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);
        //设置窗体大小
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        //窗口的宽、高
        windowAttributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //窗口的重心
        windowAttributes.gravity = Gravity.CENTER;
        //设置
        window.setAttributes(windowAttributes);

        // The content is set after show, so the lookups below search this freshly inflated layout.
        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_edit_alert, null));
        //初始化
        TextView text_dialog_content = (TextView) window.findViewById(R.id.text_dialog_content);
        text_dialog_content.setText("是否删除此评点所有信息?");
        LinearLayout linear_dialog_cancle = (LinearLayout) window.findViewById(R.id.linear_dialog_cancle);
        LinearLayout linear_dialog_sure = (LinearLayout) window.findViewById(R.id.linear_dialog_sure);

        //事件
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
                if (netManager.isOpenNetwork()) {
                    getDelete1(commentId);
                } else {
                    Toast.makeText(CommentDetialsActivity2.this, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sheet for a tapped reply: reply to it, copy its text, delete it or report it. position is
     * the commentdata index that getDelete2 removes on success.
     */
    private void showReplayItemBottomDialog(final int replyId, final int position, final String userName, final String content) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        Window window = dialog.getWindow();
        // 设置显示动画
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.dialog_bottom_replayitem);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MyDialogAnimation;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置此处是为了进入动画，底部弹出
        /* 初始化 */
        TextView dialog_reply = (TextView) window.findViewById(R.id.dialog_reply);
        TextView dialog_copy = (TextView) window.findViewById(R.id.dialog_copy);
        TextView dialog_delete = (TextView) window.findViewById(R.id.dialog_delete);
        TextView dialog_report = (TextView) window.findViewById(R.id.dialog_report);

        /* 事件 */
        dialog_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), ReplayCommentActivity.class);
                intent.putExtra("CommentId", commentId);
                intent.putExtra("ReplyId", replyId);
                // Request 601 returns to onActivityResult and reloads page 1 on success, as the
                // main comment button does.
                startActivityForResult(intent, 601);
                dialog.dismiss();
            }
        });


        dialog_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the reply text that was read from commentdata when the row was tapped.
                ClipboardManagerUtils.copy(content, MyApplication.applicationContext);
                dialog.dismiss();
                Toast.makeText(CommentDetialsActivity2.this, R.string.toast_http_5, Toast.LENGTH_SHORT).show();
            }
        });
        dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (netManager.isOpenNetwork()) {
                    getDelete2(replyId, position);
                } else {
                    Toast.makeText(CommentDetialsActivity2.this, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), ReportContentActivity.class);
                intent.putExtra("UserName", userName);
                intent.putExtra("Id", String.valueOf(replyId));
                intent.putExtra("ContentType", "3");
                startActivity(intent);
                dialog.dismiss();

            }
        });

        TextView dialog_cancel = (TextView) window.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    // **********************将列表滚动到指定位置*****************************
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            list_activity_commentdetial.setSelection(2);
        }
    };
    private String entryId;
    private String myName;
    /**
     * Handler that the like callbacks post to. Messages 1 and 2 redraw the like icons, color and
     * count from commentdataNewMap and play the scale animation; 701, 702 and 703 only show
     * toasts. Other codes are ignored.
     */
    private Handler handler20 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("**点赞成功", "01");
                    image_activity_zan.setImageResource(R.drawable.text_ic_liked);
                    image_good_num_2.setImageResource(R.drawable.fabuloused);
                    activity_good_num_2.setTextColor(0xff43bf57);
                    // Reads the count that getPut1 has already raised, so the view matches the
                    // map.
                    activity_good_num_2.setText(commentdataNewMap.get("Agree").toString());
                    AnimationUtils.scale(image_activity_zan);
                    break;
                case 2:
                    Log.e("**取消点赞成功", "02");
                    image_activity_zan.setImageResource(R.drawable.text_ic_like);
                    image_good_num_2.setImageResource(R.drawable.fabulous);
                    activity_good_num_2.setTextColor(0xff999999);
                    activity_good_num_2.setText(commentdataNewMap.get("Agree").toString());
                    AnimationUtils.scale(image_activity_zan);
                    break;
                case 701:
                    Log.e("**点赞不成功", "701");
                    Toast.makeText(getBaseContext(), "不能赞同自己的观点", Toast.LENGTH_SHORT).show();
                    break;
                case 702:
                    Log.e("**您已经点赞过了", "702");
                    Toast.makeText(getBaseContext(), "您已经点赞过了,请刷新显示", Toast.LENGTH_SHORT).show();
                    break;
                case 703:
                    Log.e("**您还未点赞该评点", "703");
                    Toast.makeText(getBaseContext(), "您还未点赞该评点,请刷新显示", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
