/*
 * Shows a full-width, focusable popup listing TypeSelect rows and reports which row the user
 * tapped. initView wires the layout, list, adapter and dismiss handler once, and setDataSource can
 * swap the rows later. Each showPopupWindow variant measures the content first. It then opens the
 * window above the anchor when the anchor sits low on the screen, and below it otherwise, with a
 * matching animation style. The variants that take a backdrop view show and animate it, and the
 * dismiss handler hides it again, so that backdrop is state shared between showing and dismissing.
 */
package com.lanmefen.pingkrproject.lanmefen.main.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作pop
 */
public class CustomOperationPopWindow extends PopupWindow {
    private Context context;
    private View conentView;
    private MyListView listView;
    private TypeSelectPopuAdapter selectAdapter;
    /**
     * Starts as an empty list, so a window built with the context-only constructor shows no rows
     * until setDataSource is called.
     */
    List<TypeSelect> typeSelectlist = new ArrayList<>();
    private OnItemListener onItemListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    ImageView arrow_up;
    ImageView arrow_down;
    private View backgroundView;
    private Animation anim_backgroundView;


    /**
     * 列表项点击的监听事件
     *
     * @param onItemListener
     */
    public void setOnItemMyListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }


    public CustomOperationPopWindow(Context context, List<TypeSelect> typeSelectlist) {
        this.context = context;
        this.typeSelectlist = typeSelectlist;
        initView();
    }
    public CustomOperationPopWindow(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {

        anim_backgroundView = AnimationUtils.loadAnimation(context, R.anim.slide_activity_show_in);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.pop_define, null);


        setContentView(conentView);


        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setFocusable(true);

        setOutsideTouchable(true);

        update();

        // A non-null background is set so that touching outside or pressing back can dismiss the
        // window, which setOutsideTouchable alone does not guarantee on older platform versions.
        // Full transparency keeps the layout's own look.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        setAnimationStyle(R.style.operation_popwindow_anim_style_up);

        listView = (MyListView) conentView.findViewById(R.id.lv_list);
        arrow_up = (ImageView) conentView.findViewById(R.id.arrow_up);
        arrow_down = (ImageView) conentView.findViewById(R.id.arrow_down);
        selectAdapter = new TypeSelectPopuAdapter(context, typeSelectlist);
        listView.setAdapter(selectAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The window is dismissed before the callback runs, so the dismiss handler has
                // already hidden the backdrop when the listener receives the position and its
                // TypeSelect.
                if (isShowing()) {
                    dismiss();
                }
                onItemListener.OnItemListener(position, typeSelectlist.get(position));
            }
        });

        // backgroundView holds whatever the last backdrop variant stored; the one-argument
        // showPopupWindow leaves it unchanged.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (backgroundView != null) {
                    backgroundView.setVisibility(View.GONE);
                }
            }
        });
    }

    public interface OnItemListener {
        void OnItemListener(int position, TypeSelect type);
    }
    public void setDataSource(List<TypeSelect> typeSelectlist){
        this.typeSelectlist=typeSelectlist;
        // 适配器持有旧列表，需重新绑定新数据
        selectAdapter = new TypeSelectPopuAdapter(context, typeSelectlist);
        listView.setAdapter(selectAdapter);
        selectAdapter.notifyDataSetChanged();
    }


    /**
     * Reused by every show call to receive the anchor's screen x and y.
     */
    int[] location = new int[2];

    public void showPopupWindow(View v) {

        v.getLocationOnScreen(location);
        // measure(0, 0) passes an unspecified spec, which gives the content's natural height
        // before layout; the upward branch needs that height to place the window's top.
        conentView.measure(0, 0);

        // Example with SCREEN_H of 1920: the cutoff is 1060, so an anchor at y 1200 with content
        // 300 tall opens at y 900, just above it, while an anchor at y 800 drops down below
        // itself.
        if (location[1] > MyApplication.SCREEN_H / 2 + 100) {
            setAnimationStyle(R.style.operation_popwindow_anim_style_up);
            // Gravity 0 sets no gravity flags, so x and y are used as screen coordinates from the
            // top-left.
            showAtLocation(v,
                    0,
                    location[0], location[1] - conentView.getMeasuredHeight());
        } else {
            setAnimationStyle(R.style.operation_popwindow_anim_style_down);

            showAsDropDown(v, 0, 0);
        }
    }

    public void showPopupWindow(View v, View backgroundView) {
        this.backgroundView = backgroundView;
        v.getLocationOnScreen(location);
        conentView.measure(0, 0);

        backgroundView.setVisibility(View.VISIBLE);
        backgroundView.startAnimation(anim_backgroundView);

        if (location[1] > MyApplication.SCREEN_H / 2 + 100) {
            setAnimationStyle(R.style.operation_popwindow_anim_style_up);

            showAtLocation(v,
                    0,
                    location[0], location[1] - conentView.getMeasuredHeight());
        } else {
            setAnimationStyle(R.style.operation_popwindow_anim_style_down);
            // Only the drop-down branch touches the arrows, making the up arrow visible and hiding
            // the down one; the upward branch leaves them as they were.
            arrow_up.setVisibility(View.VISIBLE);
            arrow_down.setVisibility(View.GONE);
            showAsDropDown(v, 0, 0);
        }

    }

    /**
     * hight lifts the upward-opening window further: with the anchor at y 1200, content 300 tall
     * and hight 50, the window opens at y 850; it has no effect when the window drops down.
     */
    public void showPopupWindow(View v, View backgroundView, int hight) {
        this.backgroundView = backgroundView;

        v.getLocationOnScreen(location);
        conentView.measure(0, 0);

        backgroundView.setVisibility(View.VISIBLE);
        backgroundView.startAnimation(anim_backgroundView);

        if (location[1] > MyApplication.SCREEN_H / 2 + 100) {
            setAnimationStyle(R.style.operation_popwindow_anim_style_up);

            showAtLocation(v,
                    0,
                    location[0], location[1] - conentView.getMeasuredHeight() - hight);
        } else {
            setAnimationStyle(R.style.operation_popwindow_anim_style_down);

            showAsDropDown(v, 0, 0);
        }

    }
}
