/*
 * Builds the rows of a ListView from the supplied list of maps, each row showing a round-cornered
 * avatar, a nickname, a memo line and a button. Rows are reused through a ViewHolder kept in the
 * row's tag. The thumbnail URL is rewritten and loaded asynchronously through the shared
 * ImageLoader, with the URL stored as the ImageView tag so stale results are skipped. Avatar and
 * nickname taps open OthersCenterActivity for that nickname. Button taps are passed to an optional
 * OnItemViewClickLisenter together with the position and nickname.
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
import android.widget.Button;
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

public class BlackListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Each map must hold non-null "Thumb" and "NickName" values; "Memo" may be missing.
	 */
	private List<Map<String, Object>> commentdata;
	private final ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;
	/**
	 * Optional button callback; it should be set before rows are bound, because the button
	 * listener is attached only inside getView.
	 */
	private OnItemViewClickLisenter onItemViewClickListener;

	public void setOnItemViewClickListener(
			OnItemViewClickLisenter onItemViewClickListener) {
		this.onItemViewClickListener = onItemViewClickListener;
	}

	public BlackListAdapter(Context context,
			List<Map<String, Object>> commentdata,
			DisplayImageOptions options) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, so later changes to it appear once the list is redrawn.
		this.commentdata = commentdata;
		this.options = options;
		imageLoader = ImageLoader.getInstance();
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
		// Inflates a new row only when no recycled view is given; otherwise the holder comes back
		// from the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_alltargets, null);
			holder = new ViewHolder();
			holder.image_item_icon = (ImageView) convertView
					.findViewById(R.id.image_item_icon);
			holder.text_item_target = (TextView) convertView
					.findViewById(R.id.text_item_target);
			holder.text_item_targetinfo = (TextView) convertView
					.findViewById(R.id.text_item_targetinfo);
			holder.btn_item_care_state = (Button) convertView
					.findViewById(R.id.btn_item_care_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StringBuffer sb;
		String iconUrls = commentdata.get(position).get("Thumb").toString();
		if (!StringUtils.isEmpty(iconUrls)) {

			// insert the thumbnail directory into the photo URL path
			if (iconUrls.contains("default")) {
				sb = new StringBuffer(iconUrls);
				sb.insert(39, "thumb/");
			} else {
				sb = new StringBuffer(iconUrls);
				sb.insert(37, "thumb/");
			}
			// The requested URL becomes the tag, which onLoadingComplete compares against to
			// detect a row that has been rebound meanwhile.
			holder.image_item_icon.setTag(sb.toString());
			// Placeholder avatar shown until the load completes, so a recycled row never keeps
			// another user's picture.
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
							// Applies the rounded bitmap only while the view still shows the row
							// that asked for it.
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
			// Resets the tag so any load still pending for a previous row stops matching.
			holder.image_item_icon.setTag("");
			holder.image_item_icon.setImageResource(R.drawable.touxiang);
		}
		// Rebound on every call because the captured position differs each time the view is
		// reused.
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
		// A missing or null Memo shows a fixed placeholder text instead of failing on toString.
		if (commentdata.get(position).get("Memo")==null){
			holder.text_item_targetinfo.setText("暂无");
		}else{
			holder.text_item_targetinfo
			.setText(commentdata.get(position).get("Memo").toString());
		}
		// With no listener, a recycled button keeps whatever handler it got in an earlier bind,
		// and a new button gets none.
		if (onItemViewClickListener != null) {
			holder.btn_item_care_state.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the tapped view, the row position and that row's nickname, so the
					// caller can act on the entry without looking it up again.
					onItemViewClickListener.onItemViewClick(v, position,
							commentdata.get(position).get("NickName")
									.toString());
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image_item_icon;
		TextView text_item_target, text_item_targetinfo;
		Button btn_item_care_state;
	}

	/**
	 * Callback implemented by the screen that hosts the list; it receives the button taps from
	 * each row.
	 */
	public interface OnItemViewClickLisenter {
		public void onItemViewClick(View view, int position,
				String btn_item_care_state_target);
	}
}
