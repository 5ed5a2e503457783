/*
 * Shows the trade tab: a paged product list filtered by a category choice and an optional
 * buyable-only switch, plus badges and shortcuts for cart, messages, service and recent purchases.
 * onViewCreated wires views and adapters, loads categories, then requests the first product page.
 * Each later change of category, filter, login state or refresh resets mCurrentPage to 1 and calls
 * getProductListData again. The category picker keeps two selections: the committed
 * secondCatePosition/thirdCatePosition that drive queries and the inline list, and the *Tmp pair
 * that the overlay dialog edits until a third-level item is chosen. mProductRequestSeq lets only
 * the newest product request update the list.
 */
package com.garvitor.fragment.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.activity.ServiceCenterActivity;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.CartListBean;
import com.garvitor.bean.CateBean;
import com.garvitor.bean.CateListBean;
import com.garvitor.bean.ProductListBean;
import com.garvitor.bean.RecentBuyListBean;
import com.garvitor.dialog.RecentBuyDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.MessagesFragment;
import com.garvitor.fragment.ProductSearchFragment;
import com.garvitor.fragment.trade.adapter.CateAdapter;
import com.garvitor.fragment.trade.adapter.CateSecondAdapter;
import com.garvitor.fragment.trade.adapter.CateThirdAdapter;
import com.garvitor.fragment.trade.adapter.ProductListAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.FeaturesUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TabTradeFragment extends BaseFragment {

    /**
     * Bundle key for this fragment's argument, and also the extra key that carries a product spuid
     * to TradeDetailFragment.
     */
    private static final String EXTRA_CONTENT = "content";
    /**
     * 商品搜索
     */
    private View mSearcherView;
    private TextView can_buy;//可购买筛选按钮
    /**
     * 商品分类
     */
    private TextView show_cate;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView secondCateRecyclerView, thirdCateRecyclerView, cateRecyclerView, productRecyclerView;
    private LinearLayout cate_dialog;

    private Animation inAnimation;

    /**
     * Flattened second-level groups shown by both cateAdapter and cateSecondAdapter. Index 0 is
     * the synthetic 全部 group built in getCateData, so real groups start at 1.
     */
    List<CateListBean.SecondCate> cateListData = new ArrayList<>();
    private CateAdapter cateAdapter;
    private CateSecondAdapter cateSecondAdapter;
    private CateThirdAdapter cateThirdAdapter;
    private ProductListAdapter productListAdapter;
    private LinearLayout cate_dialog_back;

    private ImageView service_center;
    private TextView msg_num;
    private TextView cart_num;
    private View message_center;
    private View cart_layout;
    private View mShoppingCar;
    private View mRecentBuy;

    private boolean isCateShow = false;//分类列表是否显示
    /**
     * Committed selection: an index into cateListData and an index into that group's thiCate, read
     * by getProductListData to build the query.
     */
    private int secondCatePosition = 0;//二级分类当前选中的位置
    private int thirdCatePosition = 0;//三级分类当前选中的位置
    /**
     * Dialog-only selection, changed while browsing the overlay and copied to the committed pair
     * only when a third-level item is picked; -1 for the third index means nothing is highlighted.
     */
    private int secondCatePositionTmp = 0;//二级分类选中的位置
    private int thirdCatePositionTmp = 0;//三级分类选中的位置

    /**
     * Next page to request; set to 1 before a fresh query and advanced to page + 1 after each
     * accepted response.
     */
    private int mCurrentPage = 1;
    private int mProductRequestSeq = 0;//最新一次商品请求的序号
    private String searchName = "";

    /**
     * When true, product pages are filtered client-side to items with a positive baseprice and
     * istender not 1; onViewCreated starts it equal to the login state.
     */
    private boolean canBuy = true;//可购买

    /**
     * Creates the fragment with content stored in its arguments under EXTRA_CONTENT.
     */
    public static TabTradeFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        TabTradeFragment tabContentFragment = new TabTradeFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_tab_trade, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearcherView = view.findViewById(R.id.search_layout);
        mSearcherView.setOnClickListener(v -> startFragment(ProductSearchFragment.class));

        swipeRefreshLayout = view.findViewById(R.id.refresh);
        service_center = view.findViewById(R.id.service_center);
        message_center = view.findViewById(R.id.message_center);
        msg_num = view.findViewById(R.id.msg_num);

        cart_num = view.findViewById(R.id.cart_num);
        show_cate = view.findViewById(R.id.show_cate);
        can_buy = view.findViewById(R.id.can_buy);
        service_center.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
        });
        // Toggles the category overlay: opening shows the backdrop and slides the panel down,
        // while closing goes through dismissCateDialog so an uncommitted dialog choice is
        // discarded.
        show_cate.setOnClickListener(v -> {
            if (isCateShow) {
                dismissCateDialog();
            } else {
                cate_dialog_back.setVisibility(View.VISIBLE);
                cate_dialog.startAnimation(inAnimation);
                isCateShow = true;
            }
        });
        // The buyable switch needs login; otherwise it flips canBuy, restyles the button and
        // reloads from page 1, where setNewData replaces the current rows.
        can_buy.setOnClickListener(v -> {
            if (!App.isLogin()) {
                FeaturesUtils.startLoginFragment(TabTradeFragment.this);
            } else {
                canBuy = !canBuy;
                setCanBuyButton();
                mCurrentPage = 1;
                getProductListData();
            }
        });

        cate_dialog_back = view.findViewById(R.id.cate_dialog_back);
        cate_dialog_back.setOnClickListener(v -> dismissCateDialog());
        cate_dialog = view.findViewById(R.id.cate_dialog);
        secondCateRecyclerView = view.findViewById(R.id.second_cate_list);
        thirdCateRecyclerView = view.findViewById(R.id.third_cate_list);
        cateRecyclerView = view.findViewById(R.id.cate_list);
        productRecyclerView = view.findViewById(R.id.product_list);
        LinearLayoutManager secondCateManager = new LinearLayoutManager(getContext());
        secondCateManager.setOrientation(RecyclerView.VERTICAL);
        LinearLayoutManager thirdCateManager = new LinearLayoutManager(getContext());
        thirdCateManager.setOrientation(RecyclerView.VERTICAL);
        LinearLayoutManager cateManager = new LinearLayoutManager(getContext());
        cateManager.setOrientation(RecyclerView.VERTICAL);
        LinearLayoutManager productManager = new LinearLayoutManager(getContext());
        cateManager.setOrientation(RecyclerView.VERTICAL);
        secondCateRecyclerView.setLayoutManager(secondCateManager);
        thirdCateRecyclerView.setLayoutManager(thirdCateManager);
        cateRecyclerView.setLayoutManager(cateManager);
        productRecyclerView.setLayoutManager(productManager);

        cart_layout = view.findViewById(R.id.cart_layout);
        mShoppingCar = view.findViewById(R.id.shopping_car);
        // Cart, messages and recent-buy shortcuts all send a logged-out user to the login screen
        // instead of their target.
        mShoppingCar.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(ShoppingCartFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(TabTradeFragment.this);
            }
        });
        message_center.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(MessagesFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(TabTradeFragment.this);
            }
        });
        mRecentBuy = view.findViewById(R.id.recent_buy);
        mRecentBuy.setOnClickListener(view1 -> {
            if (App.isLogin()) {
                getBuyHistory();
            } else {
                FeaturesUtils.startLoginFragment(TabTradeFragment.this);
            }
        });


        //分类的进场动画，从上至下进场
        inAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        // The panel starts one of its own heights above its place (Y from -1 to 0 relative to
        // itself) and slides in over 300 ms.
        inAnimation.setDuration(300);

        // Adapters must exist before the first network calls, since the getCateData and
        // getProductListData callbacks feed them.
        setAdapter();
        getCateData();

        // The buyable filter starts on for logged-in users and off otherwise; getProductListData
        // returns without a request when logged out.
        if (App.isLogin()) {
            canBuy = true;
        } else {
            canBuy = false;
        }
        setCanBuyButton();
        getProductListData();

        // Pull-to-refresh restarts at page 1; the spinner is stopped by whichever callback of the
        // newest request runs.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            mCurrentPage = 1;
            getProductListData();
        });

        setRoleView();
    }

    /**
     * Uses the white-text style when canBuy is on and the color_666666 style when it is off.
     */
    private void setCanBuyButton() {
        if (canBuy) {
            can_buy.setTextColor(getContext().getResources().getColor(R.color.white));
            can_buy.setBackgroundResource(R.drawable.bg_2973e4_corner_15);
        } else {
            can_buy.setTextColor(getContext().getResources().getColor(R.color.color_666666));
            can_buy.setBackgroundResource(R.drawable.bg_e0e2e4_corner_15);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the fragment resumes.
        getCartNum();
    }

    private void getCartNum() {
        // Only logged-in users trigger a request; otherwise the badge is left as it was. A failed
        // request hides the badge through setCartNum(null).
        if (App.isLogin()) {
            String url = OnlineService.getCartListUrl();
            OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    setCartNum(null);
                }

                @Override
                public void onWhSuccess(Call call, String data) {
                    BasePageListBean<List<CartListBean>> cartBean = JSON.parseObject(data, new TypeReference<BasePageListBean<List<CartListBean>>>() {
                    });
                    setCartNum(cartBean);
                }
            });
        }
    }

    /**
     * Counts items across the nested result lists, skipping null ones: results [[a, b], null, [c]]
     * give 3. A count of zero or a null bean hides the badge.
     */
    private void setCartNum(BasePageListBean<List<CartListBean>> cartBean) {
        int num = 0;
        if (cartBean != null) {
            List<List<CartListBean>> cartList = cartBean.results;
            if (cartList != null && cartList.size() > 0) {
                for (List<CartListBean> list : cartList) {
                    if (list != null && list.size() > 0) {
                        num += list.size();
                    }
                }
            }
        }
        if (num <= 0) {
            cart_num.setText("0");
            cart_num.setVisibility(View.GONE);
        } else {
            cart_num.setText(num + "");
            cart_num.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches recent purchases and shows them in RecentBuyDialog; tapping an entry opens
     * TradeDetailFragment with its spuid. A failure only shows the server message as a toast.
     */
    private void getBuyHistory() {
        String url = OnlineService.getBuyHistoryUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                List<RecentBuyListBean> list = JSON.parseObject(data, new TypeReference<List<RecentBuyListBean>>() {
                });
                RecentBuyDialog dialog = new RecentBuyDialog(getContext(), list);
                dialog.show();
                dialog.setOnItemClickListener(bean -> {
                    Request request = new Request(TradeDetailFragment.class);
                    request.putExtra(EXTRA_CONTENT, bean.spuid);
                    startFragment(request);
                });
            }
        });
    }

    /**
     * Negative counts are clamped to 0, which hides the badge; above 99 the text is 99+, so 150
     * displays as 99+ and 7 as 7.
     */
    public void setMessageCount(int count) {
        if (count <= 0) {
            count = 0;
        }
        String countStr;
        if (count > 99) {
            countStr = "99+";
        } else {
            countStr = "" + count;
        }
        if (count == 0) {
            msg_num.setVisibility(View.GONE);
        } else {
            msg_num.setVisibility(View.VISIBLE);
            msg_num.setText(countStr);
        }
    }


    /**
     * Creates the four adapters and their click handling. cateAdapter is the inline category list
     * and commits immediately; cateSecondAdapter and cateThirdAdapter are the two dialog columns,
     * where only a third-level tap commits.
     */
    private void setAdapter() {
        cateAdapter = new CateAdapter(getContext());
        cateSecondAdapter = new CateSecondAdapter(getContext());
        cateThirdAdapter = new CateThirdAdapter(getContext());
        productListAdapter = new ProductListAdapter(getContext());
        cateAdapter.bindToRecyclerView(cateRecyclerView);
        cateSecondAdapter.bindToRecyclerView(secondCateRecyclerView);
        cateThirdAdapter.bindToRecyclerView(thirdCateRecyclerView);
        cateSecondAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CateListBean.SecondCate secondCate = cateSecondAdapter.getItem(position);
                // Tapping a different group only changes the dialog's temporary selection and
                // swaps the right column to that group's thiCate; no query runs. Tapping the
                // current group does nothing.
                if (position != secondCatePositionTmp) {
                    secondCatePositionTmp = position;
                    cateSecondAdapter.setSelectPosition(secondCatePositionTmp);
                    cateSecondAdapter.notifyDataSetChanged();

                    // -1 clears the third-column highlight and also makes sure the next
                    // third-level tap differs from thirdCatePositionTmp, so that tap commits.
                    thirdCatePositionTmp = -1;
                    cateThirdAdapter.setSelectPosition(thirdCatePositionTmp);
                    cateThirdAdapter.setNewData(secondCate.thiCate);
                }
            }
        });
        cateThirdAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A new third-level choice copies both temporary indexes into the committed pair
                // before dismissCateDialog runs, because that method restores the dialog from the
                // committed pair; reversing the order would undo the choice.
                if (position != thirdCatePositionTmp) {
                    thirdCatePositionTmp = position;
                    secondCatePosition = secondCatePositionTmp;
                    thirdCatePosition = thirdCatePositionTmp;
                    cateThirdAdapter.setSelectPosition(thirdCatePositionTmp);
                    cateThirdAdapter.notifyDataSetChanged();

                    cateAdapter.setSelectPosition(secondCatePosition);
                    cateAdapter.notifyDataSetChanged();

                    dismissCateDialog();
                    mCurrentPage = 1;
                    // Clears the rows so the previous category's products are not shown while page
                    // 1 loads.
                    productListAdapter.setNewData(null);
                    getProductListData();
                } else {
                    // Tapping the already highlighted item just closes the dialog without
                    // reloading.
                    dismissCateDialog();
                }
            }
        });
        cateAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // An inline tap commits at once: the group becomes both committed and temporary
                // selection, the third index resets to 0 (that group's 不限 entry), both dialog
                // columns are synced, and page 1 reloads. Re-tapping the committed group is
                // ignored.
                if (secondCatePosition != position) {
                    CateListBean.SecondCate item = (CateListBean.SecondCate) adapter.getItem(position);
                    secondCatePosition = secondCatePositionTmp = position;
                    thirdCatePosition = thirdCatePositionTmp = 0;
                    cateAdapter.setSelectPosition(secondCatePosition);
                    cateAdapter.notifyDataSetChanged();

                    cateSecondAdapter.setSelectPosition(secondCatePosition);
                    cateSecondAdapter.notifyDataSetChanged();

                    cateThirdAdapter.setSelectPosition(thirdCatePositionTmp);
                    cateThirdAdapter.setNewData(item.thiCate);

                    productListAdapter.setNewData(null);
                    mCurrentPage = 1;
                    getProductListData();
                }
            }
        });
        productListAdapter.bindToRecyclerView(productRecyclerView);
        // Load-more requests use mCurrentPage, which the last accepted response set to its page +
        // 1.
        productListAdapter.setOnLoadMoreListener(() -> getProductListData(), productRecyclerView);
        productListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductListBean bean = (ProductListBean) adapter.getItem(position);
                // An item with ispublish 0 shows the 已售罄 toast instead of opening its detail page.
                if (bean.ispublish == 0) {
                    ToastUtils.show(getContext(), "该产品已售罄");
                } else {
                    Request request = new Request(TradeDetailFragment.class);
                    request.putExtra(EXTRA_CONTENT, bean.spuid);
                    startFragment(request);
                }
            }
        });
    }

    /**
     * Loads the category tree and flattens its second-level groups into one list used by both
     * category adapters.
     */
    private void getCateData() {
        String url = OnlineService.getProductCateUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                cateAdapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                cateAdapter.loadMoreComplete();
                // cateListData is emptied first; on a null or empty response the method returns
                // without calling setNewData on any adapter.
                cateListData.clear();
                List<CateListBean> cateListBeans = JSON.parseArray(data, CateListBean.class);
                if (cateListBeans == null || cateListBeans.isEmpty()) {
                    return;
                }
                // Synthetic first group 全部 whose right column is 不限 followed by every real
                // third-level category; its 不限 item gets no ids here, so selecting it sends no
                // category filter.
                CateListBean.SecondCate allSecondCate = new CateListBean.SecondCate();
                allSecondCate.shopTypeName = "全部";
                List<CateBean> allThirdCates = new ArrayList<>();
                CateBean allBean = new CateBean();
                allBean.shopTypeName = "不限";
                allThirdCates.add(allBean);
                allSecondCate.thiCate = allThirdCates;
                cateListData.add(allSecondCate);

                for (CateListBean item : cateListBeans) {
                    List<CateListBean.SecondCate> secondCates = item.secCate;
                    if (secondCates == null || secondCates.isEmpty()) {
                        continue;
                    }
                    for (CateListBean.SecondCate secondCate : secondCates) {
                        List<CateBean> thirdCates = secondCate.thiCate;
                        // Third-level items are added to the 全部 list before the per-group 不限 entry
                        // is inserted below, so the 全部 column holds only real categories after its
                        // own 不限.
                        allThirdCates.addAll(thirdCates);

                        // Each group gets a leading 不限 item carrying only the group id as
                        // upShopTypeId, so picking it filters by the group alone; index 0 is
                        // therefore the default third selection.
                        CateBean firstBean = new CateBean();
                        firstBean.shopTypeName = "不限";
                        firstBean.upShopTypeId = secondCate.shopTypeId;
                        thirdCates.add(0, firstBean);
                        cateListData.add(secondCate);
                    }
                }
                if (!cateListData.isEmpty() && cateListData.size() > 0) {
                    cateAdapter.setNewData(cateListData);
                    cateSecondAdapter.setNewData(cateListData);

                    // The dialog's right column starts on group 0, matching the initial committed
                    // selection of 0/0.
                    cateThirdAdapter.setNewData(cateListData.get(0).thiCate);
                }
            }
        });
    }

    /**
     * Builds the query from the committed selection and fetches page mCurrentPage; does nothing
     * when logged out.
     */
    private void getProductListData() {
        if (!App.isLogin()) {
            return;
        }
        String cate1 = "";
        String cate2 = "";
        // The committed group's third-level list decides the query. thirdCatePosition must be a
        // valid index into it, so any code that replaces this list must keep the two in step.
        List<CateBean> cateList = cateListData.isEmpty() ? new ArrayList<>() : cateListData.get(secondCatePosition).thiCate;
        if (!cateList.isEmpty() && cateList.size() > 0) {
            CateBean bean = cateList.get(thirdCatePosition);
            // Zero ids become empty strings. Example: a group's 不限 item with upShopTypeId 12 gives
            // cate1 "12" and cate2 ""; an item with upShopTypeId 12 and shopTypeId 35 gives "12"
            // and "35"; 全部/不限 leaves both empty.
            cate1 = bean.upShopTypeId == 0 ? "" : "" + bean.upShopTypeId;
            cate2 = bean.shopTypeId == 0 ? "" : "" + bean.shopTypeId;
        }
        // page and requestSeq are captured so the callbacks use this call's values even if later
        // calls change the fields.
        final int page = mCurrentPage;
        final int requestSeq = ++mProductRequestSeq;
        String url = OnlineService.getProductListUrl(cate1, cate2, searchName, page);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // A newer request has started, so this result is ignored entirely, spinner
                // included; the newer request's callback handles it.
                if (requestSeq != mProductRequestSeq) {
                    return;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                productListAdapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                if (requestSeq != mProductRequestSeq) {
                    return;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                BasePageListBean<ProductListBean> productListBeans = JSON.parseObject(data, new TypeReference<BasePageListBean<ProductListBean>>(ProductListBean.class) {
                });
                List<ProductListBean> list = new ArrayList<>();
                // Buyable mode keeps only items priced above zero (compareTo returns 1) whose
                // istender is not 1; otherwise the server list is used as is.
                if (canBuy) {
                    if (productListBeans.results != null) {
                        for (ProductListBean bean : productListBeans.results) {
                            if (bean.baseprice.compareTo(BigDecimal.ZERO) == 1 && bean.istender != 1) {
                                list.add(bean);
                            }
                        }
                    }
                } else {
                    list = productListBeans.results;
                }
                // Page 1 replaces the rows; later pages append.
                if (page == 1) {
                    productListAdapter.setNewData(list);
                } else {
                    if (list != null) {
                        productListAdapter.addData(list);
                    }
                }

                // Example: accepting page 2 sets mCurrentPage to 3. totalPage 3 with currentPage 3
                // ends load-more; a currentPage below totalPage keeps it enabled.
                mCurrentPage = page + 1;
                if (productListBeans.totalPage <= productListBeans.currentPage) {
                    productListAdapter.loadMoreEnd();
                } else {
                    productListAdapter.loadMoreComplete();
                    // In buyable mode each non-final page immediately requests the next, so the
                    // chain runs until the server reports the last page, each call taking a new
                    // sequence number.
                    if (canBuy) {
                        productListAdapter.disableLoadMoreIfNotFullPage();
                        getProductListData();
                    }
                }
            }
        });
    }


    /**
     * Hides the overlay and discards uncommitted dialog browsing by copying the committed pair
     * into the temporary pair and reloading the right column for the committed group. Callers that
     * commit must update the committed pair first. With no categories loaded only the hide
     * happens, so no get runs on an empty list.
     */
    private void dismissCateDialog() {
        cate_dialog_back.setVisibility(View.GONE);
        this.isCateShow = false;
        if (cateListData.isEmpty()) return;
        secondCatePositionTmp = secondCatePosition;
        thirdCatePositionTmp = thirdCatePosition;
        cateSecondAdapter.setSelectPosition(secondCatePositionTmp);
        cateSecondAdapter.notifyDataSetChanged();

        cateThirdAdapter.setSelectPosition(thirdCatePositionTmp);
        cateThirdAdapter.setNewData(cateListData.get(secondCatePositionTmp).thiCate);
    }

    /**
     * Roles 0 and 1 see the cart and recent-buy entries; any other role value hides both.
     */
    private void setRoleView() {
        int role = App.getUserRole();
        if (role == 0 || role == 1) {
            cart_layout.setVisibility(View.VISIBLE);
            mRecentBuy.setVisibility(View.VISIBLE);
        } else {
            cart_layout.setVisibility(View.GONE);
            mRecentBuy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // Login turns the buyable filter on and reloads page 1; logout turns it off, and its
        // reload makes a request only if App.isLogin() still returns true at that point.
        if (event.getStatus() == WHEvent.USER_LOGIN) {
            mCurrentPage = 1;
            canBuy = true;
            setCanBuyButton();
            getProductListData();
        } else if (event.getStatus() == WHEvent.USER_LOGOUT) {
            mCurrentPage = 1;
            canBuy = false;
            setCanBuyButton();
            getProductListData();
        } else if (event.getStatus() == WHEvent.USER_ROLE_REFRESH) {
            setRoleView();
        }
    }

    /**
     * 处理带数据的事件：按分类id定位并选中分类
     */
    @Override
    public void onMessageEvent(WHEventWithData event) {
        // Selects the category whose third-level shopTypeId equals the event's id, then commits
        // and reloads like a dialog choice.
        if (event.getStatus() == WHEventWithData.PRODUCT_CATEGORY_SELECT) {
            long cateId = (long) event.getData();
            int secCount = cateListData.size();
            // secCount > 1 requires at least one real group besides 全部; with nothing loaded the
            // event is ignored.
            if (secCount > 1) {//存在分类
                int secSelect = 0;
                int thirdSelect = 0;
                // The search starts at index 1 because group 0 (全部) repeats the real third-level
                // items and would match first, leaving the real group unselected. The first match
                // wins: if group 3 holds the id at index 2, the result is 3/2.
                for (int i = 1; i < secCount; i++) {
                    if (secSelect != 0) {//找到位置
                        break;
                    }
                    CateListBean.SecondCate secondCate = cateListData.get(i);
                    List<CateBean> thirdCates = secondCate.thiCate;
                    if (thirdCates == null || thirdCates.isEmpty()) {
                        continue;
                    }
                    for (int j = 0; j < thirdCates.size(); j++) {
                        CateBean item = thirdCates.get(j);
                        if (item.shopTypeId == cateId) {
                            secSelect = i;
                            thirdSelect = j;
                            break;
                        }
                    }
                }
                // No match leaves 0/0, which is 全部/不限, so the product list falls back to no
                // category filter.
                secondCatePositionTmp = secSelect;
                secondCatePosition = secSelect;
                thirdCatePositionTmp = thirdSelect;
                thirdCatePosition = thirdSelect;
                cateAdapter.setSelectPosition(secSelect);
                cateAdapter.notifyDataSetChanged();

                // dismissCateDialog then syncs both dialog columns to the new committed pair,
                // which is why cateSecondAdapter is not updated here directly.
                dismissCateDialog();
                mCurrentPage = 1;
                getProductListData();
            }
        }
    }
}
