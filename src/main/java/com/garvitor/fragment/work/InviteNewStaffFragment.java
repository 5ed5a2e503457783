/*
 * Collects a new employee's details for a mobile number given by the caller, lets the user pick
 * roles, and posts everything to the add-employee endpoint. On view creation it reads the mobile,
 * wires the widgets and starts an asynchronous fetch of the role list. Tapping the roles row opens
 * SelectRolesFragment with those roles. The chosen roles come back through onMessageEvent into
 * selectList and the roles label. Confirm runs addEmployee, which validates the fields, converts
 * the selection into role ids and closes the screen once the server accepts.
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
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.EmployeeRoleListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class InviteNewStaffFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    private TextView mobile, roles, confirm;
    private EditText nick_name, user_name, password_edit, email_edit;

    private View roles_view;

    private String userMobile;
    /**
     * Roles the user has picked. It starts empty and is replaced, not merged, on each
     * SELECT_ROLES_BACK event, and addEmployee refuses to submit while it is empty.
     */
    private ArrayList<EmployeeRoleListBean> selectList;

    /**
     * Set only when the role request succeeds. It stays null while the request is in flight or
     * after it fails, and the roles row ignores taps until then.
     */
    private List<EmployeeRoleListBean> rolesList;

    public static InviteNewStaffFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);

        InviteNewStaffFragment tabContentFragment = new InviteNewStaffFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_invite_new_staff, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectList = new ArrayList<>();
        // Read from the request extra under the same key newInstance uses. It is only displayed
        // here, and addEmployee later reads it back from the mobile TextView.
        userMobile = getRequest().getStringExtra(EXTRA_CONTENT);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(arg0 -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        mobile = (TextView) view.findViewById(R.id.mobile);
        nick_name = (EditText) view.findViewById(R.id.nick_name);
        user_name = (EditText) view.findViewById(R.id.user_name);
        password_edit = (EditText) view.findViewById(R.id.password);
        email_edit = (EditText) view.findViewById(R.id.email);
        roles_view = view.findViewById(R.id.roles_view);
        roles = (TextView) view.findViewById(R.id.roles);
        confirm = (TextView) view.findViewById(R.id.confirm);


        mTitleView.setText("邀请新员工");
        mobile.setText(userMobile);

        // Dark status-bar text is turned on here and switched back off in onDestroyView.
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        roles_view.setOnClickListener(v -> {
            if (rolesList == null) {
                return;
            }
            ArrayList<EmployeeRoleListBean> list = new ArrayList<>();
            // Every role except the one coded BUYER_ADMIN is offered, so that role cannot be
            // assigned from this screen.
            for (EmployeeRoleListBean bean : rolesList) {
                if (!"BUYER_ADMIN".equals(bean.roleCode)) {
                    list.add(bean);
                }
            }
            Request request = new Request(SelectRolesFragment.class);
            request.putExtra("content", list);
            // The current selection is passed along so the picker can start from what was already
            // chosen.
            request.putExtra("select", selectList);
            startFragment(request);
        });

        confirm.setOnClickListener(v -> {
            addEmployee();
        });


        getRolesList(0L); //获取角色列表，新员工传0
    }

    /*
        * 新增员工
        * */
    private void addEmployee() {
        // Each field is trimmed, so input of only spaces counts as empty. Checks run in order
        // nickname, employee name, password, roles; the first failure shows a toast and stops.
        // Email is optional.
        String nickname = nick_name.getText().toString().trim();
        String username = user_name.getText().toString().trim();
        String password = password_edit.getText().toString().trim();
        String email = email_edit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(getContext(), "请输入账户名");
            return;
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(getContext(), "请输入员工姓名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getContext(), "请输入密码");
            return;
        }
        if (selectList == null || selectList.isEmpty()) {
            ToastUtils.show(getContext(), "请选择角色权限");
            return;
        }
        String url = OnlineService.getAddUpdateEmployeeUrl();
        JSONObject object = new JSONObject();
        object.put("empName", username);
        object.put("mobile", mobile.getText().toString());
        object.put("nickName", nickname);
        object.put("initPassword", password);
        // The email key is added only when the trimmed email is non-empty, so it is absent from
        // the body otherwise.
        if (!TextUtils.isEmpty(email)) {
            object.put("email", email);
        }
        // Only the roleId of each selected bean is sent, e.g. a selection of two roles with ids 3
        // and 7 becomes roleIds [3, 7].
        List<Long> idsList = new ArrayList<>();
        for (EmployeeRoleListBean item : selectList) {
            idsList.add(item.roleId);
        }
        object.put("roleIds", idsList);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // On failure the screen stays open with its input intact, so the user can retry.
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "邀请已发送");
                finish();
            }
        });
    }

    /*
     * 获取角色列表
     * */
    private void getRolesList(long empId) {
        String url = OnlineService.getEmployeeRolesUrl(empId);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The parsed list replaces rolesList wholesale and is only used when the roles row
                // is tapped.
                rolesList = JSON.parseObject(data, new TypeReference<List<EmployeeRoleListBean>>() {
                });
            }
        });
    }

    @Override
    public void onMessageEvent(WHEventWithData event) {
        if (event.getStatus() == WHEventWithData.SELECT_ROLES_BACK) {
            // The event data is cast to an ArrayList of role beans and becomes the selection that
            // addEmployee submits.
            selectList = (ArrayList<EmployeeRoleListBean>) event.getData();
            StringBuilder sb = new StringBuilder();
            for (EmployeeRoleListBean item : selectList) {
                sb.append(item.roleName);
                sb.append(",");
            }
            // Each name is followed by a comma, so the last character is dropped: roles A and B
            // build "A,B," and display as "A,B".
            sb.deleteCharAt(sb.length() - 1);
            roles.setText(sb.toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status-bar text so later screens are not left with it.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
