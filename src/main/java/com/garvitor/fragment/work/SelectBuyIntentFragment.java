/*
 * Lets the user choose the products a company intends to buy, grouped in tabs, and works in one of
 * two modes. In registration mode, the "content" extra holds the JSON built by earlier steps; on
 * confirm the selection is merged into it and passed on to EnterpriseQualificationFragment. In
 * edit mode, a CompanyInfo.Results extra preloads the selection; on save the object is updated and
 * posted as COMPANY_MODIFY. Categories are fetched first and product names second, with names
 * grouped under each second-level category, and one BuyIntentFragment tab is built per top-level
 * category. selectData is the shared selection, kept in step with the tabs through EventBus events
 * and shown as a row of tappable chips.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.CompanyInfo;
import com.garvitor.bean.ProductCateDetail;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.JsonUtils;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class SelectBuyIntentFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_CONTENT_RESULT = "content_result";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * tabIndicators and tabFragments are parallel lists, matched by index. Both are set in
     * initContent and stay null until the product names have loaded.
     */
    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    /**
     * Holds the current selection. It is preloaded in edit mode, changed by tab events and chip
     * taps, and read when the user submits.
     */
    private List<ProductCateDetail.ThiCate> selectData;
    private ContentPagerAdapter contentAdapter;
    private List<ProductCateDetail> mProductCateDetailList;

    private ImageView mBackView;
    private TextView mTitleView;
    private FlowLayout mSelectList;
    private EditText mContactor;
    private View mCancelBtn;
    private TextView mOkBtn;

    /**
     * The registration data gathered so far. It stays null in edit mode.
     */
    private JSONObject mSubmitJson;
    /**
     * Non-null only in edit mode, and addCompanyInfo branches on it.
     */
    private CompanyInfo.Results mDetailInfo; // 公司注册详情

    public static SelectBuyIntentFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectBuyIntentFragment tabContentFragment = new SelectBuyIntentFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_buy_intent, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectData = new ArrayList<>();
        mProductCateDetailList = new ArrayList<>();
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener((v) -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        mSelectList = (FlowLayout) view.findViewById(R.id.select_list);
        mContactor = (EditText) view.findViewById(R.id.contactor);
        mTitleView.setText("选择购买意向");
        mOkBtn = (TextView) view.findViewById(R.id.tv_ok);
        mOkBtn.setOnClickListener((v) -> addCompanyInfo());
        mCancelBtn = view.findViewById(R.id.tv_cancel);
        mCancelBtn.setOnClickListener((v) -> finish());

        // A non-empty content string selects registration mode. Otherwise the assignment inside
        // the condition sets mDetailInfo, and a non-null result selects edit mode. If neither
        // extra is present, both fields stay null.
        if (!TextUtils.isEmpty(getRequest().getStringExtra(EXTRA_CONTENT))) {
            String content = getRequest().getStringExtra(EXTRA_CONTENT);
            mSubmitJson = JSON.parseObject(content);
        } else if ((mDetailInfo = (CompanyInfo.Results) getRequest()
                .getSerializableExtra(EXTRA_CONTENT_RESULT)) != null) {
            mCancelBtn.setVisibility(View.GONE);
            mOkBtn.setText("保存");
            List<CompanyInfo.BizRelationIntentionSoList> list = mDetailInfo.bizRelationIntentionSoList;
            List<ProductCateDetail.ThiCate> thiCateList = new ArrayList<>();
            // Each stored intention becomes a preselected ThiCate that keeps its cusRelationId,
            // which addCompanyInfo copies back on save.
            for (CompanyInfo.BizRelationIntentionSoList soList : list) {
                ProductCateDetail.ThiCate thiCate = new ProductCateDetail.ThiCate();
                thiCate.productNameName = soList.prodnameName;
                thiCate.isSelect = true;
                thiCate.productNameId = soList.prodnameId;
                thiCate.cusRelationId = soList.cusRelationId;
                thiCateList.add(thiCate);
            }
            selectData.clear();
            selectData.addAll(thiCateList);
            mContactor.setText(TextUtils.isEmpty(mDetailInfo.recPerson) ? "" : mDetailInfo.recPerson);
        }
        // Chips for any preloaded items are drawn at once, before the network chain started on the
        // next line completes.
        setSelectFlow();
        loadProductCateData();
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    // 一级品类
    private void loadProductCateData() {
        OkHttpUtils.getOkhttpRequest(OnlineService.getProductCateUrl(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // Only a successful category response starts the product-name request. If either
                // request fails, no tabs are built.
                mProductCateDetailList = JSON.parseArray(data, ProductCateDetail.class);
                loadProductNameData();
            }
        });
    }

    private void loadProductNameData() {
        OkHttpUtils.getOkhttpRequest(OnlineService.getProductNameUrl(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                List<ProductCateDetail.ThiCate> productInfoList = JSON.parseArray(data,
                        ProductCateDetail.ThiCate.class);
                if (productInfoList != null) {
                    // Groups products by groupId. For example, products with groupIds "7", "7" and
                    // "9" produce two lists, of two items and one item.
                    Map<String, List<ProductCateDetail.ThiCate>> map = new HashMap<>();
                    for (ProductCateDetail.ThiCate product : productInfoList) {
                        List<ProductCateDetail.ThiCate> list = map.get(product.groupId);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(product);
                        map.put(product.groupId, list);
                    }
                    if (mProductCateDetailList != null) {
                        for (ProductCateDetail bean : mProductCateDetailList) {
                            if (bean.secCate != null) {
                                for (ProductCateDetail.SecCate secCate : bean.secCate) {
                                    List<ProductCateDetail.ThiCate> productList =
                                            map.get("" + secCate.shopTypeId);
                                    if (productList == null) {
                                        productList = new ArrayList<>();
                                    }
                                    secCate.productList = productList;
                                }
                            }
                        }

                    }
                }
                // initContent must run first, because it creates tabIndicators and sets the pager
                // adapter that initTab relies on.
                initContent();
                initTab();

                // Each preselected item is posted as SELECT_PRODUCT_ITEM_ADD only after the tab
                // fragments have been created.
                for (ProductCateDetail.ThiCate thiCate : selectData) {
                    EventBus.getDefault()
                            .post(new WHEventWithData(WHEventWithData.SELECT_PRODUCT_ITEM_ADD, thiCate));
                }
            }
        });
    }

    private void initTab() {
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
        // The limit equals the tab count, so every page stays alive while the user switches tabs.
        // ViewPager raises any value below 1 to 1.
        mViewPager.setOffscreenPageLimit(tabIndicators.size());
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();
        // Creates one tab title per top-level category, at the same index as its fragment in
        // tabFragments.
        for (int i = 0; i < mProductCateDetailList.size(); i++) {
            tabIndicators.add(mProductCateDetailList.get(i).shopTypeName);
        }

        tabFragments = new ArrayList<>();
        for (int i = 0; i < tabIndicators.size(); i++) {
            tabFragments.add(BuyIntentFragment.newInstance(mProductCateDetailList.get(i)));
        }

        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(contentAdapter);
    }

    private void setSelectFlow() {
        // Clears and rebuilds every chip from selectData on each change.
        mSelectList.removeAllViews();
        for (ProductCateDetail.ThiCate thiCate : selectData) {
            View view = getSelectFlowView(thiCate);
            // A chip tap first posts SELECT_PRODUCT_ITEM_CLEAR_RETURN for the item, then removes
            // it locally and redraws the chips.
            view.setOnClickListener((v) -> {
                EventBus.getDefault()
                        .post(new WHEventWithData(WHEventWithData.SELECT_PRODUCT_ITEM_CLEAR_RETURN,
                                thiCate));
                selectData.remove(thiCate);
                setSelectFlow();
            });
            mSelectList.addView(view);
        }

    }

    private View getSelectFlowView(ProductCateDetail.ThiCate thiCate) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_select_product, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(thiCate.productNameName);
        return view;
    }

    @Override
    public void onMessageEvent(WHEventWithData event) {
        super.onMessageEvent(event);
        // Every WHEventWithData arrives here; data that is not a ThiCate is read as null.
        ProductCateDetail.ThiCate thiCate = event.getData() instanceof ProductCateDetail.ThiCate
                ? (ProductCateDetail.ThiCate) event.getData() : null;
        // SELECT_PRODUCT_ITEM appends the item, SELECT_PRODUCT_ITEM_CLEAR removes it, and each
        // redraws the chips. All other statuses are ignored here.
        if (event.getStatus() == WHEventWithData.SELECT_PRODUCT_ITEM) {
            selectData.add(thiCate);
            setSelectFlow();
        } else if (event.getStatus() == WHEventWithData.SELECT_PRODUCT_ITEM_CLEAR) {
            selectData.remove(thiCate);
            setSelectFlow();
        }
    }

    private void addCompanyInfo() {
        // An empty selection blocks submission in both modes.
        if (selectData.isEmpty()) {
            ToastUtils.show(getActivity(), "产品不能为空");
            return;
        }

        // Two outputs are built from the same selection: jsonArray for registration mode and list
        // for edit mode.
        JSONArray jsonArray = new JSONArray();
        List<CompanyInfo.BizRelationIntentionSoList> list = new ArrayList<>();
        for (ProductCateDetail.ThiCate cate : selectData) {
            JSONObject object = new JSONObject();
            object.put("prodnameId", cate.productNameId);
            object.put("prodnameName", cate.productNameName);
            object.put("isYelo", cate.isYelo);
            jsonArray.add(object);
            CompanyInfo.BizRelationIntentionSoList item =
                    new CompanyInfo.BizRelationIntentionSoList();
            // A nonzero cusRelationId is copied across; otherwise the item keeps 0.
            item.cusRelationId = 0;
            if (cate.cusRelationId != 0) {
                item.cusRelationId = cate.cusRelationId;
            }
            item.prodnameId = cate.productNameId;
            item.prodnameName = cate.productNameName;
            list.add(item);

        }
        JSONObject object = new JSONObject();
        // The array is stored as JSON text, not as a nested array, under "productIdList".
        object.put("productIdList", jsonArray.toJSONString());
        object.put("recPerson", mContactor.getText().toString());
        if (mDetailInfo == null) {
            // In registration mode, the new fields are merged into mSubmitJson by
            // JsonUtils.combineJson, and the result goes to the next step as its "content" extra.
            mSubmitJson = JsonUtils.combineJson(mSubmitJson, object);
            Request request = new Request(EnterpriseQualificationFragment.class);
            request.putExtra(EXTRA_CONTENT, mSubmitJson.toJSONString());
            startFragment(request);
            LogUtils.d("qifa", "第三步 ： " + mSubmitJson.toJSONString());
        } else {
            // In edit mode, the passed-in object is changed in place and posted as COMPANY_MODIFY,
            // and the screen closes without sending a request.
            mDetailInfo.bizRelationIntentionSoList = list;
            mDetailInfo.recPerson = mContactor.getText().toString();

            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.COMPANY_MODIFY, mDetailInfo));
            finish();
        }
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        super.onMessageEvent(event);
        // Closes this step when the registration flow reports that it has finished.
        if (event.getStatus() == WHEvent.COMPANY_REGISTER_FINISH_REFRESH) {
            finish();
        }
    }

    /**
     * Serves pages from tabFragments and titles from tabIndicators. initContent creates the
     * adapter only after both lists are filled.
     */
    private class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }
}
