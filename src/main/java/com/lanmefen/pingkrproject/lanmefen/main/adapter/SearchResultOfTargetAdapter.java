/*
 * Fills a list row for each product found by search. Each row shows the product name with the
 * search terms highlighted, the comment count, the like total, and the latest comment or a default
 * string. A flower image is chosen from the score band. Rows are read-only: nothing is fetched or
 * written back, and views are recycled through a ViewHolder kept in the row's tag.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.KeywordUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class SearchResultOfTargetAdapter extends BaseAdapter{

    private List<Map<String, Object>> listData;
    private LayoutInflater inflater;
    private Context context;
    private List<String> nounList;

    public SearchResultOfTargetAdapter(Context context,List<Map<String, Object>> listData,List<String> nounList){
        this.context=context;
        this.listData=listData;
        // Logs the whole list at construction; listData must be non-null here.
        Log.e("**********listData", listData.toString());
        this.nounList = nounList;
        inflater=LayoutInflater.from(context);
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
        // Inflates and caches child views only for a new row; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_search_resoult, null);
            holder=new ViewHolder();
            //目标产品
            holder.text_item_result_name = (TextView) convertView.findViewById(R.id.text_item_result_name);
            holder.image_item_result_sort=(ImageView)convertView.findViewById(R.id.image_item_result_sort);
            holder.text_item_result_comment=(TextView)convertView.findViewById(R.id.text_item_result_comment);
            holder.text_item_result_nice=(TextView)convertView.findViewById(R.id.text_item_result_nice);
            holder.text_item_result_content_target=(TextView)convertView.findViewById(R.id.text_item_result_content_target);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        //目标产品
        String ProductName = listData.get(position).get("ProductName").toString();
        int size = nounList.size();
        String[] arr = nounList.toArray(new String[size]);
        // Uses the same highlight colour and KeywordUtils call as the account results, so terms
        // match in both lists.
        SpannableString spannableString = KeywordUtils.matcherSearchTitle(Color.rgb(67, 191, 87), ProductName, arr);
        holder.text_item_result_name.setText(spannableString);
        holder.text_item_result_comment.setText(listData.get(position).get("CommentNums").toString());
        holder.text_item_result_nice.setText(listData.get(position).get("liveTotal").toString());
        //最后的评点
        if (listData.get(position).get("Comments")==null||StringUtils.isEmpty(listData.get(position).get("Comments").toString())) {
            // A missing or empty Comments value shows the default string resource instead of the
            // prefixed text.
            holder.text_item_result_content_target.setText(R.string.item_serch_resoult);
        } else {
            holder.text_item_result_content_target.setText("最新评点: "+listData.get(position).get("Comments").toString());
        }
        // CommentScores is parsed from its string form, so a non-numeric value throws
        // NumberFormatException during binding.
        double entryScoreStr=Double.valueOf(listData.get(position).get("CommentScores").toString());
        // Each two-point band maps to one to five flowers; for example, 4.5 gives flower_three and
        // 10 gives flower_five. A score outside 0 to 10, such as 10.5, sets no image, so the view
        // keeps its previous one.
        if(0<=entryScoreStr&&entryScoreStr<2){
            holder.image_item_result_sort.setImageResource(R.drawable.flower_first);
        }
        else if(2<=entryScoreStr&&entryScoreStr<4){
            holder.image_item_result_sort.setImageResource(R.drawable.flower_two);
        }
        else if(4<=entryScoreStr&&entryScoreStr<6){
            holder.image_item_result_sort.setImageResource(R.drawable.flower_three);
        }
        else if(6<=entryScoreStr&&entryScoreStr<8){
            holder.image_item_result_sort.setImageResource(R.drawable.flower_four);
        }
        else if(8<=entryScoreStr&&entryScoreStr<=10){
            holder.image_item_result_sort.setImageResource(R.drawable.flower_five);
        }
        return convertView;
    }

    /**
     * Unlike the account holder, it keeps no position, since nothing here updates a row
     * asynchronously.
     */
    class ViewHolder{
        //目标产品
        TextView text_item_result_name;
        //icon
        ImageView image_item_result_sort;
        //评点
        TextView text_item_result_comment;
        //赞
        TextView text_item_result_nice;
        //评语
        TextView text_item_result_content_target;
    }
}
