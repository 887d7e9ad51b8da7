/*
 * Lets the user pick a start and an end date-time with three wheels each: a day wheel built from
 * the "times" extra (epoch milliseconds as strings), an hour wheel for 0–23 and a minute wheel for
 * 0–59. Any wheel change rebuilds the matching label from the wheel positions. clickFilter parses
 * the two label texts back into milliseconds, so the labels carry the selection. The initial
 * selection comes from the "start"/"end" extras, or from the default range when both are missing.
 * The result goes back as "start"/"end" extras with RESULT_OK.
 */
package com.quarero.app.common.dr.medialist;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.quarero.app.common.dr.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TimeFilterActivity extends BaseActivity {
    private WheelPicker startDayPicker, startHourPicker, startMinutePicker;
    private WheelPicker endDayPicker, endHourPicker, endMinutePicker;
    private View startPanel, endPanel;
    private TextView startLabel, endLabel;

    /**
     * The E field adds the weekday. TimeItem labels come from this format and TimeItem.equals
     * compares those labels, so two instants on the same calendar day count as equal.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日E");
    /**
     * The Chinese prefix characters are not pattern letters, so SimpleDateFormat treats them as
     * literal text. clickFilter can therefore parse a label with this same format. The label has
     * no seconds field, so parsed values always have second 0.
     */
    private SimpleDateFormat startTimeFormat = new SimpleDateFormat("开始时间  yyyy年MM月dd日E HH:mm");
    private SimpleDateFormat endTimeFormat = new SimpleDateFormat("结束时间  yyyy年MM月dd日E HH:mm");

    /**
     * Raw strings from the intent. The list is sorted in place in initFromIntent.
     */
    List<String> times = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_filter);

        startPanel = findViewById(R.id.start_panel);
        endPanel = findViewById(R.id.end_panel);
        startLabel = (TextView) findViewById(R.id.time_label_start);
        endLabel = (TextView) findViewById(R.id.time_label_end);

        startDayPicker = (WheelPicker) findViewById(R.id.day_start);
        startHourPicker = (WheelPicker) findViewById(R.id.hour_start);
        startMinutePicker = (WheelPicker) findViewById(R.id.min_start);
        // A wheel position equals its hour or minute value, because the data lists run from 0
        // upward.
        startHourPicker.setCyclic(true);
        startMinutePicker.setCyclic(true);

        endDayPicker = (WheelPicker) findViewById(R.id.day_end);
        endHourPicker = (WheelPicker) findViewById(R.id.hour_end);
        endMinutePicker = (WheelPicker) findViewById(R.id.min_end);
        endHourPicker.setCyclic(true);
        endMinutePicker.setCyclic(true);

        // Runs before the listeners are attached. applyRange and resetRange refresh the labels
        // themselves.
        initFromIntent(getIntent());

        WheelPicker.OnItemSelectedListener startListener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                updateStartLabel();
            }
        };
        WheelPicker.OnItemSelectedListener endListener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                updateEndLabel();
            }
        };
        startDayPicker.setOnItemSelectedListener(startListener);
        startHourPicker.setOnItemSelectedListener(startListener);
        startMinutePicker.setOnItemSelectedListener(startListener);

        endDayPicker.setOnItemSelectedListener(endListener);
        endHourPicker.setOnItemSelectedListener(endListener);
        endMinutePicker.setOnItemSelectedListener(endListener);
    }

    private void updateStartLabel() {
        // The chosen instant is the day item's own timestamp with its hour and minute replaced.
        // For example, hour position 8 and minute position 5 give 08:05 on that item's day. The
        // seconds kept from the item are dropped when the label is formatted.
        TimeItem item = (TimeItem) startDayPicker.getData().get(startDayPicker.getCurrentItemPosition());
        int hour = startHourPicker.getCurrentItemPosition();
        int min = startMinutePicker.getCurrentItemPosition();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(item.millis);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        String label = startTimeFormat.format(cal.getTime());
        startLabel.setText(label);
    }

    private void updateEndLabel() {
        TimeItem item = (TimeItem) endDayPicker.getData().get(endDayPicker.getCurrentItemPosition());
        int hour = endHourPicker.getCurrentItemPosition();
        int min = endMinutePicker.getCurrentItemPosition();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(item.millis);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        String label = endTimeFormat.format(cal.getTime());
        endLabel.setText(label);
    }

    /**
     * One entry of the day wheel. toString returns the padded day label. equals compares only that
     * label, so indexOf in applyRange finds the entry for any instant on the same day.
     */
    class TimeItem {
        long millis;
        String label;

        public TimeItem(long millis) {
            this.millis = millis;
            // Reuses the activity's scratchDate field rather than allocating a Date for each item.
            scratchDate.setTime(millis);
            this.label = "  " + dayFormat.format(scratchDate) + "  ";
        }

        @Override
        public String toString() {
            return label;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof TimeItem)) {
                return false;
            }
            return this.label.equals(((TimeItem) o).label);
        }
    }

    /**
     * Shared by every TimeItem constructor. It is initialised with the activity, before onCreate
     * builds any item.
     */
    private Date scratchDate = new Date();

    private void initFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Each string must be a decimal millisecond count, because Long.parseLong throws
        // NumberFormatException on anything else.
        times = intent.getStringArrayListExtra("times");
        if (times == null) {
            Log.d("TimeFilterActivity", "times is null");
            return;
        }

        List<TimeItem> items = new ArrayList<>();
        if (times.size() > 0) {
            // This is a string sort. For digit strings of equal length it matches numeric order,
            // so the last item is the latest time. With different lengths, "10" sorts before "9".
            Collections.sort(times);
            Date scratchDate = new Date();
            for (String time : times) {
                // Each timestamp becomes its own entry, so two times on one day show that day
                // twice, and indexOf returns the first one.
                items.add(new TimeItem(Long.parseLong(time)));
            }
        } else {
            // An empty list still yields one entry for the current day, so the day wheels always
            // have data.
            items.add(new TimeItem(System.currentTimeMillis()));
        }
        startDayPicker.setData(items);
        endDayPicker.setData(items);

        List<String> hours = new ArrayList<String>();
        for (int i = 0; i <= 23; ++i) {
            // Pads each value to two digits with spaces, for example 7 becomes "  07  ", so list
            // position i shows the value i.
            hours.add(String.format(String.format("  %02d  ", i)));
        }
        List<String> mins = new ArrayList<String>();
        for (int i = 0; i <= 59; ++i) {
            mins.add(String.format(String.format("  %02d  ", i)));
        }
        startHourPicker.setData(hours);
        endHourPicker.setData(hours);
        startMinutePicker.setData(mins);
        endMinutePicker.setData(mins);

        // 初始时间
        long start = intent.getLongExtra("start", -1);
        // -1 means the extra is absent.
        long end = intent.getLongExtra("end", -1);

        applyRange(start, end);
    }

    // start 与 end 均为 -1 时重置为默认范围
    private void applyRange(long start, long end) {
        // Only when both are -1 is the default used. Otherwise each value is read as a real
        // instant.
        if (start == -1 && end == -1) {
            resetRange();
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start);
        TimeItem startDay = new TimeItem(start);
        // indexOf relies on TimeItem.equals, so it matches by day label. It returns -1 when no
        // entry has the same day.
        int startDayIndex = startDayPicker.getData().indexOf(startDay);
        int startHour = cal.get(Calendar.HOUR_OF_DAY);
        int startMin = cal.get(Calendar.MINUTE);
        startDayPicker.setSelectedItemPosition(startDayIndex, false);
        startHourPicker.setSelectedItemPosition(startHour, false);
        startMinutePicker.setSelectedItemPosition(startMin, false);

        cal.setTimeInMillis(end);
        TimeItem endDay = new TimeItem(end);
        int endDayIndex = endDayPicker.getData().indexOf(endDay);
        int endHour = cal.get(Calendar.HOUR_OF_DAY);
        int endMin = cal.get(Calendar.MINUTE);
        endDayPicker.setSelectedItemPosition(endDayIndex, false);
        endHourPicker.setSelectedItemPosition(endHour, false);
        endMinutePicker.setSelectedItemPosition(endMin, false);

        // The listeners are not triggered here, so both labels are rebuilt explicitly.
        updateStartLabel();
        updateEndLabel();
    }

    /**
     * The default range runs from 00:00 to 23:59 on the last, and after sorting latest, day of
     * each wheel.
     */
    private void resetRange() {
        startHourPicker.setSelectedItemPosition(0, false);
        startMinutePicker.setSelectedItemPosition(0, false);

        endHourPicker.setSelectedItemPosition(23, false);
        endMinutePicker.setSelectedItemPosition(59, false);

        List<TimeItem> startData = (List<TimeItem>) startDayPicker.getData();
        if (startData.size() > 0) {
            // Skipped when the wheel has no data, which happens when the "times" extra was
            // missing.
            startDayPicker.setSelectedItemPosition(startData.size() - 1, false);
        }

        List<TimeItem> endData = (List<TimeItem>) endDayPicker.getData();
        if (endData.size() > 0) {
            endDayPicker.setSelectedItemPosition(endData.size() - 1, false);
        }

        updateStartLabel();
        updateEndLabel();
    }

    public void clickStart(View view) {
        // Toggles the wheel panel, and the arrow icon on the label shows whether it is open.
        if (startPanel.getVisibility() == View.VISIBLE) {
            startPanel.setVisibility(View.GONE);
            startLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_filter_drop_icon_down, 0);
        } else {
            startPanel.setVisibility(View.VISIBLE);
            startLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_filter_drop_icon_up, 0);
        }
    }

    public void clickEnd(View view) {
        if (endPanel.getVisibility() == View.VISIBLE) {
            endPanel.setVisibility(View.GONE);
            endLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_filter_drop_icon_down, 0);
        } else {
            endPanel.setVisibility(View.VISIBLE);
            endLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_filter_drop_icon_up, 0);
        }
    }

    public void clickBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Moves the wheels back to the default range and rebuilds both labels.
     */
    public void clickReset(View view) {
        resetRange();
    }

    /**
     * Reads the range from the label texts rather than from the wheels. A start equal to the end
     * is accepted. A ParseException is only logged, and the activity stays open.
     */
    public void clickFilter(View view) {
        try {
            long start = startTimeFormat.parse(startLabel.getText().toString()).getTime();
            long end = endTimeFormat.parse(endLabel.getText().toString()).getTime();
            if (start > end) {
                ToastUtils.showShort("开始时间应小于结束时间");
                return;
            }
            Intent data = new Intent();
            data.putExtra("start", start).putExtra("end", end);
            setResult(RESULT_OK, data);
            finish();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
