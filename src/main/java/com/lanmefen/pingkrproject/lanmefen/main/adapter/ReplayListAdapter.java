/*
 * Binds a list of comment maps to reusable comment rows, each showing the poster's name, an
 * optional "reply to" user, the content, a relative post time and a rounded avatar. getView
 * inflates a row once and caches its views in a ViewHolder stored as the row's tag, then refills
 * them on every call. The avatar loads asynchronously, and the image view's tag holds the URL it
 * is waiting for, so a late callback for a recycled row is dropped. Tapping the avatar or name of
 * a poster who is not anonymous opens OthersCenterActivity for that poster.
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
import com.lanmefen.pingkrproject.common.utils.GetDeltaTUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;

import java.util.List;
import java.util.Map;

public class ReplayListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	/**
	 * Held by reference: the row count and contents follow whatever the caller's list holds when
	 * the list view next asks.
	 */
	private List<Map<String, Object>> commentdata;
	private Context context;
	private DisplayImageOptions options;

	public ReplayListAdapter(Context baseContext, List<Map<String, Object>> commentdata, DisplayImageOptions options) {
		this.context = baseContext;

		this.commentdata = commentdata;

		this.options = options;

		inflater = LayoutInflater.from(context);

		imageLoader = ImageLoader.getInstance();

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
		// The id is just the position, so ids do not stay with a comment when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// A null convertView means no row can be recycled, so one is inflated and its child views
		// are looked up once. Recycled rows reuse the holder from their tag, so every field below
		// must be set on each call or an old row's values would show.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_comments, null);

			holder = new ViewHolder();

			holder.text_item_user1 = (TextView) convertView.findViewById(R.id.text_item_user1);

			holder.text_fragmen_add = (TextView) convertView.findViewById(R.id.text_fragmen_add);

			holder.text_item_user2 = (TextView) convertView.findViewById(R.id.text_item_user2);

			holder.text_item_content = (TextView) convertView.findViewById(R.id.text_item_content);
			holder.text_item_time = (TextView) convertView.findViewById(R.id.text_item_time);

			holder.image_item_icon = (ImageView) convertView.findViewById(R.id.image_item_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing ParentId or a ParentId of 0 hides the reply marker and second user. Any other
		// number shows ParentPubUser, which must then be present.
		if (commentdata.get(position).get("ParentId") != null) {

			int ParentId = Integer.valueOf(commentdata.get(position).get("ParentId").toString());

			if (ParentId == 0) {
				holder.text_fragmen_add.setVisibility(View.GONE);
				holder.text_item_user2.setVisibility(View.GONE);
			} else {
				holder.text_item_user2.setText(commentdata.get(position).get("ParentPubUser").toString());
				holder.text_fragmen_add.setVisibility(View.VISIBLE);
				holder.text_item_user2.setVisibility(View.VISIBLE);
			}

		} else {
			holder.text_fragmen_add.setVisibility(View.GONE);
			holder.text_item_user2.setVisibility(View.GONE);
		}

		// PubThumb must be present, because toString is called on it before the empty check.
		String iconUrls = commentdata.get(position).get("PubThumb").toString();
		if (!StringUtils.isEmpty(iconUrls)) {
			// Insert the "thumb/" path segment to load the thumbnail version of the avatar
			StringBuffer sb = null;
			// The segment goes in at a fixed character offset: 39 when the URL contains "default",
			// otherwise 37. The URL must be at least that long for insert to succeed.
			if (iconUrls.contains("default")) {
				sb = new StringBuffer(iconUrls);
				sb.insert(39, "thumb/");
			} else {
				sb = new StringBuffer(iconUrls);
				sb.insert(37, "thumb/");
			}
			Log.e("*******", "iconUrls:" + sb.toString());

			// The tag records which URL this image view now expects, and the placeholder hides a
			// recycled row's old avatar until the new one arrives.
			holder.image_item_icon.setTag(sb.toString());
			holder.image_item_icon.setImageResource(R.drawable.touxiang);
			final ViewHolder holder1 = holder;

			imageLoader.loadImage(sb.toString(), options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					// Only apply the image if the view has not been recycled for another row
					if (holder1.image_item_icon.getTag().equals(imageUri)) {

						// The bitmap is given rounded corners before display; failed or cancelled
						// loads leave the placeholder in place.
						Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);

						holder1.image_item_icon.setImageBitmap(bitma1);

					}

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}

			});
		} else {
			// An empty tag never equals a load URL, so a load still pending for this view's
			// previous row cannot overwrite the placeholder.
			holder.image_item_icon.setTag("");
			holder.image_item_icon.setImageResource(R.drawable.touxiang);
		}

		holder.text_item_user1.setText(commentdata.get(position).get("PubUser").toString());

		// Read once per bind and captured by both click listeners below; the value 1 turns off
		// navigation for this row.
		final int isAnonymous = Integer.valueOf(commentdata.get(position).get("isAnonymous").toString());

		holder.image_item_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (1 != isAnonymous) {

					Intent intent = new Intent(context, OthersCenterActivity.class);
					intent.putExtra("othername", commentdata.get(position).get("PubUser").toString());
					// Needed because the stored context may not be an Activity, and starting an
					// activity from such a context requires a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}

			}

		});

		holder.text_item_user1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (1 != isAnonymous) {

					Intent intent = new Intent(context, OthersCenterActivity.class);
					intent.putExtra("othername", commentdata.get(position).get("PubUser").toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}

			}

		});

		// The server date uses a "T" between date and time, so "yyyy-MM-ddTHH:mm" becomes
		// "yyyy-MM-dd HH:mm" to match the pattern passed to formatDisplayTime.
		String delta = GetDeltaTUtils.formatDisplayTime(commentdata.get(position).get("PubDate").toString().replace("T", " "), "yyyy-MM-dd HH:mm");

		holder.text_item_time.setText(delta);

		holder.text_item_content.setText(commentdata.get(position).get("Content").toString());

		return convertView;

	}

	class ViewHolder {

		TextView text_item_user1, text_fragmen_add, text_item_user2, text_item_content, text_item_time;

		ImageView image_item_icon;
	}
}
