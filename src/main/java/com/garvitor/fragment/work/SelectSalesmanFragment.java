/*
 * Shows a list of salesmen handed in by the caller and returns the one the user taps.
 * onViewCreated reads the list and the current selection from the request extras "content" and
 * "select", and setAdapter binds both to the list view. A tap posts the chosen item on the
 * EventBus with SELECT_SALESMAN_BACK and closes the page. Dark status-bar icons are set while the
 * view exists and switched back to light in onDestroyView.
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
import com.garvitor.bean.RefundApplyBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.SelectSalesmanAdapter;
import com.garvitor.message.WHEventWithData;
import com.garvitor.widgets.MyListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * @description:选择业务员
 */
public class SelectSalesmanFragment extends BaseFragment {

    private TextView mTitleView;
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;

    private MyListView select_list;
    private SelectSalesmanAdapter adapter;
    /**
     * Id of the salesman already chosen, passed to the adapter; it stays 0 when the request has no
     * "select" extra.
     */
    private long selectId=0;
    private ArrayList<RefundApplyBean.SalesmenInfo> list;
    public SelectSalesmanFragment() {
    }

    /**
     * Stores content in the fragment arguments under the "content" key; the list shown on the page
     * comes from the request extras read in onViewCreated.
     */
    public static SelectSalesmanFragment newInstance(String content) {
        final Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);

        final SelectSalesmanFragment tabContentFragment = new SelectSalesmanFragment();
        tabContentFragment.setArguments(arguments);

        return tabContentFragment;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_select_base, null);
        return contentView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        selectId=getRequest().getLongExtra("select",0);
        // Unchecked cast: the caller must put an ArrayList of SalesmenInfo under "content". If the
        // extra is absent this is null, and the adapter receives it as is.
        list= (ArrayList<RefundApplyBean.SalesmenInfo>) getRequest().getSerializableExtra("content");
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        select_list = (MyListView) view.findViewById(R.id.select_list);
        mTitleView.setText("选择业务员");
        setAdapter();
    }

    private void setAdapter(){
        adapter=new SelectSalesmanAdapter(getContext(),list,selectId);
        select_list.setAdapter(adapter);
        // The item comes from the adapter at the tapped position. The page closes right after
        // posting, so whoever listens for SELECT_SALESMAN_BACK gets the result without the page
        // waiting for a reply.
        select_list.setOnItemClickListener((parent, view, position, id) -> {
            RefundApplyBean.SalesmenInfo bean = (RefundApplyBean.SalesmenInfo) adapter.getItem(position);
            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_SALESMAN_BACK, bean));
            finish();
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
            // Undoes the dark status-bar font set in onViewCreated.
            ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .init();

    }
}
