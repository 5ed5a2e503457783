/*
 * Shows one product's details and lets the user add it to the cart or buy it. The product id comes
 * from the request extra "content" and drives an async fetch. A successful fetch stores the result
 * in detailBean and fills the picture, name, code, price area and an HTML body in a WebView.
 * Button handlers read detailBean, so they do nothing or show a toast until that first fetch
 * succeeds. The cart and buy buttons share one lazily built BuyConfirmDialog. Bus events refetch
 * details and reopen that dialog, reshow it after address selection, or re-apply role-based button
 * visibility.
 */
package com.garvitor.fragment.trade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.activity.ServiceCenterActivity;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.CartListBean;
import com.garvitor.bean.ProductDetailBean;
import com.garvitor.bean.ToBuyCheckBean;
import com.garvitor.dialog.BuyConfirmDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.ShippingAddressFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.FeaturesUtils;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.Call;

public class TradeDetailFragment extends BaseFragment {
    /**
     * Key for the product id; onViewCreated reads it from the request as a long, and it falls back
     * to 0 when absent.
     */
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private View mSafeView, userGuide, serviceCenter, toCart, cartAdd, buyNow;
    private TextView cartNum;

    private ImageView pic;//产品图片
    private TextView name;//产品名称
    private TextView product_code;//产品编号
    private LinearLayout priceView;//报价布局
    private TextView price;//当前价格
    private TextView priceHint;//报价状态
    private WebView wvContent;//图文详情

    /**
     * Null until the first successful getDetail, then replaced by each later fetch; every click
     * path that reads it checks for null first.
     */
    private ProductDetailBean detailBean;
    private long spuid;//货品id
    /**
     * Built on the first allowed showCartBuyDialog and reused afterwards; getDetail(true) and the
     * BUY_SELECT_ADDRESS_BACK event only show it if it already exists.
     */
    private BuyConfirmDialog cartBuyDialog;//购买确认

    public static TradeDetailFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        TradeDetailFragment tabContentFragment = new TradeDetailFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_trade_detail, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setImageResource(R.mipmap.ic_back_white);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("产品详情");

        mTitleView.setTextColor(getResources().getColor(R.color.white));
        mSafeView = view.findViewById(R.id.safe_desc);
        userGuide = view.findViewById(R.id.user_guide);
        // Opens SafeDescFragment with type 0 and the spuMSDS path, name and file key; a tap before
        // details arrive is ignored, and an empty path gives a toast instead.
        mSafeView.setOnClickListener(v -> {
            if (detailBean == null) {
                return;
            }
            if (TextUtils.isEmpty(detailBean.spuMSDSPath)) {
                ToastUtils.show(getContext(), "暂无安全技术说明书");
                return;
            }
            Request request = new Request(SafeDescFragment.class);
            request.putExtra("type", 0);
            request.putExtra("url", detailBean.spuMSDSPath);
            request.putExtra("name", detailBean.spuMSDSName);
            request.putExtra("path", detailBean.spuMSDSFileKey);
            startFragment(request);
        });
        // Same flow as the button above, but with type 1 and the spuTDS fields.
        userGuide.setOnClickListener(v -> {
            if (detailBean == null) {
                return;
            }
            if (TextUtils.isEmpty(detailBean.spuTDSPath)) {
                ToastUtils.show(getContext(), "暂无产品使用说明书");
                return;
            }
            Request request = new Request(SafeDescFragment.class);
            request.putExtra("type", 1);
            request.putExtra("url", detailBean.spuTDSPath);
            request.putExtra("name", detailBean.spuTDSName);
            request.putExtra("path", detailBean.spuTDSFileKey);
            startFragment(request);
        });

        serviceCenter = view.findViewById(R.id.service_center);
        toCart = view.findViewById(R.id.to_cart);
        cartNum = view.findViewById(R.id.cart_num);
        cartAdd = view.findViewById(R.id.cart_add);
        buyNow = view.findViewById(R.id.buy_now);
        serviceCenter.setOnClickListener(v -> startActivity(new Intent(getActivity(), ServiceCenterActivity.class)));
        // The cart, add and buy buttons all check login first; when logged out each opens the
        // login fragment instead.
        toCart.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(ShoppingCartFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        // Add-to-cart opens the dialog in cart mode (false); buy-now passes true for buy mode.
        cartAdd.setOnClickListener(v -> {
            if (App.isLogin()) {
                showCartBuyDialog(false);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        buyNow.setOnClickListener(v -> {
            if (App.isLogin()) {
                showCartBuyDialog(true);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });

        pic = view.findViewById(R.id.pic);
        name = view.findViewById(R.id.name);
        product_code = view.findViewById(R.id.product_code);
        priceView = view.findViewById(R.id.price_view);
        price = view.findViewById(R.id.price);
        priceHint = view.findViewById(R.id.price_hint);
        wvContent = view.findViewById(R.id.wv_content);

        spuid = getRequest().getLongExtra(EXTRA_CONTENT, 0);

        // getDetail and getCartNum return at once and fill views from callbacks; setRoleView
        // applies the stored role immediately, so buttons may show before any data arrives.
        getDetail(false);
        getCartNum();
        setRoleView();
    }

    /**
     * 设置图文详情
     */
    private void setContentData(String detail) {
        // Wraps the detail HTML fragment in a full page whose viewport and styles fit it to the
        // screen, then loads it into the WebView.
        WebSettings mWebSettings = wvContent.getSettings();
        mWebSettings.setJavaScriptEnabled(true);//开启Javascript
        // The inline CSS removes body margins, breaks long words and stretches every image to full
        // width with auto height, so wide images never overflow.
        String part1 = "<!DOCTYPE HTML html>\n" +
                "<head><meta charset=\"utf-8\"/>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n" +
                "</head>\n" +
                "<body>\n" +
                "<style> \n" +
                "body{padding:0 !important;margin:0 !important;word-break:break-all}\n" +
                "img{width:100%!important;height:auto!important}\n" +
                " </style>";
        String part2 = "</body></html>";
        String getContent = part1 + detail + part2;

        // loadDataWithBaseURL takes the content as plain UTF-8 text, so characters such as '#' and
        // '%' are kept as written. This matters for the Chinese text the page contains.
        wvContent.loadDataWithBaseURL(null, getContent, "text/html", "UTF-8", null);
        // With a WebViewClient set, links tapped in the page load inside this WebView rather than
        // being handed to another app; the overridden onPageFinished does nothing.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /**
     * 获取产品详情
     */
    private void getDetail(boolean confirm) {
        // On success the new bean replaces detailBean and the views are redrawn. When confirm is
        // true and a dialog exists, the dialog gets the fresh data and reopens; the
        // PRODUCT_DETAIL_REFRESH event uses this path.
        String url = OnlineService.getProductDetailUrl(spuid);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // A failure only shows the message, so detailBean keeps its previous value (null
                // on the first load).
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                detailBean = JSON.parseObject(data, ProductDetailBean.class);
                setViewData();
                if (confirm) {
                    if (cartBuyDialog != null) {
                        cartBuyDialog.setData(detailBean);

                        cartBuyDialog.show();
                    }
                }
            }
        });
    }

    /**
     * 获取购物车数量
     */
    private void getCartNum() {
        // When logged out no request is made and the badge keeps its layout state.
        if (App.isLogin()) {
            String url = OnlineService.getCartListUrl();
            OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    // A failed request passes null, which counts as 0 and hides the badge.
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
     * 设置购物车数量
     */
    private void setCartNum(BasePageListBean<List<CartListBean>> cartBean) {
        // Counts entries across all inner lists, so results [[a, b], [c]] give 3. Null or empty
        // inner lists add nothing.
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
        // Zero hides the badge rather than showing "0".
        if (num <= 0) {
            cartNum.setText("0");
            cartNum.setVisibility(View.GONE);
        } else {
            cartNum.setText(num + "");
            cartNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置产品信息
     */
    private void setViewData() {
        // Runs only from a successful getDetail, so detailBean is non-null here; an empty text
        // detail leaves the WebView as it was.
        if (!TextUtils.isEmpty(detailBean.spuTextDetail)) {
            setContentData(detailBean.spuTextDetail);
        }
        GlideUtils.loadRoundImg(getContext(), detailBean.spuPicturePath, pic, 12);
        name.setText(detailBean.spuName);
        product_code.setText("产品编号：" + detailBean.spuCode);
        // loginType 0 asks for enterprise membership and 1 goes on to the price checks. Any other
        // value, such as -1, asks the user to log in.
        if (detailBean.loginType == 0) {
            priceView.setVisibility(View.GONE);
            priceHint.setVisibility(View.VISIBLE);
            priceHint.setText("请成为企业会员查看具体价格");
        } else if (detailBean.loginType == 1) {
            if (detailBean.pricePublish) {//上架
                // compareTo is used because it treats 0 and 0.00 as equal, whereas
                // BigDecimal.equals would not, since it also compares scale.
                if (BigDecimal.ZERO.compareTo(detailBean.memberPrice) == 0) {//报价0
                    priceView.setVisibility(View.GONE);
                    priceHint.setVisibility(View.VISIBLE);
                    priceHint.setText("暂无报价");
                } else {//报价
                    priceView.setVisibility(View.VISIBLE);
                    priceHint.setVisibility(View.GONE);
                    price.setText(NumberUtils.numberToString(detailBean.memberPrice, 2, true));
                }
            } else {//未上架
                priceView.setVisibility(View.GONE);
                priceHint.setVisibility(View.VISIBLE);
                priceHint.setText("暂时无法购买该产品，请联系客服");
            }
        } else {//未登录
            priceView.setVisibility(View.GONE);
            priceHint.setVisibility(View.VISIBLE);
            priceHint.setText("请登录查看价格");
        }
    }

    /**
     * 购买确认弹窗
     */
    private void showCartBuyDialog(boolean isBuy) {
        // Gives a toast and stops while details are still loading, for loginType 0 or -1, and for
        // loginType 1 when the price is unpublished or zero. In every other case the dialog is
        // built or reused and shown.
        if (detailBean == null) {
            ToastUtils.show(getContext(), "正在获取商品信息");
            return;
        }
        else if (detailBean.loginType == 0) {
            ToastUtils.show(getContext(), "请成为企业会员查看具体价格");
            return;
        } else if (detailBean.loginType == -1) {
            ToastUtils.show(getContext(), "请登录查看价格");
            return;
        }else if (detailBean.loginType == 1 && detailBean.pricePublish == false) {//未上架
            ToastUtils.show(getContext(), "暂时无法购买该产品，请联系客服");
            return;
        }else if (detailBean.loginType == 1 && BigDecimal.ZERO.compareTo(detailBean.memberPrice) == 0) {//上架  报价 0
            ToastUtils.show(getContext(), "暂时无法购买该产品，请联系客服");
            return;
        }
        // Type, data and both listeners are set again on each call, so a reused dialog reflects
        // the button just pressed and the latest detailBean.
        if (cartBuyDialog == null) {
            cartBuyDialog = new BuyConfirmDialog(getContext());
        }
        cartBuyDialog.setType(isBuy);
        cartBuyDialog.setData(detailBean);
        cartBuyDialog.setCartBuyClickListener(new BuyConfirmDialog.CartBuyClickListener() {
            @Override
            public void toBuyClick(ToBuyCheckBean bean) {
                // Buying hands the dialog's checked bean to SubmitTradeFragment with from set to
                // 0.
                Request request = new Request(SubmitTradeFragment.class);
                request.putExtra("from", 0);
                request.putExtra("data", bean);
                startFragment(request);
            }

            @Override
            public void cartAddClick() {
                // After an item is added to the cart, the badge is refetched so it shows the new
                // count.
                getCartNum();
            }
        });
        // Tapping the default address view closes the dialog and opens ShippingAddressFragment
        // with type 1; the BUY_SELECT_ADDRESS_BACK event later reshows the dialog.
        cartBuyDialog.setViewClickListener((view) -> {
            if (view.getId() == R.id.default_address_view) {
                cartBuyDialog.dismiss();
                Request request = new Request(ShippingAddressFragment.class);
                request.putExtra("type", 1);
                startFragment(request);
            }
        });
        cartBuyDialog.show();
    }


    /**
     * Roles 0 and 1 see the cart, add and buy buttons, and every other role has them hidden; the
     * USER_ROLE_REFRESH event reruns this check.
     */
    private void setRoleView() {
        int role = App.getUserRole();
        if (role == 0 || role == 1) {
            toCart.setVisibility(View.VISIBLE);
            cartAdd.setVisibility(View.VISIBLE);
            buyNow.setVisibility(View.VISIBLE);
        }else {
            toCart.setVisibility(View.GONE);
            cartAdd.setVisibility(View.GONE);
            buyNow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        if (event.getStatus() == WHEvent.PRODUCT_DETAIL_REFRESH) {//重新获取产品信息
            // Refetches details and, because confirm is true, reopens the dialog with the new data
            // if one was built earlier.
            getDetail(true);
        }else if (event.getStatus() == WHEvent.BUY_SELECT_ADDRESS_BACK) {//弹框内容被覆盖，点击返回显示
            if (cartBuyDialog != null)
                cartBuyDialog.show();
        }else if (event.getStatus() == WHEvent.USER_ROLE_REFRESH) {//角色切换
            setRoleView();
        }
    }
}
