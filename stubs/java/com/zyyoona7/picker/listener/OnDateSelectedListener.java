// Stand-in for zyyoona7 picker (com.zyyoona7.picker): told when the user changes the date in a
// DatePickerView. Month is 1-based.
package com.zyyoona7.picker.listener;

import java.util.Date;

public interface OnDateSelectedListener {

    void onDateSelected(int year, int month, int day, Date date);
}
