/*
 * Shows one target entry: a header with its name, comment count, address, score flowers and up to
 * three photos, above a paged list of comments. onCreate loads the stored account fields, starts a
 * location lookup, builds the views and posts a swipe refresh. onRefresh requests the entry
 * through getPost1; a code-0 reply goes through handler9, which fills the header, attaches the
 * listeners and then requests the first comment page through getPost2. Later pages come from
 * loodmore, which shares pageNum and maxpage with getPost2 and its parsers. commentdata backs the
 * adapter and is changed in place by the results of child screens.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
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
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.gaodeService.AMapLocUtils;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.TagetListAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.jumptomap.Location;
import com.lanmefen.pingkrproject.lanmefen.main.jumptomap.NativeDialog;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目标
 */
public class TargetActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TagetListAdapter.OnItemViewClickLisenter {
    /**
     * Comes from the "topicname" extra and is shown in the header, handed to the adapter and sent
     * to the comment screens.
     */
    private String topicname = ""; //话题名字
    /**
     * Comes from the "topicId" extra. It is parsed once into topicIdLong and sent as "entryId" to
     * the comment detail screen.
     */
    private String topicId = "";
    /**
     * Both views are inflated in initView and attached to the list, so list positions are shifted
     * by one for the header.
     */
    private View headview_activity_target, footView;
    private ListView list_activity_target_info;
    private TagetListAdapter tagetListAdapter;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    // 界面零控件
    private ImageView image_activity_return, image_item_first, image_item_two, image_item_there, image_item_sort, image_surface_alert;
    private TextView text_item_name, text_item_comnum, text_item_locinfo, text_activity_makeOredit, text_surface_alert_1, text_surface_alert_2;
    private LinearLayout linear_activity_comment, linear_item_imags, linear_activity_locinfo, linear_activity_makeOredit, linear_activity_report;
    /**
     * Shared panel for the offline, load-failed, not-found and no-comment states. Each state sets
     * its own text, colour and image before showing it.
     */
    private LinearLayout layout_surface_view_alert; // 展示报错
    private Button btn_surface_alert; // 刷新
    private TextView text_footview; // 滑动到底部时的提示
    /**
     * Visible while more pages may follow. It is hidden, and the text switched to the end message,
     * once maxpage is reached.
     */
    private ProgressBar progressbar; // footview 中的进度条
    /**
     * Holds the footer text from the layout so parseJsonRawofTargetInfos can restore it after an
     * earlier refresh showed the end message.
     */
    private CharSequence footTextDefault; // footview 默认提示


    /**
     * Filled by getAccountOfUsered before any request and sent with every call in getPost1 and
     * getPost2.
     */
    private String appid, authcode, mailRel;
    private long ipToLong;
    /**
     * Sent as "Id" for the entry request and as "topic" for the comment pages.
     */
    private Long topicIdLong;
    /**
     * This same list instance is handed to the adapter in initData. Every clear, addAll, remove or
     * put must therefore be followed by notifyDataSetChanged. Index i here is list position i + 1
     * because of the header.
     */
    private List<Map<String, Object>> commentdata = new ArrayList<Map<String, Object>>();//评论列表的数据
    /**
     * Replaced from the entry's "staticis" field in handler9. The comment-area click opens the
     * ratio screen only when the list is non-empty.
     */
    private List<Map<String, Object>> staticisList = new ArrayList<Map<String, Object>>();
    /**
     * pageNum is the last comment page requested. maxpage stays 0 until the first page reply sets
     * it, so loodmore treats every page as the last one until then.
     */
    private int pageNum = 1, maxpage;
    /**
     * mapObj1 keeps the parsed entry reply so handler9 can read "staticis" and "data" after the
     * message is delivered. mapObj2 keeps the first comment page reply.
     */
    private Map<String, Object> mapObj1, mapObj2;
    /**
     * One map reused for every edit request. It is cleared before it is filled, so no keys carry
     * over from an earlier edit.
     */
    private Map<String, Object> commentdataDetails = new HashMap<String, Object>();
    /**
     * id and pubUserNickName come from the entry data. They stay empty until handler9 runs, and
     * they feed the photo list and report screens.
     */
    private String pubUserNickName = "", id = "", description = "";
    /**
     * Set from "isExistsMyComment" in handler9. It decides whether the add/edit row opens the edit
     * screen or the new-comment screen.
     */
    private boolean isContainMyself = false;
    private String addressName = null, latitude = null, longitude = null;
    /**
     * loc_now is filled by the location callback and loc_end by handler9. The map dialog opens
     * only when both are set.
     */
    private Location loc_now = null, loc_end = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);
        // The lookup runs asynchronously, so loc_now may still be null when the header loads. The
        // map click handles that with a toast.
        getLoc();
        Intent intent = getIntent();
        // Both extras are required. toString on a missing "topicname" extra throws, and
        // Long.valueOf below throws for a null or non-numeric topicId.
        topicname = intent.getStringExtra("topicname").toString();
        topicId = intent.getStringExtra("topicId");
        Log.e("**tac.", topicId + " " + topicname);

        topicIdLong = Long.valueOf(topicId);
        imageLoader = ImageLoader.getInstance();
        // Memory and disk caching with exact scaling and RGB_565 bitmaps. The same options go to
        // the adapter and to useImageloder for the header photos.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        // The account fields must be loaded before any request. The refresh posted in initView
        // runs only after onCreate returns, by which time initData has also set the adapter.
        getAccountOfUsered();
        initView();
        initData();
    }

    private void getLoc() {
        // The listener stores latitude before longitude, the same order handler9 uses for loc_end.
        AMapLocUtils amapLocUtils = new AMapLocUtils();
        amapLocUtils.getLonLat(this, new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                // A null location leaves loc_now unset, so the map option keeps showing its retry
                // toast.
                if (null != aMapLocation){
                    double mLongitude = aMapLocation.getLongitude();
                    double mLatitude = aMapLocation.getLatitude();
                    loc_now = new Location(mLatitude, mLongitude, "我的位置");
                }
            }
        });
    }


    @Override
    public void initView() {
        image_activity_return = (ImageView) findViewById(R.id.image_activity_return);
        image_activity_return.setOnClickListener(this);
        list_activity_target_info = (ListView) findViewById(R.id.list_activity_target_info);
        // listView 头部
        headview_activity_target = View.inflate(getBaseContext(), R.layout.headview_activity_target, null);
        image_item_first = (ImageView) headview_activity_target.findViewById(R.id.image_item_first); // 评点第一张
        image_item_two = (ImageView) headview_activity_target.findViewById(R.id.image_item_two);
        image_item_there = (ImageView) headview_activity_target.findViewById(R.id.image_item_there);
        image_item_sort = (ImageView) headview_activity_target.findViewById(R.id.image_item_sort); // 排序

        text_item_name = (TextView) headview_activity_target.findViewById(R.id.text_item_name); // 名字
        text_item_name.setText(topicname);
        text_item_comnum = (TextView) headview_activity_target.findViewById(R.id.text_item_comnum); // 评论条数
        text_item_locinfo = (TextView) headview_activity_target.findViewById(R.id.text_item_locinfo);
        text_activity_makeOredit = (TextView) headview_activity_target.findViewById(R.id.text_activity_makeOredit); // 添加或修改评论

        linear_item_imags = (LinearLayout) headview_activity_target.findViewById(R.id.linear_item_imags); // 图片组
        linear_activity_comment = (LinearLayout) headview_activity_target.findViewById(R.id.linear_activity_comment);
        linear_activity_makeOredit = (LinearLayout) headview_activity_target.findViewById(R.id.linear_activity_makeOredit); // 添加或修改评论
        linear_activity_report = (LinearLayout) headview_activity_target.findViewById(R.id.linear_activity_report); // 举报
        linear_activity_locinfo = (LinearLayout) headview_activity_target.findViewById(R.id.linear_activity_locinfo);

        list_activity_target_info.addHeaderView(headview_activity_target);
        // listview 脚部
        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        footTextDefault = text_footview.getText();
        list_activity_target_info.addFooterView(footView);
        footView.setVisibility(View.GONE);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loodmore(pageNum);
            }
        });
        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert); // 展示报错
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);
        btn_surface_alert.setOnClickListener(this);
        // 下啦加载AV
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posting defers the call until the layout is attached, so the refresh spinner can show
        // while onRefresh starts the first request.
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
        // The adapter receives commentdata itself rather than a snapshot, so later list changes
        // appear after notifyDataSetChanged.
        tagetListAdapter = new TagetListAdapter(getBaseContext(), commentdata, options, topicname);
        list_activity_target_info.setAdapter(tagetListAdapter);
    }

    @Override
    public void initListener() {
        // Called from handler9 on each successful entry load, so these targets respond only after
        // id, staticisList and loc_end have had a chance to be filled.
        linear_item_imags.setOnClickListener(this);
        text_item_locinfo.setOnClickListener(this);
        linear_activity_comment.setOnClickListener(this);
        linear_activity_makeOredit.setOnClickListener(this);
        linear_activity_report.setOnClickListener(this);
        // 添加上拉滑动刷新
        list_activity_target_info.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItemPosition;// 最后一个可视的position值
            private boolean upscrollFlag = false; // 判断是下拉还是上拉
            private int headerHeight = 0; //获得顶部图片高度值

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (upscrollFlag) {
                            // 上拉
                        }
                        // getCount includes the header and footer, so the last position is the
                        // footer. Each time scrolling stops with it in view, the footer is shown
                        // and the next page is requested; loodmore then decides whether one
                        // exists.
                        if (list_activity_target_info.getLastVisiblePosition() == list_activity_target_info.getCount() - 1) {
                            // 上拉加载
                            footView.setVisibility(View.VISIBLE);
                            loodmore(pageNum);
                        } else {
                            footView.setVisibility(View.GONE);
                        }
                        if (list_activity_target_info.getFirstVisiblePosition() == 0) {
                            // 下拉刷新数据
                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The previous first position is used only to log the scroll direction.
                if (firstVisibleItem > lastVisibleItemPosition) {
                    Log.e("dc", "上滑");
                }
                if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc", "下滑");
                }
                lastVisibleItemPosition = firstVisibleItem;

                // 因为要监听listView的状态来显示AV，所以要监听listView的滚动，当其顶部图片可见时，AV出现，反之不可见，达到想要的效果
                View sview = list_activity_target_info.getChildAt(0);
                if (sview != null) {
                    int top = -sview.getTop();
                    // Example: a 600px header gives a headerHeight of 330. With the header
                    // scrolled up 100px, refresh is disabled. With top at 0, it is enabled.
                    // Between 331 and 600px with the header still first, no branch runs and the
                    // last state is kept.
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
        list_activity_target_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so row p maps to commentdata index p - 1. That index
                // is also sent back as "position" so onActivityResult can update the right entry.
                if (position >= 1) {
                    Intent intent = new Intent(getBaseContext(),
                            CommentDetialsActivity.class);
                    intent.putExtra("commentId", commentdata.get(position - 1).get("Id").toString());
                    intent.putExtra("entryId", topicId);
                    intent.putExtra("INDEX", 6);
                    intent.putExtra("position", position - 1);
                    intent.putExtra("isItemview", false);
                    // Request code 506 makes onActivityResult either remove the entry or update
                    // its like and reply counts.
                    startActivityForResult(intent, 506);
                }
            }
        });
        tagetListAdapter.setOnItemViewClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The intent is created for every click but launched only by the branches that set a
        // target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.image_activity_return:
                finish();
                break;
            case R.id.linear_activity_comment: // 目标详情
                if (staticisList.size() != 0) {
                    intent.setClass(TargetActivity.this, DetailScake0fTargetActivity.class);
                    intent.putExtra("staticisList", (Serializable) staticisList);
                    startActivity(intent);
                }
                break;
            case R.id.linear_item_imags: // 目标照片信息
                intent.setClass(TargetActivity.this, ShowTargetPhotoListActivity.class);
                // Sends the id read from the entry data, which is set by the time this listener is
                // attached.
                intent.putExtra("topicId", id);
                startActivity(intent);
                break;
            case R.id.text_item_locinfo: // 跳转地图
                if (loc_now != null && loc_end != null){
                    NativeDialog msgDialog = new NativeDialog(TargetActivity.this, loc_now, loc_end);
                    msgDialog.show();
                }else {
                    Toast.makeText(TargetActivity.this, "正在初始化我的位置信息，请稍后重试！", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.linear_activity_makeOredit: // 添加或修改评论
                // The edit path takes the first row of commentdata as the user's own comment.
                // Without at least one loaded row it does nothing.
                if (isContainMyself) { // 进入评论修改界面
                    if (commentdata.size() > 0) {
                        commentdataDetails.clear();
                        commentdataDetails.put("CommentId", commentdata.get(0).get("Id").toString());
                        commentdataDetails.put("EntryName", topicname);
                        commentdataDetails.put("CommentScore", commentdata.get(0).get("Score").toString());
                        commentdataDetails.put("Comment", commentdata.get(0).get("Memo").toString());
                        commentdataDetails.put("Picture", (List<String>) commentdata.get(0).get("Picture"));
                        commentdataDetails.put("isAnonymous", commentdata.get(0).get("isAnonymous").toString());
                        commentdataDetails.put("isVideo", commentdata.get(0).get("isVideo").toString()); // 是否有视频
                        // The video link may be absent from a row, so an empty string is stored in
                        // its place to keep the key present.
                        if (commentdata.get(0).get("videoLink") != null) { // 视频地址
                            commentdataDetails.put("videoLink", commentdata.get(0).get("videoLink").toString());
                        } else {
                            commentdataDetails.put("videoLink", "");
                        }

                        intent.setClass(getBaseContext(), EditCommentActivity.class);
                        intent.putExtra("commentdataDetails", (Serializable) commentdataDetails);
                        // A 906 result triggers a full refresh and scrolls back to the top.
                        startActivityForResult(intent, 906);
                    }
                } else {// 点击 进入评点界面
                    intent.setClass(TargetActivity.this, MakeCommentActivity.class);
                    intent.putExtra("topicname", topicname);
                    intent.putExtra("topicIDofTarget", topicIdLong);
                    // A 306 result refreshes the screen and broadcasts a local update.
                    startActivityForResult(intent, 306);
                }

                break;
            case R.id.linear_activity_report:
                intent.setClass(TargetActivity.this, ReportContentActivity.class);
                intent.putExtra("UserName", pubUserNickName);
                intent.putExtra("Id", id);
                intent.putExtra("ContentType", "1");
                startActivity(intent);
                break;
            case R.id.btn_surface_alert: // 刷新按钮 显示下拉刷新av
                // Shows the spinner explicitly, because onRefresh does not start it itself.
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
                break;

        }

    }

    private void loodmore(int pageNum1) {
        // 判断网络
        Log.e("**pageNum1:", "**" + pageNum1);
        // Example: with maxpage 3, loodmore(1) requests page 2 and loodmore(3) shows the end
        // message. Before the first page reply, maxpage is 0, so every call takes the end branch.
        if (maxpage > pageNum1) {
            if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
                // pageNum advances before the response arrives. A failed request or a non-zero
                // code rolls it back, so the next end-scroll retries the same page.
                pageNum = pageNum1 + 1;
                getPost2(pageNum);
            } else {
                Toast.makeText(getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
            }
        } else {
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Starts again from page 1. The retry button is shown again because the not-found and
        // no-comment states hide it.
        pageNum = 1;
        btn_surface_alert.setVisibility(View.VISIBLE);
        // 判断网络
        if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
            // Only the entry is requested here. The first comment page follows from handler9 after
            // the entry succeeds.
            getPost1(); // 获取ID and StaticisList
        } else {
            // Offline: the spinner stops and the panel shows the network text; the pending page
            // state is left unchanged.
            mSwipeRefreshWidget.setRefreshing(false);
            text_surface_alert_1.setText(R.string.net_text_alert_1_1); // 当前网络不给力
            text_surface_alert_1.setTextColor(0xff333333);
            text_surface_alert_2.setText(R.string.net_text_alert_2); // 请检查网络，稍后重试
            text_surface_alert_2.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onItemViewClick(View view, int position) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.linear_item_comment_num:// 跳转到添加评点或回复界面
                // Here position is already a commentdata index, with no header offset. A reply
                // count above zero opens the thread; zero opens the reply screen directly.
                int replyNum = Integer.valueOf(commentdata.get(position).get("Reply").toString());
                if (replyNum > 0) { // 已有1条或者多条评论 跳转到详情评论
                    intent.setClass(getBaseContext(), CommentDetialsActivity.class);
                    intent.putExtra("commentId", commentdata.get(position).get("Id").toString());
                    intent.putExtra("entryId", topicId);
                    intent.putExtra("INDEX", 6);
                    intent.putExtra("position", position);
                    intent.putExtra("isItemview", true);
                    startActivityForResult(intent, 506);
                } else if (replyNum == 0) {// 没有评论 跳转到添加回复界面
                    intent.setClass(getBaseContext(), ReplayCommentActivity2.class);
                    intent.putExtra("INDEX", 6);
                    intent.putExtra("position", position);
                    intent.putExtra("CommentId", commentdata.get(position).get("Id").toString());
                    // Request code 706 makes onActivityResult set this row's reply count to one.
                    startActivityForResult(intent, 706);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 306 && resultCode == Activity.RESULT_OK) {// 评点成功后刷新评点
            mSwipeRefreshWidget.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshWidget.setRefreshing(true);
                    onRefresh();
                    list_activity_target_info.smoothScrollToPosition(0, 0);
                }
            });
            // Sent through LocalBroadcastManager, so only receivers registered in this app process
            // get it.
            Intent intent = new Intent("android.intent.action.CART_BROADCAST");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (requestCode == 506 && resultCode == Activity.RESULT_OK) {// 条目详情反馈后 刷新：0 喜欢数据 or 1 被删除
            // position is the commentdata index sent with request 506. The default of 0 applies
            // only if the extra is missing.
            int position = data.getIntExtra("position", 0);
            boolean isDelete = data.getBooleanExtra("isDelete", false); // 是否已被删除
            if (isDelete) {
                commentdata.remove(position);
            } else {
                String isAgree = data.getStringExtra("isAgree");
                String Agree = data.getStringExtra("Agree");
                String commentnum = data.getStringExtra("commentnum");
                // Integer.valueOf throws if any of the three string extras is missing or not
                // numeric, so the detail screen must send all three when isDelete is false.
                commentdata.get(position).put("isAgree", Integer.valueOf(isAgree));
                commentdata.get(position).put("LikeTimes", Integer.valueOf(Agree));
                commentdata.get(position).put("Reply", Integer.valueOf(commentnum));
            }
            tagetListAdapter.notifyDataSetChanged();
        } else if (requestCode == 706 && resultCode == Activity.RESULT_OK) {//跳转到添加评论界反馈后;单条评论列表（评论回复） --- 回复成功后 更新评论item的评论的条数
            if (data.getBooleanExtra("isSuccess", false)) {
                int position = data.getIntExtra("position", 0);
                // The reply screen is opened only for rows whose count was 0, so one successful
                // reply sets the count to exactly 1.
                commentdata.get(position).put("Reply", Integer.valueOf("1")); // 发送评论 之前没有回复
                tagetListAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 906 && resultCode == Activity.RESULT_OK) {
            mSwipeRefreshWidget.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshWidget.setRefreshing(true);
                    onRefresh();
                    list_activity_target_info.smoothScrollToPosition(0, 0);
                }
            });
        }
    }

    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // When nothing is stored under "ipToLong", a fixed default is used instead.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    /**
     * 1、获取目标信息
     */
    private void getPost1() { // 获取目标详情信息
        // A new client is created for each call. On success the raw body is passed to the parser.
        // On failure the spinner stops and the load-failed panel is shown, leaving the list as it
        // was.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        params.put("Id", topicIdLong); // 话题Id
        Log.e("params:", "**" + params.toString());
        asyncHttpClient.post(NetContants.PHONE_Target_Entry_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decodes the body with the platform default charset.
                String str1 = new String(bytes);
                Log.e("**", "**str1:" + str1);
                parseJsonRawofTargetEntry(str1);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mSwipeRefreshWidget.setRefreshing(false);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2); // 数据加载失败
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE); // 请检查网络，稍后重试
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Sorts the entry reply by its code: 0 continues through handler9, -5 shows the not-found
     * panel and hides retry, and any other code shows the load-failed panel. A parse error is only
     * logged.
     */
    private void parseJsonRawofTargetEntry(String response) {
        Log.e("***1", "开始解析ing" + response);
        try {
            mapObj1 = JsonUtils.getMapObj(response);
            int messagecode = (Integer) mapObj1.get("code");
            if (messagecode == 0) {
                // The header is filled in handler9 rather than here, so that work runs as a
                // separate message on the handler's loop.
                Message mes = new Message();
                mes.what = 114;
                handler9.sendMessage(mes);
            } else if (messagecode == -5) { // 目标已不存在
                mSwipeRefreshWidget.setRefreshing(false);
                text_surface_alert_1.setText("此目标详情已经不存在");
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
        } catch (Exception e1) {
            Log.e("*****e1.", e1.toString());
        }
    }

    /**
     * Handles only message 114. It reads the fields kept in mapObj1 and must not run before
     * parseJsonRawofTargetEntry has set them.
     */
    private Handler handler9 = new Handler() { // 目标信息
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 114: // 解析成功
                    Log.e("**", "114");
                    // Header clicks, the scroll listener and row clicks are attached only here,
                    // after the entry loads with code 0. Until then only the back button, the
                    // retry button and the footer respond. Each successful refresh attaches them
                    // again, replacing the earlier listeners.
                    initListener();
                    // A missing key or bad number anywhere below jumps to the catch, which still
                    // requests page 1. The comments therefore load even if the header is only
                    // partly filled.
                    try {
                        // 获取评点的比例评分
                        staticisList = JsonUtils.getListMap(mapObj1.get("staticis").toString());
                        // 目标信息
                        Map<String, Object> stringObjectMap = JsonUtils.getMapObj(mapObj1.get("data").toString());
                        id = stringObjectMap.get("Id").toString();
                        description = stringObjectMap.get("Description").toString(); //目标描述；//暂时不用
                        pubUserNickName = stringObjectMap.get("PubUserNickName").toString();
                        // 目标详情信息
                        text_item_comnum.setText(stringObjectMap.get("CommentTimes").toString() + "条评点"); // 评论快照数量
                        addressName = stringObjectMap.get("AddressName").toString();
                        text_item_locinfo.setText(addressName);
                        latitude = stringObjectMap.get("Latitude").toString();
                        longitude = stringObjectMap.get("Longitude").toString();

                        // The location row and loc_end are set only when longitude is non-empty.
                        // An unparsable latitude throws into the catch and leaves loc_end as it
                        // was.
                        if (!StringUtils.isEmpty(longitude)){
                            linear_activity_locinfo.setVisibility(View.VISIBLE);
                            loc_end = new Location(Double.valueOf(latitude),Double.valueOf(longitude),addressName);
                        }

                        // 判断是否 有被我评点过
                        Integer integer = Integer.valueOf(stringObjectMap.get("isExistsMyComment").toString());
                        if (integer == 0) { // 没有被我评价过
                            isContainMyself = false;
                            text_activity_makeOredit.setText(R.string.head_target_makeOredit); // for yourself 立即评点
                        } else { // 被我评价过
                            isContainMyself = true;
                            text_activity_makeOredit.setText(R.string.head_target_makeOredit1); // to yourself 修改评点
                        }
                        String entryScore = stringObjectMap.get("EntryScore").toString();//全网综合得分
                        double entryScoreDouble = Double.valueOf(entryScore);
                        // Each bucket spans two points. A score outside 0 to 10 matches no branch
                        // and leaves the previous image in place.
                        if (0 <= entryScoreDouble && entryScoreDouble < 2) {
                            image_item_sort.setImageResource(R.drawable.flower_first);
                        } else if (2 <= entryScoreDouble && entryScoreDouble < 4) {
                            image_item_sort.setImageResource(R.drawable.flower_two);
                        } else if (4 <= entryScoreDouble && entryScoreDouble < 6) {
                            image_item_sort.setImageResource(R.drawable.flower_three);
                        } else if (6 <= entryScoreDouble && entryScoreDouble < 8) {
                            image_item_sort.setImageResource(R.drawable.flower_four);
                        } else if (8 <= entryScoreDouble && entryScoreDouble <= 10) {
                            image_item_sort.setImageResource(R.drawable.flower_five);
                        }
                        // loadd imageIcon
                        if (stringObjectMap.get("PicList") != null) { // 是否有图
                            List<Map<String, Object>> picList = JsonUtils.getListMap(stringObjectMap.get("PicList").toString());
                            if (picList.size() == 1) {
                                String pic0 = spliteIconUrl(picList.get(0).get("pic").toString());
                                image_item_first.setTag(pic0);
                                useImageloder(pic0, image_item_first);
                            } else if (picList.size() == 2) {
                                String pic0 = spliteIconUrl(picList.get(0).get("pic").toString());
                                String pic1 = spliteIconUrl(picList.get(1).get("pic").toString());
                                image_item_first.setTag(pic0);
                                image_item_two.setTag(pic1);
                                useImageloder(pic0, image_item_first);
                                useImageloder(pic1, image_item_two);

                            } else if (picList.size() == 3) {
                                String pic0 = spliteIconUrl(picList.get(0).get("pic").toString());
                                String pic1 = spliteIconUrl(picList.get(1).get("pic").toString());
                                String pic2 = spliteIconUrl(picList.get(2).get("pic").toString());
                                image_item_first.setTag(pic0);
                                image_item_two.setTag(pic1);
                                image_item_there.setTag(pic2);
                                useImageloder(pic0, image_item_first);
                                useImageloder(pic1, image_item_two);
                                useImageloder(pic2, image_item_there);

                            }
                        }
                        // 判断网络
                        if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
                            getPost2(1);
                        } else {
                            mSwipeRefreshWidget.setRefreshing(false);
                            Toast.makeText(getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        Log.e("*****e2.", e1.toString());
                        getPost2(1);
                    }
                    break;
            }

        }
    };

    /**
     * 2、获取目标评点信息
     */
    private void getPost2(final int pageNum) {
        // Uses a page size of 10. The pageNum parameter shadows the field: page 1 replaces the
        // list, and any later page is appended.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        params.put("topic", topicIdLong);
        params.put("Page", pageNum);
        params.put("PageSize", 10);
        Log.e("params:", "**" + params.toString());
        asyncHttpClient.post(NetContants.PHONE_Target_Infos_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str2 = new String(bytes);
                Log.e("**", "**str2:" + str2);
                if (pageNum == 1) {
                    parseJsonRawofTargetInfos(str2);
                } else {
                    parseJsonRawMoreInfos(str2, pageNum);
                }
                // The spinner stops after either parser has run, whatever the reply code.
                mSwipeRefreshWidget.setRefreshing(false);

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The rollback happens only while the field still holds this page, so a newer
                // request's number is not undone. Example: loodmore(2) sets the field to 3; if
                // page 3 fails, it goes back to 2 and the next end-scroll asks for 3 again.
                if (pageNum > 1 && TargetActivity.this.pageNum == pageNum) {
                    TargetActivity.this.pageNum = pageNum - 1;
                }
                mSwipeRefreshWidget.setRefreshing(false);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2); // 数据加载失败
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE); // 请检查网络，稍后重试
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * maxpage is read before the code is checked, so the footer state is set even for an error
     * reply. A maxpage of 1 shows the end message at once; otherwise the spinner and the default
     * text return.
     */
    private void parseJsonRawofTargetInfos(String response) {
        try {
            mapObj2 = JsonUtils.getMapObj(response);
            maxpage = Integer.valueOf(mapObj2.get("maxpage").toString());
            if (maxpage == 1) {
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            } else {
                progressbar.setVisibility(View.VISIBLE);
                text_footview.setText(footTextDefault);
            }
            // The cast unboxes an Integer. Any other type throws into the catch, which only logs.
            int messagecode = (int) mapObj2.get("code");
            if (messagecode == 0) {
                // Clearing first makes a refresh replace the old rows instead of appending to
                // them.
                commentdata.clear();
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj2.get("data").toString());
                if (data.size() != 0) {
                    commentdata.addAll(data);
                    tagetListAdapter.notifyDataSetChanged();
                    footView.setVisibility(View.VISIBLE);
                    layout_surface_view_alert.setVisibility(View.GONE);
                } else {
                    // The adapter is told about the cleared list before the empty panel replaces
                    // it, so no stale rows remain.
                    tagetListAdapter.notifyDataSetChanged();
                    text_surface_alert_1.setText("暂无评点"); // 无更多评论
                    text_surface_alert_1.setTextColor(0xff7f7f7f);
                    text_surface_alert_2.setVisibility(View.GONE); // 还没有评过目标
                    btn_surface_alert.setVisibility(View.GONE); // 刷新按钮
                    image_surface_alert.setImageResource(R.drawable.nocontent);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                }

            } else {
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE); // 请检查网络，稍后重试
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e("*****e2:", e.toString());
        }
    }

    /**
     * Appends the next page and hides the footer until the next end-scroll shows it again. A
     * non-zero code rolls pageNum back, like a failed request, and shows a toast.
     */
    private void parseJsonRawMoreInfos(String cachRaeString, int page) {
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
            int messagecode = (int) mapObj.get("code");
            if (messagecode == 0) {
                List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj.get("data").toString());
                commentdata.addAll(data1);
                tagetListAdapter.notifyDataSetChanged();
                footView.setVisibility(View.GONE);
            } else {// 没有更多评论
                // This runs only while pageNum still matches this page, the same guard used in
                // getPost2's failure handler.
                if (pageNum == page) {
                    pageNum = page - 1;
                }
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.e("*****e3:", e.toString());
        }
    }

    /**
     * 图片url 特殊字符串处理，获取缩略图
     */
    private String spliteIconUrl(String iconUrls) {
        // Inserts "thumb/" at offset 39 when the URL contains "default", and at offset 37
        // otherwise. Empty input returns an empty string. A URL shorter than the offset makes
        // insert throw, and handler9's catch absorbs that.
        String s = "";
        StringBuffer sb;
        if (!StringUtils.isEmpty(iconUrls)) {
            if (iconUrls.contains("default")) {
                sb = new StringBuffer(iconUrls);
                sb.insert(39, "thumb/");
            } else {
                sb = new StringBuffer(iconUrls);
                sb.insert(37, "thumb/");
            }
            s = sb.toString();
        } else {
            s = "";
        }
        return s;
    }

    // imageLoder
    private void useImageloder(String photoUrl, final ImageView image_item) {
        Log.e("****photoUrl", photoUrl);
        // loadImage does not bind the view, so this listener sets the bitmap itself. The tag
        // comparison skips a result whose URL no longer matches the view's tag.
        imageLoader.loadImage(photoUrl, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.e("****photoUrl", "imageLoder下载开始");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load leaves whatever image the slot already shows.
                Log.e("****photoUrl", "imageLoder失败");

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.e("****photoUrl", "imageLoder下载完成");
                // 只在图片仍对应该控件时显示
                if (image_item.getTag().equals(imageUri)) {
                    image_item.setImageBitmap(loadedImage);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }
}
