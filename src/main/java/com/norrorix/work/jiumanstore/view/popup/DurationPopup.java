/*
 * Shows six fixed duration labels on one wheel and converts between minutes and wheel index both
 * ways: index = minutes / 30 - 1 when opening, and minutes = (index + 1) * 30 on confirm. The
 * result goes back through ActionListener.onAction, tagged with pickerType.
 */
package com.norrorix.work.jiumanstore.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BasePopupWindow;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;

/**
 * 底部滚轮选择课程时长（30到180分钟，每30分钟一档），确定后交回（pickerType, 分钟数）。
 */
public class DurationPopup extends BasePopupWindow implements View.OnClickListener {
    private static final int STEP = 30;
    private ActionListener listener;
    private int pickerType;
    private NumberPicker durationPicker;

    public DurationPopup(Activity activity, ActionListener listener, int minutes, int pickerType) {
        super();
        this.listener = listener;
        this.pickerType = pickerType;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_picker, null);
        // Six entries at 30-minute steps give labels for 30 through 180, each followed by the
        // minute suffix string.
        String[] values = new String[6];
        for (int i = 0; i < values.length; i++) {
            values[i] = (i + 1) * STEP + activity.getString(R.string.jm_min_str);
        }
        durationPicker = (NumberPicker) view.findViewById(R.id.value_picker);
        durationPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        durationPicker.setDisplayedValues(values);
        durationPicker.setMinValue(0);
        durationPicker.setMaxValue(values.length - 1);
        // For example, 90 minutes opens at index 2. Integer division rounds down, so 100 also
        // gives 2, and minutes under 30 give a negative index.
        durationPicker.setValue(minutes / STEP - 1);
        view.findViewById(R.id.cancel_text).setOnClickListener(this);
        view.findViewById(R.id.sure_text).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure_text) {
            // The inverse of the opening conversion; for example, index 2 returns 90.
            listener.onAction(pickerType, (durationPicker.getValue() + 1) * STEP);
        }
        // Dismisses on both confirm and cancel.
        dismiss();
    }
}
