/*
 * Keeps one Calendar, selected, as the single source of truth. Each wheel change writes into it
 * through setField, and refresh then recomputes every wheel's range and value from it. refresh
 * walks the fields from year to minute and narrows a wheel to the start or end bound only while
 * all coarser fields equal that bound. show must run to seed selected before the wheels mean
 * anything, and setShowTime decides whether the result keeps its time part.
 */
package com.norrorix.work.jiumanstore.view.dateview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.norrorix.work.jiumanstore.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 底部弹出的年、月、日（可带时、分）滚轮，只能选开始与结束之间的时间（"yyyy-MM-dd HH:mm"）。
 * 点确定后把选中的时间按同样格式交给OnDateSelectedListener。
 */
public class DatePickerDialog implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    /**
     * The order matters: refresh needs each field to be coarser than the next, and pickers and the
     * view ids use the same order.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    /**
     * Used both by parse and by the output in onClick, so input and result share one pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private Dialog dialog;
    private OnDateSelectedListener listener;
    private Calendar start = Calendar.getInstance();
    private Calendar end = Calendar.getInstance();
    private Calendar selected = Calendar.getInstance();
    private NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private View timeView;
    private boolean showTime;
    private boolean scrollLoop;

    public DatePickerDialog(Context context, OnDateSelectedListener listener, String startDateTime, String endDateTime) {
        this.listener = listener;
        // parse returns null on bad input, and setTime(null) then throws, so both bounds must
        // match the pattern.
        start.setTime(parse(startDateTime));
        end.setTime(parse(endDateTime));
        dialog = new Dialog(context, R.style.jmDialog);
        dialog.setContentView(R.layout.dialog_date_picker);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same order as FIELDS; the hour and minute wheels are wired even when the time row is
        // hidden.
        int[] ids = {R.id.year_picker, R.id.month_picker, R.id.day_picker, R.id.hour_picker, R.id.minute_picker};
        for (int i = 0; i < ids.length; i++) {
            pickers[i] = (NumberPicker) dialog.findViewById(ids[i]);
            // Calendar的月份从0开始，显示时加1
            final int offset = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            // For example, internal month 0 shows as 01; the other fields show their raw value
            // padded to two digits.
            pickers[i].setFormatter(value -> String.format(Locale.CHINA, "%02d", value + offset));
            // Blocks focus on the wheel's inner edit text, so values can only be scrolled, not
            // typed.
            pickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            pickers[i].setOnValueChangedListener(this);
        }
        timeView = dialog.findViewById(R.id.time_view);
        dialog.findViewById(R.id.cancel_text).setOnClickListener(this);
        dialog.findViewById(R.id.sure_text).setOnClickListener(this);
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
        // Only hides the row; refresh still clamps the hour and minute against the bounds.
        timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
    }

    public void setScrollLoop(boolean scrollLoop) {
        // Takes effect on the next refresh, which runs on show and on every wheel change.
        this.scrollLoop = scrollLoop;
    }

    /**
     * Opens on time; if it lies outside the range, on defaultTime.
     */
    public void show(String time, String defaultTime) {
        Date date = parse(time);
        // An unparsable or out-of-range time falls back. defaultTime is not range-checked and must
        // parse, because null would make setTime throw.
        if (date == null || date.before(start.getTime()) || date.after(end.getTime())) {
            date = parse(defaultTime);
        }
        selected.setTime(date);
        refresh();
        dialog.show();
    }

    private Date parse(String dateTime) {
        try {
            return format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 逐级设置各滚轮的范围：上一级都等于开始（结束）时间时，这一级从开始值起（到结束值止），
     * 否则取日历的全部范围；选中值限制在范围内。
     */
    private void refresh() {
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            // For example, with start 2020-03-15 and selected year 2020, the month minimum is
            // start's month; with year 2021, it is the calendar minimum 0.
            int min = atStart ? start.get(field) : selected.getActualMinimum(field);
            int max = atEnd ? end.get(field) : selected.getActualMaximum(field);
            // Clamps the current value into [min, max]; for example, day 31 with max 30 becomes
            // 30.
            int value = Math.max(min, Math.min(max, selected.get(field)));
            // Writing back before the next field means finer fields see the clamped coarser ones,
            // so the day maximum uses the final year and month.
            setField(field, value);
            pickers[i].setMinValue(min);
            pickers[i].setMaxValue(max);
            pickers[i].setValue(value);
            // Reapplied on every refresh, so a change to scrollLoop shows on the next one.
            pickers[i].setWrapSelectorWheel(scrollLoop);
            // Once a field differs from the bound, every finer field gets its full calendar range.
            atStart = atStart && value == start.get(field);
            atEnd = atEnd && value == end.get(field);
        }
    }

    // 先把日退到1号再改年或月，然后把日限制在当月天数内，免得多出的天数进到下个月
    private void setField(int field, int value) {
        int day = field == Calendar.DAY_OF_MONTH ? value : selected.get(Calendar.DAY_OF_MONTH);
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(field, value);
        // For example, Jan 31 moved to February 2021: the day is set to 1, the month to Feb, then
        // the day to min(31, 28) = 28 instead of rolling into March.
        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        for (int i = 0; i < pickers.length; i++) {
            // Finds the wheel that fired by identity and passes its field and new value to
            // setField.
            if (pickers[i] == picker) {
                setField(FIELDS[i], newVal);
            }
        }
        // A change to a coarser field can shift the ranges of the finer ones, so every wheel is
        // recomputed.
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure_text) {
            String dateTime = format.format(selected.getTime());
            // Without time, the part before the space leaves only yyyy-MM-dd.
            listener.onDateSelected(showTime ? dateTime : dateTime.split(" ")[0]);
        }
        // Cancel and confirm both close the dialog.
        dialog.dismiss();
    }

    /**
     * Receives yyyy-MM-dd HH:mm or yyyy-MM-dd, depending on setShowTime.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(String dateTime);
    }
}
