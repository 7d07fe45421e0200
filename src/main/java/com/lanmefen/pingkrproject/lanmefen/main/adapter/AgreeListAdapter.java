/*
 * Feeds a ListView with one row per map in the supplied list, each row showing a round-cornered
 * avatar and a nickname. getView reuses rows through a ViewHolder kept in the row's tag. It
 * rewrites the photo URL into a thumbnail path and loads it asynchronously through the shared
 * ImageLoader. The ImageView is tagged with that URL so a late result is dropped if the row has
 * since been rebound. Tapping the avatar or the nickname opens OthersCenterActivity with that
 * row's NickName as the othername extra.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;

import java.util.List;
import java.util.Map;

public class AgreeListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Each map must hold non-null "Photo" and "NickName" values, because getView calls toString on
	 * both.
	 */
	private List<Map<String, Object>> commentdata;
	/**
	 * Process-wide ImageLoader singleton; it must already be initialised before the first row is
	 * drawn.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;

	public AgreeListAdapter(Context context,
			List<Map<String, Object>> commentdata,
			DisplayImageOptions options) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, so later changes to it appear once the list is redrawn.
		this.commentdata = commentdata;
		this.options = options;
		this.imageLoader = ImageLoader.getInstance();
	}

	// 子项的个数
	@Override
	public int getCount() {
		return commentdata.size();
	}

	// 得到item的数据
	@Override
	public Object getItem(int position) {
		return commentdata.get(position);
	}

	// 得到item的id
	@Override
	public long getItemId(int position) {
		// The id is simply the row position, so ids are not stable when the list changes.
		return (long) position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("***", "getView" + position);
		ViewHolder holder;
		// A fresh row is inflated only when there is no recycled view to reuse; recycled rows get
		// their holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_agree, null);
			holder = new ViewHolder();
			holder.image_item_icon = (ImageView) convertView
					.findViewById(R.id.image_item_icon);
			holder.text_item_target = (TextView) convertView
					.findViewById(R.id.text_item_target);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StringBuffer sb;
		String iconUrls = commentdata.get(position).get("Photo").toString();
		if (!StringUtils.isEmpty(iconUrls)) {

			// insert the thumbnail directory into the photo URL path
			if (iconUrls.contains("default")) {
				sb = new StringBuffer(iconUrls);
				sb.insert(39, "thumb/");
			} else {
				sb = new StringBuffer(iconUrls);
				sb.insert(37, "thumb/");
			}
			Log.e("*******", "iconUrls:" + sb.toString());
			// Tagging the ImageView with the exact requested URL lets onLoadingComplete tell
			// whether this view still belongs to the same row.
			holder.image_item_icon.setTag(sb.toString());
			// Shows the default avatar right away, so a recycled row never keeps the previous
			// user's picture while the load runs.
			holder.image_item_icon.setImageResource(R.drawable.touxiang);
			final ViewHolder capturedHolder = holder;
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
							// Recycling can rebind this ImageView to another row before the load
							// ends; the bitmap is applied only while the tag still equals the
							// requested URL.
							if (capturedHolder.image_item_icon.getTag().equals(
									imageUri)) {
								Bitmap bitma1 = BitmapUtils1
										.makeRoundCorner(loadedImage);
								capturedHolder.image_item_icon
										.setImageBitmap(bitma1);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} else {
			// Resets the tag so a pending load started for an earlier row no longer matches and is
			// ignored.
			holder.image_item_icon.setTag(iconUrls);
			holder.image_item_icon.setImageResource(R.drawable.touxiang);
		}
		// Listeners are set again on every bind because the captured position changes when a view
		// is recycled.
		holder.image_item_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OthersCenterActivity.class);
				intent.putExtra("othername", commentdata.get(position)
						.get("NickName").toString());
				// Needed when context is not an Activity, since starting an activity from such a
				// context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		holder.text_item_target.setText(commentdata.get(position).get(
				"NickName").toString());
		holder.text_item_target.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OthersCenterActivity.class);
				intent.putExtra("othername", commentdata.get(position)
						.get("NickName").toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView image_item_icon;
		TextView text_item_target;
	}

}
