/*
 * Shows the signed-in user's own comments (评点) in a list with pull-to-refresh and a local search
 * box. onCreate reads the account values from preferences and builds the list with a header (count
 * and search field) and a footer. It then binds the adapter to commentdataRel and posts a first
 * refresh. A refresh checks connectivity and then POSTs to the self-comment endpoint. A code-0
 * response fills commentdata, the full result, and commentdataRel, the rows actually shown. Typing
 * in the search field refills commentdataRel from commentdata by "EntryName", and clearing it
 * restores the full set. Offline, failed, empty and error states all reuse one overlay layout.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.CommentGroupListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 展开用户的评点列表
 */
public class UserCommentGroupActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private ImageView image_activity_alltarget_return;
    private TextView text_activity_alltarget_title;
    private ListView list_activity_alltarget;
    private View head_activity_findfriends_child;
    private LinearLayout linear_activity_friends_search;
    private LinearLayout linear_activity_friends_search_tag;
    private EditText edit_activity_friends_search;
    private TextView text_activity_friends_num;
    private View footView;
    private ProgressBar progressbar;
    private TextView text_footview;
    //无网络加载
    private LinearLayout layout_surface_view_alert;
    private ImageView image_surface_alert;
    private TextView text_surface_alert_1;
    private TextView text_surface_alert_2;
    private Button btn_surface_alert;
    //下拉刷新
    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Header title, read from the launching intent's "title" extra in onCreate.
     */
    private String title;
    /**
     * Only feeds the header count text built in initView, so it reads "您发布过0条评点" until a
     * successful load replaces it with the real size.
     */
    private int follows = 0;

    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;
    /**
     * Latest search text, overwritten on every edit of the search field.
     */
    private String content;
    /**
     * Parsed top-level response object; replaced on each parse and read only inside
     * parseJsonRawofTargetInfos.
     */
    private Map<String, Object> mapObj;
    private NetManagerUtils netManager;

    private CommentGroupListAdapter commentGroupListAdapter;
    /**
     * Complete list from the last successful load; searches always filter from this list, never
     * from the visible one.
     */
    private List<Map<String, Object>> commentdata = new ArrayList<>();
    /**
     * The list the adapter is bound to; it is cleared and refilled in place rather than replaced,
     * so the adapter keeps seeing the same object.
     */
    private List<Map<String, Object>> commentdataRel = new ArrayList<>();
    /**
     * Scratch list for search matches, cleared at the start of each search.
     */
    private List<Map<String, Object>> searchdata = new ArrayList<>();

    /**
     * Order matters: credentials are read before initView, whose posted refresh sends them.
     * initData creates the adapter, and the posted runnable only runs after onCreate returns, so
     * the adapter exists before any response is parsed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alltargets);

        netManager = new NetManagerUtils(MyApplication.applicationContext);

        title = getIntent().getStringExtra("title");
        getAccountOfUsered();
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        //头部
        image_activity_alltarget_return = (ImageView) findViewById(R.id.image_activity_alltarget_return);
        text_activity_alltarget_title = (TextView) findViewById(R.id.text_activity_alltarget_title);
        text_activity_alltarget_title.setText(title);
        //内容
        list_activity_alltarget = (ListView) findViewById(R.id.list_activity_alltarget);
        //头布局
        head_activity_findfriends_child = View.inflate(getBaseContext(), R.layout.head_activity_findfriends_child, null);
        linear_activity_friends_search = (LinearLayout) head_activity_findfriends_child.findViewById(R.id.linear_activity_friends_search);
        linear_activity_friends_search_tag = (LinearLayout) head_activity_findfriends_child.findViewById(R.id.linear_activity_friends_search_tag);
        edit_activity_friends_search = (EditText) head_activity_findfriends_child.findViewById(R.id.edit_activity_friends_search);
        text_activity_friends_num = (TextView) head_activity_findfriends_child.findViewById(R.id.text_activity_friends_num);
        // Adding the header shifts every data row down by one in the ListView's positions, which
        // the item click handler relies on.
        text_activity_friends_num.setText("您发布过" + follows + "条评点");
        list_activity_alltarget.addHeaderView(head_activity_findfriends_child);
        //底布局
        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        list_activity_alltarget.addFooterView(footView);

        // The footer stays hidden until a non-empty load sets its text.
        progressbar.setVisibility(View.GONE);
        text_footview.setVisibility(View.GONE);

        //无网络加载
        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);
        //下拉刷新
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        //设置刷新时动画的颜色
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);

        mSwipeRefreshWidget.setOnRefreshListener(this);

        // Posting defers the spinner and first load until the layout is attached; calling
        // setRefreshing(true) directly in onCreate may not show the spinner. onRefresh is called
        // by hand because setRefreshing does not fire the listener.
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
        // The adapter holds commentdataRel, so every data change below must be followed by
        // notifyDataSetChanged.
        commentGroupListAdapter = new CommentGroupListAdapter(getBaseContext(), commentdataRel);
        list_activity_alltarget.setAdapter(commentGroupListAdapter);

    }

    @Override
    public void initListener() {

        image_activity_alltarget_return.setOnClickListener(this);
        linear_activity_friends_search.setOnClickListener(this);

        list_activity_alltarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header and position size()+1 is the footer, so only 1..size()
                // map to rows at index position-1. With 3 comments, positions 1–3 open details,
                // while 0 and 4 are ignored.
                if (position >= 1 && position <= commentdataRel.size()) {
                    Intent intent = new Intent(getBaseContext(), CommentDetialsActivity2.class);
                    intent.putExtra("commentId", commentdataRel.get(position - 1).get("CommentId").toString());
                    startActivity(intent);
                }

            }
        });

        list_activity_alltarget.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean upscrollFlag = false;
            private int headerHeight = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is toggled from the top child's offset so that a pull gesture
                // only refreshes when the list is truly at its top.
                View sview = list_activity_alltarget.getChildAt(0);
                if (sview != null) {
                    int top = -sview.getTop();
                    // The enable window is the first child's height minus 270 px. For a 500 px
                    // child it is 230 px: top offsets 1–230 with item 0 first disable refresh, 0
                    // enables it, and a first visible item above 0 disables it. Offsets past the
                    // window with item 0 still first match no branch and keep the previous state.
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

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (upscrollFlag) {
                        }

                        if (list_activity_alltarget.getLastVisiblePosition() == list_activity_alltarget.getCount() - 1) {
                        }

                        if (list_activity_alltarget.getFirstVisiblePosition() == 0) {
                        }

                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }
        });

        btn_surface_alert.setOnClickListener(this);
        //监听searchview中文本内容的变化
        edit_activity_friends_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                content = edit_activity_friends_search.getText().toString();
                if (!StringUtils.isEmpty(content)) {
                    getForSearchList(content);
                } else {
                    commentdataRel.clear();
                    commentdataRel.addAll(commentdata);
                    commentGroupListAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_activity_alltarget_return:
                finish();
                break;
            case R.id.linear_activity_friends_search:
                // Swaps the placeholder tag for the real edit field, gives it focus and forces the
                // soft keyboard open.
                linear_activity_friends_search_tag.setVisibility(View.GONE);
                edit_activity_friends_search.setVisibility(View.VISIBLE);
                edit_activity_friends_search.setFocusable(true);
                edit_activity_friends_search.setFocusableInTouchMode(true);
                edit_activity_friends_search.requestFocus();
                edit_activity_friends_search.findFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit_activity_friends_search, InputMethodManager.SHOW_FORCED);
                break;
            // Retry repeats the initial load path: spinner on, then onRefresh, which rechecks the
            // network.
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
        // Only the online path contacts the server; the overlay is hidden only after a code-0
        // parse, so retrying without data keeps it up.
        if (netManager.isOpenNetwork()) {
            //数据获取和填充
            getPost();
        } else {
            // Offline: the spinner stops and the overlay shows the no-network texts with the retry
            // button.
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

    //获取当前用户账号信息---第一步
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // When no value is stored, the fixed default long is sent as IPAddress.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890l);
    }

    //网络数据加载post
    private void getPost() {

        // A new client per refresh; loopj handlers created on the main thread deliver their
        // callbacks there, so the views are updated directly inside them.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        // Account and OP both carry the same stored mailRel value.
        params.put("OP", mailRel);
        params.put("IPAddress", ipToLong);

        asyncHttpClient.post(NetContants.PHONE_SelfCommentGroup_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String str = new String(responseBody);

                Log.e("**", "**str:" + str);
                //------------------------------获取数据并添加到集合中,更新适配器--------------------------------------------------///
                parseJsonRawofTargetInfos(str);
                // The spinner stops after parsing, including when parsing fails, because the
                // parser catches all exceptions itself.
                mSwipeRefreshWidget.setRefreshing(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport or HTTP failure leaves both lists untouched, so any earlier results
                // stay visible under the load-failed overlay.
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
     * Dispatches on the numeric "code" field. A value that is not an Integer, or a missing field,
     * throws and ends in the catch block.
     */
    private void parseJsonRawofTargetInfos(String response) {
        //解析开始---
        Log.e("***1", "开始解析ing" + response);
        try {
            mapObj = JsonUtils.getMapObj(response);
            int messagecode = (int) mapObj.get("code");
            switch (messagecode) {
                case 0://数据获取成功
                    layout_surface_view_alert.setVisibility(View.GONE);
                    // Both lists are emptied before "Commentlist" is parsed, so a parse failure
                    // here leaves the list empty.
                    commentdataRel.clear();
                    commentdata.clear();
                    List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("Commentlist").toString());
                    // With rows, the header shows the real count and the footer shows its end
                    // text. For example, 5 comments give "您发布过5条评点".
                    if (data.size() != 0) {
                        commentdata.addAll(data);
                        commentdataRel.addAll(commentdata);
                        text_activity_friends_num.setText("您发布过" + commentdata.size() + "条评点");
                        commentGroupListAdapter.notifyDataSetChanged();
                        text_footview.setVisibility(View.VISIBLE);
                        text_footview.setText(R.string.toast_http_2);
                    } else {
                        commentGroupListAdapter.notifyDataSetChanged();
                        //无评点数据的提示
                        text_surface_alert_1.setText("暂无评点");
                        text_surface_alert_1.setTextColor(0xff7f7f7f);
                        text_surface_alert_2.setVisibility(View.GONE);
                        btn_surface_alert.setVisibility(View.GONE);
                        image_surface_alert.setImageResource(R.drawable.nocontent);
                        layout_surface_view_alert.setVisibility(View.VISIBLE);
                    }
                    break;
                // Any non-zero code shows the load-failed overlay but keeps the previously loaded
                // rows.
                default:
                    btn_surface_alert.setVisibility(View.VISIBLE);
                    text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                    text_surface_alert_1.setTextColor(0xff7f7f7f);
                    text_surface_alert_2.setVisibility(View.GONE);
                    image_surface_alert.setImageResource(R.drawable.earth);
                    layout_surface_view_alert.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e1) {
            // Parse failures are logged, the list shows whatever state clearing left it in, and
            // the load-failed overlay is shown.
            Log.e("*****e1:", e1.toString());
            commentGroupListAdapter.notifyDataSetChanged();
            text_surface_alert_1.setText(R.string.net_text_alert_1_2);
            text_surface_alert_1.setTextColor(0xff7f7f7f);
            text_surface_alert_2.setVisibility(View.GONE);
            btn_surface_alert.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Case-sensitive substring match on "EntryName" over the full list. Against "苹果手机", "苹果电脑" and
     * "华为", the text "苹果" shows the first two. Typing before a load completes matches nothing.
     */
    private void getForSearchList(String content) {
        commentdataRel.clear();
        searchdata.clear();
        for (int i = 0; i < commentdata.size(); i++) {
            if (commentdata.get(i).get("EntryName").toString().contains(content)) {
                searchdata.add(commentdata.get(i));
            }
        }
        commentdataRel.addAll(searchdata);
        commentGroupListAdapter.notifyDataSetChanged();

    }

}
