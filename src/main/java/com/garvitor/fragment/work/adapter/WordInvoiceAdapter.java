/*
 * Binds invoice entries to item_work_invoice rows. Each row gets edge-row flags, a flag for
 * invoices dated today, the code, the mailing state, the formatted date and the amount to two
 * decimals after a currency sign. The today check parses invoiceDate with the shared formatter and
 * calendar, then compares year, month and day with values captured when the adapter was built.
 * Clicks on invoice_track are registered so the owner's child-click listener receives them.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;

import com.garvitor.R;
import com.garvitor.bean.InvoiceListBean;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.StringUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WordInvoiceAdapter extends BaseQuickAdapter<InvoiceListBean, BaseViewHolder> {

    private Context mContext;
    private SimpleDateFormat df;
    /**
     * Reused by convert for every row instead of being allocated on each bind.
     */
    private Calendar calendar;

    /**
     * Today's date, fixed at construction; the month is zero-based like Calendar.MONTH, which
     * matches the values read in convert.
     */
    private int todayY;
    private int todayM;
    private int todayD;

    public WordInvoiceAdapter(Context context) {
        super(R.layout.item_work_invoice);
        mContext = context;
        df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");

        calendar = Calendar.getInstance();
        todayY = calendar.get(Calendar.YEAR);
        todayM = calendar.get(Calendar.MONTH);
        todayD = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void convert(BaseViewHolder helper, InvoiceListBean item) {
        int position = helper.getAdapterPosition();
        int size = getItemCount();

        helper.setGone(R.id.view_left, false);
        helper.setGone(R.id.view_right, false);
        if (position == 0) {
            helper.setGone(R.id.view_left, true);
        }
        if (position == size - 1) {
            helper.setGone(R.id.view_right, true);
        }

        helper.setGone(R.id.invoice_new, false);
        // A null or unparsable invoiceDate throws and is swallowed, which leaves the invoice_new
        // flag false from the reset above.
        try {
            Date time = df.parse(item.invoiceDate);
            calendar.setTime(time);
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            if (todayY == y && todayM == m && todayD == d) {
                helper.setGone(R.id.invoice_new, true);
            }
        } catch (Exception e) {}

        helper.setText(R.id.invoice_code, item.invoiceCode);

        // Only sendingState "1" flips invoice_track and picks the mailed label; any other value,
        // null included, gives the unmailed label.
        if ("1".equals(item.sendingState)){
            helper.setGone(R.id.invoice_track, true);
        }else {
            helper.setGone(R.id.invoice_track, false);
        }

        helper.setText(R.id.status, "1".equals(item.sendingState) ? "已邮寄" : "未邮寄");

        helper.setText(R.id.invoice_date, StringUtils.getStringDate(item.invoiceDate));
        helper.setText(R.id.total_price, "￥" + NumberUtils.numberToString(item.totalAmount, 2));

        helper.addOnClickListener(R.id.invoice_track);
    }
}
