/*
 * Binds each topic map in the search result list to a row showing the topic name, its comment
 * count and its latest comment. Row views are recycled through a ViewHolder stored as the view's
 * tag.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 搜索话题的适配器：话题名、评点数和最新评点
 */
public class SearchResultOfTopicAdapter extends BaseAdapter {

    /**
     * Each map is read by the keys TName, CommentNums and LastComment; the list is kept as passed,
     * so the owner's changes appear after notifyDataSetChanged.
     */
    private List<Map<String, Object>> listData;
    private LayoutInflater inflater;

    public SearchResultOfTopicAdapter(Context context, List<Map<String, Object>> listData) {
        this.listData = listData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, so findViewById runs only once
        // for each inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_search_topic, null);
            holder = new ViewHolder();
            holder.text_item_topic_name = (TextView) convertView.findViewById(R.id.text_item_topic_name);
            holder.text_item_topic_comment = (TextView) convertView.findViewById(R.id.text_item_topic_comment);
            holder.text_item_topic_content = (TextView) convertView.findViewById(R.id.text_item_topic_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing key is joined into the text as "null"; for example, a map without CommentNums
        // shows "评点 null".
        Map<String, Object> map = listData.get(position);
        //话题
        holder.text_item_topic_name.setText("#" + map.get("TName"));
        //评点数
        holder.text_item_topic_comment.setText("评点 " + map.get("CommentNums"));
        //最新评点
        Object lastComment = map.get("LastComment");
        // A null value, or one whose text is empty, shows the placeholder string resource instead
        // of an empty "最新评点: " label.
        if (lastComment == null || StringUtils.isEmpty(lastComment.toString())) {
            holder.text_item_topic_content.setText(R.string.item_serch_resoult);
        } else {
            holder.text_item_topic_content.setText("最新评点: " + lastComment);
        }
        return convertView;
    }

    class ViewHolder {
        TextView text_item_topic_name;
        TextView text_item_topic_comment;
        TextView text_item_topic_content;
    }
}
