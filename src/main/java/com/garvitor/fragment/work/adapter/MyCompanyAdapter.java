/*
 * Renders the user's company memberships. Each row shows the member code, a status label whose
 * text and colour come from the status code, the company name, the contact name and phone, and a
 * marker shown when isLogin is 1. Each bind first looks up the row's views into the adapter's
 * fields via initView, then writes through those fields. The fields therefore always point at the
 * row currently being bound. The item list is supplied at construction.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.CompanyInfo;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

/**
 * 我的公司
 */
public class MyCompanyAdapter  extends BaseQuickAdapter<CompanyInfo.Results,BaseViewHolder> {
    private Context mContext;
    /**
     * These fields are shared across rows and are meaningful only inside convert, after initView
     * has run for that row.
     */
    private TextView mDefaultLogin, mCode, mState, mCompanyName,
            mName, mPhone;

    public MyCompanyAdapter(Context context, List<CompanyInfo.Results> items) {
        super(R.layout.item_my_company_info, items);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CompanyInfo.Results item) {
        // Must run before any field is written in this bind; otherwise the text would land on the
        // views of the previously bound row.
        initView(helper);

        mCode.setText(item.memberCode);
        //按状态码显示状态文字和颜色
        switch (item.status){
            case "01":
                mState.setText("生效");
                mState.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                break;
            case "10":
                mState.setText("注册审核中");
                mState.setTextColor(mContext.getResources().getColor(R.color.color_2973E4));
                break;
            case "20":
                mState.setText("注册审核驳回");
                mState.setTextColor(mContext.getResources().getColor(R.color.color_E11B1B));
                break;
            case "30":
                mState.setText("会员信息变更审核中");
                mState.setTextColor(mContext.getResources().getColor(R.color.color_2973E4));
                break;
            case "40":
                mState.setText("会员信息变更审核驳回");
                mState.setTextColor(mContext.getResources().getColor(R.color.color_E11B1B));
                break;
            case "50":
                mState.setText("会员加入黑名单");
                mState.setTextColor(mContext.getResources().getColor(R.color.color_E11B1B));
                break;
            case "51":
                mState.setText("下发中");
                mState.setTextColor(mContext.getResources().getColor(R.color.color_2973E4));
                break;
            case "60":
                mState.setText("MDG审核中");
                mState.setTextColor(mContext.getResources().getColor(R.color.color_2973E4));
                break;
            case "70":
                mState.setText("MDG审核驳回");
                mState.setTextColor(mContext.getResources().getColor(R.color.color_E11B1B));
                break;
        }
        mCompanyName.setText(item.memberName);
        mName.setText(item.conName);
        mPhone.setText(item.comMobile);
        //是否当前选择的默认公司
        if (item.isLogin == 1) {
            mDefaultLogin.setVisibility(View.VISIBLE);
        } else {
            mDefaultLogin.setVisibility(View.GONE);
        }


    }



    /**
     * Re-fetches every view from the given holder so the shared fields match this row.
     */
    private void initView(BaseViewHolder helper) {
        mDefaultLogin = helper.getView(R.id.default_login);
        mCode = helper.getView(R.id.code);
        mState = helper.getView(R.id.state);
        mCompanyName = helper.getView(R.id.company_name);
        mName = helper.getView(R.id.name);
        mPhone = helper.getView(R.id.phone);
    }


}
