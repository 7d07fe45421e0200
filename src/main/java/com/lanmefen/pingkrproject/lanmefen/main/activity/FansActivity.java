/*
 * Shows a paged list of an account's fans, fetched from the server 30 at a time, with
 * pull-to-refresh and load-more on scroll. onCreate reads the intent extras and stored
 * credentials, then builds the views, and initView posts an initial refresh. onRefresh resets to
 * page 1 and calls getPost, whose handler sends page 1 to parseJsonRawofTargetInfos (replace the
 * list, read maxpage) and later pages to parseJsonRawMoreInfos (append). Scrolling to the end or
 * tapping the footer calls loodmore, which advances pageNum while pages remain. pageNum,
 * loadingMore, requestGen and commentdata are shared by these paths and the async callbacks.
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
import com.lanmefen.pingkrproject.lanmefen.main.adapter.FansListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
* 显示粉丝列表
* */
public class FansActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    private TextView text_activity_alltarget_title,text_footview;
    private ListView list_activity_alltarget;
    private ImageView image_activity_alltarget_return;

    private View footView;
    private ProgressBar progressbar;

    private FansListAdapter fansListAdapter;
    /**
     * Rows shown by the adapter; each change to it below is followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> commentdata = new ArrayList<Map<String, Object>>();
    private Map<String, Object> mapObj;

    //是否自己
    private boolean isMysalfe;
    private String title;
    private String accountName;

    //分页相关
    private int pageNum = 1;
    /**
     * Page count taken from the first-page response only; it stays 0 until one arrives, so
     * loodmore shows the end-of-list text before then.
     */
    private int maxpage;
    /**
     * Set while a page beyond the first is in flight, so scroll and footer taps cannot start a
     * second load.
     */
    private boolean loadingMore;
    /**
     * Bumped by each refresh; each request keeps the value it started with, and a callback whose
     * value no longer matches is ignored.
     */
    private int requestGen;
    /**
     * The footer's loading text from the layout, kept so loodmore can restore it.
     */
    private CharSequence footLoadingText;
    private NetManagerUtils netManager;
    private String appid, authcode, mailRel;
    private long ipToLong;


    private DisplayImageOptions options;  //imageLoader配置参数


    /*
     * SwipeRefreshWidget:下拉刷新相关
    */
    private SwipeRefreshLayout mSwipeRefreshWidget;

    /*
     * NetRefreshView:无网络或网络差时的视图相关
    */
    private LinearLayout layout_surface_view_alert;
    private ImageView image_surface_alert;
    private TextView text_surface_alert_1, text_surface_alert_2;
    private Button btn_surface_alert;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alltargets);

        // Checked before each request; without a connection no request is sent.
        netManager = new NetManagerUtils(MyApplication.applicationContext);

        //接受上一个界面传递的数据
        Intent intent = getIntent();
        isMysalfe = intent.getBooleanExtra("isMysalfe", false);
        title = intent.getStringExtra("title");
        accountName = intent.getStringExtra("accountName");

        //imageLoader配置参数
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
        // Credentials must be loaded before initView, because initView's posted refresh builds the
        // request from them.
        getAccountOfUsered();
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        image_activity_alltarget_return = (ImageView) findViewById(R.id.image_activity_alltarget_return);
        text_activity_alltarget_title = (TextView) findViewById(R.id.text_activity_alltarget_title);
        text_activity_alltarget_title.setText(title);
        list_activity_alltarget = (ListView) findViewById(R.id.list_activity_alltarget);

        //创建底部信息栏
        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);//footview进度条
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        // Read before any setText so the layout's original text is what gets saved.
        footLoadingText = text_footview.getText();
        list_activity_alltarget.addFooterView(footView);
        // Hidden until a non-empty first page arrives.
        footView.setVisibility(View.GONE);
        footView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current pageNum is passed; loodmore requests the page after it.
                loodmore(pageNum);
            }
        });

        /*
          * 无网络（出错）时的视图
          */
        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);


        //SwipeRefreshWidget:下拉刷新得相关控件
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posted so it runs after layout; the spinner then shows and the first load starts without
        // a user gesture.
        mSwipeRefreshWidget.post(new Runnable() {    //此段代码是实现开始即刷新显示
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void initData() {
        // The adapter is given commentdata itself, and the parse methods change that list in
        // place.
        fansListAdapter = new FansListAdapter(getBaseContext(), commentdata, options, isMysalfe);
        list_activity_alltarget.setAdapter(fansListAdapter);
    }


    @Override
    public void initListener() {
        image_activity_alltarget_return.setOnClickListener(this);

        list_activity_alltarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到他人信息中心
                Intent intentPost = new Intent(getBaseContext(), OthersCenterActivity.class);
                // position indexes commentdata directly; the row's NickName value is passed on as
                // "othername".
                intentPost.putExtra("othername", commentdata.get(position).get("NickName").toString());
                startActivity(intentPost);
            }
        });

        //监听用户滑动事件，滑动加载更多
        list_activity_alltarget.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean upscrollFlag = false;  //上拉标志
            private int headerHeight = 0;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                //------------解决listview的item点击事件与refresh相冲突----------------------------------------
                View sview = list_activity_alltarget.getChildAt(0);
                if (sview != null) {
                    // How far the first visible child has scrolled above the list's top edge, in
                    // pixels.
                    int top = -sview.getTop();
                    // Example: a first child 400 px tall gives 130, so pull-to-refresh turns off
                    // while that child is scrolled up by 1 to 130 px.
                    headerHeight = sview.getHeight() - 270;
                    // With the same 400 px child scrolled up by 200 px and firstVisibleItem 0, no
                    // branch matches and the enabled state stays as it was.
                    if (top > 0 && top <= (headerHeight) && firstVisibleItem == 0) {
                        mSwipeRefreshWidget.setEnabled(false);
                    } else if (top == 0) {
                        mSwipeRefreshWidget.setEnabled(true);
                    } else if (firstVisibleItem > 0) {
                        mSwipeRefreshWidget.setEnabled(false);
                    }
                }
                //-----------------------------------------------------------------------------------------

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    //------------ 申明没有滑动状态------------
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //申明是个拉动的状态
                        if (upscrollFlag) {
                        }

                        //当滑到最后一行
                        if (list_activity_alltarget.getLastVisiblePosition() == (list_activity_alltarget.getCount() - 1)) {

                            footView.setVisibility(View.VISIBLE);
                            loodmore(pageNum);//加载更多数据


                        } else {
                            footView.setVisibility(View.GONE);
                        }

                        //当滑到第一行
                        if (list_activity_alltarget.getFirstVisiblePosition() == 0) {
                        }

                        break;
                    default:
                        break;
                }
            }
        });
        btn_surface_alert.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_activity_alltarget_return:

                finish();

                break;
            case R.id.btn_surface_alert:
                mSwipeRefreshWidget.setRefreshing(true);
                // Retry from the alert runs the same path as a pull-down refresh.
                onRefresh();
                break;
            default:
                break;
        }
    }


    //更多加载粉丝信息
    private void loodmore(int pageNum) {
        Log.e("**pageNum:", "**" + pageNum);
        // A running page load or refresh blocks this one, so two responses never update pageNum at
        // the same time.
        if (loadingMore || mSwipeRefreshWidget.isRefreshing()) {
            return;
        }
        // Example: maxpage 3, pageNum 1 sets pageNum 2 and requests page 2; at pageNum 3 the
        // branch fails and the end-of-list text shows.
        if (maxpage > pageNum) {
            if (netManager.isOpenNetwork()) {
                // The parameter shadows the field, so the field is set through this.
                this.pageNum = pageNum + 1;
                loadingMore = true;
                progressbar.setVisibility(View.VISIBLE);
                text_footview.setText(footLoadingText);
                // pageNum is advanced before the request; onFailure steps it back if the request
                // fails.
                getPost(this.pageNum);//加载更多数据
            } else {
                Toast.makeText(getBaseContext(), R.string.toast_http_1, Toast.LENGTH_SHORT).show();

            }
        } else {
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }
    }

    //下拉刷新操作
    @Override
    public void onRefresh() {
        pageNum = 1;
        // Any page load still in flight carries the old value, so its response cannot add to the
        // refreshed list.
        requestGen++;
        // Cleared here because the outdated page load's callback returns early and will not clear
        // it.
        loadingMore = false;
        if (netManager.isOpenNetwork()) {
            getPost(1);
        } else {
            // Without a network the spinner stops and the alert with its retry button is shown; no
            // request is made.
            mSwipeRefreshWidget.setRefreshing(false);
            text_surface_alert_1.setText(R.string.net_text_alert_1_1);
            text_surface_alert_1.setTextColor(0xff333333);
            text_surface_alert_2.setText(R.string.net_text_alert_2);
            text_surface_alert_2.setVisibility(View.VISIBLE);
            btn_surface_alert.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }

    }

    private void getAccountOfUsered() {

        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // A fixed default is used when no value is stored.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890l);
    }


    //向后台发送请求，获得数据
    private void getPost(int pageNum) {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", accountName);//账户名
        params.put("type", 2);//2代表粉丝
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        params.put("Page", pageNum);//页码
        params.put("PageSize", 30);//每页大小
        Log.e("params:", "**" + params.toString());


        // Captured at send time; for example, if refresh moves requestGen from 1 to 2 while a
        // page-2 request is pending, that response (gen 1) is dropped.
        final int gen = requestGen;
        asyncHttpClient.post(NetContants.PHONE_GetAttention_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (gen != requestGen) {
                    return;
                }
                // Page 1 only comes from onRefresh, which has already cleared loadingMore.
                if (pageNum != 1) {
                    loadingMore = false;
                }

                String str1 = new String(responseBody);//获得数据转为字符串
                Log.e("**", "**str1:" + str1);

                // pageNum here is the request's page, captured from getPost's parameter, not the
                // field.
                if (pageNum == 1) {
                    //首次加载数据
                    parseJsonRawofTargetInfos(str1);
                } else {
                    //加载更多数据
                    parseJsonRawMoreInfos(str1);
                }
                // Stopping the spinner after parsing re-enables loodmore, which refuses to run
                // while refreshing.
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (gen != requestGen) {
                    return;
                }
                if (pageNum != 1) {
                    loadingMore = false;
                    // Example: a failed page 3 puts the field back to 2, so the next loodmore asks
                    // for page 3 again.
                    FansActivity.this.pageNum = pageNum - 1;
                }
                mSwipeRefreshWidget.setRefreshing(false);
                // Failure of any page, not only the first, shows the full load-failed alert over
                // the list.
                btn_surface_alert.setVisibility(View.VISIBLE);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        });

    }


    //首次加载数据
    private void parseJsonRawofTargetInfos(String response) {
        Log.e("***1", "开始解析ing" + response);

        try {
            //mapObj返回的json里的核心内容
            mapObj = JsonUtils.getMapObj(response);


            // maxpage is read before code is checked. A missing or non-numeric value throws, and
            // the catch below ends parsing with the list unchanged and shows the load-failed alert.
            maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
            //"没有更多"
            if (maxpage == 1) {
                // A single page means no more to load, so the footer shows the end text at once.
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            }


            // The cast needs code to be an Integer; anything else throws and ends in the catch
            // below.
            int messagecode = (int) mapObj.get("code");
            if (messagecode == 0) {
                // The list is cleared before data is parsed, so if getListMap throws, the list
                // stays empty and the catch shows the alert.
                commentdata.clear();
                fansListAdapter.notifyDataSetChanged();
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
                if (data.size() != 0) {
                    commentdata.addAll(data);
                    fansListAdapter.notifyDataSetChanged();
                    // The footer is first shown here, once the first page has rows.
                    footView.setVisibility(View.VISIBLE);
                    layout_surface_view_alert.setVisibility(View.GONE);
                } else {
                    // An empty first page shows the no-content image with no retry button.
                    text_surface_alert_1.setText("暂无粉丝");
                    text_surface_alert_1.setTextColor(0xff7f7f7f);
                    text_surface_alert_2.setVisibility(View.GONE);
                    btn_surface_alert.setVisibility(View.GONE);
                    image_surface_alert.setImageResource(R.drawable.nocontent);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                }

            } else {
                // A non-zero code leaves the list as it was and offers retry.
                btn_surface_alert.setVisibility(View.VISIBLE);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }

        } catch (Exception e1) {
            // Any parse failure on the first page shows the load-failed alert with retry.
            Log.e("*****e1:", e1.toString());
            text_surface_alert_1.setText(R.string.net_text_alert_1_2);
            text_surface_alert_1.setTextColor(0xff7f7f7f);
            text_surface_alert_2.setVisibility(View.GONE);
            btn_surface_alert.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    //加载更多数据
    private void parseJsonRawMoreInfos(String cachRaeString) {
        try {
            //mapObj返回的json里的核心内容
            Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
            int messagecode = (int) mapObj.get("code");
            if (messagecode == 0) {
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());//反馈的具体内容信息
                // Appended with no duplicate check; rows already shown stay in place.
                commentdata.addAll(data);
                fansListAdapter.notifyDataSetChanged();
                // Hidden after each append; reaching the end again shows it and starts the next
                // page.
                footView.setVisibility(View.GONE);
            } else {
                // On an error code the list stays as it is and pageNum steps back.
                pageNum--;
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e1) {
            // Only logged: the list stays as it was, and pageNum keeps the advanced value, so the
            // next load asks for the page after it.
            Log.e("*****e1:", e1.toString());
        }
    }
}
