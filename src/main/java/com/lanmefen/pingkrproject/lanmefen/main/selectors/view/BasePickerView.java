/*
 * Builds a bottom-sheet dialog with a title, cancel and confirm buttons and three WheelViews, and
 * leaves what the wheels hold and what confirming means to subclasses. The constructor inflates
 * the layout, sizes the window and wires the buttons. Subclasses fill wheel1 to wheel3 and
 * implement onSubmit, which runs after the dialog is dismissed and reads the wheels' current
 * items.
 */
package com.lanmefen.pingkrproject.lanmefen.main.selectors.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.utils.PickerViewAnimateUtil;

/**
 * 底部弹出的选择框：标题、“取消”“确定”和三个滚轮（R.layout.dialog_pickerview）
 */
public abstract class BasePickerView {
    protected Context context;
    private Dialog dialog;
    private View contentView;
    private TextView tvTitle;
    protected WheelView wheel1;
    protected WheelView wheel2;
    protected WheelView wheel3;

    public BasePickerView(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the window size comes from setLayout below rather than
        // from the layout root.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pickerview, null);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        // The transparent background, bottom gravity, full width and wrapped height make the
        // window sit flush along the bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        tvTitle = (TextView) contentView.findViewById(R.id.text_dialog_picker_title);
        wheel1 = (WheelView) contentView.findViewById(R.id.wheel_dialog_picker_1);
        wheel2 = (WheelView) contentView.findViewById(R.id.wheel_dialog_picker_2);
        wheel3 = (WheelView) contentView.findViewById(R.id.wheel_dialog_picker_3);
        contentView.findViewById(R.id.button_dialog_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.button_dialog_picker_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first does not lose the selection: the wheels keep their values, so
                // onSubmit still reads them.
                dismiss();
                onSubmit();
            }
        });
    }

    /**
     * 点击“确定”时把选中的值交给监听器
     */
    protected abstract void onSubmit();

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * @param cancelable 能否用返回键或点击外部关闭
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        dialog.show();
        // The content view, not the window, plays the animation PickerViewAnimateUtil picks for
        // bottom gravity, each time the dialog is shown.
        contentView.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
