package com.garvitor.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garvitor.utils.ConstantUtils;

/**
 * Base of the app's activities; registers the WeChat API (used by the login and WXEntryActivity).
 */
public class BaseActivity extends FragmentActivity {

    protected IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass has api set once super.onCreate() returns, for example for
        // MainActivity.getApi().
        api = WXAPIFactory.createWXAPI(this, ConstantUtils.APP_ID, true);
        api.registerApp(ConstantUtils.APP_ID);
    }
}
