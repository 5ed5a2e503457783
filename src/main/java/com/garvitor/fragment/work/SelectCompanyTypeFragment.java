/*
 * Shows five fixed company-type rows, puts a check mark on the row given by the incoming index,
 * and returns the chosen type to the caller as a fragment result. The incoming "content" extra is
 * a 1-based row number, while each row returns its entry from
 * WriteCompanyInfoFragment1.COMPANY_TYPE, whose indexes start at 0. Any tap sets RESULT_OK with a
 * "type" extra and closes the screen at once; going back sets no result here.
 */
package com.garvitor.fragment.work;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;

public class SelectCompanyTypeFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private RelativeLayout mCompanyType1;
    private RelativeLayout mCompanyType2;
    private RelativeLayout mCompanyType3;
    private RelativeLayout mCompanyType4;
    private RelativeLayout mCompanyType5;
    private ImageView mCompanySelect1;
    private ImageView mCompanySelect2;
    private ImageView mCompanySelect3;
    private ImageView mCompanySelect4;
    private ImageView mCompanySelect5;

    /**
     * 1-based number of the row marked as current, read from the "content" extra; 0 or any value
     * outside 1 to 5 marks no row.
     */
    private int mCurrentIndex;

    public static SelectCompanyTypeFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectCompanyTypeFragment tabContentFragment = new SelectCompanyTypeFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_company_type, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The value comes from the request extras under the same key that newInstance uses for its
        // arguments, but the arguments themselves are never read.
        mCurrentIndex = getRequest().getIntExtra(EXTRA_CONTENT, 0);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("选择企业类型");
        mCompanyType1 = view.findViewById(R.id.company_type_1);
        mCompanyType2 = view.findViewById(R.id.company_type_2);
        mCompanyType3 = view.findViewById(R.id.company_type_3);
        mCompanyType4 = view.findViewById(R.id.company_type_4);
        mCompanyType5 = view.findViewById(R.id.company_type_5);
        mCompanySelect1 = view.findViewById(R.id.company_select_1);
        mCompanySelect2 = view.findViewById(R.id.company_select_2);
        mCompanySelect3 = view.findViewById(R.id.company_select_3);
        mCompanySelect4 = view.findViewById(R.id.company_select_4);
        mCompanySelect5 = view.findViewById(R.id.company_select_5);
        // Only the matching check mark is made visible; for example, an index of 3 shows
        // mCompanySelect3, and the other four keep whatever visibility the layout gives them.
        switch (mCurrentIndex) {
            case 1:
                mCompanySelect1.setVisibility(View.VISIBLE);
                break;
            case 2:
                mCompanySelect2.setVisibility(View.VISIBLE);
                break;
            case 3:
                mCompanySelect3.setVisibility(View.VISIBLE);
                break;
            case 4:
                mCompanySelect4.setVisibility(View.VISIBLE);
                break;
            case 5:
                mCompanySelect5.setVisibility(View.VISIBLE);
                break;
        }
        // Row n returns COMPANY_TYPE[n - 1]; the five listeners differ only in that index, so
        // COMPANY_TYPE needs at least five entries.
        mCompanyType1.setOnClickListener(v -> {
            Request request = new Request();
            request.putExtra("type", WriteCompanyInfoFragment1.COMPANY_TYPE[0]);
            setResult(Activity.RESULT_OK, request);
            finish();
        });
        mCompanyType2.setOnClickListener(v -> {
            Request request = new Request();
            request.putExtra("type", WriteCompanyInfoFragment1.COMPANY_TYPE[1]);
            setResult(Activity.RESULT_OK, request);
            finish();
        });
        mCompanyType3.setOnClickListener(v -> {
            Request request = new Request();
            request.putExtra("type", WriteCompanyInfoFragment1.COMPANY_TYPE[2]);
            setResult(Activity.RESULT_OK, request);
            finish();
        });
        mCompanyType4.setOnClickListener(v -> {
            Request request = new Request();
            request.putExtra("type", WriteCompanyInfoFragment1.COMPANY_TYPE[3]);
            setResult(Activity.RESULT_OK, request);
            finish();
        });
        mCompanyType5.setOnClickListener(v -> {
            Request request = new Request();
            request.putExtra("type", WriteCompanyInfoFragment1.COMPANY_TYPE[4]);
            setResult(Activity.RESULT_OK, request);
            finish();
        });
    }

    /**
     * Only calls the superclass; unlike the other selection screens, this one never changes the
     * status-bar font.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
