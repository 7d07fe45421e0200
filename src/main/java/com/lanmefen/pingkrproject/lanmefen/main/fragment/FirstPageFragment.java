/*
 * Shows a feed of comments in a pull-to-refresh list, fetched from the server ten per page, with
 * the first page cached for offline use. The first load happens in a posted call to lazyLoad,
 * which calls getPost(1) or, when offline, parses the cached JSON. getPost passes page 1 to
 * parseJsonRawofTargetInfos, which replaces the rows and reads maxpage, and passes later pages to
 * parseJsonRawMoreInfos, which appends them. commentdata is shared by the adapter, both parsers
 * and the click handlers, whose positions index straight into it. Swipe, header double tap, retry
 * button, local broadcast and a find-friends result all reload through onRefresh. Row clicks open
 * detail or reply screens for a result, and onActivityResult patches the affected row.
 */
package com.lanmefen.pingkrproject.lanmefen.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.base.ReBaseFragment;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.FindFriendsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ReplayCommentActivity2;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.FirstpageListAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.popwindow.CustomOperationPopWindow;
import com.lanmefen.pingkrproject.lanmefen.main.popwindow.TypeSelect;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//首页Fragment
public class FirstPageFragment extends ReBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, FirstpageListAdapter.OnItemViewClickLisenter {
    /**
     * Checked before every fetch; when there is no network, refreshes only stop the spinner, and
     * only lazyLoad falls back to the cached first page.
     */
    private NetManagerUtils netManager;
    /**
     * Feed rows, one map per comment with keys such as CommentId, EntryId, Reply, Agree and
     * isAgree; since only a footer is added to the ListView, list positions match indices here.
     */
    private List<Map<String, Object>> commentdata = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RelativeLayout relate_fragment_head;
    private ImageView image_fragment_friend;
    private ProgressBar progressbar;
    private TextView text_footview;
    private ListView list_fragment_shouye;
    private TextView text_fragment_logo;
    private FirstpageListAdapter firstpageListAdapter;
    private View view;
    private DisplayImageOptions options;
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;
    private Map<String, Object> mapObj;
    private View footView;
    /**
     * Set once the first network fetch starts in lazyLoad, so later lazyLoad calls do not fetch
     * again; reloads go through onRefresh instead.
     */
    private boolean isloaded = false;
    /**
     * Page count taken from the first page's maxpage field; loodmore fetches another page only
     * while this exceeds pageNum.
     */
    private int maxpage;
    /**
     * Last page requested; reset to 1 by onRefresh and advanced by loodmore before its request is
     * sent.
     */
    private int pageNum = 1;
    private ImageView image_surface_alert;
    private TextView text_surface_alert_1;
    private TextView text_surface_alert_2;
    private Button btn_surface_alert;
    private LinearLayout layout_surface_view_alert;
    /**
     * True only between inflating the view and the end of the first lazyLoad, which makes lazyLoad
     * run its body once per inflated view.
     */
    private boolean isPrepared;
    /**
     * Footer text as inflated, kept so onRefresh can restore it after loodmore swapped in the
     * end-of-list string.
     */
    private CharSequence footviewText;
    private BroadcastReceiver mItemViewListClickReceiver;


    /**
     * getPost takes its credentials from shared preferences, read once in onCreate, so values
     * saved later are not seen until the fragment is recreated; ipToLong falls back to a fixed
     * default when the key is absent.
     */
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(MyApplication.applicationContext, "appid");
        authcode = PreferencesUtils.getString(MyApplication.applicationContext, "authcode");
        mailRel = PreferencesUtils.getString(MyApplication.applicationContext, "mailRel");
        ipToLong = PreferencesUtils.getLong(MyApplication.applicationContext, "ipToLong", 3232235890L);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options shared by all rows: images cached in memory and on disk, scaled exactly and
        // decoded as RGB_565, which uses two bytes per pixel instead of four.
        netManager = new NetManagerUtils(MyApplication.applicationContext);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        //读取账户信息
        getAccountOfUsered();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; on reuse it is first removed from its
        // old parent, since a view that still has a parent cannot be attached again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_firstpage, null);
            // initView must run first: initData and initListener use the views found there, and
            // initListener also needs the adapter built in initData.
            initView();
            initData();
            initListener();
            // Set after initView has posted lazyLoad; the posted task runs only after this method
            // returns, so it sees the flag as true.
            isPrepared = true;//标示变量
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check inside initBroadcastListener keeps this to one receiver, which onDestroy
        // removes.
        initBroadcastListener();
    }

    //初始化布局
    public void initView() {
        relate_fragment_head = (RelativeLayout) view.findViewById(R.id.relate_fragment_head);
        list_fragment_shouye = (ListView) view.findViewById(R.id.fragment_list);
        text_fragment_logo = (TextView) view.findViewById(R.id.text_fragment_logo);
        image_fragment_friend = (ImageView) view.findViewById(R.id.image_fragment_friend);


        // Runs for i = 1 to 6, giving six levels labelled 1 to 6 for the pop window.
        for (int i = 1; i < 7; i++) {
            TypeSelect typeSelect = new TypeSelect();
            typeSelect.setFriendLevel("好友互联等级" + i);
            operationTypeSelectlist.add(typeSelect);
        }

        customOperationPopWindow = new CustomOperationPopWindow(getActivity(), operationTypeSelectlist);

        // Picking an entry only shows a toast with its position and label.
        customOperationPopWindow.setOnItemMyListener(new CustomOperationPopWindow.OnItemListener() {
            @Override
            public void OnItemListener(int position, TypeSelect data) {
                Toast.makeText(getActivity().getBaseContext(), position + "  " + data.getFriendLevel(), Toast.LENGTH_SHORT).show();
            }
        });

        //设置底部上拉加载试图
        footView = View.inflate(getActivity().getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        footviewText = text_footview.getText();


        // The footer is added before initData sets the adapter, which older ListView versions
        // require, and it stays hidden until a scroll reaches the bottom.
        list_fragment_shouye.addFooterView(footView);
        footView.setVisibility(View.GONE);
        // Tapping the footer asks for the page after pageNum, the same as stopping a scroll at the
        // bottom.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loodmore(pageNum);

            }
        });

        //无内容或加载失败时的提示界面
        layout_surface_view_alert = (LinearLayout) view.findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) view.findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) view.findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) view.findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) view.findViewById(R.id.btn_surface_alert);
        // Retry from the alert view shows the spinner, then reloads from page 1;
        // mSwipeRefreshWidget is assigned below, before any click can arrive.
        btn_surface_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
            }
        });

        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(FirstPageFragment.this);
        // Posted so that the spinner is set once the widget is ready; lazyLoad then does the first
        // load.
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
                lazyLoad();
            }
        });

    }
    //初始化数据
    public void initData() {
        // The adapter is built over commentdata, so every change to that list below is followed by
        // notifyDataSetChanged.
        firstpageListAdapter = new FirstpageListAdapter(getActivity().getBaseContext(), commentdata,options);
        list_fragment_shouye.setAdapter(firstpageListAdapter);
    }

    /**
     * Lets an empty first page open the find-friends screen only once per fragment instance.
     */
    private boolean isJunptofindfriends = true;

    //初始化监听事件
    public void initListener() {

        image_fragment_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入好友发现页面
                Intent intent = new Intent(getActivity().getBaseContext(), FindFriendsActivity.class);
                // Request code 901; a RESULT_OK return triggers a full refresh in
                // onActivityResult.
                startActivityForResult(intent, 901);
            }
        });

        // Touches on the head go to onTouch, which detects a double tap.
        relate_fragment_head.setOnTouchListener(this);

        list_fragment_shouye.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItemPosition;
            private boolean upscrollFlag = false;
            private int headerHeight = 0;

            //当ListView的滑动的状态改变的时候调用
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    //当停止滑动的时候
                    case SCROLL_STATE_IDLE:
                        if (upscrollFlag) {
                        }
                        //判断是否已经到达底部
                        if (list_fragment_shouye.getLastVisiblePosition() == list_fragment_shouye.getCount() - 1) {
                            footView.setVisibility(View.VISIBLE);
                            loodmore(pageNum);

                        } else {
                            footView.setVisibility(View.GONE);
                        }
                        //判断是否到达顶部
                        if (list_fragment_shouye.getFirstVisiblePosition() == 0) {

                        }
                        break;

                    default:
                        break;
                }
            }


            //当ListView的第一个Item和最后一个Item改变的时候就会调用该方法 firstVisibleItem listView第一个可见项的位置
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The scroll direction is found by comparing with the previous first visible
                // position, which is then stored for the next call; it is only logged.
                if (firstVisibleItem > lastVisibleItemPosition) {
                    Log.e("dc", "上滑");
                }
                if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc", "下滑");
                }
                lastVisibleItemPosition = firstVisibleItem;

                //仅在列表位于顶部时允许下拉刷新
                View sview = list_fragment_shouye.getChildAt(0);
                if (sview != null) {
                    int top = -sview.getTop();
                    headerHeight = sview.getHeight() - 270;
                    if (top > 0 && top <= headerHeight&&firstVisibleItem==0) {
                        mSwipeRefreshWidget.setEnabled(false);
                    }else if(top ==0){
                        mSwipeRefreshWidget.setEnabled(true);
                    }else if(firstVisibleItem>0){
                        mSwipeRefreshWidget.setEnabled(false);
                    }
                }



            }

        });

        list_fragment_shouye.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.e("************",commentdata.get(position).toString());
                Intent intent = new Intent(getActivity().getBaseContext(), CommentDetialsActivity.class);
                // Both ids are read with toString, so a row without CommentId or EntryId throws
                // here.
                intent.putExtra("commentId", commentdata.get(position).get("CommentId").toString());
                intent.putExtra("entryId", commentdata.get(position).get("EntryId").toString());
                intent.putExtra("INDEX",0);
                intent.putExtra("position", position);
                intent.putExtra("isItemview", false);
                // Request code 501; the detail screen returns the position plus either changed
                // counts or a delete flag.
                startActivityForResult(intent, 501);
            }
        });


        // Clicks on a view inside a row go to onItemViewClick.
        firstpageListAdapter.setOnItemViewClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 501 && resultCode == Activity.RESULT_OK) {
            // The returned position indexes commentdata directly and must still be in range for
            // it.
            int position = data.getIntExtra("position", 0);
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            if (isDelete) {
                commentdata.remove(position);
            } else {
                String isAgree = data.getStringExtra("isAgree");
                String Agree = data.getStringExtra("Agree");
                String commentnum = data.getStringExtra("commentnum");
                // The counts come back as strings parsed with Integer.valueOf, so a missing or
                // non-numeric extra throws NumberFormatException.
                commentdata.get(position).put("isAgree", Integer.valueOf(isAgree));
                commentdata.get(position).put("Agree", Integer.valueOf(Agree));
                commentdata.get(position).put("Reply", Integer.valueOf(commentnum));

            }

            firstpageListAdapter.notifyDataSetChanged();

        } else if (requestCode == 701 && resultCode == Activity.RESULT_OK) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                int position = data.getIntExtra("position", 0);
                // After a successful first reply, Reply becomes 1, so the next tap on this row's
                // view opens the detail screen instead of the reply screen.
                commentdata.get(position).put("Reply", Integer.valueOf("1"));
                firstpageListAdapter.notifyDataSetChanged();

            }


        } else if (requestCode == 901 && resultCode == Activity.RESULT_OK) {


            // Returning from find-friends with RESULT_OK reloads from page 1.
            mSwipeRefreshWidget.setRefreshing(true);
            onRefresh();
        }


    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class; both flags must be set, so a call before inflation
        // or while hidden does nothing.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Raw JSON of the last successful first page, written by getPost.
        String cachRaeString = PreferencesUtils.getString(MyApplication.applicationContext, "SHOUYE_CACHE");

        if (netManager.isOpenNetwork()) {
            if(!isloaded){
                getPost(1);
                isloaded=true;
            }


        } else {
            mSwipeRefreshWidget.setRefreshing(false);
            Toast.makeText(MyApplication.applicationContext, R.string.toast_http_1, Toast.LENGTH_SHORT).show();
            // When offline with a cached first page, that page is parsed as if it had just been
            // fetched, including its maxpage.
            if (!StringUtils.isBlank(cachRaeString))
                parseJsonRawofTargetInfos(cachRaeString);



        }
        // Cleared on every path past the guard, online or offline, so later calls return early
        // until the view is inflated again.
        isPrepared = false;
    }

    private void loodmore(int pageNum) {
        Log.e("**pageNum:","**"+pageNum);
        // Example with maxpage 3: pageNum 1 fetches page 2, pageNum 2 fetches page 3, and pageNum
        // 3 shows the end-of-list text instead. this.pageNum is advanced before the request, so it
        // holds the new page even if that request fails.
        if (maxpage > pageNum) {
            if (netManager.isOpenNetwork()) {
                this.pageNum = (pageNum + 1);
                getPost(this.pageNum);

            } else {
                // When offline, only the spinner is stopped; pageNum is unchanged and the footer
                // keeps its loading look.
                mSwipeRefreshWidget.setRefreshing(false);

            }

        } else {
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }


    }

    @Override
    public void onRefresh() {
        // Reset even when offline, so after an offline refresh the next loodmore asks for page 2.
        pageNum = 1;
        if (netManager.isOpenNetwork()) {
            // Restores the footer's loading look, which loodmore may have replaced with the
            // end-of-list text.
            progressbar.setVisibility(View.VISIBLE);
            text_footview.setText(footviewText);
            getPost(1);
        } else {
            mSwipeRefreshWidget.setRefreshing(false);
            Toast.makeText(MyApplication.applicationContext, R.string.toast_http_1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Double-tap state for onTouch: when the current series of taps began, when its second tap
     * came, and how many taps it holds.
     */
    private long firstClick;
    private long lastClick;
    private int count;

    //双击头部刷新并回到顶部
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tap more than 300 ms after the first tap of a series starts a new series.
                // Example: taps at 1000 and 1200 ms give count 2 with a 200 ms gap, so the list
                // reloads; a tap at 1250 makes count 3 and does nothing; a tap at 1400 resets the
                // count and starts over.
                if (firstClick != 0 && System.currentTimeMillis() - firstClick > 300) {
                    count = 0;
                }
                count++;
                if (count == 1) {
                    firstClick = System.currentTimeMillis();
                } else if (count == 2) {
                    lastClick = System.currentTimeMillis();
                    if (lastClick - firstClick < 300) {

                        // Posted so the spinner, reload and scroll run on the UI thread after this
                        // touch is handled.
                        mSwipeRefreshWidget.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshWidget.setRefreshing(true);
                                onRefresh();

                                list_fragment_shouye.smoothScrollToPosition(0, 0);
                            }
                        });


                    }
                }
                break;

        }
        // Returning true consumes every touch on the head, so each tap's ACTION_DOWN reaches this
        // method.
        return true;
    }


    @Override
    public void onItemViewClick(View view, int position) {

        // Reply is read with toString and parsed, so a row without it throws; a negative count
        // matches neither branch and nothing opens.
        int replyNum = Integer.valueOf(commentdata.get(position).get("Reply").toString());
        Intent intent = new Intent();
        if (replyNum > 0) {
            intent.setClass(getActivity().getBaseContext(), CommentDetialsActivity.class);
            intent.putExtra("commentId", commentdata.get(position).get("CommentId").toString());
            intent.putExtra("entryId", commentdata.get(position).get("EntryId").toString());
            intent.putExtra("INDEX", 0);
            intent.putExtra("position", position);
            intent.putExtra("isItemview", true);
            // Same extras as a row click except that isItemview is true; the result returns under
            // request code 501.
            startActivityForResult(intent, 501);
        } else if (replyNum == 0) {
            intent.setClass(getActivity().getBaseContext(), ReplayCommentActivity2.class);
            intent.putExtra("INDEX", 0);
            intent.putExtra("position", position);
            // The reply screen receives the id under CommentId rather than the commentId used for
            // the detail screen; its result returns under 701.
            intent.putExtra("CommentId", commentdata.get(position).get("CommentId").toString());
            startActivityForResult(intent, 701);
        }
    }


    //注册刷新首页的本地广播
    private void initBroadcastListener() {
        // Stops a second call from registering a second receiver.
        if (mItemViewListClickReceiver != null) {
            return;
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with this action reloads from page 1 and scrolls to the top; the
                // work is posted to the widget so it runs on the UI thread.
                mSwipeRefreshWidget.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshWidget.setRefreshing(true);
                        onRefresh();
                        list_fragment_shouye.smoothScrollToPosition(0, 0);
                    }
                });


            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered and set to null so that a later initBroadcastListener call can register
        // again.
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
    }

    //得到服务端评论首页信息
    private void getPost(final int pageNum) {

        // A new client is made for each request; the page size is fixed at 10.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("Page", pageNum);
        params.put("PageSize", 10);


        Log.e("params:", "**Page:" + pageNum);

        asyncHttpClient.post(NetContants.PHONE_ShouYe_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // Decoded with the platform's default charset.
                String str1 = new String(bytes);
                Log.e("**", "**str1:" + str1);

                // Only page 1 replaces the list and overwrites the offline cache; later pages are
                // appended and never cached.
                if (pageNum == 1) {
                    PreferencesUtils.putString(MyApplication.applicationContext, "SHOUYE_CACHE", str1);
                    parseJsonRawofTargetInfos(str1);

                } else {
                    parseJsonRawMoreInfos(str1);
                }
                // The spinner is stopped after parsing, whichever page arrived.
                mSwipeRefreshWidget.setRefreshing(false);



            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mSwipeRefreshWidget.setRefreshing(false);
                mSwipeRefreshWidget.setRefreshing(false);
                // A failed request shows the network alert but leaves commentdata and the footer
                // as they were.
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7F7F7F);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);

            }
        });


    }


    private void parseJsonRawofTargetInfos(String cachRaeString) {
        try {
            // The shared list is emptied and the adapter notified before parsing. Any exception
            // after this point leaves it empty.
            commentdata.clear();
            firstpageListAdapter.notifyDataSetChanged();
            mapObj = JsonUtils.getMapObj(cachRaeString);
            // maxpage is read before code is checked, so a response without maxpage goes to the
            // catch even when code is 0.
            maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
            // With only one page, the footer shows the end-of-list text at once.
            if (maxpage == 1) {
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            }
            // The cast requires code to be parsed as an Integer. Any other type throws, and the
            // catch below shows the error view.
            int messagecode = (int) mapObj.get("code");
            Log.e("***", "**messagecode:" + messagecode);
            if (messagecode == 0) {

                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
                // An empty data list shows the no-content view and hides the retry button; only
                // the first time does it also open find-friends with request code 901.
                if (data.size() != 0) {
                    layout_surface_view_alert.setVisibility(View.GONE);
                    commentdata.addAll(data);
                    firstpageListAdapter.notifyDataSetChanged();
                } else {
                    text_surface_alert_1.setText(R.string.net_text_alert_1_3);
                    text_surface_alert_1.setTextColor(0xff7F7F7F);
                    text_surface_alert_2.setVisibility(View.GONE);
                    btn_surface_alert.setVisibility(View.GONE);

                    image_surface_alert.setImageResource(R.drawable.nocontent);

                    layout_surface_view_alert.setVisibility(View.VISIBLE);

                    if (isJunptofindfriends) {
                        Intent intent = new Intent(getActivity().getBaseContext(), FindFriendsActivity.class);
                        startActivityForResult(intent, 901);
                        isJunptofindfriends = false;
                    }

                }


            } else {
                // A non-zero code shows the network alert over the now empty list.
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7F7F7F);
                text_surface_alert_2.setVisibility(View.GONE);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e("*****e1:", e.toString());
            text_surface_alert_1.setText(R.string.net_text_alert_1_2);
            text_surface_alert_1.setTextColor(0xff7F7F7F);
            text_surface_alert_2.setVisibility(View.GONE);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses a later page: on code 0 it hides the footer and appends the rows. maxpage is not read
     * again, so loodmore keeps using the count from the first page.
     */
    private void parseJsonRawMoreInfos(String cachRaeString) {

        try {
            Map<String, Object> mapObj1 = JsonUtils.getMapObj(cachRaeString);
            // Same Integer cast as for the first page; any failure here is only logged, no alert
            // is shown, and the footer stays as it was.
            int messagecode = (int) mapObj1.get("code");
            if (messagecode == 0) {

                List<Map<String, Object>> date1 = JsonUtils.getListMap(mapObj1.get("data").toString());
                footView.setVisibility(View.GONE);
                commentdata.addAll(date1);
                firstpageListAdapter.notifyDataSetChanged();

            } else {
                // A non-zero code only shows a toast; the rows already shown remain.
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("*****e1:", e.toString());
        }

    }


    /**
     * The pop window and its six levels are built in initView.
     */
    private CustomOperationPopWindow customOperationPopWindow;
    private List<TypeSelect> operationTypeSelectlist = new ArrayList<>();
}
