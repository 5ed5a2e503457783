/*
 * Screen with a back button and a contact entry. The entry opens WebViewActivity with the
 * contact-us type in the "type" extra.
 */
package com.garvitor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garvitor.R;
import com.garvitor.fragment.WebViewFragment;

/**
 * 客服中心: 联系我们 shows the platform's contact page.
 */
public class ServiceCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        findViewById(R.id.service_contact_us).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            // ContentFragment reads the same "type" key to choose its page.
            intent.putExtra("type", WebViewFragment.TYPE_CONTACT_US);
            startActivity(intent);
        });
    }
}
