/*
 * Shows the accounts found for a search keyword in a paged list with pull-to-refresh. The keyword
 * arrives as the "content" argument and is split into nounList for the adapter. It is also sent in
 * a POST that uses credentials read from preferences in onCreate and asks for 10 rows per page.
 * Page 1 is fetched once when the view is first built, through a posted runnable that calls
 * lazyLoad, and again on each refresh, and it replaces the rows. Later pages are fetched by
 * loodmore when the list stops at its footer, and they are appended. pageNum and maxpage, shared
 * by these paths, decide which page comes next and when the end text shows, while the alert layout
 * reports no network, failed requests and empty results.
 */
package com.lanmefen.pingkrproject.lanmefen.main.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.base.ReBaseFragment;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.SearchResultOfAccountAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账号锁搜搜索结果
 */
public class AccountResoultFragment extends ReBaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Built once and kept across onCreateView calls, so the list, adapter and loaded rows survive
     * the fragment's view being recreated.
     */
    private View view;
    /**
     * Rows behind the list, one map per account; a page-1 response replaces them and later pages
     * append, each change followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> resoultOfAccountRel = new ArrayList<>();
    private ListView list_account;
    private String content;
    /**
     * True from the end of the first onCreateView until lazyLoad sends its request, so the initial
     * page-1 load happens at most once.
     */
    private boolean isPrepared = false;
    private String authcode;
    private String appid;
    private long ipToLong;
    private String mailRel;
    private SearchResultOfAccountAdapter searchadapter;
    private Button btn_surface_alert;
    private TextView text_surface_alert_1, text_surface_alert_2, text_footview;
    private ImageView image_surface_alert;
    private NetManagerUtils netManager;
    private LinearLayout layout_surface_view_alert;
    private DisplayImageOptions options;
    private LayoutAnimationController controller;
    /**
     * Keyword parts from spliteContent, passed to the adapter; filled before initData creates the
     * adapter.
     */
    private List<String> nounList = new ArrayList<>();
    private View footView;
    private ProgressBar progressbar;
    // 刷新控件
    private SwipeRefreshLayout mSwipeRefreshWidget;
    // 最大页数
    private int maxpage;
    // 页数
    private int pageNum = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 显示的参数
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
        // 检测网络工具类
       netManager = new NetManagerUtils(MyApplication.applicationContext);

        // Read here, before onCreateView, so every request built later in getPostForAccount has
        // the credentials.
        getAccountOfUsered();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view may still be attached to its old parent; it is detached
        // first because a view can have only one parent.
        if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            } else
            {
                view = inflater.inflate(R.layout.fragment_searchresoult_account, null);
                //获取传过来的参数
                content = getArguments().getString("content");
                // Must run before initData, which passes nounList to the adapter; getArguments()
                // has to be set and carry a "content" string.
                spliteContent(content);
                //初始化各控件
                initView();
                //设置监听
                initListener();

                //设置数据
                initData();
                //用户数据准备完毕
                isPrepared = true;
            }
        return view;
    }

    public void initView(){
        list_account = (ListView) view.findViewById(R.id.list_fragment_result_account);
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim);
        controller = new LayoutAnimationController(animation);
        // Each row's animation starts half an animation length after the previous one; the
        // controller is applied to the list only when page 1 brings rows.
        controller.setDelay(0.5f);

        footView = View.inflate(getActivity().getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar)footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView)footView.findViewById(R.id.text_footview);
        // The footer is added before initData sets the adapter, an order older ListView versions
        // require; it also counts in getCount, which the scroll listener relies on.
        list_account.addFooterView(footView);
        footView.setVisibility(View.GONE);
        // Tapping the footer asks for the page after pageNum, the same as stopping at the bottom
        // of the list.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loodmore(pageNum);
            }
        });
        layout_surface_view_alert = (LinearLayout) view.findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) view.findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) view.findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) view.findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) view.findViewById(R.id.btn_surface_alert);
        // 刷新控件
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3,
                R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posted so it runs after onCreateView returns, by which time isPrepared is true; calling
        // lazyLoad directly here would find it false and load nothing.
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
                if (netManager.isOpenNetwork()) {// 有网络

                    // 获取数据
                    lazyLoad();

                } else {
                    // With no network no request is made, and the alert layout shows the
                    // no-network text instead.
                    mSwipeRefreshWidget.setRefreshing(false);

                    text_surface_alert_1.setText(R.string.net_text_alert_1_1);
                    text_surface_alert_1.setTextColor(Color.parseColor("#333333"));
                    text_surface_alert_2.setText(R.string.net_text_alert_2);
                    text_surface_alert_2.setVisibility(View.VISIBLE);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    public void initData(){
         searchadapter = new SearchResultOfAccountAdapter(MyApplication.applicationContext,resoultOfAccountRel, options, nounList);
        list_account.setAdapter(searchadapter);
    }

    public void initListener(){
        list_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到用户的个人中心页面
                //注意Fragment中的context
                Intent intent = new Intent(getActivity().getBaseContext(), OthersCenterActivity.class);
                // position indexes resoultOfAccountRel directly; the row's NickName value goes to
                // the profile screen as the othername extra.
                intent.putExtra("othername", resoultOfAccountRel.get(position).get("NickName").toString());
                startActivity(intent);
            }
        });
        list_account.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible position seen by the previous onScroll, used to tell the scroll
            // direction.
            private int lastVisibleItemPosition;
            private boolean upscrollFlag = false;
            //listview中第一个item的高度
            private int headerHeight = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case SCROLL_STATE_FLING: {
                        break;
                    }
                    case SCROLL_STATE_TOUCH_SCROLL: {
                        break;
                    }
                    case SCROLL_STATE_IDLE: {
                        if (upscrollFlag) {

                        }
                        // 滑到底部时加载更多
                        if (list_account.getLastVisiblePosition() == (list_account.getCount() - 1)) {
                            footView.setVisibility(View.VISIBLE);
                            // Each idle stop at the bottom calls loodmore with the current
                            // pageNum, and loodmore chooses between requesting the next page and
                            // showing the end text.
                            loodmore(pageNum);
                        } else {
                            footView.setVisibility(View.GONE);
                        }
                        if(list_account.getFirstVisiblePosition() == 0) {
                        }
                        break;
                    }

                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem > lastVisibleItemPosition) {
                    Log.e("dc", "上滑");
                    upscrollFlag = true;
                }
                if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc", "下滑");
                    upscrollFlag = false;
                }

                lastVisibleItemPosition = firstVisibleItem;

                //控制swipeRefreshLayout在上拉的时候不会因为setSelection(0)而回弹，而在下拉到listView到达顶部时才能滑动
                View sview = list_account.getChildAt(0);
                if (sview != null) {
                    // How far the first visible child has scrolled above the list's top edge, in
                    // pixels.
                    int top = -sview.getTop();
                    // Example: a 400px first child gives headerHeight 130. With firstVisibleItem
                    // 0, top 50 disables swipe and top 0 enables it, while top 200 matches no
                    // branch and keeps the previous state.
                    headerHeight = sview.getHeight() - 270;
                    if (top > 0 && top <= headerHeight && firstVisibleItem == 0) {//如果此时在上滑动，并且滑动到刚好没有头图显示
                        mSwipeRefreshWidget.setEnabled(false);
                    } else if (top == 0) {
                        mSwipeRefreshWidget.setEnabled(true);
                    }
                    else if (firstVisibleItem > 0) {
                        // Once the first item has scrolled out of view, swipe stays off, so
                        // pull-to-refresh only starts from the very top.
                        mSwipeRefreshWidget.setEnabled(false);
                    }
                }
            }
        });

        btn_surface_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is turned on here because onRefresh itself only ever turns it off,
                // directly or through the request callbacks.
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Does nothing until the view is built; since the flag is cleared after the request, later
        // calls do nothing as well.
        if (!isPrepared || !isVisible) {
            return;
        }

        getPostForAccount(1);

        //数据加载完毕,恢复标记,防止重复加载
        isPrepared = false;
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        //清除页数
        pageNum = 1;
        // pageNum is reset so the next load-more asks for page 2; a later page still pending
        // is then dropped.
        if (netManager.isOpenNetwork()) {// 有网络
            // A page-1 response replaces all rows through parseJsonRawofAccount.
            getPostForAccount(1);
        } else {

            // Same offline alert as in initView, with the earth image also set here.
            mSwipeRefreshWidget.setRefreshing(false);
            text_surface_alert_1.setText(R.string.net_text_alert_1_1);
            text_surface_alert_1.setTextColor(Color.parseColor("#333333"));
            text_surface_alert_2.setText(R.string.net_text_alert_2);
            text_surface_alert_2.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }
    /**
     * page is the last page requested. With maxpage 3, page 1 requests 2, page 2 requests 3, and
     * page 3 fails the check and shows the end text. maxpage is 0 until a page-1 response is
     * parsed, so calls made before that go straight to the end text.
     */
    private void loodmore(int page){

        Log.e("**pageNum:", "**" + page);
        if (maxpage > page) {
            if (netManager.isOpenNetwork()) {
                // 页数加1
                pageNum = page + 1;
                getPostForAccount(pageNum);
            } else {
                Toast.makeText(getActivity().getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
            }

        } else {
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }

    }
    /**
     * 获取缓存的Appid和authcode等
     */
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(MyApplication.applicationContext, "appid");
        authcode = PreferencesUtils.getString(MyApplication.applicationContext, "authcode");
        mailRel = PreferencesUtils.getString(MyApplication.applicationContext, "mailRel");
        // The fallback value is used when no ipToLong has been stored.
        ipToLong = PreferencesUtils.getLong(MyApplication.applicationContext, "ipToLong", 3232235890L);
    }


    /**
     * 根据关键词搜索用户
     */
    private void getPostForAccount(int page)
    {
        // Captured for the callbacks, which run after the request returns and may see a different
        // pageNum.
        final int requestPage = page;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        //请求参数定义
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Keywords", content);
        params.put("Account", mailRel);
        params.put("IPAddres", ipToLong);
        params.put("OP", mailRel);
        //每页10条
        params.put("PageSize", 10);
        params.put("Page", page);
        Log.e("params:", "**"+params.toString());
        // The handler's callbacks update views directly; AsyncHttpResponseHandler delivers them on
        // the thread that created it, here the UI thread.
        asyncHttpClient.post(NetContants.PHONE_Account_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                Log.e("*******response", response);
                // Replace or append is chosen by the page this request asked for. A later page
                // is appended only while pageNum still points at it, so a response that arrives
                // after a refresh has reset pageNum is dropped.
                if (requestPage == 1) {
                    parseJsonRawofAccount(response);
                } else if (requestPage <= pageNum) {
                    parseJsonRawMoreInfos(response);
                }
                // 关闭刷新
                mSwipeRefreshWidget.setRefreshing(false);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure, including one on a later page, turns the spinner off and shows the
                // error alert with its second line hidden; the rows stay unchanged.
                Log.e("err3**", "**" + statusCode);
                // 关闭刷新
                mSwipeRefreshWidget.setRefreshing(false);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(Color.parseColor("#7F7F7F"));
                text_surface_alert_2.setVisibility(View.GONE);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        });

    }





    /**
     * 解析用户数据
     */
    private void parseJsonRawofAccount(String response) {
        try {

            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            // maxpage is read before code is checked and parsed from its string form; a missing
            // key throws, and the catch below leaves the list unchanged.
            maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
            // With only one page there is nothing more to load, so the footer shows the end text
            // instead of the spinner.
            if(maxpage == 1){
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            }
            // The cast needs code to arrive as an Integer; any other type throws
            // ClassCastException, which the catch below logs.
            int messagecode = (int) mapObj.get("code");
            Log.e("***messagecode:", "**" + messagecode);
            if (messagecode == 0) {
                // 清空数据
                resoultOfAccountRel.clear();
                // The "data" value is turned back into a string and parsed again into a list of
                // maps.
                List<Map<String, Object>> data = JsonUtils
                        .getListMap(mapObj.get("data").toString());
                if (data.size() != 0) {

                    resoultOfAccountRel.addAll(data);
                    // 刷新数据
                    searchadapter.notifyDataSetChanged();
                    // The layout animation is set only when rows arrive, so the newly laid-out
                    // rows animate in.
                    list_account.setLayoutAnimation(controller);
                    // Shown so the user can reach the footer and trigger the next page.
                    footView.setVisibility(View.VISIBLE);
                    layout_surface_view_alert.setVisibility(View.GONE);

                } else {

                    // An empty result shows the no-content alert and hides the retry button.
                    text_surface_alert_1.setText("暂无用户");
                    text_surface_alert_1.setTextColor(Color.parseColor("#7F7F7F"));
                    text_surface_alert_2.setVisibility(View.GONE);
                    btn_surface_alert.setVisibility(View.GONE);
                    image_surface_alert.setImageResource(R.drawable.nocontent);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                }

            } else {
                // A non-zero code leaves the rows untouched and shows the error alert.
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(Color.parseColor("#7F7F7F"));
                text_surface_alert_2.setVisibility(View.GONE);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // 异常
            Log.e("**", "err3:" + e.getMessage());
        }
    }

    /**
     * 解析更多 数据
     *
     * @param cachRaeString
     */
    private void parseJsonRawMoreInfos(String cachRaeString) {

        try {

            Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
            // Same Integer requirement on code as for page 1; maxpage is not read again, so the
            // value from the last page-1 response stays in force.
            int messagecode = (int) mapObj.get("code");
            if (messagecode == 0) {
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
                // Appended without clearing, so the list grows by at most PageSize (10) rows per
                // page.
                resoultOfAccountRel.addAll(data);
                // 刷新数据
                searchadapter.notifyDataSetChanged();
                // Hidden until the next idle stop at the bottom shows the footer again.
                footView.setVisibility(View.GONE);
            } else {

                // A non-zero code shows a toast and leaves the rows as they are.
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e1) {
            // Parse errors are only logged; the rows and the footer stay as they were.
            Log.e("*****e1:", e1.toString());
        }

    }


    /**
     * 把string分割成集合
     */
    private void spliteContent(String content) {
        //清空集合
        nounList.clear();
        // Null or empty content leaves nounList empty.
        if (!StringUtils.isEmpty(content)) {
            // 通过,分割
            String noun = content;
            Log.e("**", "**noun:" + noun);
            // 正则表达式
            String regex = ",|，|\\s+";
            String[] strAry = noun.split(regex);
            for (int i = 0; i < strAry.length; i++) {
                nounList.add(strAry[i]);
            }

        }
    }



}
