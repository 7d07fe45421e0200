/*
 * Binds a list of user maps (Thumb, NickName, Memo, isBothAttention) to rows that show an avatar,
 * a name, a memo line and a follow button. Tapping the avatar opens OthersCenterActivity for that
 * nickname. Tapping the button checks isAttentionMap for that position, then sends either a cancel
 * as a PUT through xUtils or a follow as a POST through AsyncHttpClient. Each parser reads the
 * JSON "code" and posts it to handlerAdapter3 together with the position and the row's holder.
 * When the code is 0, the handler updates the stored data and map, and repaints the button only if
 * that holder still shows the same position.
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

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 来自哪些人
 */
public class FansListAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Context context;
	List<Map<String, Object>> commentdata;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	//减去重复关注的参数
	private Map<String,Boolean>isAttentionMap=new HashMap<>();
	/**
	 * Read once from preferences in the constructor and sent with every follow or cancel request,
	 * with mailRel used as both OP and srcAccount.
	 */
	String appid,authcode,mailRel;
	/**
	 * Falls back to 3232235890L when no "ipToLong" preference is stored; it is sent as "IPAddress"
	 * when cancelling and as "IP" when following.
	 */
	long ipToLong;
	//关注,判断我关注TA还是我本人？
	boolean isMe;
	/**
	 * Keeps the caller's list reference itself, so the handler's writes to "isBothAttention" also
	 * change the caller's list; isMysalfe decides whether the follow button is shown at all.
	 */
	public FansListAdapter(Context context,List<Map<String,Object>> commentdata,DisplayImageOptions options,boolean isMysalfe) {
		this.isMe=isMysalfe;
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.commentdata=commentdata;
		this.options=options;
		imageLoader=ImageLoader.getInstance();
		appid= PreferencesUtils.getString(context, "appid");;
		authcode=PreferencesUtils.getString(context, "authcode");;
		mailRel=PreferencesUtils.getString(context, "mailRel");;
		ipToLong=PreferencesUtils.getLong(context, "ipToLong", 3232235890L);
		Log.e("**1adapter:", "**commentdata.size():"+commentdata.size());
	}
	@Override
	public int getCount() {
		return commentdata.size();
	}
	@Override
	public Object getItem(int position) {
		return commentdata.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Uses the row index as the id, so ids are not stable if the list is reordered.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("***", "getView"+position);
		ViewHolder holder;
		if(convertView==null){
			// Inflates with no parent, so the layout params from the item's root are not applied.
			convertView=inflater.inflate(R.layout.list_item_alltargets, null);
			holder =new ViewHolder();
			holder.image_item_icon=(ImageView) convertView.findViewById(R.id.image_item_icon);
			holder.text_item_target=(TextView) convertView.findViewById(R.id.text_item_target);
			holder.text_item_targetinfo=(TextView) convertView.findViewById(R.id.text_item_targetinfo);
			holder.btn_item_care_state=(Button) convertView.findViewById(R.id.btn_item_care_state);
			//当此适配在我自己中心中显示时
			if(!isMe){
				holder.btn_item_care_state.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Every item must have a non-null "Thumb", "NickName", "Memo" and "isBothAttention",
		// because each is read with toString().
		String iconUrls=commentdata.get(position).get("Thumb").toString();
		if(!StringUtils.isEmpty(iconUrls)){
			StringBuffer sb;
			// "thumb/" is spliced in at a fixed character offset: 39 for URLs containing "default"
			// and 37 otherwise. For example, a custom URL keeps characters 0 to 36, then gets
			// "thumb/", then the rest; a URL shorter than the offset makes StringBuffer.insert
			// throw.
			if (iconUrls.contains("default")) {//当没有用自定义头像时，就是默认头像
				 sb=new StringBuffer(iconUrls);
				 sb.insert(39,"thumb/");//默认头像当前插入位置
			}else{
				 sb=new StringBuffer(iconUrls);
				 sb.insert(37,"thumb/");//自定义头像当前插入位置
			}
				Log.e("*******","iconUrls:"+sb.toString());
				// Tagging the view with the exact requested URL lets the async callback tell
				// whether this recycled view has since been rebound to another row.
				holder.image_item_icon.setTag(sb.toString());
				// Shows the placeholder immediately so a recycled view does not keep the previous
				// row's avatar while the new one loads.
				holder.image_item_icon.setImageResource(R.drawable.touxiang);
				final ViewHolder holder1=holder;
				imageLoader.loadImage(sb.toString(), options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
						//对比标签检验是否同一个,不一致,则停止渲染bitmap
						if(holder1.image_item_icon.getTag().equals(imageUri)){
							Bitmap bitma1=BitmapUtils1.makeRoundCorner(loadedImage);
							holder1.image_item_icon.setImageBitmap(bitma1);
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}else{
				// An empty tag makes any still-running load for an earlier URL fail the tag check
				// in onLoadingComplete.
				holder.image_item_icon.setTag("");
				holder.image_item_icon.setImageResource(R.drawable.touxiang);
			}
		// A new listener is attached on every bind, so the captured position always matches the
		// row currently shown.
		holder.image_item_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OthersCenterActivity.class);
				//他人个人中心传递用户名
				intent.putExtra("othername",
						commentdata.get(position).get("NickName").toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		holder.text_item_target.setText(commentdata.get(position).get("NickName").toString());
		if(StringUtils.isEmpty(commentdata.get(position).get("Memo").toString())){
			holder.text_item_targetinfo.setText(R.string.item_fans_hint);
		}else{
			holder.text_item_targetinfo.setText(commentdata.get(position).get("Memo").toString());
		}
		// Only "0" and "1" are handled. After the handler stores Integer 0 or 1, toString() still
		// yields "0" or "1", so rebinding shows the updated state.
		String isBothAttention=commentdata.get(position).get("isBothAttention").toString();
		if(isBothAttention.equals("0")){
			holder.btn_item_care_state.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
			holder.btn_item_care_state.setText(R.string.head_other_redio_care);
			holder.btn_item_care_state.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
			
			// Keys take the form "isBothAttention" plus position, e.g. "isBothAttention3"; the
			// click listener and handler read and write the same keys.
			isAttentionMap.put("isBothAttention"+position, false);
		}else if(isBothAttention.equals("1")){
			holder.btn_item_care_state.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
    		holder.btn_item_care_state.setText(R.string.head_other_redio_mutualcared);
    		holder.btn_item_care_state.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
			
			isAttentionMap.put("isBothAttention"+position, true);
		}
		// Records which row this holder currently displays; the handler compares it before
		// repainting the button.
		holder.position=position;
		final ViewHolder holder1= holder;
		holder.btn_item_care_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String NickName=commentdata.get(position).get("NickName").toString();
				// True means a mutual follow is in place, so the tap cancels it; false means the
				// tap follows. Either way no request is sent without a network connection.
				if(isAttentionMap.get("isBothAttention"+position)){
					if(new NetManagerUtils(context).isOpenNetwork()){
						//取消关注
						cancleAttention(NickName,holder1,position);
					}else{
						Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
					}
				}else{
					if(new NetManagerUtils(context).isOpenNetwork()){
						//关注
						takeAttention(NickName,holder1,position);
					}else{
						Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}
	/**
	 * Sends a PUT with form body parameters; on success the raw response is handed to
	 * parseJsonRawofCancleAttention, and the row is changed only later by the handler.
	 */
	private void cancleAttention(String NickName,final ViewHolder holder3,final int position) {
		RequestParams params=new RequestParams(NetContants.PHONE_CancelAttentions_URL);
		 //添加body参数，可以是String或File类型
		params.addBodyParameter("AppId",appid);
		params.addBodyParameter("AuthCode",authcode);
		params.addBodyParameter("OP",mailRel);
		params.addBodyParameter("srcAccount",mailRel);
		params.addBodyParameter("destAccount",NickName);
		params.addBodyParameter("IPAddress",ipToLong+"");
		//发送put请求
		x.http().request(HttpMethod.PUT,params,new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Shows the exception message as a toast; the button and data are left unchanged.
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				if (ex instanceof HttpException) {// 网络错误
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
			public void onSuccess(String result) {
				parseJsonRawofCancleAttention(result,holder3,position);
			}
		});
	}
	/**
	 * Expects "code" to be an Integer. Any parse or cast failure is caught and only logged, so the
	 * user sees no feedback. Otherwise message 114 carries the code, position and holder to the
	 * handler after 100 ms.
	 */
	private void parseJsonRawofCancleAttention(String str, final ViewHolder holder3,final int position) {
		try {
			Map<String, Object> map = JsonUtils.getMapObj(str);
			int messagecode4=(Integer) map.get("code");
			Log.e("***", "**messagecode3:"+messagecode4);
			Message mes=new Message();
			mes.what=114;
			mes.arg1=messagecode4;
			mes.arg2=position;
			mes.obj=holder3;
			handlerAdapter3.sendMessageDelayed(mes, 100);
		} catch (Exception e) {
			Log.e("*****e4:", "" + e.getMessage());
		}
	}
	/**
	 * Sent as a POST through AsyncHttpClient. A failure is logged and raises a toast, and the row
	 * is left as it was.
	 */
	private void takeAttention(String NickName,final ViewHolder holder2,final int position) {
		// A new client is created for every tap.
		AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
		com.loopj.android.http.RequestParams params=new com.loopj.android.http.RequestParams();
		params.put("AppId", appid);
		params.put("AuthCode", authcode);
		params.put("srcAccount",mailRel);
		params.put("destAccount",NickName);
		params.put("OP",mailRel);
		params.put("IP",ipToLong);
		Log.e("params:", "**destAccount="+NickName);
		asyncHttpClient.post(NetContants.PHONE_Attention_URL, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Decodes the body with the platform default charset.
				String str3=new String(arg2);
				Log.e("**","**str3:"+str3);
				parseJsonRawofAttention(str3,holder2,position);
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				Log.e("err3**", "**"+arg0);
				Toast.makeText(context, R.string.toast_http_14, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Same as the cancel parser, but uses message 113 so the handler applies the follow result.
	 */
	private void parseJsonRawofAttention(String str2, final ViewHolder holder2,final int position) {
		try {
				Map<String, Object> map = JsonUtils.getMapObj(str2);
				int messagecode3=(Integer) map.get("code");
				Log.e("***", "**messagecode3:"+messagecode3);
				Message mes=new Message();
				mes.what=113;
				mes.arg1=messagecode3;
				mes.arg2=position;
				mes.obj=holder2;
				handlerAdapter3.sendMessageDelayed(mes, 100);
		} catch (Exception e) {
			Log.e("*****e3:", "" + e.getMessage());
		}
	}
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the adapter, and the button updates happen there.
	 */
	private Handler handlerAdapter3=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 114:
				Log.e("**","114");
				int messagecode4=msg.arg1;
				int position4=msg.arg2;
				ViewHolder holder4=(ViewHolder) msg.obj;
				switch (messagecode4) {
				case 0:
					// If the row has scrolled and this holder now shows, say, position 7 while
					// position4 is 2, the button is left alone. The data below is still updated,
					// so the next bind of row 2 shows the new state.
					if(holder4.position==position4){
						holder4.btn_item_care_state.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
						holder4.btn_item_care_state.setText(R.string.head_other_redio_care);
						holder4.btn_item_care_state.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
					}
					// Stores Integer 0, and getView reads it back through toString().
					commentdata.get(position4).put("isBothAttention", 0);
					isAttentionMap.put("isBothAttention"+position4, false);
					break;
				// Code -9 and any other non-zero code only raise a toast; the follow state stays
				// as it was.
				case -9:
					Toast.makeText(context, R.string.toast_http_17, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(context, R.string.toast_http_18, Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case 113:
				Log.e("**","113");
				int messagecode3=msg.arg1;
				int position3=msg.arg2;
				ViewHolder holder3=(ViewHolder) msg.obj;
				switch (messagecode3) {
				case 0:
					// Same stale-holder check as the cancel case, repainting the button as a
					// mutual follow.
					if(holder3.position==position3){
						holder3.btn_item_care_state.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
						holder3.btn_item_care_state.setText(R.string.head_other_redio_mutualcared);
						holder3.btn_item_care_state.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
					}
					// Stores Integer 1 and flips the map entry, so the next tap on this row sends
					// a cancel.
					commentdata.get(position3).put("isBothAttention", 1);
					isAttentionMap.put("isBothAttention"+position3, true);
					break;
				// Code -9 and any other non-zero code only raise a toast and leave the row
				// unfollowed.
				case -9:
					Toast.makeText(context, R.string.toast_http_13, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(context, R.string.toast_http_14, Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Caches the row's views in the convertView tag. position is rewritten on every bind so late
	 * network results can detect reuse.
	 */
	class ViewHolder{
		ImageView image_item_icon;
		TextView text_item_target;
		TextView text_item_targetinfo;
		Button btn_item_care_state;
		int position;
	}
}
