/*
 * Searches topics by the keywords in the "content" argument and shows the server's matches in a
 * paged, pull-to-refresh list. onCreate loads stored account values. onCreateView builds the views
 * once, splits the keywords into nounList and binds the adapter to resoultOfTargetRel, and a
 * posted runnable then requests page 1 through lazyLoad. Page 1 replaces the list and sets
 * maxpage, while reaching the list bottom or tapping the footer calls loodmore, which fetches the
 * next page and appends it. pageNum, maxpage and isLoadingMore are shared by the scroll listener,
 * refresh and both response handlers to keep paging in order, and a failure shows the alert panel
 * whose button reruns onRefresh.
 */
package com.lanmefen.pingkrproject.lanmefen.main.fragment;

import android.content.Intent;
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
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.base.ReBaseFragment;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TopicListActivity;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.SearchResultOfTopicAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the alert button and as the refresh listener for the swipe
 * widget, both registered in initView and initListener.
 */
public class TopicResoultFragment extends ReBaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener  {

    private ListView list_target;

    /**
     * Root view, kept across onCreateView calls so the list and its data are built only once.
     */
    private View view;
    private String content;
    /**
     * This and the next three account values are read from preferences in getAccountOfUsered and
     * sent with every request.
     */
    private long ipToLong;
    private String mailRel;
    private String appid;
    private String authcode;
    /**
     * Page count from the last page-1 response; it stays 0 until one arrives, so loodmore treats
     * the list as complete before then.
     */
    private int maxpage;

    //listview的动画效果
    private LayoutAnimationController controller;
    private View footView;
    private SearchResultOfTopicAdapter searchadapter;
    private ProgressBar progressbar;
    private TextView text_footview;
    private LinearLayout layout_surface_view_alert;
    private TextView  text_surface_alert_1, text_surface_alert_2;
    private Button btn_surface_alert;
    private ImageView image_surface_alert;
    private NetManagerUtils netManager;


    /**
     * Set only after the view is first built and cleared by lazyLoad, so lazyLoad requests page 1
     * at most once per built view.
     */
    private boolean isPrepared = false;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    //数据集合
    private List<Map<String,Object>> resoultOfTargetRel=new ArrayList<>();
    /**
     * Keywords from spliteContent, sent as the Keywords parameter of every request.
     */
    private List<String> nounList=new ArrayList<>();
    /**
     * Last page requested or shown; 1 after a refresh.
     */
    private int pageNum=1;
    /**
     * True only while a load-more request for a page above 1 is pending; page-1 requests neither
     * set nor clear it.
     */
    private boolean isLoadingMore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netManager=new NetManagerUtils(MyApplication.applicationContext);
        // Done here so the account values are ready before onCreateView can trigger the first
        // request.
        getAccountOfUsered();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // On a later call the cached view is detached from its old parent, since a view may
            // have only one parent, and returned without reinitialising.
            if(view != null){
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }else {
                view = inflater.inflate(R.layout.fragment_searchreoult_target, null);
                // Expects arguments carrying a "content" string of keywords.
                content=getArguments().getString("content");
                Log.e("**********tagcontent",content);

                // Order matters: keywords must be split before any request, and initView adds the
                // footer before initData sets the adapter, which older Android versions require
                // for addFooterView.
                spliteContent(content);
                initView();
                initListener();
                initData();
                // Set last; the runnable posted in initView runs only after this method returns,
                // so lazyLoad sees it true.
                isPrepared=true;
            }

            return view;
    }

    public void initView(){
        //话题的列表
        list_target=(ListView)view.findViewById(R.id.list_fragment_result_target);
        //获得动画资源文件
        Animation animation= AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim);
        //获得动画控制器
        controller=new LayoutAnimationController(animation);
        //设置控制动画的顺序
        controller.setDelay(0.5f);

        //获取foot_view 并初始化
        footView = View.inflate(getActivity().getBaseContext(), R.layout.footview_end, null);
        // The footer holds a spinner and a text; loodmore swaps the spinner for an end-of-list
        // message once no pages remain.
        progressbar= (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview= (TextView) footView.findViewById(R.id.text_footview);
        list_target.addFooterView(footView);
        // Hidden until a first page with results arrives or the list is scrolled to its bottom.
        footView.setVisibility(View.GONE);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loodmore(pageNum);
            }
        });

        layout_surface_view_alert= (LinearLayout) view.findViewById(R.id.layout_surface_view_alert);
        image_surface_alert= (ImageView) view.findViewById(R.id.image_surface_alert);
        text_surface_alert_1= (TextView) view.findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2= (TextView) view.findViewById(R.id.text_surface_alert_2);
        btn_surface_alert= (Button) view.findViewById(R.id.btn_surface_alert);

        //获得下拉组件
        mSwipeRefreshWidget= (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7,
                R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posted so it runs after the current call chain, once the widget is attached; by then
        // isPrepared is set and the spinner can be shown.
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
                // Without network the spinner is stopped at once and the offline text is shown in
                // the alert panel instead of sending a request.
                if(netManager.isOpenNetwork()){
                    lazyLoad();
                }else {
                    mSwipeRefreshWidget.setRefreshing(false);
                    text_surface_alert_1.setText(R.string.net_text_alert_1_1);
                    text_surface_alert_1.setTextColor(0xff333333);
                    text_surface_alert_2.setText(R.string.net_text_alert_2);
                    text_surface_alert_2.setVisibility(View.VISIBLE);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void initData(){
        // The adapter receives the list itself, so later clear and addAll calls on
        // resoultOfTargetRel change what it shows.
        searchadapter=new SearchResultOfTopicAdapter(getActivity().getBaseContext(),resoultOfTargetRel);
        list_target.setAdapter(searchadapter);
    }

    public void initListener(){

        //话题列表的点击事件
        list_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes resoultOfTargetRel directly; no header is added to this list,
                // so row positions match list indexes.
                if (position >= 0){
                    Intent intent =new Intent(getActivity().getBaseContext(), TopicListActivity.class);
                    // Opens the topic list screen with the clicked row's TName value.
                    intent.putExtra("Tname",resoultOfTargetRel.get(position).get("TName").toString());
                    startActivity(intent);
                }
            }
        });

        //话题列表的滚动条监听器
        list_target.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItemPosition;// 标记上次滑动位置
            private boolean upscrollFlag = false;// 上下滑动标记
            private int headerHeight = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE://闲置状态
                        if (upscrollFlag) {
                        }

                        // getCount includes the footer, so this holds when the footer row is
                        // visible: with 10 topics the count is 11 and the last position is 10.
                        if (list_target.getLastVisiblePosition() == list_target.getCount()-1){

                            footView.setVisibility(View.VISIBLE);
                            // Called on every idle stop at the bottom; isLoadingMore and the
                            // maxpage check in loodmore keep this from issuing duplicate or
                            // out-of-range requests.
                            loodmore(pageNum);
                        }else {
                            footView.setVisibility(View.GONE);
                        }

                        if (list_target.getFirstVisiblePosition() == 0) {
                        }

                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Compares with the previous first row to record the scroll direction in
                // upscrollFlag.
                if (firstVisibleItem > lastVisibleItemPosition) {
                    Log.e("dc", "列表向下滚动");
                    upscrollFlag = true;
                }

                if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc", "列表向上滚动");
                    upscrollFlag = false;
                }

                lastVisibleItemPosition = firstVisibleItem;

                // Pull-to-refresh is allowed only when the first row sits exactly at the top, so a
                // drag inside the list does not start a refresh.
                View sview = list_target.getChildAt(0);

                if (sview != null) {
                    int top =-sview.getTop();
                    // Worked example: a first row 400 px high gives headerHeight 130; scrolled up
                    // by 50 px with row 0 first, the widget is disabled, and at offset 0 it is
                    // enabled again. Offsets from 131 to 400 with row 0 first match no branch and
                    // leave the setting unchanged.
                    headerHeight = sview.getHeight()-270;
                    //滑动顶部，释放控件
                    if (top  > 0 && top <=headerHeight && firstVisibleItem == 0) {
                        mSwipeRefreshWidget.setEnabled(false);
                    } else if (top == 0) {
                        mSwipeRefreshWidget.setEnabled(true);
                    } else if(firstVisibleItem >0){
                        mSwipeRefreshWidget.setEnabled(false);
                    }
                }
            }
        });

        btn_surface_alert.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_surface_alert:
                // Calling onRefresh directly does not show the spinner, so it is switched on
                // first.
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
                break;

        }
    }


    @Override
    protected void lazyLoad() {
        // isVisible comes from ReBaseFragment; both flags must be true for the first request to go
        // out.
        if (!isPrepared || !isVisible) {
            return;
        }
        Log.e("*********","调用一次lazyLoad");
        // Always asks for page 1, which replaces the list contents.
        getPostForTopic(1);
        isPrepared = false;
    }


    @Override
    public void onRefresh() {
        // Reset so load-more restarts at page 2; a later page still pending is then dropped.
        pageNum=1;
        // Same offline handling as the initial load, plus the earth image in the alert panel.
        if (netManager.isOpenNetwork()) {

            getPostForTopic(1);
        }else {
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
    private void loodmore(int currentPage) {
        Log.e("**pageNum:","**"+currentPage);
        // Another load-more is still pending; the scroll listener may call this repeatedly.
        if (isLoadingMore) {
            return;
        }
        // Example: with maxpage 3, calls at pageNum 1 and 2 request pages 2 and 3; at pageNum 3
        // the footer switches to the end-of-list text.
        if (maxpage > currentPage) {
            if (netManager.isOpenNetwork()) {
                // pageNum is advanced before the request and stepped back if that page fails.
                isLoadingMore = true;
                pageNum=currentPage+1;
                getPostForTopic(pageNum);
            }else {
                // Offline: pageNum is not changed, so the same page is tried on the next call.
                Toast.makeText(getActivity().getBaseContext(),R.string.toast_http_4,Toast.LENGTH_SHORT).show();
            }
        }else {
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }
    }


    private void getAccountOfUsered(){
        // Missing values are left to the PreferencesUtils defaults; ipToLong falls back to the
        // given number when nothing is stored.
        appid = PreferencesUtils.getString(MyApplication.applicationContext, "appid");
        authcode = PreferencesUtils.getString(MyApplication.applicationContext, "authcode");
        mailRel = PreferencesUtils.getString(MyApplication.applicationContext, "mailRel");
        ipToLong = PreferencesUtils.getLong(MyApplication.applicationContext, "ipToLong", 3232235890l);
    }


    //请求话题列表
    private void getPostForTopic(final int page) {
        Log.e("********","开始请求话题列表");
        // A new client per request; its handler callbacks run on the thread that made the request,
        // here the UI thread, so they update views directly.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId",appid);
        params.put("AuthCode",authcode);
        params.put("IPAddres",ipToLong);
        params.put("OP",mailRel);
        params.put("Keywords",nounList);
        // Ten topics are asked for per page.
        params.put("PageSize",10);//每页条数
        params.put("Page",page);//当前页数
        Log.e("params:","**"+page);
        asyncHttpClient.post(NetContants.PHONE_SearchTopicList_URL,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response=new String(responseBody);
                Log.e("*******topic,response:",response);
                // Only load-more requests set the flag, so only they clear it.
                if (page!=1) isLoadingMore=false;
                // This branches on the requested page. Page 1 replaces the list, and a later page
                // is appended only while it is still the page that pageNum expects.
                if (page==1) {
                    parseJsonRawofTopic(response);
                }else if (page==pageNum) {
                    parseJsonRawMoreInfos(response);
                }
                // Stopped for every response, whether or not it was used.
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("err2**","**"+statusCode);
                if (page!=1) isLoadingMore=false;
                // Steps back only if no refresh has reset pageNum meanwhile: page 3 failing at
                // pageNum 3 leaves 2, so the next loodmore asks for page 3 again.
                if (page!=1 && page==pageNum) {
                    pageNum=page-1;
                }
                mSwipeRefreshWidget.setRefreshing(false);
                // A failure of any request, load-more included, brings up the alert panel with its
                // retry button.
                btn_surface_alert.setVisibility(View.VISIBLE);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        });
    }

    //第一页话题数据的解析
    private void parseJsonRawofTopic(String response){
        try{
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            // maxpage is read before the code is checked. If it is missing or not numeric, the
            // whole response is dropped by the catch, which shows the error panel.
            maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
            // With a single page the footer shows the end-of-list text straight away.
            if (maxpage == 1) {
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            }
            // 解析code的值
            int messagecode = (int) mapObj.get("code");
            if (messagecode == 0) {
                /** 加载话题信息 **/
                try {
                    // Cleared before the data is parsed, so a refresh never keeps rows from
                    // earlier pages.
                    resoultOfTargetRel.clear();
                    List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
                    if (data.size()!=0) {
                        resoultOfTargetRel.addAll(data);
                        searchadapter.notifyDataSetChanged();
                        // The layout animation plays on the next layout pass of the list rows.
                        list_target.setLayoutAnimation(controller);
                        footView.setVisibility(View.VISIBLE);
                        layout_surface_view_alert.setVisibility(View.GONE);
                    }else {
                        // An empty first page shows a no-content panel with the retry button
                        // hidden.
                        searchadapter.notifyDataSetChanged();
                        text_surface_alert_1.setText("暂无话题");
                        text_surface_alert_1.setTextColor(0xff7f7f7f);
                        text_surface_alert_2.setVisibility(View.GONE);
                        btn_surface_alert.setVisibility(View.GONE);
                        image_surface_alert.setImageResource(R.drawable.nocontent);
                        layout_surface_view_alert.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e("**", "err2:" + e.getMessage());
                }
            } else {

                // A non-zero code from the server gets the same error panel as a failed request.
                btn_surface_alert.setVisibility(View.VISIBLE);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            Log.e("**", "err2:" + e.getMessage());
            text_surface_alert_1.setText(R.string.net_text_alert_1_2);
            text_surface_alert_1.setTextColor(0xff7f7f7f);
            text_surface_alert_2.setVisibility(View.GONE);
            btn_surface_alert.setVisibility(View.VISIBLE);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    //后续数据的获取
    private void parseJsonRawMoreInfos(String cachRaeString){
        try {
            Map<String, Object> mapObj1 = JsonUtils.getMapObj(cachRaeString);
            // Same Integer cast rule as on page 1; a mismatch lands in the catch.
            int messagecode = (int) mapObj1.get("code");
            if (messagecode == 0){
                List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj1.get("data").toString());
                // Appended after the current rows; pages are not checked for overlap.
                resoultOfTargetRel.addAll(data1);
                searchadapter.notifyDataSetChanged();
                // Hidden after each appended page; the scroll listener shows it again at the
                // bottom.
                footView.setVisibility(View.GONE);
            }else {
                // Undoes the advance made in loodmore so the same page is requested next time.
                pageNum--;
                Toast.makeText(MyApplication.applicationContext,R.string.toast_http_3,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            pageNum--;
            Log.e("*****e1:", e.toString());
        }
    }

    //处理句子
    private void spliteContent(String content){
        nounList.clear();
        // When StringUtils.isEmpty reports the content empty, nounList stays empty and requests
        // carry an empty keyword list.
        if (!StringUtils.isEmpty(content)){
            String noun = content;
            Log.e("**","**noun:"+noun);
            // Splits on ASCII or full-width commas or runs of whitespace. For "a, b" the comma and
            // the space are separate matches, giving "a", "", "b"; String.split drops trailing
            // empty strings but keeps inner and leading ones.
            String regex =",|，|\\s+";             //按逗号（中英文）或空白分隔
            String[] strAry=noun.split(regex);
            for (int i=0;i<strAry.length;i++){
                nounList.add(strAry[i]);
            }
        }
    }
}
