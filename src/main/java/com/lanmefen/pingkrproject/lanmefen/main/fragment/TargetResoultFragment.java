/*
 * Shows a paged list of search results for the keyword string passed in the fragment arguments,
 * with a header offering to create that topic and a footer for loading more. onCreateView splits
 * the keyword into nounList, builds the list, and posts a first page-1 request through lazyLoad;
 * pull-to-refresh and the alert button also restart at page 1. Scrolling to the bottom or tapping
 * the footer calls loodmore, which advances pageNum and requests the next page, while
 * isLoadingMore blocks overlapping loads. Page-1 replies go to parseJsonRawofTopic, which replaces
 * the rows and reads maxpage; later pages go to parseJsonRawMoreInfos, which appends. Both fill
 * the shared resoultOfTargetRel list that the adapter displays.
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
import com.lanmefen.pingkrproject.lanmefen.main.activity.MakeTopicActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TargetActivity;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.SearchResultOfTargetAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TargetResoultFragment extends ReBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private String content;//搜索内容
    /**
     * Set once the view is first built and cleared by lazyLoad after it sends its request, so
     * lazyLoad issues at most one initial request per fragment instance.
     */
    private boolean isPrepared = false;
    private ListView list_target;
    private LayoutAnimationController controller;
    /**
     * Cached root view; onCreateView returns it again, so the list, its rows and its header state
     * survive the fragment's view being recreated.
     */
    private View view;
    private TextView text_fragment_resoult_adavice;
    private Button btn_fragment_reoult_maketopic;
    private SearchResultOfTargetAdapter searchadapter;
    /**
     * Result rows, shared with the adapter by reference; replaced on page 1 and appended to on
     * later pages. Item clicks read each row's Id and ProductName keys.
     */
    private List<Map<String, Object>> resoultOfTargetRel = new ArrayList<Map<String, Object>>();
    /**
     * Search terms split from content; the adapter receives the same list, and it is sent as the
     * Keywords parameter.
     */
    private List<String> nounList = new ArrayList<String>();
    /**
     * Last page requested; reset to 1 by onRefresh, raised by loodmore and lowered again when a
     * later-page request or its parse fails.
     */
    private int pageNum = 1;
    /**
     * True while a later-page request is in flight; either callback of that request clears it.
     */
    private boolean isLoadingMore;
    private ProgressBar progressbar;
    private View headview;
    private View footView;
    private TextView text_footview;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LinearLayout layout_surface_view_alert;
    private Button btn_surface_alert;
    private TextView text_surface_alert_1, text_surface_alert_2;
    private ImageView image_surface_alert;
    private NetManagerUtils netManager;
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;
    /**
     * Page count from the last parsed page-1 reply; it stays 0 until then, so loodmore treats the
     * list as complete before the first reply arrives.
     */
    private int maxpage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netManager = new NetManagerUtils(MyApplication.applicationContext);
        // Credentials are read once here, before getPostForTopic builds any request from them.
        getAccountOfUsered();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing view is detached from its old parent, because a View can have only one
        // parent, and returned without re-running setup or requests.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_searchreoult_target, null);
            Bundle bundle = getArguments();
            content = bundle.getString("content");
            Log.e("**********tagcontent", content);
            // Splitting runs before the first request is posted, and that request sends nounList
            // as its keywords.
            spliteContent(content);
            initView();
            initListener();
            initData();
            // Set only after setup; the runnable posted in initView runs after this method
            // returns, so it sees isPrepared true when it calls lazyLoad.
            isPrepared = true;
        }
        return view;
    }

    public void initView() {
        list_target = (ListView) view.findViewById(R.id.list_fragment_result_target);
        //设置listview的布局动画
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim);
        controller = new LayoutAnimationController(animation);
        // A delay of 0.5 starts each item's animation half an animation duration after the
        // previous one; parseJsonRawofTopic applies the controller only once results arrive.
        controller.setDelay(0.5f);
        //向listview中添加headview
        headview = View.inflate(getActivity().getBaseContext(), R.layout.headview_fragment_tagert, null);
        text_fragment_resoult_adavice = (TextView) headview.findViewById(R.id.text_fragment_resoult_adavice);
        text_fragment_resoult_adavice.setText("您可以创建“" + content + "”并成为第一个评客");
        btn_fragment_reoult_maketopic = (Button) headview.findViewById(R.id.btn_fragment_reoult_maketopic);
        // The header is added before initData calls setAdapter. It is removed later if a result's
        // ProductName equals content exactly.
        list_target.addHeaderView(headview);
        //向listview中添加Footview
        footView = View.inflate(getActivity().getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        list_target.addFooterView(footView);
        // The footer stays hidden until a first page is shown or a scroll reaches the end of the
        // list.
        footView.setVisibility(View.GONE);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击footview加载更多
                loodmore(pageNum);
            }
        });

        //没有网络控件初始化
        layout_surface_view_alert = (LinearLayout) view.findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) view.findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) view.findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) view.findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) view.findViewById(R.id.btn_surface_alert);

        // 显示在屏幕中间表示加载列表
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);

        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        //进入界面时,显示加载进度条
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
                //判断是否开启网络
                if (netManager.isOpenNetwork()) {
                    // 执行网络请求
                    lazyLoad();
                } else {
                    mSwipeRefreshWidget.setRefreshing(false);
                    text_surface_alert_1.setText(R.string.net_text_alert_1_1);
                    text_surface_alert_1.setTextColor(0xFF333333);
                    text_surface_alert_2.setText(R.string.net_text_alert_2);
                    text_surface_alert_2.setVisibility(View.VISIBLE);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void initData() {
        // The adapter gets the same list objects, so in-place changes followed by
        // notifyDataSetChanged show up without a new adapter.
        searchadapter = new SearchResultOfTargetAdapter(getActivity().getBaseContext(), resoultOfTargetRel, nounList);
        list_target.setAdapter(searchadapter);
    }

    public void initListener() {
        list_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the header is attached, list positions are one ahead of data indices:
                // position 1 is resoultOfTargetRel[0]; once it is removed they are the same.
                if (position >= 1) {
                    Intent intent = new Intent(getActivity().getBaseContext(), TargetActivity.class);
                    intent.putExtra("topicId", resoultOfTargetRel.get(position - list_target.getHeaderViewsCount()).get("Id").toString());
                    intent.putExtra("topicname", resoultOfTargetRel.get(position - list_target.getHeaderViewsCount()).get("ProductName").toString());
                    startActivity(intent);
                } else if (position == 0 && list_target.getHeaderViewsCount() == 0) {
                    Intent intent = new Intent(getActivity().getBaseContext(), TargetActivity.class);
                    intent.putExtra("topicId", resoultOfTargetRel.get(0).get("Id").toString());
                    intent.putExtra("topicname", resoultOfTargetRel.get(0).get("ProductName").toString());
                    startActivity(intent);
                }
            }
        });
        list_target.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Scroll state is kept inside this listener: the last first-visible position gives the
            // scroll direction, and headerHeight is recomputed on every scroll.
            private int lastVisibleItemPosition;
            private boolean upscrollFlag = false;
            private int headerHeight = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        if (upscrollFlag) {// 控件向上滚动
                        } else {// 控件向下滚动
                        }
                        //判断滚动条滚到最底部
                        if (list_target.getLastVisiblePosition() == (list_target.getCount() - 1)) {
                            //提示加载更多,滚到listview的底部
                            footView.setVisibility(View.VISIBLE);
                            loodmore(pageNum);
                        } else {
                            footView.setVisibility(View.GONE);
                        }
                        if (list_target.getFirstVisiblePosition() == 0) {
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //计算是listview上滚还是下滚
                //firstVisibleItem表示相对于第一个可见的item的其实位置
                if (firstVisibleItem > lastVisibleItemPosition) {
                    Log.e("dc", "列表向下滚动");
                    upscrollFlag = true;
                }
                if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc", "列表向上滚动");
                    upscrollFlag = false;
                }
                lastVisibleItemPosition = firstVisibleItem;
                //判断listview的第一个可视条目的top的值来判断
                View sview = list_target.getChildAt(0);
                //listview有可视条目时,进行如下操作
                if (sview != null) {
                    //这里top=-topViewScrollOffset
                    int top = -sview.getTop();
                    //listview可以滚动的距离为headerHeight,可头布局的高度
                    headerHeight = sview.getHeight() - 270;
                    //根据滚动的高度来设置刷新的可用性
                    if (top > 0 && top <= headerHeight && firstVisibleItem == 0) {
                        mSwipeRefreshWidget.setEnabled(false);
                    } else if (top == 0) {
                        mSwipeRefreshWidget.setEnabled(true);
                    } else if (firstVisibleItem > 0) { //控件可见item不止一个时
                        mSwipeRefreshWidget.setEnabled(false);
                    }
                }
            }
        });
        btn_fragment_reoult_maketopic.setOnClickListener(this);
        btn_surface_alert.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fragment_reoult_maketopic:
                //创建话题，并跳转至创建话题界面
                Intent intent = new Intent(getActivity().getBaseContext(), MakeTopicActivity.class);
                intent.putExtra("topicName", content);
                // The activity, not this fragment, starts the request, so the result for code 301
                // goes to the hosting activity's onActivityResult.
                getActivity().startActivityForResult(intent, 301);
                break;
            case R.id.btn_surface_alert:
                mSwipeRefreshWidget.setRefreshing(true);
                // The alert button repeats a pull-to-refresh: page 1 is requested again, or the
                // offline alert is shown again.
                onRefresh();//再一次刷新加载
                break;
        }
    }

    @Override
    protected void lazyLoad() {
        // Returns without a request unless the view is prepared and the base class's isVisible is
        // true. After one request isPrepared stays false, so later loads come only from onRefresh
        // or loodmore.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            Log.e("*********", "调用一次lazyLoad");
            // 执行网络请求
            // 填充各控件的数据
            getPostForTopic(1);
            isPrepared = false;
        }
    }

    @Override
    public void onRefresh() {
        // Reset before the request, so a later-page reply still in flight no longer matches
        // pageNum and onSuccess drops it.
        pageNum = 1;
        //判断是否开启网络
        if (netManager.isOpenNetwork()) {
            // 执行网络请求
            // 填充各控件的数据
            getPostForTopic(1);
        } else {
            mSwipeRefreshWidget.setRefreshing(false);
            text_surface_alert_1.setText(R.string.net_text_alert_1_1);
            text_surface_alert_1.setTextColor(0xFF333333);
            text_surface_alert_2.setText(R.string.net_text_alert_2);
            text_surface_alert_2.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter hides the field; both callers pass the current pageNum. Example: with maxpage
     * 3 and pageNum 1, calls request page 2, then page 3, and then show the end text instead of
     * requesting.
     */
    private void loodmore(int pageNum) {
        Log.e("**pageNum:", "**" + pageNum);
        // Ignores repeated triggers from scroll stops or footer taps while a page is still
        // loading.
        if (isLoadingMore) {
            return;
        }
        if (maxpage > pageNum) {//还有更多数据
            if (netManager.isOpenNetwork()) {
                // pageNum is advanced when the request is sent and stepped back if it fails.
                isLoadingMore = true;
                this.pageNum = pageNum + 1;
                getPostForTopic(this.pageNum);
            } else {
                Toast.makeText(getActivity().getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Also reached before any page-1 reply sets maxpage, because 0 is never greater than
            // pageNum.
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }
    }

    /**
     * 得到已登录用户的信息
     */
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(MyApplication.applicationContext, "appid");
        authcode = PreferencesUtils.getString(MyApplication.applicationContext, "authcode");
        mailRel = PreferencesUtils.getString(MyApplication.applicationContext, "mailRel");
        // A fixed default is used when no value has been stored under this key.
        ipToLong = PreferencesUtils.getLong(MyApplication.applicationContext, "ipToLong", 3232235890L);
    }

    /**
     * 网络请求话题列表数据
     */
    private void getPostForTopic(final int page) {
        Log.e("********", "开始请求话题列表");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("IPAddres", ipToLong);
        params.put("OP", mailRel);
        //加入参数
        params.put("Keywords", nounList);
        // The page size is fixed at 10; paging stops on the server's maxpage, not on a short page.
        params.put("PageSize", 10);
        params.put("Page", page);
        Log.e("params:", "**" + params.toString());
        client.post(NetContants.PHONE_Search_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform's default charset.
                String response = new String(responseBody);
                Log.e("*******response", response);
                // Cleared before parsing, so any later-page reply, even one that is dropped,
                // unblocks loodmore.
                if (page > 1) isLoadingMore = false;
                // The page argument decides how the reply is parsed; a later-page reply that no
                // longer matches pageNum, e.g. after a refresh, is dropped.
                if (page == 1)
                    parseJsonRawofTopic(response);//解析第一次加载的数据
                else if (page == pageNum)
                    parseJsonRawMoreInfos(response);//解析加载更多的数据
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("err2**", "**" + statusCode);
                if (page > 1) isLoadingMore = false;
                // Steps back only if no refresh has reset pageNum in the meantime. Example: a
                // failed page-3 request moves pageNum from 3 to 2, so the next load-more asks for
                // page 3 again.
                if (page > 1 && page == pageNum) pageNum = page - 1;
                mSwipeRefreshWidget.setRefreshing(false);
                // Any failure, including one on a later page, shows the alert with the error text
                // and hides its second line.
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xFF7F7F7F);
                text_surface_alert_2.setVisibility(View.GONE);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 解析话题列表的第一次加载的数据
     *
     * @param response
     */
    @SuppressWarnings("static-access")
    private void parseJsonRawofTopic(String response) {
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            //提取maxpage的值
            maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
            if (maxpage == 1) {
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            }
            // The cast expects JsonUtils to give an Integer; any other type throws and the outer
            // catch handles it.
            int messagecode = (Integer) mapObj.get("code");
            if (messagecode == 0) {
                try {
                    // Old rows are cleared and the adapter notified before data is parsed, so if
                    // parsing data fails the list is left empty.
                    resoultOfTargetRel.clear();
                    searchadapter.notifyDataSetChanged();
                    List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
                    if (data.size() != 0) {//有搜索结果返回
                        //获取List的值，便于判断是否显示headview
                        for (Map map : data) {
                            String n = map.get("ProductName").toString();
                            if (n.equals(content)) {//不显示headview
                                list_target.removeHeaderView(headview);
                                list_target.setHeaderDividersEnabled(true);
                                break;
                            }
                        }
                        // Rows are added only after the header decision, so the click offsets in
                        // initListener match the list that is shown.
                        resoultOfTargetRel.addAll(data);
                        //放入适配器
                        searchadapter.notifyDataSetChanged();
                        list_target.setLayoutAnimation(controller);
                        footView.setVisibility(View.VISIBLE);
                        layout_surface_view_alert.setVisibility(View.GONE);
                    } else {
                        text_surface_alert_1.setText("暂无条目");
                        text_surface_alert_1.setTextColor(0xFF7F7F7F);
                        text_surface_alert_2.setVisibility(View.GONE);
                        btn_surface_alert.setVisibility(View.GONE);
                        image_surface_alert.setImageResource(R.drawable.nocontent);
                        layout_surface_view_alert.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("**", "err2:" + e.getMessage());
                }
            } else {
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xFF7F7F7F);
                text_surface_alert_2.setVisibility(View.GONE);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e("**", "err2:" + e.getMessage());
        }
    }

    /**
     * 解析Json数据
     */
    private void parseJsonRawMoreInfos(String cachRaeString) {
        try {
            Map<String, Object> mapObj1 = JsonUtils.getMapObj(cachRaeString);
            int messagecode = (Integer) mapObj1.get("code");
            if (messagecode == 0) {
                List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj1.get("data").toString());
                // Appended after the existing rows, so page n's items follow page n-1's and list
                // positions of earlier rows do not move.
                resoultOfTargetRel.addAll(data1);
                //放入适配器
                searchadapter.notifyDataSetChanged();
                footView.setVisibility(View.GONE);
            } else {
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Steps pageNum back so the next loodmore requests the same page again; e.g. a bad
            // page-3 reply leaves pageNum at 2.
            pageNum--;
            Log.e("*****e1:", e.toString());
        }
    }

    /**
     * 将词条分解添加到noun list中
     */
    private void spliteContent(String content) {
        nounList.clear();
        // When StringUtils.isEmpty reports the content empty, nounList stays empty after the clear
        // above.
        if (!StringUtils.isEmpty(content)) {
            String noun = content;
            Log.e("**", "**noun:" + noun);
            // Separators are an ASCII comma, a full-width comma, or any run of whitespace; "a，b
            // c" gives [a, b, c].
            String regex = ",|，|\\s+";
            // A separator at the very start gives an empty first term; trailing separators give
            // none, because String.split drops trailing empty strings.
            String[] strAry = noun.split(regex);
            for (int i = 0; i < strAry.length; i++) {
                nounList.add(strAry[i]);
            }
        }
    }
}
