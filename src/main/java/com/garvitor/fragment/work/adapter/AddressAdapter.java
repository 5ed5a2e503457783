/*
 * Binds address records into list rows. In type 1 mode each row shows a choose icon and hides the
 * edit button; any other type does the reverse. The chosen row is the one whose id matches the id
 * passed to setSelectedAddressId. While that id is still 0, the row flagged as default is chosen
 * instead. Default rows render the joined address behind a styled tag through TextParser, and
 * other rows get plain text.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.AddressInfo;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.TextParser;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class AddressAdapter  extends BaseQuickAdapter<AddressInfo.Results,BaseViewHolder> {

    private Context mContext;
    /***
     * 1 填写单时使用的
     * 其他值在地址管理中使用
     */
    private int type;
    /**
     * 0 means no explicit selection yet, which lets convert fall back to the default address.
     */
    private long addressId = 0;

    public AddressAdapter(Context context, int type) {
        super(R.layout.item_address_info);
        this.mContext = context;
        this.type = type;
    }

    public void setSelectedAddressId(long addressId){
        this.addressId = addressId;
        // Redraws every row because the previously chosen row's icon must switch back too, not
        // only the new one.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressInfo.Results item) {
        if (type == 1){
            helper.setGone(R.id.address_choose, true);
            helper.setGone(R.id.edit, false);
            // Example: with addressId 0 the default row is chosen. After setSelectedAddressId(42),
            // only the row with id 42 is chosen, so the default row loses its icon unless its own
            // id is 42.
            if ((item.isDefaulted&&this.addressId==0) || this.addressId == item.id){
                helper.setImageResource(R.id.address_choose,R.mipmap.icon_choose);
            }
            else
                helper.setImageResource(R.id.address_choose,R.mipmap.icon_no_choose);
        }
        else{
            helper.setGone(R.id.address_choose, false);
            helper.setGone(R.id.edit, true);
        }

        String address = item.receiverProvinces
                + item.receiverCities
                + item.receiverRegions
                + item.receiverAddress;

        TextView textView = helper.getView(R.id.address);
        if (item.isDefaulted) {
            TextParser textParser = new TextParser();
            // The tag is drawn at 12dp in white on color_ee8927. It is followed by the address at
            // 14dp in color_333333, with a space between them.
            textParser.append(" 默认 ",
                    UIUtils.dip2px(12),mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getColor(R.color.color_ee8927));
            textParser.append(" " + address, UIUtils.dip2px(14), mContext.getResources().getColor(R.color.color_333333));
            textParser.parse(textView, mContext);
            textView.setMovementMethod(null);
        } else {
            textView.setText(address);
        }
        helper.setText(R.id.name,item.receiverUserName);
        helper.setText(R.id.phone,item.receiverMobile);
        helper.setText(R.id.company,item.receiverName);
        // The edit view's taps go to the adapter's child-click handling, so the hosting screen can
        // tell them from whole-row taps.
        helper.addOnClickListener(R.id.edit);
    }
}
