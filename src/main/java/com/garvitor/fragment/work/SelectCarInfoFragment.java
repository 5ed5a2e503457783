/*
 * Lets the user pick a tractor or a trailer for an order from a searchable list that comes from
 * the server, and posts the chosen car on EventBus before closing. onViewCreated reads the mode
 * and ids from the request extras, sets up the views and adapter, then runs getVisibleCarList.
 * Later loads run only when the search key is pressed, using the trimmed text saved in keywords.
 * In trailer mode an extra button sends a built "no trailer" entry instead of a list item, so the
 * server's own entry of that name is removed from each result.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.CarListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.SelectCarInfoAdapter;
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

public class SelectCarInfoFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";

    /**
     * Mode flag from the request: 1 means trailer selection, any other value means tractor
     * selection.
     */
    private int type;
    private long orderDetailId;
    private long warehouseId;
    /**
     * Passed to the adapter when it is built; it is not used anywhere else in this class.
     */
    private long carId;

    private ImageView mBackView;
    private TextView mTitleView;
    private EditText search_edit;
    private ImageView edit_clear;
    private MyListView select_list;
    private View bottom_control;
    private TextView no_car;
    /**
     * Trimmed search text, saved only when the search key is pressed; it stays null until the
     * first search, so the first load sends no carNo.
     */
    private String keywords;

    /**
     * The content string goes into the fragment arguments, but onViewCreated reads every value it
     * uses from getRequest() extras.
     */
    public static SelectCarInfoFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectCarInfoFragment tabContentFragment = new SelectCarInfoFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_car, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing extras fall back to 0; a warehouseId of 0 later means the warehouseId field is
        // left out of the request.
        type = getRequest().getIntExtra("type", 0);
        orderDetailId = getRequest().getLongExtra("orderDetailId", 0);
        warehouseId = getRequest().getLongExtra("warehouseId", 0);
        carId = getRequest().getLongExtra("carId", 0);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        search_edit = view.findViewById(R.id.search_edit);
        edit_clear = view.findViewById(R.id.edit_clear);
        select_list = view.findViewById(R.id.select_list);
        bottom_control = view.findViewById(R.id.bottom_control);
        no_car = view.findViewById(R.id.no_car);
        // Trailer mode shows bottom_control, which holds the no_car button; tractor mode hides it,
        // so only trailer mode can post the "no trailer" choice.
        if (type == 1) {
            mTitleView.setText("选择挂车");
            bottom_control.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setText("选择牵引车");
            bottom_control.setVisibility(View.GONE);
        }
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        // The adapter must exist before getVisibleCarList runs, because the success callback calls
        // setNewData on it.
        adapter = new SelectCarInfoAdapter(getContext(), carId);
        select_list.setAdapter(adapter);
        setClickListener();
        getVisibleCarList();
    }

    private void setClickListener() {
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                if (TextUtils.isEmpty(key)) {
                    edit_clear.setVisibility(View.GONE);
                } else {
                    edit_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        edit_clear.setOnClickListener(v -> {
            // Clearing the text hides the icon through afterTextChanged, but keywords keeps its
            // old value until the next search.
            search_edit.setText("");
        });
        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keywords = search_edit.getText().toString().trim();
                UIUtils.hideInputMethod(getActivity());
                getVisibleCarList();
            }
            // Returning false lets the editor's default action handling go on as well.
            return false;
        });
        no_car.setOnClickListener(v -> {
            // Builds a stand-alone entry with carBuyerId 0 and carNo "无挂车" and sends it with the
            // trailer event, so callers get it like any trailer pick.
            CarListBean item = new CarListBean();
            item.carBuyerId = 0;
            item.carNo = "无挂车";
            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_TRAILER_BACK, item));
            finish();
        });

        select_list.setOnItemClickListener((parent, view, position, id) -> {
            CarListBean item = (CarListBean) adapter.getItem(position);
            // Only rows whose carStatus is exactly "20" can be picked; any other value, including
            // null, shows a toast and keeps the screen open.
            if (!"20".equals(item.carStatus)) {
                ToastUtils.show(getContext(), "当前车辆无法选择");
                return;
            }
            // The event type follows the mode, so the receiver can tell trailer results from
            // tractor results.
            if (type == 1) {
                EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_TRAILER_BACK, item));
            } else {
                EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_TRACTOR_BACK, item));
            }
            finish();
        });
    }

    private void getVisibleCarList() {
        // The request's carType follows the mode: type 1 gives "20", and any other type, 0 for
        // example, gives "10".
        String carType = "10";
        if (type == 1) {
            carType = "20";
        }
        String url = OnlineService.getVisibleCarListUrl();
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put("orderDetaild", orderDetailId);
        object.put("carType", carType);
        // Optional filters are added only when set: warehouseId when non-zero, and carNo when
        // keywords is non-empty.
        if (warehouseId != 0) {
            object.put("warehouseId", warehouseId);
        }
        if (!TextUtils.isEmpty(keywords)) {
            object.put("carNo", keywords);
        }
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // fastjson can return null here, for example when data is empty, which is why the
                // filter below checks for null first.
                List<CarListBean> list = JSON.parseObject(data,
                        new TypeReference<List<CarListBean>>() {
                        });
                // drop the "no trailer" entry; it is offered by its own button
                if (list != null && !list.isEmpty()) {
                    // Removes only the first entry whose carNo is "无挂车". The break also stops the
                    // loop before the shifted indexes could skip an element. For example, [A, 无挂车,
                    // B] becomes [A, B].
                    for (int i = 0; i < list.size(); i++) {
                        CarListBean e = list.get(i);
                        if ("无挂车".equals(e.carNo)) {
                            list.remove(i);
                            break;
                        }
                    }
                }
                // The list, which may be null, replaces the adapter's data; the adapter is kept,
                // so the click listener stays bound.
                adapter.setNewData(list);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns the dark status-bar font set in onViewCreated back off when the view goes away.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    /**
     * Built once in onViewCreated and refilled through setNewData on each load.
     */
    private SelectCarInfoAdapter adapter;


}
