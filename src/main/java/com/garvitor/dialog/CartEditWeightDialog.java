/*
 * Dialog for editing a cart weight as a decimal with at most three fractional digits.
 * setUiBeforShow fills the field with the starting weight, and a TextWatcher then normalizes each
 * edit and stores the parsed value in weight. Ok rejects a weight that is not above zero and
 * otherwise hands it to the CartWeightEditListener. Cancel dismisses without calling the listener.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;
import com.garvitor.fragment.trade.adapter.CartProductAdapter;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.ToastUtils;

import java.math.BigDecimal;

public class CartEditWeightDialog extends BaseDialog<CartEditWeightDialog> {
    private Context mContext;
    private EditText weight_num;
    private TextView tv_cancel,tv_ok;
    private CartProductAdapter.CartWeightEditListener listener;
    /**
     * Starts as the constructor value and is replaced on every text change; ok reads this field,
     * not the EditText.
     */
    private BigDecimal weight;
    private static final String Period = ".";
    private static final String Zero = "0";
    /**
     * Last parsed value of the text; empty text, a lone period or a negative parse all leave it at
     * 0.
     */
    private double editWeight;

    public void setOnClickListener(CartProductAdapter.CartWeightEditListener listener) {
        this.listener = listener;
    }

    public CartEditWeightDialog(Context context, BigDecimal weight) {
        super(context);
        mContext = context;
        this.weight = weight;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_weightedit, null);
        weight_num = (EditText) inflate.findViewById(R.id.weight_num);
        tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // The watcher is added only after this setText, so the initial text does not trigger it
        // and weight keeps the constructor value until the user edits.
        String currentWeight = NumberUtils.numberToString(weight, 3);
        weight_num.setText(currentWeight);

        tv_cancel.setOnClickListener(v -> dismiss());
        tv_ok.setOnClickListener(v -> {
            // compareTo returns -1, 0 or 1, so anything but 1 is rejected: an emptied field stores
            // 0 and keeps the dialog open with a toast.
            if (weight.compareTo(BigDecimal.ZERO)!=1){  //如果输入的数量小于等于0
                ToastUtils.show(mContext,"请输入正确的数量");
                return;
            }
            if (listener!=null){
                listener.weightSuccess(weight);
            }
            dismiss();
        });

        weight_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String s = editable.toString().trim();
                if (s.contains(Period)) {
                    // Counts digits after the period: for 1.23456 the period is at index 1 and the
                    // length is 7, so 7-1-1 is 5, above 3, and the text is cut to substring(0, 5),
                    // which is 1.234.
                    if (s.length() - 1 - s.indexOf(Period) > 3) {
                        s = s.substring(0,  s.indexOf(Period) + 3 + 1);
                        // Replacing the editable re-enters afterTextChanged with the new text
                        // before this call continues with the local s.
                        editable.replace(0, editable.length(), s);
                    }
                }
                    //判断输入是否只有"."
                if (s.equals(Period)) {
                    // A lone period becomes 0., which then ends with the period and parses as 0.
                    s = Zero + s;
                    editable.replace(0, editable.length(), s);
                }
                // A leading zero not followed by a period collapses the whole text to 0: typing 05
                // or 012 leaves just 0, while 0.5 is kept.
                if (s.startsWith(Zero)) {
                    if (s.length() > 1) {
                        if (!s.substring(1, 2).equals(Period)) {
                            s = Zero;
                            editable.replace(0, editable.length(), Zero);
                        }
                    }
                }
                // For 12. only the digits before the period, 12, are parsed, while the text itself
                // stays as typed.
                if (s.endsWith(Period)) {
                    //纯数字末尾是"."特殊处理
                    String trim2 = s.substring(0, s.indexOf(Period));
                    editWeight = Double.parseDouble(trim2);
                } else {
                    //空内容时认为是"0"
                    if (!TextUtils.isEmpty(s)){
                        editWeight = Double.parseDouble(s);
                    }else{
                        editWeight = 0;
                    }
                }
                // A negative parse rewrites the text to 0; zero and negative values both store 0.
                if (editWeight <= 0) {
                    if (editWeight <0) {
                        editable.replace(0, editable.length(), "0");
                    }
                    editWeight = 0;
                }

                // BigDecimal.valueOf goes through Double.toString, so 1.234 stays 1.234 rather
                // than the long binary expansion new BigDecimal(double) would give.
                weight = BigDecimal.valueOf(editWeight);  //将当前获得的editWeight数量赋值给外部数量
            }
        });
    }
}
