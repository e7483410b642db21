/*
 * Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13 is not served), written
 * from this app's adapter: pages are kept as in the FragmentPagerAdapter stand-in, but a page that
 * leaves is removed, so only the pages near the current one hold fragments.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pending().remove((Fragment) object);
    }
}
