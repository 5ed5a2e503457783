/*
 * Lets the user pick a SKU on another screen, type a batch code, and look up the
 * quality-inspection file for that pair, then open it in LimsDetailFragment. Tapping the SKU label
 * starts SelectSKUFragment, and the choice comes back as a SELECT_SKU_BACK event stored in
 * selectSku. searchLims needs both selectSku and a non-blank code before it sends the GET request.
 * The status bar uses dark icons from onViewCreated until onDestroyView switches them back.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.LimsSkuBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

public class SearchQualityTestListFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    private TextView mTitleView, search;
    private EditText code_edit;
    private ImageView edit_clear;
    private TextView sku_name;
    /**
     * Null until the first SELECT_SKU_BACK event. Only onMessageEvent sets it. It blocks searching
     * while null and is passed back to the picker as "skuId".
     */
    private LimsSkuBean selectSku;

    /**
     * Puts the given string into the arguments bundle under "content" before returning the new
     * fragment.
     */
    public static SearchQualityTestListFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SearchQualityTestListFragment tabContentFragment = new SearchQualityTestListFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_search_quality_test_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener((v) -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        code_edit = view.findViewById(R.id.code_edit);
        edit_clear = view.findViewById(R.id.edit_clear);
        sku_name = view.findViewById(R.id.sku_name);
        search = view.findViewById(R.id.search);
        mTitleView.setText("查询质检单");
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // Runs after every view field is assigned, because the listeners it installs use those
        // fields.
        setClickListener();
    }

    private void setClickListener() {
        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (TextUtils.isEmpty(str)) {
                    edit_clear.setVisibility(View.GONE);
                } else {
                    edit_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        edit_clear.setOnClickListener((v) -> {
            code_edit.setText("");
        });
        sku_name.setOnClickListener((v) -> {
            Request request = new Request(SelectSKUFragment.class);
            // The current skuId is passed only once a SKU has been chosen; on first use the picker
            // opens with no extra.
            if (selectSku != null){
                request.putExtra("skuId", selectSku.skuId);
            }
            startFragment(request);
        });

        search.setOnClickListener((v) -> {
            searchLims();
        });
    }

    private void searchLims() {
        // Checks run in order: SKU first, then the trimmed batch code. For example, "   " trims to
        // empty and shows the batch toast without any request.
        if (selectSku == null){
            ToastUtils.show(getContext(),"请选择sku");
            return;
        }
        String code = code_edit.getText().toString().trim();
        if (TextUtils.isEmpty(code)){
            ToastUtils.show(getContext(),"请输入批次号");
            return;
        }
        String url = OnlineService.getLimsQueryUrl(selectSku.skuId, code);
        // Each callback closes this dialog before doing anything else, so it closes on failure as
        // well as success.
        showProgressDialog("正在获取质检单");
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                closeProgressDialog();
                // The response body is read as a JSON object. A missing or empty "file" value
                // means no certificate was found, so only a non-empty value opens the detail
                // screen.
                JSONObject json = JSON.parseObject(data);
                String file = json.getString("file");
                if (TextUtils.isEmpty(file)){
                    ToastUtils.show(getContext(), "未查询到符合条件的合格证！");
                    return;
                }
                Request request = new Request(LimsDetailFragment.class);
                // This is the trimmed code captured when the search started, not whatever the
                // field holds when the response arrives.
                request.putExtra("batch", code);
                request.putExtra("file", file);
                startFragment(request);
            }
        });


    }

    @Override
    public void onMessageEvent(WHEventWithData event) {
        if (event.getStatus() == WHEventWithData.SELECT_SKU_BACK) {
            LimsSkuBean skuBean = (LimsSkuBean) event.getData();
            // The selection is replaced only when none exists or the skuId differs. Picking the
            // same SKU again leaves the label as it is.
            if (selectSku == null || selectSku.skuId != skuBean.skuId){
                selectSku = skuBean;
                sku_name.setText(skuBean.skuName);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores light status-bar icons set to dark in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
