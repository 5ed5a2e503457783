package com.garvitor.activity;

import android.os.Bundle;

import com.fragmentmaster.app.FragmentMaster;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.fragment.WebViewFragment;

/**
 * Shows a WebViewFragment page (extra "type", e.g. 4 user agreement, 5 privacy policy) for
 * screens that only have an Activity at hand.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // ContentFragment is installed as the root page so it can supply the intent's type.
        FragmentMaster.install(this, R.id.web_view_container, ContentFragment.class);
    }

    /**
     * WebViewFragment reading its type from the activity's intent.
     */
    public static class ContentFragment extends WebViewFragment {
        @Override
        public Request getRequest() {
            Request request = new Request(WebViewFragment.class);
            // If the starter set no type, TYPE_DEFAULT is used.
            request.putExtra("type", getActivity().getIntent().getIntExtra("type", TYPE_DEFAULT));
            return request;
        }
    }
}
