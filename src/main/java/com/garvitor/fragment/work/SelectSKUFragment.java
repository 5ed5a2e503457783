/*
 * Lets the user search and pick a SKU from a list that the server returns, and posts the chosen
 * LimsSkuBean on EventBus before closing. keywords follows the search box as the user types, and
 * getSkuList sends it as the "key" filter when it is non-empty. A load runs on open, on the search
 * key, and each time the box becomes empty. Each load builds a new adapter and click listener, so
 * a row click always reads from the list of the latest load.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.LimsSkuBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.SelectSkuAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.MyListView;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class SelectSKUFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private LinearLayout search_layout;
    private EditText search_edit;
    private ImageView edit_clear;
    private MyListView select_list;

    private SelectSkuAdapter adapter;
    private long skuId;
    /**
     * Starts as "" so the first load asks for everything; the text watcher keeps it equal to the
     * box's text.
     */
    private String keywords = "";

    public static SelectSKUFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectSKUFragment tabContentFragment = new SelectSKUFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_base, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // skuId defaults to 0 when the caller sends none, and it is passed only to the adapter.
        skuId = getRequest().getLongExtra("skuId", 0);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        search_layout = view.findViewById(R.id.search_layout);
        search_edit = view.findViewById(R.id.search_edit);
        edit_clear = view.findViewById(R.id.edit_clear);
        select_list = view.findViewById(R.id.select_list);
        mTitleView.setText("选择SKU");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        // Made visible here because this screen uses the search row in the shared base layout.
        search_layout.setVisibility(View.VISIBLE);
        setClickListener();
        getSkuList();
    }

    private void setClickListener() {
        // Searches with whatever keywords already holds, since the watcher updates it on every
        // change.
        search_edit.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UIUtils.hideInputMethod(getActivity());
                getSkuList();
            }
            return false;
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Emptying the box, by hand or with the clear icon, resets keywords and reloads
                // the full list at once, with no search key needed.
                if (TextUtils.isEmpty(str)) {
                    keywords = "";
                    edit_clear.setVisibility(View.GONE);
                    getSkuList();
                } else {
                    edit_clear.setVisibility(View.VISIBLE);
                    keywords = str;
                }
            }
        });
        // setText("") goes through afterTextChanged, which hides this icon and starts the reload.
        edit_clear.setOnClickListener(view -> {
            search_edit.setText("");
        });
    }

    private void getSkuList() {
        String url = OnlineService.getLimsSkuListUrl();
        JSONObject object = new JSONObject();
        // An empty keyword sends an empty JSON object, so the server gets no "key" filter.
        if (!TextUtils.isEmpty(keywords)) {
            object.put("key", keywords);
        }
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // The failure message is shown as is, and the current list stays on screen.
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The response body must be a JSON array of SKU objects.
                List<LimsSkuBean> list = JSON.parseArray(data, LimsSkuBean.class);
                setAdapter(list);
            }
        });
    }

    private void setAdapter(List<LimsSkuBean> list) {
        // Builds a new adapter and click listener on each load instead of updating the old
        // adapter.
        adapter = new SelectSkuAdapter(getContext(), list, skuId);
        select_list.setAdapter(adapter);
        select_list.setOnItemClickListener((parent, view, position, id) -> {
            // Reads from the list captured by this load; the listener is replaced on every load,
            // so the captured list always matches the adapter on screen.
            LimsSkuBean item = list.get(position);
            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_SKU_BACK, item));
            finish();
        });
    }

}
