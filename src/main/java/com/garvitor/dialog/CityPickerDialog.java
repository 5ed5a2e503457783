/*
 * Shows a bottom sheet with a three-level linked wheel picker filled from the province list given
 * to the constructor. The second and third wheels are loaded on demand from whatever the wheel
 * before them currently has selected. Pressing OK passes the selected province, city and region to
 * the registered listener and then closes the sheet.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.garvitor.R;
import com.garvitor.bean.AreaProvinceListBean;
import com.zyyoona7.picker.LinkagePickerView;
import com.zyyoona7.picker.listener.OnTripleLoadDataListener;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class CityPickerDialog extends BottomBaseDialog<CityPickerDialog> {
    private Context mContext;
    /**
     * The first wheel is built from this list, so a wheel position is also an index into it. The
     * loaders below rely on that when they call cityList.get.
     */
    private final ArrayList<AreaProvinceListBean> cityList;
    private TextView tv_cancel;
    private TextView tv_ok;
    private LinkagePickerView cityPicker;

    public interface CityChangeListener {
        void cityChange(AreaProvinceListBean province, AreaProvinceListBean.AreaCityBean city, AreaProvinceListBean.AreaRegionBean region);
    }
    private CityChangeListener listener;
    /**
     * Only one listener is kept. Setting another one replaces it, and if none is set, OK just
     * closes the sheet.
     */
    public void setOnClickListener(CityChangeListener listener){
        this.listener = listener;
    }

    public CityPickerDialog(Context context, ArrayList<AreaProvinceListBean> cityList) {
        super(context);
        mContext = context;
        this.cityList = cityList;
    }

    @Override
    public View onCreateView() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_city_picker, null);
        tv_ok = view.findViewById(R.id.done);
        tv_cancel = view.findViewById(R.id.cancel);
        cityPicker = view.findViewById(R.id.city_picker);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        setCityPickerView(cityPicker);
        tv_cancel.setOnClickListener(v -> dismiss());
        // The selected items come from the lists that setCityPickerView supplies, so the casts
        // match the bean types placed on each wheel.
        tv_ok.setOnClickListener(v -> {
            if (listener != null) {
                AreaProvinceListBean  province = (AreaProvinceListBean)cityPicker.getLinkage1SelectedItem();
                AreaProvinceListBean.AreaCityBean city = (AreaProvinceListBean.AreaCityBean)cityPicker.getLinkage2SelectedItem();
                AreaProvinceListBean.AreaRegionBean region = (AreaProvinceListBean.AreaRegionBean)cityPicker.getLinkage3SelectedItem();
                listener.cityChange(province, city, region);
            }
            dismiss();
        });
    }

    /**
     * Binds the full province list to wheel one and supplies a loader that rebuilds wheels two and
     * three each time the selection above them changes.
     */
    protected void setCityPickerView(LinkagePickerView cityPicker) {
        cityPicker.setData(cityList, new OnTripleLoadDataListener() {
            @Override
            public List<Object> onLoadData2(WheelView wheelView) {
                // The province index comes straight from the first wheel. If a province has a null
                // or empty city list, an empty list is returned and wheel two is left blank.
                int index = wheelView.getSelectedPosition();
                List<AreaProvinceListBean.AreaCityBean> cList = cityList.get(index).list;

                // The typed city list can't be returned as a List<Object>, so the items are copied
                // into a new list.
                List<Object> list = new ArrayList<>();
                if (cList != null && !cList.isEmpty()){
                    list.addAll(cList);
                }
                return list;
            }

            @Override
            public List<Object> onLoadData3(WheelView wheelView, WheelView wheelView2) {
                int index1 = wheelView.getSelectedPosition();
                int index2 = wheelView2.getSelectedPosition();
                List<AreaProvinceListBean.AreaCityBean> cList = cityList.get(index1).list;

                List<Object> list = new ArrayList<>();
                // The city index is checked against the city list before use, so a stale or
                // negative position from wheel two gives an empty region list instead of an index
                // error.
                if (index2>=0 && cList!=null && cList.size()>index2) {
                    List<AreaProvinceListBean.AreaRegionBean> rList = cList.get(index2).list;
                    if (rList !=null && !rList.isEmpty()) {
                        list.addAll(rList);
                    }
                }
                return list;
            }
        });
    }

}
