/*
 * A form screen for registering either a trailer or a tractor, chosen by the integer "type" in the
 * incoming request. On view creation it labels the form for that mode and fetches the matching
 * attribute lists, preselecting a colour and qualification entry when the server returns the fixed
 * labels. Each picker row opens SelectCarAttributeFragment with one of those lists, and the chosen
 * bean comes back through onMessageEvent into attributeBean, colorBean or quaBean. Submitting
 * checks that all four inputs are set, posts them as JSON, then broadcasts a car-list refresh and
 * closes the screen.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.CarAttributeBean;
import com.garvitor.bean.TractorAttributeBean;
import com.garvitor.bean.TrailerAttributeBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：添加车辆
 */
public class AddCarFragment extends BaseFragment {
    /**
     * Key under which newInstance stores its argument; nothing in this class reads it back.
     */
    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView car_num_title;
    private TextView car_attribute_title;
    private TextView car_num_color_title;
    private TextView car_qua_title;
    private EditText car_num;
    private View car_attribute_view;
    private TextView car_attribute;
    private View car_num_color_view;
    private TextView car_num_color;
    private View car_qua_view;
    private TextView car_qua;
    private ImageView car_attr;
    private TextView tv_ok;
    /**
     * Screen mode read from the request: 1 means trailer, any other value (including the default
     * 0) means tractor, and every branch below tests only for 1.
     */
    private int type;
    /**
     * Holds the tractor attribute lists once the request succeeds; only one of this and
     * trailerAttribute is ever loaded, depending on type.
     */
    private TractorAttributeBean tractorAttribute;
    private TrailerAttributeBean trailerAttribute;
    /**
     * The three current selections; colorBean and quaBean may be preset by the attribute load,
     * attributeBean is set only from a picker result.
     */
    private CarAttributeBean colorBean;
    private CarAttributeBean quaBean;
    private CarAttributeBean attributeBean;

    /**
     * Builds the fragment with its argument bundle; the mode itself comes separately from the
     * Request extra read in onViewCreated.
     */
    public static AddCarFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        AddCarFragment tabContentFragment = new AddCarFragment();
        tabContentFragment.setArguments(args);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the fragment's container are not
        // applied to the root.
        View contentView = inflater.inflate(R.layout.fragment_add_car, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Switches the status bar to dark icons; onDestroyView switches them back.
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        type = getRequest().getIntExtra("type", 0);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        car_num_title = view.findViewById(R.id.car_num_title);
        car_attribute_title = view.findViewById(R.id.car_attribute_title);
        car_num_color_title = view.findViewById(R.id.car_num_color_title);
        car_qua_title = view.findViewById(R.id.car_qua_title);
        car_num = view.findViewById(R.id.car_num);
        car_attribute_view = view.findViewById(R.id.car_attribute_view);
        car_attribute = view.findViewById(R.id.car_attribute);
        car_num_color_view = view.findViewById(R.id.car_num_color_view);
        car_num_color = view.findViewById(R.id.car_num_color);
        car_qua_view = view.findViewById(R.id.car_qua_view);
        car_qua = view.findViewById(R.id.car_qua);
        car_attr = view.findViewById(R.id.car_attr);
        tv_ok = view.findViewById(R.id.tv_ok);

        // Picks labels and the attribute endpoint together, so the lists loaded always match the
        // mode used by the click handlers and addCar.
        if (type == 1) {
            mTitleView.setText("新增挂车");
            car_num_title.setText("挂车车牌号");
            car_attribute_title.setText("挂车属性");
            car_num_color_title.setText("挂车车牌颜色");
            car_qua_title.setText("挂车车辆资质");
            getTrailerAttributes();
        } else {
            mTitleView.setText("新增牵引车");
            car_num_title.setText("牵引车车牌号");
            car_attribute_title.setText("牵引车属性");
            car_num_color_title.setText("牵引车车牌颜色");
            car_qua_title.setText("牵引车车辆资质");
            getTractorAttributes();
        }

        setOnClickListener();
    }

    private void setOnClickListener() {
        // trailerAttribute and tractorAttribute are null until the attribute request succeeds, so
        // tapping this row before then, or after a failed load, does nothing. The same holds
        // for the colour and qualification rows.
        car_attribute_view.setOnClickListener(v -> {
            // Checks the loaded object for the current mode, which is the one every list read
            // below comes from.
            if (type == 1 ? trailerAttribute == null : tractorAttribute == null) return;
            Request request = new Request(SelectCarAttributeFragment.class);
            ArrayList<CarAttributeBean> list = new ArrayList<>();
            if (type == 1) {
                list.addAll(trailerAttribute.trailerType);
            } else {
                list.addAll(tractorAttribute.tractorType);
            }
            request.putExtra("type", 0);
            request.putExtra("content", list);
            if (attributeBean != null) {
                request.putExtra("select", attributeBean.itemCode);
            }
            startFragment(request);
        });
        car_num_color_view.setOnClickListener(v -> {
            if (type == 1 ? trailerAttribute == null : tractorAttribute == null) return;
            Request request = new Request(SelectCarAttributeFragment.class);
            ArrayList<CarAttributeBean> list = new ArrayList<>();
            if (type == 1) {
                list.addAll(trailerAttribute.carNoColor);
            } else {
                list.addAll(tractorAttribute.carNoColor);
            }
            request.putExtra("type", 1);
            request.putExtra("content", list);
            if (colorBean != null) {
                request.putExtra("select", colorBean.itemCode);
            }
            startFragment(request);
        });
        car_qua_view.setOnClickListener(v -> {
            if (type == 1 ? trailerAttribute == null : tractorAttribute == null) return;
            Request request = new Request(SelectCarAttributeFragment.class);
            ArrayList<CarAttributeBean> list = new ArrayList<>();
            if (type == 1) {
                list.addAll(trailerAttribute.goodsType);
            } else {
                list.addAll(tractorAttribute.goodsType);
            }
            request.putExtra("type", 2);
            request.putExtra("content", list);
            if (quaBean != null) {
                request.putExtra("select", quaBean.itemCode);
            }
            startFragment(request);
        });
        // Shows a static reference image; it needs no loaded data.
        car_attr.setOnClickListener(v -> {
            UIUtils.showImgDialog(getActivity(), R.mipmap.car_attribute);
        });
        tv_ok.setOnClickListener(v -> {
            addCar();
        });
    }

    /**
     * Loads the tractor lists, then scans the colour list for the first entry labelled "黄色" and
     * the qualification list for the first labelled "危货", storing each as the default selection
     * and showing its label. If no entry matches, the field stays null and the user must pick it
     * before submitting.
     */
    private void getTractorAttributes() {
        String url = OnlineService.getTractorAttributesUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // On failure the field stays null, so the three picker rows remain inert until the
                // screen is reopened.
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // A null parse result skips all defaults; either list missing is skipped on its
                // own.
                tractorAttribute = JSON.parseObject(data, TractorAttributeBean.class);
                if (tractorAttribute != null) {
                    List<CarAttributeBean> colorList = tractorAttribute.carNoColor;
                    List<CarAttributeBean> quaList = tractorAttribute.goodsType;
                    if (colorList != null) {
                        for (CarAttributeBean carAttributeBean : colorList) {
                            if ("黄色".equals(carAttributeBean.extend1)) {
                                // break keeps the first match, so a list with two "黄色" entries
                                // defaults to the earlier one.
                                colorBean = carAttributeBean;
                                break;
                            }
                        }
                    }
                    if (quaList != null) {
                        for (CarAttributeBean carAttributeBean : quaList) {
                            if ("危货".equals(carAttributeBean.extend1)) {
                                quaBean = carAttributeBean;
                                break;
                            }
                        }
                    }
                    if (colorBean != null) {
                        car_num_color.setText(colorBean.extend1);
                    }
                    if (quaBean != null) {
                        car_qua.setText(quaBean.extend1);
                    }
                }
            }
        });
    }

    /**
     * Trailer twin of getTractorAttributes with the same default-selection rules; only the
     * endpoint and bean class differ.
     */
    private void getTrailerAttributes() {
        String url = OnlineService.getTrailerAttributesUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                trailerAttribute = JSON.parseObject(data, TrailerAttributeBean.class);
                if (trailerAttribute != null) {
                    List<CarAttributeBean> colorList = trailerAttribute.carNoColor;
                    List<CarAttributeBean> quaList = trailerAttribute.goodsType;
                    if (colorList != null) {
                        for (CarAttributeBean carAttributeBean : colorList) {
                            if ("黄色".equals(carAttributeBean.extend1)) {
                                colorBean = carAttributeBean;
                                break;
                            }
                        }
                    }
                    if (quaList != null) {
                        for (CarAttributeBean carAttributeBean : quaList) {
                            if ("危货".equals(carAttributeBean.extend1)) {
                                quaBean = carAttributeBean;
                                break;
                            }
                        }
                    }
                    if (colorBean != null) {
                        car_num_color.setText(colorBean.extend1);
                    }
                    if (quaBean != null) {
                        car_qua.setText(quaBean.extend1);
                    }
                }
            }
        });
    }

    /**
     * Validates in a fixed order and stops at the first gap with a toast, e.g. a plate typed as "
     * " trims to "" and reports the plate before the other fields are checked.
     */
    private void addCar() {
        String carNo = car_num.getText().toString().trim();
        if (TextUtils.isEmpty(carNo)) {
            ToastUtils.show(getContext(), "请输入车牌号码");
            return;
        }
        // attributeBean is never preset, so this check fails until the user has used the attribute
        // picker at least once.
        if (attributeBean == null) {
            ToastUtils.show(getContext(), "请选择车辆属性");
            return;
        }
        if (colorBean == null) {
            ToastUtils.show(getContext(), "请选择车牌颜色");
            return;
        }
        if (quaBean == null) {
            ToastUtils.show(getContext(), "请选择车辆资质");
            return;
        }
        String url = OnlineService.getAddCarUrl();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("carNo", carNo);
        // Each selection contributes both its itemCode and its extend1 label to the body.
        jsonObject.put("carNoColor", colorBean.itemCode);
        jsonObject.put("carNoColorName", colorBean.extend1);
        jsonObject.put("carParaId", attributeBean.itemCode);
        jsonObject.put("carParaName", attributeBean.extend1);
        // carType is 20 in trailer mode and 10 otherwise, mirroring the type test used elsewhere.
        if (type == 1) {
            jsonObject.put("carType", 20);
        } else {
            jsonObject.put("carType", 10);
        }
        jsonObject.put("goodsType", quaBean.itemCode);
        jsonObject.put("goodsTypeName", quaBean.extend1);
        // The dialog is closed in both callbacks, so every outcome of the request dismisses it.
        showProgressDialog("正在提交...");
        OkHttpUtils.postOkhttpRequest(url, jsonObject.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                closeProgressDialog();
                ToastUtils.show(getContext(), "提交成功");
                //刷新车辆列表
                EventBus.getDefault().post(new WHEvent(WHEvent.CAR_LIST_REFRESH));
                finish();
            }
        });
    }

    @Override
    public void onMessageEvent(WHEventWithData event) {
        if (event.getStatus() == WHEventWithData.SELECT_CAR_ATTRIBUTE_BACK) {
            attributeBean = (CarAttributeBean) event.getData();
            car_attribute.setText(attributeBean.extend1);
        } else if (event.getStatus() == WHEventWithData.SELECT_CAR_COLOR_BACK) {
            colorBean = (CarAttributeBean) event.getData();
            car_num_color.setText(colorBean.extend1);
        } else if (event.getStatus() == WHEventWithData.SELECT_CAR_QUA_BACK) {
            quaBean = (CarAttributeBean) event.getData();
            car_qua.setText(quaBean.extend1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores light status bar icons, undoing the change made in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
