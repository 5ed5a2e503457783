/*
 * Shows a tappable list of warehouse items and returns the tapped one to whoever listens on
 * EventBus. onViewCreated reads the warehouse list from the request extra "content" and a selected
 * id from the extra "id", then hands both to SelectWareHouseAdapter, which builds the rows. A tap
 * posts a SELECT_WAREHOUSE_BACK event carrying that item and closes the page. The status bar gets
 * dark icons while the view exists and is switched back when the view is destroyed.
 */
package com.garvitor.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.DeliverApplyDetailBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.order.adapter.SelectWareHouseAdapter;
import com.garvitor.message.WHEventWithData;
import com.garvitor.widgets.MyListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SelectWareHouseFragment extends BaseFragment {
    /**
     * The same key names the string argument stored by newInstance and the serializable warehouse
     * list read from getRequest().
     */
    private final static String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    private ArrayList<DeliverApplyDetailBean.WarehouseItem> wareList;
    private SelectWareHouseAdapter adapter;

    private MyListView select_list;
    private String wareId;

    public static SelectWareHouseFragment newInstance(String content){
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectWareHouseFragment tabContentFragment = new SelectWareHouseFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_base,null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        select_list = view.findViewById(R.id.select_list);
        mTitleView.setText("选择仓库");

        ImmersionBar.with(this).statusBarDarkFont(true).init();

        // The click handler indexes this same list by row position, so it must be the list the
        // adapter was built from.
        wareList = (ArrayList<DeliverApplyDetailBean.WarehouseItem>) getRequest().getSerializableExtra(EXTRA_CONTENT);
        wareId = getRequest().getStringExtra("id");
        setAdapter();
    }

    private void setAdapter(){
        // wareId goes to the adapter along with the list; the adapter decides how to use it when
        // drawing rows.
        adapter = new SelectWareHouseAdapter(getContext(),wareList,wareId);
        select_list.setAdapter(adapter);

        select_list.setOnItemClickListener((parent, view, position, id) -> {
            // Row position maps straight into wareList because the adapter was built on this exact
            // list.
            DeliverApplyDetailBean.WarehouseItem item = wareList.get(position);
            // The event is posted before finish(), so the listener gets the item while this page
            // is still closing.
            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_WAREHOUSE_BACK,item));
            finish();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status-bar font set in onViewCreated, so the screen shown next starts
        // with light status-bar icons.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
