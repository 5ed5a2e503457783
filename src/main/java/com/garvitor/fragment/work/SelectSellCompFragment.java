/*
 * Lets the user pick a selling company from a list loaded from the server, and sends the choice
 * back over EventBus. onViewCreated hides the scroll view, shows the RecyclerView, sets up the
 * adapter with dividers, load-more and click handling, and then fetches the list. getSellerList
 * parses the "returnData" array of the JSON reply into SellCompBean items, replaces the adapter
 * data and ends load-more, so the full list is expected in one response. A tap posts the item with
 * SELECT_SELLCOMP_BACK and closes the page. Dark status-bar icons are reset only when the
 * "whiteBar" extra was true, and that happens in onDestroy.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.SelectSellCompAdapter;
import com.garvitor.fragment.work.bean.SellCompBean;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * @description:选择销售公司
 */
public class SelectSellCompFragment extends BaseFragment {

    private TextView mTitleView;
    private static final String EXTRA_CONTENT = "content";
    private View list_scroll_view;
    private ImageView mBackView;
    private RecyclerView recycle_view;
    private SelectSellCompAdapter adapter;
    /**
     * Taken from the "whiteBar" request extra, defaulting to false; it decides whether onDestroy
     * turns the status-bar icons back to light.
     */
    private boolean whiteBar=false;
    public SelectSellCompFragment() {
    }

    public static SelectSellCompFragment newInstance(String content) {
        final Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);

        final SelectSellCompFragment tabContentFragment = new SelectSellCompFragment();
        tabContentFragment.setArguments(arguments);

        return tabContentFragment;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_select_sellcomp, null);
        return contentView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        whiteBar = getRequest().getBooleanExtra("whiteBar",false);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        list_scroll_view = view.findViewById(R.id.list_scroll_view);
        recycle_view = (RecyclerView) view.findViewById(R.id.recycle_view);
        mTitleView.setText("选择销售公司");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        // setAdapter must run before getSellerList, because the success callback writes into the
        // adapter that setAdapter creates.
        setAdapter();
        getSellerList();
    }
    private void setAdapter(){
        // The layout holds both a scroll view and the RecyclerView; this page uses only the
        // RecyclerView.
        list_scroll_view.setVisibility(View.GONE);
        recycle_view.setVisibility(View.VISIBLE);
        adapter=new SelectSellCompAdapter(getContext());
        MyDividerItemDecoration itemDecoration=new MyDividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_ededed_1));
        recycle_view.addItemDecoration(itemDecoration);
        adapter.bindToRecyclerView(recycle_view);
        // Load-more runs the same full fetch again. Each successful fetch calls loadMoreEnd(true),
        // which marks the list as complete.
        adapter.setOnLoadMoreListener(() -> getSellerList(), recycle_view);
        // The lambda's adapter parameter hides the field of the same name, so it is cast back to
        // SelectSellCompAdapter to get a typed SellCompBean.
        adapter.setOnItemClickListener((adapter,view,position) -> {
            SellCompBean item = ((SelectSellCompAdapter) adapter).getItem(position);
            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_SELLCOMP_BACK,item));
            finish();
        });
    }
    private void getSellerList() {
        String url = OnlineService.getSellCompList();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // A failure only shows the message as a toast; the list keeps its current
                // contents.
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // An empty body, or one without "returnData", leaves the list unchanged.
                if (!TextUtils.isEmpty(data)) {
                    // fastjson reads the body as an object, then maps each element of "returnData"
                    // onto SellCompBean fields by name. For example, a reply whose array has two
                    // objects yields two items.
                    JSONArray arr = JSONObject.parseObject(data).getJSONArray("returnData");
                    List<SellCompBean> cc = arr == null ? null : JSON.parseArray(arr.toString(), SellCompBean.class);
                    if (cc != null) {
                        // setNewData replaces the data instead of appending to it, so a repeated
                        // fetch shows the latest list without duplicates.
                        adapter.setNewData(cc);
                        adapter.loadMoreEnd(true);
                    }
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only pages opened with whiteBar set to true switch the status bar back to light icons,
        // and only when the fragment is destroyed.
        if(whiteBar){
            ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .init();
        }

    }
}
