/*
 * Binds invoice list entries to rows of a BaseQuickAdapter list. For each invoice, convert fills
 * in the mailing status, invoice number, date and total, then inflates one child view per product
 * line into the row's product container. getProductView builds those child views from the stored
 * context, so that context must be able to inflate layouts. Taps on the detail view are registered
 * as child clicks for whoever listens to the adapter.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.InvoiceListBean;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.StringUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class MyInvoiceAdapter extends BaseQuickAdapter<InvoiceListBean, BaseViewHolder> {
    private Context mContext;

    public MyInvoiceAdapter(Context context) {
        super(R.layout.item_my_invoice);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, InvoiceListBean item) {
        helper.addOnClickListener(R.id.to_detail);
        // Only a sendingState of exactly "1" shows the mailed label; null or any other value shows
        // the not-mailed label.
        helper.setText(R.id.status, "1".equals(item.sendingState) ? "已邮寄" : "未邮寄");
        helper.setText(R.id.invoice_num, "发票号码:" + item.invoiceNum);
        helper.setText(R.id.invoice_date, "开票日期:" + StringUtils.getStringDate(item.invoiceDate));
        helper.setText(R.id.total_price, "￥" + NumberUtils.numberToString(item.totalAmount, 2));

        LinearLayout product_layout = helper.getView(R.id.product_layout);
        // Rows are recycled, so the previous invoice's product views are cleared first; otherwise
        // products would pile up across binds.
        product_layout.removeAllViews();
        if (item.itemList != null && !item.itemList.isEmpty()) {
            for (InvoiceListBean.InvoiceProduct bean : item.itemList) {
                View view = getProductView(bean);
                product_layout.addView(view);
            }
        }

    }

    private View getProductView(InvoiceListBean.InvoiceProduct bean) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_invoice_list_product, null);
        TextView name = view.findViewById(R.id.name);
        TextView weight = view.findViewById(R.id.weight);
        TextView price = view.findViewById(R.id.price);
        TextView total_price = view.findViewById(R.id.total_price);

        name.setText(bean.productName);
        weight.setText(NumberUtils.numberToString(bean.quantity, 3) + "吨");
        price.setText(NumberUtils.numberToString(bean.price, 2) + "元/吨");
        total_price.setText(NumberUtils.numberToString(bean.noTaxAmount, 2) + "元");

        return view;
    }
}
