/*
 * Lists the dispatch records of one order inside the order-detail screen and turns taps on a
 * record or its buttons into navigation or a cancel request. The parent OrderDetailFragment fills
 * the rows through setData after its dispatch request succeeds. A confirmed cancel posts to the
 * server and then asks that parent to refetch, which ends in setData being called again with fresh
 * rows. WHEvent messages reaching onMessageEvent either trigger the same parent reload or redraw
 * the current rows in place.
 */
package com.garvitor.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.bean.DispatchListBean;
import com.garvitor.bean.OrderDetailBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.WebViewFragment;
import com.garvitor.fragment.logistics.DispatchChangeCarFragment;
import com.garvitor.fragment.logistics.DispatchDetailFragment;
import com.garvitor.fragment.logistics.adapter.DispatchListAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.List;

import okhttp3.Call;

public class ExpressInfoFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private DispatchListAdapter adapter;
    private RecyclerView dispatch_list;

    /**
     * Stores the int in the arguments Bundle under the "content" key, so the value travels with
     * the fragment if it is recreated from its arguments.
     */
    public static ExpressInfoFragment newInstance(int content) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_CONTENT, content);
        ExpressInfoFragment tabContentFragment = new ExpressInfoFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_express_info, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dispatch_list = view.findViewById(R.id.dispatch_list);
        DividerItemDecoration itemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_12));
        dispatch_list.addItemDecoration(itemDecoration);
        adapter = new DispatchListAdapter(getContext());
        adapter.bindToRecyclerView(dispatch_list);
        // A tap on a row opens that dispatch's detail screen, passing only its dispatchId under
        // "id"; the lambda's adapter parameter shadows the field of the same name.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            DispatchListBean bean = (DispatchListBean) adapter.getItem(position);
            Request request = new Request(DispatchDetailFragment.class);
            request.putExtra("id", bean.dispatchId);
            startFragment(request);
        });
        // Buttons inside a row are told apart by view id: the change-car screen gets the whole
        // bean under "content", the track screen gets a fixed title and the bean's url, and both
        // cancel ids lead to the same confirmation. Any other id falls through and does nothing.
        adapter.setOnItemChildClickListener((adapter, view1, position) -> {
            DispatchListBean bean = (DispatchListBean) adapter.getItem(position);
            Request request;
            switch (view1.getId()) {
                case R.id.car_change:
                    request = new Request(DispatchChangeCarFragment.class);
                    request.putExtra("content", bean);
                    startFragment(request);
                    break;
                case R.id.car_locus:
                    request = new Request(WebViewFragment.class);
                    request.putExtra("title", "车辆轨迹");
                    request.putExtra("url", bean.url);
                    startFragment(request);
                    break;
                case R.id.cancel:
                case R.id.cancel_send:
                    showCancelDialog(bean);
                    break;
            }
        });
    }

    /**
     * Replaces all rows with the given list; only the list is used. The parent calls this each
     * time its dispatch request succeeds, so the rows follow the latest fetch.
     */
    public void setData(OrderDetailBean detailBean, List<DispatchListBean> list) {
        adapter.setNewData(list);
    }

    /**
     * Only a click on tv_ok sends the cancel; any other click reaching this listener does nothing
     * here.
     */
    private void showCancelDialog(DispatchListBean bean) {
        CommTipDialog dialog = new CommTipDialog(getContext());
        dialog.show();
        dialog.setContent("确定要取消当前派车单？");
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                cancelDispatch(bean);
            }
        });
    }

    /**
     * Posts the dispatch id, the delivery apply id read from the bean's nested
     * deliverDetailSo.apply, and the plan id as a JSON body. On success the parent refetches the
     * order, whose dispatch reply feeds setData again; on failure only the server message is
     * shown.
     */
    private void cancelDispatch(DispatchListBean bean) {
        String url = OnlineService.getDispatchApplyCancelUrl();
        JSONObject object = new JSONObject();
        object.put("dispatchId", bean.dispatchId);
        object.put("deliveryApplyId", bean.deliverDetailSo.apply.deliveryApplyId);
        object.put("deliveryPlanId", bean.deliveryPlanId);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String message) {
                ToastUtils.show(getContext(), message);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "派车单已取消");
                // A screen left before the reply has no parent to reload.
                if (getParentFragment() != null) {
                    ((OrderDetailFragment) getParentFragment()).refreshData();
                }
            }
        });
    }

    /**
     * CHANGE_CAR_SUCCESS reloads through the parent, while USER_ROLE_REFRESH only redraws the
     * existing rows without a request.
     */
    @Override
    public void onMessageEvent(WHEvent event) {
        if (event.getStatus() == WHEvent.CHANGE_CAR_SUCCESS) {
            ((OrderDetailFragment) getParentFragment()).refreshData();
        }else if (event.getStatus() == WHEvent.USER_ROLE_REFRESH){
            adapter.notifyDataSetChanged();
        }
    }
}
