/*
 * Shows one row per tag string, each with an icon chosen from a parallel list of score maps. Rows
 * are recycled through a ViewHolder kept in the row's tag. The two lists are matched by position,
 * and the score list may be shorter or may be replaced later through SetMapDataValue.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;

import java.util.List;
import java.util.Map;

/**
 * 
 * @category 根据标签显示listview
 * 
 */
public class SearchListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Matched to tagList by index; the entry at position i supplies the "Score" for tag i.
	 */
	private List<Map<String, Object>> tagMapDataList;
	private List<String> tagList;
	private Context context;

	public SearchListAdapter(Context baseContext, List<String> data_list, List<Map<String, Object>> data) {

		inflater = LayoutInflater.from(baseContext);

		context = baseContext;

		tagList = data_list;

		tagMapDataList = data;

	}

	/**
	 * Only swaps the list; a caller must call notifyDataSetChanged for visible rows to redraw with
	 * the new scores.
	 */
	public void SetMapDataValue(List<Map<String, Object>> data) {

		tagMapDataList = data;
	}

	@Override
	public int getCount() {
		// The row count comes from the tag list alone, so tags without a score still get rows.
		return tagList.size();
	}

	@Override
	public Object getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_tag, null);

			holder.text_list_item_tag = (TextView) convertView.findViewById(R.id.text_list_item_tag);

			holder.image_list_item_tag = (ImageView) convertView.findViewById(R.id.img_item_score);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.text_list_item_tag.setText(tagList.get(position).toString());

		// Rows with no matching score entry fall through to the search icon instead of indexing
		// past the end of the score list.
		if (tagMapDataList.size() > position) {

			String entryScore = tagMapDataList.get(position).get("Score")
					.toString();

			// Each band is half-open except the last, so 1.99 gives one flower, 2.0 gives two and
			// 10.0 gives five. A value below 0 or above 10 matches no branch and leaves the image
			// unchanged, so a recycled row keeps its earlier icon.
			double entryScoreDouble = Double.valueOf(entryScore);

			// 0--1.9 一朵花
			if (0.0 <= entryScoreDouble && entryScoreDouble < 2.0) {

				holder.image_list_item_tag.setImageResource(R.drawable.flower_first);

			}
			// 2--3.9 两朵花
			else if (2.0 <= entryScoreDouble && entryScoreDouble < 4.0) {

				holder.image_list_item_tag.setImageResource(R.drawable.flower_two);

			}
			// 4--5.9 3朵花
			else if (4.0 <= entryScoreDouble && entryScoreDouble < 6.0) {

				holder.image_list_item_tag.setImageResource(R.drawable.flower_three);

			}
			// 6--7.9 4朵花
			else if (6.0 <= entryScoreDouble && entryScoreDouble < 8.0) {
				holder.image_list_item_tag.setImageResource(R.drawable.flower_four);

			}
			// 8--10 5朵花
			else if (8.0 <= entryScoreDouble && entryScoreDouble <= 10.0) {
				holder.image_list_item_tag.setImageResource(R.drawable.flower_five);

			}
		} else {

			// The default icon for tags that have no score yet.
			holder.image_list_item_tag.setImageResource(R.drawable.search_icon);

		}

		return convertView;

	}

	class ViewHolder {

		TextView text_list_item_tag;

		ImageView image_list_item_tag;

	}

}
