// Stand-in for FragmentMaster (com.fragmentmaster.app): a stack of MasterFragments in one container of
// a FragmentActivity. The top fragment is shown and resumed; the ones below stay added but hidden and
// paused. Finishing the last fragment finishes the activity.
package com.fragmentmaster.app;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

public class FragmentMaster {

    private static final String TAG_PREFIX = "fragmentmaster:";
    private static final WeakHashMap<Activity, FragmentMaster> sMasters = new WeakHashMap<>();

    private final FragmentActivity mActivity;
    private final int mContainerId;
    private final List<MasterFragment> mFragments = new ArrayList<>();
    private int mNextIndex;

    private FragmentMaster(FragmentActivity activity, int containerId) {
        mActivity = activity;
        mContainerId = containerId;
    }

    /**
     * Attaches a FragmentMaster to the activity (call in onCreate after setContentView) and starts
     * the first fragment in the container. When the activity is recreated, the fragments the
     * FragmentManager restored are taken over instead. Back presses reach the top fragment's
     * onBackPressed() through the activity's OnBackPressedDispatcher.
     */
    public static FragmentMaster install(FragmentActivity activity, int containerId,
                                         Class<? extends IMasterFragment> firstFragment) {
        final FragmentMaster master = new FragmentMaster(activity, containerId);
        sMasters.put(activity, master);
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    sMasters.remove(master.mActivity);
                }
            }
        });
        activity.getOnBackPressedDispatcher().addCallback(activity, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!master.onBackPressed()) {
                    master.mActivity.finish();
                }
            }
        });
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            String tag = f.getTag();
            if (f instanceof MasterFragment && tag != null && tag.startsWith(TAG_PREFIX)) {
                master.mFragments.add((MasterFragment) f);
                master.mNextIndex = Math.max(master.mNextIndex, Integer.parseInt(tag.substring(TAG_PREFIX.length())) + 1);
            }
        }
        if (master.mFragments.isEmpty()) {
            master.start(null, new Request(firstFragment), -1);
        }
        return master;
    }

    /** The FragmentMaster installed on this activity, or null. */
    public static FragmentMaster get(Activity activity) {
        return activity == null ? null : sMasters.get(activity);
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    /** The live stack, bottom first. */
    public List<IMasterFragment> getFragments() {
        return Collections.<IMasterFragment>unmodifiableList(mFragments);
    }

    /** Passes a back press to the top fragment; false when there is none. */
    public boolean onBackPressed() {
        if (mFragments.isEmpty()) {
            return false;
        }
        mFragments.get(mFragments.size() - 1).onBackPressed();
        return true;
    }

    void start(MasterFragment from, Request request, int requestCode) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        Class<? extends IMasterFragment> cls = request.getFragmentClass();
        MasterFragment fragment = (MasterFragment) fm.getFragmentFactory()
                .instantiate(mActivity.getClassLoader(), cls.getName());
        fragment.attachRequest(request);
        if (requestCode >= 0) {
            fragment.setResultTarget(from, requestCode);
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (!mFragments.isEmpty()) {
            MasterFragment below = mFragments.get(mFragments.size() - 1);
            ft.hide(below);
            if (below.isAdded()) {
                ft.setMaxLifecycle(below, Lifecycle.State.STARTED);
            }
        }
        ft.add(mContainerId, fragment, TAG_PREFIX + (mNextIndex++));
        mFragments.add(fragment);
        commit(ft);
    }

    void finish(MasterFragment fragment) {
        int index = mFragments.indexOf(fragment);
        if (index < 0) {
            // Not on the stack (e.g. a page inside a ViewPager): finish the stack fragment holding it.
            Fragment parent = fragment.getParentFragment();
            if (parent instanceof MasterFragment) {
                ((MasterFragment) parent).finish();
            }
            return;
        }
        if (mFragments.size() == 1) {
            mActivity.finish();
            return;
        }
        mFragments.remove(index);
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        if (index == mFragments.size()) {
            MasterFragment top = mFragments.get(index - 1);
            ft.show(top);
            if (top.isAdded()) {
                ft.setMaxLifecycle(top, Lifecycle.State.RESUMED);
            }
        }
        // Removed on the next turn of the main loop, as in the library: code after finish() may
        // still use the fragment's context (a toast) and start the next page from it.
        ft.commitAllowingStateLoss();
        fragment.deliverResult();
    }

    /**
     * Runs the transaction at once so taps can be followed synchronously; when the FragmentManager
     * is busy (a fragment starting another from its own lifecycle callback) it is queued instead.
     */
    private void commit(FragmentTransaction ft) {
        try {
            // Earlier queued transactions go first, so the stack order is kept.
            mActivity.getSupportFragmentManager().executePendingTransactions();
            ft.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            if (e.getMessage() == null || !e.getMessage().contains("already executing")) {
                throw e;
            }
            ft.commitAllowingStateLoss();
        }
    }
}
