/*
 * Lets the user pick roles for one employee and submit them. The constructor seeds checkMap with
 * the roles whose aliveFlag is Y, the adapter's check callbacks keep it current, and the confirm
 * button sends every role still mapped to true to the authorize endpoint. The dialog closes on
 * cancel or on a successful request. A failed request only shows the server message and leaves the
 * dialog open for another try.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;
import com.garvitor.bean.EmployeeListBean;
import com.garvitor.bean.EmployeeRoleListBean;
import com.garvitor.fragment.work.adapter.AuthorizeRolesAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * @describe 员工授权弹框
 */
public class StaffPermissionDialog extends BaseDialog<StaffPermissionDialog> {

    private List<EmployeeRoleListBean> roles;
    private EmployeeListBean employeeBean;
    private RecyclerView roles_view;
    private TextView tv_cancel, tv_ok;

    private Context mContext;
    private View.OnClickListener mOnClickListener;
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Maps role id to checked state. Entries are never removed, so an unchecked role stays in the
     * map as false.
     */
    private Map<Long, Boolean> checkMap;

    public StaffPermissionDialog(Context context, EmployeeListBean bean, List<EmployeeRoleListBean> roles) {
        super(context);
        mContext = context;
        this.roles = roles;
        employeeBean = bean;

        checkMap = new HashMap<>();
        // roles must be non-null, as it is iterated here without a check.
        for (EmployeeRoleListBean roleBean : roles){
            //当前默认选中的
            if("Y".equals(roleBean.aliveFlag)){
                checkMap.put(roleBean.roleId, true);
            }
        }
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_staff_permision, null);
        roles_view = (RecyclerView) view.findViewById(R.id.roles_view);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);

        GridLayoutManager gl = new GridLayoutManager(mContext, 2);
        roles_view.setLayoutManager(gl);
        // Only the exact string "1" counts as admin; the flag is handed to the adapter.
        boolean admin = "1".equals(employeeBean.adminFlag);
        adapter = new AuthorizeRolesAdapter(mContext, admin);
        adapter.bindToRecyclerView(roles_view);
        return view;
    }

    private AuthorizeRolesAdapter adapter;
    @Override
    public void setUiBeforShow() {
        //刷新适配器
        setAdapter();

        tv_cancel.setOnClickListener(v -> {
            if(mOnClickListener != null){
                mOnClickListener.onClick(v);
            }
            dismiss();
        });

        tv_ok.setOnClickListener(v -> {
            List<Long> roleIds = new ArrayList<>();
            for(Long key : checkMap.keySet()){
                // Every stored value comes from an autoboxed boolean, so unboxing here cannot meet
                // null.
                boolean check = checkMap.get(key);
                if(check){
                    // Example: roles 3 and 7 are seeded, then the user unchecks 7 and checks 9.
                    // The map holds 3=true, 7=false, 9=true, and roleIds gets 3 and 9 in HashMap
                    // order.
                    roleIds.add(key);
                }
            }
            // An empty selection is refused locally, so no request is sent without a role.
            if(roleIds.isEmpty()){
                ToastUtils.show(getContext(), "至少选择一个员工角色");
                return;
            }
            //确认授权
            changeRoles(v, roleIds);
        });
    }

    private void setAdapter() {
        List<EmployeeRoleListBean> roleList = new ArrayList<>();
        // The adapter receives a copy, so changes it makes to its data leave roles untouched.
        roleList.addAll(roles);

        adapter.setNewData(roleList);
        adapter.setCheckChangeListener(new AuthorizeRolesAdapter.CheckChangeListener() {
            @Override
            public void checkChange(long roleId, boolean check) {
                checkMap.put(roleId, check);
            }
        });
    }

    /**
     * 确认授权
     */
    private void changeRoles(View view, List<Long> roleIds) {
        String url = OnlineService.getEmployeeAuthorizeUrl();

        JSONObject object = new JSONObject();
        // Long.valueOf makes the JSON carry empId as a number.
        object.put("empId", Long.valueOf(employeeBean.empId));
        object.put("roleIds", roleIds);

        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String s) {
                ToastUtils.show(getContext(), s);
            }

            @Override
            public void onWhSuccess(Call call, String s) {
                ToastUtils.show(mContext, "授权成功");
                // The listener gets the confirm view only after the server accepts, and it runs
                // before dismiss.
                if(mOnClickListener != null){
                    mOnClickListener.onClick(view);
                }
                dismiss();
            }
        });
    }


}
