/*
 * FragmentPagerAdapter that pages over a list of ItemFragment entries, taking each page's fragment
 * and tab title from the entry at that index. The list is kept by reference, and getCount reads
 * its size on every call.
 */
package cn.sh.ideal.lib.ydl.adapter.viewPage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * <p>description：FragmentPagerAdapter适配器</p>
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<ItemFragment> items;

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager, List<ItemFragment> items) {
        super(fragmentManager);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int i) {
        return items.get(i).getFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}
