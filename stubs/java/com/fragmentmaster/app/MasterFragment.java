// Stand-in for FragmentMaster (com.fragmentmaster.app): a fragment that can start other fragments on
// its activity's FragmentMaster stack, receive their results and finish itself.
package com.fragmentmaster.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class MasterFragment extends Fragment implements IMasterFragment {

    private static final String ARG_REQUEST = "com.fragmentmaster.app:request";

    private MasterFragment mResultTarget;
    private int mRequestCode = -1;
    private int mResultCode = Activity.RESULT_CANCELED;
    private Request mResultData;
    private boolean mSwipeBackAllowed = true;

    public FragmentMaster getFragmentMaster() {
        return FragmentMaster.get(getActivity());
    }

    /** The request this fragment was started with; null when it was not started through a FragmentMaster. */
    public Request getRequest() {
        Bundle args = getArguments();
        return args == null ? null : (Request) args.getSerializable(ARG_REQUEST);
    }

    void attachRequest(Request request) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_REQUEST, request);
        setArguments(args);
    }

    void setResultTarget(MasterFragment target, int requestCode) {
        mResultTarget = target;
        mRequestCode = requestCode;
    }

    public void startFragment(Class<? extends IMasterFragment> fragmentClass) {
        startFragment(new Request(fragmentClass));
    }

    public void startFragment(Request request) {
        startFragmentForResult(request, -1);
    }

    public void startFragmentForResult(Request request, int requestCode) {
        FragmentMaster master = getFragmentMaster();
        if (master != null) {
            master.start(this, request, requestCode);
        }
    }

    public void setResult(int resultCode, Request data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    void deliverResult() {
        MasterFragment target = mResultTarget;
        mResultTarget = null;
        if (target != null && target.isAdded()) {
            target.onFragmentResult(mRequestCode, mResultCode, mResultData);
        }
    }

    public void onFragmentResult(int requestCode, int resultCode, Request data) {
    }

    @Override
    public void finish() {
        FragmentMaster master = getFragmentMaster();
        if (master != null) {
            master.finish(this);
        }
    }

    /** Called for a back press while this fragment is on top; finishes it by default. */
    public void onBackPressed() {
        finish();
    }

    public void allowSwipeBack(boolean allow) {
        mSwipeBackAllowed = allow;
    }

    public boolean isSwipeBackAllowed() {
        return mSwipeBackAllowed;
    }
}
