/*
 * Offers three fixed delivery choices as index-parallel arrays: codes, display names and an
 * enabled flag. The constructor disables entries based on the order's delivery way. getView paints
 * disabled names gray and marks the row whose code equals the chosen sendType. Disabled rows still
 * render and stay clickable as views; callers use itemIsAble to refuse them.
 */
package com.garvitor.fragment.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvitor.R;

public class SelectSendTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * sendTypeList, sendTypeNameList and sendTypeAbles must stay the same length and order,
     * because one position indexes all three.
     */
    private String[] sendTypeList={"10","20", "30"};//10汽运自提 20汽运送货 30货权转移
    private String[] sendTypeNameList={"汽运自提","汽运送货", "货权转移"};
    /**
     * Each adapter gets its own array, so disabling options in one instance does not affect
     * another.
     */
    private boolean[] sendTypeAbles={true,true,true};//true可用，false不可用
    private String sendType;//已经选中的类型
    private String deliveryWay;//交付方式   10-汽运自提，20-汽运送货，30-货权转移，40-船运自提，50-船运送货，60-铁运送货


    //父类传入进来：选择的方式，订单的交付方式
    public SelectSendTypeAdapter(Context context, String sendType, String deliveryWay) {
        this.context=context;
        this.sendType=sendType;
        this.deliveryWay=deliveryWay;

        //处理不可用选项
        if ("10".equals(deliveryWay)) {//10是汽运自提就不允许送货
            // Delivery way "10" disables index 1 only, the second option.
            sendTypeAbles[1] = false;
        } else if ("30".equals(deliveryWay)) {//30是货权转移，汽运自提和货权转移不允许
            // Delivery way "30" leaves only index 1 enabled. Any other way, or null, keeps all
            // three enabled.
            sendTypeAbles[0]=false;
            sendTypeAbles[2]=false;
        }

    }

    @Override
    public int getCount() {
        if (sendTypeList == null) {
            return 0;
        }
        return sendTypeList.length;
    }

    @Override
    public Object getItem(int position) {
        return sendTypeList[position];
    }

    /**
     * Lets the caller check whether a tapped position is enabled before accepting it.
     */
    public boolean itemIsAble(int position){
        return sendTypeAbles[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BorderItemLayout mBorderItemLayout = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_base, null);
            mBorderItemLayout = new BorderItemLayout();

            mBorderItemLayout.item_name = (TextView) convertView.findViewById(R.id.item_name);
            mBorderItemLayout.item_selected = (ImageView) convertView.findViewById(R.id.item_selected);
            mBorderItemLayout.item_select_normal = (ImageView) convertView.findViewById(R.id.item_select_normal);

            convertView.setTag(mBorderItemLayout);
        }
        mBorderItemLayout = (BorderItemLayout) convertView.getTag();


        mBorderItemLayout.item_select_normal.setVisibility(View.GONE);
        // Called on the array code, so a null sendType marks no row as selected.
        if (sendTypeList[position].equals(sendType)){
            mBorderItemLayout.item_selected.setVisibility(View.VISIBLE);
        }else {
            mBorderItemLayout.item_selected.setVisibility(View.GONE);
        }
        // Enabled rows use color_333333 and disabled rows color_999999; the name text is the same
        // either way.
        if (sendTypeAbles[position])
        mBorderItemLayout.item_name.setTextColor(context.getResources().getColor(R.color.color_333333));
        else mBorderItemLayout.item_name.setTextColor(context.getResources().getColor(R.color.color_999999));
        mBorderItemLayout.item_name.setText(sendTypeNameList[position]);
        return convertView;
    }

    class BorderItemLayout {

        public TextView item_name;
        public ImageView item_selected;
        public ImageView item_select_normal;

    }
}
