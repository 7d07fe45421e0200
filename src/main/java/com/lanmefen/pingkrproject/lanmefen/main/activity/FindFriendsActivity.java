/*
 * Shows a list of recommended accounts to follow, loaded page by page from a remote endpoint,
 * under a header with a Weibo entry (shown only for weibo logins), a contacts entry and an
 * all-follow link. onCreate reads stored credentials, builds the views, binds the adapter to the
 * shared commentdata list and wires the listeners. A posted refresh then calls onRefresh, which
 * resets to page 1 and calls getPost. Page 1 responses go to parseJsonRawofTargetInfos, which
 * replaces the list; later pages go to parseJsonRawMoreInfos, which appends. Both set maxpage,
 * which loodmore checks before asking for another page, and failures reveal a shared alert layout
 * whose button retries the refresh.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.weiboapi.AccessTokenKeeper;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.FindFriendsAdapter;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发现好友界面
 */
public class FindFriendsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView list_activity_other_info;//主listview
    private View head_activity_findfriends;//主要的头部
    private FindFriendsAdapter friendsadapter;
    private ImageView image_activity_other_back;
    private RelativeLayout relate_activity_friends_weibo;
    private RelativeLayout relate_activity_friends_mails;
    //网络异常时的变量
    private LinearLayout layout_surface_view_alert;
    private ImageView image_surface_alert;
    private TextView text_surface_alert_1;
    private TextView text_surface_alert_2;
    private Button btn_surface_alert;
    //正常情况的变量
    private View footView;//footview
    private ProgressBar progressbar;
    private TextView text_footview;
    /**
     * Credentials read once by getAccountOfUsered and sent with every list request.
     */
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;

    /**
     * The adapter is built over this list, and the parsers change it in place (clear and addAll)
     * and then call notifyDataSetChanged so the rows follow.
     */
    private List<Map<String, Object>> commentdata = new ArrayList<Map<String, Object>>();
    /**
     * pageNum is the page most recently asked for. loodmore sends a request only while maxpage is
     * greater than the page it is given.
     */
    private int pageNum = 1;//页码初始默认值为1
    private int maxpage = 1;//最大页数默认值为1
    private TextView text_activity_friends_allcare;//全部关注
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private NetManagerUtils netManager;
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findfriends);
        netManager = new NetManagerUtils(MyApplication.applicationContext);
        // Image options handed to the adapter: memory and disk caching, exact scaling, and
        // RGB_565, which stores two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();//构建完成
        // Must run before any request, because getPost reads these fields. The first request is
        // only posted from initView, so this order holds.
        getAccountOfUsered();
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        list_activity_other_info = (ListView) findViewById(R.id.list_activity_other_info);
        image_activity_other_back = (ImageView) findViewById(R.id.image_activity_other_back);
        // The header is added to the list, so it takes position 0 and every data row sits one
        // position later than its index in commentdata.
        head_activity_findfriends = View.inflate(getBaseContext(), R.layout.head_activity_findfriends, null);
        relate_activity_friends_weibo = (RelativeLayout) head_activity_findfriends.findViewById(R.id.relate_activity_friends_weibo);
        //仅微博登录时显示微博一栏
        String loginway = PreferencesUtils.getString(MyApplication.applicationContext, "LoginType");
        if ("weibo".equals(loginway)) {
            relate_activity_friends_weibo.setVisibility(View.VISIBLE);
        } else {
            relate_activity_friends_weibo.setVisibility(View.GONE);
        }
        relate_activity_friends_mails = (RelativeLayout) head_activity_findfriends.findViewById(R.id.relate_activity_friends_mails);
        text_activity_friends_allcare = (TextView) head_activity_findfriends.findViewById(R.id.text_activity_friends_allcare);
        list_activity_other_info.addHeaderView(head_activity_findfriends);

        // The footer stays hidden until a first page with data arrives or the user scrolls to the
        // bottom. Tapping it asks for the next page.
        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        list_activity_other_info.addFooterView(footView);
        footView.setVisibility(View.GONE);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loodmore(pageNum);
            }
        });
        //显示网络异常的layoutview
        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3,
                R.color.colorLoginBackGround7,
                R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posting defers the call until the widget is attached, so the spinner actually shows. The
        // initial load then runs after onCreate has finished and initData has set the adapter.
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
        friendsadapter = new FindFriendsAdapter(getBaseContext(), commentdata,options);
        list_activity_other_info.setAdapter(friendsadapter);

    }

    @Override
    public void initListener() {
        image_activity_other_back.setOnClickListener(this);
        relate_activity_friends_weibo.setOnClickListener(this);
        relate_activity_friends_mails.setOnClickListener(this);
        text_activity_friends_allcare.setOnClickListener(this);
        list_activity_other_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so only later positions map to rows, using position -
                // 1 as the index into commentdata.
                if (position >= 1) {
                    Intent intent = new Intent(getBaseContext(), OthersCenterActivity.class);
                    // The value stored under the "Thumb" key is what the next screen receives as
                    // "othername".
                    intent.putExtra("othername", commentdata.get(position - 1).get("Thumb").toString());
                    startActivity(intent);
                }
            }
        });
        list_activity_other_info.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean upscrollFlag = false;
            private int lastVisibleItemPosition;
            private int headerHeight = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        //手指拖动
                        break;
                    case SCROLL_STATE_FLING:
                        //手指离开，屏幕滑动
                        break;
                    case SCROLL_STATE_IDLE:
                        //屏幕停止或手指离开
                        if (upscrollFlag) {
                        } else {
                        }
                        // 判断滚动到底部
                        if (list_activity_other_info.getLastVisiblePosition() == (list_activity_other_info.getCount() - 1)) {
                            footView.setVisibility(View.VISIBLE);
                            loodmore(pageNum);
                        } else {
                            footView.setVisibility(View.GONE);
                        }
                        if (list_activity_other_info.getFirstVisiblePosition() == 0) {

                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The scroll direction is only logged here; it changes no state.
                if (firstVisibleItem > lastVisibleItemPosition) {
                    Log.e("dc", "上滑");
                }
                if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc", "下滑");
                }
                lastVisibleItemPosition = firstVisibleItem;

                // For example, with a first child 800 px tall scrolled up by 100, top is 100 and
                // headerHeight is 530. At item 0 that disables pull-to-refresh; it comes back only
                // when top returns to 0.
                View sview = list_activity_other_info.getChildAt(0);

                if (sview != null) {
                    int top = -sview.getTop();
                    headerHeight = (sview.getHeight()) - 270;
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
        btn_surface_alert.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.image_activity_other_back:
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.relate_activity_friends_weibo:
                // The stored token is read on each tap. A missing token or uid sends the user to
                // the alert screen instead of the friends list.
                Oauth2AccessToken oauth2AccessToken = AccessTokenKeeper.readAccessToken(getBaseContext());
                String access_token = oauth2AccessToken.getToken();
                String uid = oauth2AccessToken.getUid();
                if (StringUtils.isEmpty(access_token) || StringUtils.isEmpty(uid)) {
                    intent.setClass(FindFriendsActivity.this, WeiboAlertActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(FindFriendsActivity.this, WeiboFriendsActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.relate_activity_friends_mails:
                intent.setClass(FindFriendsActivity.this, ContactFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_surface_alert:
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting here makes the next loodmore count from page 1 after a refresh.
        pageNum = 1;
        if (netManager.isOpenNetwork()) {
            getPost(1);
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

    //加载更多
    private void loodmore(int page) {
        Log.e("**pageNum:", "**" + page);
        // For example, after a full first page maxpage is 2, so loodmore(1) sets pageNum to 2 and
        // requests it. When maxpage is not greater than page, the footer only shows the
        // end-of-list text.
        if (maxpage > page) {
            if (netManager.isOpenNetwork()) {
                pageNum = page + 1;
                getPost(pageNum);
            } else {
                Toast.makeText(getBaseContext(), R.string.toast_http_1, Toast.LENGTH_SHORT).show();
            }
        } else {
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }
    }

    /**
     * 获取账号信息
     */
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // The default is returned when nothing is stored; the value is sent as the IP parameter.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890l);
    }

    //post数据
    private void getPost(final int pageNum) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        // The same stored account value is sent as both Account and OP.
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        params.put("Page", pageNum);
        // The size of 30 matches the threshold the parsers use to decide whether more pages exist.
        params.put("PageSize", 30);
        asyncHttpClient.post(NetContants.PHONE_RecommendAccountList_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str1 = new String(responseBody);
                Log.e("**", "**str1:" + str1);
                // The parameter, not the field, picks the path: page 1 replaces the list, any
                // other page appends.
                if (pageNum == 1) {
                    parseJsonRawofTargetInfos(str1);
                } else {
                    parseJsonRawMoreInfos(str1);
                }

                // The spinner stops after parsing, even when parsing threw.
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onFailure(int s, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any failure, including a load-more request, stops the spinner and covers the
                // screen with the load-failed alert.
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
     * 分析接口的数据
     */
    @SuppressWarnings("unchecked")
    private void parseJsonRawofTargetInfos(String str1) {
        Log.e("***1", "开始解析ing" + str1);
        try {

            Map<String, Object> mapObj = JsonUtils.getMapObj(str1);
            // The unboxing cast needs "code" to be an Integer. Anything else, or a missing key,
            // throws and the catch below shows the load-failed alert.
            int messagecode = (int) mapObj.get("code");
            if (messagecode == 0) {
                layout_surface_view_alert.setVisibility(View.GONE);
                // The old rows are cleared before the new data is parsed. If parsing the data then
                // throws, the list stays empty under the alert.
                commentdata.clear();
                friendsadapter.notifyDataSetChanged();
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
                // For example, 30 rows give maxpage 2, so loodmore(1) will fetch page 2. 17 rows
                // give 1, and the footer switches to the end text.
                maxpage = data.size() < 30 ? 1 : 2;
                if (maxpage == 1) {
                    progressbar.setVisibility(View.GONE);
                    text_footview.setText(R.string.toast_http_2);
                }
                // An empty first page keeps the footer hidden and only shows a toast.
                if (data.size() != 0) {
                    commentdata.addAll(data);
                    friendsadapter.notifyDataSetChanged();
                    footView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, "暂无推荐用户", Toast.LENGTH_SHORT).show();
                }
            } else {
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }

        } catch (Exception e1) {
            Log.e("*****e1:", e1.toString());
            text_surface_alert_1.setText(R.string.net_text_alert_1_2);
            text_surface_alert_1.setTextColor(0xff7f7f7f);
            text_surface_alert_2.setVisibility(View.GONE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 加载更多的数据
     */
    @SuppressWarnings("unchecked")
    private void parseJsonRawMoreInfos(String cachRaeString) {
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
            // The same Integer cast applies here, but on this path any exception is only logged,
            // with no alert and no change to the list.
            int messagecode = (int) mapObj.get("code");
            if (messagecode == 0) {
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
                // This uses the field pageNum that loodmore just set. For example, page 2 with 30
                // rows gives maxpage 3; with 12 rows it gives 2, so the next loodmore(2) stops.
                maxpage = data.size() < 30 ? pageNum : pageNum + 1;
                commentdata.addAll(data);
                friendsadapter.notifyDataSetChanged();
                // The footer is hidden after appending and shown again by the next scroll to the
                // bottom.
                footView.setVisibility(View.GONE);
            } else {
                // A non-zero code leaves the list as it was and shows only a toast.
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("*****e1:", e.toString());
        }

    }

}
