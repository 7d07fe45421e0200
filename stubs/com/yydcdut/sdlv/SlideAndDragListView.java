// Stand-in for the SlideAndDragListView library (com.yydcdut.sdlv 0.6.x), written from its callers.
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows show the menu's buttons beside the adapter's row (no sliding or
 * dragging). A row tap or long press goes to the item listeners; a button tap goes to
 * onMenuItemClick, and when that answers 2 (delete) the row is handed to onItemDelete, whose
 * listener removes it from the data. Positions are list positions (headers counted).
 */
public class SlideAndDragListView extends ListView {

    private static final int ITEM_DELETE = 2;

    private Menu menu;
    private OnListItemClickListener itemClickListener;
    private OnListItemLongClickListener itemLongClickListener;
    private OnMenuItemClickListener menuItemClickListener;
    private OnItemDeleteListener itemDeleteListener;
    private OnListScrollListener scrollListener;

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onListItemClick(view, position);
                }
            }
        });
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemLongClickListener == null) {
                    return false;
                }
                itemLongClickListener.onListItemLongClick(view, position);
                return true;
            }
        });
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnListItemLongClickListener(OnListItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /** Rows never slide here (their buttons always show), so this listener is never called. */
    public void setOnSlideListener(OnSlideListener listener) {
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        itemDeleteListener = listener;
    }

    public void setOnListScrollListener(OnListScrollListener listener) {
        scrollListener = listener;
    }

    private void onButton(Row row, View button, int buttonPosition, int direction) {
        int position = row.position + getHeaderViewsCount();
        int answer = menuItemClickListener == null ? 0
                : menuItemClickListener.onMenuItemClick(button, position, buttonPosition, direction);
        if (answer == ITEM_DELETE && itemDeleteListener != null) {
            itemDeleteListener.onItemDelete(row, position);
        }
    }

    /** A row: left buttons, the adapter's view, right buttons. */
    private class Row extends LinearLayout {

        int position;
        View content;

        Row(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // keeps row taps working when the adapter's view holds buttons
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            if (menu == null) {
                return;
            }
            int left = 0;
            int right = 0;
            for (MenuItem item : menu.items) {
                View button = button(item, item.direction == 1 ? left++ : right++);
                if (item.direction == 1) {
                    addView(button, getChildCount() - right);
                } else {
                    addView(button);
                }
            }
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            int index = 0;
            if (content != null) {
                index = indexOfChild(content);
                removeView(content);
            } else if (menu != null) {
                for (MenuItem item : menu.items) {
                    if (item.direction == 1) {
                        index++;
                    }
                }
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            addView(view, index, new LayoutParams(0, height, 1f));
            content = view;
        }

        private View button(MenuItem item, final int buttonPosition) {
            final int direction = item.direction;
            TextView button = new TextView(getContext());
            button.setText(item.text);
            button.setTextColor(item.textColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
            button.setGravity(Gravity.CENTER);
            if (item.background != null) {
                Drawable.ConstantState state = item.background.getConstantState();
                button.setBackground(state != null ? state.newDrawable() : item.background);
            }
            button.setLayoutParams(new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButton(Row.this, v, buttonPosition, direction);
                }
            });
            return button;
        }
    }

    /** Wraps the caller's adapter so each of its views sits in a Row. */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.position = position;
            row.setContent(adapter.getView(position, row.content, parent));
            return row;
        }
    }

    public interface OnListItemClickListener {
        void onListItemClick(View v, int position);
    }

    public interface OnListItemLongClickListener {
        void onListItemLongClick(View view, int position);
    }

    public interface OnSlideListener {
        void onSlideOpen(View view, View parentView, int position, int direction);

        void onSlideClose(View view, View parentView, int position, int direction);
    }

    public interface OnMenuItemClickListener {
        /** Answers 0 (nothing), 1 (close the menu) or 2 (delete the row). */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(View view, int position);
    }

    public interface OnListScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
