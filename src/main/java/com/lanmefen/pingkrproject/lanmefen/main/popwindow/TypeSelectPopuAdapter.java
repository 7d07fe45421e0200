/*
 * Feeds TypeSelect items to a list view, one row per item, with each item's friend level as the
 * row text.
 */
package com.lanmefen.pingkrproject.lanmefen.main.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;

import java.util.List;

public class TypeSelectPopuAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final Context context;
	/**
	 * Held by reference, so edits to this same list show after notifyDataSetChanged; there is no
	 * setter, so a different list needs a new adapter.
	 */
	private List<TypeSelect> typeSelectlist;

	public TypeSelectPopuAdapter(Context context, List<TypeSelect> typeSelectlist) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.typeSelectlist=typeSelectlist;
	}

	@Override
	public int getCount() {
		return typeSelectlist.size();
	}

	@Override
	public Object getItem(int position) {
		return typeSelectlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id follows the row's place in the list rather
		// than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list offers no recycled view. Its TextView is cached in
		// a ViewHolder tag so that recycled rows skip the lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pop_define_item, null);
			holder.text_item_pop_define = (TextView) convertView.findViewById(R.id.text_item_pop_define);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text_item_pop_define.setText(typeSelectlist.get(position).getFriendLevel());
		return convertView;
	}

	class ViewHolder {
		TextView text_item_pop_define;
	}

}
