/*
 * Loads one employee's record by the id in the request, shows it in an editable form, and sends
 * the edited values back. onViewCreated wires the views and calls getEmployeeDetail, whose reply
 * is parsed into employeeBean and copied into the fields by setData. The confirm button runs
 * updateEmployee, which checks the inputs and posts a JSON body. The fetched bean is state shared
 * by both requests: the update reuses its empId and loginName, so nothing is sent until the fetch
 * has succeeded. A successful save posts a refresh event and closes the screen.
 */
package com.garvitor.fragment.work;

import android.annotation.SuppressLint;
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
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.EmployeeListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ModifyStaffInfoFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";
    private TextView mTitleView;
    private ImageView mBackView;
    private long id;
    /**
     * Set only by a successful detail fetch and null until then, which updateEmployee treats as
     * nothing to save.
     */
    private EmployeeListBean employeeBean;
    /**
     * Shown read-only; the login name sent back is taken from employeeBean, not read from this
     * view.
     */
    private TextView login_name;
    private EditText nick_name,user_name, mobile_edit, email_edit;
    private TextView confirm;

    public static ModifyStaffInfoFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        ModifyStaffInfoFragment tabContentFragment = new ModifyStaffInfoFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.fragment_modify_staff_info, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to 0 when the request carries no id, and that value still goes into the
        // detail URL.
        id = getRequest().getLongExtra("id", 0);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> {
            finish();
        });

        mTitleView = (TextView) view.findViewById(R.id.title);
        login_name = (TextView) view.findViewById(R.id.login_name);
        nick_name = (EditText) view.findViewById(R.id.nick_name);
        user_name = (EditText) view.findViewById(R.id.user_name);
        mobile_edit = (EditText) view.findViewById(R.id.mobile);
        email_edit = (EditText) view.findViewById(R.id.email);
        confirm = (TextView) view.findViewById(R.id.confirm);
        mTitleView.setText("修改员工信息");

        // Dark status bar icons while this screen is shown; onDestroyView switches them back to
        // light.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        // A confirm tap before this reply arrives does nothing, because updateEmployee returns
        // while employeeBean is still null.
        getEmployeeDetail();

        confirm.setOnClickListener(v -> updateEmployee());
    }

    private void getEmployeeDetail() {
        String url = OnlineService.getEmployeeDetailUrl(id);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {

            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The reply body is parsed straight into the bean and then copied to the form.
                employeeBean = JSON.parseObject(data, EmployeeListBean.class);
                setData();
            }
        });
    }

    private void setData() {
        login_name.setText(employeeBean.loginName);
        nick_name.setText(employeeBean.nickName);
        user_name.setText(employeeBean.empName);
        mobile_edit.setText(employeeBean.mobile);
        // Email is optional, so an empty value leaves the field as it was laid out.
        if (!TextUtils.isEmpty(employeeBean.email)) {
            email_edit.setText(employeeBean.email);
        }
    }

    private void updateEmployee() {
        if (employeeBean == null) {
            return;
        }
        String nickname = nick_name.getText().toString().trim();
        String username = user_name.getText().toString().trim();
        String mobile = mobile_edit.getText().toString().trim();
        String email = email_edit.getText().toString().trim();
        // Checks run in this order and stop at the first failure with a toast: nickname, employee
        // name, a non-empty mobile, then its format through StringUtils.isMobileNumber.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(getContext(), "请输入账户名");
            return;
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(getContext(), "请输入员工姓名");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(getContext(), "请输入手机号码");
            return;
        }
        if (!StringUtils.isMobileNumber(mobile)) {
            ToastUtils.show(getContext(), "手机号码格式不正确");
            return;
        }
        // The body takes empId and loginName from the loaded bean and the rest from the trimmed
        // inputs; email is added only when non-empty, so a cleared email sends no email key at
        // all.
        String url = OnlineService.getAddUpdateEmployeeUrl();
        JSONObject object = new JSONObject();
        object.put("empId", employeeBean.empId);
        object.put("empName", username);
        object.put("loginName", employeeBean.loginName);
        object.put("mobile", mobile);
        object.put("nickName", nickname);
        if (!TextUtils.isEmpty(email)) {
            object.put("email", email);
        }
        OkHttpUtils.postOkhttpRequest(url, object.toString(),new WhCallback() {

            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "信息修改成功");
                // Posted before finish so that a list screen listening for EMPLOYEE_LIST_REFRESH
                // can reload with the new values.
                EventBus.getDefault().post(new WHEvent(WHEvent.EMPLOYEE_LIST_REFRESH));
                finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores light status bar icons for whatever screen shows next.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }
}
