/*
 * Stand-in for android.support.v13.app.FragmentPagerAdapter (support-v13 is not served), written from
 * this app's adapters: each page is a platform android.app.Fragment kept in the FragmentManager under a
 * tag of its own; a page that leaves is detached and attached again when it comes back, so a page whose
 * position is POSITION_NONE is drawn anew.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mManager;
    private FragmentTransaction mPending;

    public FragmentPagerAdapter(FragmentManager fm) {
        mManager = fm;
    }

    public abstract Fragment getItem(int position);

    FragmentTransaction pending() {
        if (mPending == null) {
            mPending = mManager.beginTransaction();
        }
        return mPending;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "page:" + container.getId() + ":" + position;
        Fragment page = mManager.findFragmentByTag(tag);
        if (page == null) {
            page = getItem(position);
            pending().add(container.getId(), page, tag);
        } else {
            pending().attach(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pending().detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mPending != null) {
            mPending.commitAllowingStateLoss();
            mPending = null;
            mManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
