/*
 * Sets up the page stack with MainFragment at its root and then controls start-up through the
 * rules dialog. The update check runs only after the rules are accepted, either earlier (saved in
 * shared preferences) or by tapping OK in the dialog. The check fetches the published version info
 * and offers a download when the Android version differs. getApi gives fragments the WeChat API
 * that BaseActivity registered.
 */
package com.garvitor.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;

import com.fragmentmaster.app.FragmentMaster;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.garvitor.R;
import com.garvitor.bean.VersionInfo;
import com.garvitor.dialog.ApplicationRulesDialog;
import com.garvitor.dialog.ApplicationUpdateDialog;
import com.garvitor.fragment.MainFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.SharedPreferencesUtils;

import okhttp3.Call;

/**
 * The launcher and only host of the app's fragment pages, with MainFragment (the tabs) at the
 * bottom of the stack.
 */
public class MainActivity extends BaseActivity {

    private static final String KEY_RULES_ACCEPTED = "application_rules_accepted";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The stack is installed before the dialog opens, so the tabs are already behind it
        // whether the user accepts or refuses.
        FragmentMaster.install(this, R.id.main_container, MainFragment.class);
        showRulesDialog();
    }

    /**
     * The user agreement and privacy policy are shown at every start until accepted; refusing
     * closes the app.
     */
    private void showRulesDialog() {
        // The rules were accepted on an earlier start, so no dialog is shown. This path and the OK
        // button are the only two routes to checkUpdate, so no version request is sent before the
        // rules are accepted.
        if (SharedPreferencesUtils.getBoolean(KEY_RULES_ACCEPTED, false)) {
            checkUpdate();
            return;
        }
        ApplicationRulesDialog dialog = new ApplicationRulesDialog(this);
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                SharedPreferencesUtils.setBoolean(KEY_RULES_ACCEPTED, true);
                checkUpdate();
            } else {
                // Any click other than OK counts as refusal.
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Offers the published Android version when it differs from the installed one; OK opens its
     * download address.
     */
    private void checkUpdate() {
        OkHttpUtils.getOkhttpRequest(OnlineService.getVersionUrl(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errorMsg) {
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                VersionInfo info = JSON.parseObject(response, VersionInfo.class);
                // Nothing is shown when the response has no Android section or version, or when
                // the activity is already finishing, because the callback can arrive after it
                // closed. The comparison is plain string equality, so "1.2" against "1.2.0" counts
                // as different. A null installed version never matches, so the dialog then
                // appears.
                if (info == null || info.android == null || info.android.ver == null
                        || info.android.ver.equals(installedVersion()) || isFinishing()) {
                    return;
                }
                ApplicationUpdateDialog dialog = new ApplicationUpdateDialog(MainActivity.this, info.android.force);
                dialog.setOnClickListener(v -> {
                    if (v.getId() == R.id.tv_ok) {
                        // Only OK acts here, and it hands the address to whatever app handles
                        // ACTION_VIEW.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.android.url)));
                    }
                });
                dialog.show();
            }
        });
    }

    private String installedVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning null makes the version comparison fail, so the update is offered.
            return null;
        }
    }

    /**
     * Set in BaseActivity.onCreate; null before then.
     */
    public IWXAPI getApi() {
        return api;
    }
}
