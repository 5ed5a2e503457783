/*
 * Shows one order's details from an OrderDetailBean: the order's fields, its audit (extension)
 * entries, its product rows with price totals, and its seller and buyer contracts. The layout is
 * inflated in onCreateView, and onViewCreated binds every view field and then attaches the click
 * listeners, so setData can only run after onViewCreated. setData stores the bean that the
 * listeners later read for the seller contract name, the PDF path and the order id. The seller
 * download and share actions share one in-progress flag and the Download folder in external
 * storage. A buyer upload posts the picked file with the order id and then asks the parent
 * OrderDetailFragment to reload.
 */
package com.garvitor.fragment.order;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.OrderDetailBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.listener.WhDownFileCallback;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.RequestFileCallBack;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.ShareUtils;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class OrderInfoFragment extends BaseFragment {

    private View audit_layout;
    private LinearLayout audit_list_view;
    private View receiver_address_view;
    private TextView address_title;
    private TextView address;
    private TextView username;
    private TextView mobile;
    private TextView company;
    private TextView order_code;
    private TextView order_type;
    private TextView create_time;
    private TextView expire_days;//有效期
    private TextView expire_time;
    private TextView member_name;
    private TextView send_type;
    private TextView pay_type;
    private TextView transition_type;
    private TextView salesman_name;

    private LinearLayout product_view;
    private TextView final_price;
    private TextView amount_price;//减免费用
    private TextView total_price;

    private TextView seller_contract_name;
    private ImageView seller_download;
    private ImageView seller_share;
    private TextView buyer_contract_name;
    private ImageView buyer_contract_img;
    private ImageView buyer_upload;

    private TextView remark;

    private OrderDetailBean detailBean;

    private static final String EXTRA_CONTENT = "content";


    /**
     * Builds the fragment with the given int stored in its arguments under EXTRA_CONTENT, so the
     * value survives the fragment being recreated.
     */
    public static OrderInfoFragment newInstance(int content) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTENT, content);
        OrderInfoFragment tabContentFragment = new OrderInfoFragment();
        tabContentFragment.setArguments(args);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_order_info, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view field is null until these lookups run, so setData and the click listeners
        // depend on this method having already run.
        audit_layout = view.findViewById(R.id.audit_layout);
        audit_list_view = view.findViewById(R.id.audit_list_view);
        receiver_address_view = view.findViewById(R.id.receiver_address_view);
        address_title = view.findViewById(R.id.address_title);
        address = view.findViewById(R.id.address);
        username = view.findViewById(R.id.username);
        mobile = view.findViewById(R.id.mobile);
        company = view.findViewById(R.id.company);
        order_code = view.findViewById(R.id.order_code);
        order_type = view.findViewById(R.id.order_type);
        create_time = view.findViewById(R.id.create_time);
        expire_days = view.findViewById(R.id.expire_days);
        expire_time = view.findViewById(R.id.expire_time);
        member_name = view.findViewById(R.id.member_name);
        send_type = view.findViewById(R.id.send_type);
        pay_type = view.findViewById(R.id.pay_type);
        transition_type = view.findViewById(R.id.transition_type);
        salesman_name = view.findViewById(R.id.salesman_name);

        product_view = view.findViewById(R.id.product_view);
        final_price = view.findViewById(R.id.final_price);
        amount_price = view.findViewById(R.id.amount_price);
        total_price = view.findViewById(R.id.total_price);

        seller_contract_name = view.findViewById(R.id.seller_contract_name);
        seller_download = view.findViewById(R.id.seller_download);
        seller_share = view.findViewById(R.id.seller_share);

        buyer_contract_name = view.findViewById(R.id.buyer_contract_name);
        buyer_contract_img = view.findViewById(R.id.buyer_contract_img);
        buyer_upload = view.findViewById(R.id.buyer_upload);

        remark = view.findViewById(R.id.remark);

        // The listeners are attached here but read detailBean only when tapped, so a tap before
        // setData reaches their null checks instead of the bean.
        setListener();

    }

    /**
     * Can be called again to refresh: both dynamic lists are cleared before rows are added, so the
     * rows do not pile up.
     */
    public void setData(OrderDetailBean detailBean) {
        this.detailBean = detailBean;

        // A null or empty audit list hides the whole audit section instead of showing an empty
        // box.
        if (detailBean.auditList == null || detailBean.auditList.isEmpty()) {
            audit_layout.setVisibility(View.GONE);
        } else {
            audit_layout.setVisibility(View.VISIBLE);
            audit_list_view.removeAllViews();
            for (int i = 0; i < detailBean.auditList.size(); i++) {
                OrderDetailBean.OrderAuditBean bean = detailBean.auditList.get(i);
                // Only the last row is flagged, so getAuditView hides its connector line. With
                // three entries, indexes 0 and 1 keep the line and index 2 drops it.
                View view = getAuditView(bean, i == detailBean.auditList.size() - 1);
                audit_list_view.addView(view);
            }
        }

        // Codes 10, 30 and 40 are the ones the send-type switch below labels as truck self-pickup,
        // transfer of goods title and ship self-pickup. For those methods nothing is delivered, so
        // the receiver address block is hidden.
        if ("10".equals(detailBean.distributionType) || "30".equals(detailBean.distributionType) || "40".equals(detailBean.distributionType)) {
            receiver_address_view.setVisibility(View.GONE);
        } else {
            receiver_address_view.setVisibility(View.VISIBLE);
            address_title.setText("收货地址");
            // Province, city, region and street are joined with no separator into one address
            // line.
            address.setText(detailBean.receiverProvinces + detailBean.receiverCities + detailBean.receiverRegions + detailBean.receiverAddress);
            username.setText(detailBean.receiverUserName);
            mobile.setText("" + detailBean.receiverMobile);
            company.setText("" + detailBean.receiverName);
        }


        // Each default equals the label for code 10, so a code that no case matches shows the
        // code-10 label instead of a blank.
        String orderTypeStr = "现货订单";
        switch (detailBean.orderType) {
            case "10":
                orderTypeStr = "现货订单";
                break;
            case "20":
                orderTypeStr = "月度订单";
                break;
            case "30":
                orderTypeStr = "半月订单";
                break;
            case "40":
                orderTypeStr = "同业订单";
                break;
            case "50":
                orderTypeStr = "竞价订单";
                break;
        }

        String sendTypeStr = "汽运自提";
        switch (detailBean.distributionType) {
            case "10":
                sendTypeStr = "汽运自提";
                break;
            case "20":
                sendTypeStr = "汽运送货";
                break;
            case "30":
                sendTypeStr = "货权转移";
                break;
            case "40":
                sendTypeStr = "船运自提";
                break;
            case "50":
                sendTypeStr = "船运送货";
                break;
            case "60":
                sendTypeStr = "铁运送货";
                break;
        }
        String paywayTypeStr = "承兑";
        switch (detailBean.payType) {
            case "10":
                paywayTypeStr = "承兑";
                break;
            case "20":
                paywayTypeStr = "电汇";
                break;
            case "30":
                paywayTypeStr = "信用证";
                break;
        }


        order_code.setText(detailBean.orderCode);
        order_type.setText(orderTypeStr);//订单类型
        create_time.setText(StringUtils.getStringDateNoSecond(detailBean.createDate));//下单时间

        //有效期
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = sf.parse(detailBean.expireDate);
            long from = d1.getTime();
            long to = new Date().getTime();
            // Both conditions are needed. Expiry must still be in the future and at most 3 days,
            // or 259,200,000 ms, away. Anything already expired or further off hides the hint. The
            // product fits in an int, so it does not overflow.
            if (from - to <= 3 * 24 * 60 * 60 * 1000 && from > to) {
                //离到期时间不超过3天
                expire_days.setVisibility(View.VISIBLE);
                // Dividing by a float day length keeps the fraction so that ceil can round up. For
                // example, 30 hours left gives 1.25, which shows as 2 days. The last few minutes
                // before expiry still show 1 day.
                long days = new Double(Math.ceil((from - to) / (24 * 60 * 60 * 1000f))).longValue();
                expire_days.setText("(剩余" + days + "天)");
            } else {
                expire_days.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            expire_days.setVisibility(View.GONE);
        }

        expire_time.setText(StringUtils.getStringDate(detailBean.expireDate));//有效期至
        member_name.setText(detailBean.buyerName);//购买方
        send_type.setText(sendTypeStr);//配送方式
        pay_type.setText(paywayTypeStr);//支付方式
        // Only code 20 counts as bidding. Every other value, including null, shows the listing
        // label.
        transition_type.setText("20".equals(detailBean.transType) ? "竞价交易" : "挂牌交易");//交易方式
        salesman_name.setText(detailBean.salesmanName);//业务员(下单业务员)

        // The bean's product list is iterated directly, so it is expected to be non-null here,
        // unlike auditList, which is checked.
        product_view.removeAllViews();
        for (OrderDetailBean.OrderProductBean bean : detailBean.list) {
            View view = getProductInfo(bean);
            product_view.addView(view);
        }


        // These are the published amount, the deduction and the amount payable, each passed
        // through NumberUtils with 2 and true, the same arguments used for the per-product money
        // columns.
        final_price.setText(NumberUtils.numberToString(detailBean.publishAmounts, 2, true));
        amount_price.setText(NumberUtils.numberToString(detailBean.deductionAmounts, 2, true));//减免费用
        total_price.setText(NumberUtils.numberToString(detailBean.payAmounts, 2, true));//总订单货款

        seller_contract_name.setText(detailBean.sellerAgreementName == null ? "" : detailBean.sellerAgreementName);//卖方合同预览
        buyer_contract_name.setText(detailBean.buyerAgreementName == null ? "" : detailBean.buyerAgreementName);//买方合同预览
        // A missing remark shows the text for "none" instead of an empty line. Missing contract
        // names show as empty.
        remark.setText(detailBean.remark == null ? "无" : detailBean.remark);//备注

    }

    private void setListener() {
        //点击下载卖方合同
        seller_download.setOnClickListener(v -> {
            // A seller agreement name is the only sign that a seller contract exists. It also
            // names the local file that shareFile looks for.
            if (detailBean != null && detailBean.sellerAgreementName != null) {
                downLoadFile(false);
            } else {
                ToastUtils.show(getContext(), "卖家合同暂未上传");
            }
        });

        //点击下载分享卖方合同
        seller_share.setOnClickListener(v -> {
            if (detailBean != null && detailBean.sellerAgreementName != null) {
                shareFile();
            } else {
                ToastUtils.show(getContext(), "卖家合同暂未上传");
            }
        });

        //点击上传买方合同
        buyer_upload.setOnClickListener(v -> {
            // The file picker opens from the permission callback whatever value is passed as
            // grant.
            checkWritePermission(new RequestPermissionCallBack() {
                @Override
                public void callBack(boolean grant) {
                    requestFileContentForResult("*/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String path) {
                            // An empty path, such as when the picker returns nothing, is ignored
                            // silently. Only a path to a file that does not exist gets a message.
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    uploadBuyerPdf(file);
                                } else {
                                    ToastUtils.show(getContext(), "文件不存在");
                                }
                            }
                        }
                    });
                }
            });
        });
    }


    /**
     * Shared by downloads started from the download button and from shareFile. It blocks a second
     * request while one is in flight.
     */
    private boolean downLoading = false;

    private void downLoadFile(boolean share) {
        if (downLoading) {
            ToastUtils.show(getContext(), "文件正在下载");
            return;
        }
        // The flag is set only inside the permission callback. Both outcomes clear it, so the next
        // tap can download again.
        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean grant) {
                downLoading = true;
                String url = detailBean.sellerPdfPath;
                OkHttpUtils.getOkhttpRequest(url, new WhDownFileCallback(detailBean.sellerAgreementName) {
                    @Override
                    public void onWhFailure(Call call, String message) {
                        ToastUtils.show(getContext(), message);
                        downLoading = false;
                    }

                    @Override
                    public void onWhSuccess(Call call, String response) {
                        ToastUtils.show(getContext(), response);
                        downLoading = false;
                        // On a share-triggered download, shareFile runs again after success and
                        // looks for the same Download/name path.
                        if (share) {
                            shareFile();
                        }
                    }
                }, false);
            }
        });
    }

    private void shareFile() {
        // Creates the Download folder if it is missing, then looks for a file named exactly
        // sellerAgreementName inside it.
        File file = new File(Environment.getExternalStorageDirectory(), "Download");
        if (!file.exists()) {
            file.mkdir();
        }
        File downFile = new File(file, detailBean.sellerAgreementName);
        // A file already there is shared without downloading again. Otherwise a download starts
        // with share set to true, and its success handler calls back into this method.
        if (downFile.exists()) {
            ShareUtils.shareFile(getContext(), downFile);
        } else {
            downLoadFile(true);
        }
    }

    //买方合同
    final void uploadBuyerPdf(File file) {
        // Sends a request to the upload URL with two entries: orderId from the current bean and
        // the picked file. A failure only shows the returned message, and success shows a message
        // and then asks the parent fragment to reload.
        String url = OnlineService.getUploadBuyerPdfUrl();
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", detailBean.orderId);
        map.put("file", file);
        OkHttpUtils.upLoadFileRequest(url, map, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String message) {
                ToastUtils.show(getContext(), message);
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                ToastUtils.show(getContext(), "上传成功");
                //刷新数据 (a screen left before the reply has no parent to reload)
                if (getParentFragment() != null) {
                    ((OrderDetailFragment) getParentFragment()).refreshData();
                }
            }
        });
    }


    //审批信息
    private View getAuditView(OrderDetailBean.OrderAuditBean bean, boolean isLast) {
        // Builds one audit row as a standalone view for setData to add to audit_list_view.
        // createDate and businessTime are shown as given, without the date reformatting used for
        // the order's own dates.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_order_detail_audit, null);
        TextView audit_name = view.findViewById(R.id.audit_name);
        TextView audit_time = view.findViewById(R.id.audit_time);
        TextView audit_delay_time = view.findViewById(R.id.audit_delay_time);
        TextView audit_file_name = view.findViewById(R.id.audit_file_name);
        TextView audit_status = view.findViewById(R.id.audit_status);
        View audit_line = view.findViewById(R.id.audit_line);

        if (isLast) {
            audit_line.setVisibility(View.GONE);
        } else {
            audit_line.setVisibility(View.VISIBLE);
        }

        audit_name.setText(bean.createUserName);
        audit_time.setText(bean.createDate);
        audit_delay_time.setText(bean.businessTime);
        audit_file_name.setText(bean.accessoryName);

        // The attachment URL is read when the text is tapped, and an empty or null URL shows a
        // message instead of opening the image dialog.
        audit_file_name.setOnClickListener(v -> {
            if (TextUtils.isEmpty(bean.accessoryUrl)) {
                ToastUtils.show(getContext(), "附件地址为空");
            } else {
                UIUtils.showImgDialog(getActivity(), bean.accessoryUrl);
            }
        });

        // Only status 20 shows the extended label. Any other value, including null, shows the
        // extension-in-progress label.
        String status = "延期中";
        if ("20".equals(bean.status)) status = "已延期";
        audit_status.setText(status);
        return view;
    }

    //商品信息
    private View getProductInfo(OrderDetailBean.OrderProductBean bean) {
        // Builds one product row for setData. Weights go through NumberUtils with 3 and money
        // values with 2, matching the order totals.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_order_info, null);
        ImageView product_img = view.findViewById(R.id.product_img);
        TextView product_name = view.findViewById(R.id.product_name);
        TextView ware_house = view.findViewById(R.id.ware_house);
        TextView product_weight = view.findViewById(R.id.product_weight);
        TextView product_unit_price = view.findViewById(R.id.product_unit_price);
        TextView product_rate = view.findViewById(R.id.product_rate);
        TextView product_price = view.findViewById(R.id.product_price);
        TextView product_send_weight = view.findViewById(R.id.product_send_weight);
        TextView product_act_weight = view.findViewById(R.id.product_act_weight);

        GlideUtils.loadRoundImg(getContext(), bean.spuPicturePath, product_img, 4);
        product_name.setText(bean.skuName);
        ware_house.setText(bean.warehouseName == null ? "" : bean.warehouseName);


        product_weight.setText(NumberUtils.numberToString(bean.purchaseWeight, 3));
        product_unit_price.setText(NumberUtils.numberToString(bean.finalPrice, 2, true));
        product_rate.setText(NumberUtils.numberToString(bean.taxReate, 2));
        product_price.setText(NumberUtils.numberToString(bean.payPrice, 2, true));

        // The remaining weight is the purchased weight minus the weight already applied for
        // billing, if any. For example, 10.000 − 3.200 gives 6.800, and a null billApplyWeight
        // leaves the full 10.000.
        BigDecimal lastWeight = bean.purchaseWeight;
        if (bean.billApplyWeight != null) {
            lastWeight = lastWeight.subtract(bean.billApplyWeight);
        }
        // Billing more than was bought would give a negative value, so the result is floored at
        // zero. For example, 10 − 12.5 = −2.5 is shown as 0.
        if (lastWeight.compareTo(BigDecimal.ZERO) == -1) {
            lastWeight = BigDecimal.ZERO;
        }
        product_send_weight.setText(NumberUtils.numberToString(lastWeight, 3));
        product_act_weight.setText(NumberUtils.numberToString(bean.actPassWeight, 3));
        return view;
    }

}
