/*
 * Shows one comment (评点) above a paged list of its replies. The header holds the author, score,
 * text, pictures and like count, and the user can like, reply, edit, delete, collect, share,
 * report or copy. onCreate reads the stored account and the intent extras, then initView calls
 * onRefresh, which loads the details through getCommentdataDetails. A successful parse fills the
 * header in setHeadviewData, which builds the adapter and asks getPost2 for reply page 1; loodmore
 * fetches later pages. commentdataNewMap holds the loaded details with the like state and count,
 * isDianZanMap records whether the user has liked, and commentdata is the reply list the adapter
 * reads. Leaving by back, the return icon or deletion hands the like state, like count, reply
 * total and the caller's position and INDEX back through setResult.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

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
import com.lanmefen.pingkrproject.common.utils.AnimationUtils;
import com.lanmefen.pingkrproject.common.utils.ClipboardManagerUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.RTextView.KeyCLickUtil;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.ReplayListAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.nineview.NineGridTestLayout;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * Implements OnClickListener so one switch in onClick serves the return icon, reply bar, like bar,
 * like-count row and retry button, and implements OnRefreshListener so the swipe gesture and the
 * retry button share one reload path.
 */
public class CommentDetialsActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener {

	/**
	 * Shared by the avatar load, the share-picture download and the reply adapter; the options
	 * cache in memory and on disk and decode as RGB_565.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Checks connectivity before the refresh, like, unlike, delete and reply-reload requests;
	 * loodmore and setHeadviewData build their own NetManagerUtils from the base context instead.
	 */
	private NetManagerUtils netManager;

	private ListView list_activity_commentdetial;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private LinearLayout layout_surface_view_alert;
	private ImageView image_surface_alert;
	private TextView text_surface_alert_1;
	private TextView text_surface_alert_2;
	private Button btn_surface_alert;
	private LinearLayout linear_activity_zan;
	private LinearLayout linear_activity_comment;
	private ImageView image_activity_zan;
	private ImageView image_activity_return;
	private View headview_commentdetails_info;
	private ImageView image_item_icon;
	/**
	 * Gets its click listener only in setHeadviewData, which picks the own-comment menu or the
	 * other-user menu from isAnonymous and isMysalfe.
	 */
	private ImageView image_more;
	private TextView text_item_user1;
	private TextView text_item_user2;
	private ImageView image_item_sort;
	private TextView activity_commentlables;
	private TextView text_item_content;
	private NineGridTestLayout layout_nine_grid;
	private LinearLayout linear_activity_zan_num_2;
	private TextView activity_comment_num_2;
	private ImageView image_good_num_2;
	private TextView activity_good_num_2;
	/**
	 * Rebuilt by initData on every successful details load, and always over the same commentdata
	 * list object, so clear, addAll and remove on that list show up after notifyDataSetChanged.
	 */
	private ReplayListAdapter replayListAdapter;
	private View footView;
	private ProgressBar progressbar;
	private TextView text_footview;
	/**
	 * Keeps the footer text as inflated so parseJsonRawofTargetInfos can restore it after the
	 * end-of-list text has replaced it.
	 */
	private CharSequence footTextDefault;

	/**
	 * appid, authcode, mailRel, ipToLong and myName are read once from preferences in
	 * getAccountOfUsered and go out with every request; mailRel is sent both as the account and as
	 * OP.
	 */
	private String appid;
	private String authcode;
	private String mailRel;
	private long ipToLong;
	private String myName;
	/**
	 * Id of the shown comment from the launching intent; it keys the details, reply, like, delete,
	 * collect, report and share calls.
	 */
	private String commentId;
	/**
	 * Replaced in setHeadviewData by the list object taken from the details map, so clear() only
	 * empties the previous load's list.
	 */
	private List<String> pictureUrlList = new ArrayList<String>();
	/**
	 * Holds the same URLs as pictureUrlList with "thumb/" inserted, in the same order, for the
	 * nine-grid view.
	 */
	private List<String> pictureUrlOfZoomList = new ArrayList<String>();
	/**
	 * Last reply page requested; 1 means only the first page is shown.
	 */
	private int pageNum = 1;
	/**
	 * Starts very large so loodmore is allowed before page 1 has reported the real maxpage.
	 */
	private Integer maxpage = 1000000;
	/**
	 * Reply rows parsed from the server; list position p (with the header at 0) maps to index p -
	 * 1 here.
	 */
	private List<Map<String, Object>> commentdata = new ArrayList<Map<String, Object>>();
	/**
	 * Holds one key, "isDianZan", set from isAgree in setHeadviewData and flipped by a successful
	 * like or unlike; the like bar reads it to choose which request to send.
	 */
	private Map<String, Boolean> isDianZanMap = new HashMap<String, Boolean>();
	/**
	 * Seeded with isAgree 0 and Agree 0 in onCreate so back navigation before any load still has
	 * both keys; later replaced by the server's data map or reset by the -5 branch.
	 */
	private Map<String, Object> commentdataNewMap;
	private String shareContent = "";

	private String commentTitle = "";
	private String comment = "";
	private String firstPictureUrl = "";
	private String nickName = "";
	private String entryId;
	private String entryName = "";
	private String startScore = "";
	/**
	 * Reply count as text from page 1; getDelete2 parses it, subtracts one and writes it back, and
	 * it is returned as commentnum.
	 */
	private String total = "0";
	/**
	 * position and index come from the intent and are returned unchanged, so the caller can find
	 * the row it opened.
	 */
	private int position = 0;
	private int index = 0;

	/**
	 * Set true when the loaded author name equals the stored nickname; no shown code sets it back
	 * to false.
	 */
	private boolean isMysalfe = false;
	private boolean isItemview;// 是否是从itemview过来的
	private boolean isCollet = false; // 是否被收藏
	private boolean isReplace;

	// 评点的相关信息
	private Map<String, Object> commentdataDetails = new HashMap<String, Object>();

	/**
	 * Built while the activity is constructed, so it posts to the main looper. Cases 1 and 2
	 * redraw the like icons and count from commentdataNewMap, which the PUT callbacks have already
	 * updated, and 701 to 703 only show toasts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler20 = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 1: // 点赞成功

				Log.e("**点赞成功", "01");
				image_activity_zan.setImageResource(R.drawable.text_ic_liked);
				image_good_num_2.setImageResource(R.drawable.fabuloused);
				activity_good_num_2.setTextColor(Color.parseColor("#FF43BF57"));
				// Shows the count getPut1 already raised, for example 5 becoming 6.
				activity_good_num_2.setText(commentdataNewMap.get("Agree").toString());// 更新点赞数
				AnimationUtils.scale(image_activity_zan);
				break;

			case 2: // 取消点赞成功

				Log.e("**取消点赞成功", "02");
				image_activity_zan.setImageResource(R.drawable.text_ic_like);
				image_good_num_2.setImageResource(R.drawable.fabulous);
				activity_good_num_2.setTextColor(Color.parseColor("#FF999999"));
				activity_good_num_2.setText(commentdataNewMap.get("Agree").toString());// 更新点赞数
				AnimationUtils.scale(image_activity_zan);
				break;

			// getPut1 sends 701 for server code -7 and 702 for -8; getPut2 sends 703 for -8.
			case 701:// 701,"不能赞同自己的观点"

				Log.e("**点赞不成功", "701");
				Toast.makeText(getBaseContext(), "不能赞同自己的观点", Toast.LENGTH_SHORT)
						.show();
				break;

			case 702:// 702,"您已经点赞过了,请刷新显示"

				Log.e("**您已经点赞过了", "702");
				Toast.makeText(getBaseContext(), "您已经点赞过了,请刷新显示",
						Toast.LENGTH_SHORT).show();
				break;

			case 703: // 703,"您还未点赞该评点,请刷新显示"

				Log.e("**您还未点赞该评点", "703");
				Toast.makeText(getBaseContext(), "您还未点赞该评点,请刷新显示",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The account must be read before initView, because initView posts onRefresh and every request
	 * carries appid, authcode and mailRel; commentdataNewMap is seeded before initView for the
	 * same reason.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_commentdetials);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		// 获取当前登录的账号 appid authcode mailRel ipToLong myName
		getAccountOfUsered();
		netManager = new NetManagerUtils(MyApplication.applicationContext);
		Intent intent = getIntent();
		commentId = intent.getStringExtra("commentId");
		entryId = intent.getStringExtra("entryId");
		position = intent.getIntExtra("position", 0);
		// INDEX is read with that exact key and is also returned under it.
		index = intent.getIntExtra("INDEX", 0);

		isItemview = intent.getBooleanExtra("isItemview", false);
		commentdataNewMap = new HashMap<String, Object>();
		commentdataNewMap.put("isAgree", 0);
		commentdataNewMap.put("Agree", 0);
		initView();

	}

	/**
	 * Finds the bar and list views, inflates the header and footer and attaches both to the
	 * ListView before initData sets the adapter, since older platform ListViews accept headers
	 * only before an adapter is set.
	 */
	@Override
	public void initView() {

		image_activity_return = (ImageView) findViewById(R.id.image_activity_return);
		image_activity_return.setOnClickListener(this);
		image_more = (ImageView) findViewById(R.id.image_more);
		linear_activity_comment = (LinearLayout) findViewById(R.id.linear_activity_comment);
		linear_activity_zan = (LinearLayout) findViewById(R.id.linear_activity_zan);
		image_activity_zan = (ImageView) findViewById(R.id.image_activity_zan);
		list_activity_commentdetial = (ListView) findViewById(R.id.list_activity_commentdetial);

		headview_commentdetails_info = View.inflate(getBaseContext(),
				R.layout.headview_commentdetails_info, null);
		image_item_icon = (ImageView) headview_commentdetails_info
				.findViewById(R.id.image_item_icon);
		text_item_user1 = (TextView) headview_commentdetails_info
				.findViewById(R.id.text_item_user1);
		text_item_user2 = (TextView) headview_commentdetails_info
				.findViewById(R.id.text_item_user2);
		image_item_sort = (ImageView) headview_commentdetails_info
				.findViewById(R.id.image_item_sort);
		activity_commentlables = (TextView) headview_commentdetails_info
				.findViewById(R.id.activity_commentlables);
		text_item_content = (TextView) headview_commentdetails_info
				.findViewById(R.id.text_item_content);
		text_item_content.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returns false, so the long press is not marked as consumed; the copy dialog
				// copies the plain comment field, not the spannable shown.
				showCenterDialog();
				return false;
			}

		});

		layout_nine_grid = (NineGridTestLayout) headview_commentdetails_info
				.findViewById(R.id.layout_nine_grid);

		linear_activity_zan_num_2 = (LinearLayout) headview_commentdetails_info
				.findViewById(R.id.linear_activity_zan_num_2);

		activity_comment_num_2 = (TextView) headview_commentdetails_info
				.findViewById(R.id.activity_comment_num_2);
		image_good_num_2 = (ImageView) headview_commentdetails_info
				.findViewById(R.id.image_good_num_2);
		activity_good_num_2 = (TextView) headview_commentdetails_info
				.findViewById(R.id.activity_good_num_2);
		// The header sits at list position 0, which is why item clicks subtract one to reach
		// commentdata.
		list_activity_commentdetial
				.addHeaderView(headview_commentdetails_info);
		footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
		progressbar = (ProgressBar) footView
				.findViewById(R.id.progressbar_footview);
		text_footview = (TextView) footView.findViewById(R.id.text_footview);
		footTextDefault = text_footview.getText();
		list_activity_commentdetial.addFooterView(footView);
		// The footer stays hidden until page 1 returns at least one reply; tapping it requests the
		// page after pageNum.
		footView.setVisibility(View.GONE);
		footView.setOnClickListener(new OnClickListener() {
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
		btn_surface_alert.setOnClickListener(this);

		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setColorSchemeResources(
				R.color.colorLoginText3, R.color.colorLoginBackGround7,
				R.color.colorLoginBackGround8);
		mSwipeRefreshWidget.setOnRefreshListener(this);
		// Posted so the spinner and first load start after the layout has been attached.
		mSwipeRefreshWidget.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshWidget.setRefreshing(true);
				onRefresh();
			}
		});
	}

	/**
	 * Called from setHeadviewData on each successful details load; commentdata still holds the old
	 * replies until getPost2(1) clears and refills it.
	 */
	@Override
	public void initData() {
		replayListAdapter = new ReplayListAdapter(getBaseContext(),
				commentdata, options);
		list_activity_commentdetial.setAdapter(replayListAdapter);
	}

	/**
	 * Called from parseJsonRawofCommentDetials on each code-0 details load; each call replaces the
	 * previous listeners with new ones, so the scroll listener's fields start over.
	 */
	@Override
	public void initListener() {
		linear_activity_zan_num_2.setOnClickListener(this);
		linear_activity_comment.setOnClickListener(this);
		linear_activity_zan.setOnClickListener(this);

		list_activity_commentdetial
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					private int lastVisibleItemPosition;
					private boolean upscrollFlag = false;
					private int headerHeight = 0;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {

						// 当不滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

							if (upscrollFlag) {
							}
							// getCount includes the header and footer, so this fires when the
							// footer is the last visible row. Example: header, 10 replies and
							// footer give count 12, and last visible position 11 shows the footer
							// and requests the next page.
							if (list_activity_commentdetial
									.getLastVisiblePosition() == (list_activity_commentdetial
									.getCount() - 1)) {
								footView.setVisibility(View.VISIBLE);

								// 加载下一页
								loodmore(pageNum);
							} else {
								footView.setVisibility(View.GONE);
							}
							if (list_activity_commentdetial
									.getFirstVisiblePosition() == 0) {
							}
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// 判断上下滑动
						if (firstVisibleItem > lastVisibleItemPosition) {
							Log.e("dc", "上滑");

						}
						if (firstVisibleItem < lastVisibleItemPosition) {
							Log.e("dc", "下滑");
						}
						// lastVisibleItemPosition only feeds the up and down log lines.
						lastVisibleItemPosition = firstVisibleItem;

						View sview = list_activity_commentdetial
								.getChildAt(0);
						if (sview != null) {
							// 判断下拉刷新
							final int top = -sview.getTop();
							// Example: a first child 800 px high gives headerHeight 530. At top
							// 100 with the header first, refresh is disabled; at top 0 it is
							// enabled; at top 600 with the header first no branch runs and the
							// previous setting stays.
							headerHeight = sview.getHeight() - 270;

							if (top > 0 && top <= headerHeight
									&& firstVisibleItem == 0) {
								mSwipeRefreshWidget.setEnabled(false);
							} else if (top == 0) {
								mSwipeRefreshWidget.setEnabled(true);
							} else if (firstVisibleItem > 0) {
								mSwipeRefreshWidget.setEnabled(false);
							}
						}
					}
				});

		list_activity_commentdetial
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the header, so taps on it are ignored; any other position
						// p reads row p - 1 of commentdata for the reply id, author and text.
						if (position < 1) {

						} else {

							Log.e("*****", "commentdata.size():"
									+ commentdata.size() + "  **position:"
									+ (position - 2));
							// Id is parsed from its string form, so the server value must print as
							// a plain integer.
							int replyId = Integer.valueOf(commentdata.get(
									position - 1).get("Id").toString());
							String userName = commentdata.get(position - 1)
									.get("PubUser").toString();
							String content = commentdata.get(position - 1)
									.get("Content").toString();
							showReplayItemBottomDialog(replyId, position - 1,
									userName, content);
						}
					}
				});

		// When opened from an item view, the jump waits 300 ms so the first data has a chance to
		// bind.
		if (isItemview) {
			Handler handler = new Handler();
			handler.postDelayed(runnable, 300);
		}
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Puts list position 2 at the top; the header counts as position 0.
			list_activity_commentdetial.setSelection(2);
		}
	};

	/**
	 * 返回按键监听
	 */
	@Override
	public void onBackPressed() {
		// Same extras as the return icon; isDelete is false here, and only getDelete1 sends true.
		Intent intent1 = new Intent();
		intent1.putExtra("isDelete", false);
		// Both keys must already be in commentdataNewMap. They are placed there in onCreate and
		// replaced by a successful load or the -5 branch.
		intent1.putExtra("isAgree", commentdataNewMap.get("isAgree").toString());
		intent1.putExtra("Agree", commentdataNewMap.get("Agree").toString());
		intent1.putExtra("position", position);
		intent1.putExtra("INDEX", index);
		intent1.putExtra("commentnum", total);
		setResult(RESULT_OK, intent1);
		super.onBackPressed();
	}

	/**
	 * The Intent is built up front but only used by the return, reply and like-count cases.
	 */
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.image_activity_return:
			intent.putExtra("isDelete", false);
			intent.putExtra("isAgree", commentdataNewMap.get("isAgree")
					.toString());
			intent.putExtra("Agree", commentdataNewMap.get("Agree").toString());
			intent.putExtra("position", position);
			intent.putExtra("INDEX", index);
			intent.putExtra("commentnum", total);
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.linear_activity_comment:

			// ReplyId 0 starts a reply to the comment itself; a reply to a reply sends its id, and
			// both use request 601.
			intent.setClass(this, ReplayCommentActivity.class);
			intent.putExtra("CommentId", commentId);
			intent.putExtra("ReplyId", 0);
			startActivityForResult(intent, 601);

			break;

		case R.id.linear_activity_zan:

			// Like or unlike is chosen by the stored flag; the local state changes only after the
			// server answers with code 0.
			Boolean isDianzan = isDianZanMap.get("isDianZan");
			Log.e("***isDianzan:", "" + isDianzan);
			if (isDianzan) {

				// 执行取消点赞的方法
				if (netManager.isOpenNetwork()) {
					getPut2(commentId);
				} else {
					Toast.makeText(getBaseContext(), R.string.toast_http_4,
							Toast.LENGTH_SHORT).show();
				}

			} else {

				// 执行设置点赞的方法
				if (netManager.isOpenNetwork()) {
					getPut1(commentId);
				} else {
					Toast.makeText(getBaseContext(), R.string.toast_http_4,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.linear_activity_zan_num_2:
			// Opens the list of users who liked, keyed by the comment id as "cid".
			intent.setClass(this, AgreeListActivity.class);
			intent.putExtra("cid", commentId);
			startActivity(intent);
			break;

		case R.id.btn_surface_alert:

			// The retry button shows the spinner and runs the same path as a swipe.
			mSwipeRefreshWidget.setRefreshing(true);
			onRefresh();
			break;

		}
	}

	@Override
	public void onRefresh() {
		// 刷新数据
		pageNum = 1;

		// Only the details request starts here; replies follow from setHeadviewData once the
		// details parse, so page 1 always loads after the header fields.
		if (netManager.isOpenNetwork()) {
			getCommentdataDetails();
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

	// 加载下一页
	private void loodmore(int pageNum1) {

		// maxpage > pageNum1 gates the request. Example: with maxpage 3, a call with pageNum 2
		// requests page 3, and a call with 3 shows the end text and hides the spinner instead.
		Log.e("**pageNum1:", "**" + pageNum1);
		if (maxpage > pageNum1) {
			if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
				// pageNum advances as soon as the request is sent, not when its response arrives.
				// A failed request steps it back, so the next call asks for that page again.
				pageNum = pageNum1 + 1;
				getPost2(pageNum);
			} else {
				Toast.makeText(getBaseContext(), R.string.toast_http_4,
						Toast.LENGTH_SHORT).show();
			}
		} else {

			progressbar.setVisibility(View.GONE);
			text_footview.setText(R.string.toast_http_2);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 601 (a new reply) reloads only reply page 1, while 602 (the comment was edited)
		// reloads the details and then the replies.
		if (requestCode == 601 && resultCode == RESULT_OK) {

			boolean isSuccess = data.getBooleanExtra("isSuccess", false);
			if (isSuccess) {

				if (netManager.isOpenNetwork()) {
					pageNum = 1;
					getPost2(1);
				} else {
					Toast.makeText(MyApplication.applicationContext,
							R.string.toast_http_1, Toast.LENGTH_SHORT).show();
				}
			}

		} else if (requestCode == 602 && resultCode == RESULT_OK) {

			// EditCommentActivity编辑返回之后刷新界面
			mSwipeRefreshWidget.setRefreshing(true);
			onRefresh();
		}
	}

	/**
	 * 获取当前账号信息
	 */
	private void getAccountOfUsered() {

		// Each value comes from PreferencesUtils; ipToLong falls back to a fixed default when none
		// is stored.
		appid = PreferencesUtils.getString(getBaseContext(), "appid");
		authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
		mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
		ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong",
				3232235890l);
		myName = PreferencesUtils.getString(getBaseContext(), "nickname");
		Log.e("***myName", "myName:" + myName);
	}

	/**
	 * 获取评点详情信息
	 */
	private void getCommentdataDetails() {

		// A new client is made per call. Success hands the body to parseJsonRawofCommentDetials,
		// and a transport failure stops the spinner and shows the network alert.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("AppId", appid);
		params.put("AuthCode", authcode);
		params.put("Comment", commentId);
		params.put("Account", mailRel);
		params.put("OP", mailRel);
		params.put("IP", ipToLong);

		asyncHttpClient.post(NetContants.PHONE_SingleDetails_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// The body is decoded with the platform default charset, which is UTF-8 on
						// Android.
						String str1 = new String(responseBody);
						Log.e("**", "**str1:" + str1);
						parseJsonRawofCommentDetials(str1);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						mSwipeRefreshWidget.setRefreshing(false);
						text_surface_alert_1.setText(R.string.net_text_alert_1_2);
						text_surface_alert_1.setTextColor(0xFF7F7F7F);
						text_surface_alert_2.setVisibility(View.GONE);
						image_surface_alert.setImageResource(R.drawable.earth);
						layout_surface_view_alert.setVisibility(View.VISIBLE);
					}
				});

	}

	/**
	 * 解析评点详情信息
	 * 
	 * @param str1
	 */
	private void parseJsonRawofCommentDetials(String str1) {

		// Any exception is only logged, including a missing key, a code not boxed as an Integer or
		// anything thrown inside setHeadviewData; in that case the spinner is left as it was.
		try {
			Map<String, Object> mapObj1 = JsonUtils.getMapObj(str1);
			int messagecode = (int) mapObj1.get("code");

			if (messagecode == 0) {

				// The like, reply, like-count, scroll and item-click listeners are attached only
				// here, so none of them respond before the first successful details load.
				// Every later successful refresh attaches them again, and the isItemview jump is
				// scheduled again too.
				initListener();

				// The data object is parsed again from its string form, so the header reads the
				// server's keys, including isAgree and Agree.
				commentdataNewMap = JsonUtils.getMapObj(mapObj1.get("data")
						.toString());

				setHeadviewData();

			} else if(messagecode == -5){
				// Code -5 means the comment no longer exists; like state is reset to zeros so a
				// return passes "0", and the retry button is hidden.
				commentdataNewMap = new HashMap<String, Object>();
				commentdataNewMap.put("isAgree", 0);
				commentdataNewMap.put("Agree", 0);
				mSwipeRefreshWidget.setRefreshing(false);
				text_surface_alert_1.setText("此评点已经不存在");
				text_surface_alert_1.setTextColor(0xFF7F7F7F);
				text_surface_alert_2.setVisibility(View.GONE);
				btn_surface_alert.setVisibility(View.GONE);
				image_surface_alert.setImageResource(R.drawable.nocontent);
				layout_surface_view_alert.setVisibility(View.VISIBLE);
			}else {

				mSwipeRefreshWidget.setRefreshing(false);
				text_surface_alert_1.setText(R.string.net_text_alert_1_2);
				text_surface_alert_1.setTextColor(0xFF7F7F7F);
				text_surface_alert_2.setVisibility(View.GONE);
				image_surface_alert.setImageResource(R.drawable.earth);
				layout_surface_view_alert.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e("*****e1:", e.toString());
		}
	}

	/**
	 * 填充头视图
	 */
	private void setHeadviewData() {

		// Needs PubUserThumb, isAnonymous, PubUser, EntryName, Score, CommentTitle,
		// CommentContent, Picture, isVideo, isAgree, Agree and isCollect in commentdataNewMap; a
		// missing key throws, skips the rest including the reply load, and is only logged by the
		// caller.
		final String iconUrls = commentdataNewMap.get("PubUserThumb")
				.toString();
		if (!StringUtils.isEmpty(iconUrls)) {

			// 更新图片
			StringBuffer sb;
			// Avatar URLs get "thumb/" inserted at character 39 when they contain "default" and at
			// 37 otherwise; StringBuffer.insert throws if the URL is shorter than that offset.
			if (iconUrls.contains("default")) {
				sb = new StringBuffer(iconUrls);
				sb.insert(39, "thumb/");
			} else {
				sb = new StringBuffer(iconUrls);
				sb.insert(37, "thumb/");
			}
			Log.e("*******", "iconUrls:" + sb.toString());
			// The placeholder shows until the loader returns; then the bitmap is rounded and
			// replaces it, and failure leaves the placeholder.
			image_item_icon.setImageResource(R.drawable.touxiang);
			imageLoader.loadImage(sb.toString(), options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							Bitmap bitma1 = BitmapUtils1
									.makeRoundCorner(loadedImage);
							image_item_icon.setImageBitmap(bitma1);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}
		// With isAnonymous equal to 1, taps on the avatar and name do nothing, and the more button
		// always opens the other-user menu, even on the user's own comment.
		final int isAnonymous = Integer.valueOf(commentdataNewMap.get(
				"isAnonymous").toString());

		image_item_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAnonymous != 1) {
					Intent intent = new Intent(getBaseContext(),
							OthersCenterActivity.class);
					intent.putExtra("othername",
							commentdataNewMap.get("PubUser").toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});

		text_item_user1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAnonymous != 1) {
					Intent intent = new Intent(getBaseContext(),
							OthersCenterActivity.class);
					intent.putExtra("othername",
							commentdataNewMap.get("PubUser").toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});

		// Kept in nickName for the report screen and compared with myName to decide ownership.
		nickName = commentdataNewMap.get("PubUser").toString();
		text_item_user1.setText(nickName);

		// 标记用户为自己
		if (nickName.equals(myName)) {
			isMysalfe = true;
		}

		if (isAnonymous != 1) {
			if (isMysalfe) {
				image_more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showBottomOfMyMoreDialog();
					}
				});

			} else {
				image_more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showBottomOfOtherMoreDialog();
					}
				});
			}
		} else {
			image_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showBottomOfOtherMoreDialog();
				}
			});
		}

		entryName = commentdataNewMap.get("EntryName").toString();
		text_item_user2.setText(entryName);
		// Opens the entry page only when the intent carried an entryId; without one the tap closes
		// this screen.
		text_item_user2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(entryId)) {
					Intent intent = new Intent(getBaseContext(),
							TargetActivity.class);
					intent.putExtra("topicname",
							text_item_user2.getText().toString());
					intent.putExtra("topicId", entryId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					finish();
				}
			}
		});
		// The score is truncated to an int, so 4.9 shows the four-flower icon and "良". Values
		// outside 1 to 5 leave the previous icon and startScore unchanged.
		float commentScores = Float.valueOf(commentdataNewMap.get("Score")
				.toString());
		switch ((int) commentScores) {
		case 1:
			image_item_sort.setImageResource(R.drawable.flower_first);
			startScore = "劣";
			break;
		case 2:
			image_item_sort.setImageResource(R.drawable.flower_two);
			startScore = "差";
			break;
		case 3:
			image_item_sort.setImageResource(R.drawable.flower_three);
			startScore = "中";
			break;
		case 4:
			image_item_sort.setImageResource(R.drawable.flower_four);
			startScore = "良";
			break;
		case 5:
			image_item_sort.setImageResource(R.drawable.flower_five);
			startScore = "优";
			break;
		}
		commentTitle = commentdataNewMap.get("CommentTitle").toString();
		comment = commentdataNewMap.get("CommentContent").toString();
		activity_commentlables.setText(commentTitle);
		// Empty content hides the text; otherwise the text is set, then replaced by the spannable
		// KeyCLickUtil builds from it.
		if (StringUtils.isEmpty(comment)) {
			text_item_content.setVisibility(View.GONE);
		} else {
			text_item_content.setVisibility(View.VISIBLE);
			text_item_content.setText(comment);
			SpannableString text = KeyCLickUtil.getWeiBoContent(
					getBaseContext(), "" + text_item_content.getText(),
					text_item_content, true);
			text_item_content.setText(text);
		}

		pictureUrlList.clear();
		pictureUrlList = (List<String>) commentdataNewMap.get("Picture");
		// The first picture becomes the share image. With no pictures the unmodified avatar URL is
		// used, and isReplace makes WeChat shares use the local flower_five drawable.
		if (pictureUrlList.size() > 0) {
			firstPictureUrl = (String) pictureUrlList.get(0).toString();
			isReplace = false;
		} else {
			firstPictureUrl = iconUrls;
			isReplace = true;
		}

		pictureUrlOfZoomList.clear();
		// Example: for each URL, the 37 characters before index 37 are kept, "thumb/" follows,
		// then the rest of the URL.
		for (int i = 0; i < pictureUrlList.size(); i++) {

			String pictureUrl = pictureUrlList.get(i).toString();
			StringBuffer sb = new StringBuffer(pictureUrl);
			sb.insert(37, "thumb/");
			Log.e("***StringBuffer" + i + ":", "**" + sb.toString());
			pictureUrlOfZoomList.add(sb.toString());
		}
		
		Integer isVideo = Integer.valueOf(commentdataNewMap.get("isVideo").toString());
		String videoLink = "";
		// videoLink is read only when isVideo is 1; otherwise the grid receives an empty link.
		if (isVideo == 1) {
			videoLink =  (String) commentdataNewMap.get("videoLink").toString();
		}

		layout_nine_grid.setIsShowAll(false);
		layout_nine_grid.setUrlList(pictureUrlList, pictureUrlOfZoomList, isVideo, videoLink);

		// isAgree is compared as text, so only "0" and "1" change the icons and isDianZanMap; any
		// other value keeps the earlier state while the count is still shown.
		String isAgree = commentdataNewMap.get("isAgree").toString();
		String Agree = commentdataNewMap.get("Agree").toString();
		Log.e("**更新后的点赞状态：", "isAgree:" + isAgree + "  **Agree:" + Agree);
	 
		if (isAgree.equals("0")) {
			image_activity_zan.setImageResource(R.drawable.text_ic_like);
			image_good_num_2.setImageResource(R.drawable.fabulous);
			activity_good_num_2.setTextColor(Color.parseColor("#FF999999"));
			isDianZanMap.put("isDianZan", false);
		} else if (isAgree.equals("1")) {
			image_activity_zan.setImageResource(R.drawable.text_ic_liked);
			image_good_num_2.setImageResource(R.drawable.fabuloused);
			activity_good_num_2.setTextColor(Color.parseColor("#FF43BF57"));
			isDianZanMap.put("isDianZan", true);
		}

		activity_good_num_2.setText(Agree);
		// The adapter is rebuilt before page 1 is requested, so parseJsonRawofTargetInfos always
		// notifies the current adapter.
		initData();

		if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
			getPost2(1);
		} else {
			mSwipeRefreshWidget.setRefreshing(false);
			Toast.makeText(getBaseContext(), R.string.toast_http_4,
					Toast.LENGTH_SHORT).show();
		}

		// Only "1" marks the comment as collected, which decides the collect or cancel label and
		// action in both menus.
		String isCall = commentdataNewMap.get("isCollect").toString();
		if (isCall.equals("1")) {
			isCollet = true;
		} else {
			isCollet = false;
		}
	}

	/**
	 * 获取回复个数和列表
	 * 
	 * @param pageNum
	 */
	private void getPost2(final int pageNum) {

		// Every page asks for 10 replies with Reply 0. The parameter shadows the field, so page 1
		// goes to the replace parser and any other page to the append parser.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("AppId", appid);
		params.put("AuthCode", authcode);
		params.put("Comment", commentId);
		params.put("Reply", 0);
		params.put("Page", pageNum);
		params.put("PageSize", 10);
		params.put("OP", mailRel);
		params.put("IP", ipToLong);

		asyncHttpClient.post(NetContants.PHONE_ShowReplyList_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String str1 = new String(responseBody);
						Log.e("**", "**str1:" + str1);
						if (pageNum == 1) {
							parseJsonRawofTargetInfos(str1);
						} else {
							parseJsonRawMoreInfos(str1);
						}
						// The spinner stops after either parser, whether or not the body parsed.
						mSwipeRefreshWidget.setRefreshing(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						mSwipeRefreshWidget.setRefreshing(false);
						// Steps pageNum back only if no newer loodmore has moved it. Example: a
						// page 3 request fails while pageNum is 3, so pageNum returns to 2; a
						// page-1 failure changes nothing.
						if (pageNum > 1 && CommentDetialsActivity.this.pageNum == pageNum) {
							CommentDetialsActivity.this.pageNum = pageNum - 1;
						}
					}
				});

	}

	/**
	 * 解析第一页响应数据
	 * 
	 * @param response
	 */
	private void parseJsonRawofTargetInfos(String response) {

		// total and maxpage are read before the code is checked; maxpage 1 shows the end text at
		// once, and a larger value restores the spinner and default footer text.
		try {
			Map<String, Object> mapObj = JsonUtils.getMapObj(response);
			total = mapObj.get("total").toString();
			activity_comment_num_2.setText("全部回应（" + total + "）");
			maxpage = Integer.valueOf(mapObj.get("maxpage").toString());
			if (maxpage == 1) {
				progressbar.setVisibility(View.GONE);
				text_footview.setText(R.string.toast_http_2);
			} else {
				progressbar.setVisibility(View.VISIBLE);
				text_footview.setText(footTextDefault);
			}
			int messagecode = Integer.valueOf(mapObj.get("code").toString());
			if (messagecode == 0) {
				layout_surface_view_alert.setVisibility(View.GONE);
				// The list is cleared and notified even if data turns out empty, so stale replies
				// disappear after a refresh.
				commentdata.clear();
				replayListAdapter.notifyDataSetChanged();
				List<Map<String, Object>> data = JsonUtils
						.getListMap(mapObj.get("data").toString());
				// Only a non-empty first page shows the footer.
				if (data.size() != 0) {
					commentdata.addAll(data);
					replayListAdapter.notifyDataSetChanged();
					footView.setVisibility(View.VISIBLE);
				}

			} else {

				// A non-zero code shows the network alert over the list but keeps the current
				// replies.
				text_surface_alert_1.setText(R.string.net_text_alert_1_2);
				text_surface_alert_1.setTextColor(0xFF7F7F7F);
				text_surface_alert_2.setVisibility(View.GONE);
				image_surface_alert.setImageResource(R.drawable.earth);
				layout_surface_view_alert.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			Log.e("*****e2:", "" + e.getMessage());
		}
	}

	/**
	 * 解析第二页之后的响应数据
	 * 
	 * @param cachRaeString
	 */
	private void parseJsonRawMoreInfos(String cachRaeString) {

		// The code must be boxed as an Integer for the cast; any other type throws and is only
		// logged.
		try {

			Map<String, Object> mapObj = JsonUtils.getMapObj(cachRaeString);
			int messagecode = (int) mapObj.get("code");
			if (messagecode == 0) {

				List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj
						.get("data").toString());
				// New rows are appended after those already shown, and the footer is hidden until
				// the next idle scroll reaches the end.
				commentdata.addAll(data1);
				replayListAdapter.notifyDataSetChanged();
				footView.setVisibility(View.GONE);
			} else {
				// A non-zero code shows a toast and keeps pageNum at the page that failed to add
				// rows.
				Toast.makeText(MyApplication.applicationContext,
						R.string.toast_http_3, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("*****e3:", e.toString());
		}

	}

	// 给评点点赞
	private void getPut1(String commentId) {

		// Sends a PUT with form body fields through xUtils. Code 0 marks the comment liked and
		// raises Agree, -7 and -8 post toasts through handler20, and any other code is ignored.
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
				NetContants.PHONE_Like_URL);
		params.addBodyParameter("AppId", appid);
		params.addBodyParameter("AuthCode", authcode);
		params.addBodyParameter("OP", mailRel);
		params.addBodyParameter("setAccount", mailRel);
		params.addBodyParameter("Comment", commentId);
		params.addBodyParameter("IPAddress", "" + ipToLong);
		x.http().request(HttpMethod.PUT, params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG)
						.show();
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
			public void onSuccess(String response1) {

				Log.e("**response1:", "**" + response1);

				try {
					Map<String, Object> mapObj1 = JsonUtils
							.getMapObj(response1);

					int messagecode1 = (int) mapObj1.get("code");
					Log.e("***", "**messagecode1:" + messagecode1);
					if (messagecode1 == 0) {
						isDianZanMap.put("isDianZan", true);
						commentdataNewMap.put("isAgree", 1);
						// Agree is re-read from its text form so both an Integer and a string
						// count work; for example "5" becomes 6.
						commentdataNewMap.put("Agree", Integer
								.valueOf(commentdataNewMap.get("Agree")
										.toString()) + 1);
						Message mes1 = new Message();
						mes1.what = 1;
						handler20.sendMessageAtTime(mes1, 100);

					} else if (messagecode1 == -7) {
						handler20.sendEmptyMessageDelayed(701, 100);
					} else if (messagecode1 == -8) {
						handler20.sendEmptyMessageDelayed(702, 100);
					}

				} catch (Exception e1) {
					Log.e("err1**", "**" + e1.getMessage());
				}
			}
		});
	}

	// 给评点取消点赞
	private void getPut2(String commentId) {

		// Mirrors getPut1 with the unlike endpoint and Account instead of setAccount. Code 0
		// clears the liked flag and lowers Agree by one, and -8 posts the 703 toast.
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
				NetContants.PHONE_DisLike_URL);
		params.addBodyParameter("AppId", appid);
		params.addBodyParameter("AuthCode", authcode);
		params.addBodyParameter("OP", mailRel);
		params.addBodyParameter("Account", mailRel);
		params.addBodyParameter("Comment", commentId);
		params.addBodyParameter("IPAddress", "" + ipToLong);

		x.http().request(HttpMethod.PUT, params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG)
						.show();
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
			public void onSuccess(String response2) {

				Log.e("**response2:", "**" + response2);

				try {
					Map<String, Object> mapObj2 = JsonUtils
							.getMapObj(response2);

					int messagecode2 = (int) mapObj2.get("code");
					Log.e("***", "**messagecode2:" + messagecode2);
					if (messagecode2 == 0) {

						isDianZanMap.put("isDianZan", false);
						commentdataNewMap.put("isAgree", 0);
						commentdataNewMap.put("Agree", Integer
								.valueOf(commentdataNewMap.get("Agree")
										.toString()) - 1);
						Message mes2 = new Message();
						mes2.what = 2;
						handler20.sendMessageAtTime(mes2, 100);

					} else if (messagecode2 == -8) {
						handler20.sendEmptyMessageDelayed(703, 100);
					}

				} catch (Exception e1) {
					Log.e("err1**", "**" + e1.getMessage());
				}
			}
		});
	}

	// 删除评点
	private void getDelete1(String commentId) {

		// Sends a DELETE for the whole comment. The server message is toasted first, and on code 0
		// the screen returns isDelete true with the current like data and closes.
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
				NetContants.PHONE_DeleteMyComment_URL);
		params.addBodyParameter("AppId", appid);
		params.addBodyParameter("AuthCode", authcode);
		params.addBodyParameter("Account", mailRel);
		params.addBodyParameter("Comment", commentId);
		params.addBodyParameter("OP", mailRel);
		params.addBodyParameter("IP", "" + ipToLong);
		x.http().request(HttpMethod.DELETE, params,
				new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(x.app(), ex.getMessage(),
								Toast.LENGTH_LONG).show();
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
					public void onSuccess(String response1) {
						Log.e("**删除json1:", "**" + response1);

						try {
							Map<String, Object> mapObj1 = JsonUtils
									.getMapObj(response1);

							Toast.makeText(CommentDetialsActivity.this,
									mapObj1.get("message").toString(),
									Toast.LENGTH_SHORT).show();

							int code1 = (int) mapObj1.get("code");
							if (code1 == 0) {

								Intent intent2 = new Intent();
								intent2.putExtra("isDelete", true);
								intent2.putExtra("isAgree", commentdataNewMap
										.get("isAgree").toString());
								intent2.putExtra("Agree", commentdataNewMap
										.get("Agree").toString());
								intent2.putExtra("position", position);
								intent2.putExtra("INDEX", index);
								intent2.putExtra("commentnum", total);
								setResult(RESULT_OK, intent2);
								finish();
							}

						} catch (Exception e1) {
							Log.e("err2**", "**" + e1.getMessage());
						}
					}

				});
	}

	// 回复删除
	private void getDelete2(int replyId, final int position) {

		// position is the commentdata index, not the list position. Example: on code 0 with total
		// "12", the count text becomes 11 and that row is removed.
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
				NetContants.PHONE_DeleteReply_URL);
		params.addBodyParameter("AppId", appid);
		params.addBodyParameter("AuthCode", authcode);
		params.addBodyParameter("Account", mailRel);
		params.addBodyParameter("Reply", replyId + "");
		params.addBodyParameter("OP", mailRel);
		params.addBodyParameter("IP", "" + ipToLong);
		x.http().request(HttpMethod.DELETE, params,
				new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(x.app(), ex.getMessage(),
								Toast.LENGTH_LONG).show();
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
					public void onSuccess(String response2) {
						Log.e("**删除json2:", "**" + response2);

						try {
							Map<String, Object> mapObj2 = JsonUtils
									.getMapObj(response2);

							Toast.makeText(CommentDetialsActivity.this,
									mapObj2.get("message").toString(),
									Toast.LENGTH_SHORT).show();

							int code1 = (int) mapObj2.get("code");
							if (code1 == 0) {

								int num = Integer.valueOf(total) - 1;
								total = "" + num;
								activity_comment_num_2.setText("全部回应（" + total
										+ "）");
								// Removing by index assumes the list has not been reloaded since
								// the dialog opened.
								commentdata.remove(position);
								replayListAdapter.notifyDataSetChanged();
							}

						} catch (Exception e1) {
							Log.e("err2**", "**" + e1.getMessage());
						}
					}
				});
	}

	// 收藏
	private void doCollect() {

		// Collects with a POST and type 2; only code 0 sets isCollet, and other codes or a failed
		// request leave it unchanged.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("AppId", appid);
		params.put("AuthCode", authcode);
		params.put("Account", mailRel);
		params.put("Id", commentId);
		params.put("type", 2);
		params.put("OP", mailRel);
		params.put("IP", ipToLong);

		asyncHttpClient.post(NetContants.PHONE_DoCollect_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String str = new String(responseBody);
						Log.e("**", "**str:" + str);

						try {
							Map<String, Object> mapObj1 = JsonUtils
									.getMapObj(str);

							int messagecode1 = (int) mapObj1.get("code");
							Log.e("***", "**messagecode1:" + messagecode1);
							if (messagecode1 == 0) {
								isCollet = true;
								Toast.makeText(CommentDetialsActivity.this,
										"收藏成功", Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(CommentDetialsActivity.this,
										"收藏失败", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e1) {
							Log.e("err1**", "**" + e1.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						Toast.makeText(CommentDetialsActivity.this,
								R.string.net_text_alert_1_2, Toast.LENGTH_SHORT)
								.show();

					}
				});

	}

	// 取消收藏
	private void CancleCollect() {

		// Cancels through an xUtils DELETE with type "2"; only code 0 clears isCollet.
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
				NetContants.PHONE_CancleCollect_URL);
		params.addBodyParameter("AppId", appid);
		params.addBodyParameter("AuthCode", authcode);
		params.addBodyParameter("Account", mailRel);
		params.addBodyParameter("Id", commentId);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("OP", mailRel);
		params.addBodyParameter("IP", "" + ipToLong);
		x.http().request(HttpMethod.DELETE, params,
				new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(x.app(), ex.getMessage(),
								Toast.LENGTH_LONG).show();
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
					public void onSuccess(String response2) {
						Log.e("**", "**str:" + response2);

						try {
							Map<String, Object> mapObj2 = JsonUtils
									.getMapObj(response2);

							int messagecode2 = (int) mapObj2.get("code");
							Log.e("***", "**messagecode2:" + messagecode2);
							if (messagecode2 == 0) {
								isCollet = false;
								Toast.makeText(CommentDetialsActivity.this,
										"取消收藏成功", Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(CommentDetialsActivity.this,
										"取消收藏失败", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e1) {
							Log.e("err1**", "**" + e1.getMessage());
						}
					}
				});

	}

	/**
	 * 显示自己的底部更多
	 */
	private void showBottomOfMyMoreDialog() {
		// The custom layout is installed after show(), because AlertDialog sets up its own content
		// when first shown and would replace an earlier one; the window is then stretched to full
		// width and pinned to the bottom.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		window.setContentView(R.layout.dialog_bottom_person);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.windowAnimations = R.style.MyDialogAnimation;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		// A zero-colour background makes the window transparent so only the layout's own
		// background shows.
		window.setBackgroundDrawable(new ColorDrawable(0));

		TextView dialog_edit = (TextView) window.findViewById(R.id.dialog_edit);
		TextView dialog_delete = (TextView) window
				.findViewById(R.id.dialog_delete);
		TextView dialog_share = (TextView) window
				.findViewById(R.id.dialog_share);
		TextView dialog_collect = (TextView) window
				.findViewById(R.id.dialog_collect);
		// The collect item shows the cancel text when the comment is already collected, and its
		// tap calls the matching request.
		if (isCollet) {
			dialog_collect.setText(R.string.dialog_bottom_comment_collect_no);
		}
		TextView dialog_cancel = (TextView) window
				.findViewById(R.id.dialog_cancel);

		dialog_edit.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// 编辑

				commentdataDetails.clear();
				// Copies the editable fields into commentdataDetails as strings, except the
				// Picture list, and fills videoLink with "" when absent; the edit screen is
				// started with request 602 so its result triggers a full refresh.
				commentdataDetails.put("CommentId",
						commentdataNewMap.get("Id").toString());
				commentdataDetails.put("EntryName",
						commentdataNewMap.get("EntryName").toString());
				commentdataDetails.put("CommentScore",
						commentdataNewMap.get("Score").toString());
				commentdataDetails.put("Comment",
						commentdataNewMap.get("CommentContent").toString());
				commentdataDetails.put("Picture",
						commentdataNewMap.get("Picture"));
				commentdataDetails.put("isAnonymous",
						commentdataNewMap.get("isAnonymous").toString());
				commentdataDetails.put("isVideo",
						commentdataNewMap.get("isVideo").toString());
				if (commentdataNewMap.get("videoLink") != null) {
					commentdataDetails.put("videoLink",
							commentdataNewMap.get("videoLink").toString());
				} else {
					commentdataDetails.put("videoLink", "");
				}

				Intent intent = new Intent(getBaseContext(),
						EditCommentActivity.class);
				intent.putExtra("commentdataDetails",
						(Serializable) commentdataDetails);
				startActivityForResult(intent, 602);
			}
		});

		dialog_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Deletion needs both a network connection here and the confirmation in
				// showDeleteDialog.
				if (netManager.isOpenNetwork()) {

					showDeleteDialog();
				} else {
					Toast.makeText(CommentDetialsActivity.this,
							R.string.toast_http_4, Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialog_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (netManager.isOpenNetwork()) {
					showShare();
				} else {
					Toast.makeText(CommentDetialsActivity.this,
							R.string.toast_http_4, Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialog_collect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isCollet) {
					CancleCollect();
				} else {

					doCollect();
				}
			}
		});

		dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	/**
	 * 显示他人详情更多的对话框
	 */
	private void showBottomOfOtherMoreDialog() {
		// Same bottom-sheet setup as the own-comment menu, with report in place of edit and
		// delete.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		window.setContentView(R.layout.dialog_bottom_other_commentdetails);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.windowAnimations = R.style.MyDialogAnimation;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable(0));

		TextView dialog_share = (TextView) window
				.findViewById(R.id.dialog_share);
		TextView dialog_collect = (TextView) window
				.findViewById(R.id.dialog_collect);
		if (isCollet) {
			dialog_collect.setText(R.string.dialog_bottom_comment_collect_no);
		}
		TextView dialog_report = (TextView) window
				.findViewById(R.id.dialog_report);
		TextView dialog_cancel = (TextView) window
				.findViewById(R.id.dialog_cancel);

		dialog_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (netManager.isOpenNetwork()) {
					showShare();
				} else {
					Toast.makeText(CommentDetialsActivity.this,
							R.string.toast_http_4, Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialog_collect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isCollet) {
					CancleCollect();
				} else {

					doCollect();
				}
			}
		});

		dialog_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 举报，将用户的信息传递过去
				Intent intent = new Intent();
				// ContentType "2" reports the comment itself; reply reports use "3".
				intent.setClass(getBaseContext(), ReportContentActivity.class);
				intent.putExtra("UserName", nickName);
				intent.putExtra("Id", commentId);
				intent.putExtra("ContentType", "2");
				startActivity(intent);
			}
		});

		dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 分享
	 */
	private void showShare() {

		// The title is entry name, score word and comment text joined by commas, such as
		// "name,良,text"; the link ends with commentId and the image is firstPictureUrl.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		shareContent = entryName + "," + startScore + "," + comment;
		oks.setTitle(shareContent);
		oks.setUrl("http://m.share.example/Comment/Details/" + commentId);
		oks.setImageUrl(firstPictureUrl);
		// The callback runs per chosen platform and adjusts only that platform's parameters.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				// For QZone the title and title URL are cleared.
				if ("QZone".equals(platform.getName())) {
					paramsToShare.setTitle(null);
					paramsToShare.setTitleUrl(null);
				}
				// For SinaWeibo the URL field is cleared and the link is appended to the text
				// instead.
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setUrl(null);
					String shareContent = entryName + "," + startScore + ","
							+ comment + "http://m.share.example/Comment/Details/"
							+ commentId;
					paramsToShare.setText(shareContent);
				}
				if ("Wechat".equals(platform.getName())) {
					// WeChat and its moments feed need image data; with no picture the local
					// drawable is used, otherwise the first picture is fetched.
					if (isReplace) {
						Bitmap bitmap = BitmapFactory.decodeResource(
								getBaseContext().getResources(),
								R.drawable.flower_five);
						paramsToShare.setImageData(bitmap);
					} else {

						downLoadSharePicture(firstPictureUrl, paramsToShare);
					}
				}
				if ("WechatMoments".equals(platform.getName())) {
					if (isReplace) {
						Bitmap bitmap = BitmapFactory.decodeResource(
								getBaseContext().getResources(),
								R.drawable.flower_five);
						paramsToShare.setImageData(bitmap);
					} else {

						downLoadSharePicture(firstPictureUrl, paramsToShare);
					}
				}
			}
		});

		// 启动分享GUI
		oks.show(this);
	}

	// 分享的图片的下载方法
	private void downLoadSharePicture(String firstPictureUrl,
			final ShareParams paramsToShare) {

		// Loads asynchronously and sets the image data only when loading completes; empty URLs,
		// failures and cancellations leave paramsToShare without image data.
		if (!StringUtils.isEmpty(firstPictureUrl)) {
			imageLoader.loadImage(firstPictureUrl, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							paramsToShare.setImageData(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}
	}

	/**
	 * Offers one action that copies the full comment text to the clipboard and confirms with a
	 * toast.
	 */
	private void showCenterDialog() {

		final AlertDialog dialog3 = new AlertDialog.Builder(this).create();
		LayoutInflater inflater1 = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater1.inflate(
				R.layout.dialog_copy, null);

		TextView dialog_copy = (TextView) layout.findViewById(R.id.dialog_copy);

		dialog_copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManagerUtils.copy(comment,
						MyApplication.applicationContext);
				dialog3.dismiss();
				Toast.makeText(CommentDetialsActivity.this,
						R.string.toast_http_5, Toast.LENGTH_SHORT).show();
			}
		});

		dialog3.setView(layout);
		dialog3.show();
	}

	// 显示删除的dialog样式
	@SuppressLint("ResourceAsColor")
	private void showDeleteDialog() {

		// The layout is inflated twice, and setContentView installs the second copy, so the text
		// and buttons are looked up on the window afterwards.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_edit_alert, null); // 获取自定义布局
		dialog.setView(layout);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setBackgroundDrawableResource(R.drawable.background_around_corner);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setContentView(inflater.inflate(R.layout.dialog_edit_alert, null));

		TextView text_dialog_content = (TextView) window
				.findViewById(R.id.text_dialog_content);
		text_dialog_content.setText("是否删除此评点所有信息?");
		LinearLayout linear_dialog_cancle = (LinearLayout) window
				.findViewById(R.id.linear_dialog_cancle);
		LinearLayout linear_dialog_sure = (LinearLayout) window
				.findViewById(R.id.linear_dialog_sure);

		linear_dialog_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		linear_dialog_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Only the confirm button sends the delete, and only when a network is open.
				if (netManager.isOpenNetwork()) {
					getDelete1(commentId);
				} else {
					Toast.makeText(CommentDetialsActivity.this,
							R.string.toast_http_4, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 显示回复底部更多按钮的弹出框
	private void showReplayItemBottomDialog(final int replyId,
			final int position, final String userName, final String content) {

		// replyId and position come from the tapped row; reply starts request 601 with that
		// ReplyId, copy takes the reply text, and delete passes the commentdata index to
		// getDelete2.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		window.setContentView(R.layout.dialog_bottom_replayitem);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.windowAnimations = R.style.MyDialogAnimation;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable(0));

		TextView dialog_reply = (TextView) window
				.findViewById(R.id.dialog_reply);
		TextView dialog_copy = (TextView) window.findViewById(R.id.dialog_copy);
		TextView dialog_delete = (TextView) window
				.findViewById(R.id.dialog_delete);
		TextView dialog_report = (TextView) window
				.findViewById(R.id.dialog_report);

		dialog_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 评论
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), ReplayCommentActivity.class);
				intent.putExtra("CommentId", commentId);
				intent.putExtra("ReplyId", replyId);
				startActivityForResult(intent, 601);
				dialog.dismiss();
			}
		});

		dialog_copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 复制
				ClipboardManagerUtils.copy(content,
						MyApplication.applicationContext);
				dialog.dismiss();
				Toast.makeText(CommentDetialsActivity.this,
						R.string.toast_http_5, Toast.LENGTH_SHORT).show();
			}
		});

		dialog_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 删除
				if (netManager.isOpenNetwork()) {
					// The dialog is closed first, so a delete without network shows only the
					// toast.
					getDelete2(replyId, position);
				} else {
					Toast.makeText(CommentDetialsActivity.this,
							R.string.toast_http_4, Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialog_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), ReportContentActivity.class);
				intent.putExtra("UserName", userName);
				// The reply id is sent as text with ContentType "3", and the reply's author goes
				// as UserName.
				intent.putExtra("Id", String.valueOf(replyId));
				intent.putExtra("ContentType", "3");
				startActivity(intent);
				dialog.dismiss();
			}
		});

		TextView dialog_cancel = (TextView) window
				.findViewById(R.id.dialog_cancel);
		dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

}
