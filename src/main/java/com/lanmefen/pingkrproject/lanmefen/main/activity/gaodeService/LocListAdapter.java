/*
 * Binds place-search results to list rows, showing the name on one line and the joined address on
 * the other. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.gaodeService;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;

import java.util.List;

/**
 * 地点列表：地点名称和地址（城市+区县+详细地址）。保留调用者的列表，notifyDataSetChanged后显示其变化
 */
public class LocListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AddressSearchTextEntity> mDatas;

    public LocListAdapter(Context context, List<AddressSearchTextEntity> mDatas) {
        inflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the row's XML root are ignored.
            convertView = inflater.inflate(R.layout.list_item_loc, null);
            holder = new ViewHolder();
            holder.text_item_title = (TextView) convertView.findViewById(R.id.text_item_title);
            holder.text_item_address = (TextView) convertView.findViewById(R.id.text_item_address);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder set in the branch above.
            holder = (ViewHolder) convertView.getTag();
        }
        AddressSearchTextEntity entity = mDatas.get(position);
        holder.text_item_title.setText(entity.getTitle());
        // The parts are joined with no separator, and a null part appears as the text null.
        holder.text_item_address.setText(entity.getCityName() + entity.getAdName() + entity.getSnippet());
        return convertView;
    }

    class ViewHolder {
        TextView text_item_title;
        TextView text_item_address;
    }
}
