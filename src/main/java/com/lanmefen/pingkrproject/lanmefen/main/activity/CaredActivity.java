/*
 * Shows a server-provided list of accounts for the account named in the launching intent, loading
 * it 30 rows per page and letting a tap on a row open OthersCenterActivity for that row's
 * NickName. onCreate loads stored credentials and builds the views, adapter and listeners;
 * initView then posts a refresh that requests page 1. Reaching the list bottom or tapping the
 * footer calls loodmore, which asks for the next page until maxpage is reached. Each response is
 * parsed into commentdata, the list held by the adapter, by replacing it for page 1 or appending
 * to it for later pages. The fields pageNum, isLoading and loadGeneration together keep one page
 * request in flight, move back a page on failure, and drop replies that arrive after a refresh.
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
import com.lanmefen.pingkrproject.lanmefen.main.adapter.CaredListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the back and retry buttons, which both go through onClick, and for the
 * pull gesture, which goes to onRefresh; the retry button starts the same refresh as a pull.
 */
public class CaredActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private TextView text_activity_alltarget_title,text_footview;
    private LinearLayout layout_surface_view_alert;
    private Button btn_surface_alert;
    private TextView text_surface_alert_1,text_surface_alert_2;
    private ImageView image_activity_alltarget_return,image_surface_alert;
    private ListView list_activity_alltarget;
    /**
     * The row list given to the adapter; the parsers change it in place and then call
     * notifyDataSetChanged so the ListView redraws.
     */
    private List<Map<String,Object>> commentdata = new ArrayList<Map<String,Object>>();
    private CaredListAdapter caredListAdapter;
    private boolean isMysalfe;
    private View footView;
    private String title,accountName;
    private DisplayImageOptions options;
    /**
     * Stays 0 until the first page parses, so a load-more attempt made before then takes the "no
     * more" branch in loodmore.
     */
    private int maxpage;
    private ProgressBar progressbar;
    /**
     * Holds the parsed page-1 response; parseJsonRawMoreInfos uses a local map of the same name,
     * so later pages leave this field unchanged.
     */
    private Map<String,Object>  mapObj;
    /**
     * This holds the last page requested, or the one before it when that request fails. It starts
     * at 1 because the first load always asks for page 1.
     */
    private int pageNum = 1;
    /**
     * Set when getPost sends a request and cleared when the current generation's reply arrives;
     * while it is set, loodmore returns at once, so scroll events cannot start two page requests
     * together.
     */
    private boolean isLoading;
    /**
     * Increased on every refresh; each request keeps the value it started with, and any callback
     * whose value no longer matches returns without touching state.
     */
    private int loadGeneration;
    //网络管理
    private NetManagerUtils netManager;
    private String  appid,authcode,mailRel;
    private long ipToLong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alltargets);
        // netManager and the credentials must be ready before initView, whose posted refresh calls
        // onRefresh and then getPost, which use both.
        netManager = new NetManagerUtils(MyApplication.applicationContext);
        Intent intent = getIntent();
        isMysalfe = intent.getBooleanExtra("isMysalfe",false);
        title = intent.getStringExtra("title");
        accountName = intent.getStringExtra("accountName");
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true) .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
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
        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);//必须在setAdapter()之前添加脚布局
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        list_activity_alltarget.addFooterView(footView);
        footView.setVisibility(View.GONE);
        // A tap on the footer retries the next page by hand, going through the same guards as a
        // scroll to the bottom.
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
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        // 设置下拉进度的主题颜色
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        // 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // 让“加载中...”显示，因为默认不显示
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
        caredListAdapter = new CaredListAdapter(getBaseContext(), commentdata,options,isMysalfe);
        list_activity_alltarget.setAdapter(caredListAdapter);
    }

    @Override
    public void initListener() {
        image_activity_alltarget_return.setOnClickListener(this);
        list_activity_alltarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), OthersCenterActivity.class);
                // No header view is added, so position indexes commentdata directly; each row map
                // needs a NickName entry, or toString fails.
                intent.putExtra("othername", commentdata.get(position).get("NickName").toString());
                startActivity(intent);
            }
        });

        /**
         * 添加ListView滚动条状态变化的监听器
         */
        list_activity_alltarget.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int headerHeight = 0;
            private boolean upscrollFlag = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is turned on only while the first row sits flush at the top, so
                // dragging inside a partly scrolled first row scrolls the list instead of
                // refreshing.
                View sview = list_activity_alltarget.getChildAt(0);
                if (sview != null) {
                    int top = -sview.getTop();
                    // Example: a first row 400 px tall gives 130, so an offset of 50 with row 0
                    // first turns refresh off; offsets above 130 match no branch and leave the
                    // setting unchanged.
                    headerHeight = sview.getHeight()-270;
                    if (top > 0 && top <= headerHeight && firstVisibleItem == 0) {
                        mSwipeRefreshWidget.setEnabled(false);
                    } else if (top == 0) {
                        mSwipeRefreshWidget.setEnabled(true);
                    } else if (firstVisibleItem > 0) {//表示ListView的第1个可见的Item位置大于0，此时已经完全滚动出屏幕，
                        // 将SwipeRefreshLayout设置为不可用状态，这样可以让ListView上下滑动，也不会触发下拉刷新
                        mSwipeRefreshWidget.setEnabled(false);
                    }
                }
            }

            /**
             *方法有两个参数，第一个参数（view）代表的就是被回调的ListView,
             * 第二个参数（scrollState）代表的是当前状态，状态总共有三种，分别使用静态整型值来表示，对应如下：
             * SCROLL_STATE_TOUCH_SCROLL: 手指接触状态
             * SCROLL_STATE_FLING:每次是快速滑到底，然后松开手指，view还会自己往下滑一段距离
             * SCROLL_STATE_IDLE: view停止滚动
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: //停止滚动
                        if (upscrollFlag) {
                        }
                        /**
                         *listview.getLastVisiblePosition() 是用来获取当前listview中最后一个Item的position值
                         *判断：用户在滚动到listView底部时，对listView进行上拉的操作
                         */
                        if (list_activity_alltarget.getLastVisiblePosition() == list_activity_alltarget.getCount() - 1) {
                                footView.setVisibility(View.VISIBLE);
                                loodmore(pageNum);
                        } else {
                            footView.setVisibility(View.GONE);
                        }
                        if (list_activity_alltarget.getFirstVisiblePosition() == 0) {
                        }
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
                onRefresh();
                break;

        }
    }

    /**
     * 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
     */
    @Override
    public void onRefresh() {
        // Going back to page 1, clearing isLoading and moving to a new generation makes any
        // in-flight page reply stale. Without this, a late page-2 reply could append to the list
        // the refresh is about to replace.
        pageNum = 1;
        isLoading = false;
        loadGeneration++;
        if(netManager.isOpenNetwork()){
            getPost(1);
        }else{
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

    /**
     * 判断页面长度 or 满足加载条件
     * @param pageNum1
     */
    private  void  loodmore(int pageNum1){
        Log.e("**pageNum:", "**" + pageNum1);
        // Example with maxpage 3: loodmore(1) sets pageNum to 2 and requests it, loodmore(2)
        // requests page 3, and loodmore(3) fails the test below and shows the end text in the
        // footer.
        if (isLoading) {
            return;
        }
        if( maxpage>pageNum1){
            // When offline, pageNum stays unchanged, so the next attempt asks for the same page
            // again.
            if(netManager.isOpenNetwork()){
                pageNum = pageNum1 + 1;
                getPost(pageNum);
            }else{
                Toast.makeText(getBaseContext(), R.string.toast_http_1,Toast.LENGTH_SHORT).show();
            }
        }else{
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }
    }

    /**
     * 获取本地账号
     */
    private void getAccountOfUsered(){
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // When no value is stored, a fixed default is sent as the IP parameter.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong",3232235890L);
    }

    /**
     * 联网获取关注列表
     * @param pageNum
     */
    private void getPost(final int pageNum){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams  params= new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", accountName);
        params.put("type", 1);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        params.put("Page", pageNum);
        // The page size is fixed here, so maxpage from the server has to be counted in pages of 30
        // for loodmore's bound to match.
        params.put("PageSize",30);
        Log.e("params:", "**" + params.toString());
        isLoading = true;
        // Captured before the async call so the callbacks can tell whether a refresh has happened
        // since this request started.
        final int generation = loadGeneration;
        asyncHttpClient.post( NetContants.PHONE_GetAttention_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (generation != loadGeneration) {
                    return;
                }
                String   str1= new String(responseBody);
                Log.e("**","**str1:"+str1);
                isLoading = false;
                // The pageNum parameter shadows the field here: page 1 replaces the whole list,
                // and any other page appends to it.
                if(pageNum == 1){
                    parseJsonRawofTargetInfos(str1);
                }else{
                    parseJsonRawMoreInfos(str1);
                }
                mSwipeRefreshWidget.setRefreshing(false);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (generation != loadGeneration) {
                    return;
                }
                isLoading = false;
                // Moves the field back from the failed page so the next load-more asks for it
                // again; for example, a failed page 3 leaves pageNum at 2, and loodmore(2)
                // requests 3. Page 1 needs no change because it is already the lowest page.
                if(pageNum > 1){
                    CaredActivity.this.pageNum = pageNum - 1;
                }
                mSwipeRefreshWidget.setRefreshing(false);
                btn_surface_alert.setVisibility(View.VISIBLE);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 第一次解析联网获取的json数据
     * @param response
     */
    private void parseJsonRawofTargetInfos(String response) {
        Log.e("***1","开始解析ing"+ response);
        try {
           mapObj = JsonUtils.getMapObj(response);//转成map对象
            // Read before code is checked, so a missing or non-numeric maxpage throws into the
            // catch even when the response is otherwise valid.
            maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
            if(maxpage == 1){
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            }
           // If the parsed value is not an Integer, the cast throws and the catch below shows the
           // load-failed overlay.
           int messagecode = (Integer) mapObj.get("code");
            if(messagecode == 0){
                // The list is emptied and redrawn before the new data is parsed, so if getListMap
                // throws, the list stays empty behind the error overlay.
                commentdata.clear();
                caredListAdapter.notifyDataSetChanged();
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
                if(data.size() !=0){//如果条数不为0
                    commentdata.addAll(data);
                    caredListAdapter.notifyDataSetChanged();
                    footView.setVisibility(View.VISIBLE);//布局进行展示
                    layout_surface_view_alert.setVisibility(View.GONE);
                }else{
                    // An empty first page shows a no-content overlay with the retry button hidden,
                    // leaving pull-to-refresh as the only way to reload.
                    text_surface_alert_1.setText("暂无关注");
                    text_surface_alert_1.setTextColor(0xff7f7f7f);
                    text_surface_alert_2.setVisibility(View.GONE);
                    btn_surface_alert.setVisibility(View.GONE);
                    image_surface_alert.setImageResource(R.drawable.nocontent);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                }
            }else{
                btn_surface_alert.setVisibility(View.VISIBLE);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }

        } catch (Exception e1) {
            Log.e("*****e1:",e1.toString());
            text_surface_alert_1.setText(R.string.net_text_alert_1_2);
            text_surface_alert_1.setTextColor(0xff7f7f7f);
            text_surface_alert_2.setVisibility(View.GONE);
            btn_surface_alert.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载更多
     * @param cachRaeString
     */
    private void parseJsonRawMoreInfos(String cachRaeString) {
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);//转成map对象
            // A missing or non-Integer code throws here, and the catch below moves pageNum back.
            int messagecode = (Integer) mapObj.get("code");
            if (messagecode == 0) {
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
                commentdata.addAll(data);
                caredListAdapter.notifyDataSetChanged();
                // The footer is hidden after each append; the next time scrolling stops at the
                // end, the footer shows again and the next page is requested.
                footView.setVisibility(View.GONE);
            } else {
                // Undoes the increment from loodmore so the same page is requested on the next
                // attempt, matching the onFailure handling.
                pageNum--;
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e1) {
            // A parse failure also moves back one page, but it shows no message, so the footer is
            // all the user sees.
            pageNum--;
            Log.e("*****e1:",e1.toString());
        }
    }


}
