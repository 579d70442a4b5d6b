/*
 * Shows one fragment per pager item, built from the item's description and titled by it.
 * instantiateItem records the container id and a weak reference per position, destroyItem drops
 * that reference, and getPage reads these references. notifyDataSetChanged finds each attached
 * fragment by the base adapter's tag and asks it to refresh; before any instantiateItem call the
 * id is 0 and nothing matches.
 */
package com.zalrevo.userend.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.zalrevo.userend.util.ClassUtil;

import java.lang.ref.WeakReference;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;
    /**
     * Weak so the cache never keeps a fragment alive once the manager releases it.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> holder;

    private int id = 0;

    public FragmentViewPagerAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
        this.holder = new SparseArrayCompat<>(pages.size());
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentPagerItem item = getPagerItem(position);
        return item.instantiate(pages.getContext(), position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        id = container.getId();
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            Fragment fragment = (Fragment) item;
            holder.put(position, new WeakReference<>(fragment));
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        holder.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    public Fragment getPage(int position) {
        final WeakReference<Fragment> reference = holder.get(position);
        // Null when the position was never instantiated, was destroyed, or its fragment was
        // garbage collected.
        return  reference != null ? reference.get() : null;
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return pages.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Reads the base class's private manager field through ClassUtil by its field name.
        FragmentManager mFragmentManager = (FragmentManager) ClassUtil.getPrivateParameter(this, "mFragmentManager");
        for (int i=0; i < getCount(); i++) {
            // Rebuilds the base adapter's tag, e.g. container id 7 and position 2 give
            // "android:switcher:7:2"; positions with no attached fragment yield null and are
            // skipped.
            Fragment f = mFragmentManager.findFragmentByTag("android:switcher:" + id + ":" + i); //注意：“android:switcher:”+id+“:”+i
            if (f != null && f instanceof BaseFragment) {
                ((BaseFragment) f).update(null);
            }
        }
    }
}
