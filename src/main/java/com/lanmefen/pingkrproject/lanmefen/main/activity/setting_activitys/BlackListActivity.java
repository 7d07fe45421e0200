/*
 * Shows the signed-in account's blocked users in a swipe-to-refresh list with a slide menu, and
 * lets each one be unblocked or unblocked and followed at once. Stored credentials are read first.
 * A posted refresh then requests page 1, and scrolling to the footer asks for the next page until
 * maxpage is reached; both responses feed the shared commentdata list that the adapter draws.
 * Removing a row, by the slide menu's delete item or by a view inside the row, sends a DELETE
 * request; when the row's own view started it, a follow request runs next, and the row leaves the
 * list however that second request ends. A panel of texts and a retry button reports the offline,
 * empty and server-error states.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanmefen.pingkrproject.common.utils.Utils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.BlackListAdapter;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * Acts as its own listener for clicks, refresh, the list's slide, menu, delete and scroll
 * callbacks, and the adapter's row-view clicks, so all these handlers share the fields below.
 */
public class BlackListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SlideAndDragListView.OnListItemLongClickListener, SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnListItemClickListener, SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnItemDeleteListener, SlideAndDragListView.OnListScrollListener, BlackListAdapter.OnItemViewClickLisenter {
    private ImageView image_activity_return;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LinearLayout layout_surface_view_alert;
    private ImageView image_surface_alert;
    private TextView text_surface_alert_1;
    private TextView text_surface_alert_2;
    private Button btn_surface_alert;
    private View footView;
    private ProgressBar progressbar;
    private TextView text_footview;
    private SlideAndDragListView list_activity_blacklist;
    private BlackListAdapter blackListAdapter;
    /**
     * Handed to the adapter in initData; each add or remove here is followed by
     * notifyDataSetChanged so the rows match this list.
     */
    private List<Map<String, Object>> commentdata = new ArrayList<>();
    private DisplayImageOptions options;
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;
    /**
     * Highest page already appended; onRefresh resets it to 1 and parseJsonRawMoreInfos raises it
     * by one for each page it adds.
     */
    private int pageNum = 1;
    /**
     * Page count reported by the server; stays null until a first-page response has been parsed.
     */
    private Integer maxpage;
    private Menu mMenu;
    private boolean upscrollFlag = false;
    private AlertDialog waitDialog;
    /**
     * Nickname from the last row-view click, sent as the follow target and shown in the success
     * toast.
     */
    private String nickNameRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        // Order matters: credentials must be loaded before initView posts the first refresh, mMenu
        // must exist before initView hands it to the list, and the adapter from initData must
        // exist before initListener registers on it.
        getAccountOfUsered();
        initMenu();
        initView();
        initData();
        initListener();
    }

    public void initMenu() {
        // A single button with direction -1, which onMenuItemClick receives as direction -1,
        // button 0.
        mMenu = new Menu(false, true);
        mMenu.addItem(new MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width))
                .setBackground(Utils.getDrawable(this, R.color.colorLoginBackGround10))
                .setText("删除")
                .setDirection(-1)
                .setTextColor(Color.WHITE)
                .setTextSize(18)
                .build());
    }

    @Override
    public void initView() {
        image_activity_return = (ImageView) findViewById(R.id.image_activity_return);
        list_activity_blacklist = (SlideAndDragListView) findViewById(R.id.list_activity_blacklist);
        list_activity_blacklist.setMenu(mMenu);
        // The footer starts hidden and serves as the loading indicator; tapping it is a second way
        // to request the next page.
        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        list_activity_blacklist.addFooterView(footView);
        footView.setVisibility(View.GONE);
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
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posting defers the first load until the layout is attached, so the refresh spinner set
        // here is visible while page 1 loads.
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
        blackListAdapter = new BlackListAdapter(getBaseContext(), commentdata, options);
        list_activity_blacklist.setAdapter(blackListAdapter);
    }

    @Override
    public void initListener() {
        image_activity_return.setOnClickListener(this);
        list_activity_blacklist.setOnListItemLongClickListener(this);
        list_activity_blacklist.setOnListItemClickListener(this);
        list_activity_blacklist.setOnSlideListener(this);
        list_activity_blacklist.setOnMenuItemClickListener(this);
        list_activity_blacklist.setOnItemDeleteListener(this);
        list_activity_blacklist.setOnListScrollListener(this);
        btn_surface_alert.setOnClickListener(this);
        blackListAdapter.setOnItemViewClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_activity_return:
                this.finish();
                break;
            // The retry button on the status panel reruns a full refresh from page 1.
            case R.id.btn_surface_alert:
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
                break;
        }
    }

    @Override
    public void onListItemLongClick(View view, int position) {
        Log.i("***********", "onListItemClick   " + position);
    }

    @Override
    public void onListItemClick(View v, int position) {
        Log.i("***********", "onListItemClick   " + position);
    }

    @Override
    public void onSlideOpen(View view, View parentView, int position, int direction) {
        Log.i("**********", "onSlideOpen   " + position);
    }

    @Override
    public void onSlideClose(View view, View parentView, int position, int direction) {
        Log.i("***", "onSlideClose   " + position);
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        Log.i("***", "onMenuItemClick   " + itemPosition + "   " + buttonPosition + "   " + direction);
        // the returned code tells the list what to do with the item after the menu click
        switch (direction) {
            // Worked case: the delete button from initMenu arrives as direction -1, button 0 and
            // returns 2. Button 1 in either direction returns 1, and anything else falls through
            // to 0.
            case -1:
                switch (buttonPosition) {
                    case 0:
                        return 2;
                    case 1:
                        return 1;
                }
                break;
            case 1:
                switch (buttonPosition) {
                    case 1:
                        return 1;
                }
                break;
        }
        return 0;
    }

    @Override
    public void onItemDelete(View view, int position) {
        // The row's Id becomes the LockUser parameter. Position indexes commentdata directly here,
        // while the removal after a successful unblock subtracts the list's header count; with no
        // headers, both point at the same row.
        String UId = commentdata.get(position).get("Id").toString();
        if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
            // The dialog is shown after the request starts; getDelete's callbacks dismiss the
            // waitDialog field that showWaitDialog assigns.
            getDelete(UId, position, false);
            showWaitDialog();
        } else {
            //无网络
            Toast.makeText(this, "请检查网络...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (upscrollFlag) {
                }

                // getCount includes the footer, so this holds when the footer itself is the last
                // visible item. For example, 30 rows plus the footer give a count of 31, and a
                // last visible position of 30 triggers loodmore.
                if (list_activity_blacklist.getLastVisiblePosition() == list_activity_blacklist.getCount() - 1) {
                    //加载更多功能的代码
                    footView.setVisibility(View.VISIBLE);
                    loodmore(pageNum);
                } else {
                    footView.setVisibility(View.GONE);
                }
                // Pull-to-refresh is enabled only with the first row at the top, so a drag in
                // mid-list scrolls instead of refreshing.
                if (list_activity_blacklist.getFirstVisiblePosition() == 0) {
                    mSwipeRefreshWidget.setEnabled(true);
                } else {
                    mSwipeRefreshWidget.setEnabled(false);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemViewClick(View view, int position, String nickName) {
        Log.e("qsy", "onItemViewClick");
        // Kept in a field because takeAttention and its toast read it after the unblock request
        // returns.
        nickNameRel = nickName;
        String UId = commentdata.get(position).get("Id").toString();
        if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
            // true makes getDelete follow this user once unblocking succeeds, instead of only
            // dropping the row.
            getDelete(UId, position, true);
            showWaitDialog();
        } else {
            //无网络
            Toast.makeText(this, "请检查网络...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Reset first, so that a later reply for page 2 counts as the next page again; getPost(1)
        // replaces the list rather than appending to it.
        pageNum = 1;
        if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
            getPost(1);
        } else {
            // Offline: stops the spinner and shows the panel with its retry button, keeping any
            // rows already shown.
            mSwipeRefreshWidget.setRefreshing(false);
            text_surface_alert_1.setText("无可用网络");
            text_surface_alert_1.setTextColor(0xFF333333);
            text_surface_alert_2.setText("请检测网络连接权限及当前网络状态");
            text_surface_alert_2.setVisibility(View.VISIBLE);
            btn_surface_alert.setVisibility(View.VISIBLE);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    private void loodmore(int page) {
        Log.e("**pageNum:", "**" + page);
        // maxpage is set by the first-page parse. For example, with maxpage 3, page 2 asks for
        // page 3, while page 3 switches the footer to its end text.
        if (maxpage > page) {
            if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
                // The field moves only once the requested page has been added, so a page that
                // failed is asked for again on the next call.
                getPost(page + 1);
            } else {
                Toast.makeText(getBaseContext(), "世界上最远的距离就是没有网", Toast.LENGTH_SHORT).show();
            }
        } else {
            progressbar.setVisibility(View.GONE);
            text_footview.setText("没有更多内容了");
        }
    }

    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // The default long is used when nothing is stored under ipToLong; the value is sent as the
        // IP parameter of each request.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    /**
     * The parameter pageNum shadows the field: inside the handler, the bare name is the requested
     * page, and BlackListActivity.this.pageNum is the count of pages already appended.
     */
    private void getPost(final int pageNum) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        params.put("Page", pageNum);
        params.put("PageSize", 30);
        asyncHttpClient.post(NetContants.PHONE_BlackList_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mSwipeRefreshWidget.setRefreshing(false);
                String responseString = new String(responseBody);
                Log.e("**", "**str1:" + responseString);
                // Page 1 replaces the list. Another page counts only if it is exactly one past the
                // field: with the field at 2, a reply for page 3 is appended, while a late reply
                // for page 2 is ignored.
                if (pageNum == 1) {
                    parseJsonRawofTargetInfos(responseString);
                } else if (pageNum == BlackListActivity.this.pageNum + 1) {
                    parseJsonRawMoreInfos(responseString);
                }
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure shows the server-error panel over the list for any page, not just page
                // 1.
                mSwipeRefreshWidget.setRefreshing(false);
                btn_surface_alert.setVisibility(View.VISIBLE);
                text_surface_alert_1.setText("糟糕哦！服务器去月球咯！");
                text_surface_alert_1.setTextColor(0xFF7F7F7F);
                text_surface_alert_2.setVisibility(View.GONE);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        });
    }

    private void parseJsonRawofTargetInfos(String response) {
        Log.e("***1", "开始解析ing" + response);
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            // Read through toString so that either a number or a numeric string parses. It is set
            // before the code check, so it updates even when the reply reports an error.
            maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
            // With a single page, the footer switches to its end text at once; otherwise loodmore
            // does this only when the list is scrolled to the end.
            if (maxpage == 1) {
                progressbar.setVisibility(View.GONE);
                text_footview.setText("没有更多内容了");
            }

            // The cast expects an Integer; any other type, or a missing key, throws, lands in the
            // catch below, leaves the list unchanged and shows the server error panel.
            int messagecode = (int) mapObj.get("code");
            // Clearing happens only on a good code, so a failed refresh keeps the old rows under
            // the error panel.
            if (messagecode == 0) {
                commentdata.clear();
                blackListAdapter.notifyDataSetChanged();
            } else {
                btn_surface_alert.setVisibility(View.VISIBLE);
                text_surface_alert_1.setText("糟糕哦！服务器去月球咯！");
                text_surface_alert_1.setTextColor(0xFF7F7F7F);
                text_surface_alert_2.setVisibility(View.GONE);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
                return;
            }

            List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
            // Empty data shows the no-content panel with its image and hides the retry button.
            if (data.size() != 0) {
                commentdata.addAll(data);
                blackListAdapter.notifyDataSetChanged();
                footView.setVisibility(View.VISIBLE);
                layout_surface_view_alert.setVisibility(View.GONE);
            } else {
                text_surface_alert_1.setText("暂无内容");
                text_surface_alert_1.setTextColor(0xFF7F7F7F);
                text_surface_alert_2.setVisibility(View.GONE);
                btn_surface_alert.setVisibility(View.GONE);
                image_surface_alert.setImageResource(R.drawable.nocontent);
                layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("*****e1:", e.toString());
            btn_surface_alert.setVisibility(View.VISIBLE);
            text_surface_alert_1.setText("糟糕哦！服务器去月球咯！");
            text_surface_alert_1.setTextColor(0xFF7F7F7F);
            text_surface_alert_2.setVisibility(View.GONE);
            layout_surface_view_alert.setVisibility(View.VISIBLE);
        }
    }

    private void parseJsonRawMoreInfos(String response) {
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            // A bad code leaves pageNum unchanged, so the same page is requested on the next
            // load-more.
            int messagecode = (int) mapObj.get("code");
            if (messagecode != 0) {
                Toast.makeText(getBaseContext(), "获取更多失败", Toast.LENGTH_SHORT).show();
                return;
            }

            List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
            commentdata.addAll(data);
            // Incremented only after addAll, so the field counts pages actually appended.
            pageNum++;
            blackListAdapter.notifyDataSetChanged();
            footView.setVisibility(View.GONE);
        } catch (Exception e) {
            // A parse failure only logs; the footer stays visible and pageNum is unchanged.
            Log.e("*****e1:", e.toString());
        }
    }

    /**
     * Sends a DELETE with body parameters through xUtils, unlike the POSTs made with
     * AsyncHttpClient. isTakeCare chooses between dropping the row and following the user after
     * success.
     */
    private void getDelete(String UId, final int position, final boolean isTakeCare) {
        Log.e("qsy", "getDelete");
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_BlackListRemove_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("Account", mailRel);
        params.addBodyParameter("LockUser", UId);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("IP", ipToLong + "");
        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), "网络链接错误", Toast.LENGTH_SHORT).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    httpEx.getCode();
                    httpEx.getMessage();
                    httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog closes on
                // every outcome; onSuccess also dismisses it earlier.
                waitDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                waitDialog.dismiss();
                String responseString = new String(response);
                try {
                    Map<String, Object> mapObj = JsonUtils.getMapObj(responseString);
                    int messagecode = (int) mapObj.get("code");
                    if (messagecode == 0) {
                        // Follow path: the row stays until takeAttention's reply, which removes it
                        // whichever way that request ends.
                        if (isTakeCare) {
                            takeAttention(position);
                        } else {
                            // Subtracting the header count turns the list position into a
                            // commentdata index.
                            commentdata.remove((position - list_activity_blacklist.getHeaderViewsCount()));
                            blackListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-zero code leaves the row in place.
                        Toast.makeText(BlackListActivity.this, "解除失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("*****e:", "" + e.getMessage());
                }
            }
        });
    }


    /**
     * Follows nickNameRel, the account that was just unblocked; it is reached only after the
     * unblock reply returns code 0.
     */
    private void takeAttention(final int position) {
        Log.e("qsy", "takeAttention");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("srcAccount", mailRel);   //自己的Id
        params.put("destAccount", nickNameRel);  //目标Id
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        asyncHttpClient.post(NetContants.PHONE_Attention_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                // The toast is chosen first, then the row is removed; the failure handler removes
                // it too, since the unblock already went through.
                parseJsonRawofAttention(responseString,position);
                commentdata.remove((position - list_activity_blacklist.getHeaderViewsCount()));
                blackListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                commentdata.remove((position - list_activity_blacklist.getHeaderViewsCount()));
                blackListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void parseJsonRawofAttention(String response, final int position) {
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            int messagecode = (int) mapObj.get("code");
            // Code 0 reports success with the nickname, -9 reports that the user is already
            // followed, and any other code reports a failure.
            switch (messagecode) {
                case 0:
                    Toast.makeText(getBaseContext(), "您已成功关注" + nickNameRel, Toast.LENGTH_SHORT).show();
                    break;
                case -9:
                    Toast.makeText(getBaseContext(), "该用户您已经关注过", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getBaseContext(), "关注失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            Log.e("*****e3:", "" + e.getMessage());
        }
    }

    private void showWaitDialog() {
        // A new dialog is built on each call and stored in waitDialog, which getDelete's callbacks
        // dismiss.
        waitDialog = new AlertDialog.Builder(BlackListActivity.this).create();
        waitDialog.show();
        Window window = waitDialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        // The content is set after show() because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        window.setContentView(R.layout.dialog_wait);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MyDialogAnimation; //设置窗口弹出动画
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // A transparent background leaves only dialog_wait's own layout visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView text_dialog_wait = (TextView) window.findViewById(R.id.text_dialog_wait);
        text_dialog_wait.setText("设置关注");
        ImageView imageView = (ImageView) window.findViewById(R.id.loadDialogImg);
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.wait);
        anim.start();
        imageView.setAnimation(anim);
    }
}
