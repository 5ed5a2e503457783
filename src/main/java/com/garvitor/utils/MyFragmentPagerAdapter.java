package com.garvitor.utils;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter for pages that are rebuilt with new fragment instances. The plain adapter
 * looks a page up by its tag and would bring back the old fragment of an earlier adapter on the
 * same pager; here such a stale fragment is removed, so the page shows the fragment getItem gives.
 */
public abstract class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept here because FragmentPagerAdapter does not expose the manager it was given.
     */
    private final FragmentManager mFragmentManager;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The tag FragmentPagerAdapter gives the fragment of a page.
        String tag = "android:switcher:" + container.getId() + ":" + getItemId(position);
        Fragment old = mFragmentManager.findFragmentByTag(tag);
        // Compared by identity, so a fragment equal to the current getItem result is reused as it
        // is.
        if (old != null && old != getItem(position)) {
            // Committed now, so the tag is free before super looks it up and builds the new page.
            // Allowing state loss lets this run after the state was saved.
            mFragmentManager.beginTransaction().remove(old).commitNowAllowingStateLoss();
        }
        return super.instantiateItem(container, position);
    }
}
