/*
 * Shows a paged list of comments for one topic name taken from the launching intent, fetched from
 * a server ten rows at a time. Pull-to-refresh and the retry button call onRefresh, which requests
 * page 1 through getPost. Scrolling to the bottom or tapping the footer calls loodmore, which
 * requests the next page. Both paths share pageNum, loadingPage and maxpage, and the JSON
 * responses are parsed into commentdata, which the adapter renders. Row taps open detail or reply
 * screens for a result, and onActivityResult then updates the matching row in place.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.app.Activity;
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
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.TopicListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, row taps, pull-to-refresh and the adapter's per-row view
 * taps; the adapter is given the same commentdata list that the parsing methods change.
 */
public class TopicListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        TopicListAdapter.OnItemViewClickLisenter {


    private ImageView image_activity_return;
    private ListView list_activity_target_info;

    private ImageView image_surface_alert;
    private TextView text_surface_alert_1;
    private TextView text_surface_alert_2;
    private LinearLayout layout_surface_view_alert;
    private Button btn_surface_alert;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    private DisplayImageOptions options;
    /**
     * Last page appended to the list: 1 after a refresh, then raised by parseJsonRawMoreInfos only
     * after a later page parses with code 0.
     */
    private int pageNum = 1;

    /**
     * Rows shown by the adapter; list position i is used as index i here by the item-click and
     * result handlers.
     */
    private List<Map<String, Object>> commentdata = new ArrayList<Map<String, Object>>();

    private TopicListAdapter topicListAdapter;
    private ProgressBar progressbar;
    private TextView text_footview;
    private View footView;
    /**
     * Total page count from the last parsed page-1 response; it stays 0 until one parses, so
     * before then loodmore treats every call as the end of the list.
     */
    private int maxpage;
    // Page of the later-page request in flight, 0 when none is pending.
    private int loadingPage = 0;
    /**
     * Footer text read from the layout, so it can be restored after the end-of-list message has
     * replaced it.
     */
    private CharSequence footLoadingText;
    /**
     * Parsed map of the most recent page-1 response.
     */
    private Map<String, Object> mapObj2;
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;
    /**
     * Topic name sent as the Tname parameter; onCreate replaces it with the intent extra of the
     * same name.
     */
    private String Tname ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);
        Tname =getIntent().getStringExtra("Tname");
        // Credentials must be loaded before the first request, which initView schedules through
        // onRefresh.
        getAccountOfUsered();
        // Options are built before initView and initData because the adapter created in initData
        // receives them.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        image_activity_return = (ImageView) findViewById(R.id.image_activity_return);
        TextView text_activity_title = (TextView) findViewById(R.id.text_activity_title);
        text_activity_title.setText("话题列表");
        list_activity_target_info = (ListView) findViewById(R.id.list_activity_target_info);
        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        footLoadingText = text_footview.getText();
        list_activity_target_info.addFooterView(footView); //一定要在setAdapter之前添加

        // The footer starts hidden; it is shown once page 1 has rows or the list is scrolled to
        // its end.
        footView.setVisibility(View.GONE);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer continues paging from the last loaded page, or retries the
                // page that failed.
                loodmore(pageNum);
            }
        });

        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(
                R.color.colorLoginText3,
                R.color.colorLoginBackGround7,
                R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posting defers the first refresh until after onCreate has returned, so initData and
        // initListener have already run; the spinner is turned on by hand because calling
        // onRefresh directly does not show it.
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

        // commentdata is passed in here, and later changes to it are followed by
        // notifyDataSetChanged.
        topicListAdapter = new TopicListAdapter(getBaseContext(), commentdata, options);
        list_activity_target_info.setAdapter(topicListAdapter);
    }

    @Override
    public void initListener() {
        image_activity_return.setOnClickListener(this);
        btn_surface_alert.setOnClickListener(this);
        list_activity_target_info.setOnItemClickListener(this);
        topicListAdapter.setOnItemViewClickListener(this);
        list_activity_target_info.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 记录上次第一个可见项索引

            private int lastVisibleItemPosition;
            private boolean upscrollFlag = false;

            private int headerHeight = 0;

            //listview滑动状态改变回调, scrollState有三种状态，分别是 SCROLL_STATE_FLING（滑翔状态），SCROLL_STATE_IDLE（休闲状态），SCROLL_STATE_TOUCH_SCROLL（手指触摸滚动状态）
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE://先检测手指离开滑动状态,并且listview的最底部数据的索引等于adapter中数据的个数-1,才开始向上滑动刷新更多数据
                        if (upscrollFlag) {
                        }
                        // getCount includes the footer view, so this holds when the footer is the
                        // last visible row. For example, with 10 rows plus the footer the count is
                        // 11, and the last visible position must be 10.
                        if (list_activity_target_info.getLastVisiblePosition() == (list_activity_target_info.getCount() - 1)) {//listview的最底部数据的索引等于adapter中数据的个数-1
                            footView.setVisibility(View.VISIBLE);
                            // While a request is in flight, loodmore ignores the call, so repeated
                            // idle events do not send duplicates.
                            loodmore(pageNum);
                        } else {
                            footView.setVisibility(View.GONE);
                        }
                        // Pull-to-refresh stays enabled only while the first row is visible, so a
                        // downward swipe in mid-list scrolls the list instead of refreshing.
                        if (list_activity_target_info.getFirstVisiblePosition() == 0) {
                            mSwipeRefreshWidget.setEnabled(true);
                        } else {
                            mSwipeRefreshWidget.setEnabled(false);
                        }
                        break;
                }
            }

            //listview滚动的回调,firstVisibleItem：当前能看见的第一个列表项ID（从0开始）visibleItemCount：当前能看见的列表项个数（小半个也算） totalItemCount：列表项共数
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem:表示在当前屏幕显示的第一个listItem在整个listView里面的位置（下标从0开始）
                if (firstVisibleItem > lastVisibleItemPosition) {

                    Log.e("dc", "上滑");
                }
                if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc", "下滑");

                }
                // Stored for the direction comparison on the next callback.
                lastVisibleItemPosition = firstVisibleItem;
                View sview = list_activity_target_info.getChildAt(0);
                if (sview != null) {
                    int top = -sview.getTop();
                    // headerHeight is the first visible child's height minus 270 pixels; for a
                    // 400-pixel child it is 130.
                    headerHeight = sview.getHeight() - 270;
                    // Example with headerHeight 130: row 0 scrolled up by 50 pixels disables
                    // refresh, and a top of 0 enables it. An offset above 130 while row 0 is still
                    // first matches no branch, so the state is left as it was.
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_activity_return:  //返回
                finish();
                break;
            case R.id.btn_surface_alert:  //重新加载
                // Retry takes the same path as a pull, with the spinner shown by hand.
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getBaseContext(), CommentDetialsActivity.class);
        // Each row map must carry CommentId and EntryId; the details screen sends position back so
        // that onActivityResult updates this row.
        intent.putExtra("commentId", commentdata.get(position).get("CommentId").toString());
        intent.putExtra("entryId", commentdata.get(position).get("EntryId").toString());
        intent.putExtra("INDEX", 6);
        intent.putExtra("position", position);
        intent.putExtra("isItemview", false);
        // Request code 506 sends the result to the update-or-delete branch of onActivityResult.
        startActivityForResult(intent, 506);

    }

    @Override
    public void onItemViewClick(View view, int position) {

        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.linear_item_comment_num:
                // The row's reply count decides which screen opens.
                int replyNum = Integer.valueOf(commentdata.get(position).get("Reply").toString());

                // With replies, the details screen opens with isItemview true. With none, the
                // reply composer opens under request code 706. A negative count opens nothing.
                if (replyNum > 0) {
                    intent.setClass(getBaseContext(), CommentDetialsActivity.class);
                    intent.putExtra("commentId", commentdata.get(position).get("CommentId").toString());
                    intent.putExtra("entryId", commentdata.get(position).get("EntryId").toString());
                    intent.putExtra("INDEX", 6);
                    intent.putExtra("position", position);
                    intent.putExtra("isItemview", true);
                    startActivityForResult(intent, 506);
                } else if (replyNum == 0) {
                    intent.setClass(getBaseContext(), ReplayCommentActivity2.class);
                    intent.putExtra("INDEX", 6);
                    intent.putExtra("position", position);
                    intent.putExtra("CommentId", commentdata.get(position).get("CommentId").toString());
                    startActivityForResult(intent, 706);
                }
                break;
            default:
                break;
        }
    }


    private void loodmore(int pageNum1) {
        Log.e("**pageNum1:", "**" + pageNum1);
        // Example with maxpage 3: at pageNum 1 it requests page 2, at pageNum 2 it requests page
        // 3, and at pageNum 3 the else branch shows the end-of-list text.
        if (maxpage > pageNum1) {
            NetManagerUtils net = new NetManagerUtils(getBaseContext());
            if (net.isOpenNetwork()) {
                // pageNum advances only once the requested page has parsed; one request runs
                // at a time.
                if (loadingPage == 0) {
                    loadingPage = pageNum1 + 1;
                    getPost(loadingPage);
                }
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
        // Resetting loadingPage makes getPost drop any later-page response still in flight,
        // because its page no longer equals loadingPage.
        pageNum = 1;
        loadingPage = 0;
        // Shows the retry button again, since parseJsonRawofTargetInfos hides it for an empty
        // result.
        btn_surface_alert.setVisibility(View.VISIBLE);
        NetManagerUtils net = new NetManagerUtils(getBaseContext());
        if (net.isOpenNetwork()) {
            getPost(pageNum);
        } else {
            // Offline: the spinner stops and the no-network overlay appears, while the list keeps
            // its old rows.
            mSwipeRefreshWidget.setRefreshing(false);
            text_surface_alert_1.setText(R.string.net_text_alert_1_1);
            text_surface_alert_1.setTextColor(0xff333333);
            text_surface_alert_2.setText(R.string.net_text_alert_2);
            text_surface_alert_2.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 506 && resultCode == Activity.RESULT_OK) {
            Log.e("qsy", "开始调用");
            // position is the value this activity sent; the default 0 applies only when the extra
            // is absent.
            int position = data.getIntExtra("position", 0);

            boolean isDelete = data.getBooleanExtra("isDelete", false);
            if (isDelete) {
                commentdata.remove(position);
            } else {
                String isAgree = data.getStringExtra("isAgree");
                String Agree = data.getStringExtra("Agree");
                String commentnum = data.getStringExtra("commentnum");

                // The details screen returns these counts as strings; they are stored as Integer,
                // which fits how Reply is read back through toString in onItemViewClick.
                commentdata.get(position).put("isAgree", Integer.valueOf(isAgree));
                commentdata.get(position).put("Agree", Integer.valueOf(Agree));
                commentdata.get(position).put("Reply", Integer.valueOf(commentnum));
            }
            topicListAdapter.notifyDataSetChanged();
        } else if (requestCode == 706 && resultCode == Activity.RESULT_OK) {
            Log.e("qsy", "开始调用");
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                int position = data.getIntExtra("position", 0);
                // A successful first reply sets Reply to 1, so the next tap on the count opens the
                // details screen instead of the composer.
                commentdata.get(position).put("Reply", Integer.valueOf("1"));
                topicListAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 获取用户当前登录账号的信息
     */
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // A fixed default is used when no IP value has been stored.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    /**
     * 向网络获取数据
     */
    private void getPost(final int pageNum) {

        // Each call builds its own client and parameters; the request carries the stored
        // credentials, the topic name and the page number.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();


        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("IP", ipToLong);
        params.put("Tname", Tname);
        params.put("Page", pageNum);
        params.put("PageSize", 10);   //每页获取10条记录
        Log.e("params:", "**Tname=" + Tname + "&Page=" + pageNum);
        asyncHttpClient.post(NetContants.PHONE_GetCommentByTname_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The bytes are decoded with the platform default charset.
                String str2 = new String(responseBody);
                Log.e("**", "**str2:" + str2);
                // A page-1 response is always parsed, but a later page is parsed only if
                // loadingPage is still waiting for it. For example, while page 3 is loading, a
                // refresh sets loadingPage to 0, so the page-3 reply is ignored.
                if (pageNum == 1) {
                    parseJsonRawofTargetInfos(str2);

                } else if (pageNum == loadingPage) {
                    parseJsonRawMoreInfos(str2);
                    // Cleared only after parsing, because parseJsonRawMoreInfos copies loadingPage
                    // into pageNum.
                    loadingPage = 0;
                }
                mSwipeRefreshWidget.setRefreshing(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure frees the guard only when its page is the one still awaited, which
                // lets loodmore request that page again.
                if (pageNum == loadingPage) {
                    loadingPage = 0;
                }
                mSwipeRefreshWidget.setRefreshing(false);
                // Every failure, a later-page one too, shows the error overlay.
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * 解析第一页信息的Json结果
     *
     * @param response
     */
    private void parseJsonRawofTargetInfos(String response) {

        try {
            mapObj2 = JsonUtils.getMapObj(response);
            // maxpage is read before the code check, so it is updated even when the response
            // reports an error code.
            maxpage = Integer.valueOf(mapObj2.get("maxpage").toString());
            // A single page means nothing more to load, so the footer shows the end text with no
            // spinner.
            if (maxpage == 1) {
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            } else {
                progressbar.setVisibility(View.VISIBLE);
                // Restores the loading text in case an earlier end-of-list message replaced it.
                text_footview.setText(footLoadingText);
            }
            // The cast unboxes an Integer; if the parser returns another type, a
            // ClassCastException is raised and caught below.
            int messagecode = (int) mapObj2.get("code");
            if (messagecode == 0) {
                // Page 1 replaces the whole list rather than appending to it.
                commentdata.clear();
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj2.get("data").toString());
                if (data.size() != 0) { //如果列表不为空，则添加数据
                    commentdata.addAll(data);
                    topicListAdapter.notifyDataSetChanged();
                    footView.setVisibility(View.VISIBLE);
                    layout_surface_view_alert.setVisibility(View.GONE);
                } else {
                    // Empty first page: the no-content overlay appears and the retry button is
                    // hidden; onRefresh shows the button again.
                    text_surface_alert_1.setText("还没有您感兴趣的内容哦！");
                    text_surface_alert_1.setTextColor(0xff7f7f7f);
                    text_surface_alert_2.setVisibility(View.GONE);
                    btn_surface_alert.setVisibility(View.GONE);
                    image_surface_alert.setImageResource(R.drawable.nocontent);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                }
            } else {
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            // Parsing stops at the failing step and the error is only logged; nothing is shown to
            // the user.
            Log.e("*****e2:", e.toString());
        }
    }

    /**
     * 解析更多信息的Json结果
     *
     * @param cachRaeString
     */
    private void parseJsonRawMoreInfos(String cachRaeString) {
        try {

            Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
            int messagecode = (int) mapObj.get("code");
            if (messagecode == 0) {
                List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj.get("data").toString());
                // pageNum advances only here, so after a non-zero code it stays the same and the
                // next scroll requests the same page again.
                pageNum = loadingPage;
                commentdata.addAll(data1);
                topicListAdapter.notifyDataSetChanged();
                // The footer hides until the next scroll to the bottom shows it again.
                footView.setVisibility(View.GONE);

            } else {
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // The error is only logged; onSuccess still clears loadingPage afterwards, so paging
            // can retry.
            Log.e("*****e3:", e.toString());
        }
    }
}
