/*
 * Lets the user edit one name field of their profile, with the request extra "type" choosing the
 * title, hint, JSON key and which UserInfo field is updated. Tapping OK rejects empty input and
 * posts a one-key JSON body to the user-modify URL. On success it writes the new value into the
 * App-wide UserInfo and closes the screen. Dark status bar icons are turned on when the view is
 * created and off again in onDestroyView.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.UserInfo;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

public class ModifyNameFragment extends BaseFragment {

    private ImageView mBackView;
    private TextView mTitleView;
    private EditText mNewName;
    private TextView mTvOk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_modify_name, null);
        return contentView;
    }

    /**
     * Read once from the request extra "type" in onViewCreated; 1 selects the first branch of
     * every type check below, and any other value, including the default 0, selects the second.
     */
    int type;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        type = getRequest().getIntExtra("type", 0);

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener((v) -> {
            finish();
        });
        mTitleView = view.findViewById(R.id.title);

        ImmersionBar.with(this).statusBarDarkFont(true).init();

        mNewName = view.findViewById(R.id.new_name);
        mTvOk = view.findViewById(R.id.tv_ok);

        if(type == 1){
            mTitleView.setText("修改昵称");
            mNewName.setHint("请输入新的昵称");
        }else{
            mTitleView.setText("修改账号");
            mNewName.setHint("请输入新的账号");
        }

        mTvOk.setOnClickListener((v) -> {
            // Only empty text is rejected; whitespace-only input passes and is sent as is.
            if (TextUtils.isEmpty(getNewNameString())) {
                ToastUtils.show(getActivity(),"用户名不能为空");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            // Final so that the success callback stores exactly the value that was posted, even if
            // the field is edited while the request is in flight.
            final String name = getNewNameString();
            if(type == 1){
                jsonObject.put("empName",name);
            }else{
                jsonObject.put("nickName",name);
            }
            OkHttpUtils.postOkhttpRequest(OnlineService.getUserModifyUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    ToastUtils.show(getActivity(),msg);
                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    // Changes one field on the UserInfo returned by App and passes it back to
                    // App.setUserInfo; the response body itself is not read.
                    UserInfo user = App.getUserInfo();
                    if(type == 1){
                        user.userName = name;
                    }else{
                        user.nickName = name;
                    }
                    App.setUserInfo(user);
                    ToastUtils.show(getActivity(),"修改成功");
                    finish();
                }
            });

        });

    }

    private String getNewNameString() {
        return mNewName.getText().toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status bar font set in onViewCreated so that the host screen does not
        // keep it.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }


}
