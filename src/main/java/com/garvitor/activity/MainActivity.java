package com.garvitor.activity;

import android.os.Bundle;

import com.fragmentmaster.app.FragmentMaster;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.garvitor.R;
import com.garvitor.dialog.ApplicationRulesDialog;
import com.garvitor.fragment.MainFragment;
import com.garvitor.utils.SharedPreferencesUtils;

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
        FragmentMaster.install(this, R.id.main_container, MainFragment.class);
        showRulesDialog();
    }

    /**
     * The user agreement and privacy policy are shown at every start until accepted; refusing
     * closes the app.
     */
    private void showRulesDialog() {
        if (SharedPreferencesUtils.getBoolean(KEY_RULES_ACCEPTED, false)) {
            return;
        }
        ApplicationRulesDialog dialog = new ApplicationRulesDialog(this);
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                SharedPreferencesUtils.setBoolean(KEY_RULES_ACCEPTED, true);
            } else {
                finish();
            }
        });
        dialog.show();
    }

    public IWXAPI getApi() {
        return api;
    }
}
