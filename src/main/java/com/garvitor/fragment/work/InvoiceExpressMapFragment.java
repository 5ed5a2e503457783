/*
 * Shows the tracking history of an invoice shipment as a vertical timeline. onViewCreated reads
 * the express number from the request extra "num" and requests its tracking data. On success the
 * response is parsed into expressBean, and setData rebuilds the timeline with one inflated row per
 * node. Rows are styled by position: the first node gets the highlighted point and the last has no
 * connecting line.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.InvoiceExpressBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

public class InvoiceExpressMapFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    private LinearLayout express_layout;

    /**
     * Null until the tracking request succeeds. setData runs only from that success callback,
     * after this field is assigned.
     */
    private InvoiceExpressBean expressBean;

    public static InvoiceExpressMapFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);

        InvoiceExpressMapFragment tabContentFragment = new InvoiceExpressMapFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_express_map, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read under "num", the key InvoiceDetailFragment uses, not under EXTRA_CONTENT.
        String num = getRequest().getStringExtra("num");

        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(arg0 -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        express_layout = (LinearLayout) view.findViewById(R.id.express_layout);

        mTitleView.setText("快递轨迹");
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        getInvoiceExpress(num);
    }

    /*
     * 获取发票快递信息
     * */
    private void getInvoiceExpress(String num) {
        String url = OnlineService.getInvoiceExpressUrl(num);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // On failure the timeline stays empty and only a toast is shown.
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                expressBean = JSON.parseObject(data, InvoiceExpressBean.class);
                setData();
            }
        });
    }

    /*
     * 设置数据
     * */
    private void setData() {
        // Cleared before rebuilding; a null or empty node list leaves the timeline blank.
        express_layout.removeAllViews();
        if (expressBean.list != null && !expressBean.list.isEmpty()) {
            int count = expressBean.list.size();
            for (int i = 0; i < count; i++) {
                InvoiceExpressBean.DeliverAo bean = expressBean.list.get(i);
                // With three nodes, i = 0 is first, i = 2 is last and i = 1 is neither. A single
                // node is both first and last.
                boolean isFirst = i == 0;
                boolean isLast = i == count - 1;
                View view = getExpressView(bean, isFirst, isLast);
                express_layout.addView(view);
            }
        }
    }

    /*
     * 获取每个物流节点视图
     * */
    private View getExpressView(InvoiceExpressBean.DeliverAo bean, boolean isFirst, boolean isLast) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_express_map_process, null);
        ImageView pointNew = (ImageView) view.findViewById(R.id.express_new_point);
        ImageView pointOld = (ImageView) view.findViewById(R.id.express_old_point);
        View line = view.findViewById(R.id.left_line);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView time = (TextView) view.findViewById(R.id.time);
        // Only the first node uses the new-point icon; all later nodes get the old-point one.
        if (isFirst) {
            pointNew.setVisibility(View.VISIBLE);
            pointOld.setVisibility(View.GONE);
        } else {
            pointNew.setVisibility(View.GONE);
            pointOld.setVisibility(View.VISIBLE);
        }
        // The last row hides its line so the timeline does not run past the final node.
        if (isLast) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        title.setText(bean.status);
        time.setText(bean.time);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns the dark status-bar text from onViewCreated back off.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
