/*
 * Shows a paged, searchable list of shipping addresses loaded from the server, in a mode chosen by
 * the "type" extra: 1 lets the user pick a non-default address and make it the default, 2 sends a
 * tapped address back over EventBus and closes, and any other value lists addresses with an add
 * button. Search, load-more and the refresh event all share mCurrentPage, keywords and
 * selectedAddress, and every reset puts the page back to 1 before calling getAddressList so the
 * response replaces the list instead of appending. Adding or editing opens other fragments, and
 * the list reloads when an ADDRESS_LIST_REFRESH event arrives.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.AddressInfo;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.AddressAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ShippingAddressFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    /**
     * Mode flag: 1 changes the default, 2 selects an address, anything else is a plain list; also
     * passed to the adapter.
     */
    private int type = 0;

    private RecyclerView mRecyclerView;
    private AddressAdapter mAddressAdapter;
    private ImageView mBackView;
    private TextView mTitleView;
    /**
     * Next page to request; it advances only after a successful response that reports more pages.
     */
    private int mCurrentPage = 1;
    private RelativeLayout mAddLayout;
    private TextView change_default_address;//更换默认收货地址
    private EditText mSearchEdit;
    private ImageView edit_clear;
    /**
     * Set only in mode 1 by itemClick, and cleared on every reload so a selection never outlives
     * the list it came from.
     */
    private AddressInfo.Results selectedAddress = null;
    /**
     * Passed unchanged to the list URL; a search sets the trimmed text, and emptying the field
     * sets it to an empty string.
     */
    private String keywords = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_shipping_address, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImmersionBar.with(this).statusBarDarkFont(true).init();

        // Read before any view is configured, because the title, button visibility and adapter all
        // depend on it.
        type = getRequest().getIntExtra("type", 0);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> {
            onBackPressed();
        });
        mTitleView = (TextView) view.findViewById(R.id.title);
        mSearchEdit = view.findViewById(R.id.search_edit);
        edit_clear = view.findViewById(R.id.edit_clear);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mAddLayout = (RelativeLayout) view.findViewById(R.id.add_layout);
        change_default_address = (TextView) view.findViewById(R.id.change_default_address);

        // Defaults are an add button shown and the change-default button hidden; mode 1 swaps
        // them.
        mAddLayout.setVisibility(View.VISIBLE);
        change_default_address.setVisibility(View.GONE);
        if (type == 1) {//更换默认收货地址
            mTitleView.setText("更换默认收货地址");
            mAddLayout.setVisibility(View.GONE);
            change_default_address.setVisibility(View.VISIBLE);
        } else if (type == 2) {//选择收货地址
            mTitleView.setText("选择收货地址");
        } else {
            mTitleView.setText("收货地址");
        }

        // The adapter must exist before getAddressList runs, since its callback writes into
        // mAddressAdapter.
        setClickListener();
        setAdapter();
        getAddressList();
    }

    private void setClickListener() {
        mAddLayout.setOnClickListener(v -> {
            startFragment(AddAddressFragment.class);
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged still sees the old text, so this visibility can lag one edit
                // behind; afterTextChanged sets it again from the new text.
                if (mSearchEdit.getText().length() != 0) {
                    edit_clear.setVisibility(View.VISIBLE);
                } else {
                    edit_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the field becomes empty, whether by deleting or by the clear button setting
                // "", the search is dropped and the list reloads from page 1 with selection
                // cleared.
                if (mSearchEdit.getText().length() != 0) {
                    edit_clear.setVisibility(View.VISIBLE);
                } else {
                    edit_clear.setVisibility(View.GONE);
                    mCurrentPage = 1;
                    selectedAddress = null;
                    mAddressAdapter.setSelectedAddressId(0L);
                    keywords = "";
                    getAddressList();
                }
            }
        });

        edit_clear.setOnClickListener(v -> {
            mSearchEdit.setText("");
        });

        // Returns false so the editor action is not consumed; only the search action resets paging
        // and selection before loading.
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mCurrentPage = 1;
                selectedAddress = null;
                mAddressAdapter.setSelectedAddressId(0L);
                keywords = mSearchEdit.getText().toString().trim();
                UIUtils.hideInputMethod(getActivity());
                getAddressList();
            }
            return false;
        });

        change_default_address.setOnClickListener(v -> {//更换默认收货地址
            // Only a selected address that is not already the default can be sent; otherwise a
            // toast asks for a non-default one.
            if (selectedAddress != null && !selectedAddress.isDefaulted) {
                setAddressDefault(selectedAddress.id);
            } else {
                ToastUtils.show(getContext(), "请选择非默认收货地址");
            }
        });
    }

    private void setAdapter() {
        mAddressAdapter = new AddressAdapter(getContext(), type);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        MyDividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_4));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mAddressAdapter.bindToRecyclerView(mRecyclerView);
        mAddressAdapter.disableLoadMoreIfNotFullPage();
        // Load-more reuses getAddressList with mCurrentPage, which the previous success has
        // already advanced.
        mAddressAdapter.setOnLoadMoreListener(() -> {
            getAddressList();
        }, mRecyclerView);
        mAddressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AddressInfo.Results itemData = (AddressInfo.Results) adapter.getItem(position);
                itemClick(itemData);
            }
        });
        mAddressAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                AddressInfo.Results itemData = (AddressInfo.Results) adapter.getItem(position);
                if (view.getId() == R.id.edit) {
                    // The edit child view opens EditAddressFragment with the tapped item under the
                    // "content" key.
                    Request request = new Request(EditAddressFragment.class);
                    request.putExtra(EXTRA_CONTENT, itemData);
                    startFragment(request);
                }
            }
        });
    }

    /**
     * Requests page mCurrentPage filtered by keywords; page 1 replaces the adapter data and later
     * pages are appended.
     */
    private void getAddressList() {
        String url = OnlineService.getListAddressUrl(keywords, mCurrentPage);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errJsonStr) {
                // On failure mCurrentPage is unchanged, so the next load-more retries the same
                // page.
                ToastUtils.show(getContext(), errJsonStr);
                mAddressAdapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String successJsonStr) {
                AddressInfo addressInfo = JSON.parseObject(successJsonStr, AddressInfo.class);
                // Page 1 is set even when results is null, while later pages append only non-null
                // results.
                if (mCurrentPage == 1) {
                    mAddressAdapter.setNewData(addressInfo.results);
                } else {
                    if (addressInfo.results != null) {
                        mAddressAdapter.addData(addressInfo.results);
                    }
                }

                // Example: totalPage 3 with currentPage 1 calls loadMoreComplete and moves
                // mCurrentPage to 2; when currentPage reaches 3 it calls loadMoreEnd and the page
                // stays put.
                if (addressInfo.totalPage <= addressInfo.currentPage) {
                    mAddressAdapter.loadMoreEnd();
                } else {
                    mAddressAdapter.loadMoreComplete();
                    ++mCurrentPage;
                }
            }
        });
    }

    /**
     * In mode 1 a tap only marks the selection, which the adapter shows by id; mode 2 posts the
     * address and closes; other modes ignore item taps.
     */
    private void itemClick(AddressInfo.Results item) {
        if (type == 1) {//更换默认收货地址
            selectedAddress = item;
            mAddressAdapter.setSelectedAddressId(item.id);
        } else if (type == 2) {//选择收货地址
            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_ADDRESS_BACK, item));
            finish();
        }
    }

    //设置默认收货地址
    private void setAddressDefault(long addressId) {
        // Posts a JSON body holding addressId; on success it broadcasts PRODUCT_DETAIL_REFRESH and
        // closes, and on failure it only shows the error.
        String url = OnlineService.getSetDefaultAddressUrl();
        JSONObject object = new JSONObject();
        object.put("addressId", addressId);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errJsonStr) {
                ToastUtils.show(getContext(), errJsonStr);
            }

            @Override
            public void onWhSuccess(Call call, String successJsonStr) {
                EventBus.getDefault().post(new WHEvent(WHEvent.PRODUCT_DETAIL_REFRESH));
                finish();
            }
        });
    }

    @Override
    public void onMessageEvent(WHEvent whEvent) {
        // Resets paging and selection but keeps keywords, so the current search filter still
        // applies to the reload.
        if (whEvent.getStatus() == WHEvent.ADDRESS_LIST_REFRESH) {
            mCurrentPage = 1;
            selectedAddress = null;
            mAddressAdapter.setSelectedAddressId(0L);
            getAddressList();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving mode 1 by back posts BUY_SELECT_ADDRESS_BACK first, while a successful default
        // change closes through finish() without posting it.
        if (type == 1) {//更换默认收货地址
            EventBus.getDefault().post(new WHEvent(WHEvent.BUY_SELECT_ADDRESS_BACK));
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns off the dark status bar font that onViewCreated turned on.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
