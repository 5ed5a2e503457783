/*
 * Shows one product category as two linked lists: a horizontal row of second-level categories
 * (SecCate) and a vertical list of the selected category's products (ThiCate). The category
 * arrives as a Serializable argument that newInstance sets and onViewCreated reads. Tapping a
 * category selects it alone and fills or clears the lower list. Tapping a product toggles it and
 * announces the change over EventBus. Incoming SELECT_PRODUCT_ITEM_CLEAR_RETURN or
 * SELECT_PRODUCT_ITEM_ADD events set the matching product's flag, keeping these lists in step with
 * selections changed elsewhere.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvitor.R;
import com.garvitor.bean.ProductCateDetail;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.BuyIntentDetailAdapter;
import com.garvitor.fragment.work.adapter.BuyIntentTypeAdapter;
import com.garvitor.message.WHEventWithData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BuyIntentFragment extends BaseFragment {

    private RecyclerView mTopList, mBottomList;
    private BuyIntentTypeAdapter mTopAdapter;

    private BuyIntentDetailAdapter mBottomAdapter;

    private static final String EXTRA_CONTENT = "content";

    private ProductCateDetail mProductCateDetail;

    /**
     * Create instances through this factory so the argument bundle exists, since onViewCreated
     * calls getArguments() without a null check.
     */
    public static BuyIntentFragment newInstance(ProductCateDetail content) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_CONTENT, content);
        BuyIntentFragment tabContentFragment = new BuyIntentFragment();
        tabContentFragment.setArguments(bundle);

        return tabContentFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_buy_intent_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProductCateDetail = (ProductCateDetail) getArguments().getSerializable(EXTRA_CONTENT);
        mTopList = view.findViewById(R.id.top_list);
        mBottomList = view.findViewById(R.id.bottom_list);

        mTopAdapter = new BuyIntentTypeAdapter(getActivity());
        mBottomAdapter = new BuyIntentDetailAdapter(getActivity());

        // The first category starts selected and its products are shown. With no categories both
        // lists stay empty.
        if (mProductCateDetail != null && mProductCateDetail.secCate != null && !mProductCateDetail.secCate.isEmpty()) {
            mProductCateDetail.secCate.get(0).isSelect = true;
            mBottomAdapter.setNewData(mProductCateDetail.secCate.get(0).productList);
            mTopAdapter.addData(mProductCateDetail.secCate);
        }

        mTopAdapter.setOnItemClickListener((adapter, view1, position) -> {
            ProductCateDetail.SecCate secCate = mTopAdapter.getItem(position);
            // Tapping the selected category again deselects it and empties the lower list. The
            // copied list holds the same ThiCate objects, so product toggles still change the
            // category data that onMessageEvent searches.
            secCate.isSelect = !secCate.isSelect;
            //上面点击的，下面也对应显示
            List<ProductCateDetail.ThiCate> thiCateList = new ArrayList<>();
            thiCateList.addAll(secCate.productList);
            if (secCate.isSelect) {
                mBottomAdapter.setNewData(thiCateList);
            } else {
                mBottomAdapter.clearData();
            }

            // Clears isSelect on every category whose shopTypeCode differs from the tapped one, so
            // only the tapped category can stay selected, then redraws the row.
            setTopListSelect(secCate);
            mTopAdapter.notifyDataSetChanged();

        });
        mBottomAdapter.setOnItemClickListener((adapter, view12, position) -> {

            ProductCateDetail.ThiCate thiCate = mBottomAdapter.getItem(position);
            // When the item becomes selected it posts SELECT_PRODUCT_ITEM with the item. When it
            // is deselected it posts SELECT_PRODUCT_ITEM_CLEAR.
            thiCate.isSelect = !thiCate.isSelect;
            if (thiCate.isSelect) {
                EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_PRODUCT_ITEM, thiCate));//通知选中
            } else {
                EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_PRODUCT_ITEM_CLEAR, thiCate));//通知清除
            }

            //刷新
            mBottomAdapter.notifyDataSetChanged();
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The category row scrolls horizontally with transparent spacers. The product list below
        // scrolls vertically with thin dividers.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mTopList.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);//添加分割线
        decoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_4));
        mTopList.addItemDecoration(decoration);

        mTopAdapter.bindToRecyclerView(mTopList);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        mBottomList.setLayoutManager(layoutManager2);
        DividerItemDecoration decoration2 = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);//添加分割线
        decoration2.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_ededed_1));
        mBottomList.addItemDecoration(decoration2);
        mBottomAdapter.bindToRecyclerView(mBottomList);

    }

    private void setTopListSelect(ProductCateDetail.SecCate secCate) {
        List<ProductCateDetail.SecCate> secCateList = mTopAdapter.getData();
        for (ProductCateDetail.SecCate secCate1 : secCateList) {
            if (secCate1.shopTypeCode != secCate.shopTypeCode) {
                secCate1.isSelect = false;
            }
        }
    }

    /**
     * Matches by productNameId across every category, not only the one shown, and stops at the
     * first match. The lower list is redrawn even when the match lies in a category that is not
     * displayed. An event whose item matches nothing changes no flag.
     */
    @Override
    public void onMessageEvent(WHEventWithData event) {
        super.onMessageEvent(event);
        if (event.getStatus() == WHEventWithData.SELECT_PRODUCT_ITEM_CLEAR_RETURN) {
            ProductCateDetail.ThiCate setThiCate = (ProductCateDetail.ThiCate) event.getData();
            List<ProductCateDetail.SecCate> secCateList = mTopAdapter.getData();
            for (int i = 0; i < secCateList.size(); i++) {
                List<ProductCateDetail.ThiCate> thiCateList = secCateList.get(i).productList;
                for (ProductCateDetail.ThiCate thiCate : thiCateList) {
                    if (TextUtils.equals(setThiCate.productNameId, thiCate.productNameId)) {
                        thiCate.isSelect = false;
                        mBottomAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

        } else if (event.getStatus() == WHEventWithData.SELECT_PRODUCT_ITEM_ADD) {
            ProductCateDetail.ThiCate setThiCate = (ProductCateDetail.ThiCate) event.getData();
            List<ProductCateDetail.SecCate> secCateList = mTopAdapter.getData();
            for (int i = 0; i < secCateList.size(); i++) {
                List<ProductCateDetail.ThiCate> thiCateList = secCateList.get(i).productList;
                for (ProductCateDetail.ThiCate thiCate : thiCateList) {
                    if (TextUtils.equals(setThiCate.productNameId, thiCate.productNameId)) {
                        thiCate.isSelect = true;
                        mBottomAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }
}
