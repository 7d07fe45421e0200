/*
 * Binds a list of maps to notification rows, each showing an avatar, a user name, a message and a
 * formatted time. getView inflates a row once and keeps its views in a ViewHolder stored as the
 * view's tag, then on every call reads the keys PubUserThumb, PubUser, PubDate and msg from the
 * map at that position. The avatar comes from the ImageLoader singleton: the image view is tagged
 * with the requested URL, and the completion callback draws the rounded bitmap only if the tag
 * still matches.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.GetDeltaTUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;

import java.util.List;
import java.util.Map;

public class MessageNotifyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so rows reflect the caller's list at the time of each getView; every map
	 * needs the four keys read in getView with non-null values, since each is read through
	 * toString.
	 */
	private List<Map<String, Object>> commentdata;
	private LayoutInflater inflater;
	private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	private final ImageLoader imageLoader;// 图片加载类

	public MessageNotifyAdapter(Context context,
			List<Map<String, Object>> commentdata, DisplayImageOptions options) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.commentdata = commentdata;
		this.options = options;
		imageLoader = ImageLoader.getInstance();

	}

	public int getCount() {
		return commentdata.size();
	}

	public Object getItem(int position) {
		return commentdata.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_message_notify,
					null);

			holder = new ViewHolder();
			holder.image_item_icon = (ImageView) convertView
					.findViewById(R.id.image_item_icon);
			holder.text_item_user1 = (TextView) convertView
					.findViewById(R.id.text_item_user1);
			holder.text_item_targetinfo = (TextView) convertView
					.findViewById(R.id.text_item_targetinfo);
			holder.text_item_time = (TextView) convertView
					.findViewById(R.id.text_item_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String url = commentdata.get(position).get("PubUserThumb")
				.toString();
		// An empty URL skips the load for this row; the tag is cleared and the placeholder shown.
		if (!StringUtils.isEmpty(url)) {
			// URLs containing "default" get the thumb/ segment at index 39, others at index 37; a
			// URL shorter than that index makes insert throw StringIndexOutOfBoundsException.
			StringBuffer buff;
			// 在路径中插入 "thumb/" 以加载缩略图
			if (url.contains("default")) {
				buff = new StringBuffer(url);
				buff.insert(39, "thumb/");
			} else {
				buff = new StringBuffer(url);
				buff.insert(37, "thumb/");
			}
			Log.e("*******", "iconUrls:" + buff.toString());
			// Tagging the view with the exact string passed to loadImage lets the callback tell
			// whether this recycled view still belongs to this request.
			holder.image_item_icon.setTag(buff.toString());
			// The placeholder is set before the load starts, so a reused row never shows the
			// previous row's avatar while this one loads.
			holder.image_item_icon.setImageResource(R.drawable.touxiang);
			final ViewHolder holder1 = holder;
			imageLoader.loadImage(buff.toString(), options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// A view rebound to another position carries a different tag by now,
							// so a late result for the old URL is dropped instead of drawn over
							// the new row.
							if (holder1.image_item_icon.getTag().equals(
									imageUri)) {
								Bitmap bitma1 = BitmapUtils1
										.makeRoundCorner(loadedImage);
								holder1.image_item_icon.setImageBitmap(bitma1);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

		} else {
			// The empty URL as tag never equals a real load URL, so any pending load for this
			// view's earlier row is ignored.
			holder.image_item_icon.setTag(url);
			holder.image_item_icon.setImageResource(R.drawable.touxiang);
		}
		// A missing PubUser, PubDate or msg key makes toString throw NullPointerException for this
		// row.
		holder.text_item_user1.setText(commentdata.get(position).get("PubUser")
				.toString());
		String str = commentdata.get(position).get("PubDate").toString();

		String time = GetDeltaTUtils.formatDisplayTime(str, "yyyy-MM-dd HH:mm");
		holder.text_item_time.setText(time);
		holder.text_item_targetinfo.setText(commentdata.get(position).get("msg")
				.toString());

		return convertView;
	}

	class ViewHolder {
		TextView text_item_user1;
		TextView text_item_time;
		TextView text_item_targetinfo;
		ImageView image_item_icon;
	}

}
