/*
 * Builds a one-wheel picker over the given date strings and reports the confirmed index back
 * through ActionListener.onAction, tagged with pickerType so the caller can tell which picker
 * answered.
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

import java.util.ArrayList;

/**
 * 底部滚轮选择上课日期，确定后把所选日期在列表中的下标交回（pickerType, index）。
 */
public class ClassDayPopup extends BasePopupWindow implements View.OnClickListener {
    private ActionListener listener;
    private int pickerType;
    private NumberPicker dayPicker;

    public ClassDayPopup(Activity activity, ActionListener listener, int pickerType, int selectedIndex, ArrayList<String> dates) {
        super();
        this.listener = listener;
        this.pickerType = pickerType;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_picker, null);
        dayPicker = (NumberPicker) view.findViewById(R.id.value_picker);
        dayPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The wheel's values are the indices 0 to size - 1 and it displays the matching strings,
        // so getValue is the list index.
        dayPicker.setDisplayedValues(dates.toArray(new String[0]));
        dayPicker.setMinValue(0);
        // dates must be non-empty, since NumberPicker rejects a maximum of -1; selectedIndex
        // should lie within 0 to size - 1.
        dayPicker.setMaxValue(dates.size() - 1);
        dayPicker.setValue(selectedIndex);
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
            // Only confirm calls the listener; cancel just dismisses.
            listener.onAction(pickerType, dayPicker.getValue());
        }
        dismiss();
    }
}
