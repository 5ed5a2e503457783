/*
 * Shows one detail page per id from a list of ids passed in the request, in a swipeable pager that
 * opens on the id named as current. initContent reads the ids, builds one PkDetailFragment per id
 * and selects the starting page. Left and right arrows move the pager one step. onPageSelected
 * writes the new position back into mCurrentIndex and refreshes which arrows are enabled, so that
 * index and the arrow states stay tied to the pager. The title bar's back button closes the
 * screen, and the "more" button opens PkAttendingFragment.
 */
package com.garvitor.fragment.pk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPkDetailFragment extends BaseFragment {

    /**
     * Both keys are read from the request in initContent: this one holds the serializable list of
     * ids, and EXTRA_CONTENT_CURRENT holds the id to open first.
     */
    private static final String EXTRA_CONTENT               = "content";
    public static final String EXTRA_CONTENT_CURRENT     = "content_current";

    /**
     * Holds the pages in the same order as mAuIds, so a pager position is also an index into
     * mAuIds.
     */
    private List<Fragment> tabFragments = new ArrayList<>();
    private List<Long> mAuIds;
    private long mCurrentAuId;
    private ContentPagerAdapter contentAdapter;
    private ViewPager mViewPager;
    private ImageView mBackView;
    private TextView mTitleView;

    // 正在参与按钮
    private TextView mMoreView;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;

    /**
     * Set once in initContent, then kept equal to the pager's selected position by onPageSelected;
     * the arrow clicks and arrow states both read it.
     */
    private int mCurrentIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_tab_pk_detail, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        allowSwipeBack(false);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mBackView = view.findViewById(R.id.back);
        mBackView.setImageResource(R.mipmap.ic_back_white);
        mBackView.setOnClickListener((v) -> finish());

        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("竞价详情");
        mTitleView.setTextColor(getResources().getColor(R.color.white));

        mLeftArrow = view.findViewById(R.id.left_arrow);
        mRightArrow = view.findViewById(R.id.right_arrow);

        mMoreView = view.findViewById(R.id.more);
        mMoreView.setText("正在参与");
        mMoreView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_attending_title, 0, 0, 0);
        mMoreView.setTextColor(getResources().getColor(R.color.white));
        mMoreView.setVisibility(View.VISIBLE);
        mMoreView.setOnClickListener((v) -> startFragment(PkAttendingFragment.class));

        // initContent runs before the page-change listener is added, so its first setCurrentItem
        // never reaches onPageSelected. That is why initContent sets mCurrentIndex and the arrow
        // states itself.
        initContent();
        mLeftArrow.setOnClickListener((v) -> {
            if (mCurrentIndex - 1 >= 0){
                mViewPager.setCurrentItem(mCurrentIndex - 1, true);
            }
        });

        mRightArrow.setOnClickListener((v) -> {
            // The null check covers a request with no id list, where initContent returned before
            // building pages; the size check stops at the last page.
            if (mAuIds != null && mCurrentIndex + 1 < mAuIds.size()){
                mViewPager.setCurrentItem(mCurrentIndex + 1, true);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                setRightLeftArrowState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initContent(){
        mAuIds = (List<Long>) getRequest().getSerializableExtra(EXTRA_CONTENT);
        // Falls back to 0 when no current id was passed; getCurrentIndex then returns position 0
        // unless 0 is one of the ids.
        mCurrentAuId = getRequest().getLongExtra(EXTRA_CONTENT_CURRENT, 0);
        // With no list, no pages or adapter are set, and the arrows keep the state the layout gave
        // them.
        if (mAuIds == null){
            return;
        }
        for (int i=0;i<mAuIds.size();i++){
            long auId = mAuIds.get(i);
            tabFragments.add(PkDetailFragment.newInstance(auId));
        }

        // The index must be known before the adapter is set so the pager can jump straight to it.
        mCurrentIndex = getCurrentIndex();
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(contentAdapter);
        mViewPager.setCurrentItem(mCurrentIndex, true);
        setRightLeftArrowState();
    }

    private int getCurrentIndex(){
        // Returns the position of the first match, or 0 if none matches; for ids [11, 42, 7] and
        // current 42 it returns 1, and for current 99 it returns 0.
        for (int i=0;i<mAuIds.size();i++){
            if (mAuIds.get(i) == mCurrentAuId){
                return i;
            }
        }
        return 0;
    }

    private void setRightLeftArrowState(){
        // With 3 ids, index 0 disables only the left arrow, index 2 disables only the right, and
        // index 1 enables both; a single id disables both.
        if (mCurrentIndex == 0){
            mLeftArrow.setEnabled(false);
        }else {
            mLeftArrow.setEnabled(true);
        }

        if (mCurrentIndex == mAuIds.size() - 1){
            mRightArrow.setEnabled(false);
        }else {
            mRightArrow.setEnabled(true);
        }
    }

    /**
     * Serves the prebuilt pages by position from tabFragments; its count is that list's size.
     */
    private class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

    }
}
