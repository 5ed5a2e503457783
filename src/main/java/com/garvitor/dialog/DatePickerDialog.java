/*
 * Shows a bottom sheet with a date wheel and optional hour and half-hour wheels. It builds a text
 * date such as year-MM-dd or year-MM-dd HH:mm and passes it to a listener. The constructors set
 * the options, and setTimeData fills the time lists. onCreateView finds the views, and
 * setUiBeforShow configures the picker and then wires the buttons. When an end date is known,
 * choices past it are pulled back to it with a toast, and no date is reported if the end date has
 * already passed.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.garvitor.R;
import com.garvitor.utils.ToastUtils;
import com.zyyoona7.picker.DatePickerView;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerDialog extends BottomBaseDialog<DatePickerDialog> {
    private Context mContext;
    private TextView tv_cancel;
    private TextView tv_ok;
    private DatePickerView datePicker;
    private LinearLayout timePicker;
    private WheelView wheel_hour;
    private WheelView wheel_minute;
    private TextView mLongWork;
    /**
     * Only the three-argument constructor sets this, so the other constructors leave the long-term
     * button hidden.
     */
    private boolean showLongWork;

    public interface DateChangeListener {
        void dateChange(String date);
    }
    private DateChangeListener listener;
    public void setOnClickListener(DateChangeListener listener){
        this.listener = listener;
    }
    private boolean showTime = false;
    /**
     * With no start date, no range is set on the picker. With a start date but no end date,
     * setDatePickerViewStyle fills endDate, and from then on the OK check and the clamping both
     * use it.
     */
    private Date startDate = null;
    private Date endDate = null;
    private Date selectDate = null;
    /**
     * Shown as a toast when a date is past the end or the end has passed. If it is null or empty,
     * no toast is shown.
     */
    private String overDateMessage = null;

    public DatePickerDialog(Context context, boolean showTime) {
        super(context);
        mContext = context;
        this.showTime = showTime;
        setTimeData();
    }

    public DatePickerDialog(Context context, boolean showTime, Date startDate, Date endDate, Date selectDate, String overDateMessage) {
        super(context);
        mContext = context;
        this.showTime = showTime;
        this.startDate = startDate;
        this.endDate = endDate;
        this.selectDate = selectDate;
        this.overDateMessage = overDateMessage;
        setTimeData();
    }

    public DatePickerDialog(Context context, boolean showTime, boolean showLongWork) {
        super(context);
        mContext = context;
        this.showTime = showTime;
        this.showLongWork = showLongWork;
        setTimeData();
    }

    private List<String> hours;
    private List<String> minutes;
    /**
     * Hours are "00" to "23", so an hour wheel position equals the hour of day, which lets
     * HOUR_OF_DAY be used directly as a position. Minutes only offer "00" and "30".
     */
    private void setTimeData() {
        hours = new ArrayList<>();
        minutes = new ArrayList<>();
        for(int i=0; i<24; i++) {
            hours.add((i<10?"0":"") + i);
        }
        minutes.add("00");
        minutes.add("30");
    }

    @Override
    public View onCreateView() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_date_picker, null);
        tv_ok = view.findViewById(R.id.done);
        tv_cancel = view.findViewById(R.id.cancel);
        datePicker = view.findViewById(R.id.date_picker);
        timePicker = view.findViewById(R.id.time_picker);
        wheel_hour = view.findViewById(R.id.wheel_hour);
        wheel_minute = view.findViewById(R.id.wheel_minute);
        mLongWork = view.findViewById(R.id.long_work);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        timePicker.setVisibility(showTime?View.VISIBLE:View.GONE);
        mLongWork.setVisibility(showLongWork ? View.VISIBLE : View.GONE);
        // This has to run before the click handlers are used, because it may fill endDate, which
        // the OK handler reads.
        setDatePickerViewStyle(datePicker);
        mLongWork.setOnClickListener(v -> {
            if (listener != null) {
                // long-term validity is reported as a far-future date
                listener.dateChange("9999-12-31");
            }
            dismiss();
        });
        tv_cancel.setOnClickListener(v -> dismiss());
        tv_ok.setOnClickListener(v -> {
            if (listener != null) {
                Calendar calendar = Calendar.getInstance();
                long nowTime = calendar.getTime().getTime();
                // If the end date is already earlier than now, only the toast is shown and nothing
                // is reported, but the dialog still closes below.
                if (this.endDate != null) {
                    if (this.endDate.getTime() < nowTime) {
                        showMessage();
                    } else {
                        // Month and day are padded to two digits, and time is added only when the
                        // time wheels are shown. For example, month 3, day 7, hour "09" and minute
                        // "30" give year-03-07 09:30.
                        StringBuilder date = new StringBuilder();
                        date.append(datePicker.getSelectedYear());
                        date.append("-");
                        date.append(getDoubleNumberDateTime(datePicker.getSelectedMonth()));
                        date.append("-");
                        date.append(getDoubleNumberDateTime(datePicker.getSelectedDay()));
                        if (showTime){
                            date.append(" ");
                            date.append(wheel_hour.getSelectedItem().toString());
                            date.append(":");
                            date.append(wheel_minute.getSelectedItem().toString());
                        }
                        listener.dateChange(date.toString());
                    }
                } else {
                    StringBuilder date = new StringBuilder();
                    date.append(datePicker.getSelectedYear());
                    date.append("-");
                    date.append(getDoubleNumberDateTime(datePicker.getSelectedMonth()));
                    date.append("-");
                    date.append(getDoubleNumberDateTime(datePicker.getSelectedDay()));
                    if (showTime){
                        date.append(" ");
                        date.append(wheel_hour.getSelectedItem().toString());
                        date.append(":");
                        date.append(wheel_minute.getSelectedItem().toString());
                    }
                    listener.dateChange(date.toString());
                }
            }
            dismiss();
        });
    }

    /**
     * Pads to two digits: 7 becomes "07" and 12 stays "12".
     */
    private String getDoubleNumberDateTime(int time) {
        if (time>=10) {
            return time + "";
        } else {
            return "0" + time;
        }
    }

    private void showMessage() {
        if (!TextUtils.isEmpty(this.overDateMessage)) {
            ToastUtils.show(mContext, this.overDateMessage);
        }
    }

    // default range length in years when only a start date is given
    private final int reday = 50;
    /**
     * Fills the time wheels, applies the optional date range, presets the selection, styles the
     * wheels and installs the end-date clamp.
     */
    protected void setDatePickerViewStyle(DatePickerView pickerView) {
        wheel_hour.setData(hours);
        wheel_minute.setData(minutes);
        if (startDate != null) {
            if (endDate == null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                calendar.add(Calendar.YEAR, reday);
                endDate = calendar.getTime();
            }
            // HIDE_ITEM mode leaves dates outside the range off the wheels.
            pickerView.setDateRange(startDate, endDate, WheelView.OverRangeMode.HIDE_ITEM);
        }
        // The time is rounded to the nearest half-hour slot. Minutes 16 to 45 select "30", and any
        // other value selects "00" without moving the hour. For example, 14:50 becomes hour 14
        // with minute "00", and 14:20 becomes hour 14 with "30".
        if (selectDate == null) {
            pickerView.setSelectedDate(new Date());
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            wheel_hour.setSelectedPosition(hour);
            if (minute > 15 && minute <= 45){
                wheel_minute.setSelectedPosition(1);
            } else {
                wheel_minute.setSelectedPosition(0);
            }
        } else {
            pickerView.setSelectedDate(selectDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            wheel_hour.setSelectedPosition(hour);
            if (minute > 15 && minute <= 45) {
                wheel_minute.setSelectedPosition(1);
            } else {
                wheel_minute.setSelectedPosition(0);
            }
        }
        pickerView.setVisibleItems(5);
        pickerView.setSelectedTextColor(Color.parseColor("#333333"));
        pickerView.setNormalTextColor(Color.parseColor("#999999"));
        pickerView.setShowDivider(true);
        pickerView.setDividerColor(Color.parseColor("#ebebeb"));
        pickerView.setLineSpacing(26);
        pickerView.setCurved(false);
        pickerView.setResetSelectedPosition(true);
        // Each selection is compared with the end date by year, then month, then day. Anything
        // later is snapped back and the toast is shown. Earlier dates, or any date when the end
        // has already passed, are left as they are.
        pickerView.setOnDateSelectedListener((year, month, day, date) -> {
            if (this.endDate != null) {
                Calendar calendar = Calendar.getInstance();
                long nowTime = calendar.getTime().getTime();

                if (this.endDate.getTime() < nowTime) {
                    showMessage();
                } else {
                    // Date keeps years counted from 1900 and zero-based months. These are
                    // converted so they compare with the picker's year and month values, which
                    // setSelectedDate here treats as 1-based.
                    int yy = this.endDate.getYear() + 1900;
                    int mm = this.endDate.getMonth() + 1;
                    int dd = this.endDate.getDate();
                    // Example: with an end of month 6, day 15 in year Y, choosing month 8 of Y
                    // resets to month 6, day 15. Choosing month 6, day 20 of Y keeps month 6 and
                    // resets the day to 15.
                    if (year > yy) {
                        pickerView.setSelectedDate(yy, mm, dd);
                        showMessage();
                    } else if (year == yy) {
                        if (month > mm) {
                            pickerView.setSelectedDate(year, mm, dd);
                            showMessage();
                        } else if (month == mm) {
                            if (day > dd) {
                                pickerView.setSelectedDate(year, month, dd);
                                showMessage();
                            }
                        }
                    }
                }
            }
        });
    }

}
