/*
 * Shows each map in commentdata as a list_item_commentgroup row with the target's EntryName and a
 * flower image for its CommentScore. Row views are reused through a ViewHolder kept in the view
 * tag.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;

import java.util.List;
import java.util.Map;

public class CommentGroupListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Each map must hold non-null EntryName and CommentScore values, since getView calls toString
     * on both.
     */
    private List<Map<String, Object>> commentdata;

    public CommentGroupListAdapter(Context context,List<Map<String, Object>> commentdata){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.commentdata = commentdata;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("***","getView" + position);
        final ViewHolder holder;
        if(convertView==null){
            convertView  = inflater.inflate(R.layout.list_item_commentgroup, null);
            holder = new ViewHolder();
            holder.text_item_target = (TextView)convertView.findViewById(R.id.text_item_target);
            holder.image_item_sort  = (ImageView) convertView.findViewById(R.id.image_item_sort);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }


        // 获得对应的目标名称
        String entryName = commentdata.get(position).get("EntryName").toString();
        holder.text_item_target.setText(entryName);

        //获得相应的目标评分
        float commentScores = Float.valueOf(commentdata.get(position).get("CommentScore").toString());
        switch ((int) commentScores) {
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

        return convertView;
    }

    class ViewHolder{
        TextView text_item_target;
        ImageView image_item_sort;
    }
}
