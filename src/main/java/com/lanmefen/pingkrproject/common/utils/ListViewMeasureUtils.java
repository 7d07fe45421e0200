/*
 * Fixes a ListView's layout height to the height of all its rows plus the dividers between them,
 * so the list shows every row at once instead of scrolling inside itself.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewMeasureUtils {

	public static int setListViewHeightBasedOnChildren(ListView listView) {  
	    // 获取ListView对应的Adapter  
	    ListAdapter  listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {  
	        return 0;  
	    }  
	  
	    int totalHeight = 0;  
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	       
	    	Log.d("--listitem--count", len+"");
	    	View listItem = listAdapter.getView(i, null, listView);  
	        // Passing 0 for both specs means UNSPECIFIED, so each row reports the height it wants
	        // with no limit.
	        listItem.measure(0, 0);  // 计算子项View 的宽高  
	        totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度  
	    }  
	    
	    ViewGroup.LayoutParams params = listView.getLayoutParams();  
	    // Dividers only sit between rows, hence count - 1. For example, three rows of 50px with a
	    // 2px divider give 150 + 4 = 154.
	    params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	    
	    // listView.getDividerHeight()获取子项间分隔符占用的高度  
	    // params.height最后得到整个ListView完整显示需要的高度  

	    Log.i("params.height", params.height+"");
	    listView.setLayoutParams(params);
	    
	  // The value returned leaves out the dividers, unlike the height set on the view.
	  return totalHeight;
	}  
}
