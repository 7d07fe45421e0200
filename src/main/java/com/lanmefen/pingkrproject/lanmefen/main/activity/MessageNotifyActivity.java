/*
 * Shows the signed-in user's notification list in a pull-to-refresh ListView and opens a detail
 * screen for a tapped entry. onCreate reads the stored credentials, looks up the views, wires the
 * listeners and then attaches the adapter. onRefresh checks connectivity and posts the credentials
 * to the notice-list endpoint. The response is parsed into resoultOfMessageRel, the list that
 * backs the adapter. One alert panel is reconfigured for the offline, failed, empty and error
 * states, and its button runs the refresh again.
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
import com.lanmefen.pingkrproject.lanmefen.main.adapter.MessageNotifyAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息
 */
public class MessageNotifyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	private ImageView image_activity_alltarget_return;
	private ListView list_account;
	// ******listView添加FootView"到底啦***************************
	private View footView;
	private TextView text_footview;
	private ProgressBar progressbar;

	private MessageNotifyAdapter messageNotifyAdapter;
	/**
	 * Handed to the adapter in initData; the parser clears and refills this same object and never
	 * reassigns the field, then calls notifyDataSetChanged.
	 */
	private List<Map<String, Object>> resoultOfMessageRel = new ArrayList<>();;
	
	// 网络
	private String mailRel;
	private String appid;
	private String authcode;
	/**
	 * Sent as the "IP" request parameter; the default passed in getAccountOfUsered is used when no
	 * value is stored.
	 */
	private long ipToLong;

	// 图片加载
	private DisplayImageOptions options;

	// 网络
	private NetManagerUtils netManager;
	// 网络错误
	private LinearLayout layout_surface_view_alert;
	private ImageView image_surface_alert;
	private TextView text_surface_alert_1;
	private TextView text_surface_alert_2;
	private Button btn_surface_alert;
	private SwipeRefreshLayout mSwipeRefreshWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alltargets);
		netManager=new NetManagerUtils(MyApplication.applicationContext);
		// 图片加载
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();
		
		// Credentials are read first because the refresh that initView posts sends them.
		// initListener needs the views that initView looks up, so the order of these calls
		// matters.
		getAccountOfUsered();
		initView();
		initListener();
		initData();
	}
	//获取用户信息
	private void getAccountOfUsered(){
		// Missing keys leave these fields with whatever PreferencesUtils returns by default, and
		// the request then sends those values.
		appid=PreferencesUtils.getString(MyApplication.applicationContext, "appid");
		authcode=PreferencesUtils.getString(MyApplication.applicationContext, "authcode");
		mailRel=PreferencesUtils.getString(MyApplication.applicationContext, "mailRel");
		ipToLong=PreferencesUtils.getLong(MyApplication.applicationContext,"ipToLong", 3232235890L);
	}

	@Override
	public void initView() {
		image_activity_alltarget_return=(ImageView)findViewById(R.id.image_activity_alltarget_return);
		TextView text_activity_alltarget_title=(TextView)findViewById(R.id.text_activity_alltarget_title);
		text_activity_alltarget_title.setText(R.string.head_person_redio_message);
		list_account=(ListView)findViewById(R.id.list_activity_alltarget);
		//*******加载加载更多
		footView = View.inflate(getBaseContext(), R.layout.footview_end,null);
		progressbar=(ProgressBar)footView.findViewById(R.id.progressbar_footview);
		progressbar.setVisibility(View.GONE);
		text_footview=(TextView)footView.findViewById(R.id.text_footview);
		text_footview.setText(R.string.toast_http_2);

		list_account.addFooterView(footView);

		// Hidden until a response with at least one row arrives; parseJsonRawofAccount shows or
		// hides it.
		footView.setVisibility(View.GONE);
		//加载错误
		layout_surface_view_alert=(LinearLayout)findViewById(R.id.layout_surface_view_alert);
		image_surface_alert=(ImageView)findViewById(R.id.image_surface_alert);
		text_surface_alert_1=(TextView)findViewById(R.id.text_surface_alert_1);
		text_surface_alert_2=(TextView)findViewById(R.id.text_surface_alert_2);
		btn_surface_alert=(Button)findViewById(R.id.btn_surface_alert);
		// 刷新
		mSwipeRefreshWidget=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3, R.color.colorLoginBackGround7,
		R.color.colorLoginBackGround8);
		mSwipeRefreshWidget.setOnRefreshListener(this);
	    // Posting defers the first refresh until the view is attached, which is after onCreate has
	    // run initData. The adapter therefore exists before any response is parsed.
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
		messageNotifyAdapter = new MessageNotifyAdapter(getBaseContext(), resoultOfMessageRel,options);
		list_account.setAdapter(messageNotifyAdapter);
	}

	@Override
	public void initListener() {
		image_activity_alltarget_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list_account.setOnScrollListener (new AbsListView.OnScrollListener() {
			private int lastVisibleItemPosition;
			private boolean upscrollFlag = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					if (upscrollFlag) {
					}
					if (list_account.getLastVisiblePosition() == list_account.getCount() - 1) {
					}
					if (list_account.getFirstVisiblePosition() == 0) {
					}
					break;
				case SCROLL_STATE_FLING://飞速滚动，惯性滚动
					break;
				case SCROLL_STATE_TOUCH_SCROLL://触屏滚动
					break;
				}
			}

			// Records the scroll direction and enables pull-to-refresh only when the first row
			// sits at the very top. Example: the first row is 400 px tall and scrolled up by 50
			// px, so top=50 and headerHeight=130. Because 0<50≤130 and firstVisibleItem==0,
			// refresh is disabled. With top=0 it is enabled again. With firstVisibleItem==0 and
			// top greater than headerHeight, no branch matches and the previous setting stays.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断上下翻
				if (firstVisibleItem > lastVisibleItemPosition) {
					Log.e("dc", "上滑");
					upscrollFlag = true;
				}
				if (firstVisibleItem < lastVisibleItemPosition) {
					Log.e("dc", "下滑");
					upscrollFlag = false;
				}
				lastVisibleItemPosition = firstVisibleItem;
				// 下滑刷新
				View sview = list_account.getChildAt(0);
				if (sview != null) {
					final int top = -sview.getTop();
					int headerHeight = -1;
					headerHeight = (sview.getHeight() - 270);
					if (top > 0 && top <= headerHeight && firstVisibleItem == 0) {
						mSwipeRefreshWidget.setEnabled(false);
					}else if(top==0){
						mSwipeRefreshWidget.setEnabled(true);
					} else if (firstVisibleItem > 0) {
						mSwipeRefreshWidget.setEnabled(false);
					}
				}
			}
		});
		
		// Each row's "Comment" value is passed to CommentDetialsActivity2 as the "commentId"
		// string extra.
		list_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击底部"到底啦"时无对应数据
				if (position >= resoultOfMessageRel.size()) {
					return;
				}
				Intent intent = new Intent(MessageNotifyActivity.this, CommentDetialsActivity2.class);
				intent.putExtra("commentId", resoultOfMessageRel.get(position).get("Comment").toString());
				MessageNotifyActivity.this.startActivity(intent);
			}
		});
		// The retry button shows the spinner itself, because onRefresh does not start it.
		btn_surface_alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwipeRefreshWidget.setRefreshing(true);
				onRefresh();
			}
		});
	}
	//网络数据
	@Override
	public void onRefresh() {
		if(netManager.isOpenNetwork()){
			getPostForMessage();
		}else{
			mSwipeRefreshWidget.setRefreshing(false);
			text_surface_alert_1.setText(R.string.net_text_alert_1_1);
			text_surface_alert_1.setTextColor(0xff333333);
			text_surface_alert_2.setText(R.string.net_text_alert_2);
			btn_surface_alert.setVisibility(View.VISIBLE);
			text_surface_alert_2.setVisibility(View.VISIBLE);
			image_surface_alert.setImageResource(R.drawable.earth);
			layout_surface_view_alert.setVisibility(View.VISIBLE);
		}
	}
	//获取消息通知列表
	private void getPostForMessage(){
		// A new client is created per refresh. All five parameters come from the fields filled in
		// getAccountOfUsered, and mailRel is sent as both Account and OP.
		final AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("AppId", appid);
		params.put("AuthCode",authcode);
		params.put("Account", mailRel);
		params.put("OP", mailRel);
		params.put("IP", ipToLong);
		asyncHttpClient.post(NetContants.PHONE_NoticeList_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decoded with the platform default charset.
				String response = new String(responseBody);
				Log.e("*******response", response);
				parseJsonRawofAccount(response);
				// The spinner is stopped after parsing, whichever branch the parser takes.
				mSwipeRefreshWidget .setRefreshing(false);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("err3**", "**"+statusCode);
				mSwipeRefreshWidget .setRefreshing(false);
				btn_surface_alert.setVisibility(View.VISIBLE);
				text_surface_alert_1.setText(R.string.net_text_alert_1_2);
				text_surface_alert_1.setTextColor(0xff7f7f7f);
				text_surface_alert_2.setVisibility(View.GONE);
				image_surface_alert.setImageResource(R.drawable.earth);
				layout_surface_view_alert.setVisibility(View.VISIBLE);
			}
		});
	}

	// 解析消息列表
	private void parseJsonRawofAccount(String response) {
		try {
			Map<String, Object> mapObj = JsonUtils.getMapObj(response);
			// A missing or non-integer code throws here. The catch below logs it and shows the
			// load-failed alert.
			int messagecode =(Integer) mapObj.get("code");
			Log.e("***messagecode:", "**"+messagecode);
			if (messagecode==0) {
				// The list is cleared before "data" is parsed. If getListMap then throws, the list
				// is already empty and the catch block notifies the adapter, so the ListView shows
				// no rows.
				resoultOfMessageRel.clear();
				List<Map<String, Object>> data =JsonUtils.getListMap(mapObj.get("data").toString());
				if (data.size() !=0) {
					resoultOfMessageRel.addAll(data);
					messageNotifyAdapter.notifyDataSetChanged();
					// The footer and the layout animation apply only when rows were loaded, and
					// the alert panel is hidden.
					list_account.startLayoutAnimation();
					footView.setVisibility(View.VISIBLE);
					layout_surface_view_alert.setVisibility(View.GONE);
				}else{
					// The adapter is notified because the clear above emptied the list even though
					// nothing was added.
					messageNotifyAdapter.notifyDataSetChanged();
					footView.setVisibility(View.GONE);
					text_surface_alert_1.setText("暂无消息");
					text_surface_alert_1.setTextColor(0xff7f7f7f);
					text_surface_alert_2.setVisibility(View.GONE);
					// The retry button is hidden for an empty result. Error states make it
					// visible again.
					btn_surface_alert.setVisibility(View.GONE);
					image_surface_alert.setImageResource(R.drawable.nocontent);
					layout_surface_view_alert.setVisibility(View.VISIBLE);
				}
			}else if(messagecode==-6){
				text_surface_alert_1.setText("暂无消息");
				text_surface_alert_1.setTextColor(0xff7f7f7f);
				text_surface_alert_2.setVisibility(View.GONE);
				btn_surface_alert.setVisibility(View.GONE);
				image_surface_alert.setImageResource(R.drawable.nocontent);
				layout_surface_view_alert.setVisibility(View.VISIBLE);
			}else {
				btn_surface_alert.setVisibility(View.VISIBLE);
				text_surface_alert_1.setText(R.string.net_text_alert_1_2);
				text_surface_alert_1.setTextColor(0xff7f7f7f);
				text_surface_alert_2.setVisibility(View.GONE);
				image_surface_alert.setImageResource(R.drawable.earth);
				layout_surface_view_alert.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e("**","err3:"+e.getMessage());
			// Keeps the ListView in step with the list in case it was cleared before the
			// exception. Rows survive if the exception came earlier, at the code lookup.
			messageNotifyAdapter.notifyDataSetChanged();
			btn_surface_alert.setVisibility(View.VISIBLE);
			text_surface_alert_1.setText(R.string.net_text_alert_1_2);
			text_surface_alert_1.setTextColor(0xff7f7f7f);
			text_surface_alert_2.setVisibility(View.GONE);
			image_surface_alert.setImageResource(R.drawable.earth);
			layout_surface_view_alert.setVisibility(View.VISIBLE);
		}
	}
}
