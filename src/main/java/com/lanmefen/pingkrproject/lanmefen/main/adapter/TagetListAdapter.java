/*
 * Binds a list of comment maps to rows of list_item_content. Each row shows an avatar, a nickname,
 * the topic name, a flower score, a formatted time, clickable text, a nine-grid of pictures or a
 * video, and read, like and reply counts. getView reads every row by fixed keys, so each map must
 * hold each of those keys with a non-null value. Avatars load through the shared ImageLoader
 * singleton with the caller's options, and each result is checked against the view's tag before it
 * is shown, because rows are recycled. Taps on the avatar or nickname open OthersCenterActivity
 * unless the row is anonymous, and taps on the comment-count area go to the registered listener.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.GetDeltaTUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.main.RTextView.KeyCLickUtil;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.nineview.NineGridTestLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagetListAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so the caller's later changes to this list show up on the
     * next refresh through notifyDataSetChanged.
     */
    private List<Map<String, Object>> commentdata;


    private Context context;
    private ImageLoader imageLoader;
    /**
     * Stays null until setOnItemViewClickListener is called; getView checks it before wiring the
     * comment-count tap.
     */
    private OnItemViewClickLisenter onItemViewClickListener;
    /**
     * Receives the tapped view and the row position it was bound to.
     */
    public interface OnItemViewClickLisenter{
        public void onItemViewClick(View view, int i);
    }

    public void setOnItemViewClickListener(OnItemViewClickLisenter onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    private DisplayImageOptions options;

    /**
     * topicname is one value for the whole adapter and is shown in text_item_user2 on every row.
     */
    public TagetListAdapter(Context baseContext, List<Map<String, Object>> commentdata, DisplayImageOptions options,String topicname){
        this.context = baseContext;
        this.topicname = topicname;
        this.inflater = LayoutInflater.from(context);
        this.commentdata = commentdata;
        this.options = options;
        imageLoader = ImageLoader.getInstance();
    }
    @Override
    public int getCount() {
        Log.e("eeee", "getCount");
        return commentdata.size();
    }

    @Override
    public Object getItem(int i) {
        Log.e("eeee", "getItem" + i);
        return commentdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        Log.e("eeee", "getItemId" + i);
        return i;
    }

    /**
     * A single list shared by all rows: getView clears and refills it for each row before handing
     * it to that row's nine-grid.
     */
    private List<String> pictureUrlOfZoomList = new ArrayList<>();
    private String topicname;
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        Log.e("eeee", "getView"+i);
        final ViewHolder holder;

        // Views are inflated and looked up only once per new row; a recycled convertView brings
        // its holder back through its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_content, null);
            holder = new ViewHolder();
            holder.text_item_user1 = (TextView) convertView.findViewById(R.id.text_item_user1);
            holder.text_item_user2 = (TextView) convertView.findViewById(R.id.text_item_user2);
            holder.text_item_content = (TextView) convertView.findViewById(R.id.text_item_content);
            holder.text_item_time = (TextView) convertView.findViewById(R.id.text_item_time);
            holder.text_item_readsum = (TextView) convertView.findViewById(R.id.text_item_readsum);
            holder.text_item_nice = (TextView) convertView.findViewById(R.id.text_item_nice);
            holder.text_item_comment = (TextView) convertView.findViewById(R.id.text_item_comment);
            holder.image_item_icon = (ImageView) convertView.findViewById(R.id.image_item_icon);
            holder.image_item_sort = (ImageView) convertView.findViewById(R.id.image_item_sort);
            holder.image_item_nice = (ImageView) convertView.findViewById(R.id.image_item_nice);
            holder.linear_item_comment_num = (LinearLayout) convertView.findViewById(R.id.linear_item_comment_num);
            holder.linear_item_zan = (LinearLayout) convertView.findViewById(R.id.linear_item_zan);
            holder.layout_nine_grid = (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String iconUrls = commentdata.get(i).get("Thumb").toString();
        if(!StringUtils.isEmpty(iconUrls)){
            StringBuffer sb ;
            // "thumb/" goes in at character offset 39 when the URL contains "default", and at 37
            // otherwise; a URL shorter than the offset makes insert throw
            // StringIndexOutOfBoundsException.
            if(iconUrls.contains("default")) {
                sb = new StringBuffer(iconUrls);
                sb.insert(39, "thumb/");
            }
            else {
                sb = new StringBuffer(iconUrls);
                sb.insert(37, "thumb/");
            }

            Log.e("*******", "iconUrls:"+sb.toString());
            // The tag is set to the exact requested URL before loading, and the placeholder shows
            // until the load finishes.
            holder.image_item_icon.setTag(sb.toString());
            holder.image_item_icon.setImageResource(R.drawable.touxiang);

            imageLoader.loadImage(sb.toString(), options, new ImageLoadingListener() {
                public void onLoadingStarted(String imageUri, View view) {
                }
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // If the recycled view has since been bound to another row, its tag no longer
                    // matches imageUri and the stale bitmap is dropped; a matching bitmap is given
                    // rounded corners first.
                    if(holder.image_item_icon.getTag().equals(imageUri)){
                        Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);
                        holder.image_item_icon.setImageBitmap(bitma1);
                    }
                }
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            // Resetting the tag for an empty URL makes any load still running for this view's
            // previous row fail the tag check.
            holder.image_item_icon.setTag(iconUrls);
            holder.image_item_icon.setImageResource(R.drawable.touxiang);
        }

        String nickName = commentdata.get(i).get("PubNickName").toString();
        holder.text_item_user1.setText(nickName);
        // Parsed once and captured for both click listeners; a non-numeric value throws
        // NumberFormatException. A value of 1 makes the avatar and nickname taps do nothing.
        final int isAnonymous = Integer.valueOf(commentdata.get(i).get("isAnonymous").toString());
        holder.image_item_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnonymous == 1){

                }else {
                    Intent intent = new Intent(context, OthersCenterActivity.class);
                    // The profile screen gets the displayed nickname as its only extra.
                    intent.putExtra("othername", holder.text_item_user1.getText().toString());
                    // The new-task flag lets startActivity work when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        holder.text_item_user1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnonymous == 1){

                }else {
                    Intent intent = new Intent(context, OthersCenterActivity.class);
                    intent.putExtra("othername", holder.text_item_user1.getText().toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        holder.text_item_user2.setText(topicname);
        holder.text_item_user2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Truncated to int, so a score of 3.7 selects flower_three; values outside 1 to 5 leave
        // whatever image the view already showed.
        float sort = Float.valueOf(commentdata.get(i).get("Score").toString());
        switch ((int)sort){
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
        }
        String time = commentdata.get(i).get("PubTime").toString();
        String formattime = GetDeltaTUtils.formatDisplayTime(time, "yyyy-MM-dd HH:mm");
        holder.text_item_time.setText(formattime);

        String comment =  commentdata.get(i).get("Memo").toString();
        // Visibility is set on both branches because a recycled row may arrive hidden or shown.
        if(StringUtils.isEmpty(comment)){
            holder.text_item_content.setVisibility(View.GONE);
        }else {
            holder.text_item_content.setVisibility(View.VISIBLE);
            holder.text_item_content.setText(comment);
            // The plain text is set first and then read back and turned by KeyCLickUtil into a
            // SpannableString, which replaces it.
            SpannableString text = KeyCLickUtil.getWeiBoContent(context, holder.text_item_content.getText() + "", holder.text_item_content, true);
            holder.text_item_content.setText(text);
        }
/****************************铺图数据准备**********************************************************/
        List<String> pictureUrlList = (List<String>) commentdata.get(i).get("Picture");
        pictureUrlOfZoomList.clear();
        for (int j = 0; j < pictureUrlList.size();j++){
            String pictureUrl = pictureUrlList.get(j).toString();
            StringBuffer sb = new StringBuffer(pictureUrl);
            // Unlike the avatar, every picture URL gets "thumb/" at offset 37, whether or not it
            // contains "default".
            sb.insert(37, "thumb/");
            Log.e("***StringBuffer"+j+":","**"+sb.toString());
            pictureUrlOfZoomList.add(sb.toString());
        }
        Log.e("**"+i,"pictureUrlOfZoomList.size:" + pictureUrlOfZoomList.size());

        Integer isVideo = Integer.valueOf(commentdata.get(i).get("isVideo").toString());
        String videoLink = "";
        // A video link is read only when isVideo is 1; otherwise the grid receives an empty link.
        if (isVideo == 1){
            videoLink = commentdata.get(i).get("videoLink").toString();
        }
            holder.layout_nine_grid.setIsShowAll(false);
            // The grid receives the original URLs and the derived thumbnail list side by side, at
            // matching indices.
            holder.layout_nine_grid.setUrlList(pictureUrlList, pictureUrlOfZoomList,isVideo, videoLink);
        holder.text_item_readsum.setText(commentdata.get(i).get("ReadTimes").toString());

        // The comment-count listener is attached only if one was registered when this row was
        // bound, so register it before rows are shown.
        if (onItemViewClickListener != null) {
            holder.linear_item_comment_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemViewClickListener.onItemViewClick(v, i);
                }
            });
        }
        String LikeTimes = commentdata.get(i).get("LikeTimes").toString();
        holder.text_item_nice.setText(LikeTimes);
        holder.text_item_comment.setText(commentdata.get(i).get("Reply").toString());
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById calls.
     */
    class ViewHolder {
        private TextView text_item_user1;
        private TextView text_item_user2;
        private TextView text_item_content;
        private TextView text_item_time;
        private TextView text_item_readsum;
        private TextView text_item_nice;
        private TextView text_item_comment;
        private ImageView image_item_icon;
        private ImageView image_item_nice;
        private ImageView image_item_sort;
        private LinearLayout linear_item_comment_num;
        private LinearLayout linear_item_zan;
        private NineGridTestLayout layout_nine_grid;
    }
}
