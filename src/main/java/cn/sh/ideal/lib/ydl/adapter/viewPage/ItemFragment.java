package cn.sh.ideal.lib.ydl.adapter.viewPage;

import androidx.fragment.app.Fragment;

/**
 * Immutable pair of a page title and the fragment shown for it, read by BaseFragmentPagerAdapter
 * for getPageTitle and getItem.
 */
public class ItemFragment {
    private final CharSequence title;           // The title which should be displayed.
    private final Fragment fragment;            // The fragment to show

    public ItemFragment(final CharSequence title, final Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public CharSequence getTitle() {
        return title;
    }
}
