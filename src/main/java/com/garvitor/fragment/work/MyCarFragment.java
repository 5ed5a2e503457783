/*
 * Lists the user's cars in a paged, searchable list with a slide-in filter panel of two chip
 * groups. Each new keyword, filter choice or refresh event resets mCurrentPage to 1 and calls
 * getCarList, which joins the committed filter ids and requests one page; a reply replaces or
 * extends the list and advances the page for load-more. The panel edits the Tmp selection lists,
 * and only OK copies them into the committed lists that requests read. mRequestSeq lets only the
 * latest request's reply apply.
 */
package com.garvitor.fragment.work;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.bean.BaseFilterBean;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.CarListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.MyCarAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyCarFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";
    private TextView mTitleView;
    private ImageView mBackView;
    private EditText search_edit;
    private ImageView edit_clear;
    private ImageView filter_view;
    private RecyclerView car_list;
    private TextView add_tractor;
    private TextView add_trailer;

    private MyCarAdapter adapter;

    /**
     * Page the next getCarList asks for: reset to 1 for a fresh list and advanced by one after
     * each applied reply.
     */
    private int mCurrentPage = 1;
    /** Counts list requests; only the reply to the latest one is applied. */
    private int mRequestSeq;
    /**
     * Null until the first search or clear, and passed to the URL builder as it is.
     */
    private String keywords;

    private View filter_dialog;
    private View dialog_right;
    private FlowLayout flow1,flow2;
    private TextView tv_reset,tv_ok,title1,title2;
    private Animation inAnimation;
    private List<BaseFilterBean> firstFilters,secondFilters;
    /**
     * selectFirst and selectSecond hold the filters that requests use; the Tmp lists hold what the
     * open panel shows and are copied across only on OK.
     */
    private List<BaseFilterBean> selectFirst, selectFirstTmp, selectSecond, selectSecondTmp;
    private View customize_time;

    public static MyCarFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        MyCarFragment tabContentFragment = new MyCarFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.fragment_my_car, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before getCarList runs below, since it reads selectFirst and selectSecond.
        selectFirst = new ArrayList<>();
        selectFirstTmp = new ArrayList<>();
        selectSecond = new ArrayList<>();
        selectSecondTmp = new ArrayList<>();
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setImageResource(R.mipmap.ic_back_white);
        mBackView.setOnClickListener(v -> {
            finish();
        });
        mTitleView = (TextView) view.findViewById(R.id.title);
        search_edit = (EditText) view.findViewById(R.id.search_edit);
        edit_clear = (ImageView) view.findViewById(R.id.edit_clear);
        filter_view = (ImageView) view.findViewById(R.id.filter_view);
        car_list = (RecyclerView) view.findViewById(R.id.car_list);
        add_tractor = (TextView) view.findViewById(R.id.add_tractor);
        add_trailer = (TextView) view.findViewById(R.id.add_trailer);
        title1 = (TextView) view.findViewById(R.id.title1);
        title2 = (TextView) view.findViewById(R.id.title2);

        filter_dialog = view.findViewById(R.id.filter_dialog);
        dialog_right = view.findViewById(R.id.dialog_right);
        flow1 = (FlowLayout) view.findViewById(R.id.flow1);
        flow2 = (FlowLayout) view.findViewById(R.id.flow2);
        tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        customize_time = view.findViewById(R.id.customize_time);
        mTitleView.setText("自提车辆");
        mTitleView.setTextColor(getResources().getColor(R.color.white));
        customize_time.setVisibility(View.GONE);
        // Slides the panel in from one full width to the right to its laid-out place over 300 ms,
        // with no vertical movement.
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        inAnimation.setDuration(300);
        setClickListener();
        setAdapter();
        getCarList();
        setFilterDialog();
    }

    private void setClickListener() {
        // A search resets to page 1; returning false lets the editor run its default handling as
        // well.
        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keywords = search_edit.getText().toString().trim();
                mCurrentPage = 1;
                UIUtils.hideInputMethod(getActivity());
                getCarList();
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
                String key = s.toString();
                // Emptying the box, by typing or by the clear button, drops the keyword and
                // reloads page 1 at once, without waiting for a search action.
                if (TextUtils.isEmpty(key)) {
                    edit_clear.setVisibility(View.GONE);
                    keywords = "";
                    mCurrentPage = 1;
                    getCarList();
                } else {
                    edit_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        edit_clear.setOnClickListener(v -> {
            // Goes through afterTextChanged, which hides this button and reloads the list.
            search_edit.setText("");
        });


        filter_view.setOnClickListener(v -> {
            filter_dialog.setVisibility(View.VISIBLE);
            // Rebuilt on each open so the chips match the Tmp lists, which filterDialogDismiss
            // last set from the committed choices.
            setFilterDialogView();
            dialog_right.startAnimation(inAnimation);
        });
        filter_dialog.setOnClickListener(v -> {
            filterDialogDismiss();
        });
        // Reset clears both committed and pending choices and reloads page 1 with no filters.
        tv_reset.setOnClickListener(v -> {
            selectFirst.clear();
            selectFirstTmp.clear();
            selectSecond.clear();
            selectSecondTmp.clear();
            setFilterDialogView();
            filterDialogDismiss();
            mCurrentPage = 1;
            getCarList();
        });
        // OK commits the pending choices; the dismiss that follows copies them back into the Tmp
        // lists, which leaves them unchanged here.
        tv_ok.setOnClickListener(v -> {
            selectFirst.clear();
            selectFirst.addAll(selectFirstTmp);
            selectSecond.clear();
            selectSecond.addAll(selectSecondTmp);
            filterDialogDismiss();
            mCurrentPage = 1;
            getCarList();
        });

        add_tractor.setOnClickListener(v -> {
            startFragment(AddCarFragment.class);
        });
        // Tractor and trailer open the same screen; only the trailer passes type 1.
        add_trailer.setOnClickListener(v -> {
            Request request = new Request(AddCarFragment.class);
            request.putExtra("type", 1);
            startFragment(request);
        });
    }

    private void setAdapter() {
        DividerItemDecoration itemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_ededed_1));
        car_list.addItemDecoration(itemDecoration);
        adapter = new MyCarAdapter(getContext());
        adapter.bindToRecyclerView(car_list);
        // Load-more calls getCarList with mCurrentPage already advanced by the previous reply, so
        // it fetches the next page.
        adapter.setOnLoadMoreListener(this::getCarList,car_list);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            CarListBean bean = (CarListBean) adapter1.getItem(position);
            // A car without a status does not open; it only shows a toast.
            if (TextUtils.isEmpty(bean.carStatus)) {
                ToastUtils.show(getContext(), "当前车辆异常");
                return;
            }
            Request request = new Request(CarDetailInfoFragment.class);
            // The detail screen receives carBuyerId under id, while the edit screen below receives
            // it under content.
            request.putExtra("id", bean.carBuyerId);
            startFragment(request);
        });

        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            if (view.getId() == R.id.edit) {
                CarListBean bean = (CarListBean) adapter1.getItem(position);
                Request request = new Request(CarEditFragment.class);
                request.putExtra("content", bean.carBuyerId);
                startFragment(request);
            }
        });
    }

    /**
     * Fixed chip options: getCarList sends the id strings, and the chips show the names.
     */
    private void setFilterDialog() {
        firstFilters = new ArrayList<>();
        BaseFilterBean ware1 = new BaseFilterBean();
        ware1.id = "10";
        ware1.name = "仅外设仓库可用";
        BaseFilterBean ware2 = new BaseFilterBean();
        ware2.id = "20";
        ware2.name = "全部仓库可用";
        BaseFilterBean ware3 = new BaseFilterBean();
        ware3.id = "30";
        ware3.name = "已驳回";
        firstFilters.add(ware1);
        firstFilters.add(ware2);
        firstFilters.add(ware3);

        secondFilters = new ArrayList<>();
        BaseFilterBean car1 = new BaseFilterBean();
        car1.id = "10";
        car1.name = "待审核";
        BaseFilterBean car2 = new BaseFilterBean();
        car2.id = "20";
        car2.name = "正常";
        BaseFilterBean car3 = new BaseFilterBean();
        car3.id = "30";
        car3.name = "已冻结";
        secondFilters.add(car1);
        secondFilters.add(car2);
        secondFilters.add(car3);

        title1.setText("仓库范围");
        title2.setText("车辆状态");

        setFilterDialogView();
    }

    /**
     * Rebuilds every chip after each tap so the colors follow the Tmp lists; a tap adds or removes
     * the same bean object held in the filter list, so contains finds it.
     */
    private void setFilterDialogView() {
        flow1.removeAllViews();
        for (final BaseFilterBean bean : firstFilters) {
            final TextView text = getFlowTextData(bean, selectFirstTmp.contains(bean));
            text.setOnClickListener(v -> {
                if (selectFirstTmp.contains(bean)) {
                    selectFirstTmp.remove(bean);
                } else {
                    selectFirstTmp.add(bean);
                }
                setFilterDialogView();
            });
            flow1.addView(text);
        }

        flow2.removeAllViews();
        for (final BaseFilterBean bean : secondFilters) {
            final TextView text = getFlowTextData(bean, selectSecondTmp.contains(bean));
            text.setOnClickListener(v -> {
                if (selectSecondTmp.contains(bean)) {
                    selectSecondTmp.remove(bean);
                } else {
                    selectSecondTmp.add(bean);
                }
                setFilterDialogView();
            });
            flow2.addView(text);
        }

    }
    /**
     * Padding is in pixels, while text size unit 1 is TypedValue.COMPLEX_UNIT_DIP, giving 14 dp.
     */
    private TextView getFlowTextData(BaseFilterBean bean, boolean isSelected) {
        TextView text;
        text = new TextView(getContext());
        text.setPadding(30, 10, 30, 10);
        if (isSelected) {
            text.setTextColor(Color.parseColor("#FF2973E4"));
            text.setBackgroundResource(R.drawable.bg_dbe9ff_corner_15);
        } else {
            text.setTextColor(Color.parseColor("#333333"));
            text.setBackgroundResource(R.drawable.bg_f1f3f5_corner_15);
        }
        text.setTextSize(1, 14);
        text.setText(bean.name);
        return text;
    }

    private void getCarList() {
        // Builds comma lists by putting a comma before each id and then deleting the first
        // character: ids 10 and 30 give ",10,30" and then "10,30", and no selection gives an empty
        // string.
        StringBuilder wareList = new StringBuilder();
        StringBuilder carStatusList = new StringBuilder();
        if (!selectFirst.isEmpty()) {
            for (BaseFilterBean bean : selectFirst) {
                wareList.append(",");
                wareList.append(bean.id);
            }
            if (wareList.length() > 0)
                wareList = wareList.deleteCharAt(0);
        }
        if (!selectSecond.isEmpty()) {
            for (BaseFilterBean bean : selectSecond) {
                carStatusList.append(",");
                carStatusList.append(bean.id);
            }
            if (carStatusList.length() > 0)
                carStatusList = carStatusList.deleteCharAt(0);
        }
        // Taken before the request so each callback can tell whether a newer request has started
        // since.
        final int seq = ++mRequestSeq;
        String url = OnlineService.getCarListUrl(mCurrentPage, carStatusList.toString(),wareList.toString(),keywords);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {

            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
                // The toast shows for any failed request, but only the latest may end the
                // load-more state; mCurrentPage is not advanced, so the next try asks for the same
                // page.
                if (seq == mRequestSeq) {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                if (seq != mRequestSeq) {
                    return;
                }
                BasePageListBean<CarListBean> list = JSON.parseObject(data, new TypeReference<BasePageListBean<CarListBean>>(){});
                // Page 1 replaces the whole list; later pages append only non-empty results.
                if (mCurrentPage == 1) {
                    adapter.setNewData(list.results);
                } else {
                    if (list.results != null && list.results.size() > 0) {
                        adapter.addData(list.results);
                    }
                }
                // For example, totalPage 3 with currentPage 3 ends load-more, while currentPage 2
                // lets the adapter ask for more.
                if (list.totalPage <= list.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Advanced after every applied reply, the last page included.
                mCurrentPage++;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first, discarding unconfirmed choices, and leaves the screen
        // only when the panel is hidden.
        if (filter_dialog.getVisibility()== View.VISIBLE) {
            filterDialogDismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // A CAR_LIST_REFRESH event reloads from page 1, keeping the current keyword and committed
        // filters.
        if (event.getStatus() == WHEvent.CAR_LIST_REFRESH) {
            mCurrentPage = 1;
            getCarList();
        }
    }

    // Drops unconfirmed selections and hides the filter panel
    private void  filterDialogDismiss() {
        // Restoring Tmp from the committed lists means the next open shows exactly what requests
        // currently use.
        selectFirstTmp.clear();
        selectFirstTmp.addAll(selectFirst);
        selectSecondTmp.clear();
        selectSecondTmp.addAll(selectSecond);
        filter_dialog.setVisibility(View.GONE);
    }
}
