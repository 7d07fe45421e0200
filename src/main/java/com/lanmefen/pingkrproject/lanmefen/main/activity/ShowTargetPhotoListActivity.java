/*
 * Shows a grid of pictures and videos posted under one topic, loaded page by page from a server.
 * The topic ID comes from the launching intent and the account values from preferences, and a
 * posted runnable then starts the first refresh, which requests page 1. Scrolling to the last cell
 * asks for the next page while the page counter is below maxpage, which only a page-1 response
 * sets. Each response fills two parallel lists: commentdata holds item details and the other holds
 * the adapter's picture paths. Tapping a cell opens either the video player or a one-picture
 * viewer.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.videoPlay.VideoPlayerActivity;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.TargetGridAdapter;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据ID调出发表于其上图片列表
 */
public class ShowTargetPhotoListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    //头部栏
    private ImageView image_activity_return;

    //图片列表
    private GridView gridview_activity_target;
    private TargetGridAdapter targetGridAdapter;
    /**
     * Backing list handed to the adapter in initData; it is changed in place and followed by
     * notifyDataSetChanged, so reassigning the field would detach it from the grid.
     */
    private List<String> listPhotoPathRel = new ArrayList<>();
    /**
     * Reused on every picture tap to hold the single URL passed to the viewer; it is cleared
     * first.
     */
    private List<String> listPhotoPath = new ArrayList<>();

    //图片列表项所需的JSON数据
    private List<Map<String, Object>> commentdata = new ArrayList<>();

    //初始化图片缓存策略
    private ImageLoader imageLoader;
    /**
     * Shared with the adapter; caches in memory and on disk and decodes as RGB_565, at 2 bytes per
     * pixel instead of 4.
     */
    private DisplayImageOptions options;

    //话题ID
    private Long topicId;

    private String appid;
    private String authcode;
    private long ipToLong;
    private String mailRel;
    /**
     * Set only by a page-1 response and 0 until then, so loodmore requests nothing before the
     * first successful refresh.
     */
    private int maxpage;
    /**
     * Highest page requested so far. It is reset to 1 by onRefresh, raised by loodmore and lowered
     * again when that page fails.
     */
    private int pageNum = 1;

    //网络分析工具
    private NetManagerUtils netManager;

    //网络加载异常页面
    private LinearLayout layout_surface_view_alert;
    private ImageView image_surface_alert;
    private TextView text_surface_alert_1;
    private TextView text_surface_alert_2;
    private Button btn_surface_alert;

    //刷新控件
    private SwipeRefreshLayout mSwipeRefreshWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showphotos_target);

        //初始化数据
        netManager = new NetManagerUtils(MyApplication.applicationContext);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        //获取上个页面传来的数据
        String topicIdStr = getIntent().getStringExtra("topicId");
        // When the extra is missing or empty, topicId stays null. A non-numeric value makes
        // Long.valueOf throw NumberFormatException inside onCreate.
        if (!StringUtils.isEmpty(topicIdStr)){
            topicId = Long.valueOf(topicIdStr);
        }
        //获取当前用户信息
        getAccountOfUsered();

        //初始化view控件
        initView();
        // Runs before the runnable posted in initView, so the adapter and listeners exist by the
        // time the first response arrives.
        initData();
        initListener();
    }

    @Override
    public void initView() {

        //头部栏
        image_activity_return = (ImageView) findViewById(R.id.image_activity_return);

        //图片墙列表
        gridview_activity_target = (GridView) findViewById(R.id.gridview_activity_target);

        //错误提示信息
        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);

        //刷新控件
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);//控件初始化
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        // Posting defers the first load until the layout is attached, so the spinner can show.
        // setRefreshing(true) does not notify the listener, which is why onRefresh is called by
        // hand.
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
        targetGridAdapter = new TargetGridAdapter(this, listPhotoPathRel, options);
        gridview_activity_target.setAdapter(targetGridAdapter);
    }

    @Override
    public void initListener() {
        //头部栏
        image_activity_return.setOnClickListener(this);

        //刷新控件
        mSwipeRefreshWidget.setOnRefreshListener(this);

        //图片墙监听滑动事件
        gridview_activity_target.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean upscrollFlag = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (upscrollFlag) {
                        }
                        // Fires only when scrolling comes to rest with the last cell visible, and
                        // passes the current counter. loodmore decides whether another page
                        // exists.
                        if (gridview_activity_target.getLastVisiblePosition() == gridview_activity_target.getCount() - 1) {
                            loodmore(pageNum);
                        }
                        /**
                         * 判断是否为第一个item，通过判断它的索引值来判断是否为第一个item
                         * 如果第一个item为最上面看见的，索引值==0
                         */
                        if (gridview_activity_target.getFirstVisiblePosition() == 0) {
                            //刷新控件
                            mSwipeRefreshWidget.setEnabled(true);
                        } else {
                            // Pull-to-refresh is enabled only while the first cell is at the top.
                            // This check runs only when a scroll stops.
                            mSwipeRefreshWidget.setEnabled(false);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //图片点击事件
        gridview_activity_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value is read through toString, so it parses whether the JSON holds a number
                // or a string. Values other than 0 or 1 open nothing.
                Integer isVideo = Integer.valueOf(commentdata.get(position).get("isVideo").toString());
                Intent intent = new Intent();
                if (isVideo == 1) {
                    intent.setClass(getBaseContext(), VideoPlayerActivity.class);
                    intent.putExtra("path", commentdata.get(position).get("videoLink").toString());
                    startActivity(intent);
                } else if (isVideo == 0) {
                    // The viewer always receives a one-item list holding just the tapped picture,
                    // with page counts of 1.
                    listPhotoPath.clear();
                    listPhotoPath.add(commentdata.get(position).get("pic").toString());
                    intent.setClass(getBaseContext(), ShowPhotosOfNetActivity.class);
                    intent.putExtra("allPages", 1);
                    intent.putExtra("currentPage", 1);
                    intent.putExtra("allPages", 1);
                    intent.putExtra("pictureUrlList", (Serializable) listPhotoPath);
                    startActivity(intent);
                }
            }
        });

        //重新获取数据按钮
        btn_surface_alert.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //头部栏
            case R.id.image_activity_return:
                finish();
                break;
            //重新获取数据
            case R.id.btn_surface_alert:
                // As in initView, the spinner is set by hand and onRefresh is called directly
                // because setRefreshing does not fire the listener.
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
                break;
            default:
                break;
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // The counter is reset before the network check. A later scroll then continues from page 1
        // even if this refresh sent nothing.
        pageNum = 1;
        //判断是否有网络
        if (netManager.isOpenNetwork() == true) {
            //搜索发布内容
            getPost(1);
        } else {
            // No request is sent on this branch, so the spinner has to be stopped here.
            mSwipeRefreshWidget.setRefreshing(false);
            //没有网络则显示页面异常提醒
            btn_surface_alert.setVisibility(View.VISIBLE);
            text_surface_alert_1.setText("无可用网络");
            text_surface_alert_1.setTextColor(0xff333333);
            text_surface_alert_2.setText("请检测网络连接权限及当前网络状态");
            text_surface_alert_2.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    //滑动加载
    private void loodmore(int pageNum1) {
        Log.e("**pageNum:", "**" + pageNum1);
        // Example: with maxpage 3 and counter 1, the counter becomes 2 and page 2 is requested.
        // Once the counter is 3, 3 > 3 is false and nothing is sent.
        if (maxpage > pageNum1) {
            //判断是否有网络
            if (netManager.isOpenNetwork() == true) {
                pageNum = pageNum1 + 1;
                //搜索更多发布内容
                getPost(pageNum);
            } else {
                Toast.makeText(getBaseContext(), "世界上最远的距离就是没有网", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //获取当前用户信息
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        //获得ip设备的Long值
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    //搜索帖子
    private void getPost(int pageNum) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("topic", topicId);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        params.put("Page", pageNum);
        // The page size is fixed at 30 and has to match whatever maxpage the server reports for
        // it.
        params.put("PageSize", 30);
        Log.e("params:", "**" + params.toString());
        // The handler is created on the UI thread, so its callbacks run there and may update views
        // directly.
        asyncHttpClient.post(NetContants.PHONE_GetEntryAllPic_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //服务器端返回数据结果
                String str1 = new String(responseBody);
                Log.e("**", "**str1:" + str1);
                // This pageNum is the method parameter, not the field. Page 1 replaces both lists,
                // and any other page appends to them unless a refresh has reset the counter below it.
                if (pageNum == 1) {
                    parseJsonRawofTargetInfos(str1);
                } else if (pageNum <= ShowTargetPhotoListActivity.this.pageNum) {
                    parseJsonRawMoreInfos(str1, pageNum);
                }
                // Stops the spinner in every case, including responses that were dropped or whose
                // parsing threw.
                mSwipeRefreshWidget.setRefreshing(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mSwipeRefreshWidget.setRefreshing(false);
                // Rolls back only when the failed page is still the latest one requested. Example:
                // page 2 fails while the counter is 2, the counter returns to 1, and the next
                // scroll asks for page 2 again. A stale failure after a refresh leaves the counter
                // alone.
                if (pageNum > 1 && pageNum == ShowTargetPhotoListActivity.this.pageNum) {
                    ShowTargetPhotoListActivity.this.pageNum = pageNum - 1;
                }
                //显示页面异常提醒
                text_surface_alert_1.setText("糟糕哦！服务器去月球咯！");
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                btn_surface_alert.setVisibility(View.VISIBLE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        });
    }

    //请求id的下的图片信息的解析
    private void parseJsonRawofTargetInfos(String response) {

        Log.e("***1", "开始解析ing" + response);
        Map<String, Object> mapObj;
        try {
            //返回数据
            mapObj = JsonUtils.getMapObj(response);
            //最大页码解析
            maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
            //解析返回码
            int messagecode = (int) mapObj.get("code");
            if (messagecode == 0) {
                // Both lists are cleared together so their indices stay aligned for the tap
                // handler.
                commentdata.clear();
                listPhotoPathRel.clear();
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("PicList").toString());
                commentdata.addAll(data);
                // An empty first page shows the no-content notice without a retry button. The
                // earlier grid contents have already been cleared.
                if (data.size() != 0) {
                    for (int i = 0; i < data.size(); i++) {
                        listPhotoPathRel.add(data.get(i).get("pic").toString());
                    }
                    targetGridAdapter.notifyDataSetChanged();
                    layout_surface_view_alert.setVisibility(View.GONE);
                } else {
                    //显示页面无图片提示块
                    text_surface_alert_1.setText("暂无图片和视频");
                    text_surface_alert_1.setTextColor(0xff7f7f7f);
                    text_surface_alert_2.setVisibility(View.GONE);
                    btn_surface_alert.setVisibility(View.GONE);
                    image_surface_alert.setImageResource(R.drawable.nocontent);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                }
            } else {
                //显示页面异常提醒
                btn_surface_alert.setVisibility(View.VISIBLE);
                text_surface_alert_1.setText("糟糕哦！服务器去月球咯！");
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        } catch (Exception e1) {
            // Parse errors are only logged, so the screen keeps its previous state with no alert.
            Log.e("*****e1:", e1.toString());
        }
    }

    //加载更多请求id的下的图片信息的解析
    private void parseJsonRawMoreInfos(String cachRaeString, int page) {
        try {
            //返回数据
            Map<String, Object> mapObj1 = JsonUtils.getMapObj(cachRaeString);
            //解析返回码
            int messagecode = (int) mapObj1.get("code");
            if (messagecode == 0) {
                List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj1.get("PicList").toString());
                // Appends in the same order to both lists, keeping commentdata and the adapter's
                // paths index-aligned.
                commentdata.addAll(data1);
                for (int i = 0; i < data1.size(); i++) {
                    listPhotoPathRel.add(data1.get(i).get("pic").toString());
                }
                targetGridAdapter.notifyDataSetChanged();
            } else {
                // A non-zero code rolls back the counter the same way onFailure does, and only if
                // this page is still the latest requested, so the next scroll retries it.
                if (page == pageNum) {
                    pageNum = page - 1;
                }
                Toast.makeText(MyApplication.applicationContext, "获取更多失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("*****e1:", e.toString());
        }
    }
}
