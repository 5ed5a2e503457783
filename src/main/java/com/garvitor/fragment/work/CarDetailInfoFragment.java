/*
 * Shows one vehicle record fetched from the server by id and lets the user delete it or open it
 * for editing, depending on its status. onViewCreated binds the views, reads the id from the
 * request and starts the detail load. The response is parsed into detailBean, which setData
 * renders and the edit button later reads. Deleting posts a list refresh event and closes the
 * screen. A detail refresh event reloads the record and passes a list refresh on.
 */
package com.garvitor.fragment.work;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.CarDetailBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class CarDetailInfoFragment extends BaseFragment {

    //获取调用者传来的参数
    private static final String EXTRA_CONTENT = "content";
    /**
     * Vehicle id read from the "id" request extra, 0 when absent; both the detail and delete URLs
     * are built from it.
     */
    private long id;
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView car_status;
    private TextView carrier_name;
    private TextView car_num;
    private TextView car_num_color;
    private TextView goods_type_name;
    private TextView car_attribute;
    private TextView expire_date;
    private TextView car_card_name;
    private TextView ware_type;
    private TextView confirm_remark;
    private TextView confirm_date;
    private LinearLayout img_list_view;
    private TextView no_car_card;
    /**
     * Container for the delete and edit actions; hidden unless carStatus is "20" or "30".
     */
    private View bottom_control;
    private TextView car_delete;
    private TextView car_edit;
    /**
     * Last parsed server response, null until getCarDetail succeeds, so the edit button relies on
     * the load having finished.
     */
    private CarDetailBean detailBean;


    //实例化对象, 接收参数运行该fragment
    public static CarDetailInfoFragment newInstance(String content) {

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTENT, content);

        CarDetailInfoFragment tabContentFragment = new CarDetailInfoFragment();
        tabContentFragment.setArguments(bundle);

        return tabContentFragment;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_car_detail_info, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Switches status bar icons to a dark font for this screen; onDestroyView switches them
        // back.
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        id = getRequest().getLongExtra("id", 0L);

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());

        mTitleView = view.findViewById(R.id.title);
        car_status = view.findViewById(R.id.status);
        carrier_name = view.findViewById(R.id.carrier_name);
        car_num = view.findViewById(R.id.car_num);
        car_num_color = view.findViewById(R.id.car_num_color);
        goods_type_name = view.findViewById(R.id.goods_type_name);
        car_attribute = view.findViewById(R.id.car_attribute);
        expire_date = view.findViewById(R.id.expire_date);
        no_car_card = view.findViewById(R.id.no_car_card);
        img_list_view = view.findViewById(R.id.img_list_view);
        car_card_name = view.findViewById(R.id.car_card_name);
        ware_type = view.findViewById(R.id.ware_type);
        confirm_remark = view.findViewById(R.id.confirm_remark);
        confirm_date = view.findViewById(R.id.confirm_date);
        bottom_control = view.findViewById(R.id.bottom_control);
        car_delete = view.findViewById(R.id.car_delete);
        car_edit = view.findViewById(R.id.car_edit);

        mTitleView.setText("车辆详细信息");

        // The load is asynchronous, so the views keep their layout defaults until the response
        // arrives and setData fills them.
        getCarDetail();

        setClickListener();
    }

    /**
     * Delete asks for confirmation first; only a tap on the dialog's tv_ok view starts carDelete,
     * and other clicks do nothing here.
     */
    private void setClickListener() {
        car_delete.setOnClickListener(v -> {
            CommTipDialog dialog = new CommTipDialog(getContext());
            dialog.show();
            dialog.setContent("确定删除当前车辆？");
            dialog.setOnClickListener(v1 -> {
                if (v1.getId() == R.id.tv_ok) {
                    carDelete();
                }
            });
        });
        car_edit.setOnClickListener(v -> {
            // Opens CarEditFragment with the record's carBuyerId as "content" and type 1, so after
            // saving the editor posts CAR_DETAIL_REFRESH back to this screen instead of a list
            // refresh.
            Request request = new Request(CarEditFragment.class);
            request.putExtra("content", detailBean.carBuyerId);
            request.putExtra("type", 1);
            startFragment(request);
        });
    }

    /**
     * Fetches the record by id; a failure only shows the message and leaves detailBean as it was.
     */
    private void getCarDetail() {
        String url = OnlineService.getCarDetailUrl(id);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                detailBean = JSON.parseObject(data, CarDetailBean.class);
                setData();
            }
        });
    }

    /**
     * Deletes by id; on success posts CAR_LIST_REFRESH so list screens can reload, then closes
     * this screen.
     */
    private void carDelete() {
        String url = OnlineService.getCarDeleteUrl(id);
        OkHttpUtils.postOkhttpPathRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "删除成功");
                EventBus.getDefault().post(new WHEvent(WHEvent.CAR_LIST_REFRESH));
                finish();
            }
        });
    }

    /**
     * Renders detailBean, returning early on null so a failed parse leaves the screen untouched.
     */
    private void setData() {
        if (detailBean == null) {
            return;
        }
        // The defaults assume pending review: an orange label with both actions hidden. carStatus
        // "20" reveals the action bar with delete only, and "30" also reveals edit. Any other
        // value, including null, keeps the defaults.
        String status = "待审核";
        bottom_control.setVisibility(View.GONE);
        car_edit.setVisibility(View.GONE);
        car_status.setTextColor(Color.parseColor("#EE9827"));

        if ("20".equals(detailBean.carStatus)) {
            status = "正常";
            car_status.setTextColor(Color.parseColor("#333333"));
            bottom_control.setVisibility(View.VISIBLE);
        } else if ("30".equals(detailBean.carStatus)) {
            car_status.setTextColor(Color.parseColor("#E11B1B"));
            status = "已冻结";
            car_edit.setVisibility(View.VISIBLE);
            bottom_control.setVisibility(View.VISIBLE);
        }
        car_status.setText(status);
        // Nullable text fields fall back to "-"; the plate number, plate color, goods type and
        // attribute are set as received.
        carrier_name.setText(detailBean.carrierName != null ? detailBean.carrierName : "-");
        car_num.setText(detailBean.carNo);
        car_num_color.setText(detailBean.carNoColorName);
        goods_type_name.setText(detailBean.goodsTypeName);
        car_attribute.setText(detailBean.carParaName);
        expire_date.setText(detailBean.validityDate != null ? detailBean.validityDate : "-");
        car_card_name.setText(detailBean.carCard != null ? detailBean.carCard : "-");

        // The warehouse label comes from the separate status field: "10" and "30" choose the
        // restricted and rejected labels, and any other value means all warehouses.
        String wareType = "全部仓库可用";
        if ("10".equals(detailBean.status)) {
            wareType = "仅外设仓库可用";
        } else if ("30".equals(detailBean.status)) {
            wareType = "已驳回";
        }

        ware_type.setText(wareType);
        confirm_remark.setText(detailBean.remark != null ? detailBean.remark : "-");
        confirm_date.setText(detailBean.createDate != null ? detailBean.createDate : "-");

        // Cleared first so a reload after CAR_DETAIL_REFRESH does not append a second set of
        // images.
        img_list_view.removeAllViews();

        // With no image paths, the placeholder text takes the place of the image row.
        if (detailBean.fullPathList == null || detailBean.fullPathList.isEmpty()) {
            img_list_view.setVisibility(View.GONE);
            no_car_card.setVisibility(View.VISIBLE);
        } else {
            img_list_view.setVisibility(View.VISIBLE);
            no_car_card.setVisibility(View.GONE);
            for (String path : detailBean.fullPathList) {
                View view = getImgView(path);
                img_list_view.addView(view);
            }
        }
    }

    /**
     * Builds a read-only tile from the upload-item layout: the add button and delete icon are
     * hidden, and the image loads with corner radius 12.
     */
    private View getImgView(String path) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_pic, null);
        View img_view = view.findViewById(R.id.img_view);
        ImageView img = view.findViewById(R.id.img);
        ImageView delete = view.findViewById(R.id.delete);
        View upload_pic = view.findViewById(R.id.upload_pic);

        upload_pic.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);

        img_view.setVisibility(View.VISIBLE);
        GlideUtils.loadRoundImg(getContext(), path, img, 12);

        return view;
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // CarEditFragment posts this after a save started from here; the handler reloads this
        // record and forwards CAR_LIST_REFRESH so the list behind it also updates.
        if (event.getStatus() == WHEvent.CAR_DETAIL_REFRESH) {
            getCarDetail();
            EventBus.getDefault().post(new WHEvent(WHEvent.CAR_LIST_REFRESH));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
