package com.valdavio.littleant.select.date;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框：年、月、日、时、分，只能选在开始和结束时间之间。
 * 确定后把 "yyyy-MM-dd HH:mm" 格式的时间交给 ResultHandler。
 */
public class TimeSelector {

    public enum SCROLLTYPE {
        HOUR, MINUTE
    }

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private ResultHandler handler;
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();
    private Calendar selectedTime = Calendar.getInstance();
    private Dialog seletorDialog;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    /**
     * @param startDate earliest time that can be picked, "yyyy-MM-dd HH:mm"; also the first one
     *                  shown
     * @param endDate   latest time that can be picked, same format
     */
    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.handler = resultHandler;
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        try {
            startTime.setTime(format.parse(startDate));
            endTime.setTime(format.parse(endDate));
        } catch (ParseException e) {
            throw new IllegalArgumentException("time must be " + FORMAT, e);
        }
        selectedTime.setTime(startTime.getTime());
        initDialog(context);
        refreshPickers();
    }

    /**
     * Only the listed units of the time of day can be changed; a unit left out stays at the start
     * time's value. Year, month and day can always be changed. Both hour and minute can be
     * changed until this is called.
     */
    public void setScrollUnit(SCROLLTYPE... types) {
        boolean hour = false;
        boolean minute = false;
        for (SCROLLTYPE type : types) {
            if (type == SCROLLTYPE.HOUR) {
                hour = true;
            } else if (type == SCROLLTYPE.MINUTE) {
                minute = true;
            }
        }
        hourPicker.setEnabled(hour);
        minutePicker.setEnabled(minute);
    }

    public void show() {
        seletorDialog.show();
    }

    public Dialog getSeletorDialog() {
        return seletorDialog;
    }

    private void initDialog(Context context) {
        seletorDialog = new Dialog(context);
        seletorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = createButton(context, "取消");
        TextView title = createLabel(context, "选择时间");
        title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView ok = createButton(context, "确定");
        titleBar.addView(cancel);
        titleBar.addView(title);
        titleBar.addView(ok);
        root.addView(titleBar);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        yearPicker = addPicker(context, pickers, "年", Calendar.YEAR);
        monthPicker = addPicker(context, pickers, "月", Calendar.MONTH);
        dayPicker = addPicker(context, pickers, "日", Calendar.DAY_OF_MONTH);
        hourPicker = addPicker(context, pickers, "时", Calendar.HOUR_OF_DAY);
        minutePicker = addPicker(context, pickers, "分", Calendar.MINUTE);
        root.addView(pickers);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seletorDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seletorDialog.dismiss();
                handler.handle(new SimpleDateFormat(FORMAT).format(selectedTime.getTime()));
            }
        });
        seletorDialog.setContentView(root);
    }

    private NumberPicker addPicker(Context context, LinearLayout parent, String unit, final int field) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                setField(field, newVal);
                refreshPickers();
            }
        });
        parent.addView(picker);
        parent.addView(createLabel(context, unit));
        return picker;
    }

    /**
     * Sets one unit of the picked time; a day that does not exist in the new month becomes its
     * last day.
     */
    private void setField(int field, int value) {
        if (field == Calendar.MONTH || field == Calendar.YEAR) {
            int day = selectedTime.get(Calendar.DAY_OF_MONTH);
            selectedTime.set(Calendar.DAY_OF_MONTH, 1);
            selectedTime.set(field, field == Calendar.MONTH ? value - 1 : value);
            selectedTime.set(Calendar.DAY_OF_MONTH,
                    Math.min(day, selectedTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            selectedTime.set(field, value);
        }
    }

    /**
     * Brings the picked time back between start and end, then gives each picker the range that
     * its unit may take given the larger units already picked.
     */
    private void refreshPickers() {
        if (selectedTime.before(startTime)) {
            selectedTime.setTime(startTime.getTime());
        } else if (selectedTime.after(endTime)) {
            selectedTime.setTime(endTime.getTime());
        }
        boolean startYear = same(startTime, Calendar.YEAR);
        boolean endYear = same(endTime, Calendar.YEAR);
        boolean startMonth = startYear && same(startTime, Calendar.MONTH);
        boolean endMonth = endYear && same(endTime, Calendar.MONTH);
        boolean startDay = startMonth && same(startTime, Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && same(endTime, Calendar.DAY_OF_MONTH);
        boolean startHour = startDay && same(startTime, Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && same(endTime, Calendar.HOUR_OF_DAY);

        setRange(yearPicker, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR),
                selectedTime.get(Calendar.YEAR));
        setRange(monthPicker, startYear ? startTime.get(Calendar.MONTH) + 1 : 1,
                endYear ? endTime.get(Calendar.MONTH) + 1 : 12, selectedTime.get(Calendar.MONTH) + 1);
        setRange(dayPicker, startMonth ? startTime.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? endTime.get(Calendar.DAY_OF_MONTH) : selectedTime.getActualMaximum(Calendar.DAY_OF_MONTH),
                selectedTime.get(Calendar.DAY_OF_MONTH));
        setRange(hourPicker, startDay ? startTime.get(Calendar.HOUR_OF_DAY) : 0,
                endDay ? endTime.get(Calendar.HOUR_OF_DAY) : 23, selectedTime.get(Calendar.HOUR_OF_DAY));
        setRange(minutePicker, startHour ? startTime.get(Calendar.MINUTE) : 0,
                endHour ? endTime.get(Calendar.MINUTE) : 59, selectedTime.get(Calendar.MINUTE));
    }

    private boolean same(Calendar limit, int field) {
        return limit.get(field) == selectedTime.get(field);
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // The range is widened first, so the new bounds never cross the old ones.
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    private TextView createLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor("#333333"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return label;
    }

    private TextView createButton(Context context, String text) {
        TextView button = createLabel(context, text);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(Color.parseColor("#d95946"));
        return button;
    }
}
