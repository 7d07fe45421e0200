/*
 * Binds a list of comment maps to recycled row views. Each row shows an avatar, names, score
 * flowers, relative time, text, a picture or video grid, and read, like and reply counts, and its
 * clicks open other screens. Liking is a toggle: a click reads the row's state from isDianZanMap
 * and sends a PUT through xUtils. On a success code the request updates both isDianZanMap and the
 * row map, then posts a message to handlerAdapter0, which redraws the view only if its holder
 * still shows that position. Because the data changes first, a row bound again later still shows
 * the new state.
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

public class FirstpageListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * Rows are read by key with toString() or casts, so each key getView reads must be present and
	 * hold the expected type; successful like and unlike requests also write "isAgree" and "Agree"
	 * back into these maps.
	 */
	private List<Map<String, Object>> commentdata;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * Like state per row, keyed "isDianZan" plus the position, e.g. "isDianZan3"; getView sets it
	 * from isAgree, successful requests flip it, and the like click reads it.
	 */
	private Map<String,Boolean>  isDianZanMap=new HashMap<String, Boolean>();
	/**
	 * One list shared by all rows: each getView clears it and refills it with the thumbnail URLs
	 * of the row being bound.
	 */
	private List<String> pictureUrlOfZoomList = new ArrayList<String>();
	/**
	 * Optional; only rows bound after it is set get a click handler on the reply count.
	 */
	private OnItemViewClickLisenter onItemViewClickListener;

	private final String appid;
	private final String authcode;
	private final String mailRel;
	private final long ipToLong;

	/**
	 * what 1 and 2 carry the row's ViewHolder in obj and its position in arg1; a holder since
	 * rebound to another position is left alone. They flip the icon and change the shown
	 * count by exactly one, parsing the current text, so that text must be a plain integer. 701 to
	 * 703 only show a toast.
	 */
	private Handler handlerAdapter0 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the adapter, so it runs on the looper of the thread that
			// builds the adapter, and view changes from network callbacks happen there.
			int what = msg.what;
			switch (what) {
			case 1:
				Log.e("**点赞成功", "01");
				ViewHolder holder1 = (ViewHolder) msg.obj;
				if (holder1.position != msg.arg1) {
					break;
				}
				holder1.image_item_nice.setImageResource(R.drawable.fabuloused);
				holder1.text_item_nice.setText((Integer.valueOf(holder1.text_item_nice.getText().toString()) + 1) + "");
				AnimationUtils.scale(holder1.image_item_nice);
				break;
			case 2:
				Log.e("**取消点赞成功", "02");
				ViewHolder holder2 = (ViewHolder) msg.obj;
				if (holder2.position != msg.arg1) {
					break;
				}
				holder2.image_item_nice.setImageResource(R.drawable.fabulous);
				holder2.text_item_nice.setText((Integer.valueOf(holder2.text_item_nice.getText().toString()) - 1) + "");
				AnimationUtils.scale(holder2.image_item_nice);
				break;
			case 701:
				Log.e("**点赞不成功","701");
				Toast.makeText(context, R.string.toast_http_20, Toast.LENGTH_SHORT).show();
				break;
			case 702:
				Log.e("**您已经点赞过了", "702");
				Toast.makeText(context, R.string.toast_http_21, Toast.LENGTH_SHORT)
						.show();
				break;
			case 703:
				Log.e("**您还未点赞该评点", "703");
				Toast.makeText(context, R.string.toast_http_22, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	public FirstpageListAdapter(Context context,
			List<Map<String, Object>> commentdata, DisplayImageOptions options) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.commentdata = commentdata;
		this.options = options;
		this.imageLoader = ImageLoader.getInstance();
		// Read once here, so later changes to these preferences are not seen by this adapter; they
		// go into every like and unlike request.
		this.appid = PreferencesUtils.getString(context, "appid");
		this.authcode = PreferencesUtils.getString(context, "authcode");
		this.mailRel = PreferencesUtils.getString(context, "mailRel");
		this.ipToLong = PreferencesUtils.getLong(context, "ipToLong", 3232235890L);
	}

	public void setOnItemViewClickListener(OnItemViewClickLisenter onItemViewClickListener) {
		this.onItemViewClickListener = onItemViewClickListener;
	}

	//每个组件的回调
	public interface OnItemViewClickLisenter {
		public void onItemViewClick(View view,int position);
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
		return position;
	}

	class ViewHolder {
		NineGridTestLayout layout_nine_grid;
		TextView text_item_user1, text_item_user2, text_item_content,
				text_item_time, text_item_comment, text_item_readsum,
				text_item_nice;
		ImageView image_item_icon, image_item_sort, image_item_nice;
		LinearLayout linear_item_comment_num, linear_item_zan;
		int position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("***getView", position + "");
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_content, null);
			holder = new ViewHolder();
			holder.text_item_user1 = (TextView) convertView
					.findViewById(R.id.text_item_user1);
			holder.text_item_user2 = (TextView) convertView
					.findViewById(R.id.text_item_user2);
			holder.text_item_content = (TextView) convertView
					.findViewById(R.id.text_item_content);
			holder.text_item_time = (TextView) convertView
					.findViewById(R.id.text_item_time);
			holder.text_item_readsum = (TextView) convertView
					.findViewById(R.id.text_item_readsum);
			holder.text_item_nice = (TextView) convertView
					.findViewById(R.id.text_item_nice);
			holder.text_item_comment = (TextView) convertView
					.findViewById(R.id.text_item_comment);
			holder.image_item_icon = (ImageView) convertView
					.findViewById(R.id.image_item_icon);
			holder.image_item_sort = (ImageView) convertView
					.findViewById(R.id.image_item_sort);
			holder.image_item_nice = (ImageView) convertView
					.findViewById(R.id.image_item_nice);
			holder.linear_item_comment_num = (LinearLayout) convertView
					.findViewById(R.id.linear_item_comment_num);
			holder.linear_item_zan = (LinearLayout) convertView
					.findViewById(R.id.linear_item_zan);
			holder.layout_nine_grid = (NineGridTestLayout) convertView
					.findViewById(R.id.layout_nine_grid);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind so handlerAdapter0 can tell whether the holder a request captured
		// still shows the same row.
		holder.position = position;
		// "Thumb" must be non-null. An empty value skips the icon load and resets the tag and the
		// placeholder.
		String iconUrls = commentdata.get(position).get("Thumb").toString();
         // The thumbnail URL inserts "thumb/" at a fixed character index, 39 when the URL contains
         // "default" and 37 otherwise, so a non-empty URL shorter than that throws
         // StringIndexOutOfBoundsException.
         if (!StringUtils.isEmpty(iconUrls)){
			 StringBuffer sb ;
			 if (iconUrls.contains("default")){
				  sb = new StringBuffer(iconUrls);
				  sb.insert(39, "thumb/");
			 }else {
				  sb = new StringBuffer(iconUrls);
				  sb.insert(37, "thumb/");
			 }

			Log.e("*******","iconUrls:"+sb.toString());
			// The tag holds the URL last asked for; the load callback compares it with its own
			// URI, so a late result for a row that has since been rebound is dropped.
			holder.image_item_icon.setTag(sb.toString());
			imageLoader.loadImage(sb.toString(),options,new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// Only a matching tag gets the image, with corners made by
					// BitmapUtils1.makeRoundCorner; the start, failure and cancel callbacks leave
					// the view as it is.
					if (holder.image_item_icon.getTag().equals(imageUri)){
						Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);
						holder.image_item_icon.setImageBitmap(bitma1);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
				
			});
		} else {
			// Clearing the tag makes any load still pending for this view fail the tag check.
			holder.image_item_icon.setTag("");
			holder.image_item_icon.setImageResource(R.drawable.touxiang);
		}
		
		final String nickName = commentdata.get(position).get("NickName").toString();
		holder.text_item_user1.setText(nickName);
		holder.text_item_user2.setText(commentdata.get(position).get(
				"EntryName").toString());
		// isAnonymous must parse as an integer; it is read once per bind and captured by both
		// profile click listeners.
		final int isAnonymous = Integer.valueOf(commentdata.get(position).get(
				"isAnonymous").toString());

		holder.image_item_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// Anonymous rows (value 1) ignore taps on the avatar and nickname; any other value
				// opens the profile screen with the nickname.
				if (isAnonymous == 1) {
				} else {
					intent = new Intent(context, OthersCenterActivity.class);
					intent.putExtra("othername", commentdata.get(position)
							.get("NickName").toString());
					// The flag lets startActivity work when context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

		holder.text_item_user1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				if (isAnonymous == 1) {
				} else {
					intent = new Intent(context, OthersCenterActivity.class);
					intent.putExtra("othername", commentdata.get(position)
							.get("NickName").toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		
		holder.text_item_user2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,TargetActivity.class);
				// The topic name is the text just set from "EntryName", and the id comes from
				// "EntryId".
				intent.putExtra("topicname", holder.text_item_user2.getText().toString());
				intent.putExtra("topicId", commentdata.get(position).get("EntryId").toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		String commentScore = commentdata.get(position).get("CommentScore")
				.toString();
		// The score is truncated, so 3.7 shows flower_three. Values outside 1 to 5 clear the
		// image.
		float currentScore = Float.valueOf(commentScore);
		switch ((int) currentScore) {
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

		String time = commentdata.get(position).get("Commentdate").toString();
		// "Commentdate" is passed to GetDeltaTUtils with this pattern, and the string it returns
		// is shown as is.
		String deltaT = GetDeltaTUtils.formatDisplayTime(time,
				"yyyy-MM-dd HH:mm");
		holder.text_item_time.setText(deltaT);
		String Comment = commentdata.get(position).get("Comment").toString();
		// An empty comment hides the text view; the VISIBLE branch is needed because a recycled
		// row may have been hidden.
		if (StringUtils.isEmpty(Comment)) {
			holder.text_item_content.setVisibility(View.GONE);
		} else {
			holder.text_item_content.setVisibility(View.VISIBLE);
			holder.text_item_content.setText(Comment);

			// The plain text is set first, then read back from the view and turned into a
			// SpannableString by KeyCLickUtil, which replaces it.
			SpannableString text = KeyCLickUtil.getWeiBoContent(context,
					holder.text_item_content.getText() + "",
					holder.text_item_content, true);
			holder.text_item_content.setText(text);
		}

		// "Picture" must be a List of strings; an empty list gives an empty thumbnail list.
		List<String> pictureUrlList = (List<String>) commentdata.get(position)
				.get("Picture");
		pictureUrlOfZoomList.clear();
		for (int i = 0; i < pictureUrlList.size(); i++) {
			String pictureUrl = pictureUrlList.get(i).toString();
			StringBuffer sb = new StringBuffer(pictureUrl);
			// Each thumbnail URL is the picture URL with "thumb/" placed after its first 37
			// characters, so every picture URL must be at least that long.
			sb.insert(37, "thumb/");
			pictureUrlOfZoomList.add(sb.toString());
		}


		// isVideo must parse as an integer; videoLink is read only when it is 1 and is otherwise
		// empty.
		Integer isVideo = Integer.valueOf(commentdata.get(position).get("isVideo").toString());
		String videoLink = "";
		if (isVideo == 1){
			videoLink =  commentdata.get(position).get("videoLink").toString();
		}

		// Set on every bind because the grid in a recycled holder may carry another row's setting.
		holder.layout_nine_grid.setIsShowAll(false);
		holder.layout_nine_grid.setUrlList(pictureUrlList, pictureUrlOfZoomList, isVideo,videoLink);

		holder.text_item_readsum.setText(commentdata.get(position).get(
				"ReadTimes").toString());

		//点击楼层主程序
		if (onItemViewClickListener != null) {
			//添加点击事件
			holder.linear_item_comment_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemViewClickListener.onItemViewClick(v,position);
				}
			});
		}

		final String isAgree = commentdata.get(position).get("isAgree")
				.toString();
		final String Agree = commentdata.get(position).get("Agree").toString();
		Log.e("**更新后的点赞状态：", "isAgree:" + isAgree + "  **Agree:" + Agree);
		// Values other than "0" and "1" leave both the icon and the map entry untouched.
		if (isAgree.equals("0")) {
			holder.image_item_nice.setImageResource(R.drawable.fabulous);
			isDianZanMap.put("isDianZan"+position, false);
			
		} else if (isAgree.equals("1")) {
			holder.image_item_nice.setImageResource(R.drawable.fabuloused);
			isDianZanMap.put("isDianZan"+position, true);
		}
		// "Agree" must parse as an integer. Parsing and printing it again drops leading zeros, so
		// "07" shows as 7, and the handler can later add or subtract one from this text.
		holder.text_item_nice.setText(Integer.valueOf(Agree) + "");

		holder.linear_item_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment id is read when the click happens, from the current row map.
				String commentId = commentdata.get(position).get("CommentId")
						.toString();
			Boolean isDianzan =	isDianZanMap.get("isDianZan"+position);
			Log.e("***isDianzan:", isDianzan+"");
			// A liked row sends the unlike request and any other row sends the like request; with
			// no network only a toast is shown and nothing is sent.
			if (isDianzan){
				if (new NetManagerUtils(context).isOpenNetwork()) {
					getPut2(commentId,holder,position);
				} else {
					Toast.makeText(context, R.string.toast_http_4, 0).show();
				}
			}else{
				if (new NetManagerUtils(context).isOpenNetwork()) {
					getPut1(commentId,holder,position);
				} else {
					Toast.makeText(context, R.string.toast_http_4, 0).show();
				}
			}
			}
		});

		holder.text_item_comment.setText(commentdata.get(position).get("Reply")
				.toString());


		return convertView;
	}
	//点赞
	private void getPut1(final String commentId, final ViewHolder holder, final int position){
		// Sends the like request as a PUT with the stored credentials, the account in both OP and
		// setAccount, the comment id and the stored address number. Callbacks arrive later, so
		// holder and position are the values captured at click time.
		RequestParams params1 = new RequestParams(NetContants.PHONE_Like_URL);
		params1.addBodyParameter("AppId", appid);
		params1.addBodyParameter("AuthCode", authcode);
		params1.addBodyParameter("OP",
				mailRel);
		params1.addBodyParameter("setAccount", mailRel);
		params1.addBodyParameter("Comment", commentId);
		// The stored long is sent as its decimal string.
		params1.addBodyParameter("IPAddress", "" + ipToLong);

		x.http().request(HttpMethod.PUT, params1, new Callback.CommonCallback<String>() {
		@Override
		public void onCancelled(Callback.CancelledException arg0) {

		}
		@Override
		public void onError(Throwable ex, boolean arg1) {
			// Any transport or HTTP failure only shows the exception message in a long toast; the
			// row and its data stay unchanged.
			Toast.makeText(x.app(), ex.getMessage(),Toast.LENGTH_LONG).show();
			if(ex instanceof HttpException){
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

			Log.e("***", "开始更新");
			Log.e("**response1:", "**" + response1);
			// A body that is not JSON, or whose "code" is missing or not an Integer, throws into
			// the catch below, which only logs, so the row stays as it was.
			try {

				Map map1 = JsonUtils.getMapObj(response1);
				int messagecode1 = (Integer) map1.get("code");
				Log.e("***", "**messagecode1:" + messagecode1);
				// Code 0 means success; -7 and -8 become messages 701 and 702, and any other code
				// is ignored.
				if (messagecode1 == 0) {

					// Map and data change before the message, so a later rebind shows the liked
					// state and count even if the holder now shows another row, e.g. Agree 4
					// becomes 5. "isAgree" is stored as the Integer 1, and getView reads it
					// through toString(), so it still equals "1".
					isDianZanMap.put("isDianZan"+position, true);
					commentdata.get(position).put("isAgree", 1);
					commentdata
							.get(position)
							.put("Agree", Integer.valueOf(commentdata.get(position).get("Agree").toString()) + 1);
					Message mes1 = new Message();
					mes1.what = 1;
					mes1.obj = holder;
					mes1.arg1 = position;
					// The holder and position travel with the message so the handler changes the
					// view only if the holder has not been rebound.
					handlerAdapter0.sendMessageAtTime(mes1, 100);

				} else if (messagecode1 == -7) {

					handlerAdapter0.sendEmptyMessageDelayed(701, 100);

				}else if(messagecode1 == -8){
					handlerAdapter0.sendEmptyMessageDelayed(702, 100);

				}
			} catch (Exception err1) {
				Log.e("err1**", "**" + err1.getMessage());
			}
		}

	});
	}
	//取消点赞
	private void getPut2(final String commentId, final ViewHolder holder, final int position){
		// Mirrors getPut1 against the unlike URL, sending the account as "Account" instead of
		// "setAccount".
		RequestParams params2 = new RequestParams(NetContants.PHONE_DisLike_URL);
		params2.addBodyParameter("AppId", appid);
		params2.addBodyParameter("AuthCode", authcode);
		params2.addBodyParameter("OP",
				mailRel);
		params2.addBodyParameter("Account", mailRel);
		params2.addBodyParameter("Comment", commentId);
		params2.addBodyParameter("IPAddress",ipToLong+"");
		x.http().request(HttpMethod.PUT, params2, new Callback.CommonCallback<String>(){
			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}
			@Override
			public void onError(Throwable ex, boolean arg1) {
				Toast.makeText(x.app(), ex.getMessage(),Toast.LENGTH_LONG).show();
				if(ex instanceof HttpException){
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

				Log.e("***", "开始更新");
				Log.e("**response2:", "**" + response2);
				try {
					Map map2 = JsonUtils.getMapObj(response2);
					int messagecode2 = (Integer) map2.get("code");
					Log.e("***", "**messagecode2:" + messagecode2);
					// Code 0 undoes a like: the map entry becomes false, isAgree becomes 0 and
					// Agree drops by one (5 becomes 4), then message 2 redraws the row if it has
					// not been rebound. -8 shows toast 703, and other codes are ignored.
					if (messagecode2 == 0) {

						isDianZanMap.put("isDianZan"+position, false);
						commentdata.get(position).put("isAgree", 0);
						commentdata
								.get(position)
								.put("Agree",
										Integer.valueOf(commentdata.get(position).get("Agree").toString()) - 1);

						Message mes2 = new Message();
						mes2.what = 2;
						mes2.obj = holder;
						mes2.arg1 = position;
						handlerAdapter0.sendMessageAtTime(mes2, 100);

					} else if (messagecode2 == -8) {

						handlerAdapter0.sendEmptyMessageDelayed(703, 100);

					}

				} catch (Exception err1) {
					Log.e("err1**", "**" + err1.getMessage());
				}
			}
		});
	}
}
