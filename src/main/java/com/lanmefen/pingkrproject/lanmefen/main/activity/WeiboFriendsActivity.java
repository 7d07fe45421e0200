/*
 * Shows the signed-in user's Sina Weibo followers in a pull-to-refresh list, grouped by how each
 * one relates to the app's own accounts, and filters that list by nickname as the user types. A
 * refresh first checks the network, then fetches followers from the Weibo followers endpoint,
 * parses each one's id, nickname and avatar, and posts the ids to the app server. The server
 * replies with the yfollow and wfollow lists, which are merged with the leftover Weibo entries
 * into commentdata. The adapter shows commentdataRel, which is refilled either from commentdata or
 * from a search filter over it. A failure at any step of this chain stops the spinner and shows
 * the shared alert view.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import com.lanmefen.pingkrproject.lanmefen.main.adapter.WeiboFriendsAdapter;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener and refresh listener. The network callbacks and the
 * search watcher all read and write the same list fields below, so whichever runs last decides
 * what the list shows.
 */
public class WeiboFriendsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ImageView image_activity_alltarget_return;
    private TextView text_activity_alltarget_title;
    private LinearLayout linear_activity_friends_search, linear_activity_friends_search_tag;
    private EditText edit_activity_friends_search;
    private TextView text_activity_friends_num;

    private LayoutAnimationController controller;
    private ListView list_activity_alltarget;
    private View head_activity_findfriends_child, footView;
    private WeiboFriendsAdapter weiboFriendsAdapter;
    /**
     * Full merged result of the last successful server reply. It is rebuilt only inside
     * parseJsonRawofTargetInfos and is the source for every search.
     */
    private List<Map<String, Object>> commentdata = new ArrayList<Map<String, Object>>();
    /**
     * List handed to the adapter in initData. It is only ever cleared and refilled, never
     * reassigned, so the object the adapter was given is always the one that changes.
     */
    private List<Map<String, Object>> commentdataRel = new ArrayList<Map<String, Object>>();
    /**
     * Scratch list for one search pass. Its matches are copied into commentdataRel.
     */
    private List<Map<String, Object>> searchdata = new ArrayList<Map<String, Object>>();
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LinearLayout layout_surface_view_alert;
    private ImageView image_surface_alert;
    private TextView text_surface_alert_1, text_surface_alert_2, text_footview;
    private Button btn_surface_alert;
    private ProgressBar progressbar;
    private DisplayImageOptions options;
    /**
     * Latest text of the search box, captured after each edit.
     */
    private String content = "";
    private String access_token, uid;
    /**
     * Number of entries in yfollow plus wfollow from the last successful reply. It shows 0 until
     * that reply arrives.
     */
    private int follows = 0;
    /**
     * Filled in step with weiBoUserInfos, so index i refers to the same Weibo user in both lists.
     * The ids are sent to the server as one request parameter.
     */
    private List<String> weiBoIds = new ArrayList<String>();
    /**
     * One map per Weibo follower, marked isBothAttention 2. Entries whose nickname the server
     * returns are removed, and the rest are appended to the list last.
     */
    private List<Map<String, Object>> weiBoUserInfos = new ArrayList<Map<String, Object>>();
    //Android有自带的网络检查工具类NetworkInfo
    private NetManagerUtils netManager;
    /**
     * Read from preferences in getAccountOfUsered and sent with every getPost request.
     */
    private String appid, authcode, mailRel;
    private long ipToLong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alltargets);
        netManager = new NetManagerUtils(MyApplication.applicationContext);
        // The token's uid and access_token are taken once here and reused for every Weibo request
        // this activity makes.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getBaseContext());
        access_token = accessToken.getToken();
        uid = accessToken.getUid();
        Log.e("****uid", uid);

        // Shared image settings passed to the adapter. They cache in memory and on disk and decode
        // as RGB_565, which uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // default是false，不缓存到内存中
                .cacheOnDisk(true)// default是false，不缓存到sD卡上
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
        // Preferences must be loaded before any refresh, because getPost sends them. The refresh
        // started in initView is posted to the view's queue, so it runs only after initData has
        // created the adapter and initListener has attached the listeners.
        getAccountOfUsered();
        initView();
        initData();
        initListener();

    }

    @Override
    public void initView() {
        image_activity_alltarget_return = (ImageView) findViewById(R.id.image_activity_alltarget_return);
        text_activity_alltarget_title = (TextView) findViewById(R.id.text_activity_alltarget_title);

        text_activity_alltarget_title.setText(R.string.head_findfriends_weibo);

        list_activity_alltarget = (ListView) findViewById(R.id.list_activity_alltarget);
        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.list_anim);
        controller = new LayoutAnimationController(animation);
        // Each row's animation starts half an animation-duration after the previous row's.
        controller.setDelay(0.5f);

        // The header holds the search box and the friend count. Because it is a list header, every
        // data row sits one position lower, and the item click handler subtracts 1 for that
        // reason.
        head_activity_findfriends_child = View.inflate(getBaseContext(), R.layout.head_activity_findfriends_child, null);
        linear_activity_friends_search = (LinearLayout) head_activity_findfriends_child.findViewById(R.id.linear_activity_friends_search);
        linear_activity_friends_search_tag = (LinearLayout) head_activity_findfriends_child.findViewById(R.id.linear_activity_friends_search_tag);
        edit_activity_friends_search = (EditText) head_activity_findfriends_child.findViewById(R.id.edit_activity_friends_search);
        text_activity_friends_num = (TextView) head_activity_findfriends_child.findViewById(R.id.text_activity_friends_num);
        text_activity_friends_num.setText("共" + follows + "个新浪微博好友");
        list_activity_alltarget.addHeaderView(head_activity_findfriends_child);

        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        // Header and footer are added before setAdapter in initData, the order older ListView
        // versions require. The footer stays hidden until data arrives.
        list_activity_alltarget.addFooterView(footView);
        footView.setVisibility(View.GONE);

        // 填充错误提示视图
        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posting defers the first refresh until the layout is attached, so the spinner can
        // actually show. It also lets the rest of onCreate finish first.
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
            }
        });//进入页面时自动显示刷新并加载数据
    }

    @Override
    public void initData() {
        weiboFriendsAdapter = new WeiboFriendsAdapter(getBaseContext(), commentdataRel, options);
        list_activity_alltarget.setAdapter(weiboFriendsAdapter);
    }

    @Override
    public void initListener() {
        image_activity_alltarget_return.setOnClickListener(this);
        linear_activity_friends_search.setOnClickListener(this);
        // Only onScroll has an effect. It switches pull-to-refresh on and off so that dragging the
        // header part way does not trigger a refresh.
        list_activity_alltarget.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean upscrollFlag = false;
            private int headerHeight = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //当不滚动时
                        // 判断滚动到顶部
                        if (upscrollFlag) {
                        }

                        // 判断滚动到底部
                        if (list_activity_alltarget.getLastVisiblePosition() == (list_activity_alltarget.getCount() - 1)) {
                        }

                        if (list_activity_alltarget.getFirstVisiblePosition() == 0) {

                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        //当屏幕滚动且用户使用的触碰或手指还在屏幕上时

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        //由于用户的操作，屏幕产生惯性滚动时
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When firstVisibleItem is 0, child 0 is the header. top is how many pixels of it
                // have scrolled above the list.
                View sview = list_activity_alltarget.getChildAt(0);
                if (sview != null) {
                    int top = -sview.getTop();
                    // Example: with a header 400 px tall, headerHeight is 130. At top 50 refresh
                    // is disabled, and at top 0 it is enabled again. At top 200 with the header
                    // still first, no branch matches and the previous state is kept. Once the
                    // header is gone, firstVisibleItem is above 0 and refresh stays off.
                    headerHeight = sview.getHeight() - 270;//右侧搜索框+阴影总高度270，作为第一项，要减掉变成可视区域是0,（处理列表第一项滚动到顶部高度仍然是自身高度的问题，最多只能是除输入框外其他高度，这样保证下拉时候不显示刷新的小圈圈）
                    if ((top > 0) && (top <= headerHeight) && firstVisibleItem == 0) {
                        mSwipeRefreshWidget.setEnabled(false);
                    } else {
                        if (top == 0) {
                            mSwipeRefreshWidget.setEnabled(true);
                        } else {
                            if (firstVisibleItem > 0) {
                                mSwipeRefreshWidget.setEnabled(false);
                            }
                        }
                    }
                }
            }
        });
        btn_surface_alert.setOnClickListener(this);
        // Only afterTextChanged acts, so the list is refiltered once per edit.
        edit_activity_friends_search.addTextChangedListener(new TextWatcher() {
            //内容发生改变的时候
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //内容改变前
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            //内容改变后
            @Override
            public void afterTextChanged(Editable editable) {
                content = edit_activity_friends_search.getText().toString();
                // Non-empty text filters commentdata. Empty text restores the full list, so
                // clearing the box undoes a search.
                if (!StringUtils.isEmpty(content)) {
                     /*数据显示*/
                    getForSearchList(content);

                } else {
                    commentdataRel.clear();
                    commentdataRel.addAll(commentdata);
                    weiboFriendsAdapter.notifyDataSetChanged();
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
                // A tap on the placeholder hides it, reveals the edit field, focuses it and forces
                // the soft keyboard open.
                linear_activity_friends_search_tag.setVisibility(View.GONE);
                edit_activity_friends_search.setVisibility(View.VISIBLE);
                edit_activity_friends_search.setFocusable(true);
                edit_activity_friends_search.setFocusableInTouchMode(true);
                edit_activity_friends_search.requestFocus();
                edit_activity_friends_search.findFocus();
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edit_activity_friends_search, InputMethodManager.SHOW_FORCED);
                break;
            // The alert's retry button runs the same path as a pull-to-refresh, showing the
            // spinner first.
            case R.id.btn_surface_alert:
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Offline uses its own alert texts (1_1 and a visible second line). Server and parse
        // errors use 1_2 and hide the second line.
        if (netManager.isOpenNetwork()) {
            /*新浪微博朋友*/
            getFriendsList();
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

    /**
     * Reads the account values sent to the app server. ipToLong falls back to a fixed default when
     * no value is stored.
     */
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890l);
    }

    /**
     * A new client is built on each refresh. count and cursor are fixed, so every refresh issues
     * one identical Weibo request for the same uid.
     */
    private void getFriendsList() {
        /*朋友列表*/
        AsyncHttpClient client_friend = new AsyncHttpClient();
        RequestParams params_friend = new RequestParams();//创建一个请求参数对象
        params_friend.put("access_token", access_token);
        params_friend.put("uid", uid);
        params_friend.put("count", 200);
        params_friend.put("cursor", 0);
        params_friend.put("trim_status", 1);
        // The base URL can be overridden through the weibo.apiUrl system property and otherwise
        // defaults to the public Weibo API host.
        client_friend.get(System.getProperty("weibo.apiUrl", "https://api.weibo.com") + "/2/friendships/followers.json", params_friend, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset before JSON parsing.
                String str_friend = new String(responseBody);
                Log.e("*******sina", "好友列表：" + str_friend);

                parseJsonRawofWeiboInfos(str_friend);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A Weibo request failure stops the spinner and shows the generic error alert. The
                // current list is left as it was.
                Log.e("*******sina", "**err" + statusCode);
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
     * Rebuilds weiBoIds and weiBoUserInfos from the Weibo reply. getJSONArray and getString throw
     * when a key is absent, which sends control to the catch block.
     */
    private void parseJsonRawofWeiboInfos(String str_friend) {
        Log.e("***1", "开始解析ing" + str_friend);
        try {
            // Both lists are cleared first, so a repeated refresh does not append a second copy of
            // every follower.
            weiBoIds.clear();
            weiBoUserInfos.clear();
            JSONObject jsonRawObject = new JSONObject(str_friend);
            JSONArray users = jsonRawObject.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject1 = (JSONObject) users.get(i);

                /*没有电话，用idstr代替*/
                String idstr = jsonObject1.getString("idstr");
                String screen_name = jsonObject1.getString("screen_name");
                String profile_image_url = jsonObject1.getString("profile_image_url");//头像
                map.put("NickName", screen_name);
                map.put("Thumb", profile_image_url);
                map.put("isBothAttention", 2);
                weiBoIds.add(idstr);
                weiBoUserInfos.add(map);
            }
            // getPost is reached only if every user parsed. One missing field aborts the whole
            // batch and shows the error alert.
            getPost(weiBoIds);
        } catch (Exception e) {
            Log.e("*****e1:", e.toString());
            mSwipeRefreshWidget.setRefreshing(false);
            text_surface_alert_1.setText(R.string.net_text_alert_1_2);
            text_surface_alert_1.setTextColor(0xff7f7f7f);
            text_surface_alert_2.setVisibility(View.GONE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the collected Weibo ids to the app server under the key tel, with type 2 and the
     * stored account values. mailRel is sent both as Account and as OP.
     */
    private void getPost(List<String> rawDatas) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();//创建一个请求参数对象
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("type", 2);
        params.put("tel", rawDatas);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        client.post(NetContants.PHONE_GetMailListFriends_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply goes straight to parseJsonRawofTargetInfos, which decides between
                // showing the list and showing the alert.
                String str1 = new String(responseBody);
                Log.e("**", "**str1:" + str1);
                parseJsonRawofTargetInfos(str1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
     * wfollow 拿不到：isBothAttention = 1
     * yfollow 拿重复的项：isBothAttention = 0
     * weibo 拿新的的项：isBothAttention = 2
     */
    private void parseJsonRawofTargetInfos(String obj) {
        String nickName;
        try {
            Map<String, Object> map = JsonUtils.getMapObj(obj);
            // This unboxes the code value. A missing or non-integer code throws, and the catch
            // below shows the error alert.
            int messagecode = (int) map.get("code");
            // Only code 0 builds the list. Any other code shows the error alert and leaves the
            // lists untouched.
            if (messagecode == 0) {
                layout_surface_view_alert.setVisibility(View.GONE);
                // Both lists are rebuilt from scratch. Any active search text is ignored, and the
                // full list is shown after a refresh.
                commentdataRel.clear();
                commentdata.clear();

                Log.e("************删除前", "" + weiBoUserInfos.size());
                // yfollow and wfollow are both required in the reply. If either is missing,
                // toString() throws and the catch below shows the error alert.
                List<Map<String, Object>> data1 = JsonUtils.getListMap(map.get("yfollow").toString());
                List<Map<String, Object>> data2 = JsonUtils.getListMap(map.get("wfollow").toString());
                // follows counts only server entries. Leftover Weibo-only rows are not included,
                // so in the example above the count shows 2 while 3 rows appear.
                follows = data1.size() + data2.size();
                text_activity_friends_num.setText("共" + follows + "个新浪微博好友");
                if (data2.size() != 0) {//没有互相关注
                    for (int i = 0; i < data2.size(); i++) {
                        // The flag is set here regardless of what the server sent. Matching
                        // against Weibo entries is by exact nickname string, and each server entry
                        // must have a NickName or the catch block runs.
                        data2.get(i).put("isBothAttention", 1);
                        nickName = data2.get(i).get("NickName").toString();
                        //关注 把关注删掉
                        for (int k = 0; k < weiBoUserInfos.size(); k++) {
                            if (nickName.equals(weiBoUserInfos.get(k).get("NickName").toString())) {
                                weiBoUserInfos.remove(k);
                            }
                        }
                    }
                    commentdata.addAll(data2);
                }
                if (data1.size() != 0) {
                    for (int i = 0; i < data1.size(); i++) {
                        data1.get(i).put("isBothAttention", 0);
                        nickName = data1.get(i).get("NickName").toString();
                        //关注删掉
                        for (int k = 0; k < weiBoUserInfos.size(); k++) {
                            if (nickName.equals(weiBoUserInfos.get(k).get("NickName").toString())) {
                                weiBoUserInfos.remove(k);
                            }
                        }
                    }
                    commentdata.addAll(data1);
                }
                Log.e("************删除后", "" + weiBoUserInfos.size());
                // Whatever Weibo entries were not matched by nickname are appended last, still
                // marked 2.
                commentdata.addAll(weiBoUserInfos);

                commentdataRel.addAll(commentdata);

                mSwipeRefreshWidget.setRefreshing(false);
                weiboFriendsAdapter.notifyDataSetChanged();
                // The row animation is applied on the list's next layout, which the notify above
                // triggers.
                list_activity_alltarget.setLayoutAnimation(controller);
                // Setting the click listener again replaces the earlier one, so repeated refreshes
                // never stack handlers. Before the first success, rows have no click handler.
                inititemListener();

                // The footer appears only after a successful load, showing its end-of-list text
                // with the progress bar hidden.
                footView.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            } else {
                mSwipeRefreshWidget.setRefreshing(false);
                text_surface_alert_1.setText(R.string.net_text_alert_1_2);
                text_surface_alert_1.setTextColor(0xff7f7f7f);
                text_surface_alert_2.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.earth);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("*****e1:", e.toString());
            mSwipeRefreshWidget.setRefreshing(false);
            // The lists may have been cleared before the exception, so the adapter is notified to
            // keep the rows in line with the data.
            weiboFriendsAdapter.notifyDataSetChanged();
            text_surface_alert_1.setText(R.string.net_text_alert_1_2);
            text_surface_alert_1.setTextColor(0xff7f7f7f);
            text_surface_alert_2.setVisibility(View.GONE);
            image_surface_alert.setImageResource(R.drawable.earth);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }

    }

    /**
     * position 0 is the header, and position - 1 indexes commentdataRel. The size check drops the
     * footer: with 3 rows, positions 1 to 3 act and position 4 does nothing.
     */
    private void inititemListener() {
        list_activity_alltarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 1 && position - 1 < commentdataRel.size()) {//注意：有头部和底部之后的位置判断
                    // Weibo-only entries (2) only show a hint toast. Entries from the server open
                    // OthersCenterActivity with the nickname as othername.
                    if (commentdataRel.get(position - 1).get("isBothAttention").toString().equals("2")) {
                        Toast.makeText(WeiboFriendsActivity.this, R.string.head_findfriends_weibo_hint, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getBaseContext(), OthersCenterActivity.class);
                        intent.putExtra("othername", commentdataRel.get(position - 1).get("NickName").toString());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Keeps commentdata entries whose nickname contains the text, compared case-sensitively and in
     * their original order. Example: "an" matches "Jane" but not "ANNA". The matched maps are the
     * same objects held in commentdata.
     */
    private void getForSearchList(String content) {
        commentdataRel.clear();
        searchdata.clear();
        for (int m = 0; m < commentdata.size(); m++) {
            if (commentdata.get(m).get("NickName").toString().contains(content)) {
                searchdata.add(commentdata.get(m));
            }
        }
        commentdataRel.addAll(searchdata);
        weiboFriendsAdapter.notifyDataSetChanged();

    }


}
