/*
 * Lets the user pick or type a driver's or escort's name, ID card number and phone, then sends
 * that person back through EventBus. The int "type" extra read in onViewCreated sets the role,
 * where 1 means escort and anything else means driver. The role sets the title, the list type code
 * requested in getDriverList and the event code posted in returnData. Tapping a fetched row only
 * copies its fields into the three inputs. The OK button then checks the inputs and posts a new
 * bean built from them, so any edits made after a tap are what gets returned.
 */
package com.garvitor.fragment.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.DriverListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.order.adapter.SelectDriverAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;
import com.garvitor.widgets.MyListView;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class SelectDriverInfoFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private EditText edit_name;
    private EditText edit_card;
    private EditText edit_mobile;
    private MyListView driver_list;
    private TextView tv_ok;

    //type 0 司机 1 押运员
    private int type;

    public static SelectDriverInfoFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectDriverInfoFragment tabContentFragment = new SelectDriverInfoFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_driver_info, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // Defaults to 0 when the extra is absent, so the screen falls back to the driver role.
        type = getRequest().getIntExtra("type", 0);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> {
            finish();
        });
        mTitleView = view.findViewById(R.id.title);
        edit_name = view.findViewById(R.id.edit_name);
        edit_card = view.findViewById(R.id.edit_card);
        edit_mobile = view.findViewById(R.id.edit_mobile);
        driver_list = view.findViewById(R.id.driver_list);
        tv_ok = view.findViewById(R.id.tv_ok);

        if (type == 1) {
            mTitleView.setText("选择押运员信息");
        } else {
            mTitleView.setText("选择司机信息");
        }
        // Listeners are wired before the request starts; the list adapter is only set later,
        // inside the success callback.
        setClickListener();
        getDriverList();
    }

    private void setClickListener() {
        // Checks stop at the first failure with a toast, in this order: empty name, empty ID
        // number, ID length other than 18 characters (a 17-character entry fails here), then the
        // StringUtils phone check; an empty phone has no separate message and goes straight to
        // that check.
        tv_ok.setOnClickListener(view -> {
            String name = edit_name.getText().toString().trim();
            String idCard = edit_card.getText().toString().trim();
            String phone = edit_mobile.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getContext(), "请输入姓名");
                return;
            }

            if (TextUtils.isEmpty(idCard)) {
                ToastUtils.show(getContext(), "请输入身份证号码");
                return;
            }

            if (idCard.length() != 18) {
                ToastUtils.show(getContext(), "请输入正确的身份证号码");
                return;
            }

            if (!StringUtils.isMobileNumber(phone)) {
                ToastUtils.show(getContext(), "请输入正确的手机号码");
                return;
            }
            // The bean carries only the three typed values, not any other field of a row that may
            // have been picked from the list.
            DriverListBean bean = new DriverListBean();
            bean.personName = name;
            bean.personIdcard = idCard;
            bean.personPhone = phone;
            returnData(bean);
        });
    }

    private void setAdapter(List<DriverListBean> list) {
        SelectDriverAdapter adapter = new SelectDriverAdapter(getContext(), list);
        driver_list.setAdapter(adapter);
        // The tap fills the inputs rather than returning, so a listed person still passes the
        // OK-button checks before being sent back.
        driver_list.setOnItemClickListener((adapterView, view, i, l) -> {
            DriverListBean driverListBean = (DriverListBean) adapter.getItem(i);
            edit_name.setText(driverListBean.personName);
            edit_card.setText(driverListBean.personIdcard);
            edit_mobile.setText(driverListBean.personPhone);
        });
    }

    /**
     * Posts on the default EventBus and then closes the screen; the event code tells listeners
     * whether the bean is a driver or an escort.
     */
    private void returnData(DriverListBean bean) {
        if (type == 1) {
            EventBus.getDefault()
                    .post(new WHEventWithData(WHEventWithData.SELECT_ESCORT_BACK, bean));
        } else {
            EventBus.getDefault()
                    .post(new WHEventWithData(WHEventWithData.SELECT_DRIVER_BACK, bean));
        }
        finish();
    }

    private void getDriverList() {
        // Maps the screen role onto the list type sent to the server: escort (type 1) asks for 20,
        // every other type for 10.
        int currentType = 10;
        if (type == 1) {
            currentType = 20;
        } else {
            currentType = 10;
        }
        String url = OnlineService.getDriverListUrl(currentType);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The response data is parsed as a JSON array of DriverListBean, and each
                // successful load builds a new adapter from the result.
                List<DriverListBean> list = JSON.parseObject(data,
                                                             new TypeReference<List<DriverListBean>>() {
                                                             });
                setAdapter(list);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the light status-bar text that onViewCreated switched to dark.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
