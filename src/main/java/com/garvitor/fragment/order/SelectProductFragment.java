/*
 * Lists the products passed in by the caller and returns the tapped one through EventBus. The
 * product list comes from the serializable "content" extra and the current product id from the
 * "id" extra, and both go to the adapter; nothing is fetched over the network. One tap both posts
 * the item and closes the screen.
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
import com.garvitor.fragment.order.adapter.SelectProductAdapter;
import com.garvitor.message.WHEventWithData;
import com.garvitor.widgets.MyListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SelectProductFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private MyListView select_list;

    //产品列表
    private ArrayList<DeliverApplyDetailBean.SkuItem> skuList;
    private String skuId;
    private SelectProductAdapter adapter;

    public static SelectProductFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectProductFragment tabContentFragment = new SelectProductFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_base, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> {
            finish();
        });
        mTitleView = view.findViewById(R.id.title);
        select_list = view.findViewById(R.id.select_list);
        mTitleView.setText("选择产品");
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // The extra is cast unchecked to an ArrayList of SkuItem, so the caller must store exactly
        // that type under "content".
        skuList =
                (ArrayList<DeliverApplyDetailBean.SkuItem>) getRequest().getSerializableExtra(
                        "content");
        skuId = getRequest().getStringExtra("id");
        setAdapter();

    }

    private void setAdapter() {
        adapter = new SelectProductAdapter(getContext(), skuList, skuId);
        select_list.setAdapter(adapter);
        select_list.setOnItemClickListener((adapterView, view, i, l) -> {
            // The item is taken from skuList by the tapped position, which relies on the adapter
            // showing skuList in the same order.
            DeliverApplyDetailBean.SkuItem item = skuList.get(i);
            EventBus.getDefault()
                    .post(new WHEventWithData(WHEventWithData.SELECT_PRODUCT_BACK, item));
            // Closing right after posting means only one product can be chosen per visit.
            finish();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverts the dark status-bar text set in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
