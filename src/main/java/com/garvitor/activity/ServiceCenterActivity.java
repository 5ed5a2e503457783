package com.garvitor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garvitor.R;
import com.garvitor.fragment.WebViewFragment;

/**
 * 客服中心: the service hotline (string service_phone; the row is hidden while it is empty) opens
 * the dialer, and 联系我们 shows the platform's contact page.
 */
public class ServiceCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        String phone = getString(R.string.service_phone);
        View phoneLayout = findViewById(R.id.service_phone_layout);
        if (TextUtils.isEmpty(phone)) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneLayout.setOnClickListener(v ->
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))));
        }

        findViewById(R.id.service_contact_us).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("type", WebViewFragment.TYPE_CONTACT_US);
            startActivity(intent);
        });
    }
}
