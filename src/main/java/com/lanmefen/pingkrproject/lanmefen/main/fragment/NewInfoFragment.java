/*
 * Shows a paged list of latest comments fetched by POST, with pull-to-refresh, load-more at the
 * list end, and an offline fallback to the last cached first page. onCreate reads the stored
 * account values that every request sends, and onCreateView builds the view once and starts the
 * first load through lazyLoad. getPost hands page 1 replies to parseJsonRawofTargetInfos, which
 * replaces the list and sets maxpage, and later pages to parseJsonRawMoreInfos, which appends.
 * Scrolling, refresh and the response callbacks share pageNum, maxpage and isLoadingMore, and
 * onActivityResult patches rows after the detail and reply screens return.
 */
package com.lanmefen.pingkrproject.lanmefen.main.fragment;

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
import com.lanmefen.pingkrproject.lanmefen.main.activity.ReplayCommentActivity2;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.NewInfoListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 最新信息Fragment
 */
public class NewInfoFragment extends ReBaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,NewInfoListAdapter.OnItemViewClickLisenter{

	/**
	 * Used only by onTouch for double-tap detection; zero means no tap has been recorded yet.
	 */
	private long firstClick, lastClick;// 保存第一次点击的时间和最后一次点击的时间
	/**
	 * Taps counted since firstClick; reset to 0 when a tap comes more than 300 ms after
	 * firstClick.
	 */
	private int count;
	private DisplayImageOptions options;

	private RelativeLayout relate_fragment_head;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private ListView list_fragment_shouye;
	private View footView;
	private NewInfoListAdapter newInfoListAdapter;
	private View view;
	/**
	 * Rows keyed by server field names such as Id, EntryId, LikeTimes, isAgree and ReplyTimes;
	 * this list object is given to the adapter in initData and is only cleared, appended to or
	 * edited in place, each followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> commentdata = new ArrayList<Map<String, Object>>();
	private Map<String, Object> mapObj;
	private TextView text_footview;
	private ProgressBar progressbar;
	/**
	 * Set when lazyLoad sends its first request, so that method never sends a second one.
	 */
	private boolean isloaded = false;
	private NetManagerUtils netManager;
	/**
	 * Page count from the last page 1 response; while it is 0, loodmore only shows the end text.
	 */
	private int maxpage;
	/**
	 * Last page requested: advanced by loodmore, reset to 1 by onRefresh, stepped back when a
	 * later page fails.
	 */
	private int pageNum = 1;
	/**
	 * True once the view is built; lazyLoad clears it, so lazyLoad does its work at most once per
	 * built view.
	 */
	private boolean isPrepared;
	private String appid;
	private String authcode;
	/**
	 * Sent as both Account and OP in getPost.
	 */
	private String mailRel;
	private long ipToLong;
	/**
	 * True while a request for a page after 1 is pending, so scroll and footer taps do not start
	 * another.
	 */
	private boolean isLoadingMore;
	/**
	 * Footer text taken from the layout, restored when the server reports more than one page.
	 */
	private CharSequence footviewText;
	private BroadcastReceiver mItemViewListClickReceiver;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netManager = new NetManagerUtils(MyApplication.applicationContext);
		// RGB_565 stores 2 bytes per pixel instead of 4, halving decoded bitmap memory at the cost
		// of alpha.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
		// Runs before any getPost, since each request reads these fields.
		getAccountOfUsered();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is reused; it is detached from its old parent before being returned, because a
		// view with a parent cannot be added to another container, and setup is skipped so
		// listeners and the adapter are not attached twice.
		if (null != view) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (null != parent) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_newinfo, null);
			initView();
			initData();
			initListener();
			isPrepared = true;
		}
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initBroadcastListener1 returns early if a receiver already exists, so repeated calls
		// register only once.
		initBroadcastListener1();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mItemViewListClickReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
	}

	public void initView() {// 初始化控件
		// 头部布局
		relate_fragment_head = (RelativeLayout) view
				.findViewById(R.id.relate_fragment_head);

		// ListView 控件
		list_fragment_shouye = (ListView) view.findViewById(R.id.fragment_list);
		footView = View.inflate(getActivity().getBaseContext(),
				R.layout.footview_end, null);
		progressbar = (ProgressBar) footView
				.findViewById(R.id.progressbar_footview);
		text_footview = (TextView) footView.findViewById(R.id.text_footview);
		footviewText = text_footview.getText();
		// The footer is added here, before initData sets the adapter, the order older ListView
		// versions require.
		list_fragment_shouye.addFooterView(footView);
		footView.setVisibility(View.GONE);
		// Tapping the footer retries load-more for the current pageNum.
		footView.setOnClickListener(new View.OnClickListener() {// 添加页脚的监听事件
					@Override
					public void onClick(View v) {
						loodmore(pageNum);
					}
				});
		// 刷新控键
		mSwipeRefreshWidget = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_widget);
		// 设置 进度条颜色
		mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3,
				R.color.colorLoginBackGround7, R.color.colorLoginBackGround8);
		// 设置下拉刷新监听
		mSwipeRefreshWidget.setOnRefreshListener(this);
		// Posting defers lazyLoad until onCreateView has returned and set isPrepared; called
		// directly it would see isPrepared false and return.
		mSwipeRefreshWidget.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshWidget.setRefreshing(true);
				lazyLoad();
			}
		});
	}

	/**
	 * Needs list_fragment_shouye from initView and must run before initListener, which registers
	 * on the adapter.
	 */
	public void initData() {
		newInfoListAdapter = new NewInfoListAdapter(getActivity()
				.getBaseContext(), commentdata, options);
		list_fragment_shouye.setAdapter(newInfoListAdapter);

	}

	public void initListener() {
		relate_fragment_head.setOnTouchListener(this);
		list_fragment_shouye.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean upscrollFlag = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (upscrollFlag) {
					}
					// getCount includes the footer, so with 10 rows the count is 11 and load-more
					// starts when position 10, the footer, is the last visible one.
					if (list_fragment_shouye.getLastVisiblePosition() == list_fragment_shouye
							.getCount() - 1) {
						footView.setVisibility(View.VISIBLE);
						loodmore(pageNum);
					} else {
						footView.setVisibility(View.GONE);
					}
					if (list_fragment_shouye.getFirstVisiblePosition() == 0) {
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}
		});
		list_fragment_shouye.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes commentdata directly and is sent along so the result can name
				// the same row.
				Intent intent = new Intent(getActivity().getBaseContext(),
						CommentDetialsActivity.class);
				intent.putExtra("commentId", commentdata.get(position).get("Id")
						.toString());
				intent.putExtra("entryId", commentdata.get(position).get("EntryId")
						.toString());
				intent.putExtra("INDEX", 1); // 1:最新信息 ，2:活动详情
				intent.putExtra("position", position);
				intent.putExtra("isItemview", false);// isItemview为false代表是整个item的点击事件，true为回复view的点击事件
				// Request code 501 is handled by the first branch of onActivityResult.
				startActivityForResult(intent, 501);
			}
		});
		newInfoListAdapter.setOnItemViewClickListener(this);
	}



	/**
	 * 回调回来的数据，更新指定控件
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Agree, isAgree and commentnum must be numeric strings, or Integer.valueOf throws
		// NumberFormatException.
		if (requestCode == 501 && resultCode == getActivity().RESULT_OK) {
			int position = data.getIntExtra("position", 0);
			boolean isDelete = data.getBooleanExtra("isDelete", false);// 获取是否成功删除的状态
			if (isDelete) {// 当单个数据删除后更新list数据
				// Removing shifts every later row down by one.
				commentdata.remove(position);
			} else {
				String isAgree = data.getStringExtra("isAgree");
				String Agree = data.getStringExtra("Agree");
				String commentnum = data.getStringExtra("commentnum");
				commentdata.get(position).put("LikeTimes", Integer.valueOf(Agree));
				commentdata.get(position).put("isAgree", Integer.valueOf(isAgree));
				commentdata.get(position).put("ReplyTimes", Integer.valueOf(commentnum));
			}
			newInfoListAdapter.notifyDataSetChanged();
		} else if (requestCode == 701 && resultCode == getActivity().RESULT_OK) {
			// 单个评价回复成功，然后更新之前的界面的 评价数 + 1
			boolean isSuccess = data.getBooleanExtra("isSuccess", false);
			if (isSuccess) {
				int position = data.getIntExtra("position", 0);
				int num = 1;
				// The reply screen is opened with 701 only when ReplyTimes is 0, so one successful
				// reply makes it 1.
				commentdata.get(position).put("ReplyTimes", Integer.valueOf(num + ""));
				newInfoListAdapter.notifyDataSetChanged();
			}
		}

	}

	protected void lazyLoad() {
		// isVisible comes from the base class; when offline, the page 1 response cached under
		// NEWINFO_CACHE is shown instead.
		if (!isPrepared || !isVisible) {
			return;
		}
		String cachRaeString = PreferencesUtils.getString(MyApplication.applicationContext, "NEWINFO_CACHE");
		if (netManager.isOpenNetwork()) {
			// 刷新数据
			if (!isloaded) {
				getPost(1);
				isloaded = true;
			}
		} else {
			mSwipeRefreshWidget.setRefreshing(false);
			Toast.makeText(MyApplication.applicationContext, R.string.toast_http_1, Toast.LENGTH_SHORT).show();
			if (!StringUtils.isBlank(cachRaeString)) {
				parseJsonRawofTargetInfos(cachRaeString);
			}
		}
		// Cleared on both paths, so later loads come only from onRefresh or loodmore.
		isPrepared = false;
	}

	/**
	 * The parameter is the last loaded page; with maxpage 3 and pageNum 1 it sets the field to 2
	 * and requests page 2, and at pageNum 3 the check 3 > 3 fails and the end text is shown.
	 */
	private void loodmore(int pageNum) {
		Log.e("**pageNum:", "**"+pageNum);
		if (isLoadingMore) {
			return;
		}
		if (maxpage > pageNum) {
			if (netManager.isOpenNetwork()) {
				// The field is advanced before the request and moved back if the request or its
				// parsing fails.
				isLoadingMore = true;
				this.pageNum = pageNum + 1;
				getPost(this.pageNum);
			} else {
				// Offline, pageNum is left unchanged, so the same page is tried on the next call.
				mSwipeRefreshWidget.setRefreshing(false);
			}
		} else {
			progressbar.setVisibility(View.GONE);
			text_footview.setText(R.string.toast_http_2);
		}
	}

	/**
	 * 实现下拉更新方法
	 */
	@Override
	public void onRefresh() {
		// The next load-more then asks for page 2; a pending later-page reply no longer equals
		// pageNum and is dropped in onSuccess.
		pageNum = 1;
		if (netManager.isOpenNetwork()) {
			getPost(1);
		} else {
			mSwipeRefreshWidget.setRefreshing(false);
			Toast.makeText(MyApplication.applicationContext,
					R.string.toast_http_1, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Example: a DOWN at 1000 ms sets count 1; one at 1200 ms gives count 2 and a gap of 200 <
		// 300, so it refreshes and scrolls to top; one at 1400 ms is 400 ms after firstClick,
		// resetting count before it becomes 1.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if (firstClick != 0
					&& System.currentTimeMillis() - firstClick > 300)// 如果第一次点击距离这次点击超过一定时间则重新计数
				count = 0;
			count++;
			if (count == 1) {

				firstClick = System.currentTimeMillis(); // 记录第一次点击的时间
			} else if (count == 2) {
				lastClick = System.currentTimeMillis(); // 记录最后一次点击的时间
				if (lastClick - firstClick < 300)// 判断二次点击时间间隔是否在设定的间隔时间之内
				{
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

		default:
			break;
		}
		// Returning true consumes the event so the header keeps receiving the gesture.
		return true;
	}

	/**************************
	 * ListView条目上的回复按钮监听
	 */
	@Override
	public void onItemViewClick(View view, int position) {
		// Rows with replies open the detail screen under 501 with isItemview true; rows with none
		// open the reply screen under 701; a negative count opens nothing.
		int replyNum = Integer.valueOf(commentdata.get(position).get("ReplyTimes").toString());
		Intent intent = new Intent();
		if (replyNum > 0) {
			intent.setClass(getActivity().getBaseContext(),
					CommentDetialsActivity.class);
			intent.putExtra("commentId", commentdata.get(position).get("Id")
					.toString());
			intent.putExtra("entryId", commentdata.get(position).get("EntryId")
					.toString());
			intent.putExtra("INDEX", 1); // 1:最新信息 ，2:活动详情
			intent.putExtra("position", position);
			intent.putExtra("isItemview", true);// isItemview为false代表是整个item的点击事件，true为回复view的点击事件
			startActivityForResult(intent, 501);
		} else if (replyNum == 0) {
			intent.setClass(getActivity().getBaseContext(),
					ReplayCommentActivity2.class);
			intent.putExtra("INDEX", 1);
			intent.putExtra("position", position);
			intent.putExtra("CommentId", commentdata.get(position).get("Id")
					.toString());
			startActivityForResult(intent, 701);

		}

	}

	/**
	 * 得到用户信息
	 */
	private void getAccountOfUsered() {
		appid = PreferencesUtils.getString(MyApplication.applicationContext,
				"appid");// 获取本地存储的用户信息
		authcode = PreferencesUtils.getString(MyApplication.applicationContext,
				"authcode");
		mailRel = PreferencesUtils.getString(MyApplication.applicationContext,
				"mailRel");
		// This default is used when nothing is stored under ipToLong.
		ipToLong = PreferencesUtils.getLong(MyApplication.applicationContext,
				"ipToLong", 3232235890L);
	}

	/**
	 * On the CART_BROADCAST action, refreshes and scrolls to top, the same as a header double tap.
	 */
	private void initBroadcastListener1() {
		if (mItemViewListClickReceiver != null) {
			return;
		}
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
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
						// start scrollToTop
						list_fragment_shouye.smoothScrollToPosition(0, 0);
					}
				});

			}
		};
		broadcastManager.registerReceiver(mItemViewListClickReceiver,
				intentFilter);
	}

	/**
	 * Callbacks compare the captured pageNum with the field to spot replies for a page that is no
	 * longer current.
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
		params.put("PageSize", 10);
		Log.e("params2:", "**Page:"+pageNum);
		asyncHttpClient.post(NetContants.PHONE_NewPublic_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// Decoded with the platform default charset.
						String str2 = new String(responseBody);

						Log.e("**", "**str2:" + str2);
						// Page 1 is cached raw and replaces the list; a later page is appended
						// only if it is still the current page.
						if (pageNum == 1) {
							PreferencesUtils
									.putString(
											MyApplication.applicationContext,
											"NEWINFO_CACHE",
											str2);
							parseJsonRawofTargetInfos(str2);
						} else if (pageNum == NewInfoFragment.this.pageNum) {// 添加新数据到底部
							parseJsonRawMoreInfos(str2);
						}
						// Page 1 requests never set isLoadingMore, so they leave it alone.
						if (pageNum != 1) {
							isLoadingMore = false;
						}
						mSwipeRefreshWidget.setRefreshing(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						mSwipeRefreshWidget.setRefreshing(false);
						// Example: page 2 fails while the field is 2, so it becomes 1 and the next
						// load-more asks for page 2 again; if a refresh already reset the field to
						// 1, it is left alone.
						if (pageNum != 1) {
							isLoadingMore = false;
							if (pageNum == NewInfoFragment.this.pageNum) {
								NewInfoFragment.this.pageNum = pageNum - 1;
							}
						}
						Toast.makeText(getActivity(),
								R.string.net_text_alert_1_2,
								Toast.LENGTH_SHORT).show();
					}
				});
	}



	private void parseJsonRawofTargetInfos(String response) {
		try {
			// Cleared before parsing, so a failed parse leaves an empty list that the catch still
			// reports to the adapter.
			commentdata.clear();// 得到服务器的数据，清空本机的集合，防止数据的错乱
			mapObj = JsonUtils.getMapObj(response);
			// maxpage is read before code is checked, so footer state follows even a non-zero
			// code.
			maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
			if (maxpage == 1) {
				progressbar.setVisibility(View.GONE);
				text_footview.setText(R.string.toast_http_2);
			} else {
				progressbar.setVisibility(View.VISIBLE);
				text_footview.setText(footviewText);
			}
			// A code that is not an Integer throws here and is handled by the catch below.
			int messagecode = (Integer) mapObj.get("code");
			Log.e("***", "**messagecode:" + messagecode);
			// A non-zero code leaves the list empty after the clear above.
			if (messagecode == 0) {
				List<Map<String, Object>> data = JsonUtils.getListMap(mapObj
						.get("data").toString());
				commentdata.addAll(data);
				newInfoListAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(),
						R.string.net_text_alert_1_2,Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("*****e1:", e.toString());
			newInfoListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles pages after 1 only; rows are appended after the existing ones.
	 */
	private void parseJsonRawMoreInfos(String cachRaeString) {
		try {
			Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
			int messagecode = (Integer) mapObj.get("code");
			if (messagecode == 0) {
				List<Map<String, Object>> data = JsonUtils.getListMap(mapObj
						.get("data").toString());
				// The footer is hidden once new rows arrive and shown again when scrolling reaches
				// the end.
				footView.setVisibility(View.GONE);
				commentdata.addAll(data);
				newInfoListAdapter.notifyDataSetChanged();
			} else {
				// A non-zero code keeps pageNum, so this page counts as loaded.
				Toast.makeText(MyApplication.applicationContext,
						R.string.toast_http_3, Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Log.e("*****e1:", e.toString());
			// Example: a bad page 3 reply moves pageNum back to 2, so the next load-more requests
			// page 3 again.
			pageNum--;
		}
	}


}
