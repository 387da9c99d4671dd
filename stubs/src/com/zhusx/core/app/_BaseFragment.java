// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.app;

import androidx.fragment.app.Fragment;

/**
 * A Fragment that reports each time it becomes shown to the user (resumed, not hidden, visible
 * hint set): __onShowFragment(isFirst), and __onFragmentFirstVisible() the first time for each
 * view it creates.
 */
public class _BaseFragment extends Fragment {
    private boolean mFirstShow = true;

    public void __onFragmentFirstVisible() {
    }

    public void __onShowFragment(boolean isFirst) {
    }

    private void dispatchShow() {
        boolean isFirst = mFirstShow;
        mFirstShow = false;
        if (isFirst) __onFragmentFirstVisible();
        __onShowFragment(isFirst);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) dispatchShow();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed() && !isHidden()) dispatchShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed() && getUserVisibleHint()) dispatchShow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFirstShow = true;
    }
}
