/*
 * Shows the user's phone-contact friends in a pull-to-refresh list that has a name filter. On
 * start, initView posts a refresh, and onRefresh reads the device's contact numbers and posts them
 * with the stored account fields to the server. parseJsonRawofTargetInfos merges the two server
 * lists with the leftover local contacts into commentdata. commentdataRel holds the rows on
 * screen, and the search box refills it from commentdata. No network, a failed request, a nonzero
 * code or a parse error each stop the spinner and show the alert panel, whose button runs
 * onRefresh again.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.lanmefen.pingkrproject.common.utils.GetContactListUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.ContactFriendsAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactFriendsActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
	private ImageView image_activity_alltarget_return,image_surface_alert;
	private TextView text_activity_alltarget_title,text_footview,text_surface_alert_1,text_surface_alert_2,text_activity_friends_num;
	private EditText edit_activity_friends_search;
	private Button btn_surface_alert;
	private LinearLayout linear_activity_friends_search,layout_surface_view_alert,linear_activity_friends_search_tag;
	private ListView list_activity_alltarget;
	private SwipeRefreshLayout mSwipeRefreshWidget ;
	private View head_activity_findfriends_child,footView;
	
	private ContactFriendsAdapter contactFriendsAdapter;
	//网络
	private NetManagerUtils netManager;
	//定义异步加载图片
	private DisplayImageOptions options;
	private LayoutAnimationController controller;
	private ProgressBar progressbar;
	
	//list数据存储
	private List<Map<String,Object>> commentdata = new ArrayList<Map<String,Object>>();//通讯录好友列表
	/**
	 * Refilled in place with clear and addAll and never reassigned, so it stays the same list
	 * object handed to the adapter in initData.
	 */
	private List<Map<String,Object>> commentdataRel = new ArrayList<Map<String,Object>>();//当前显示的列表
	/**
	 * Scratch list for filter matches, cleared on every search before it is copied into
	 * commentdataRel.
	 */
	private List<Map<String,Object>> searchdata = new ArrayList<Map<String,Object>>();//搜索列表
	
	/**
	 * Re-read on every successful response. Entries whose number matches a server row are removed,
	 * and the rest are appended after the server rows.
	 */
	private List<Map<String,Object>> phoneContacts = null;//获取本地通讯录数据
	/**
	 * Null until the first onRefresh with network; the success parse checks it before removing
	 * matched contacts.
	 */
	private ArrayList<String> mContactsNumber = null;//获取本地通讯录信息
	
	
	/**
	 * Loaded from preferences with a fixed default when absent, and sent as the IP request field.
	 */
	private long ipToLong;
	private String appid, authcode,mailRel;
	
	private String content = "";
	
	 /**
	  * Shown in the list header; it stays 0 until a response with code 0 arrives.
	  */
	 private int follows = 0;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alltargets);
		
		//网络
		netManager =  new NetManagerUtils(MyApplication.applicationContext);
		//加载图片
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)//设置图片以何种比例缩放（这个方法是针对Bitmap图片的第一个参数为控件的宽，第二个为控件的高,为了实现更好的缩放效果，我们会根据这两个值对Bitmap进行相应的裁剪）
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.considerExifParams(true)
		.build();
		
		//获取本地账号信息
		getAccountOfUsered();
		
		//初始化Views
		initView();
		//初始化适配器
		initData();
		//事件监听	
		initListener();

			
	}

	@Override
	public void initView() {
		image_activity_alltarget_return = (ImageView)findViewById(R.id.image_activity_alltarget_return);
		text_activity_alltarget_title = (TextView)findViewById(R.id.text_activity_alltarget_title);
		text_activity_alltarget_title.setText(R.string.head_findfriends_mails);
		
		list_activity_alltarget = (ListView)findViewById(R.id.list_activity_alltarget);
		//列表加载动画
        Animation alphaAnimation = AnimationUtils.loadAnimation(getBaseContext(),R.anim.list_anim);
        controller = new LayoutAnimationController(alphaAnimation);  
        // The delay is a fraction of the row animation's duration, so each row starts half an
        // animation after the previous one.
        controller.setDelay(0.5f);//数值越大 延迟时间越长
        //先得引入ListView的头文件
        head_activity_findfriends_child = View.inflate(getBaseContext(), R.layout.head_activity_findfriends_child, null);
        linear_activity_friends_search = (LinearLayout)head_activity_findfriends_child.findViewById(R.id.linear_activity_friends_search);
        linear_activity_friends_search_tag = (LinearLayout)head_activity_findfriends_child.findViewById(R.id.linear_activity_friends_search_tag);
        edit_activity_friends_search  = (EditText)head_activity_findfriends_child.findViewById(R.id.edit_activity_friends_search);
        text_activity_friends_num = (TextView)head_activity_findfriends_child.findViewById(R.id.text_activity_friends_num);
        text_activity_friends_num.setText("共"+follows+"个通讯录好友");
        
        //添加到listview的头部
        list_activity_alltarget.addHeaderView(head_activity_findfriends_child); 
        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar)footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView)footView.findViewById(R.id.text_footview);
        
        list_activity_alltarget.addFooterView(footView);//添加footview
        // Hidden until a successful load shows it with the end-of-list text.
        footView.setVisibility(View.GONE);//初始化时隐藏
        
        layout_surface_view_alert = (LinearLayout)findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView)findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView)findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView)findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button)findViewById(R.id.btn_surface_alert);
		
        mSwipeRefreshWidget = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_widget);  
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3,R.color.colorLoginBackGround7,R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        
        // Posting defers the first load until onCreate has also run initData and initListener, so
        // the adapter exists when the response is parsed. setRefreshing(true) shows the spinner
        // for this automatic load.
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
		contactFriendsAdapter = new ContactFriendsAdapter(getBaseContext(), commentdataRel, options);
		list_activity_alltarget.setAdapter(contactFriendsAdapter);
	}

	@Override
	public void initListener() {
		image_activity_alltarget_return.setOnClickListener(this);

		linear_activity_friends_search.setOnClickListener(this);
		
		list_activity_alltarget.setOnScrollListener(new AbsListView.OnScrollListener() {

            // 松开手时是否需要回弹
            private boolean upscrollFlag = false;

            private int headerHeight = 0;
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 得到头部
                View sview = list_activity_alltarget.getChildAt(0);
                if (sview != null) {

                    // top is how far the first visible child has scrolled above the list top, and
                    // headerHeight is that child's height minus 270 pixels. With a 500-pixel
                    // child, headerHeight is 230: at top 100 on item 0, pull-to-refresh is
                    // disabled; at top 0 it is enabled again; at top 300 on item 0 no branch runs
                    // and the previous state stays.
                    int top = -sview.getTop();
                    headerHeight = sview.getHeight()-270;// 头部高度

                    // 设置刷新的标志位，在拉的过程中，还原刷新标志位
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
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (upscrollFlag) { // 向上
                            // 最后一项
                            if (list_activity_alltarget.getLastVisiblePosition() == list_activity_alltarget.getCount() - 1) {

                            }
                        } else { // 向下
                            if (list_activity_alltarget.getFirstVisiblePosition() == 0) {
                            }
                        }
                        break;

                }

            }
           

		});
		btn_surface_alert.setOnClickListener(this);
		
		edit_activity_friends_search.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
  
            }  
  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
  
            }  
  
            @Override  
            public void afterTextChanged(Editable s) {  
                // Each edit filters again from the full commentdata, so both narrowing and
                // widening the text work. Empty text restores every row.
                content = edit_activity_friends_search.getText().toString();

                if (!StringUtils.isEmpty(content)) {
                	getForSearchList(content);
				}else {
					commentdataRel.clear();
					commentdataRel.addAll(commentdata);
					contactFriendsAdapter.notifyDataSetChanged();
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
			
			// Swaps the search tag for the edit box and gives it focus. SHOW_FORCED brings the
			// keyboard up for the box.
			linear_activity_friends_search_tag.setVisibility(View.GONE);
			edit_activity_friends_search.setVisibility(View.VISIBLE);
	      
	    	edit_activity_friends_search.setFocusable(true);
	    	edit_activity_friends_search.setFocusableInTouchMode(true);
	    	edit_activity_friends_search.requestFocus();
	    	edit_activity_friends_search.findFocus();
	    	InputMethodManager imm0 = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);  
	    	imm0.showSoftInput(edit_activity_friends_search, InputMethodManager.SHOW_FORCED);
			
			break;
			
		case R.id.btn_surface_alert:
			
			// The retry button runs the same path as a pull, spinner included.
			mSwipeRefreshWidget.setRefreshing(true);
            onRefresh();
			
			break;
			
		default:
			break;
		}
	}
	
	@Override
    public void onRefresh() {
		// Without network, no contacts are read and the offline alert with both text lines is
		// shown.
		if (netManager.isOpenNetwork()) {
			
			//获取联系人所有号码
			mContactsNumber = GetContactListUtils.getPhoneContactNumbers(getBaseContext());
			
			// No request is sent when the contact numbers come back null, and the spinner is stopped.
			if (mContactsNumber != null) {
				getPost(mContactsNumber);
			} else {
				mSwipeRefreshWidget.setRefreshing(false);
			}

		}
		else
		{
			mSwipeRefreshWidget.setRefreshing(false);
			
			text_surface_alert_1.setText(R.string.net_text_alert_1_1);
			text_surface_alert_1.setTextColor(Color.parseColor("#333333"));
			text_surface_alert_2.setText(R.string.net_text_alert_2);
			text_surface_alert_2.setVisibility(View.VISIBLE);
			image_surface_alert.setImageResource(R.drawable.earth);
			layout_surface_view_alert.setVisibility(View.VISIBLE);
		}
    }

	
	
	 //获取本地账号信息
    private void getAccountOfUsered() {
		// mailRel is sent twice in getPost, as Account and as OP.
		appid = PreferencesUtils.getString(getBaseContext(), "appid");
		authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
		mailRel =  PreferencesUtils.getString(getBaseContext(),"mailRel");
		
		ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
	}
  //请求通讯录数据
	private void getPost(List<String> mContactsNumber) {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();    //实例化对象
        RequestParams params = new RequestParams();   //请求参数

        params.put("AppId", appid);
		params.put("AuthCode", authcode);
		params.put("Account", mailRel);//用户账号
		// tel carries the whole list of device contact numbers in a single request.
		params.put("type", 1);
		params.put("tel", mContactsNumber);//手机号码数组
		params.put("OP", mailRel);//用户账号
		params.put("IP", ipToLong);
		
        asyncHttpClient.post(NetContants.PHONE_GetMailListFriends_URL,params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {   //请求成功时调用
                // Decoded with the platform default charset before parsing.
                String str1 = new String(responseBody);
               Log.e("**", "**str1:"+str1);
               parseJsonRawofTargetInfos(str1);
            }
            
            //请求失败时调用
            @Override
            public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error) {
            	// A failed request shows the same retry alert as a nonzero code, with the second
            	// text line hidden.
            	mSwipeRefreshWidget.setRefreshing(false);
            	text_surface_alert_1.setText(R.string.net_text_alert_1_2);
    			text_surface_alert_1.setTextColor(Color.parseColor("#7f7f7f"));
    			text_surface_alert_2.setVisibility(View.GONE);
    			image_surface_alert.setImageResource(R.drawable.earth);
    			layout_surface_view_alert.setVisibility(View.VISIBLE);
            }
       });
    }
    
	//解析json数据
	private void parseJsonRawofTargetInfos(String response) {
		try
		 {
			//得到json中的混合数据,对混合数据采用不同的解析方法
	         Map<String,Object> mapObj = JsonUtils.getMapObj(response);
	         
	         // The code must arrive as a JSON integer, or the cast throws and the catch below
	         // shows the retry alert.
	         int messagecode = (Integer) mapObj.get("code");
	 		
	         // Code 0 rebuilds both lists. Any other code leaves the current rows untouched and
	         // shows the alert.
	         if (messagecode == 0) {
		         layout_surface_view_alert.setVisibility(View.GONE);

		         // Both lists are cleared first, so repeated refreshes do not duplicate rows.
		         commentdataRel.clear();
		         commentdata.clear();
		          
		         phoneContacts = GetContactListUtils.getPhoneContacts(getBaseContext());//获取本地通讯录数据
	
		         Log.e("************删除前",""+phoneContacts.size());
		       
		        //获取的json格式（真实）的数组list
	            List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj.get("yfollow").toString());
	            List<Map<String, Object>> data2 = JsonUtils.getListMap(mapObj.get("wfollow").toString());
	            /**yfollow 与 wfollow 两个通讯录好友列表，wfollow 为未关注的好友*/
	            follows = data1.size() + data2.size();
	            text_activity_friends_num.setText("共"+follows+"个通讯录好友");
	            
	            // wfollow rows are marked 1. Each row's u_mobile is compared with every local
	            // phoneNumber, and matches are taken out of phoneContacts so that person is listed
	            // once, as the server row.
	            if (data2.size()!=0) {
	            	for (int i = 0; i < data2.size(); i++) {
	            		data2.get(i).put("isBothAttention", 1);
	            		String u_mobile = data2.get(i).get("u_mobile").toString();
	            		
	            		for (int j = 0; j < phoneContacts.size(); j++) {
	            			String phoneNumber = phoneContacts.get(j).get("phoneNumber").toString();
	            			if (u_mobile.equals(phoneNumber)) {
	                			if (mContactsNumber != null) {
	                				phoneContacts.remove(j);
		        				}
		        			}
	    				}
	            	}
	            	// Resulting order in commentdata: wfollow rows, then yfollow rows, then
	            	// leftover local contacts.
	            	commentdata.addAll(data2);
	            }
	            // yfollow rows are marked 0 and pruned from the local contacts the same way.
	            if (data1.size()!=0) {
	            	for (int i = 0; i < data1.size(); i++) {
	            		data1.get(i).put("isBothAttention", 0);
	            		
	            		String u_mobile = data1.get(i).get("u_mobile").toString();
	            		
	            		for (int j = 0; j < phoneContacts.size(); j++) {
	            			String phoneNumber = phoneContacts.get(j).get("phoneNumber").toString();
	            			if (u_mobile.equals(phoneNumber)) {
	                			if (mContactsNumber != null) {
		                			phoneContacts.remove(j);
		        				}
		        			}
	    				}
	            	}
					commentdata.addAll(data1);
				}
	            
				Log.e("************删除后",""+phoneContacts.size());
				
				// Local contacts that matched no server mobile are listed after all server rows.
				commentdata.addAll(phoneContacts);
				
				// The shown list becomes the full list again, whatever text the search box holds.
				commentdataRel.addAll(commentdata);

		  		mSwipeRefreshWidget.setRefreshing(false);
	  			
	  			contactFriendsAdapter.notifyDataSetChanged();


	   			list_activity_alltarget.setLayoutAnimation(controller);

	   			// The click listener is installed only after a successful load; each later success
	   			// replaces it with an identical one.
	   			inititemListener();
	   			footView.setVisibility(View.VISIBLE);
	   			// Hiding the progress bar and setting the end text turns the footer into a plain
	   			// end-of-list marker.
	   			progressbar.setVisibility(View.GONE);
	   			text_footview.setText(R.string.toast_http_2);
	   			
	         }else {
	        	mSwipeRefreshWidget.setRefreshing(false);
	        	text_surface_alert_1.setText(R.string.net_text_alert_1_2);
				text_surface_alert_1.setTextColor(Color.parseColor("#7f7f7f"));
				text_surface_alert_2.setVisibility(View.GONE);
				image_surface_alert.setImageResource(R.drawable.earth);
				layout_surface_view_alert.setVisibility(View.VISIBLE);
	   		}
	     }
              
	 catch (Exception e)
		 {
			// Parse errors are logged, the spinner stops and the retry alert is shown.
			Log.e("*****e1:", e.toString());
			mSwipeRefreshWidget.setRefreshing(false);
			// The lists may already be cleared when the exception is thrown, so the adapter is
			// notified to match them.
			contactFriendsAdapter.notifyDataSetChanged();
			text_surface_alert_1.setText(R.string.net_text_alert_1_2);
			text_surface_alert_1.setTextColor(Color.parseColor("#7f7f7f"));
			text_surface_alert_2.setVisibility(View.GONE);
			image_surface_alert.setImageResource(R.drawable.earth);
			layout_surface_view_alert.setVisibility(View.VISIBLE);

		 }
	}

	/***点击事件***/
	private void inititemListener() {
		// Subtracting one skips the header. With 3 rows, positions 1 to 3 map to indices 0 to 2;
		// the footer at position 4 and the header at 0 fail the range check and do nothing.
		list_activity_alltarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (position>=1 && position-1 < commentdataRel.size()) {
					
					// The value is compared as a string, so a numeric 2 and the text "2" both take
					// the toast branch. Server rows are marked 0 or 1 here, so they always open
					// the profile.
					if (commentdataRel.get(position-1).get("isBothAttention").toString().equals("2")) {
						Toast.makeText(ContactFriendsActivity.this, R.string.toast_http_6, Toast.LENGTH_SHORT).show();
					}else {
						Intent intent = new Intent(getBaseContext(), OthersCenterActivity.class);
						// The row's NickName is passed as the othername extra of the profile
						// screen.
						intent.putExtra("othername", commentdataRel.get(position-1).get("NickName").toString());
						startActivity(intent);
					}
				}
			}
		});
	}
	/**
	 * Keeps rows whose NickName contains the text as a case-sensitive substring. For example, "an"
	 * matches "Dan" but not "DAN". Every row, local contacts included, needs a NickName key, or
	 * toString throws.
	 */
	private void getForSearchList(String content) {
		
		commentdataRel.clear();
		searchdata.clear();
		
		for (int i = 0; i < commentdata.size(); i++) {
			if (commentdata.get(i).get("NickName").toString().contains(content)) {
				searchdata.add(commentdata.get(i));
			}
		}
		
		commentdataRel.addAll(searchdata);

		contactFriendsAdapter.notifyDataSetChanged();
	}
}
