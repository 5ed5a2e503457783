/*
 * Shows a company's employees as a paged list and lets the user invite, approve, reject, enable,
 * disable, reset passwords for, change roles of and edit them. onViewCreated wires the views,
 * builds the adapter, loads the first page and prefetches the role list into roles, which the
 * invite dialogs later read. Approve, reject, enable, disable, role and invite confirmations and
 * the EMPLOYEE_LIST_REFRESH event all reset mCurrentPage to 1 and call getEmployeeList, so the
 * next result replaces the list. Every request reports failure as a toast with the server's
 * message.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.EmployeeListBean;
import com.garvitor.bean.EmployeeRoleListBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.dialog.InviteNewStaffDialog;
import com.garvitor.dialog.InviteNewStaffPermisionDialog;
import com.garvitor.dialog.StaffPermissionDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.EmployeeAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.listener.WhErrorContinueCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.List;

import okhttp3.Call;

public class StaffInfoFragment extends BaseFragment {
    private TextView mTitleView, tv_ok;
    private ImageView mBackView;
    private RecyclerView employee_list;
    private EmployeeAdapter adapter;
    /**
     * Next page to request. It starts at 1 and advances only in getEmployeeList's success handler,
     * so a failed load leaves it pointing at the same page. Setting it back to 1 makes the next
     * load replace the adapter's data instead of appending.
     */
    int mCurrentPage = 1;
    /**
     * Argument key under which newInstance stores its content string.
     */
    private static final String EXTRA_CONTENT = "content";
    /**
     * Roles fetched by getRolesList(null) at startup. It stays null until that request succeeds
     * and is handed as-is to InviteNewStaffPermisionDialog.
     */
    private List<EmployeeRoleListBean> roles;

    /**
     * Puts content into the argument Bundle rather than a field, so the value comes back with the
     * fragment's arguments when the system recreates it.
     */
    public static StaffInfoFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        StaffInfoFragment tabContentFragment = new StaffInfoFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_staff_info, null);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> {
            finish();
        });
        mTitleView = view.findViewById(R.id.title);
        tv_ok = view.findViewById(R.id.tv_ok);
        employee_list = view.findViewById(R.id.employee_list);
        mTitleView.setText("公司员工");
        // Dark status bar text while this screen is shown; onDestroyView switches it back to
        // light.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // The confirm button opens the invite dialog, and the mobile number entered there goes to
        // checkEmployee to decide between inviting a new account and adding an existing one.
        tv_ok.setOnClickListener(v -> {
            InviteNewStaffDialog dialog = new InviteNewStaffDialog(getContext());
            dialog.show();
            dialog.setConfirmClickListener(new InviteNewStaffDialog.ConfirmClickListener() {
                @Override
                public void confirmClick(String mobile) {
                    checkEmployee(mobile);
                }
            });

        });
        // The adapter must exist before getEmployeeList runs, because its success handler calls
        // adapter.setNewData. getRolesList(null) only fills the roles field and opens no dialog.
        setAdapter();
        getEmployeeList();
        getRolesList(null);
    }

    private void setAdapter() {
        DividerItemDecoration itemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_8));
        employee_list.addItemDecoration(itemDecoration);
        adapter = new EmployeeAdapter(getContext());
        adapter.bindToRecyclerView(employee_list);
        // Because mCurrentPage was already advanced by the previous successful load, this call
        // fetches the following page.
        adapter.setOnLoadMoreListener(() -> {
            getEmployeeList();
        }, employee_list);
        // Dispatches on the id of the tapped child view. pass/turn_down and enable/disable map to
        // type 1/0. authorize fetches the roles for that one employee and opens the permission
        // dialog when they arrive.
        adapter.setOnItemChildClickListener((baseAdapter, view, position) -> {
            EmployeeListBean bean = (EmployeeListBean) baseAdapter.getItem(position);
            switch (view.getId()) {
                case R.id.authorize:
                    getRolesList(bean);
                    break;
                case R.id.pass:
                    passTurnEmployee(bean, 1);
                    break;
                case R.id.turn_down:
                    passTurnEmployee(bean, 0);
                    break;
                case R.id.enable:
                    enableDisEmployee(bean, 1);
                    break;
                case R.id.disable:
                    enableDisEmployee(bean, 0);
                    break;
                case R.id.reset_password:
                    resetPassWord(bean);
                    break;
                case R.id.change_info:
                    // Opens the edit screen, passing the employee's empId under the key "id".
                    Request request = new Request(ModifyStaffInfoFragment.class);
                    request.putExtra("id", bean.empId);
                    startFragment(request);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Handles three server outcomes. On an error that still carries data, the raw data is parsed
     * directly as an employee and shown in permission dialog mode 1. On success, the nested "data"
     * field is parsed. An empId of 0 opens InviteNewStaffFragment with the mobile under "content";
     * any other value opens the dialog in mode 0.
     */
    final void checkEmployee(String mobile) {
        String url = OnlineService.getCheckEmployeeUrl(mobile);
        OkHttpUtils.getOkhttpRequest(url, new WhErrorContinueCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhErrorContinue(Call call, String msg, String data) {
                EmployeeListBean bean = JSON.parseObject(data, EmployeeListBean.class);
                addOtherAccountEmployee(bean);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                JSONObject object = JSON.parseObject(data);
                EmployeeListBean bean = object.getObject("data", EmployeeListBean.class);
                if (bean.empId == 0) {//不存在账号
                    Request request = new Request(InviteNewStaffFragment.class);
                    request.putExtra("content", mobile);
                    startFragment(request);
                } else {//已有账号
                    addAccountEmployee(bean);
                }
            }
        });
    }

    /**
     * Mode 0 dialog for an account that already exists. Pressing its tv_ok reloads the list from
     * page 1.
     */
    private void addAccountEmployee(EmployeeListBean bean) {
        InviteNewStaffPermisionDialog dialog = new InviteNewStaffPermisionDialog(getContext(), bean, roles, 0);
        dialog.show();
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                //刷新列表
                mCurrentPage = 1;
                getEmployeeList();
            }
        });
    }

    /**
     * Mode 1 dialog for the error-with-data case. It has no click listener, so confirming it does
     * not reload the list.
     */
    private void addOtherAccountEmployee(EmployeeListBean bean) {
        InviteNewStaffPermisionDialog dialog = new InviteNewStaffPermisionDialog(getContext(), bean, roles, 1);
        dialog.show();
    }

    /**
     * The list here is the role list fetched for this particular employee, not the cached roles
     * field.
     */
    private void authorizeEmployee(EmployeeListBean bean, List<EmployeeRoleListBean> list) {
        StaffPermissionDialog dialog = new StaffPermissionDialog(getContext(), bean, list);
        dialog.show();
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                //授权，刷新列表
                mCurrentPage = 1;
                getEmployeeList();
            }
        });
    }

    /**
     * Posts empId and mobile only after the user confirms the tip dialog. A successful reset shows
     * a toast and does not reload the list.
     */
    private void resetPassWord(EmployeeListBean bean) {
        CommTipDialog dialog = new CommTipDialog(getContext());
        dialog.show();
        dialog.setContent("确定重置该员工的密码？");
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                String url = OnlineService.getEmployeeResetPassWordUrl();
                JSONObject object = new JSONObject();
                object.put("empId", bean.empId);
                object.put("mobile", bean.mobile);
                OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
                    @Override
                    public void onWhFailure(Call call, String msg) {
                        ToastUtils.show(getContext(), msg);
                    }

                    @Override
                    public void onWhSuccess(Call call, String data) {
                        ToastUtils.show(getContext(), "重置成功");
                    }
                });
            }
        });
    }

    /**
     * type 1 enables (status "10"); any other value disables (status "20"). The request is sent
     * only after confirmation, and on success the list reloads from page 1.
     */
    private void enableDisEmployee(EmployeeListBean bean, int type) {
        CommTipDialog dialog = new CommTipDialog(getContext());
        dialog.show();
        if (type == 1) {
            dialog.setContent("确定启用该员工？");
        } else {
            dialog.setContent("确定禁用该员工？");
        }
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                String url = OnlineService.getEmployeeEnableDisUrl();
                JSONObject object = new JSONObject();
                object.put("empId", bean.empId);
                object.put("memberEmpId", bean.memberEmpId);
                if (type == 1) {
                    object.put("status", "10");
                } else {
                    object.put("status", "20");
                }
                OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
                    @Override
                    public void onWhFailure(Call call, String msg) {
                        ToastUtils.show(getContext(), msg);
                    }

                    @Override
                    public void onWhSuccess(Call call, String data) {
                        if (type == 1) {
                            ToastUtils.show(getContext(), "启用成功");
                        } else {
                            ToastUtils.show(getContext(), "禁用成功");
                        }
                        mCurrentPage = 1;
                        getEmployeeList();
                    }
                });
            }
        });

    }

    /**
     * type 1 passes the request (status "10"), 0 turns it down (status "20").
     */
    private void passTurnEmployee(EmployeeListBean bean, int type) {
        // Unlike enable and disable, this posts immediately without a confirmation dialog. It also
        // sends the mobile along with both ids.
        String url = OnlineService.getEmployeePassTurnUrl();
        JSONObject object = new JSONObject();
        object.put("empId", bean.empId);
        object.put("memberEmpId", bean.memberEmpId);
        object.put("mobile", bean.mobile);
        object.put("status", type == 1 ? "10" : "20");
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                if (type == 1) {
                    ToastUtils.show(getContext(), "已通过该用户申请");
                } else {
                    ToastUtils.show(getContext(), "已驳回该用户申请");
                }
                mCurrentPage = 1;
                getEmployeeList();
            }
        });
    }

    /**
     * Loads page mCurrentPage and either replaces or appends the results. For example, with
     * totalPage 3: page 1 calls setNewData, and since 1 < 3 it calls loadMoreComplete and
     * mCurrentPage becomes 2. Page 2 appends. Page 3 appends, calls loadMoreEnd, and leaves
     * mCurrentPage at 4.
     */
    final void getEmployeeList() {
        String url = OnlineService.getEmployeeListUrl(mCurrentPage);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
                // A failed later page still has to end the load-more spinner. Because mCurrentPage
                // is unchanged, the next attempt asks for the same page. Page 1 has no load-more
                // in progress.
                if (mCurrentPage > 1) {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                BasePageListBean<EmployeeListBean> employeeList = JSON.parseObject(data, new TypeReference<BasePageListBean<EmployeeListBean>>() {
                });
                if (mCurrentPage == 1) {
                    // On page 1 the results replace the list even when they are null or empty,
                    // which clears stale rows after a refresh. Later pages append only when they
                    // are non-empty.
                    adapter.setNewData(employeeList.results);
                } else if (employeeList.results != null && !employeeList.results.isEmpty()) {
                    adapter.addData(employeeList.results);
                }
                // The end test uses the page number reported by the server, not mCurrentPage.
                if (employeeList.totalPage <= employeeList.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Incremented only here, after a successful load, so the next load-more call
                // requests the following page.
                mCurrentPage++;
            }
        });
    }

    private void getRolesList(EmployeeListBean bean) {
        // Without an employee the URL is built with empId 0 and the result is cached in roles.
        // With an employee, the result goes straight to authorizeEmployee and roles is left
        // unchanged.
        String url = OnlineService.getEmployeeRolesUrl(bean != null ? bean.empId : 0);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                List<EmployeeRoleListBean> list = JSON.parseObject(data, new TypeReference<List<EmployeeRoleListBean>>() {
                });
                if (bean == null) {
                    roles = list;
                } else {
                    authorizeEmployee(bean, list);
                }
            }
        });
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // Any other event status is ignored. A refresh restarts from page 1 so the whole list is
        // replaced.
        if (event.getStatus() == WHEvent.EMPLOYEE_LIST_REFRESH) {
            mCurrentPage = 1;
            getEmployeeList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores light status bar text that onViewCreated switched to dark.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
