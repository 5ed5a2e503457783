/*
 * Lets the user pick one or more employee roles from a list passed in by the caller, and sends the
 * selection back through EventBus. Taps on rows flip roles in and out of selectList by roleId and
 * hand the updated list to the adapter. The OK button sends the list and closes, but only if at
 * least one role is selected.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.EmployeeRoleListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.SelectRolesAdapter;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.ToastUtils;
import com.garvitor.widgets.MyListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SelectRolesFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private MyListView select_list;
    private TextView tv_ok;
    private View bottom_control;

    /**
     * All roles shown, from the "content" extra.
     */
    private ArrayList<EmployeeRoleListBean> list;
    private SelectRolesAdapter adapter;
    /**
     * Current picks, from the "select" extra. It may start as null, and setSelectRoles then
     * creates it on the first tap.
     */
    private ArrayList<EmployeeRoleListBean> selectList;

    public static SelectRolesFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectRolesFragment tabContentFragment = new SelectRolesFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_base, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        // Both extras are cast to ArrayList without a check, so the caller must put ArrayLists of
        // EmployeeRoleListBean under these keys.
        selectList = (ArrayList<EmployeeRoleListBean>) getRequest().getSerializableExtra("select");
        list = (ArrayList<EmployeeRoleListBean>) getRequest().getSerializableExtra("content");
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        select_list = view.findViewById(R.id.select_list);
        bottom_control = view.findViewById(R.id.bottom_control);
        tv_ok = view.findViewById(R.id.tv_ok);
        // Shown here because this screen needs the OK button in the shared base layout.
        bottom_control.setVisibility(View.VISIBLE);
        mTitleView.setText("选择角色权限");
        setAdapter();
        tv_ok.setOnClickListener(view1 -> {
            // An empty or null selection stays on screen and shows a toast instead of sending the
            // event.
            if (selectList != null && !selectList.isEmpty()) {
                EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_ROLES_BACK, selectList));
                finish();
            } else {
                ToastUtils.show(getContext(), "至少选择一个员工角色");
            }
        });
    }

    private void setAdapter() {
        adapter = new SelectRolesAdapter(getContext(), list, selectList);
        select_list.setAdapter(adapter);
        // A tap only changes the selection; nothing is sent until OK is pressed.
        select_list.setOnItemClickListener((parent, view, position, id) -> {
            EmployeeRoleListBean item = (EmployeeRoleListBean) adapter.getItem(position);
            setSelectRoles(item);
        });
    }

    /**
     * Toggles the role in the selection, matched by roleId.
     *
     * @param item
     */
    private void setSelectRoles(EmployeeRoleListBean item) {
        // With [role 1, role 2] selected, tapping role 1 leaves [role 2], and tapping it again
        // gives [role 2, role 1]. The break after remove is needed because changing a list in the
        // middle of a for-each over it would throw ConcurrentModificationException on the next
        // step.
        if (selectList != null) {
            boolean exist = false;
            for (EmployeeRoleListBean bean : selectList) {
                if (item.roleId == bean.roleId) {
                    exist = true;
                    selectList.remove(bean);
                    break;
                }
            }
            if (!exist) {
                // New roles go at the end, so the order of the list is the order of the taps.
                selectList.add(item);
            }
        } else {
            selectList = new ArrayList<>();
            selectList.add(item);
        }
        // Called on every path so the adapter always sees the current list, including the one just
        // created.
        adapter.setSelectList(selectList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns off the dark status-bar font that onViewCreated turned on.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

}
