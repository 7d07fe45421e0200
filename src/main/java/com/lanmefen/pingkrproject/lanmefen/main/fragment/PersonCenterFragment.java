/*
 * Shows the signed-in user's profile header (avatar, nickname, follow, fan and comment counts,
 * intro) above a paged list of that user's own comments, with pull-to-refresh, load-more at the
 * bottom, and edit or delete actions per comment. onCreate reads the stored credentials.
 * onCreateView builds the view once and posts a runnable that starts the spinner and calls
 * lazyLoad. lazyLoad fetches the profile with getPost1, or falls back to the cached profile JSON
 * when offline. parseJsonRawofGetInfo then hands off to handler6, which fills the header and
 * chains to getPost2 for page 1 of comments. commentdata is the one list shared by the adapter,
 * the click handlers, onActivityResult and the delete callback, and every position they pass
 * indexes into it. A local broadcast forces a full refresh, and each onResume refreshes the
 * unread-notice badge.
 */
package com.lanmefen.pingkrproject.lanmefen.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.base.ReBaseFragment;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CaredActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.DetailScakeActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.EditCommentActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.FansActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MessageNotifyActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ReplayCommentActivity2;
import com.lanmefen.pingkrproject.lanmefen.main.activity.SettingActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.UserCommentGroupActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.SetPhotoActivity;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.PersonCenterAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.otherview.BadgeView;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * Serves as click listener for the settings icon, avatar and header counters, as refresh listener
 * for the swipe layout, and as listener for clicks on views inside adapter rows. lazyLoad
 * overrides the base class hook and is gated by the isVisible flag this class inherits.
 */
public class PersonCenterFragment extends ReBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, PersonCenterAdapter.OnItemViewClickLisenter {

    /**
     * Root view kept across onCreateView calls so that the list, adapter and loaded data survive
     * when the fragment's view is recreated.
     */
    private View view;
    private ListView list_fragment_persencenter_info;
    /**
     * Backing list handed to the adapter by reference, so it is only ever mutated in place (clear,
     * addAll, remove, put). Index i here is list row i + 1, because the profile header occupies
     * row 0.
     */
    private List<Map<String,Object>> commentdata = new ArrayList<>();
    private PersonCenterAdapter personCenterAdapter;
    private View headview_fragment_personcenter;
    private RadioButton radiobtn_fragment_persencenter_detailscake;
    private RadioButton radiobtn_fragment_persencenter_message;
    private ImageView image_fragment_persencenter_settting;
    private ImageView image_icon;
    private TextView text_username;
    private TextView text_fragment_persencenter_name;
    private TextView text_carenum, text_fansnum, text_commentnum, text_detailinfo;
    private LinearLayout text_carenum_linear, text_fansnum_linear, text_commentnum_linear;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private View footView;
    private ProgressBar progressbar;
    private TextView text_footview;

    private RelativeLayout relate_fragment_persencenter_title;

    /**
     * Credentials read from preferences in onCreate and sent with every request below.
     */
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;
    /**
     * Last parsed profile response; handler6 reads its "data" entry after parseJsonRawofGetInfo
     * posts message 111.
     */
    private Map<String, Object> mapObj1 = null;
    private Map<String, Object> mapObj2 = null;
    /**
     * Page count from the first comment page's "CommentMaxPage". It stays 0 until that page is
     * parsed, so loodmore shows the end-of-list text until then.
     */
    private int maxpage;
    /**
     * Last comment page requested, starting at 1. loodmore advances it before the response
     * arrives, and getPost2's failure handler rolls it back.
     */
    private int pageNum = 1;
    private BadgeView badgeView;
    //是否已被初始化
    private boolean isPrepared = false;
    //是否已被加载过一次，第二次就不再去请求数据了
    private boolean isloaded = false;
    /**
     * Unread notices from the last successful notice request; only its size is used, as the badge
     * count.
     */
    private List<Map<String,Object>> notifyNumData = new ArrayList<>();
    private NetManagerUtils netManagerUtils; // 网络状态监听
    //配置参数
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private String photoUrl;
    private String nickName;
    private String memo;
    /**
     * Single map reused for every edit: cleared and refilled from the chosen row, then passed to
     * the edit screen as a Serializable extra.
     */
    private Map<String,Object> commentdataDetails = new HashMap<>();
    private String attentionNums;
    private String followNus;
    private String commentNums;
    /**
     * Registered in onActivityCreated and unregistered in onDestroy; it stays non-null while
     * registered, which guards against a second registration.
     */
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Credentials are loaded here, before any view exists, because every request made later
        // reads appid, authcode, mailRel and ipToLong.
        super.onCreate(savedInstanceState);
        netManagerUtils = new NetManagerUtils(MyApplication.applicationContext);
        imageLoader = ImageLoader.getInstance();
        // Avatar options: memory and disk caching, exact scaling, and RGB_565, which stores 2
        // bytes per pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        getAccountOfUsered();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("******persononResume","onCreateView");
        // A view can have only one parent, so the cached root is detached from its previous
        // container before being returned again; adding it while still attached would throw
        // IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // Only on the first call is the layout built and wired. isPrepared is set after
            // initView, but the runnable initView posts runs later on the UI thread, so lazyLoad
            // already sees it as true.
            view = inflater.inflate(R.layout.fragment_personcenter, null);
            initView();
            initData();
            initListener();
            isPrepared = true;
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered here rather than in onCreateView; the null check inside makes
        // repeated calls harmless.
        initBroadcastListener1();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initBroadcastListener1, so a destroyed fragment
        // no longer reacts to the refresh broadcast.
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("******persononResume","onResume()");
        // The unread-notice badge is refreshed on every resume, but only while the network is
        // available; offline, the badge keeps its last value.
        if(netManagerUtils.isOpenNetwork()){
            getPostForNotifyNum();
        }
    }

    public void initView() {
        list_fragment_persencenter_info = (ListView) view.findViewById(R.id.list_fragment_persencenter_info);
        relate_fragment_persencenter_title = (RelativeLayout) view.findViewById(R.id.relate_fragment_persencenter_title);
        image_fragment_persencenter_settting = (ImageView) view.findViewById(R.id.image_fragment_persencenter_settting);
        text_fragment_persencenter_name = (TextView) view.findViewById(R.id.text_fragment_persencenter_name);
        // The profile header is a list header view, so it scrolls with the comments and takes list
        // position 0. This is why the item click handler subtracts one.
        headview_fragment_personcenter = View.inflate(getActivity().getBaseContext(), R.layout.headview_fragment_personcenter, null);
        radiobtn_fragment_persencenter_detailscake = (RadioButton) headview_fragment_personcenter.findViewById(R.id.radiobtn_fragment_persencenter_detailscake);
        radiobtn_fragment_persencenter_message = (RadioButton) headview_fragment_personcenter.findViewById(R.id.radiobtn_fragment_persencenter_message);
        // The badge is attached to the header's linear_fragment_persencenter view and shows the
        // notice count set in parseJsonRawofNotifyNum.
        badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(headview_fragment_personcenter.findViewById(R.id.linear_fragment_persencenter));
        image_icon = (ImageView) headview_fragment_personcenter.findViewById(R.id.image_fragment_persencenter_icon);
        text_username = (TextView) headview_fragment_personcenter.findViewById(R.id.text_fragment_persencenter_username);
        text_carenum = (TextView) headview_fragment_personcenter.findViewById(R.id.text_fragment_persencenter_carenum);
        text_fansnum = (TextView) headview_fragment_personcenter.findViewById(R.id.text_fragment_persencenter_fansnum);
        text_commentnum = (TextView) headview_fragment_personcenter.findViewById(R.id.text_fragment_persencenter_commentnum);
        text_carenum_linear = (LinearLayout) headview_fragment_personcenter.findViewById(R.id.linear_fragment_persencenter_carenum);
        text_fansnum_linear = (LinearLayout) headview_fragment_personcenter.findViewById(R.id.linear_fragment_persencenter_fansnum);
        text_commentnum_linear = (LinearLayout) headview_fragment_personcenter.findViewById(R.id.linear_fragment_persencenter_commentnum);
        text_detailinfo = (TextView) headview_fragment_personcenter.findViewById(R.id.text_fragment_persencenter_detailinfo);
        list_fragment_persencenter_info.addHeaderView(headview_fragment_personcenter);

        // The footer starts hidden. The scroll listener shows it when the list is idle at the
        // bottom, and tapping it asks loodmore for the next page again.
        footView  = View.inflate(getActivity().getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        list_fragment_persencenter_info.addFooterView(footView);
        footView.setVisibility(View.GONE);
        footView.setOnClickListener(new View.OnClickListener() {//点击底部布局加载更多
            @Override
            public void onClick(View v) {
                loodmore(pageNum);
            }
        });
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posted so that it runs after onCreateView has finished and isPrepared is true. It shows
        // the spinner and starts the first load through lazyLoad.
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
                lazyLoad();
            }
        });
    }

    public void initData() {
        // The adapter keeps the same commentdata reference, so later in-place changes followed by
        // notifyDataSetChanged redraw the rows.
        personCenterAdapter = new PersonCenterAdapter(getActivity().getBaseContext(), commentdata, "",list_fragment_persencenter_info,false);
        list_fragment_persencenter_info.setAdapter(personCenterAdapter);
    }

    public void initListener() {
        image_fragment_persencenter_settting.setOnClickListener(this);
        image_icon.setOnClickListener(this);
        text_carenum_linear.setOnClickListener(this);
        text_fansnum_linear.setOnClickListener(this);
        text_commentnum_linear.setOnClickListener(this);
        radiobtn_fragment_persencenter_detailscake.setOnClickListener(this);
        radiobtn_fragment_persencenter_message.setOnClickListener(this);
        // Does two jobs: it loads the next page when scrolling stops at the bottom, and it fades
        // the title bar's background in as the header scrolls away.
        list_fragment_persencenter_info.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean upscrollFlag = false;
            private int headerHeight = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (upscrollFlag) {

                        }
                        // 判断是否滚动到底部
                        if (list_fragment_persencenter_info.getLastVisiblePosition() == list_fragment_persencenter_info.getCount() - 1) {
                            footView.setVisibility(View.VISIBLE);
                            loodmore(pageNum);
                        }else {
                            //隐藏底部布局
                            footView.setVisibility(View.GONE);
                        }

                        if (list_fragment_persencenter_info.getFirstVisiblePosition() == 0) {

                        }

                        break;
                }
            }

            // First visible position from the previous onScroll call, compared with the new one
            // only to log the scroll direction.
            private int lastVisibleItemPosition;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //上滑
                if (firstVisibleItem > lastVisibleItemPosition) {
                    Log.e("dc", "上滑");
                }
                //下滑
                if (firstVisibleItem < lastVisibleItemPosition) {
                    Log.e("dc", "下滑");
                }
                lastVisibleItemPosition = firstVisibleItem;
                // Child 0 is the first visible row. While firstVisibleItem is 0 that row is the
                // header, and its negative top is how far the header has scrolled off.
                View sview = list_fragment_persencenter_info.getChildAt(0);
                if (sview != null) {
                    int top = -sview.getTop();
                    // The fade runs over the header's height minus 270 px. For a 770 px header the
                    // range is 500, so scrolling 250 px gives scale 0.5 and alpha 127.
                    headerHeight = sview.getHeight() - 270;
                    if (top > 0 && top <= headerHeight && firstVisibleItem == 0) {
                        float scale = top / (float) headerHeight;
                        float alpha = (255 * scale);
                        // mutate() gives this background its own state, so the alpha change does
                        // not reach other views sharing the same drawable.
                        relate_fragment_persencenter_title.getBackground().mutate().setAlpha((int) alpha);
                        text_fragment_persencenter_name.setVisibility(View.INVISIBLE);
                    } else if (top == 0) {
                        relate_fragment_persencenter_title.getBackground().mutate().setAlpha(0);
                    } else if (firstVisibleItem > 0) {
                        relate_fragment_persencenter_title.getBackground().mutate().setAlpha(255);
                        text_fragment_persencenter_name.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        list_fragment_persencenter_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored; position - 1 maps a row to commentdata.
                // The detail screen receives that index back as "position" and returns it with
                // request code 501.
                if (position >= 1) {
                    Intent intent = new Intent(getActivity().getBaseContext(), CommentDetialsActivity.class);
                    intent.putExtra("commentId", commentdata.get(position - 1).get("CommentId").toString());
                    intent.putExtra("entryId", commentdata.get(position - 1).get("EntryId").toString());
                    intent.putExtra("INDEX", 3);
                    intent.putExtra("position", position - 1);//第几个条目评点
                    intent.putExtra("isItemview", false);
                    getActivity().startActivityForResult(intent, 501);
                }
            }
        });
        // Clicks on the comment-count and "more" views inside each row are routed to
        // onItemViewClick with a commentdata index.
        personCenterAdapter.setOnItemViewClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request 501 from the comment detail screen. The result either reports that the
        // row was deleted or carries its new agree state and its agree and reply counts.
        if (requestCode == 501 && resultCode == Activity.RESULT_OK) {
            // The row index sent as "position" comes back here; it defaults to 0 when the extra is
            // absent.
            int position = data.getIntExtra("position", 0);//点赞条目序列
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            if (isDelete) {
                commentdata.remove(position);
            } else {
                // The detail screen returns these counts as strings. Integer.valueOf throws
                // NumberFormatException on a null or non-numeric value, so all three extras must
                // be numeric.
                String isAgree = data.getStringExtra("isAgree");
                String Agree = data.getStringExtra("Agree");
                String commentnum = data.getStringExtra("commentnum");
                commentdata.get(position).put("AgreeTimes", Integer.valueOf(Agree));
                commentdata.get(position).put("isAgree", Integer.valueOf(isAgree));
                commentdata.get(position).put("Replys", Integer.valueOf(commentnum));
            }

            personCenterAdapter.notifyDataSetChanged();
        } else if (requestCode == 701 && resultCode == Activity.RESULT_OK) {//评论跳转，有一条新评论，更新数据，刷新
            boolean isSuccess = data.getBooleanExtra("isSuccess",false);//默认false，评论成功时为true，成功才会走下一步更新
            if(isSuccess){
                int position = data.getIntExtra("position", 0);
                commentdata.get(position).put("Replys",Integer.valueOf("1"));
                personCenterAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch opens a screen for the current user. nickName and mailRel are still null
        // until the profile response and onCreate have filled them in.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.image_fragment_persencenter_settting://设置
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.image_fragment_persencenter_icon:
                intent.setClass(getActivity(), SetPhotoActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.linear_fragment_persencenter_fansnum://粉丝
                intent.setClass(getActivity(), FansActivity.class);
                intent.putExtra("title","全部被关注");
                intent.putExtra("accountName", nickName);
                intent.putExtra("isMysalfe",true);//我自己的人员头像都可点击
                getActivity().startActivity(intent);
                break;
            case R.id.linear_fragment_persencenter_carenum://关注
                intent.setClass(getActivity(), CaredActivity.class);
                intent.putExtra("title","全部关注");
                intent.putExtra("accountName", nickName);
                intent.putExtra("isMysalfe",true);//我自己的人员头像都可点击
                getActivity().startActivity(intent);
                break;
            case R.id.linear_fragment_persencenter_commentnum://评点
                intent.setClass(getActivity(), UserCommentGroupActivity.class);
                intent.putExtra("title","全部评点");
                intent.putExtra("accountName", nickName);
                getActivity().startActivity(intent);
                break;
            case R.id.radiobtn_fragment_persencenter_detailscake://我的明细
                intent.setClass(getActivity(), DetailScakeActivity.class);
                intent.putExtra("Account",mailRel);
                getActivity().startActivity(intent);
                break;
            case R.id.radiobtn_fragment_persencenter_message://消息通知
                intent.setClass(getActivity(), MessageNotifyActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Runs at most once per prepared view, because isPrepared is cleared at the end. Online, it
     * fetches the profile only the first time, guarded by isloaded. Offline, it parses the profile
     * JSON cached by the last successful getPost1, or stops the spinner and shows a toast when
     * there is no cache.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        String cachRaeString1 = PreferencesUtils.getString(MyApplication.applicationContext, "QINPERSONINFO_CACHE");
        Log.e("********测试","**cachRaeString1:"+cachRaeString1);

        if(netManagerUtils.isOpenNetwork()){
            if (!isloaded) {
                getPost1();
                isloaded = true;
            }
        }else{
            if(!StringUtils.isBlank(cachRaeString1)){
                parseJsonRawofGetInfo(cachRaeString1);
            }else {
                mSwipeRefreshWidget.setRefreshing(false);
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_1, Toast.LENGTH_SHORT).show();
            }
        }
        isPrepared = false;
    }

    /**
     * The parameter mirrors the pageNum field. With maxpage 3 and pageNum 1 it requests page 2;
     * once pageNum reaches 3 it shows the end text instead. When offline below maxpage, nothing
     * happens.
     */
    private void loodmore(int pageNum) {
        Log.e("**pageNum:","**"+pageNum);
        if (maxpage > pageNum) {
            if(netManagerUtils.isOpenNetwork()){
                // The field is advanced before the request is sent, so the next scroll asks for
                // the following page. getPost2 undoes this if the request fails.
                this.pageNum = ++pageNum;
                getPost2(this.pageNum);
            }
        } else {
            progressbar.setVisibility(View.GONE);
            text_footview.setText(R.string.toast_http_2);
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging and reloads the profile. Its success path in handler6 then reloads page 1
        // of the comments, which replaces the list.
        pageNum = 1;
        if(netManagerUtils.isOpenNetwork()){
            getPost1();
        }else {
            mSwipeRefreshWidget.setRefreshing(false);
            Toast.makeText(MyApplication.applicationContext, R.string.toast_http_1, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemViewClick(View view, int position) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.linear_item_person_comnum:
                int replyNum = Integer.valueOf(commentdata.get(position).get("Replys").toString());
                if (replyNum > 0) {//有评论时
                    intent.setClass(getActivity().getBaseContext(), CommentDetialsActivity.class);
                    intent.putExtra("commentId", commentdata.get(position).get("CommentId").toString());
                    intent.putExtra("entryId", commentdata.get(position).get("EntryId").toString());
                    intent.putExtra("INDEX", 3);
                    intent.putExtra("position", position);//第几个条目评点
                    intent.putExtra("isItemview", true);
                    getActivity().startActivityForResult(intent, 501);
                } else if (replyNum == 0) {//没评论过的时候
                    intent.setClass(getActivity().getBaseContext(), ReplayCommentActivity2.class);
                    intent.putExtra("INDEX", 3);
                    intent.putExtra("position", position);//第几个条目评点
                    intent.putExtra("CommentId", commentdata.get(position).get("CommentId").toString());//跳转到发表回复界面需要注意，评论Id也要传过去
                    getActivity().startActivityForResult(intent, 701);
                }
                break;
            case R.id.image_item_person_more://修改删除
                showBottomDialog(position);
                break;
        }

    }

    //获得消息提示未读通知数量
    private void getPostForNotifyNum() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        Log.e("******onResume:", "**" + params.toString());
        asyncHttpClient.post(NetContants.PHONE_NoticeList_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.e("******onResume", "**" + response);
                parseJsonRawofNotifyNum(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("******onResume", "**" + statusCode);
            }
        });
    }
    /**
     * The previous list is cleared first. On code 0 the badge shows the number of entries in
     * "data"; any other code hides the badge. On a parse exception the badge keeps its previous
     * state.
     */
    private void parseJsonRawofNotifyNum(String response) {
        notifyNumData.clear();
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            // The (int) cast unboxes an Integer. A missing or non-Integer "code" throws, and the
            // catch below only logs it.
            int messagecode1 = (int) mapObj.get("code");
            if (messagecode1 == 0) {
                notifyNumData = JsonUtils.getListMap(mapObj.get("data").toString());
                int size = notifyNumData.size();
                badgeView.setBadgeCount(size);
            }else{
                badgeView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e("******onResume", e.toString());
        }
    }

    /**
     * Any local broadcast with action "android.intent.action.CART_BROADCAST" triggers a full
     * refresh. The work is posted to the swipe layout so that it runs on the UI thread after the
     * receiver returns, then the list scrolls back to the top.
     */
    private void initBroadcastListener1() {
        if (mItemViewListClickReceiver != null) {
            return;
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mSwipeRefreshWidget.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshWidget.setRefreshing(true);
                        onRefresh();
                        list_fragment_persencenter_info.smoothScrollToPosition(0, 0);
                    }
                });

            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(MyApplication.applicationContext, "appid");
        authcode = PreferencesUtils.getString(MyApplication.applicationContext, "authcode");
        mailRel = PreferencesUtils.getString(MyApplication.applicationContext, "mailRel");
        // The stored IP is a long, and this fixed default is used when none has been saved.
        ipToLong = PreferencesUtils.getLong(MyApplication.applicationContext, "ipToLong", 3232235890L);
    }

    //获得顶部个人信息
    private void getPost1() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        Log.e("params:", "**" + params.toString());
        asyncHttpClient.post(NetContants.PHONE_GetBaseInformation_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String str1 = new String(responseBody);
                Log.e("**", "**str1:" + str1);
                PreferencesUtils.putString(MyApplication.applicationContext, "QINPERSONINFO_CACHE", str1);
                parseJsonRawofGetInfo(str1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only a toast is shown; nothing is cached or parsed.
                Log.e("err1**","**"+statusCode);
                Toast.makeText(MyApplication.applicationContext, R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handler created with the no-argument constructor, so it uses the looper of the thread that
     * creates the fragment, which is the UI thread. Message 111 fills the header from mapObj1's
     * first "data" row and then loads page 1 of the comments.
     */
    private Handler handler6 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 111:
                    Log.e("**","111");
                    List<Map<String,Object>> data = null;
                    try {
                        data = JsonUtils.getListMap(mapObj1.get("data").toString());
                    }catch (Exception e1){
                        Log.e("**e0","**"+e1);
                    }
                    // A missing, unparsable or empty "data" list stops the spinner and leaves the
                    // header unchanged.
                    if (data == null || data.isEmpty()) {
                        mSwipeRefreshWidget.setRefreshing(false);
                        break;
                    }

                    Map<String,Object> stringObjectMap = data.get(0);
                    photoUrl = (String) stringObjectMap.get("Photo");
                    useImageloder(photoUrl);
                    nickName = (String) stringObjectMap.get("NickName");
                    // String.valueOf turns numeric counts into text, and a missing count into
                    // "null".
                    attentionNums = String.valueOf(stringObjectMap.get("AttentionNums"));
                    followNus = String.valueOf(stringObjectMap.get("FollowNums"));
                    commentNums = String.valueOf(stringObjectMap.get("CommentNums"));
                    memo = (String) stringObjectMap.get("Memo");
                    text_username.setText(nickName);
                    text_fragment_persencenter_name.setText(nickName);
                    text_carenum.setText(attentionNums);
                    text_fansnum.setText(followNus);
                    text_commentnum.setText(commentNums);
                    // An empty intro falls back to the placeholder string resource.
                    if(StringUtils.isEmpty(memo)){
                        text_detailinfo.setText(R.string.head_person_intro);
                    }else{
                        text_detailinfo.setText(memo);
                    }

                    String cachRaeString = PreferencesUtils.getString(MyApplication.applicationContext, "MYTOPICINFOS_CACHE");
                    // Online, page 1 is fetched fresh. Offline, the spinner stops and page 1 is
                    // rebuilt from the cached MYTOPICINFOS_CACHE JSON, if there is one.
                    if(netManagerUtils.isOpenNetwork()){
                        getPost2(1);
                    }else {
                        mSwipeRefreshWidget.setRefreshing(false);
                        if(!StringUtils.isBlank(cachRaeString)){
                            parseJsonRawofTargetInfos(cachRaeString);
                        }else {
                            Toast.makeText(MyApplication.applicationContext, R.string.toast_http_1, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Parses the response into mapObj1 and hands the header update to handler6 as message 111,
     * with the response code attached as obj. When parsing or the cast to int fails, no message is
     * sent.
     */
    private void parseJsonRawofGetInfo(String str1){
        try {
            mapObj1 = JsonUtils.getMapObj(str1);
            int messagecode = (int) mapObj1.get("code");
            Message mes = new Message();
            mes.what = 111 ;
            mes.obj = messagecode;
            handler6.sendMessage(mes);
        }catch (Exception e){
            Log.e("**e1","**"+e.getMessage());
        }
    }

    //获得底部个人数据
    private void getPost2(final int pageNum) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("OP", mailRel);
        params.put("IPAddress", ipToLong);
        params.put("PageSize", 10);
        params.put("Page", pageNum);
        Log.e("params:", "**" + params.toString());
        asyncHttpClient.post(NetContants.PHONE_SelfTopic_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str2 = new String(responseBody);
                Log.e("**", "**str2:" + str2);
                if(pageNum == 1){
                    parseJsonRawofTargetInfos(str2);
                    PreferencesUtils.putString(MyApplication.applicationContext, "MYTOPICINFOS_CACHE", str2);
                }else {
                    parseJsonRawMoreInfos(str2);
                }
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Rolls back only when this failed request is still the latest page advance. If
                // page 3 fails while pageNum is 3, pageNum returns to 2, so the next loodmore asks
                // for page 3 again.
                if (pageNum > 1 && pageNum == PersonCenterFragment.this.pageNum) {
                    PersonCenterFragment.this.pageNum = pageNum - 1;
                }
                mSwipeRefreshWidget.setRefreshing(false);
                Toast.makeText(getActivity(), R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles a first comment page, whether fresh or cached. maxpage is read before the code
     * check, and when it is 1 the footer shows the end text at once. On code 0 the list is
     * replaced in place, so the adapter keeps its reference.
     */
    private void parseJsonRawofTargetInfos(String response) {
        Log.e("***2","开始解析ing"+response);
        try {
            mapObj2 = JsonUtils.getMapObj(response);
            maxpage = Integer.valueOf(mapObj2.get("CommentMaxPage").toString());
            if (maxpage == 1) {
                progressbar.setVisibility(View.GONE);
                text_footview.setText(R.string.toast_http_2);
            }
            int messagecode = (int) mapObj2.get("code");
            if(messagecode == 0){
                commentdata.clear();
                List<Map<String, Object>> data = JsonUtils.getListMap(mapObj2.get("Commentlist").toString());
                commentdata.addAll(data);
                personCenterAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(getActivity(), R.string.net_text_alert_1_2, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e1) {
            Log.e("*****e2:", "" + e1.getMessage());
        }
    }

    /**
     * Handles pages after the first: on code 0 it appends the rows and hides the footer again;
     * otherwise it shows a toast. Exceptions are only logged, and the list is left as it was.
     */
    private void parseJsonRawMoreInfos(String cachRaeString) {
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
            int messagecode = (int) mapObj.get("code");
            if (messagecode == 0) {
                List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj.get("Commentlist").toString());
                commentdata.addAll(data1);
                personCenterAdapter.notifyDataSetChanged();
                footView.setVisibility(View.GONE);
            }else{
                Toast.makeText(MyApplication.applicationContext,R.string.toast_http_3,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Log.e("*****e3:", e.toString());
        }
    }

    /**
     * Uses loadImage rather than displayImage, so the bitmap can be given rounded corners by
     * BitmapUtils1.makeRoundCorner before it is set on the avatar. Failures are only logged, and
     * the avatar keeps its previous image.
     */
    private void useImageloder(String photoUrl){
        imageLoader.loadImage(photoUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.e("***","imageLoder下载开始");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e("***","imageLoder失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.e("***","imageLoder下载完成");
                Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);
                image_icon.setImageBitmap(bitma1);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    //修改删除
    private void showBottomDialog(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.dialog_bottom_person);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MyDialogAnimation;      // 添加动画
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        TextView dialog_edit = (TextView) window.findViewById(R.id.dialog_edit);
        TextView dialog_delete = (TextView) window.findViewById(R.id.dialog_delete);
        TextView dialog_share = (TextView) window.findViewById(R.id.dialog_share);
        dialog_share.setVisibility(View.GONE);
        TextView dialog_cancel = (TextView) window.findViewById(R.id.dialog_cancel);

        dialog_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Copies the row's fields into the shared map under the keys the edit screen
                // reads. Each toString call needs a non-null value, and "CommentPicture" is cast
                // unchecked to List<String>.
                commentdataDetails.clear();
                commentdataDetails.put("CommentId", commentdata.get(position).get("CommentId").toString());
                commentdataDetails.put("EntryName", commentdata.get(position).get("EntryName").toString());
                commentdataDetails.put("CommentScore", commentdata.get(position).get("CommentScore").toString());
                commentdataDetails.put("Comment", commentdata.get(position).get("CommentContent").toString());
                commentdataDetails.put("Picture", (List<String>) commentdata.get(position).get("CommentPicture"));
                commentdataDetails.put("isAnonymous", commentdata.get(position).get("isAnonymous").toString());
                commentdataDetails.put("isVideo", commentdata.get(position).get("isVideo").toString());
                // A missing "videoLink" is sent as an empty string, so the edit screen always
                // receives the key.
                if(commentdata.size() >0 && commentdata.get(position).get("videoLink") != null){
                    commentdataDetails.put("videoLink", commentdata.get(position).get("videoLink").toString());//谨慎
                }else {
                    commentdataDetails.put("videoLink", "");
                }
                Intent intent = new Intent(getActivity().getBaseContext(), EditCommentActivity.class);//用于编辑评论界面
                // HashMap is Serializable, so it can travel as an extra; the values placed in it
                // must be serializable too.
                intent.putExtra("commentdataDetails", (Serializable) commentdataDetails);
                getActivity().startActivityForResult(intent, 303);
            }
        });
        dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 删除确认
                showDeleteDialog(position);
            }
        });
        dialog_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Confirmation for deleting the row at position. Confirming looks up that row's CommentId and
     * calls getDelete1, but only while the network is available; otherwise it shows a toast.
     */
    private void showDeleteDialog(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_alert, null));
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setContentView(getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_alert, null));

        TextView text_dialog_content = (TextView) window.findViewById(R.id.text_dialog_content);
        text_dialog_content.setText("是否删除此评点?");
        LinearLayout linear_dialog_cancle = (LinearLayout) window.findViewById(R.id.linear_dialog_cancle);
        LinearLayout linear_dialog_sure = (LinearLayout) window.findViewById(R.id.linear_dialog_sure);

        linear_dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        linear_dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (netManagerUtils.isOpenNetwork()) {
                    String commentId = commentdata.get(position).get("CommentId").toString();
                    getDelete1(commentId,position);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Sends an xUtils DELETE with the credentials and the comment id as body parameters, with the
     * IP sent as a string. The local row is removed only when the server answers with code 0.
     */
    private void getDelete1(String commentId, final int position) {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_DeleteMyComment_URL);
        params.addBodyParameter("AppId",appid);
        params.addBodyParameter("AuthCode",authcode);
        params.addBodyParameter("Account",mailRel);
        params.addBodyParameter("Comment",commentId);
        params.addBodyParameter("OP",mailRel);
        params.addBodyParameter("IP",ipToLong+"");
        x.http().request(HttpMethod.DELETE, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any error is shown as a long toast with the exception message; the list is left
                // unchanged.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    Map<String, Object> mapObj = JsonUtils.getMapObj(response);
                    int code = (int) mapObj.get("code");
                    // Removing by index shifts later rows up by one, and notifyDataSetChanged
                    // redraws them.
                    if (code == 0) {
                        commentdata.remove(position);
                        personCenterAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.e("err2**", "**" + e.getMessage());
                }
            }
        });
    }



}
