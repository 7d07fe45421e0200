/*
 * Shows a list of friend rows and lets the user follow, unfollow or invite each one from a button
 * on the row. Each row is a map holding a nickname, a follow state ("0", "1" or "2"), counts, and
 * an avatar URL or bitmap. getView draws a row from listData, stores its state in isAttentionMap,
 * and wires the button to cancleAttention, takeAttention or a toast. Each server reply becomes a
 * Message carrying the result code, position and holder. handlerAdapter then repaints the button
 * and writes the new state back into both listData and isAttentionMap.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WeiboFriendsAdapter extends BaseAdapter {

    /**
     * Rows read by getView and the click handlers; handlerAdapter writes the updated
     * "isBothAttention" value back into the row map, so the list must hold mutable maps.
     */
    private List<Map<String, Object>> listData;
	private Context context;
	private LayoutInflater inflater;
	//图片加载的相关
    private ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Passed unchanged to every ImageLoader.loadImage call for avatars.
	 */
	private DisplayImageOptions options;
	//每个位置的关注状态
	private Map<String,String> isAttentionMap=new HashMap<String,String>();

    /**
     * These four credentials are read from preferences once, in the constructor, and sent with
     * every follow and unfollow request; a later change in preferences is not seen by this
     * adapter.
     */
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;

	/**
	 * The context is also used to read preferences, build toasts and start activities, so it must
	 * stay valid as long as the adapter is.
	 */
	public WeiboFriendsAdapter(Context context, List<Map<String, Object>> listData,DisplayImageOptions options) {
		this.options=options;
		this.listData = listData;
		this.context = context;	
		inflater = LayoutInflater.from(context);
        appid= PreferencesUtils.getString(context, "appid");
        authcode= PreferencesUtils.getString(context, "authcode");
        mailRel= PreferencesUtils.getString(context, "mailRel");
        // If nothing is stored under "ipToLong", the literal default given here is used.
        ipToLong= PreferencesUtils.getLong(context,"ipToLong",3232235890L);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a row if listData is reordered.
		return position;
	}

	/**
	 * Rebinds every field on each call, because a recycled convertView still shows whatever row it
	 * last showed.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// 每次item显示一次就是一次convertView布局重新加载一次到布局中,getView都会调用
		if (convertView == null) {
			// The item view is inflated without a parent; its views are looked up once and kept in
			// the ViewHolder stored as the tag.
			convertView = inflater.inflate(R.layout.list_item_search_resoult2, null);// 一个item的布局文件	
			holder = new ViewHolder();
			
			holder.text_item_account_account = (TextView) convertView.findViewById(R.id.text_item_account_account);
			holder.linear_item=(LinearLayout)convertView.findViewById(R.id.linear_item);
			holder.text_item_account_comment_num = (TextView) convertView.findViewById(R.id.text_item_account_comment_num);
			holder.text_item_account_care_num = (TextView) convertView.findViewById(R.id.text_item_account_care_num);
			holder.text_item_account_fance_num = (TextView) convertView.findViewById(R.id.text_item_account_fance_num);
			// The fan count and result content are hidden only when the view is first inflated;
			// nothing shows them again, so recycled views keep them hidden.
			holder.text_item_account_fance_num.setVisibility(View.GONE);
			holder.text_item_result_content = (TextView) convertView.findViewById(R.id.text_item_result_content);
			holder.text_item_result_content.setVisibility(View.GONE);
			holder.image_item_account_icon = (ImageView) convertView.findViewById(R.id.image_item_account_icon);
			holder.btn_item_account_care = (Button) convertView.findViewById(R.id.btn_item_account_care);
			
			convertView.setTag(holder);
		} else {
			holder =  (ViewHolder) convertView.getTag();
		}

		// This copy is what the click listener passes on to cancleAttention and takeAttention,
		// which later hand it back through the Message.
		final ViewHolder holder1=holder;
		// The holder records which row it currently shows; handlerAdapter compares this with the
		// position in a reply to find out whether the view was recycled in the meantime.
		holder.position = position;
		
		final String NickName=listData.get(position).get("NickName").toString();		
		holder.text_item_account_account.setText(NickName);
		// toString accepts both the String value the list starts with and the Integer that
		// handlerAdapter later stores, so 1 stored by a reply becomes "1" and matches case "1"
		// below.
		String isBothAttention= listData.get(position).get("isBothAttention").toString();

		switch(isBothAttention){
			case "0":  //0互相关注
				setIconOfourServer(NickName,holder,position);
				holder.text_item_account_comment_num.setText(listData.get(position).get("comNumber").toString()+" 评点");
				holder.text_item_account_care_num.setText(listData.get(position).get("attNumber").toString() + " 关注");
				holder.linear_item.setVisibility(View.VISIBLE);
				holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
				holder.btn_item_account_care.setText(R.string.head_other_redio_cared);
				holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
				// The click listener reads the state from this map rather than from the row, so a
				// reply that changes the map also changes what the next click does.
				isAttentionMap.put("isBothAttention" + position, "0");
				break;
			case "1":  //1单方关注
				setIconOfourServer(NickName,holder,position);
				holder.text_item_account_comment_num.setText(listData.get(position).get("comNumber").toString()+" 评点");
				holder.text_item_account_care_num.setText(listData.get(position).get("attNumber").toString() + " 关注");
				holder.linear_item.setVisibility(View.VISIBLE);
				holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
				holder.btn_item_account_care.setText(R.string.head_other_redio_care);
				holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
				isAttentionMap.put("isBothAttention" + position, "1");
				break;
			case "2":  //2外部好友，显示邀请
				setIconOfotherServer(NickName,holder,position);
				holder.linear_item.setVisibility(View.GONE);
				holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_invite_corners_selector);
				holder.btn_item_account_care.setText(R.string.head_other_redio_invate);
				holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginText10));
				isAttentionMap.put("isBothAttention" + position, "2");
				break;
		}

	    //按当前关注状态加关注、取消关注或邀请
		holder.btn_item_account_care.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickName=listData.get(position).get("NickName").toString();
				// Example: a row bound with "1" sends a follow request; when code 0 comes back,
				// the map holds "0", so the next click unfollows.
				switch(isAttentionMap.get("isBothAttention" + position)){
					case "0": //0互相关注
						// A new request is sent only when the network check passes; otherwise a
						// toast is shown and the state is left as it was.
						if (new NetManagerUtils(context).isOpenNetwork()) {
							cancleAttention(nickName,holder1,position);
						}else{
							Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
						}
						break;
					case "1":  //1单方关注
						if (new NetManagerUtils(context).isOpenNetwork()) {
							takeAttention(nickName,holder1,position);
						}else{
							Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
						}
						break;
					case "2":  {//2外部好友
						final String destMail = listData.get(position).get("NickName").toString();
						Toast.makeText(context, R.string.toast_http_23, Toast.LENGTH_SHORT).show();
					}
						break;
				}
			}
		});

		return convertView;
	}

	/**
	 * Replies arrive on HTTP callback threads; handlerAdapter moves the view and data updates onto
	 * the thread whose Looper this Handler uses, which is the thread that created the adapter.
	 */
	private Handler handlerAdapter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// arg1 holds the server code, arg2 the position of the row that was clicked, and
				// obj the holder it was clicked on.
				case 113: {//关注
					Log.e("**","113");
					int messagecode3 = msg.arg1;
					int position3 = msg.arg2;
					ViewHolder holder3 = (ViewHolder) msg.obj;
					switch (messagecode3) {
						case 0:
							// If the holder has since been reused for another row, the button is
							// not repainted, but the data is still updated, so the row shows the
							// new state when getView draws it again.
							if (holder3.position == position3) {
								holder3.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
								holder3.btn_item_account_care.setText(R.string.head_other_redio_cared);
								holder3.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
							}
							listData.get(position3).put("isBothAttention", 0);
							isAttentionMap.put("isBothAttention" + position3, "0");

							break;
						// Only code 0 changes state; -11, -9 and any other code just show
						// different toasts, so the row keeps showing a follow button.
						case -11:
							Toast.makeText(context, R.string.toast_http_19, Toast.LENGTH_SHORT).show();
							break;
						case -9:
							Toast.makeText(context, R.string.toast_http_13, Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(context, R.string.toast_http_14, Toast.LENGTH_SHORT).show();
							break;
					}
					break;
				}
				case 114:{//取消关注
					Log.e("**","114");
					int messagecode4 = msg.arg1;
					int position4 = msg.arg2;
					ViewHolder holder4 = (ViewHolder) msg.obj;
					switch (messagecode4) {
						case 0:
							// The same recycled-holder check as for a follow reply applies here.
							if (holder4.position == position4) {
								holder4.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
								holder4.btn_item_account_care.setText(R.string.head_other_redio_care);
								holder4.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
							}
							// Storing 1 lets a later getView show this row as single follow. The
							// map is set to "1" here so the next click follows again.
							listData.get(position4).put("isBothAttention", 1);
							isAttentionMap.put("isBothAttention" + position4, "1");
							break;
						case -9:
							Toast.makeText(context, R.string.toast_http_17, Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(context, R.string.toast_http_18, Toast.LENGTH_SHORT).show();
							break;
					}
					break;
				}

				default:
					break;
			}
		}
	};

	//服务器上数据图片加载
	private void setIconOfourServer(final String nickName,final ViewHolder holder ,int position){
		// An empty Thumb means the row has no server avatar and uses the contactPhoto bitmap from
		// the row map instead.
		final String iconUrls= listData.get(position).get("Thumb").toString();
		if(!StringUtils.isEmpty(iconUrls)) {
			StringBuffer sb=null;
			// A "thumb/" segment is inserted into the avatar URL, at offset 39 if the URL contains
			// "default" and at offset 37 otherwise.
			if(iconUrls.contains("default")){
				sb=new StringBuffer(iconUrls);
				sb.insert(39, "thumb/");
			}else{
				sb=new StringBuffer(iconUrls);
				sb.insert(37, "thumb/");
			}
			Log.e("*******", "iconUrls:" + sb.toString());
			//设置标签，防止图片错位
			holder.image_item_account_icon.setTag(sb.toString());
			//先显示默认头像
			holder.image_item_account_icon.setImageResource(R.drawable.touxiang);
			// The tag holds the exact URL that was requested, so onLoadingComplete can tell
			// whether this view still wants that image.
			imageLoader.loadImage(sb.toString(),options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					// When a load finishes after the view was reused for a row with another URL,
					// or with the empty tag, the result is dropped so the wrong face never
					// appears.
					if (holder.image_item_account_icon.getTag().equals(imageUri)) {
						Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);
						holder.image_item_account_icon.setImageBitmap(bitma1);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}else{
			holder.image_item_account_icon.setTag("");
			// The contactPhoto value is cast to Bitmap as it stands and set directly, with no
			// rounding.
			Bitmap bitmap=(Bitmap) listData.get(position).get("contactPhoto");
			holder.image_item_account_icon.setImageBitmap(bitmap);
		}
		holder.image_item_account_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OthersCenterActivity.class);
				intent.putExtra("othername", nickName);
				// This flag is needed when the stored context is not an Activity, for example an
				// application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	//外部数据数据图片加载
	private void setIconOfotherServer(final String nickName,final ViewHolder holder ,int position){
		// Used for rows in state "2"; the URL is loaded as it stands, with no "thumb/" insertion.
		final String iconUrls= listData.get(position).get("Thumb").toString();
		// With an empty URL the default avatar is shown.
		if(!StringUtils.isEmpty(iconUrls)) {
			//设置标签，防止图片错位
			holder.image_item_account_icon.setTag(iconUrls);
			//先显示默认头像
			holder.image_item_account_icon.setImageResource(R.drawable.touxiang);
			// The tag check and round-corner step work the same way as in setIconOfourServer.
			imageLoader.loadImage(iconUrls,options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					if (holder.image_item_account_icon.getTag().equals(imageUri)) {
						Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);
						holder.image_item_account_icon.setImageBitmap(bitma1);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}else{
			holder.image_item_account_icon.setTag("");
			holder.image_item_account_icon.setImageResource(R.drawable.touxiang);
		}
		// Both lines are needed, and in this order: setOnClickListener makes the view clickable
		// even when the listener is null, so clickability is turned off afterwards to undo the
		// listener a recycled server row may have set.
		holder.image_item_account_icon.setOnClickListener(null);
		holder.image_item_account_icon.setClickable(false);
	}

	//取消关注事件
	private void cancleAttention(final String nickName, final ViewHolder holder, final int position) {
		// Unfollow goes through xUtils as a PUT and sends the IP under the name "IPAddress".
		// Follow goes through AsyncHttpClient as a POST and uses "IP".
		RequestParams params = new RequestParams(NetContants.PHONE_CancelAttentions_URL);
		params.addBodyParameter("AppId",appid);
		params.addBodyParameter("AuthCode",authcode);
		params.addBodyParameter("OP",mailRel);
		params.addBodyParameter("srcAccount",mailRel);
		params.addBodyParameter("destAccount",nickName);
		params.addBodyParameter("IPAddress",""+ipToLong);
		// On success the body is parsed and forwarded to handlerAdapter; on error only a toast
		// with the exception message is shown, so the button keeps its old state.
		x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The toast uses the xUtils application context, not the adapter's context.
				Toast.makeText(x.app(),ex.getMessage(), Toast.LENGTH_LONG).show();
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
			public void onSuccess(String str3) {
				parseJsonRawofCancleAttention(str3,holder,position);
			}
		});
	}
	/**
	 * Sends message 114 to handlerAdapter, which applies the result to the row.
	 */
	private void parseJsonRawofCancleAttention(String str3, ViewHolder holder, int position) {
		try {
			Map<String, Object> resMap2 = JsonUtils.getMapObj(str3);
			// If the JSON has no integer "code", the cast or unboxing throws, the catch below only
			// logs, and no message is sent, so the row does not change.
			int messagecode4 = (Integer) resMap2.get("code");
			Log.e("***", "**messagecode3:" + messagecode4);
			// 创建消息
			Message mes = new Message();
			mes.what = 114;
			mes.arg1 = messagecode4;
			mes.arg2 = position;
			mes.obj = holder;
			// 发送消息
			handlerAdapter.sendMessageDelayed(mes,100);

		} catch (Exception e) {
			// A parse failure leaves both the map and the row unchanged.
			Log.e("*****e4:", "" + e.getMessage());
		}
	}

	//加关注事件
	private void takeAttention(final String nickName, final ViewHolder holder,
									final int position) {
		// 申请好友关注
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// A new client is created for each follow click.
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("AppId",appid);
		params.put("AuthCode",authcode);
		params.put("srcAccount",mailRel);
		params.put("destAccount",nickName);
		params.put("OP",mailRel);
		// The IP is sent as the long read from preferences.
		params.put("IP",ipToLong);
		Log.e("params:","**destAccount="+nickName);
		asyncHttpClient.post(NetContants.PHONE_Attention_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String str3 = new String(responseBody);
						Log.e("**", "**str3:" + str3);
						parseJsonRawofAttention(str3, holder, position);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// A failed follow request is only logged; the user sees no toast and the
						// button stays on "follow".
						Log.e("err3**", "**" + statusCode);
					}
				});
	}
	/**
	 * Same flow as parseJsonRawofCancleAttention, but tagged 113, so handlerAdapter treats the
	 * result as a follow.
	 */
	private void parseJsonRawofAttention(String str3, ViewHolder holder, int position) {
		try {
			Map<String, Object> resMap = JsonUtils.getMapObj(str3);
			// A missing or non-integer code ends in the catch below, and no message is sent.
			int messagecode3 = (Integer) resMap.get("code");

			Log.e("***", "**messagecode3:" + messagecode3);
			// 创建消息
			Message mes = new Message();
			mes.what = 113;
			mes.arg1 = messagecode3;
			mes.arg2 = position;
			mes.obj = holder;
			// 发送消息
			handlerAdapter.sendMessageDelayed(mes, 100);

		} catch (Exception e) {
			Log.e("*****e3:", "" + e.getMessage());
		}

	}

	/**
	 * Holds the looked-up child views of one item view, so findViewById runs only once per
	 * inflated view.
	 */
	class ViewHolder {
		/**
		 * The list position this holder was last bound to, set on every getView call.
		 */
		int position;
        TextView text_item_account_account;//好友中和列表中的账号
		LinearLayout linear_item;
        ImageView image_item_account_icon;
        Button btn_item_account_care;
		TextView text_item_account_fance_num;
        TextView text_item_account_care_num;
        TextView text_item_account_comment_num;
        TextView text_item_result_content;
	}


}
