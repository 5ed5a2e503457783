// Stand-in for zyyoona7 picker (com.zyyoona7.picker.listener.OnTripleLoadDataListener): supplies the
// second and third levels of a LinkagePickerView from the selections above them.
package com.zyyoona7.picker.listener;

import com.zyyoona7.wheel.WheelView;

import java.util.List;

public interface OnTripleLoadDataListener {

    List<?> onLoadData2(WheelView linkage1WheelView);

    List<?> onLoadData3(WheelView linkage1WheelView, WheelView linkage2WheelView);
}
