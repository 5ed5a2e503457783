/*
 * Form for asking to push back the shipping deadline of one order, read from the request extras
 * "id" and "expire". The earliest allowed new date is one day after the expiry, and that is also
 * the default. Picking a later date in DatePickerDialog recomputes the number of days, counted
 * from that start date. On opening, the page fetches and shows how many delays the order has
 * already had. The user may attach one picture from the camera or the gallery, must enter a
 * reason, and then submits order id, days, reason and the optional file as one upload; on success
 * the page closes.
 */
package com.garvitor.fragment.order;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.dialog.DatePickerDialog;
import com.garvitor.dialog.PictureSelectDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.RequestCamera;
import com.garvitor.utils.RequestFileCallBack;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 发货延期申请
 */
public class SendDelayApplyFragment extends BaseFragment {
    private final static String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    private TextView expire_date,delay_date,delay_nums,delay_days;
    private EditText remark_edit;
    private LinearLayout upload_view;

    private TextView tv_ok;

    /**
     * Raw expiry string from the request, in the pattern that sf parses.
     */
    private String expireDate;

    /**
     * Stays 0 when the request carries no "id"; it is sent in both the delay-count request and the
     * submit request.
     */
    private long orderId = 0;

    /**
     * Local file paths of the chosen pictures; only the first one is displayed and uploaded.
     */
    private List<String> picList;

    /**
     * Used to parse the expiry and the picked date (with a time appended), and to format startDate
     * for display.
     */
    SimpleDateFormat sf =  new SimpleDateFormat("yyy-MM-dd HH:mm:ss" );

    /**
     * startDate is the earliest date that can be picked and the base for the day count; selectDate
     * is the date currently picked. Both stay null when the expiry is missing or does not parse.
     */
    private Date startDate,selectDate;
    /**
     * Number of delay days sent as differDay; it starts at 1 and changes only after a date is
     * picked while startDate is set.
     */
    private int days = 1;

    public static SendDelayApplyFragment newInstance(String content){
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SendDelayApplyFragment tabContentFragment = new SendDelayApplyFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_send_delay_apply,null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        expire_date = view.findViewById(R.id.expire_date);
        delay_date = view.findViewById(R.id.delay_date);
        delay_nums = view.findViewById(R.id.delay_nums);
        delay_days = view.findViewById(R.id.delay_days);
        remark_edit = view.findViewById(R.id.remark_edit);
        upload_view = view.findViewById(R.id.upload_view);
        tv_ok = view.findViewById(R.id.tv_ok);

        // Must exist before setUploadPics below and before any picture callback calls
        // setSelectPicReturn.
        picList = new ArrayList<>();

        mTitleView.setText("发货延期申请");
        delay_days.setText(days+"天");

        ImmersionBar.with(this).statusBarDarkFont(true).init();
        orderId = getRequest().getLongExtra("id",0);

        expireDate = getRequest().getStringExtra("expire");
        // With no expiry, both dates stay null, the delay-date label stays empty and days stays 1.
        if (!TextUtils.isEmpty(expireDate)){
            expire_date.setText(StringUtils.getStringDate(expireDate));

            // Example: expiry "2020-05-10 18:00:00" gives startDate and selectDate 2020-05-11
            // 18:00:00, and the time of day is kept. A parse failure is swallowed and leaves both
            // dates null.
            try {
                Date exDate = sf.parse(expireDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(exDate);
                calendar.add(Calendar.DATE,1);
                startDate = calendar.getTime();
                selectDate = calendar.getTime();

                delay_date.setText(StringUtils.getStringDate(sf.format(startDate)));
            }catch (Exception e){

            }

        }

        // The delay-count fetch runs asynchronously, so the count label fills in later while the
        // listeners and the picture row are set up now.
        getOrderDelayNums();
        setListener();
        setUploadPics();

    }

    /**
     * Rebuilds the picture row from picList. An empty list gets a single add tile (position -1); a
     * non-empty list gets only image tiles and no add tile, so a picture must be deleted before
     * another can be added.
     */
    private void setUploadPics(){
        int size = picList.size();
        upload_view.removeAllViews();
        for (int i = 0; i < picList.size(); i++) {
            View view = getUpLoadPicView(i);
            upload_view.addView(view);
        }

        if (size<1){
            View view = getUpLoadPicView(-1);
            upload_view.addView(view);
        }

    }

    /**
     * Position -1 builds the add tile; any other position builds an image tile showing picList's
     * first path, which is the only one the add tile lets in.
     */
    private View getUpLoadPicView(final int position){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_pic,null);

        View img_view = view.findViewById(R.id.img_view);
        ImageView img = view.findViewById(R.id.img);
        ImageView delete = view.findViewById(R.id.delete);
        View upload_pic = view.findViewById(R.id.upload_pic);
        if (position==-1){
            img_view.setVisibility(View.GONE);
            upload_pic.setVisibility(View.VISIBLE);
        }else{
            img_view.setVisibility(View.VISIBLE);
            upload_pic.setVisibility(View.GONE);

            File file = new File(picList.get(0));
            GlideUtils.loadRoundImg(getContext(),file,img, UIUtils.dip2px(4));
        }

        // Removes the picture at this tile's position and rebuilds the row, which brings the add
        // tile back once the list is empty.
        delete.setOnClickListener(v -> {
            picList.remove(position);
            setUploadPics();
        });

        upload_pic.setOnClickListener(v -> {
            PictureSelectDialog dialog = new PictureSelectDialog(getContext());
            // Both sources hand back a file path, and a non-empty path goes to setSelectPicReturn;
            // the camera route runs only if the CAMERA permission is granted.
            dialog.setOnClickListener(v12 -> {
                switch (v12.getId()) {
                    case R.id.system_camera:
                        //打开相机
                        requestPermissionForResult(Manifest.permission.CAMERA, new RequestPermissionCallBack() {
                            @Override
                            public void callBack(boolean grant) {
                                if (grant) {
                                    RequestCamera requestCamera = new RequestCamera(new RequestCamera.RequestCameraCallBack() {
                                        @Override
                                        public void callBack(String fileUri) {
                                            if (!TextUtils.isEmpty(fileUri)) {
                                                setSelectPicReturn(fileUri);
                                            }
                                        }
                                    });
                                    requestCameraContentForResult(requestCamera);
                                } else {
                                    ToastUtils.show(getContext(), "拍照权限被拒绝");
                                }
                            }
                        });
                        break;
                    case R.id.system_pic:
                        //打开系统相册
                        requestFileContentForResult("image/*", new RequestFileCallBack() {
                            @Override
                            public void callBack(String fileUri) {
                                if (!TextUtils.isEmpty(fileUri)) {
                                    setSelectPicReturn(fileUri);
                                }
                            }
                        });
                        break;
                }
            });

            // The chooser dialog opens after the write-permission check whatever its result,
            // because grant is ignored here.
            checkWritePermission(new RequestPermissionCallBack() {
                @Override
                public void callBack(boolean grant) {
                    dialog.show();
                }
            });
        });

        return view;
    }

    private void setListener(){

        delay_date.setOnClickListener(v -> {
            // The picker cannot go earlier than startDate and opens on selectDate; both may be
            // null when no expiry was given.
            DatePickerDialog dialog = new DatePickerDialog(getContext(),false,startDate,null,selectDate,null);
            dialog.show();
            dialog.setOnClickListener(date -> {
                // Appending 23:59:59 makes selectDate the last second of the picked day. The label
                // shows the picked date string as it is.
                String selectTime = date+" 23:59:59";
                delay_date.setText(date);
                try {
                    selectDate = sf.parse(selectTime);

                    // Without startDate the picked date is kept, but days and its label stay
                    // unchanged.
                    if (startDate == null) return;
                    // Milliseconds between the two instants divided by 86,400,000 gives a day
                    // count that can have a fraction.
                    long diff = selectDate.getTime() - startDate.getTime();
                    double div = 24.0*3600.0*1000.0;
                    double d = diff / div;
                    // Ceiling of the fractional day span. For example, with startDate
                    // 2020-05-11 12:00:00 and 2020-05-12 23:59:59 picked, the span is about 1.5
                    // days, giving ceil 2, so 2 days.
                    days = (int)Math.ceil(d);

                    delay_days.setText(days+"天");
                }catch (Exception e){

                }

            });
        });

        tv_ok.setOnClickListener(v -> orderDelay());

    }

    private void getOrderDelayNums(){
        String url = OnlineService.getOrderDelayNumsUrl(orderId);

        // GET request for this order. getIntValue yields 0 when "nums" is absent, so the label
        // then reads 0 with the 次 suffix. A failure only shows the server message.
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                JSONObject object = JSONObject.parseObject(data);
                int nums = object.getIntValue("nums");
                delay_nums.setText(nums+"次");
            }
        });
    }

    private void orderDelay(){
        // A reason is required, and one made only of spaces counts as empty after trim.
        String remark = remark_edit.getText().toString().trim();

        if (TextUtils.isEmpty(remark)){
            ToastUtils.show(getContext(),"请输入延期理由");
            return;
        }

        String url = OnlineService.getOrderDelayUrl();
        Map<String, Object> map = new HashMap<>();
        map.put("orderId",orderId);
        map.put("differDay",days);
        map.put("businessRemark",remark);

        // Only the first picture is attached, and only if its file still exists on disk; otherwise
        // the request goes out without a file.
        if (!picList.isEmpty()){
            File file = new File(picList.get(0));
            if (file.exists()){
                map.put("file",file);
            }
        }

        // Both callbacks close this dialog; only success closes the page, so after a failure the
        // form stays open for another try.
        showProgressDialog("正在提交...");
        OkHttpUtils.upLoadFileRequest(url, map, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
                closeProgressDialog();
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "提交成功");
                closeProgressDialog();
                finish();
            }
        });

    }

    /**
     * A path is kept only if the file exists; rebuilding then replaces the add tile with the
     * image.
     */
    final void setSelectPicReturn(String fileUri) {
        File file = new File(fileUri);
        if (file.exists()){
            picList.add(file.getPath());
            setUploadPics();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status-bar font set in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
