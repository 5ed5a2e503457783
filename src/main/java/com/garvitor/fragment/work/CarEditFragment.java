/*
 * Edits the images attached to a vehicle and submits the record back to the server. The record
 * loads by id into detailBean. setData renders the read-only fields and seeds two index-aligned
 * lists: carCardFullPath for the tiles and carCardPath for the ids sent on submit. A photo from
 * the camera or gallery is uploaded and appended to both lists, deleting a tile removes the same
 * index from both, and each change rebuilds the tile row. carUpdate joins the ids, posts the
 * record, sends a refresh event chosen by type and closes.
 */
package com.garvitor.fragment.work;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.CarDetailBean;
import com.garvitor.dialog.PictureSelectDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.RequestCamera;
import com.garvitor.utils.RequestFileCallBack;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class CarEditFragment extends BaseFragment {
    //获取调用者传来的参数
    private static final String EXTRA_CONTENT = "content";
    /**
     * Record id, read as a long from the "content" extra; 0 when absent.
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
    private TextView car_confirm;
    private CarDetailBean detailBean;
    /**
     * Image sources for the tiles: server path strings from fullPathList plus File objects for
     * images uploaded here, hence the Object element type.
     */
    private List<Object> carCardFullPath;
    /**
     * Upload ids sent as bizIds on submit, each at the same index as its carCardFullPath entry.
     * Seeded by splitting cardPath on commas, and null until setData runs.
     */
    private List<String> carCardPath;
    /**
     * 1 when opened from the detail screen; it chooses which refresh event is posted after saving.
     */
    private int type;


    //实例化对象, 接收参数运行该fragment
    public static CarEditFragment newInstance(String content) {

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTENT, content);

        CarEditFragment tabContentFragment = new CarEditFragment();
        tabContentFragment.setArguments(bundle);

        return tabContentFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_car_edit, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        id = getRequest().getLongExtra(EXTRA_CONTENT, 0L);
        type = getRequest().getIntExtra("type", 0);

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
        img_list_view = view.findViewById(R.id.img_list_view);
        car_card_name = view.findViewById(R.id.car_card_name);
        ware_type = view.findViewById(R.id.ware_type);
        confirm_remark = view.findViewById(R.id.confirm_remark);
        confirm_date = view.findViewById(R.id.confirm_date);
        car_confirm = view.findViewById(R.id.car_confirm);

        mTitleView.setText("车辆编辑");
        // Same asynchronous load as the detail screen; the confirm button is wired now, but
        // carUpdate returns early until detailBean and carCardPath are set.
        getCarDetail();

        car_confirm.setOnClickListener(v -> carUpdate());
    }

    private void setData() {
        if (detailBean == null) {
            return;
        }
        String status = "待审核";
        // Pending review is shown in blue here; the other colors and labels match the detail
        // screen.
        car_status.setTextColor(Color.parseColor("#2973E4"));

        if ("20".equals(detailBean.carStatus)) {
            status = "正常";
            car_status.setTextColor(Color.parseColor("#333333"));
        } else if ("30".equals(detailBean.carStatus)) {
            car_status.setTextColor(Color.parseColor("#E11B1B"));
            status = "已冻结";
        }
        car_status.setText(status);

        carrier_name.setText(detailBean.carrierName != null ? detailBean.carrierName : "-");
        car_num.setText(detailBean.carNo);
        car_num_color.setText(detailBean.carNoColorName);
        goods_type_name.setText(detailBean.goodsTypeName);
        car_attribute.setText(detailBean.carParaName);
        expire_date.setText(detailBean.validityDate != null ? detailBean.validityDate : "-");
        car_card_name.setText(detailBean.carCard != null ? detailBean.carCard : "-");

        String wareType = "全部仓库可用";
        if ("10".equals(detailBean.status)) {
            wareType = "仅外设仓库可用";
        } else if ("30".equals(detailBean.status)) {
            wareType = "已驳回";
        }

        ware_type.setText(wareType);
        confirm_remark.setText(detailBean.remark != null ? detailBean.remark : "-");
        confirm_date.setText(detailBean.createDate != null ? detailBean.createDate : "-");

        // Fresh lists are built on every load, so a reload drops any unsaved uploads or deletions.
        carCardFullPath = new ArrayList<>();
        if (detailBean.fullPathList != null) {
            carCardFullPath.addAll(detailBean.fullPathList);
        }

        carCardPath = new ArrayList<>();
        // Example: cardPath "a,b" gives ["a","b"]. An empty or null cardPath leaves the list
        // empty, which blocks submit until an image is uploaded.
        if (!TextUtils.isEmpty(detailBean.cardPath)) {
            String[] paths = detailBean.cardPath.split(",");
            carCardPath.addAll(Arrays.asList(paths));
        }

        setImgList();
    }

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
     * Rebuilds every tile from scratch, because each delete listener captures its index and would
     * point at the wrong entry after a removal. Existing images come first, then one add tile
     * while fewer than 3 are present: 2 images give 3 tiles, and 3 images give 3 tiles with no add
     * tile.
     */
    private void setImgList() {
        img_list_view.removeAllViews();
        if (carCardFullPath != null && !carCardFullPath.isEmpty()) {
            for (int i = 0; i < carCardFullPath.size(); i++) {
                View view = getImgView(i);
                img_list_view.addView(view);
            }
        }
        if (carCardFullPath == null || carCardFullPath.size() < 3) {
            View view = getImgView(-1);
            img_list_view.addView(view);
        }
    }

    /**
     * position -1 builds the add tile; any other value shows that index of carCardFullPath.
     */
    private View getImgView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_pic, null);
        View img_view = view.findViewById(R.id.img_view);
        ImageView img = view.findViewById(R.id.img);
        ImageView delete = view.findViewById(R.id.delete);
        View upload_pic = view.findViewById(R.id.upload_pic);

        if (position == -1) {
            upload_pic.setVisibility(View.VISIBLE);
            img_view.setVisibility(View.GONE);
        } else {
            upload_pic.setVisibility(View.GONE);
            img_view.setVisibility(View.VISIBLE);
            Object path = carCardFullPath.get(position);
            GlideUtils.loadRoundImg(getContext(), path, img, 12);
        }

        // Both listeners are attached to every tile; which one can fire depends on which views are
        // visible.
        upload_pic.setOnClickListener(v -> selectPicDialogShow());
        delete.setOnClickListener(v -> {
            // remove(int) drops by index. The size check on carCardPath covers cardPath yielding
            // fewer ids than fullPathList had images.
            carCardFullPath.remove(position);
            if (position < carCardPath.size()) {
                carCardPath.remove(position);
            }
            setImgList();
        });

        return view;
    }

    /**
     * The camera option needs the CAMERA permission granted and the gallery option does not. The
     * dialog opens once checkWritePermission calls back, whatever the grant result.
     */
    private void selectPicDialogShow() {
        PictureSelectDialog dialog = new PictureSelectDialog(getContext());
        dialog.setOnClickListener(view -> {
            int id = view.getId();
            if (id == R.id.system_camera) {
                requestPermissionForResult(Manifest.permission.CAMERA, new RequestPermissionCallBack() {
                    @Override
                    public void callBack(boolean grant) {
                        if (grant) {
                            RequestCamera requestCamera = new RequestCamera(new RequestCamera.RequestCameraCallBack() {
                                @Override
                                public void callBack(String path) {
                                    // An empty path means no photo was taken, so nothing is
                                    // uploaded.
                                    if (!TextUtils.isEmpty(path)) {
                                        uploadPic(path);
                                    }
                                }
                            });
                            requestCameraContentForResult(requestCamera);
                        } else {
                            ToastUtils.show(getContext(), "拍照权限被拒绝");
                        }
                    }
                });
            } else if (id == R.id.system_pic) {
                requestFileContentForResult("image/*", new RequestFileCallBack() {
                    @Override
                    public void callBack(String path) {
                        if (!TextUtils.isEmpty(path)) {
                            uploadPic(path);
                        }
                    }
                });
            }
        });
        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean grant) {
                dialog.show();
            }
        });
    }

    /**
     * Uploads the file as the multipart field "file" behind a progress dialog, which is closed on
     * both success and failure.
     */
    final void uploadPic(String path) {
        showProgressDialog("正在上传图片");
        String url = OnlineService.getCarUploadImgUrl();
        Map<String, Object> map = new HashMap<>();
        File file = new File(path);
        map.put("file", file);
        OkHttpUtils.upLoadFileRequest(url, map, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                closeProgressDialog();
                // An upload that finishes before the detail load has nothing to attach to, so its
                // result is dropped.
                if (carCardPath == null) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(data);
                // The server's bizId is what carUpdate sends; the local File is kept only so the
                // tile can be drawn without another download.
                String bizId = jsonObject.getString("bizId");
                // Both lists are appended in the same callback to keep their indexes aligned for
                // delete.
                carCardPath.add(bizId);
                carCardFullPath.add(file);
                setImgList();
            }
        });
    }

    /**
     * Submitting requires a loaded record and at least one image id.
     */
    private void carUpdate() {
        if (carCardPath == null || detailBean == null) {
            return;
        }
        if (carCardPath.isEmpty()) {
            ToastUtils.show(getContext(), "至少上传一张图片");
            return;
        }

        // Joins the ids with commas, then drops the trailing one: ["a","b"] becomes "a,b," and
        // then "a,b". The list is known to be non-empty here, so deleteCharAt always has a
        // character to remove.
        StringBuilder sb = new StringBuilder();
        for (String path : carCardPath) {
            sb.append(path).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

        String url = OnlineService.getCarUpdateUrl();
        JSONObject object = new JSONObject();
        // Long.valueOf throws if carBuyerId is missing or not numeric. Nothing is sent while
        // detailBean is still null because the detail load has not finished or failed.
        object.put("carBuyerId", Long.valueOf(detailBean.carBuyerId));
        // Apart from the image ids, every field is copied unchanged from the loaded record; this
        // screen changes nothing else.
        object.put("bizIds", sb.toString());
        object.put("carNo", detailBean.carNo);
        object.put("carNoColor", detailBean.carNoColor);
        object.put("carNoColorName", detailBean.carNoColorName);
        object.put("carParaId", detailBean.carParaId);
        object.put("carParaName", detailBean.carParaName);
        object.put("carType", detailBean.carType);
        object.put("goodsType", detailBean.goodsType);
        object.put("goodsTypeName", detailBean.goodsTypeName);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "提交成功");
                // type 1 is what CarDetailInfoFragment passes, and that screen reloads itself and
                // forwards a list refresh; any other type refreshes the list directly.
                if (type == 1) {
                    EventBus.getDefault().post(new WHEvent(WHEvent.CAR_DETAIL_REFRESH));
                } else {
                    EventBus.getDefault().post(new WHEvent(WHEvent.CAR_LIST_REFRESH));
                }
                finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status bar font set in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
