/*
 * Shows one member company's registration details and lets an admin open the edit pages, submit
 * edits or make the company the default login. The member id from the request drives a detail
 * fetch. Its response fills the text fields, the review-status banner and five attachment
 * sections. It then starts two more requests, product categories and then product names, whose
 * results are joined with the company's purchase intentions and laid out in up to three intention
 * sections. Edited data arrives as a COMPANY_MODIFY event, which redraws the screen and shows the
 * submit button; that button's visibility also serves as the unsaved-changes flag checked on back.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.CompanyInfo;
import com.garvitor.bean.ProductCateDetail;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.JsonUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.widgets.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 公司信息
 */
public class CompanyInfoFragment extends BaseRegisterCompanyFragment {
    /**
     * Inner lists that receive one inflated row per intention group, one list for each of the
     * three top-level category names handled in setBuyIntent.
     */
    private LinearLayout mBuyIntentContainer1, mBuyIntentContainer2, mBuyIntentContainer3;
    /**
     * Wrappers of the three intention lists; setBuyIntent hides all three first and shows one
     * again only when a row is added to its list.
     */
    private LinearLayout mBuyIntentContainerLayout1, mBuyIntentContainerLayout2, mBuyIntentContainerLayout3;
    private LinearLayout mStateLayout;
    private TextView mTitleView;
    private ImageView mBackView;
    /**
     * Submit button for edited data. It is shown only after a COMPANY_MODIFY event and hidden
     * again whenever the detail is fetched from the server, so onBackPressed reads its visibility
     * as "there are unsubmitted edits".
     */
    private TextView modify;
    private TextView mCompanyState;
    /**
     * Edit entry points; setModifyVisibility shows or hides all seven together, and setViewData
     * shows them only for an admin in certain review states.
     */
    private TextView mCompanyBasicInfoModify, mCompanyBookModify;
    private TextView mCompanyBookPostAddressModify, mReceiverAddressModify;
    private TextView mBuyIntentModify, mCompanyPassportModify, mAgreementModify;
    private TextView mCompanyName, mCompanyHost, mCompanyUnionCode;
    private TextView mCompanyPostCode, mCompanyPhone, mCompanyRegisterAddress, mCompanyType;
    private TextView mCompanyBank, mCompanyBankNumber, mCompanyAddressPhone;
    private TextView mDangerTimeSelect, mAgreement, mCompanyPassportTime;
    private TextView mBookPostAddress, mPostContactor, mContractPhone;
    private TextView mReceiverPerson, mReceiverPhone, mReceiverCompany, mReceiverAddress, mReceiverAddressDetail;
    private TextView mCompanyDes;
    /**
     * Bottom bar that setViewData shows only for status "01" when isLogin is 0.
     */
    private View mBottomLayout;
    private LinearLayout mPassportImgListView;
    private LinearLayout mPassportFileView;
    private LinearLayout mBookImgListView;
    private LinearLayout mBookFileView;
    /**
     * Wrapper of the whole danger section, hidden by setDangerImgList when there is no attachment
     * of that type.
     */
    private View danger_layout;
    private FlowLayout mDangerImgListView;
    private LinearLayout mDangerFileView;
    private FlowLayout mAgreementImgListView;
    private LinearLayout mAgreementFileView;
    /**
     * Wrapper of the whole yelo section, hidden by setYeloImgList when there is no attachment of
     * that type.
     */
    private LinearLayout mYeloLayout;
    private FlowLayout mYeloImgListView;
    private LinearLayout mYeloFileView;

    private TextView mTvOk;
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_CONTENT_RESULT = "content_result";
    /**
     * Company data currently on screen: null until the first detail response, then replaced by
     * each fetch or COMPANY_MODIFY event. Every edit page receives it, and modifyCompanyInfo and
     * setDefaultCompany send it.
     */
    private CompanyInfo.Results mDetailInfo;
    private int mMemberId;
    /**
     * Category tree kept between requests: it is assigned in the category callback before
     * loadProductNameData is called, and that method's callback reads it and attaches product
     * lists to its second-level entries.
     */
    private List<ProductCateDetail> mProductCateDetailList;

    /**
     * Attachments split by cerType in setViewData. They are cleared and refilled on every call so
     * a refresh keeps no old entries, then rendered by the matching set...ImgList method.
     */
    private List<CompanyInfo.AttachmentSo> mPassportFullPath = new ArrayList<>();
    private List<CompanyInfo.AttachmentSo> mBookFullPath = new ArrayList<>();
    private List<CompanyInfo.AttachmentSo> mDangerFullPath = new ArrayList<>();
    private List<CompanyInfo.AttachmentSo> mAgreementFullPath = new ArrayList<>();
    private List<CompanyInfo.AttachmentSo> mYeloFullPath = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout attributes on the layout's root that depend on
        // a parent are not applied.
        View contentView = inflater.inflate(R.layout.fragment_company_info, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dark status-bar text while this screen is shown; onDestroyView switches it back to
        // light.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        // The literal "content" is the same key as EXTRA_CONTENT; if the extra is missing the id
        // is 0 and is still sent to the detail request.
        mMemberId = getRequest().getIntExtra("content", 0);
        mBackView = view.findViewById(R.id.back);
        // Routing the back arrow through onBackPressed makes it ask before discarding unsubmitted
        // edits, the same as the system back key.
        mBackView.setOnClickListener(mv->onBackPressed());
        mTitleView = view.findViewById(R.id.title);
        modify = view.findViewById(R.id.modify);
        mTitleView.setText("公司信息");
        //获取意向view
        mBuyIntentContainer1 = view.findViewById(R.id.intent_container_1);
        mBuyIntentContainer2 = view.findViewById(R.id.intent_container_2);
        mBuyIntentContainer3 = view.findViewById(R.id.intent_container_3);
        //获取意向父类view
        mBuyIntentContainerLayout1 = view.findViewById(R.id.intent_container_layout_1);
        mBuyIntentContainerLayout2 = view.findViewById(R.id.intent_container_layout_2);
        mBuyIntentContainerLayout3 = view.findViewById(R.id.intent_container_layout_3);

        mStateLayout = view.findViewById(R.id.state_layout);
        //审核状态
        mCompanyState = view.findViewById(R.id.company_state);
        mCompanyName = view.findViewById(R.id.company_name);
        mCompanyHost = view.findViewById(R.id.company_host);
        mCompanyUnionCode = view.findViewById(R.id.company_union_code);
        mCompanyPostCode = view.findViewById(R.id.company_post_code);
        mCompanyPhone = view.findViewById(R.id.company_phone);
        mCompanyRegisterAddress = view.findViewById(R.id.company_register_address);
        mCompanyType = view.findViewById(R.id.company_type);
        mCompanyAddressPhone = view.findViewById(R.id.company_address_phone);
        mCompanyBankNumber = view.findViewById(R.id.company_bank_number);
        mCompanyBank = view.findViewById(R.id.company_bank);
        mBookPostAddress = view.findViewById(R.id.book_post_address);
        mPostContactor = view.findViewById(R.id.post_contactor);
        mContractPhone = view.findViewById(R.id.contract_phone);
        mReceiverPerson = view.findViewById(R.id.receiver_person);
        mReceiverPhone = view.findViewById(R.id.receiver_phone);
        mReceiverCompany = view.findViewById(R.id.receiver_company);
        mReceiverAddress = view.findViewById(R.id.receiver_address);
        mReceiverAddressDetail = view.findViewById(R.id.receiver_address_detail);

        mCompanyDes = view.findViewById(R.id.company_des);

        mCompanyBasicInfoModify = view.findViewById(R.id.company_basic_info_modify);
        mCompanyBookModify = view.findViewById(R.id.company_book_modify);
        mCompanyPassportModify = view.findViewById(R.id.company_passport_modify);
        mAgreementModify = view.findViewById(R.id.agreement_modify);
        mReceiverAddressModify = view.findViewById(R.id.receiver_address_modify);
        mCompanyBookPostAddressModify = view.findViewById(R.id.company_book_post_address_modify);
        mBuyIntentModify = view.findViewById(R.id.buy_intent_modify);
        //营业执照有效期
        mCompanyPassportTime = view.findViewById(R.id.company_passport_time);
        //危险化学品许可证
        mDangerTimeSelect = view.findViewById(R.id.danger_time_select);
        //框架协议
        mAgreement = view.findViewById(R.id.agreement);

        mBottomLayout = view.findViewById(R.id.bottom_layout);
        mTvOk = view.findViewById(R.id.tv_ok);
        // Sets this screen's company as the default login; it does nothing until mDetailInfo has
        // been loaded.
        mTvOk.setOnClickListener(m->setDefaultCompany());
        // Starts the detail request. setViewData, called from its response, also uses the
        // attachment containers looked up at the end of this method, so they must be assigned
        // before that response is handled.
        getDetailData();
        modify.setOnClickListener(m->modifyCompanyInfo());

        //点击事件
        mCompanyBasicInfoModify.setOnClickListener(m-> {
            // Basic-info and book edit both open the first form page with the current mDetailInfo,
            // which is null if the detail has not arrived yet.
            Request request = new Request(WriteCompanyInfoFragment1.class);
            request.putExtra(EXTRA_CONTENT_RESULT, mDetailInfo);
            startFragment(request);

        });
        mCompanyBookModify.setOnClickListener(m->{
            Request request = new Request(WriteCompanyInfoFragment1.class);
            request.putExtra(EXTRA_CONTENT_RESULT, mDetailInfo);
            startFragment(request);
        });
        mCompanyBookPostAddressModify.setOnClickListener(m->{
            // Post-address and receiver-address edit both open the second form page with the same
            // extra.
            Request request = new Request(WriteCompanyInfoFragment2.class);
            request.putExtra(EXTRA_CONTENT_RESULT, mDetailInfo);
            startFragment(request);
        });
        mReceiverAddressModify.setOnClickListener(m->{
            Request request = new Request(WriteCompanyInfoFragment2.class);
            request.putExtra(EXTRA_CONTENT_RESULT, mDetailInfo);
            startFragment(request);
        });
        mBuyIntentModify.setOnClickListener(m->{
            // The remaining edit buttons each open their own page, passing mDetailInfo under the
            // same key.
            Request request = new Request(SelectBuyIntentFragment.class);
            request.putExtra(EXTRA_CONTENT_RESULT, mDetailInfo);
            startFragment(request);
        });
        mCompanyPassportModify.setOnClickListener(m->{
            Request request = new Request(EnterpriseQualificationFragment.class);
            request.putExtra(EXTRA_CONTENT_RESULT, mDetailInfo);
            startFragment(request);
        });
        mAgreementModify.setOnClickListener(m->{
            Request request = new Request(UploadIpoAgreementFragment.class);
            request.putExtra(EXTRA_CONTENT_RESULT, mDetailInfo);
            startFragment(request);
        });
        mPassportImgListView = view.findViewById(R.id.passport_img_list_view);
        mPassportFileView = view.findViewById(R.id.passport_file_view);
        mBookImgListView = view.findViewById(R.id.book_img_list_view);
        mBookFileView = view.findViewById(R.id.book_file_view);
        danger_layout = view.findViewById(R.id.danger_layout);
        mDangerImgListView = view.findViewById(R.id.danger_img_list_view);
        mDangerFileView = view.findViewById(R.id.danger_file_view);
        mAgreementImgListView = view.findViewById(R.id.agreement_img_list_view);
        mAgreementFileView = view.findViewById(R.id.agreement_file_view);
        mYeloLayout = view.findViewById(R.id.yelo_layout);
        mYeloImgListView = view.findViewById(R.id.yelo_img_list_view);
        mYeloFileView = view.findViewById(R.id.yelo_file_view);
    }

    /**
     * Fetches the company detail for mMemberId, sent as a decimal string. On success it parses the
     * data, marks the screen as matching the server, fills the views and starts the two-step
     * intention lookup. A failed request leaves the screen as it was.
     */
    private void getDetailData() {
        String url = OnlineService.getCompanyDetailUrl(mMemberId+"");
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                mDetailInfo = JSON.parseObject(data, CompanyInfo.Results.class);
                // Fresh server data carries no local edits, so the submit button is hidden and
                // back no longer asks for confirmation.
                modify.setVisibility(View.GONE);
                setViewData(mDetailInfo);
                // The intention list is handed on through both following requests and is read only
                // when the product names arrive.
                loadProductCateData(mDetailInfo.bizRelationIntentionSoList);
            }
        });
    }

    /**
     * 接口初步获取数据
     * @param bizRelationIntentionSoLists
     */
    private void loadProductCateData(List<CompanyInfo.BizRelationIntentionSoList> bizRelationIntentionSoLists ) {
        //获取商品目录信息
        OkHttpUtils.getOkhttpRequest(OnlineService.getProductCateUrl(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The parsed category tree goes into the shared field before the name request
                // starts, because that request's callback reads it. A null parse stops the chain,
                // so the intention sections keep their previous content.
                mProductCateDetailList = JSON.parseArray(data, ProductCateDetail.class);
                if (mProductCateDetailList == null) {
                    return;
                }
                loadProductNameData(bizRelationIntentionSoLists);
            }
        });
    }

    /**
     * Fetches every product name, groups the names under their second-level categories, then
     * matches the company's intentions against them and builds one display row per second-level
     * category.
     */
    private void loadProductNameData(List<CompanyInfo.BizRelationIntentionSoList> bizRelationIntentionSoLists) {
        //获取商品信息
        OkHttpUtils.getOkhttpRequest(OnlineService.getProductNameUrl(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                //商品信息
                List<ProductCateDetail.ThiCate> productInfoList = JSON.parseArray(data, ProductCateDetail.ThiCate.class);
                if (productInfoList == null) {
                    return;
                }
                if (productInfoList != null) {
                    //数据分组
                    Map<String, List<ProductCateDetail.ThiCate>> groupMap = new HashMap<>();
                    for (ProductCateDetail.ThiCate product : productInfoList) {
                        List<ProductCateDetail.ThiCate> list = groupMap.get(product.groupId);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(product);
                        groupMap.put(product.groupId, list);
                    }
                    if (mProductCateDetailList != null) {
                        for (ProductCateDetail bean : mProductCateDetailList) {

                            if (bean.secCate != null) {
                                for (ProductCateDetail.SecCate secCate : bean.secCate) {
                                    // The numeric shopTypeId is turned into a string so it matches
                                    // the groupId keys. A category with no products gets an empty
                                    // list rather than null, so the matching loop below can
                                    // iterate it without a check.
                                    List<ProductCateDetail.ThiCate> productList = groupMap.get(secCate.shopTypeId + "");
                                    if (productList == null) {
                                        productList = new ArrayList<>();
                                    }
                                    secCate.productList = productList;
                                }
                            }
                        }
                    }
                }

                // Rows keyed "parentId-childId", so all intentions under one second-level category
                // merge into a single row. Each intention is checked against every product of
                // every category.
                Map<String, CompanyInfoItem> map = new HashMap<>();
                for (CompanyInfo.BizRelationIntentionSoList bizRelationIntention : bizRelationIntentionSoLists) {
                    for (ProductCateDetail productCateDetail : mProductCateDetailList) {
                        List<ProductCateDetail.SecCate> secCateList = productCateDetail.secCate;
                        if (secCateList == null) {
                            continue;
                        }
                        for (ProductCateDetail.SecCate secCate : secCateList) {
                            List<ProductCateDetail.ThiCate> thiCateList = secCate.productList;
                            for (ProductCateDetail.ThiCate thiCate : thiCateList) {
                                // Example: intentions for product ids A and B, both under
                                // second-level 17 of top-level 3, both land on key "3-17". The
                                // first creates the item and the second extends thiName to
                                // "nameA、nameB".
                                if (TextUtils.equals(thiCate.productNameId, bizRelationIntention.prodnameId)) {
                                    String key = productCateDetail.shopTypeId + "-" + secCate.shopTypeId;
                                    CompanyInfoItem item = map.get(key);
                                    if (item == null) {
                                        item = new CompanyInfoItem();
                                        item.name = productCateDetail.shopTypeName;
                                        item.secName = secCate.shopTypeName;
                                        item.thiName = thiCate.productNameName;
                                    } else {
                                        item.thiName = item.thiName + "、" + thiCate.productNameName;
                                    }
                                    map.put(key, item);
                                    // The break leaves only the product loop of this second-level
                                    // category; the search goes on in the other categories, so an
                                    // id listed under two categories adds to both rows.
                                    break;
                                }
                            }
                        }
                    }
                }
                setBuyIntent(map);
            }
        });

    }
    /**
     * Hides and empties all three sections before adding rows, so a second run after a refresh or
     * an edit does not duplicate them. Rows come from a HashMap, so their order within a section
     * is not fixed.
     */
    private void setBuyIntent(Map<String, CompanyInfoItem> map) {
        mBuyIntentContainerLayout1.setVisibility(View.GONE);
        mBuyIntentContainerLayout2.setVisibility(View.GONE);
        mBuyIntentContainerLayout3.setVisibility(View.GONE);
        mBuyIntentContainer1.removeAllViews();
        mBuyIntentContainer2.removeAllViews();
        mBuyIntentContainer3.removeAllViews();
        Iterator<String> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            CompanyInfoItem item = map.get(key);
            // The top-level category name chooses the section; an item with any other name is not
            // shown.
            switch (item.name) {
                case "化工":
                    mBuyIntentContainerLayout1.setVisibility(View.VISIBLE);
                    View view = View.inflate(getContext(),R.layout.buy_intent_item,null);
                    TextView sec = view.findViewById(R.id.buy_intent_type_sec);
                    TextView thr = view.findViewById(R.id.buy_intent_type_thr);
                    sec.setText(item.secName);
                    thr.setText(item.thiName);
                    mBuyIntentContainer1.addView(view);
                    break;
                case "能源":
                    mBuyIntentContainerLayout2.setVisibility(View.VISIBLE);
                    View view1 = View.inflate(getContext(),R.layout.buy_intent_item,null);
                    TextView sec1 = view1.findViewById(R.id.buy_intent_type_sec);
                    TextView thr1 = view1.findViewById(R.id.buy_intent_type_thr);
                    sec1.setText(item.secName);
                    thr1.setText(item.thiName);
                    mBuyIntentContainer2.addView(view1);
                    break;
                case "副产品":
                    mBuyIntentContainerLayout3.setVisibility(View.VISIBLE);
                    View view2 = View.inflate(getContext(),R.layout.buy_intent_item,null);
                    TextView sec2 = view2.findViewById(R.id.buy_intent_type_sec);
                    TextView thr2 = view2.findViewById(R.id.buy_intent_type_thr);
                    sec2.setText(item.secName);
                    thr2.setText(item.thiName);
                    mBuyIntentContainer3.addView(view2);
                    break;
                default:
                    break;
            }
        }

        // Each row carries its own divider, so the divider of the last row in each section is
        // hidden to avoid a trailing line.
        if (mBuyIntentContainer1.getChildCount() > 0) {
            mBuyIntentContainer1.getChildAt(mBuyIntentContainer1.getChildCount() - 1).findViewById(R.id.divide_line).setVisibility(View.GONE);
        }
        if (mBuyIntentContainer2.getChildCount() > 0) {
            mBuyIntentContainer2.getChildAt(mBuyIntentContainer2.getChildCount() - 1).findViewById(R.id.divide_line).setVisibility(View.GONE);
        }
        if (mBuyIntentContainer3.getChildCount() > 0) {
            mBuyIntentContainer3.getChildAt(mBuyIntentContainer3.getChildCount() - 1).findViewById(R.id.divide_line).setVisibility(View.GONE);
        }
    }

    /**
     * Posts the company's memberEmpId to make it the default login. On success it shows a toast
     * and broadcasts SET_DEFAULT_COMPANY on the default EventBus for other subscribers; on failure
     * it shows the message from the callback.
     */
    private void setDefaultCompany() {
        if (mDetailInfo == null){
            return;
        }
        String url= OnlineService.getCompanySetLoginUrl();
        JSONObject object = new JSONObject();
        object.put("memberEmpId", mDetailInfo.memberEmpId);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getActivity(),msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getActivity(),"设置成功");
                EventBus.getDefault().post(new WHEvent(WHEvent.SET_DEFAULT_COMPANY));
            }
        });
    }

    /**
     * Fills every text field, the status banner and the attachment sections from results; a null
     * argument changes nothing.
     */
    private void setViewData(CompanyInfo.Results results) {
        if (results == null) {
            return;
        }
        mCompanyName.setText(results.memberName);

        // Defaults are restored first because this method runs again after each fetch or edit:
        // banner visible in the blue style, no audit opinion, no bottom bar, no edit buttons.
        mStateLayout.setVisibility(View.VISIBLE);
        mCompanyDes.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        setModifyVisibility(View.GONE);
        mCompanyState.setTextColor(getResources().getColor(R.color.color_2973E4));
        mStateLayout.setBackgroundResource(R.drawable.bg_e222fe_corner_4);
        mCompanyDes.setTextColor(getResources().getColor(R.color.color_2973E4));
        mCompanyDes.setVisibility(View.GONE);

        switch (results.status) {
            // "01" is the only status that hides the banner. The bottom bar appears when isLogin
            // is 0, and the edit buttons appear when adminFlag is "1".
            case "01":
                mCompanyState.setText("生效");
                mStateLayout.setVisibility(View.GONE);
                if(results.isLogin == 0){
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                if("1".equals(results.adminFlag)){
                    setModifyVisibility(View.VISIBLE);
                }
                break;
            // "10" leaves every edit button hidden whatever adminFlag is.
            case "10":
                mCompanyState.setText("注册审核中");
                mAgreementModify.setVisibility(View.GONE);
                mReceiverAddressModify.setVisibility(View.GONE);
                mBuyIntentModify.setVisibility(View.GONE);
                mCompanyBookPostAddressModify.setVisibility(View.GONE);
                mCompanyBasicInfoModify.setVisibility(View.GONE);
                mCompanyPassportModify.setVisibility(View.GONE);
                mCompanyBookModify.setVisibility(View.GONE);
                break;
            // The rejected and blacklisted states ("20", "40", "50", "70") switch to the red style
            // and show auditOpinion from memberChgSo. Only "20" and "40" reopen editing for an
            // admin.
            case "20":
                mCompanyState.setText("注册审核驳回");
                mCompanyState.setTextColor(getResources().getColor(R.color.color_ff2f2f));
                mStateLayout.setBackgroundResource(R.drawable.bg_ffe4e4_corner_4);
                mCompanyDes.setTextColor(getResources().getColor(R.color.color_ff2f2f));
                mCompanyDes.setVisibility(View.VISIBLE);
                mCompanyDes.setText(results.memberChgSo.auditOpinion);
                if("1".equals(results.adminFlag)){
                    setModifyVisibility(View.VISIBLE);
                }
                break;
            // "30", "51" and "60" change only the label and keep the blue banner with no edit
            // buttons.
            case "30":
                mCompanyState.setText("会员信息变更审核中");
                break;
            case "40":
                mCompanyState.setText("会员信息变更审核驳回");
                mCompanyState.setTextColor(getResources().getColor(R.color.color_ff2f2f));
                mStateLayout.setBackgroundResource(R.drawable.bg_ffe4e4_corner_4);
                mCompanyDes.setTextColor(getResources().getColor(R.color.color_ff2f2f));
                mCompanyDes.setVisibility(View.VISIBLE);
                mCompanyDes.setText(results.memberChgSo.auditOpinion);
                if("1".equals(results.adminFlag)){
                    setModifyVisibility(View.VISIBLE);
                }
                break;
            case "50":
                mCompanyState.setText("会员加入黑名单");
                mCompanyState.setTextColor(getResources().getColor(R.color.color_ff2f2f));
                mStateLayout.setBackgroundResource(R.drawable.bg_ffe4e4_corner_4);
                mCompanyDes.setTextColor(getResources().getColor(R.color.color_ff2f2f));
                mCompanyDes.setVisibility(View.VISIBLE);
                mCompanyDes.setText(results.memberChgSo.auditOpinion);
                break;
            case "51":
                mCompanyState.setText("下发中");
                break;
            case "60":
                mCompanyState.setText("MDG审核中");
                break;
            case "70":
                mCompanyState.setText("MDG审核驳回");
                mCompanyState.setTextColor(getResources().getColor(R.color.color_ff2f2f));
                mStateLayout.setBackgroundResource(R.drawable.bg_ffe4e4_corner_4);
                mCompanyDes.setTextColor(getResources().getColor(R.color.color_ff2f2f));
                mCompanyDes.setVisibility(View.VISIBLE);
                mCompanyDes.setText(results.memberChgSo.auditOpinion);
                break;
        }

        // An empty legal-person field shows "-"; the other fields are set exactly as they arrive.
        mCompanyHost.setText(TextUtils.isEmpty(results.judicialPerson)?"-":results.judicialPerson);
        mCompanyUnionCode.setText(results.uniformSocialCreditCode);
        mCompanyPostCode.setText(results.comPostalCode);
        mCompanyPhone.setText(results.comMobile);
        mCompanyRegisterAddress.setText(results.regAddress);
        // deptCode picks the ownership-type label; for a code not listed here the view keeps its
        // previous text.
        switch (results.deptCode){
            case "01":
                mCompanyType.setText("国有控制企业");
                break;
            case "02":
                mCompanyType.setText("外商控制企业");
                break;
            case "03":
                mCompanyType.setText("港澳台控制企业");
                break;
            case "04":
                mCompanyType.setText("集体企业");
                break;
            case "05":
                mCompanyType.setText("民营企业");
                break;
        }
        mCompanyBank.setText(results.bankDeposit);
        mCompanyBankNumber.setText(results.bankAccountno);
        mCompanyAddressPhone.setText(results.bankAddress);
        mBookPostAddress.setText(results.invoiceAddress);
        mPostContactor.setText(results.invoiceConName);
        mContractPhone.setText(results.invoiceConMobile);
        mReceiverPerson.setText(results.receiverUserName);
        mReceiverPhone.setText(results.receiverMobile);
        mReceiverCompany.setText(results.receiverName);
        // The three region parts are joined with commas; a null part is written as "null" by Java
        // string concatenation.
        mReceiverAddress.setText(results.receiverProvinces+","+results.receiverCities +","+ results.receiverRegions);
        mReceiverAddressDetail.setText(results.receiverAddress);
        // Emptied here so attachments from an earlier response do not stay in the lists.
        mPassportFullPath.clear();
        mAgreementFullPath.clear();
        mBookFullPath.clear();
        mDangerFullPath.clear();
        mYeloFullPath.clear();
        // Each attachment goes to one section by cerType; types other than the five listed are
        // dropped.
        for (CompanyInfo.AttachmentSo item: results.attachmentSoList) {

            switch (item.cerType) {
                case "10":
                    if (!TextUtils.isEmpty(item.validityPeriod)) {
                        // Keeps the text before the first space, e.g. "abc def" gives "abc". With
                        // several items of this type, the last non-empty period is the one shown.
                        mCompanyPassportTime.setText(item.validityPeriod.split(" ")[0]);
                    }
                    mPassportFullPath.add(item);
                    break;
                case "20":
                    mAgreementFullPath.add(item);
                    // With several agreement items, the label shows the cerName of the last one.
                    mAgreement.setText(item.cerName);
                    break;
                case "30":
                    mBookFullPath.add(item);
                    break;
                case "40":
                    if (!TextUtils.isEmpty(item.validityPeriod)) {
                        mDangerTimeSelect.setText(item.validityPeriod.split(" ")[0]);
                    }
                    mDangerFullPath.add(item);
                    break;
                case "60":
                    mYeloFullPath.add(item);
                    break;
                default:
                    break;
            }
        }
        // Rendering starts only after every list has been filled by the loop above.
        setPassportImgList();
        setBookImgList();
        setDangerImgList();
        setAgreementImgList();
        setYeloImgList();
    }

    /**
     * Shows or hides all seven edit buttons with one visibility value.
     */
    private void setModifyVisibility(int visibility) {
        mAgreementModify.setVisibility(visibility);
        mBuyIntentModify.setVisibility(visibility);
        mCompanyBasicInfoModify.setVisibility(visibility);
        mCompanyBookModify.setVisibility(visibility);
        mCompanyPassportModify.setVisibility(visibility);
        mCompanyBookPostAddressModify.setVisibility(visibility);
        mReceiverAddressModify.setVisibility(visibility);
    }

    /**
     * Builds a row showing only a file name, used for attachments not recognised as images.
     */
    private View getFileView(String fileName) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_file_name_view, null);
        TextView name = view.findViewById(R.id.name);
        name.setText(fileName);
        return view;
    }
    /**
     * Builds a read-only image tile: the delete and upload controls are hidden and only the
     * picture is shown.
     */
    private View getImgView(String imgUrl) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_pic, null);
        ImageView img = view.findViewById(R.id.img);
        View img_view = view.findViewById(R.id.img_view);

        ImageView delete = view.findViewById(R.id.delete);
        delete.setVisibility(View.GONE);
        View upload_pic = view.findViewById(R.id.upload_pic);
        upload_pic.setVisibility(View.GONE);

        img_view.setVisibility(View.VISIBLE);
        // Any value starting with "http", https included, is loaded as a remote image; anything
        // else is treated as a local file path.
        if (imgUrl.startsWith("http")) {
            GlideUtils.loadRoundImg(getContext(), imgUrl, img, 12);
        } else {
            File file = new File(imgUrl);
            GlideUtils.loadRoundImg(getContext(), file, img, 12);
        }
        return view;
    }
    /**
     * Rebuilds the passport section from empty: images go into the image list by filePath, other
     * files into the file list by fileName. The image test is a case-sensitive substring match, so
     * "scan.JPG" is listed as a file while "x.jpg.pdf" is shown as an image.
     */
    private void setPassportImgList() {
        mPassportImgListView.removeAllViews();
        mPassportImgListView.setVisibility(View.GONE);
        mPassportFileView.removeAllViews();
        mPassportFileView.setVisibility(View.GONE);
        if (mPassportFullPath == null || mPassportFullPath.isEmpty()) {
            return;
        }
        for (CompanyInfo.AttachmentSo item: mPassportFullPath) {
            if (!TextUtils.isEmpty(item.fileName) &&
                    (item.fileName.contains(".jpg")
                    || item.fileName.contains(".png")
                    || item.fileName.contains(".jpeg")
                    || item.fileName.contains(".bmp"))) {
                mPassportImgListView.setVisibility(View.VISIBLE);
                View view = getImgView(item.filePath);
                mPassportImgListView.addView(view);
            } else {
                mPassportFileView.setVisibility(View.VISIBLE);
                View view = getFileView(item.fileName);
                mPassportFileView.addView(view);
            }
        }
    }
    /**
     * Same split as the passport section. No outer wrapper is toggled here, so the section header
     * stays visible when there are no attachments.
     */
    private void setBookImgList() {
        mBookImgListView.removeAllViews();
        mBookImgListView.setVisibility(View.GONE);
        mBookFileView.removeAllViews();
        mBookFileView.setVisibility(View.GONE);
        if (mBookFullPath == null || mBookFullPath.isEmpty()) {
            return;
        }
        for (CompanyInfo.AttachmentSo item: mBookFullPath) {
            if (!TextUtils.isEmpty(item.fileName) &&
                    (item.fileName.contains(".jpg")
                            || item.fileName.contains(".png")
                            || item.fileName.contains(".jpeg")
                            || item.fileName.contains(".bmp"))) {
                mBookImgListView.setVisibility(View.VISIBLE);
                View view = getImgView(item.filePath);
                mBookImgListView.addView(view);
            } else {
                mBookFileView.setVisibility(View.VISIBLE);
                View view = getFileView(item.fileName);
                mBookFileView.addView(view);
            }
        }
    }
    /**
     * Same split as the passport section, but the whole danger section is hidden when the list is
     * empty and shown again otherwise.
     */
    private void setDangerImgList() {
        mDangerImgListView.removeAllViews();
        mDangerImgListView.setVisibility(View.GONE);
        mDangerFileView.removeAllViews();
        mDangerFileView.setVisibility(View.GONE);
        danger_layout.setVisibility(View.GONE);
        if (mDangerFullPath == null || mDangerFullPath.isEmpty()) {
            return;
        }
        danger_layout.setVisibility(View.VISIBLE);
        for (CompanyInfo.AttachmentSo item: mDangerFullPath) {
            if (!TextUtils.isEmpty(item.fileName) &&
                    (item.fileName.contains(".jpg")
                            || item.fileName.contains(".png")
                            || item.fileName.contains(".jpeg")
                            || item.fileName.contains(".bmp"))) {
                mDangerImgListView.setVisibility(View.VISIBLE);
                View view = getImgView(item.filePath);
                mDangerImgListView.addView(view);
            } else {
                mDangerFileView.setVisibility(View.VISIBLE);
                View view = getFileView(item.fileName);
                mDangerFileView.addView(view);
            }
        }
    }
    /**
     * Same split as the passport section, for agreement attachments; no outer wrapper is toggled.
     */
    private void setAgreementImgList() {
        mAgreementImgListView.removeAllViews();
        mAgreementImgListView.setVisibility(View.GONE);
        mAgreementFileView.removeAllViews();
        mAgreementFileView.setVisibility(View.GONE);
        if (mAgreementFullPath == null || mAgreementFullPath.isEmpty()) {
            return;
        }
        for (CompanyInfo.AttachmentSo item: mAgreementFullPath) {
            if (!TextUtils.isEmpty(item.fileName) &&
                    (item.fileName.contains(".jpg")
                            || item.fileName.contains(".png")
                            || item.fileName.contains(".jpeg")
                            || item.fileName.contains(".bmp"))) {
                mAgreementImgListView.setVisibility(View.VISIBLE);
                View view = getImgView(item.filePath);
                mAgreementImgListView.addView(view);
            } else {
                mAgreementFileView.setVisibility(View.VISIBLE);
                View view = getFileView(item.fileName);
                mAgreementFileView.addView(view);
            }
        }
    }
    /**
     * The wrapper's visibility is decided first, then the inner lists are reset and filled with
     * the same image-or-file split as the other sections.
     */
    private void setYeloImgList() {
        if (mYeloFullPath == null || mYeloFullPath.isEmpty()){
            mYeloLayout.setVisibility(View.GONE);
        } else {
            mYeloLayout.setVisibility(View.VISIBLE);
        }
        mYeloImgListView.removeAllViews();
        mYeloImgListView.setVisibility(View.GONE);
        mYeloFileView.removeAllViews();
        mYeloFileView.setVisibility(View.GONE);
        if (mYeloFullPath == null || mYeloFullPath.isEmpty()) {
            return;
        }

        for (CompanyInfo.AttachmentSo item: mYeloFullPath) {
            if (!TextUtils.isEmpty(item.fileName) &&
                    (item.fileName.contains(".jpg")
                            || item.fileName.contains(".png")
                            || item.fileName.contains(".jpeg")
                            || item.fileName.contains(".bmp"))) {
                mYeloImgListView.setVisibility(View.VISIBLE);
                View view = getImgView(item.filePath);
                mYeloImgListView.addView(view);
            } else {
                mYeloFileView.setVisibility(View.VISIBLE);
                View view = getFileView(item.fileName);
                mYeloFileView.addView(view);
            }
        }
    }

    /**
     * One intention row: name picks the section, secName is the second-level category, and thiName
     * holds every matched product name joined with "、".
     */
    public class CompanyInfoItem {
        public String name;
        public String secName;
        public String thiName;
    }

    /**
     * Builds the submit payload from mDetailInfo: the base object and the three page objects are
     * combined step by step with JsonUtils.combineJson, and the two attachment arrays are put
     * under attachmentList before the inherited submitData is called.
     */
    private void modifyCompanyInfo() {
        JSONObject jsonObject = new JSONObject();
        JSONObject dataBase = getBaseData(mDetailInfo);
        JSONObject dataPage1 = getDataPage1(mDetailInfo);
        JSONObject dataBaseAndPage1 = JsonUtils.combineJson(dataBase, dataPage1);
        JSONObject dataPage2 = getDataPage2(mDetailInfo);
        JSONObject dataBase1 = JsonUtils.combineJson(dataBaseAndPage1, dataPage2);
        JSONObject dataPage3 = getDataPage3(mDetailInfo);
        JSONObject dataBase2 = JsonUtils.combineJson(dataBase1, dataPage3);
        JSONArray arr1 = getDataPage4(mDetailInfo);
        JSONArray arr2 = getDataPage5(mDetailInfo);
        // The second array is appended to the first, so one attachmentList holds both.
        arr1.addAll(arr2);

        dataBase2.put("attachmentList", arr1);
        submitData(false, dataBase2);
    }

    @Override
    public void onMessageEvent(WHEvent message) {
        if(message.getStatus() == WHEvent.COMPANY_REGISTER_FINISH_REFRESH) {
            getDetailData();
        }
    }

    @Override
    public void onMessageEvent(WHEventWithData message) {
        if (message.getStatus() == WHEventWithData.COMPANY_MODIFY) {
            modify.setVisibility(View.VISIBLE);
            mDetailInfo = (CompanyInfo.Results)message.getData();
            setViewData(mDetailInfo);
            loadProductCateData(mDetailInfo.bizRelationIntentionSoList);
        }
    }

    @Override
    public void onBackPressed() {
        if(modify.getVisibility() == View.VISIBLE) {
            CommTipDialog dialog = new CommTipDialog(getContext());
            dialog.show();
            dialog.setContent("发现存在尚未提交的修改信息，\n确认退出？");
            dialog.setTvOk("确认退出");
            dialog.setOnClickListener(v->{
                if(v.getId() == R.id.tv_ok){
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }
}
