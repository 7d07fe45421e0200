/*
 * Lists who liked the comment whose "cid" arrives in the launching intent, in a ListView with
 * pull-to-refresh. onRefresh resets to page 1 and, when a network is available, getPost sends the
 * stored account values and the page number. A page-1 response replaces the list through
 * parseJsonRawofTargetInfos, and later pages are appended through parseJsonRawMoreInfos. Paging
 * depends on the shared fields maxpage and pageNum: reaching or tapping the footer calls loodmore,
 * which requests the next page only while maxpage exceeds pageNum. Errors and empty results appear
 * in one alert overlay, whose button triggers a new refresh.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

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
import com.lanmefen.pingkrproject.lanmefen.main.adapter.AgreeListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 点赞列表窗口
 * 
 */

public class AgreeListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private ImageView image_activity_alltarget_return;
	private TextView text_activity_alltarget_title,text_footview,
		      text_surface_alert_1,text_surface_alert_2;
	private ListView list_activity_alltarget;
	private ProgressBar progressbar;
	private Map<String, Object> mapObj;
	private NetManagerUtils netManager;

	/**
	 * This list is shared with AgreeListAdapter and is only cleared or appended in place. The
	 * adapter sees the changes once notifyDataSetChanged is called.
	 */
	private List<Map<String, Object>> commentdata = new ArrayList<Map<String, Object>>();
	private AgreeListAdapter agreeListAdapter;
	/**
	 * maxpage is the highest page known to exist. Starting at 1 means loodmore requests nothing
	 * until a first response shows a full page.
	 */
	private int maxpage = 1;
	private int pageNum = 1;
	private View footView;
	private DisplayImageOptions options;
	private LinearLayout layout_surface_view_alert;//异常提示层
	private ImageView image_surface_alert;
	private Button btn_surface_alert;
	private SwipeRefreshLayout mSwipeRefreshWidget;// 下拉刷新
	private String mailRel, appid, authcode;
	private long ipToLong;
	private int cid;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agreelist);
		netManager = new NetManagerUtils(MyApplication.applicationContext);
		// The intent must carry "cid" as a numeric string; otherwise Integer.valueOf throws and
		// onCreate fails.
		cid = Integer.valueOf(getIntent().getStringExtra("cid"));
		//图片加载配置
		options = new DisplayImageOptions.Builder().cacheInMemory(true) //内存缓存
				.cacheOnDisk(true) //本地缓存
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)//根据EXIF参数调整图片
				.build();
		// This must run before initView, because the refresh posted there sends appid, authcode,
		// mailRel and ipToLong.
		getAccountOfUsered();
		initView();
		initData();
		initListener();

	}

	@Override
	public void initView() {
		image_activity_alltarget_return = (ImageView) findViewById(R.id.image_activity_alltarget_return);
		text_activity_alltarget_title = (TextView) findViewById(R.id.text_activity_alltarget_title);
		list_activity_alltarget = (ListView) findViewById(R.id.list_activity_alltarget);
		// 加在底部的view
		footView =View.inflate(getBaseContext(), R.layout.footview_end, null);
		progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
		text_footview = (TextView) footView.findViewById(R.id.text_footview);
		list_activity_alltarget.addFooterView(footView);
		// The footer stays hidden until a first page with rows arrives, or until the scroll
		// listener reaches the bottom.
		footView.setVisibility(View.GONE);
		//底部被点击后触发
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

		// The posted Runnable runs on the UI thread after onCreate returns, so by then initData
		// has set the adapter that the parsers notify.
		mSwipeRefreshWidget.post(new Runnable() { //刷新
			@Override
			public void run() {
				mSwipeRefreshWidget.setRefreshing(true);//显示加载动画
				onRefresh();
			}
		});
	}

	@Override
	public void initData() {
		agreeListAdapter = new AgreeListAdapter(getBaseContext(), commentdata, options);
		list_activity_alltarget.setAdapter(agreeListAdapter);
	}

	@Override
	public void initListener() {

		image_activity_alltarget_return.setOnClickListener(this);
		list_activity_alltarget.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean upscrollFlag = false;
			/** 记录头部高度 */
			private int headerHeight = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				View sview = list_activity_alltarget.getChildAt(0);
				if (null != sview) {
					int top = -sview.getTop();
					// The refresh gesture is enabled only when the first row sits flush at the top
					// (top == 0). It is disabled while row 0 is scrolled within this height, or
					// when a later row is first. For a 400 px first row scrolled up by 50: top =
					// 50, headerHeight = 130, so refresh is disabled. Past headerHeight with row 0
					// still first, no branch applies and the previous state stays.
					headerHeight = sview.getHeight()-270;
					if(top > 0 && top <= headerHeight && firstVisibleItem == 0){//悬浮处
						mSwipeRefreshWidget.setEnabled(false);
					}else if(top == 0){
						mSwipeRefreshWidget.setEnabled(true);
					}else if(firstVisibleItem > 0){
						mSwipeRefreshWidget.setEnabled(false);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {

				switch (scrollState) {
				        //当不滚动时 
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							//判断上一次滚动是否为向上滚动
							if (upscrollFlag) {
								
							}
							//判断是否滚动到底部
							if (list_activity_alltarget.getLastVisiblePosition() ==list_activity_alltarget.getCount() - 1){
								footView.setVisibility(View.VISIBLE);
								loodmore(pageNum);
							}else{
								footView.setVisibility(View.GONE);
							}
							if (list_activity_alltarget.getFirstVisiblePosition() == 0) {
								
							}

							break;
						}
				
			}



		});

		
		list_activity_alltarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getBaseContext(),OthersCenterActivity.class);
				// The row's "NickName" value is passed as "othername"; toString throws if the row
				// has no such key.
				intent.putExtra("othername", commentdata.get(position).get("NickName").toString());
				startActivity(intent);
			}
		});
		btn_surface_alert.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_activity_alltarget_return:
			AgreeListActivity.this.finish();
			break;
		case R.id.btn_surface_alert:
			mSwipeRefreshWidget.setRefreshing(true);// 显示加载动画
			onRefresh();// 刷新
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// pageNum returns to 1 before the request, so the next loodmore continues from page 1
		// after a refresh.
		pageNum = 1;
		if (netManager.isOpenNetwork()) {
			getPost(1);
		} else {
			mSwipeRefreshWidget.setRefreshing(false);
			text_surface_alert_1.setText(R.string.net_text_alert_1_1);//无网络
			text_surface_alert_1.setTextColor(0xff333333);
			text_surface_alert_2.setText(R.string.net_text_alert_2);
			text_surface_alert_2.setVisibility(View.VISIBLE);
			btn_surface_alert.setVisibility(View.VISIBLE);
			image_surface_alert.setImageResource(R.drawable.earth);
			layout_surface_view_alert.setVisibility(View.VISIBLE);
		}

	}
	private void loodmore(int currentPage) {
		Log.e("**pageNum:", "**"+currentPage);
			// After a full first page, maxpage = 2 and pageNum = 1, so page 2 is requested. If
			// page 2 returns fewer than 500 rows, maxpage becomes 2 and later calls only show the
			// end-of-list footer text.
			if (maxpage > currentPage) {
				if (netManager.isOpenNetwork()) {
					// pageNum moves forward before the response arrives; parseJsonRawMoreInfos
					// reads this new value to compute maxpage.
					pageNum = currentPage + 1;
					getPost(pageNum);
				} else {
					Toast.makeText(getBaseContext(), R.string.toast_http_1, Toast.LENGTH_SHORT).show();
				}
			} else { //maxpage == 1刚加载数据 可能会自动滚动到底
				 progressbar.setVisibility(View.GONE);
				 text_footview.setText(R.string.toast_http_2);
			    }
	}
	
	private void getAccountOfUsered() {

		appid = PreferencesUtils.getString(getBaseContext(), "appid");
		authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
		mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
		// The long literal is used only when no "ipToLong" value is stored.
		ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong",
				3232235890l);
	}
	
/**
 * 请求点赞列表
 */
	private void getPost(final int pageNum) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("AppId", appid);
		params.put("AuthCode", authcode);
		params.put("Account", mailRel);
		params.put("Cid", cid);
		params.put("OP", mailRel);
		params.put("IP", ipToLong);
		// The page size of 500 must match the 500 thresholds in both parsers, which treat a short
		// page as the last one.
		params.put("Page", pageNum);
		params.put("PageSize",500);// 每页请求的数据大小
		asyncHttpClient.post(NetContants.PHONE_GetCommentAgreeList_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responseText = new String(responseBody);
						Log.e("**", "**str1:"+responseText);
						// This pageNum is the parameter, not the field: page 1 replaces the list,
						// and any other page appends to it.
						if(pageNum ==1){
							parseJsonRawofTargetInfos(responseText);
						}else{
							parseJsonRawMoreInfos(responseText);
						}
						mSwipeRefreshWidget.setRefreshing(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The spinner is stopped in both callbacks, so a failed request does not
						// leave it running.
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

	private void parseJsonRawofTargetInfos(String response) {
		Log.e("***1", "开始解析ing"+response);
		try {

			mapObj = JsonUtils.getMapObj(response);//响应对象转化map
			
			// A missing or non-integer "code" throws here. The catch below then leaves the list
			// unchanged and shows the load-failed alert.
			int messagecode = (Integer) mapObj.get("code");

			if (messagecode == 0) {
				// Clearing before addAll makes a refresh replace the old rows instead of
				// duplicating them.
				commentdata.clear();//刷新时清空旧数据
				agreeListAdapter.notifyDataSetChanged();
                //HashMap<String,Object>这种后续添加时类型不匹配
				List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());
				// A first page with fewer than 500 rows is treated as the only page. For example,
				// 120 rows give maxpage 1, and the footer shows the end text. Exactly 500 rows
				// allow page 2.
				maxpage = data.size() < 500 ? 1 : 2;
				if (maxpage ==1) {//非加载更多事件
					progressbar.setVisibility(View.GONE);
					text_footview.setText(R.string.toast_http_2);
				}

				if (data.size() != 0) {//有数据
					// The title counts only the rows in this first response, at most 500.
					text_activity_alltarget_title.setText(data.size()+"人觉得很赞");
					commentdata.addAll(data);
					agreeListAdapter.notifyDataSetChanged();
					footView.setVisibility(View.VISIBLE);
					layout_surface_view_alert.setVisibility(View.GONE);
				} else {
					text_surface_alert_1.setText("暂无点赞");//没有内容
					text_surface_alert_1.setTextColor(0xff7f7f7f);
					text_surface_alert_2.setVisibility(View.GONE);
					btn_surface_alert.setVisibility(View.GONE);
					image_surface_alert.setImageResource(R.drawable.nocontent);
					layout_surface_view_alert.setVisibility(View.VISIBLE);//信息处
				}

			} else {
				// A non-zero code keeps the current list and shows the alert with its retry
				// button.
				btn_surface_alert.setVisibility(View.VISIBLE);
				text_surface_alert_1.setText(R.string.net_text_alert_1_2);//异常
				text_surface_alert_1.setTextColor(0xff7f7f7f);
				text_surface_alert_2.setVisibility(View.GONE);
				image_surface_alert.setImageResource(R.drawable.earth);
				layout_surface_view_alert.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			Log.e("*****e1:", e.toString());
			text_surface_alert_1.setText(R.string.net_text_alert_1_2);//异常
			text_surface_alert_1.setTextColor(0xff7f7f7f);
			text_surface_alert_2.setVisibility(View.GONE);
			btn_surface_alert.setVisibility(View.VISIBLE);
			image_surface_alert.setImageResource(R.drawable.earth);
			layout_surface_view_alert.setVisibility(View.VISIBLE);
		}

	}

	private void parseJsonRawMoreInfos(String cachRaeString) {
		try {

			Map<String, Object> moreMap = JsonUtils.getMapObj(cachRaeString);
			int messagecode = (Integer) moreMap.get("code");
			if (messagecode == 0) {
				List<Map<String, Object>> moreData = JsonUtils.getListMap(moreMap.get("data").toString());
				// For pageNum 2, a full page of 500 rows sets maxpage to 3 so page 3 can load,
				// while 30 rows set it to 2 and paging stops.
				maxpage = moreData.size() < 500 ? pageNum : pageNum + 1;
				commentdata.addAll(moreData);
				agreeListAdapter.notifyDataSetChanged();
				// The footer is hidden after appending; the scroll listener shows it again when
				// the list reaches the bottom.
				footView.setVisibility(View.GONE);
			}else{
                Toast.makeText(MyApplication.applicationContext, R.string.toast_http_3, Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			// Parse errors on later pages are only logged: the list and the alert overlay stay
			// unchanged.
			Log.e("*****e1:", e.toString());
		}

	}

}
