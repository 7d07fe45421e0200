/*
 * Shows the signed-in user's collected comments as a paged list with pull-to-refresh and loading
 * at the bottom of the list. onRefresh requests page 1 and loodmore requests the next page; both
 * go through getPost. getPost sends page 1 replies to parseJsonRawofTargetInfos, which replaces
 * the list, and later pages to parseJsonRawMoreInfos, which appends. pageNum, maxpage, isLoading
 * and loadGeneration are shared by these methods so that one request runs at a time and replies
 * from a superseded refresh are dropped. Tapping a row or its comment-count area opens detail or
 * reply screens, and their results are written back into commentdata in onActivityResult.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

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
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ReplayCommentActivity2;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.CollectListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//我的收藏列表

public class CollectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, CollectListAdapter.OnItemViewClickLisenter {

    /**
     * Highest page requested so far. loodmore advances it before sending the request, and failure
     * paths step it back so the next load asks for the same page again.
     */
    private int pageNum = 1;//当前页数
    /**
     * Total page count taken from the last page 1 reply. It starts at 0, so loodmore finds no
     * further pages until a first page has been parsed.
     */
    private int maxpage;
    /**
     * getPost sets this and its callbacks clear it. loodmore returns early while it is true, so
     * repeated scrolling cannot stack several next-page requests.
     */
    private boolean isLoading;//是否有请求进行中
    /**
     * Incremented by every refresh. Each getPost callback compares it with the value it captured
     * and ignores its reply if a newer refresh has started since.
     */
    private int loadGeneration;//刷新批次
    private ImageView image_activity_return;
    private ListView list_activity_target_info;
    private ProgressBar progressbar;
    private TextView text_footview, text_surface_alert_1, text_surface_alert_2;
    private Map<String, Object> mapObj2;
    private View footView;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private CollectListAdapter collectListAdapter;
    /**
     * Backing list shared with collectListAdapter. Rows are JSON maps keyed by server field names
     * such as CommentId, EntryId, Reply and Agree. Its indexes match ListView positions because
     * the list has a footer but no header.
     */
    private List<Map<String, Object>> commentdata = new ArrayList<>();
    private Button btn_surface_alert;
    private ImageView image_surface_alert;
    private LinearLayout layout_surface_view_alert;
    private long ipToLong;
    private String appid, authcode, mailRel;
    private DisplayImageOptions options;//图像加载libs包初始化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);

        // Credentials must be read first, because the refresh that initView posts sends them in
        // getPost.
        getAccountOfUsered();//获取用户信息

        //图像加载libs包初始化
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 加载图片时会在内存中加载缓存
                .cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片缩放方式
                // 设置图片的解码类型
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();


        // The order matters: initListener registers a listener on collectListAdapter, so initData
        // must already have created the adapter.
        initView();
        initData();
        initListener();

    }


    /**
     * 初始化view对象
     */
    @Override
    public void initView() {

        image_activity_return = (ImageView) findViewById(R.id.image_activity_return);
        TextView text_activity_title = (TextView) findViewById(R.id.text_activity_title);
        text_activity_title.setText("收藏列表");
        list_activity_target_info = (ListView) findViewById(R.id.list_activity_target_info);
        // The footer is added to the list, so getCount() includes it; the scroll listener relies
        // on this to detect the end of the list.
        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        list_activity_target_info.addFooterView(footView);
        footView.setVisibility(View.GONE);
        footView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Tapping the footer retries loading the page after pageNum, for example after a
                // failed or offline attempt.
                loodmore(pageNum);
            }
        });
        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);
        //下拉刷新组件
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posted so it runs after layout, when setRefreshing can show the spinner. Because of the
        // post it also runs after initData, so the adapter exists when the first reply arrives.
        mSwipeRefreshWidget.post(new Runnable() {

            @Override
            public void run() {
                // 填写下拉刷新的接口调用
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();

            }
        });

    }

    /**
     * 给view加载数据
     */
    @Override
    public void initData() {

        // The adapter holds the same commentdata list, so changes to that list only appear after
        // notifyDataSetChanged.
        collectListAdapter = new CollectListAdapter(getBaseContext(), commentdata, options);
        list_activity_target_info.setAdapter(collectListAdapter);

    }

    /**
     * 设置事件监听
     */
    @Override
    public void initListener() {

        //返回键
        image_activity_return.setOnClickListener(this);
        btn_surface_alert.setOnClickListener(this);
        //Item点击事件
        list_activity_target_info.setOnItemClickListener(this);
        collectListAdapter.setOnItemViewClickListener(this);

        //滚动条上滑，下滑，停止的监听
        list_activity_target_info.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean upscrollFlag = false;
            // Last firstVisibleItem seen by onScroll; it is used only to log the scroll direction.
            private int lastVisibleItemPosition;
            private int headerHeight = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (upscrollFlag) {
                            //上滑

                        } else {
                            //下滑
                        }
                        // The last visible index equals count - 1 only when the footer is on
                        // screen. For example, 10 rows plus the footer give count 11, so loading
                        // starts when position 10 is visible.
                        if (list_activity_target_info.getLastVisiblePosition() == (list_activity_target_info.getCount() - 1)) {
                            //滑到底部加载数据
                            footView.setVisibility(View.VISIBLE);
                            loodmore(pageNum);
                        } else {
                            footView.setVisibility(View.GONE);
                        }

                        // Pull-to-refresh is enabled only when the first row is at the top, so a
                        // downward drag elsewhere scrolls the list instead of refreshing.
                        if (list_activity_target_info.getFirstVisiblePosition() == 0) {
                            mSwipeRefreshWidget.setEnabled(true);
                        } else {
                            mSwipeRefreshWidget.setEnabled(false);
                        }

                        break;
                    case SCROLL_STATE_FLING:
                        //猛烈动
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        //慢动

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem > lastVisibleItemPosition) {
                    Log.e("dc","上滑");
                } else if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc","下滑");
                }
                lastVisibleItemPosition = firstVisibleItem;

                View sview = list_activity_target_info.getChildAt(0);
                if (sview != null) {
                    // Distance, as a positive number, that the first visible child has scrolled
                    // above the list's top edge.
                    int top = -sview.getTop();
                    // Example: a 400 px first child gives headerHeight 130. Top 50 with
                    // firstVisibleItem 0 disables refresh, top 0 enables it, and top above 130 on
                    // row 0 leaves the current state unchanged.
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

    }


    /**
     * @param v View的id
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.image_activity_return:
                finish();
                break;
            case R.id.btn_surface_alert:
                // The retry button reruns the full refresh, which resets paging to page 1.
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
                break;
        }

    }

    /**
     * @param parent   列表
     * @param view     内容view
     * @param position 子view标签
     * @param id       控件id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getBaseContext(), CommentDetialsActivity.class);
        // The ids are passed as strings. position comes back in the result so onActivityResult can
        // find the row, and request code 506 selects that branch there.
        intent.putExtra("commentId", commentdata.get(position).get("CommentId").toString());
        intent.putExtra("entryId", commentdata.get(position).get("EntryId").toString());
        intent.putExtra("INDEX", 6);
        intent.putExtra("position", position);
        intent.putExtra("isItemview", false);
        startActivityForResult(intent, 506);

    }

    /**
     * @param view
     * @param position 点击事件
     */
    @Override
    public void onItemViewClick(View view, int position) {
        int replyNum;
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.linear_item_comment_num://评论
                // Reply is read through toString, so both a numeric and a string value parse; a
                // non-numeric value throws NumberFormatException.
                replyNum = Integer.valueOf(commentdata.get(position).get("Reply").toString());
                // With replies, the detail screen opens with isItemview true. With none, the reply
                // editor opens under code 706. A negative count opens nothing.
                if (replyNum > 0) {

                    intent.setClass(getBaseContext(), CommentDetialsActivity.class);
                    intent.putExtra("commentId", commentdata.get(position).get("CommentId").toString());
                    intent.putExtra("entryId", commentdata.get(position).get("EntryId").toString());
                    intent.putExtra("INDEX", 6);
                    intent.putExtra("position", position);
                    intent.putExtra("isItemview", true);
                    startActivityForResult(intent, 506);

                } else {
                    if (replyNum == 0) {
                        intent.setClass(getBaseContext(), ReplayCommentActivity2.class);
                        intent.putExtra("INDEX", 6);
                        intent.putExtra("position", position);
                        intent.putExtra("CommentId", commentdata.get(position).get("CommentId").toString());
                        startActivityForResult(intent, 706);
                    }
                }
                break;

        }
    }

    /**
     * Loads the page after pageNum1 if one exists. For example, with maxpage 3 a call from pageNum
     * 1 requests page 2, while a call at pageNum 3 only shows the end-of-list footer text.
     */
    private void loodmore(int pageNum1) {

        Log.e("**pageNum1:", "**" + pageNum1);
        if (isLoading) {
            return;
        }
        if (maxpage > pageNum1) {
            NetManagerUtils netManagerUtils = new NetManagerUtils(getBaseContext());
            if (netManagerUtils.isOpenNetwork()) {
                // The field is advanced before the request; the failure callback and
                // parseJsonRawMoreInfos step it back.
                pageNum = pageNum1 + 1;
                getPost(pageNum);
            } else {
                Toast.makeText(getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
            }
        } else {

            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);

        }

    }

    /**
     * Resets paging and increments loadGeneration so any reply still in flight is ignored.
     * isLoading is cleared so an older load-more cannot block this request. Offline, it stops the
     * spinner and shows the no-network overlay with a retry button.
     */
    @Override
    public void onRefresh() {
        // 填写下拉刷新的接口调用
        pageNum = 1;
        isLoading = false;
        loadGeneration++;

        NetManagerUtils utils = new NetManagerUtils(getBaseContext());

        if (utils.isOpenNetwork()) {
            getPost(pageNum);
        } else {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 506 && resultCode == RESULT_OK) {
            Log.e("qsy", "开始调用");
            String isAgree, Agree, commentnum;
            // The detail screen returns the row position it was given; if the extra is missing,
            // the default is 0.
            int position = data.getIntExtra("position", 0);
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            if (isDelete) {
                // A deleted comment is removed from the local list without reloading the page.
                commentdata.remove(position);
            } else {
                isAgree = data.getStringExtra("isAgree");
                Agree = data.getStringExtra("Agree");
                commentnum = data.getStringExtra("commentnum");
                // The counts come back as strings and are stored as Integer; a missing extra makes
                // Integer.valueOf throw.
                commentdata.get(position).put("isAgree", Integer.valueOf(isAgree));
                commentdata.get(position).put("Agree", Integer.valueOf(Agree));
                commentdata.get(position).put("Reply", Integer.valueOf(commentnum));
            }
            collectListAdapter.notifyDataSetChanged();
        } else if (requestCode == 706 && resultCode == RESULT_OK) {
            Log.e("qsy", "开始调用");
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                // The reply editor is launched only for rows with 0 replies, so a successful reply
                // sets the count to 1.
                String commentNum = "1";

                int position = data.getIntExtra("position", 0);
                commentdata.get(position).put("Reply", Integer.valueOf(commentNum));

                collectListAdapter.notifyDataSetChanged();
            }
        }

    }

    //获取用户信息
    private void getAccountOfUsered() {

        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // If no value is stored, the fixed default is used.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);

    }

    /**
     * 网络请求数据
     *
     * @param pageNum, 首次加载时的参数为1
     */
    private void getPost(final int pageNum) {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        isLoading = true;
        // Captures the current refresh batch so the callbacks can tell whether onRefresh has run
        // since the request was sent.
        final int generation = loadGeneration;

        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("IP", ipToLong);
        // Page and PageSize 10 select the slice of results; type is sent as 2 on every call.
        params.put("type", 2);
        params.put("Page", pageNum);
        params.put("PageSize", 10);

        asyncHttpClient.post(NetContants.PHONE_GetCollectList_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A stale reply is dropped without touching isLoading, which onRefresh has already
                // reset for the newer request.
                if (generation != loadGeneration) {
                    return;
                }
                isLoading = false;
                String str2 = new String(responseBody);
                Log.e("**", "**str2:" + str2);

                // The captured pageNum argument, not the field, decides between replacing and
                // appending, so the choice follows the page that was actually requested.
                if (pageNum == 1) {
                    parseJsonRawofTargetInfos(str2);
                } else {
                    parseJsonRawMoreInfos(str2);
                }
                mSwipeRefreshWidget.setRefreshing(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (generation != loadGeneration) {
                    return;
                }
                isLoading = false;
                // Only later pages roll back; page 1 stays at 1. For example, a failed page 3 sets
                // the field back to 2, so the next loodmore asks for page 3 again.
                if (pageNum != 1) {
                    CollectActivity.this.pageNum = pageNum - 1;
                }

                mSwipeRefreshWidget.setRefreshing(false);
                // The full-screen error overlay is shown for a failure on any page, including a
                // load-more request.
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
     * 解析json数据
     */
    private void parseJsonRawofTargetInfos(final String response) {

        try {
            mapObj2 = JsonUtils.getMapObj(response);
            // maxpage is read before code is checked. With maxpage 1 the footer shows the end text
            // at once, because loodmore will never fetch more pages.
            maxpage = Integer.valueOf(mapObj2.get("maxpage").toString());
            if (maxpage == 1) {
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            }

            // If code is not an Integer, this cast throws and the catch block shows the error
            // overlay.
            int messagecode = (int) mapObj2.get("code");

            if (messagecode == 0) {
                // The list is cleared and redrawn before data is parsed, so if data fails to parse
                // the list is left empty under the error overlay.
                commentdata.clear();
                collectListAdapter.notifyDataSetChanged();
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj2.get("data").toString());

                // An empty page 1 means nothing is collected, so the no-content overlay is shown
                // without a retry button.
                if (data.size() != 0) {
                    commentdata.addAll(data);
                    collectListAdapter.notifyDataSetChanged();
                    footView.setVisibility(View.VISIBLE);
                    layout_surface_view_alert.setVisibility(View.GONE);
                } else {
                    text_surface_alert_1.setText("还没有您感兴趣的内容哦！");
                    text_surface_alert_1.setTextColor(0xff7f7f7f);
                    text_surface_alert_2.setVisibility(View.GONE);
                    btn_surface_alert.setVisibility(View.GONE);
                    image_surface_alert.setImageResource(R.drawable.nocontent);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                }
            } else {
                btn_surface_alert.setVisibility(View.VISIBLE);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);

            }

        }catch (Exception e){
            Log.e("*****e2:",e.toString());
            collectListAdapter.notifyDataSetChanged();
            text_surface_alert_1.setText(R.string.net_text_alert_1_2);
            text_surface_alert_1.setTextColor(0xff7f7f7f);
            text_surface_alert_2.setVisibility(View.GONE);
            btn_surface_alert.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Appends a later page. On a non-zero code or a parse failure it decrements pageNum so the
     * same page is requested next time. On a non-zero code the footer is left as it was; on an
     * exception it is hidden.
     */
    private void parseJsonRawMoreInfos(String cachRaeString) {
        try{
        Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
        int messagecode = (int) mapObj.get("code");
        if (messagecode == 0) {
            List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj.get("data").toString());
            commentdata.addAll(data1);
            collectListAdapter.notifyDataSetChanged();
            // The footer is hidden after a successful append; the scroll listener shows it again
            // when the end of the list is reached.
            footView.setVisibility(View.GONE);
        } else {

            pageNum--;
            Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();

        }
        }catch (Exception e){
            Log.e("*****e3:",e.toString());
            pageNum--;
            footView.setVisibility(View.GONE);
            Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
        }
    }

}
