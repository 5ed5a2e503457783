/*
 * Shows the logged-in user's cached account details and lets them change the avatar or open the
 * screens that edit name, nickname, phone and password. onResume reads the user from App each time
 * it runs, so edits made on those screens show when the user comes back, and the fragment closes
 * if nobody is logged in. An avatar change is a chain of steps: the picture dialog, shown after a
 * write-permission check, yields a camera or gallery path. uploadUserIcon sends that file and
 * reads "bizId" from the reply, and modifyUserIcon posts that id as the new avatar, stores the
 * returned avatar in the cached user and redraws. The status bar gets dark icons when the view is
 * created and light ones again in onDestroyView.
 */
package com.garvitor.fragment.work;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.UserInfo;
import com.garvitor.dialog.PictureSelectDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.RequestCamera;
import com.garvitor.utils.RequestFileCallBack;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

public class AccountInfoFragment extends BaseFragment
{
    private ImageView mBackView;
    private TextView mTitleView;
    private View user_icon_view, user_name_view, nick_name_view, user_mobile_view, change_password;
    private ImageView user_icon;
    private TextView user_name, nick_name, user_mobile;
    /**
     * Argument key under which newInstance stores the content string.
     */
    private static final String EXTRA_CONTENT ="content";
    /**
     * Factory that puts the given content string into the fragment's argument bundle before
     * returning the new instance.
     */
    public static AccountInfoFragment newInstance(String content)
    {
        Bundle arguments =new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        AccountInfoFragment tabContentFragment =new AccountInfoFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_acount_info,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mBackView=view.findViewById(R.id.back);
        // The back arrow closes this fragment through BaseFragment's finish.
        mBackView.setOnClickListener(v -> finish());
        mTitleView=view.findViewById(R.id.title);
        user_icon_view=view.findViewById(R.id.user_icon_view);
        user_name_view=view.findViewById(R.id.user_name_view);
        nick_name_view=view.findViewById(R.id.nick_name_view);
        user_mobile_view=view.findViewById(R.id.user_mobile_view);
        change_password=view.findViewById(R.id.change_password);

        user_icon=view.findViewById(R.id.user_icon);
        user_name=view.findViewById(R.id.user_name);
        nick_name=view.findViewById(R.id.nick_name);
        user_mobile=view.findViewById(R.id.user_mobile);

        mTitleView.setText("账号信息");
        // Dark status-bar icons for this light screen; onDestroyView switches them back to light.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        setClickListener();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The login check runs on every resume, because the user can change while this screen is
        // in the background; if nobody is logged in the screen closes instead of showing stale
        // data.
        if (App.isLogin())
        {
            UserInfo userInfo = App.getUserInfo();
            // A null or empty avatar shows the bundled default image; otherwise Glide loads the
            // URL with 28dp, converted to pixels, as the rounding argument.
            if (TextUtils.isEmpty(userInfo.avatar))
                user_icon.setImageResource(R.mipmap.user_default);
            else GlideUtils.loadRoundImg(getContext(), userInfo.avatar, user_icon, UIUtils.dip2px(28));
            user_name.setText(userInfo.nickName);
            nick_name.setText(userInfo.userName);
            user_mobile.setText(userInfo.mobile);
        } else finish();
    }

    private void setClickListener()
    {
        user_icon_view.setOnClickListener(v -> showUserIconDialog());

        // The user-name row and the nickname row both open ModifyNameFragment; only the nickname
        // row adds type=1, so the target screen can tell which field to edit.
        user_name_view.setOnClickListener(v -> startFragment(ModifyNameFragment.class));

        nick_name_view.setOnClickListener(v -> {
            Request request = new Request(ModifyNameFragment.class);
            request.putExtra("type", 1);
            startFragment(request);
        });

        user_mobile_view.setOnClickListener(v -> startFragment(ModifyPhoneFragment.class));
        change_password.setOnClickListener(v -> startFragment(ModifyPasswordFragment.class));
    }

    // 修改头像
    private void showUserIconDialog()
    {
        PictureSelectDialog pictureSelectDialog = new PictureSelectDialog(getContext());
        pictureSelectDialog.setOnClickListener(view ->
        {
            // The dialog reports which option was tapped by view id; ids other than the two
            // handled here do nothing.
            switch (view.getId())
            {
                case R.id.system_camera://系统相机
                    // The camera is opened only after CAMERA permission is granted; if it is
                    // refused, a toast is shown and nothing else happens.
                    requestPermissionForResult(Manifest.permission.CAMERA, new RequestPermissionCallBack()
                    {
                        @Override
                        public void callBack(boolean result)
                        {
                            if(result)
                            {
                                RequestCamera requestCamera = new RequestCamera(new RequestCamera.RequestCameraCallBack()
                                {
                                    @Override
                                    public void callBack(String uri)
                                    {
                                        // An empty uri from the camera callback is ignored, so no
                                        // upload starts without a picture.
                                        if(!TextUtils.isEmpty(uri))
                                            uploadUserIcon(uri);
                                    }
                                });
                                requestCameraContentForResult(requestCamera);
                            }
                            else ToastUtils.show(getContext(),"拍照权限被拒绝");
                        }
                    });
                    break;
                case R.id.system_pic:
                    // The gallery picker is limited to image MIME types; an empty path is ignored
                    // just as on the camera path.
                    requestFileContentForResult("image/*", new RequestFileCallBack()
                    {
                        @Override
                        public void callBack(String path)
                        {
                            if(!TextUtils.isEmpty(path))
                                uploadUserIcon(path);
                        }
                    });
                    break;
            }
        });
        // The dialog is shown once the write-permission callback fires, whatever its result, since
        // result is not checked.
        checkWritePermission(new RequestPermissionCallBack()
        {
            @Override
            public void callBack(boolean result)
            {
                pictureSelectDialog.show();
            }
        });
    }

    /**
     * First step of the avatar change: the local path is wrapped in a File and sent under the key
     * "avatar" to the upload URL.
     */
    final void uploadUserIcon(String userIcon)
    {
        File file = new File(userIcon);

        String url = OnlineService.getUploadUserIconUrl();
        HashMap<String, Object> stringObjectHashMap = new HashMap<String, Object>();
        stringObjectHashMap.put("avatar", file);
        OkHttpUtils.upLoadFileRequest(url, stringObjectHashMap, new WhCallback()
        {
            @Override
            public void onWhFailure(Call call, String msg)
            {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data)
            {
                // The upload reply carries the stored image's id in "bizId"; if it is empty, a
                // failure toast is shown and the profile is left unchanged.
                String iconUrl = JSON.parseObject(data).getString("bizId");
                if (!TextUtils.isEmpty(iconUrl))
                    modifyUserIcon(iconUrl);
                else
                    ToastUtils.show(getContext(), "上传失败");
            }
        });
    }

    /**
     * Second step: posts the uploaded image id as the new avatar value to the user-modify
     * endpoint.
     */
    private void modifyUserIcon(String iconUrl)
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("avatar", iconUrl);

        OkHttpUtils.postOkhttpRequest(OnlineService.getUserModifyUrl(), jsonObject.toString(), new WhCallback()
        {
            @Override
            public void onWhFailure(Call call, String msg)
            {
                ToastUtils.show(getActivity(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data)
            {
                // Only the avatar is copied from the reply into the cached user, so the other
                // cached fields are kept; setUserInfo then saves the merged object.
                UserInfo userInfo = JSON.parseObject(data, UserInfo.class);
                UserInfo tempInfo = App.getUserInfo();
                tempInfo.avatar = userInfo.avatar;
                App.setUserInfo(tempInfo);
                ToastUtils.show(getActivity(), "修改成功");
                // Called directly, not by the lifecycle, so the new avatar and the other fields
                // are redrawn from the updated cache.
                onResume();
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Puts back the light status-bar icons that onViewCreated replaced with dark ones.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }
}
