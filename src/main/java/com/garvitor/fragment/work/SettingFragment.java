/*
 * Account and app settings page. onViewCreated finds the rows and shows the app version. For a
 * logged-in user it also shows the logout button and a per-account switch whose state is kept in
 * SharedPreferences under accountId + "_switch_on"; a logged-out user sees neither.
 * setClickListener then routes each row: login management or the login flow, four WebViewFragment
 * pages chosen by a "type" extra, the switch, and logout through a confirm dialog. Logout calls
 * App.logOut(), posts USER_LOGOUT on the EventBus and closes the page.
 */
package com.garvitor.fragment.work;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.WebViewFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.FeaturesUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.SharedPreferencesUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * @description:个人设置界面
 */
public class SettingFragment extends BaseFragment {

    private TextView mTitleView;
    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    private View setting_login, setting_help, setting_about,user_agreement,privacy_agreement;
    private TextView version;
    private TextView tv_ok;
    /**
     * Shown checked when the account's "_switch_on" key holds a non-empty value; its row is
     * visible only when logged in.
     */
    private Switch setting_switch;

    public SettingFragment() {
    }


    public static SettingFragment newInstance(String content) {
        final Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);

        final SettingFragment tabContentFragment = new SettingFragment();
        tabContentFragment.setArguments(arguments);

        return tabContentFragment;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_setting, null);
        return contentView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        setting_login = view.findViewById(R.id.setting_login);
        setting_help = view.findViewById(R.id.setting_help);
        privacy_agreement = view.findViewById(R.id.privacy_agreement);
        user_agreement = view.findViewById(R.id.user_agreement);
        setting_about = view.findViewById(R.id.setting_about);
        version = (TextView) view.findViewById(R.id.version);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        setting_switch=  (Switch) view.findViewById(R.id.setting_switch);
        mTitleView.setText("应用设置");
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        PackageManager pm = getActivity().getPackageManager();
        // Fallback text shown if the package lookup throws NameNotFoundException.
        String ver="1.0.1";
        try {
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            // versionName of the installed package, displayed below after the "Version " prefix.
            ver=pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {

        }
        version.setText("Version "+ver);
        // tv_ok is the logout button; it is visible only to a logged-in user.
        if(App.isLogin()){
            tv_ok.setVisibility(View.VISIBLE);
        }else{
            tv_ok.setVisibility(View.GONE);
        }
        boolean isLogin = App.isLogin();
        if(isLogin){
            int account_id = App.getUserInfo().accountId;
            // The key is per account: for example, accountId 42 reads "42_switch_on". Any
            // non-empty value turns the switch on.
            String switch_on = SharedPreferencesUtils.getStringValue(account_id + "_switch_on");
            if(!switch_on.isEmpty()){
                setting_switch.setChecked(true);
            }
        }else{
            // When logged out the whole switch row is hidden, so the user cannot toggle the
            // switch, whose listener reads App.getUserInfo().
            RelativeLayout setting_switch_layout = (RelativeLayout)view.findViewById(R.id.setting_switch_layout);
            setting_switch_layout.setVisibility(View.GONE);
        }
        // Set after the stored state is shown, so that showing it sends no request.
        setClickListener();
    }
    private void setClickListener(){
        // A logged-in user goes to login management; anyone else starts the login flow through
        // FeaturesUtils, with this fragment as host.
        setting_login.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(LoginManagerFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(SettingFragment.this);
            }
        });
        setting_help.setOnClickListener(v -> {
            Request request = new Request(WebViewFragment.class);
            // The "type" extra selects which page WebViewFragment shows.
            request.putExtra("type", WebViewFragment.TYPE_HELP);
            startFragment(request);
        });
        privacy_agreement.setOnClickListener(v -> {
            Request request = new Request(WebViewFragment.class);
            request.putExtra("type", WebViewFragment.TYPE_PRIVACY_AGREEMENT);
            startFragment(request);
        });
        user_agreement.setOnClickListener(v -> {
            Request request = new Request(WebViewFragment.class);
            request.putExtra("type", WebViewFragment.TYPE_USER_AGREEMENT);
            startFragment(request);
        });
        setting_about.setOnClickListener(v -> {
            Request request = new Request(WebViewFragment.class);
            request.putExtra("type", WebViewFragment.TYPE_ABOUT);
            startFragment(request);
        });
        // Turning the switch on posts an empty JSON object to the URL from getDeleteRoleUrl, and
        // stores "1" only when the reply succeeds. Turning it off just removes the key and sends
        // no request. If the post fails, the switch stays checked on screen but nothing is stored,
        // so it shows unchecked the next time the page opens.
        setting_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The account id is read when the switch changes, and the success callback below
                // uses the same id, so the key belongs to the account that toggled it.
                int account_id = App.getUserInfo().accountId;
                if (b){
                    String url =  OnlineService.getDeleteRoleUrl();
                    JSONObject object = new JSONObject();
                    OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
                        @Override
                        public void onWhFailure(Call call, String msg) {
                            Log.e("???",msg);
                        }

                        @Override
                        public void onWhSuccess(Call call, String data) {
                            Log.e("???","success");
                            SharedPreferencesUtils.setStringValue(account_id + "_switch_on", "1");
                        }
                    });
                }else {
                    SharedPreferencesUtils.remove(account_id + "_switch_on");
                }
            }
        });
        tv_ok.setOnClickListener(v -> {
            // The dialog is shown before its content and click listener are set.
            CommTipDialog dialog = new CommTipDialog(getContext());
            dialog.show();
            dialog.setContent("确定退出当前账号？");
            dialog.setOnClickListener(v1 -> {
                // Only a click on the dialog's tv_ok view logs out; clicks on other views in the
                // dialog do nothing in this listener.
                if (v1.getId() == R.id.tv_ok) {
                    App.logOut();
                    // Posted after App.logOut(), so subscribers handling USER_LOGOUT run after the
                    // local login state has been cleared.
                    EventBus.getDefault().post(new WHEvent(WHEvent.USER_LOGOUT));
                    finish();
                }

            });
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status-bar font set in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

}
