/*
 * Binds a list of image URL strings to grid cells from grid_item_target, each holding one
 * ImageView. For each cell it builds a thumbnail URL by inserting "thumb/" into the stored URL,
 * shows the pic placeholder, and loads the thumbnail through the shared ImageLoader singleton with
 * the caller's DisplayImageOptions. The view's tag records the URL requested last, and a finished
 * load is applied only if it still matches, since cells are recycled while loads are in flight.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.StringUtils;

import java.util.List;

public class TargetGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    /**
     * Held by reference; getCount and getView read it directly, so changes show after
     * notifyDataSetChanged.
     */
    private List<String> listPhotoPath;


    private Context context;
    private final ImageLoader imageLoader;

    private DisplayImageOptions options;


    public TargetGridAdapter(Context context, List<String> listPhotoPath, DisplayImageOptions options) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listPhotoPath = listPhotoPath;
        this.options = options;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return listPhotoPath.size();
    }

    @Override
    public Object getItem(int i) {
        return listPhotoPath.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // The single ImageView is looked up once per new cell and reused through the tag when the
        // cell is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_target, null);
            holder = new ViewHolder();

            holder.image_item_grid = (ImageView) convertView.findViewById(R.id.image_item_grid);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String iconUrls = listPhotoPath.get(i).toString();
        if(!StringUtils.isEmpty(iconUrls)){
            StringBuffer sb ;
            // The offset is 39 for URLs containing "default" and 37 otherwise; a shorter string
            // makes insert throw StringIndexOutOfBoundsException.
            if(iconUrls.contains("default")) {
                sb = new StringBuffer(iconUrls);
                sb.insert(39, "thumb/");
            }
            else {
                sb = new StringBuffer(iconUrls);
                sb.insert(37, "thumb/");
            }

            Log.e("*******", "pictures:"+sb.toString());
            // The tag is set before loading so the callback can tell whether this cell still wants
            // that image.
            holder.image_item_grid.setTag(sb.toString());
            holder.image_item_grid.setImageResource(R.drawable.pic);

            imageLoader.loadImage(sb.toString(), options, new ImageLoadingListener() {
                public void onLoadingStarted(String imageUri, View view) {
                }
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A load for a cell that has been rebound to another position fails this check
                    // and is ignored; the bitmap is shown as loaded, without rounding.
                    if(holder.image_item_grid.getTag().equals(imageUri)){
                        holder.image_item_grid.setImageBitmap(loadedImage);
                    }
                }
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            // The tag is cleared so a late load for the cell's previous position cannot overwrite
            // the placeholder.
            holder.image_item_grid.setTag("");
            holder.image_item_grid.setImageResource(R.drawable.pic);
        }
        return convertView;
    }


    class ViewHolder {
        private ImageView image_item_grid;
    }
}
