/*
 * Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13 is not served):
 * a pager adapter that makes a platform android.app.Fragment for each page shown and removes it,
 * keeping its saved state, when the page leaves. Only the members this app's adapters use.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    private final SparseArray<Fragment.SavedState> mSavedState = new SparseArray<Fragment.SavedState>();
    private Fragment mCurrentPrimaryItem;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        Fragment.SavedState state = mSavedState.get(position);
        if (state != null) {
            fragment.setInitialSavedState(state);
        }
        fragment.setMenuVisibility(false);
        mFragments.put(position, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        if (fragment.isAdded()) {
            mSavedState.put(position, mFragmentManager.saveFragmentInstanceState(fragment));
        }
        mFragments.remove(position);
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.valueAt(i);
            if (f.isAdded()) {
                mFragmentManager.putFragment(state, "f" + mFragments.keyAt(i), f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Bundle bundle = (Bundle) state;
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Fragment f = mFragmentManager.getFragment(bundle, key);
            if (f != null) {
                f.setMenuVisibility(false);
                mFragments.put(Integer.parseInt(key.substring(1)), f);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
