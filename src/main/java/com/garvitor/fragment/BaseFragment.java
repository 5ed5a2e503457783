/*
 * Base fragment that gives subclasses callback-style helpers for permissions, camera capture, file
 * picking and activity results. These helpers are built on AndroidX result launchers registered as
 * the fragment is constructed. Each helper stores the caller's callback in a field that the
 * matching launcher's handler reads, so a new request of the same kind replaces the callback of
 * one still pending. It also supplies a detached empty-state view, a spinner progress dialog and
 * helpers that finish fragments on the FragmentMaster stack. EventBus registration is tied to
 * onStart and onStop.
 */
package com.garvitor.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.fragmentmaster.app.IMasterFragment;
import com.fragmentmaster.app.MasterFragment;
import com.garvitor.R;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.ActivityResult;
import com.garvitor.utils.BaseResultContract;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.RequestCamera;
import com.garvitor.utils.RequestFileCallBack;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.SelectFileUtils;
import com.garvitor.utils.ToastUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends MasterFragment {
    private ProgressDialog mProgressDialog;
    private ImageView emptyImg;
    private TextView emptyMsg;
    private View emptyView;

    private LocationManager locationManager;
    /**
     * startActivityForResult替代方法
     */
    public ActivityResultLauncher launcherActivityForResult = registerForActivityResult(new BaseResultContract(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            result.getCallBack().callBack(result.getResultCode(), result.getIntent());
        }
    });

    private RequestPermissionCallBack permissionCallBack;
    /**
     * requestPermissions替代方法
     */
    private ActivityResultLauncher requestPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean result) {
            if (permissionCallBack != null) {
                permissionCallBack.callBack(result);
            }
        }
    });

    private RequestCamera requestCamera;
    /**
     * 拍照获取文件
     */
    private ActivityResultLauncher cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean result) {
            if (requestCamera != null) {
                // TakePicture reports true when the picture was written to the supplied URI, and
                // the caller then gets the path stored in requestCamera; otherwise it gets null.
                if (result) {
                    requestCamera.getCallBack().callBack(requestCamera.getPath());
                } else {
                    requestCamera.getCallBack().callBack(null);
                }
            }
        }
    });

    private RequestFileCallBack fileCallBack;
    /**
     * 访问文件目录
     */
    private ActivityResultLauncher fileLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri result) {
            if (fileCallBack != null) {
                if (result != null) {
                    // The content URI is turned into a file path by SelectFileUtils; cancelling
                    // the picker gives a null URI, so the callback gets null.
                    String path = SelectFileUtils.getFileAbsolutePath(getContext(), result);
                    fileCallBack.callBack(path);
                } else {
                    fileCallBack.callBack(null);
                }
            }

        }
    });

    /**
     * requestPermissions回调
     *
     * @param permission 权限类型
     * @param callBack   回调
     */
    public void requestPermissionForResult(String permission, RequestPermissionCallBack callBack) {
        // Stored before any branch, so it replaces the callback of any pending permission request.
        permissionCallBack = callBack;
        /**
         * android 6.0以上动态申请权限问题，api低的手机默认是允许的
         */
        if (Build.VERSION.SDK_INT >= 23) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                //请求权限
                requestPermissionResult.launch(permission);
            } else {//已经授权
                callBack.callBack(true);
            }
        } else {
            callBack.callBack(true);
        }
    }

    public void checkWritePermission(RequestPermissionCallBack callback) {
        // The caller's callback only ever receives true: on denial a toast is shown instead and
        // the callback never runs.
        requestPermissionForResult(Manifest.permission.WRITE_EXTERNAL_STORAGE, new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean isOk) {
                if (isOk) {
                    callback.callBack(true);
                } else {
                    ToastUtils.show(getContext(), "获取存储服务权限失败");
                }
            }
        });
    }

    public boolean checkGpsOn() {
        // Only reports whether the GPS provider is enabled; it neither asks for location
        // permission nor starts updates.
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        boolean isOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isOn) {
            return true;
        } else {
            ToastUtils.show(getContext(), "请开启定位服务,获取精准位置");
            return false;
        }
    }

    /**
     * 调用手机摄像头
     */
    public void requestCameraContentForResult(RequestCamera requestCamera) {
        PackageManager pm = getContext().getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // The timestamped name gives each capture its own file under the app's external
            // "image" directory.
            String fileName = "tmp_" + System.currentTimeMillis() + ".jpg";
            //创建拍照存储的图片文件
            File file = new File(getContext().getExternalFilesDir("image"), fileName);
            if (file.exists())//如果文件存在
                file.delete();//删除它
            Uri outputFileUri;
            if (Build.VERSION.SDK_INT >= 24) {
                outputFileUri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".camera_file_provider", file);
            } else {
                outputFileUri = Uri.fromFile(file);
            }
            // The path is saved in the request before launching so the camera result handler can
            // return it.
            requestCamera.setPath(file.getPath());
            this.requestCamera = requestCamera;
            cameraLauncher.launch(outputFileUri);
        } else {
            // Without any camera the callback receives null right away, just as for a cancelled
            // capture.
            ToastUtils.show(getContext(), "未获取到摄像头");
            requestCamera.getCallBack().callBack(null);
        }
    }

    /**
     * 调用文件获取
     */
    public void requestFileContentForResult(String input, RequestFileCallBack fileCallBack) {
        this.fileCallBack = fileCallBack;
        fileLauncher.launch(input);
    }

    /**
     * 关闭除第一个之外的所有fragment
     */
    public void clearBackFragment() {
        List<IMasterFragment> fragments = getFragmentMaster().getFragments();
        // Walks down to index 1 so the bottom fragment stays: with 4 fragments it finishes indices
        // 3, 2 and 1.
        for (int i = fragments.size() - 1; i > 0; i--) {
            fragments.get(i).finish();
        }
    }

    /**
     * 关闭除最后一个之外的所有fragment
     */
    public void clearBackTaskFragment() {
        List<IMasterFragment> fragments = getFragmentMaster().getFragments();
        // Stops before the last index so the top fragment stays: with 4 fragments it finishes
        // indices 0, 1 and 2.
        for (int i = 0; i < fragments.size() - 1; i++) {
            fragments.get(i).finish();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated without a parent so it can be handed elsewhere, for example to a list adapter;
        // subclasses must call super.onViewCreated before setEmptyView, or emptyImg is still null.
        emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        emptyImg = emptyView.findViewById(R.id.img);
        emptyMsg = emptyView.findViewById(R.id.content);
        LogUtils.d("Fragment : "+getClass().getSimpleName());
    }

    public void setEmptyView(int imgId, String content) {
        emptyImg.setImageResource(imgId);
        emptyMsg.setText(content);
    }

    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化dialog
     */
    private void initDialog(String msg) {
        // 进度条
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(msg);
    }

    protected void showProgressDialog(String msg) {
        // A new dialog is built only when none is showing, so a call made while one is up leaves
        // its message unchanged.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            initDialog(msg);
            mProgressDialog.show();
        }

    }

    public void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WHEvent whEvent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WHEventWithData whEventWithData) {

    }

}
