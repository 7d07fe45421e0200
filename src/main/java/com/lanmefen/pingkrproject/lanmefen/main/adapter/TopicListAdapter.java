/*
 * Binds a list of comment records, each a map from string keys to values, to recycled list rows.
 * Each row shows an avatar, the author and topic names, a score flower, the time, text with
 * clickable spans, a picture or video grid, and read, like and reply counts. getView reuses rows
 * through a ViewHolder, loads the avatar asynchronously and wires taps that open a profile or
 * topic screen or go to the registered item listener. A tap on the like area sends a PUT to the
 * like or unlike endpoint, chosen by a per-position flag recorded during binding. On success the
 * callback updates the record and posts to the handler, which animates the icon and calls
 * notifyDataSetChanged so the rows rebind from the changed data.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.AnimationUtils;
import com.lanmefen.pingkrproject.common.utils.GetDeltaTUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.main.RTextView.KeyCLickUtil;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TargetActivity;
import com.lanmefen.pingkrproject.lanmefen.main.nineview.NineGridTestLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TopicListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	/**
	 * Maps "isDianZan" + position to whether that row is liked. getView writes it from isAgree,
	 * only for the values "0" and "1". The like click listener reads it to choose between getPut1
	 * and getPut2.
	 */
	private Map<String, Boolean> isDianZanMap = new HashMap<String, Boolean>();

	private Context context;

	/**
	 * Records shared with the caller. After a successful like or unlike, the adapter changes
	 * isAgree and Agree in place.
	 */
	private List<Map<String, Object>> commentdata = null;

	private DisplayImageOptions options;
    private ImageLoader imageLoader;
    
	/**
	 * Read once from preferences in the constructor and sent as body parameters with every like or
	 * unlike request. Because they are final, later preference changes do not reach this adapter.
	 */
	private final String appid;
	private final String authcode;
	private final long  ipToLong;
	private final String mailRel;
	
	private OnItemViewClickLisenter onItemViewClickListener;
	/**
	 * Thumbnail URLs for the row being bound. One list serves every row: each getView call clears
	 * and refills it before handing it to the grid.
	 */
	List<String> pictureUrlOfZoomList = new ArrayList<String>();
	
	/**
	 * Callback for a tap on a row's comment-count area, given the tapped view and the row
	 * position.
	 */
	public interface OnItemViewClickLisenter
	{
		void onItemViewClick(View convertView, int position);
	}
	
	public void setOnItemViewClickListener(OnItemViewClickLisenter onItemViewClickListener) {
		this.onItemViewClickListener = onItemViewClickListener;
	}
	
	/**
	 * options is passed to every avatar load. The stored IP value uses 3232235890L as the default
	 * handed to the preference lookup.
	 */
	public TopicListAdapter(Context context, List<Map<String, Object>> commentdata,DisplayImageOptions options) {

		this.context = context;
		inflater = LayoutInflater.from(context);

		this.commentdata = commentdata;
		this.options = options;
		imageLoader = ImageLoader.getInstance();
		appid = PreferencesUtils.getString(context, "appid");
		authcode = PreferencesUtils.getString(context, "authcode");
		mailRel = PreferencesUtils.getString(context, "mailRel");
		ipToLong = PreferencesUtils.getLong(context, "ipToLong", 3232235890L);
	}

	@Override
	public int getCount() {
		Log.e("eeee", "getCount");
		return commentdata.size();
	}

	@Override
	public Object getItem(int position) {
		Log.e("eeee", "getItem" + position);
		return commentdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		Log.e("eeee", "getItemId" + position);
		// The row id is simply the position, so ids carry no identity beyond the record's current
		// index.
		return position;
	}

	/**
	 * Keeps the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView text_item_user1, text_item_user2, text_item_time, text_item_readsum,text_item_nice,text_item_comment;
		TextView	text_item_content;
		ImageView  image_item_icon ,image_item_sort ,image_item_nice;
		NineGridTestLayout layout_nine_grid;
		LinearLayout linear_item_comment_num,linear_item_zan;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("***", "getView" + position);
		final ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder stored as the tag. Otherwise the holder from an earlier binding is reused, and
		// every view below must be reset for this position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_content, null);
			holder = new ViewHolder();
			holder.text_item_user1 = (TextView) convertView.findViewById(R.id.text_item_user1);
			holder.text_item_user2 = (TextView) convertView.findViewById(R.id.text_item_user2);
			holder.text_item_content = (TextView) convertView.findViewById(R.id.text_item_content);
			holder.text_item_time = (TextView) convertView.findViewById(R.id.text_item_time);
			holder.text_item_readsum = (TextView) convertView.findViewById(R.id.text_item_readsum);
			holder.text_item_nice = (TextView) convertView.findViewById(R.id.text_item_nice);
			holder.text_item_comment= (TextView) convertView.findViewById(R.id.text_item_comment);
			holder.image_item_icon = (ImageView) convertView.findViewById(R.id.image_item_icon);
			holder.image_item_sort = (ImageView) convertView.findViewById(R.id.image_item_sort);
			holder.image_item_nice = (ImageView) convertView.findViewById(R.id.image_item_nice);
			holder.linear_item_comment_num = (LinearLayout)convertView.findViewById(R.id.linear_item_comment_num);
			holder.linear_item_zan = (LinearLayout) convertView.findViewById(R.id.linear_item_zan);
			holder.layout_nine_grid = (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
           // The avatar URL gets "thumb/" inserted at a fixed offset: 39 when it contains
           // "default" and 37 otherwise. StringBuffer.insert throws
           // StringIndexOutOfBoundsException if the URL is shorter than that offset.
           String  iconUrls =	commentdata.get(position).get("Thumb").toString();
		   if (!StringUtils.isEmpty(iconUrls)){
			   StringBuffer sb ;
			   if (iconUrls.contains("default")){
				   sb = new StringBuffer(iconUrls);
				    sb.insert(39,"thumb/");
			   }else {
				   sb = new StringBuffer(iconUrls);
				   sb.insert(37,"thumb/");
			   }
				Log.e("*******", "iconUrls:" + sb.toString());
			   // The tag records which URL this row now wants. Loads finish asynchronously while
			   // rows are recycled, so the completion callback compares the tag with the loaded
			   // URI and drops a bitmap meant for a row that has since been rebound.
			   holder.image_item_icon.setTag(sb.toString());
			   ViewHolder holder3 = holder;
			   imageLoader.loadImage(sb.toString(),options, new ImageLoadingListener() {
				   @Override
				   public void onLoadingStarted(String imageUri, View view) {
				   }
				   @Override
				   public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				   }
				   @Override
				   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					   if (holder3.image_item_icon.getTag().equals(imageUri)) {
						   Bitmap bitmap = BitmapUtils1.makeRoundCorner(loadedImage);
						   holder3.image_item_icon.setImageBitmap(bitmap);
					   }
				   }
				   @Override
				   public void onLoadingCancelled(String imageUri, View view) {
				   }
			   });
		   } else {
			   // Resetting the tag makes a load still pending for the row's previous record fail
			   // the tag check, so the default avatar stays.
			   holder.image_item_icon.setTag("");
			   holder.image_item_icon.setImageResource(R.drawable.touxiang);
		   }
		
		
		final String nickName = commentdata.get(position).get("NickName").toString();
		holder.text_item_user1.setText(nickName);
		holder.text_item_user2.setText(commentdata.get(position).get("EntryName").toString());

		// Captured as final for the click listeners. For anonymous records (value 1), avatar and
		// name taps do nothing.
		final int isAnonymous =Integer.valueOf( commentdata.get(position).get("isAnonymous").toString());
		final ViewHolder holder3 = holder;
		holder.image_item_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAnonymous == 1){
					return;
				}else {
					Intent intent = new Intent(context, OthersCenterActivity.class);
					// The name is read from the holder's TextView at click time, so it reflects
					// whatever record the row shows when tapped.
					intent.putExtra("othername",holder3.text_item_user1.getText().toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		holder.text_item_user1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAnonymous == 1){
					return;
				}else {
					Intent intent = new Intent(context, OthersCenterActivity.class);
					intent.putExtra("othername",holder3.text_item_user1.getText().toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		holder.text_item_user2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TargetActivity.class);
				intent.putExtra("topicname",holder3.text_item_user2.getText().toString());
				// EntryId is looked up in commentdata at click time, using the position captured
				// when the row was bound.
				intent.putExtra("topicId", commentdata.get(position).get("EntryId").toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		// The score is parsed as a float and truncated, so 4.9 shows four flowers. Values outside
		// 1..5 clear the image.
		int score =(int) Float.valueOf(commentdata.get(position).get("CommentScore").toString()).floatValue();
		switch (score) {
			case 1:
				holder.image_item_sort.setImageResource(R.drawable.flower_first);
				break;
			case 2:
				holder.image_item_sort.setImageResource(R.drawable.flower_two);
				break;
			case 3:
				holder.image_item_sort.setImageResource(R.drawable.flower_three);
				break;
			case 4:
				holder.image_item_sort.setImageResource(R.drawable.flower_four);
				break;
			case 5:
				holder.image_item_sort.setImageResource(R.drawable.flower_five);
				break;
			default:
				holder.image_item_sort.setImageDrawable(null);
				break;
		}

		String time=commentdata.get(position).get("Commentdate").toString();
		// Commentdate is handed to GetDeltaTUtils with the pattern "yyyy-MM-dd HH:mm", and the
		// returned string is shown as is.
		String time1 =GetDeltaTUtils.formatDisplayTime(time, "yyyy-MM-dd HH:mm");
		holder.text_item_time.setText(time1);

		String text = commentdata.get(position).get("Comment").toString();
		if(StringUtils.isEmpty(text) ){
			holder.text_item_content.setVisibility(View.GONE);
		}else{
			holder.text_item_content.setVisibility(View.VISIBLE);
			holder.text_item_content.setText(text);
			// The plain text is set first and read back as the input for KeyCLickUtil. The
			// span-decorated result then replaces it in the same view.
			SpannableString weiboString = KeyCLickUtil.getWeiBoContent(context, holder.text_item_content.getText()+"",holder.text_item_content, false);
			holder.text_item_content.setText(weiboString);
		}

		// Picture must hold a List<String>, or the cast fails. Each URL gets "thumb/" at offset 37
		// for the zoom list, while the unchanged list is also passed to the grid.
		List<String> pictureUrlList = (List<String>) commentdata.get(position).get("Picture");
		pictureUrlOfZoomList.clear();
		for (int i=0; i<pictureUrlList.size(); i++){
			String pictureUrl = pictureUrlList.get(i).toString();
			StringBuffer sb = new StringBuffer(pictureUrl);
			sb.insert(37,"thumb/");
			pictureUrlOfZoomList.add(sb.toString());
		}
		Integer isVideo =Integer.valueOf( commentdata.get(position).get("isVideo").toString());
		String videoLink = "";
		// videoLink stays empty unless isVideo is exactly 1.
		if (isVideo.intValue() == 1){
			videoLink = commentdata.get(position).get("videoLink").toString();
		}
		// Reset on every bind because a recycled grid may carry the show-all state from an earlier
		// record.
		holder.layout_nine_grid.setIsShowAll(false);
		holder.layout_nine_grid.setUrlList(pictureUrlList,pictureUrlOfZoomList,isVideo,videoLink);
		holder.text_item_readsum.setText(commentdata.get(position).get("ReadTimes").toString());
		
		// The listener is attached only if one was registered before this row was bound. A
		// recycled row keeps any listener set by an earlier bind.
		if (onItemViewClickListener != null) {
			holder.linear_item_comment_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemViewClickListener.onItemViewClick(v,position);
				}
			});
		}
		
		String isAgree =  commentdata.get(position).get("isAgree").toString();
		String LikeTimes = commentdata.get(position).get("Agree").toString();

		Log.e("**更新后的点赞状态：","isAgree:"+isAgree+"  **LikeTimes:" + LikeTimes);
		// An isAgree other than "0" or "1" changes neither the icon nor the map entry, so both
		// keep what the previous binding of this row or position left.
		if(isAgree.equals("0")){
			holder.image_item_nice.setImageResource(R.drawable.fabulous);
			isDianZanMap.put("isDianZan" + position, false);
		}else if (isAgree.equals("1")) {
			holder.image_item_nice.setImageResource(R.drawable.fabuloused);
			isDianZanMap.put("isDianZan" + position, true);
		}
		// Agree is parsed with Integer.valueOf, so a non-numeric value throws
		// NumberFormatException during binding.
		holder.text_item_nice.setText(""+Integer.valueOf(LikeTimes));


		holder.linear_item_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final 	String   CommentId  =  commentdata.get(position).get("CommentId").toString();
				// The flag set at bind time picks the direction: a liked row sends an unlike
				// through getPut2, and any other row sends a like through getPut1. With no open
				// network, only a toast is shown and nothing is sent.
				if (isDianZanMap.get("isDianZan" + position)) {
					//取消点赞
					if (new NetManagerUtils(context).isOpenNetwork()) {
						getPut2(CommentId,holder3,position);
					}else {
						Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
					}
				} else {
					//去点赞
					if (new NetManagerUtils(context).isOpenNetwork()) {
						getPut1(CommentId,holder3,position);
					}else {
						Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		holder.text_item_comment.setText(commentdata.get(position).get("Reply").toString());

		return convertView;
	}



	/**
	 * Sends the like PUT with the stored credentials and the comment id. Code 0 marks the record
	 * liked and adds one to Agree, so "12" becomes 13, then posts message 1 carrying the clicked
	 * holder. Code -7 posts 701 and -8 posts 702 after 100 ms. Other codes do nothing.
	 */
	private void getPut1(String CommentId, final ViewHolder holder, final int position) {
		RequestParams params = new  RequestParams(NetContants.PHONE_Like_URL );
		params.addBodyParameter("AppId", appid);
		params.addBodyParameter("AuthCode", authcode);
		params.addBodyParameter("OP", mailRel);
		params.addBodyParameter("setAccount", mailRel);
		params.addBodyParameter("Comment", CommentId);
		params.addBodyParameter("IPAddress", ipToLong + "");
		x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response1) {
				Log.e("***", "开始更新");
				Log.e("**response1:", "**" + response1);
				try {
					// The code entry must be an Integer. A missing or differently typed value
					// throws, and the catch below only logs it.
					int messagecode = (Integer)JsonUtils.getMapObj(response1).get("code");
					Log.e("***", "**messagecode1:" + messagecode);
					if (messagecode == 0) {
						Message mes1 = new Message();
						mes1.what = 1;
						mes1.obj = holder;
						commentdata.get(position).put("isAgree", 1);
						commentdata.get(position).put("Agree", Integer.valueOf(commentdata.get(position).get("Agree").toString())+1);
						// sendMessageAtTime takes an absolute uptime in milliseconds, so 100 is
						// already in the past and the message is handled as soon as the queue
						// reaches it.
						handlerAdapter1.sendMessageAtTime(mes1, 100);
					} else if (messagecode == -7) {
						handlerAdapter1.sendEmptyMessageDelayed(701, 100);
					} else if (messagecode == -8) {
						handlerAdapter1.sendEmptyMessageDelayed(702, 100);
					}
				} catch (Exception e) {
					Log.e("err1**", "**" + e.getMessage());
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Any transport or HTTP failure shows the exception message as a long toast, using
				// the application context from x.app().
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Works like getPut1 but against the unlike URL, and sends Account where getPut1 sends
	 * setAccount. Code 0 sets isAgree to 0 and subtracts one from Agree, so 13 becomes 12, then
	 * posts message 2. Code -8 posts 703, and other codes are ignored.
	 */
	private void getPut2(String CommentId,final ViewHolder holder,final int position) {
		RequestParams params = new RequestParams(NetContants.PHONE_DisLike_URL);
		params.addBodyParameter("AppId", appid);
		params.addBodyParameter("AuthCode", authcode);
		params.addBodyParameter("OP", mailRel);
		params.addBodyParameter("Account", mailRel);
		params.addBodyParameter("Comment", CommentId);
		params.addBodyParameter("IPAddress", ipToLong + "");
		x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response2) {
				Log.e("***", "开始更新");
				Log.e("**response2:", "**" + response2);
				try {
					int messagecode2 = (Integer)JsonUtils.getMapObj(response2).get("code");
					Log.e("***", "**messagecode2:" + messagecode2);
					if (messagecode2 == 0) {
						Message mes2 = new Message();
						mes2.what = 2;
						mes2.obj = holder;
						commentdata.get(position).put("isAgree", 0);
						commentdata.get(position).put("Agree", Integer.valueOf(commentdata.get(position).get("Agree").toString())-1);
						// Same absolute-time call as in getPut1, so message 2 is handled without a
						// real delay.
						handlerAdapter1.sendMessageAtTime(mes2, 100);
					} else if (messagecode2 == -8) {
						handlerAdapter1.sendEmptyMessageDelayed(703, 100);
					}
				} catch (Exception e) {
					Log.e("err1**", "**" + e.getMessage());
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that built
	 * the adapter, and network callbacks reach the views through it. Messages 1 and 2 animate the
	 * clicked holder's like icon, then rebind all rows so the icon and count are redrawn from the
	 * updated record. Messages 701, 702 and 703 show toasts.
	 */
	private Handler handlerAdapter1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Log.e("**点赞成功", "01");
				ViewHolder holder1 = (ViewHolder)msg.obj;
				AnimationUtils.scale(holder1.image_item_nice);
				// The holder in msg.obj may already be bound to a different position by now. The
				// rebind still draws every row from commentdata.
				TopicListAdapter.this.notifyDataSetChanged();
				break;
			case 2:
				Log.e("**取消点赞成功", "02");
				ViewHolder holder2 = (ViewHolder)msg.obj;
				AnimationUtils.scale(holder2.image_item_nice);
				TopicListAdapter.this.notifyDataSetChanged();
				break;
			case 701:
				Log.e("**点赞不成功", "701");
				Toast.makeText(context,R.string.toast_http_20,Toast.LENGTH_SHORT).show();
				break;
			case 702:
				Log.e("**您已经点赞过了", "702");
				Toast.makeText(context,R.string.toast_http_21,Toast.LENGTH_SHORT).show();
				break;
				case 703:
					Log.e("**您还未点赞该评点", "703");
					Toast.makeText(context,R.string.toast_http_22,Toast.LENGTH_SHORT).show();
					break;
			default:
				break;
			}
		};
	};

}
