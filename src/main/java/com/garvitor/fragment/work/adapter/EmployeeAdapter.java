/*
 * Binds employee records into rows of account details plus action buttons chosen by status. Every
 * action is hidden first. Status "10" then shows the normal badge, authorize, reset password,
 * change info, and disable when adminFlag is "0". Status "20" shows only enable, with both badges
 * hidden. Status "30" shows the error badge with a pending text, plus reject and pass. All seven
 * action views are registered for child clicks, and the screen tells them apart by view id.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;

import com.garvitor.R;
import com.garvitor.bean.EmployeeListBean;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class EmployeeAdapter extends BaseQuickAdapter<EmployeeListBean,BaseViewHolder> {

    private Context mContext;
    private int type;

    public EmployeeAdapter(Context context) {
        super(R.layout.item_staff_info);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, EmployeeListBean item) {

        // Only adapter position 0 shows the header view, so the header appears once, above the
        // first row.
        if (helper.getAdapterPosition() == 0) {
            helper.setGone(R.id.header_view, true);
        } else {
            helper.setGone(R.id.header_view, false);
        }
        helper.setText(R.id.member_num,item.loginName);
        helper.setText(R.id.account_name,item.nickName);
        helper.setText(R.id.user_name,item.empName);
        helper.setText(R.id.mobile,item.mobile);
        helper.setText(R.id.roles,item.roles);
        //先隐藏所有操作按钮
        helper.setGone(R.id.authorize, false);
        helper.setGone(R.id.reset_password, false);
        helper.setGone(R.id.change_info, false);
        helper.setGone(R.id.disable, false);
        helper.setGone(R.id.enable, false);
        helper.setGone(R.id.turn_down, false);
        helper.setGone(R.id.pass,false);
        // Any other status leaves every action hidden and does not touch the two status badges.
        if ("10".equals(item.status)) {
            helper.setGone(R.id.status_normal, true);
            helper.setGone(R.id.status_error, false);
            helper.setGone(R.id.authorize, true);
            helper.setGone(R.id.reset_password, true);
            helper.setGone(R.id.change_info, true);
            //adminFlag 为 "0" 时才展示禁用操作
            if ("0".equals(item.adminFlag)) {
                helper.setGone(R.id.disable, true);
            }
        } else if ("20".equals(item.status)) {
            helper.setGone(R.id.status_normal, false);
            helper.setGone(R.id.status_error, false);
            helper.setGone(R.id.enable, true);
        } else if("30".equals(item.status)){
            helper.setGone(R.id.status_normal, false);
            helper.setGone(R.id.status_error, true);
            helper.setText(R.id.status_error,"申请中");
            helper.setGone(R.id.turn_down, true);
            helper.setGone(R.id.pass, true);
        }

        // Gone views are registered as well; they receive no taps until a later bind makes them
        // visible.
        helper.addOnClickListener(R.id.authorize,R.id.reset_password,
                R.id.change_info,R.id.disable,
                R.id.enable, R.id.turn_down, R.id.pass);
    }
}
