/*
 * Shows one invoice passed in by the caller as a serialized bean: its numbers, date, total,
 * status, mailing state and one row per invoiced product. onViewCreated reads the bean and binds
 * the widgets, then calls setClickListener and setData, which both read detailBean, so the bean
 * must be loaded first. From here the user can open the express-tracking screen with the express
 * number, or the invoice image screen with the invoice path.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.InvoiceListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.StringUtils;

public class InvoiceDetailFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    private TextView express_way, invoice_num, invoice_code, invoice_time, total_price, invoice_status, express_status, express_num, order_code, tv_ok;
    private LinearLayout product_layout;

    /**
     * Read once in onViewCreated and never reloaded; every displayed value and both navigation
     * extras come from it.
     */
    private InvoiceListBean detailBean;

    public static InvoiceDetailFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);

        InvoiceDetailFragment tabContentFragment = new InvoiceDetailFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_invoice_detail, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        detailBean = (InvoiceListBean) getRequest().getSerializableExtra(EXTRA_CONTENT);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(arg0 -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        express_way = (TextView) view.findViewById(R.id.express_way);
        product_layout = (LinearLayout) view.findViewById(R.id.product_layout);
        invoice_num = (TextView) view.findViewById(R.id.invoice_num);
        invoice_code = (TextView) view.findViewById(R.id.invoice_code);
        invoice_time = (TextView) view.findViewById(R.id.invoice_time);
        total_price = (TextView) view.findViewById(R.id.total_price);
        invoice_status = (TextView) view.findViewById(R.id.invoice_status);
        express_status = (TextView) view.findViewById(R.id.express_status);
        express_num = (TextView) view.findViewById(R.id.express_num);
        order_code = (TextView) view.findViewById(R.id.order_code);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);

        mTitleView.setText("发票明细");

        setClickListener();

        setData();
    }

    /*
     * 设置点击事件
     * */
    private void setClickListener() {
        express_way.setOnClickListener(v -> {
            Request request = new Request(InvoiceExpressMapFragment.class);
            // Passed under the key "num", which InvoiceExpressMapFragment reads to fetch its
            // tracking nodes.
            request.putExtra("num", detailBean.expressNum);
            startFragment(request);
        });
        tv_ok.setOnClickListener(v->{
            Request request = new Request(InvoiceImgFragment.class);
            // The invoice path goes under "content" for the image screen.
            request.putExtra("content", detailBean.invoicePath);
            startFragment(request);
        });
    }

    /*
     * 设置数据
     * */
    private void setData() {
        // Only sendingState "1" shows the tracking entry, and any other value, null included,
        // hides it. The express status text below uses the same test.
        if ("1".equals(detailBean.sendingState)) {
            express_way.setVisibility(View.VISIBLE);
        } else {
            express_way.setVisibility(View.GONE);
        }
        // Cleared first so a repeated setData does not stack duplicate product rows. A null or
        // empty item list leaves the section empty.
        product_layout.removeAllViews();
        if (detailBean.itemList != null && !detailBean.itemList.isEmpty()) {
            for (InvoiceListBean.InvoiceProduct bean : detailBean.itemList) {
                View view = getProductView(bean);
                product_layout.addView(view);
            }
        }
        invoice_num.setText(detailBean.invoiceNum);
        invoice_code.setText(detailBean.invoiceCode);
        invoice_time.setText(StringUtils.getStringDate(detailBean.invoiceDate));
        // The total is formatted to two decimals and given a currency suffix.
        total_price.setText(NumberUtils.numberToString(detailBean.totalAmount, 2) + "元");
        // Only status "00" gets the first label; every other value, null included, shows the
        // second.
        invoice_status.setText("00".equals(detailBean.status) ? "已开票" : "已作废");
        express_status.setText("1".equals(detailBean.sendingState) ? "已邮寄" : "未邮寄");
        // A dash is shown when there is no express number.
        express_num.setText(TextUtils.isEmpty(detailBean.expressNum) ? "-" : detailBean.expressNum);
    }

    /*
     * 获取商品视图
     * */
    private View getProductView(InvoiceListBean.InvoiceProduct bean) {
        // Each product row is inflated without a parent and gets its layout params when
        // product_layout adds it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_invoice_product_layout, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView code = (TextView) view.findViewById(R.id.code);
        TextView weight = (TextView) view.findViewById(R.id.weight);
        TextView price = (TextView) view.findViewById(R.id.price);
        TextView rate = (TextView) view.findViewById(R.id.rate);
        TextView rate_price = (TextView) view.findViewById(R.id.rate_price);

        name.setText(bean.productName);
        code.setText(bean.spec);
        // Quantity is shown to three decimals and amounts to two. The tax rate gets a percent sign
        // and the tax amount a currency suffix.
        weight.setText(NumberUtils.numberToString(bean.quantity, 3));
        price.setText(NumberUtils.numberToString(bean.noTaxAmount, 2));
        rate.setText(NumberUtils.numberToString(bean.tax, 2) + "%");
        rate_price.setText(NumberUtils.numberToString(bean.taxAmount, 2) + "元");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverts the dark status-bar text turned on in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
