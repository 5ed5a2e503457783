/*
 * Shows one checkbox per role, labelled with the role name and checked when aliveFlag is "Y". When
 * the adapter is built with adminDisable true, the BUYER_ADMIN role's box is disabled. Each toggle
 * is reported to the registered CheckChangeListener with that row's roleId and the new checked
 * state.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.widget.CompoundButton;

import com.garvitor.R;
import com.garvitor.bean.EmployeeRoleListBean;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class AuthorizeRolesAdapter  extends
        BaseQuickAdapter<EmployeeRoleListBean,BaseViewHolder> {
    private Context mContext;
    private int type;

    private boolean adminDisable;

    public AuthorizeRolesAdapter(Context context,boolean adminDisable) {
        super(R.layout.item_roles_checkbox);
        mContext = context;
        this.adminDisable = adminDisable;
    }

    /**
     * Optional; when it is null, toggles are simply not reported.
     */
    private AuthorizeRolesAdapter.CheckChangeListener checkChangeListener;
    public void setCheckChangeListener(AuthorizeRolesAdapter.CheckChangeListener changeListener){
        checkChangeListener = changeListener;
    }
    @Override
    protected void convert(BaseViewHolder helper, EmployeeRoleListBean item) {

        helper.setText(R.id.check_roles,item.roleName);
        // With the previous row's listener still attached, the setChecked calls below would report
        // a change for the old row's roleId on a recycled view.
        helper.setOnCheckedChangeListener(R.id.check_roles, null);

        /** adminDisable 为真时禁用管理员角色的勾选框 */
        if (adminDisable && "BUYER_ADMIN".equals(item.roleCode)) {
            // This branch never sets the checked state, so the disabled box keeps whatever state
            // the view already had.
            helper.setEnabled(R.id.check_roles, false);
        } else {
            helper.setEnabled(R.id.check_roles, true);
            // Any other aliveFlag value, including null, leaves the box unchecked, since
            // "Y".equals(null) is false.
            if (("Y").equals(item.aliveFlag)) {
                helper.setChecked(R.id.check_roles, true);
            } else {
                helper.setChecked(R.id.check_roles,false);
            }
        }

        // The listener is replaced on every bind, so it always reports this row's roleId. The old
        // listener is cleared before the checked state is set above.
        helper.setOnCheckedChangeListener(R.id.check_roles, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(checkChangeListener!=null)
                    checkChangeListener.checkChange(item.roleId,isChecked);
            }
        });


    }
    /**
     * 每个角色被选中时的监听
     */
    public interface CheckChangeListener{
        /**
         * Receives the roleId of the toggled row and its new checked state.
         */
        void checkChange(long roleId ,boolean isChecked);
    }
}
