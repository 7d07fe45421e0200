/*
 * Backs a photo grid with a list of image paths. When isNative is true, each path is a local file
 * decoded from disk and passed with 300 to BitmapUtils1.centerSquareScaleBitmap. Otherwise it is a
 * remote URL loaded as a thumbnail through the shared ImageLoader. Recycled cells keep the
 * requested URL in their tag so late loads do not land in the wrong cell.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;

import java.util.List;

public class MakeTopicGridAdapter  extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<String> listPhotoPath;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private boolean isNative = true;

	public MakeTopicGridAdapter(Context context,
                                List<String> listPhotoPath, DisplayImageOptions options,boolean isNative) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listPhotoPath = listPhotoPath;
		this.options = options;
		this.imageLoader = ImageLoader.getInstance();
		this.isNative = isNative;
	}

	/**
	 * Leaves options null, and it is passed to loadImage as is when isNative is false.
	 */
	public MakeTopicGridAdapter(Context context,
								List<String> listPhotoPath, boolean isNative) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listPhotoPath = listPhotoPath;
		this.imageLoader = ImageLoader.getInstance();
		this.isNative = isNative;
	}


	@Override
	public int getCount() {
		return listPhotoPath.size();
	}

	@Override
	public Object getItem(int position) {
		return listPhotoPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView image_item_grid;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item_maketopic, null);
			holder = new ViewHolder();

			holder.image_item_grid = (ImageView) convertView.findViewById(R.id.image_item_grid);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(isNative){
			// The file is decoded again on every bind, on the calling thread; decodeFile returns
			// null for a path it cannot decode.
			Bitmap bitmap = BitmapFactory.decodeFile(listPhotoPath.get(position));
			Bitmap scaleBitmap = BitmapUtils1.centerSquareScaleBitmap(bitmap, 300);
			holder.image_item_grid.setImageBitmap(scaleBitmap);
		}else {
			String iconUrls = listPhotoPath.get(position).toString();
			// "thumb/" goes in at character index 39 for URLs containing "default" and 37
			// otherwise, so a non-empty URL shorter than that throws
			// StringIndexOutOfBoundsException.
			if (!StringUtils.isEmpty(iconUrls)) {
				StringBuffer sb;
				if (iconUrls.contains("default")) {
					sb = new StringBuffer(iconUrls);
					sb.insert(39, "thumb/");
				} else {
					sb = new StringBuffer(iconUrls);
					sb.insert(37, "thumb/");
				}

				Log.e("*******", "pictures:" + sb.toString());
				holder.image_item_grid.setTag(sb.toString());
				// The placeholder replaces the recycled cell's old image until the load finishes,
				// and the tag lets the callback drop results for a URL this cell no longer shows.
				holder.image_item_grid.setImageResource(R.drawable.pic);
				imageLoader.loadImage(sb.toString(), options, new ImageLoadingListener() {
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
						if (holder.image_item_grid.getTag().equals(imageUri)) {
							holder.image_item_grid.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
			} else {
				// An empty tag makes any pending load for this cell fail the tag check, and the
				// placeholder is shown instead.
				holder.image_item_grid.setTag("");
				holder.image_item_grid.setImageResource(R.drawable.pic);
			}

		}
		return convertView;
	}

}
