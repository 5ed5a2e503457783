/*
 * Shows a role picker for adding an existing employee, then sends the add or invite request.
 * onCreateView inflates the layout and binds AuthorizeRolesAdapter to a two-column grid.
 * setUiBeforShow then sets the heading by type, fills the adapter and wires the buttons. Each
 * checkbox change the adapter reports is stored in checkMap, and confirm reads that map to collect
 * the checked role ids. Type 1 posts to the other-account endpoint and any other type to the
 * account endpoint. On success the caller's listener gets the confirm view and the dialog closes;
 * on failure only the server message is shown and the dialog stays open.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class InviteNewStaffPermisionDialog extends BaseDialog<InviteNewStaffPermisionDialog> {

    private Context mContext;

    /**
     * Caller's listener. It gets the cancel view, or the confirm view after a successful request,
     * so it can tell which one happened by the view id.
     */
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    private TextView title, tv_cancel, tv_ok;

    private RecyclerView roles_view;

    private AuthorizeRolesAdapter adapter;

    private EmployeeListBean bean;
    private List<EmployeeRoleListBean> roles;
    /**
     * Maps a role id to the last checked state the adapter reported. Unchecking stores false
     * instead of removing the key, so the confirm loop must test the value, not just the key.
     */
    private Map<Long, Boolean> checkMap;

    /**
     * 1 selects the other-company heading and endpoint; any other value selects the
     * current-company ones.
     */
    private int type;

    public InviteNewStaffPermisionDialog(Context context, EmployeeListBean bean, List<EmployeeRoleListBean> roles, int type) {
        super(context);
        mContext = context;

        this.type = type;
        this.bean = bean;
        this.roles = roles;
        checkMap = new HashMap<>();

    }


    @Override
    public View onCreateView() {
        // The dialog cannot be cancelled, so back presses and outside touches do nothing and only
        // the buttons' dismiss calls close it.
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_invite_new_staff_permision, null);


        title = inflate.findViewById(R.id.title);
        roles_view = inflate.findViewById(R.id.roles_view);
        tv_cancel = inflate.findViewById(R.id.tv_cancel);
        tv_ok = inflate.findViewById(R.id.tv_ok);

        GridLayoutManager gl = new GridLayoutManager(mContext, 2);
        roles_view.setLayoutManager(gl);
        adapter = new AuthorizeRolesAdapter(mContext, false);
        adapter.bindToRecyclerView(roles_view);

        return inflate;
    }


    @Override
    public void setUiBeforShow() {

        if (type == 1) {
            title.setText("该员工已存在于其他公司中，请为其分配权限后发出加入邀请");
        } else {
            title.setText("该员工存在于当前登录人管理的公司内，请为其分配权限后直接邀请");
        }


        // Loads the roles and registers the check listener before any button can be pressed, so
        // checkMap is being filled by the time confirm reads it.
        setAdapter();
        tv_cancel.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });

        tv_ok.setOnClickListener(v -> {

            // Only ids whose last state is true are kept: checking role 5 and then unchecking it
            // leaves {5=false}, so 5 is not sent.
            List<Long> idList = new ArrayList<>();

            for (Iterator<Long> l = checkMap.keySet().iterator(); l.hasNext(); ) {
                Long key = l.next();
                boolean isCheck = checkMap.get(key);
                if (isCheck) {
                    idList.add(key);
                }
            }

            // An empty selection shows a toast and returns without dismissing, so the user can
            // still pick a role.
            if (idList.isEmpty()) {
                ToastUtils.show(getContext(), "至少选择一个员工角色");
                return;
            }

            if (type == 1) {//邀请其它公司的
                addOtherAccountEmployee(v, idList);
            } else {
                addAccountEmployee(v, idList);
            }

        });


    }


    /**
     * Builds a new list of all roles except BUYER_ADMIN, so that role is never offered and the
     * passed-in list is left unchanged. Roles the user never toggles have no entry in checkMap, so
     * they count as unchecked.
     */
    private void setAdapter() {

        List<EmployeeRoleListBean> list = new ArrayList<>();

        for (EmployeeRoleListBean bean : roles) {
            if (!"BUYER_ADMIN".equals(bean.roleCode)) {
                list.add(bean);
            }
        }

        adapter.setNewData(list);
        adapter.setCheckChangeListener(new AuthorizeRolesAdapter.CheckChangeListener() {
            @Override
            public void checkChange(long id, boolean isChecked) {
                checkMap.put(id, isChecked);
            }
        });
    }


    /**
     * Same-company path: sends the employee's id, name, mobile and nickname along with the chosen
     * role ids as a JSON body.
     */
    private void addAccountEmployee(View v, List<Long> idList) {
        String addAccountEmployeeUrl = OnlineService.getAddAccountEmployeeUrl();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("empId", bean.empId);
        jsonObject.put("empName", bean.empName);
        jsonObject.put("mobile", bean.mobile);
        jsonObject.put("nickName", bean.nickName);
        jsonObject.put("roleIds", idList);

        OkHttpUtils.postOkhttpRequest(addAccountEmployeeUrl, jsonObject.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(mContext, msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(mContext, "员工已添加");
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    /**
     * Other-company path: the body carries only the employee id, mobile and role ids.
     */
    private void addOtherAccountEmployee(View v, List<Long> idList) {
        String addOtherAccountEmployeeUrl = OnlineService.getAddOtherAccountEmployeeUrl();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("empId", bean.empId);
        jsonObject.put("mobile", bean.mobile);
        jsonObject.put("roleIds", idList);

        OkHttpUtils.postOkhttpRequest(addOtherAccountEmployeeUrl, jsonObject.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // A failure leaves the dialog open with the selection kept, so confirm can be
                // pressed again.
                ToastUtils.show(mContext, msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(mContext, "邀请已发送");
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

}
