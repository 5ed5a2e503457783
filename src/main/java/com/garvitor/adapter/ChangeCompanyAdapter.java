/*
 * Binds a list of UserInfo.CompanyInfo entries into item_company_info rows. Each row shows the
 * company name, and the state icon is visible only on the row whose memberId equals the logged-in
 * user's customerId. Row taps go to a single OnItemClickListener, which must be registered through
 * setOnItemClickListener before any row is tapped.
 */
package com.garvitor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.UserInfo;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class ChangeCompanyAdapter extends BaseQuickAdapter<UserInfo.CompanyInfo, BaseViewHolder> {
    /**
     * Hold only the views of the row bound most recently, because convert reassigns both on every
     * bind.
     */
    private TextView mName;
    private ImageView mState;

    public ChangeCompanyAdapter(List<UserInfo.CompanyInfo> data) {
        super(R.layout.item_company_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo.CompanyInfo item) {
        mName = helper.getView(R.id.name);
        mState = helper.getView(R.id.state);
        mName.setText(item.memberName);
        long loginCompanyId = App.getUserInfo().customerId;
        if (item.memberId == loginCompanyId) {
            mState.setVisibility(View.VISIBLE);
        } else {
            mState.setVisibility(View.GONE);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives the tap.
                mOnItemClickListener.onClick(item);
            }
        });
    }

    public interface OnItemClickListener {
        void onClick(UserInfo.CompanyInfo userInfo);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
