/* Stand-in for Fragmentation 1.x (me.yokeyword.fragmentation), written from the app's calls: a support Fragment
 * with _mActivity, lazy init and visibility callbacks (onLazyInitView once, onSupportVisible each time it shows),
 * start (push a fragment over this one in the same container), pop / popChild, child root
 * fragments and tab roots (loadMultipleRootFragment / showHideFragment). Does the real work over FragmentManager. */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class SupportFragment extends Fragment implements ISupportFragment {
    public FragmentActivity _mActivity;
    private boolean supportVisible;
    private boolean lazyInitDone;
    private Bundle savedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded()) {
            updateVisibility();
        }
    }

    private void updateVisibility() {
        Fragment parent = getParentFragment();
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).isSupportVisible());
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        // Nothing is called when the fragment stops being visible. The library calls
        // onSupportInvisible() on that change.
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateVisibility();
                }
            }
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public boolean isSupportVisible() {
        return supportVisible;
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        Fragment fragment = (Fragment) toFragment;
        getChildFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** Tab roots: all are added to the container, only the one at showPosition stays shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * A null hideFragment is not special-cased here. The library, given null, hides every other
     * child fragment.
     */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        getChildFragmentManager().beginTransaction()
                .show((Fragment) showFragment)
                .hide((Fragment) hideFragment)
                .commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /** Shows toFragment over this one, in this fragment's container; pop() brings this one back. */
    public void start(ISupportFragment toFragment) {
        // No transition animation runs for start or pop here. The library animates both with its
        // default fragment animator.
        Fragment fragment = (Fragment) toFragment;
        getFragmentManager().beginTransaction()
                .add(getId(), fragment, fragment.getClass().getName())
                .hide(this)
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }

    public void popChild() {
        getChildFragmentManager().popBackStack();
    }
}
