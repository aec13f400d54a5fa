/*
 * Serves a fixed list of fragment pages to a ViewPager, taking each tab title from the page's own
 * Titled implementation. A null list yields zero pages, empty titles and null items.
 */
package app.automation.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> pages;

    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page must implement Titled, or a ClassCastException is thrown.
        return pages != null ? ((Titled) pages.get(position)).getTitle(position) : "";
    }

    @Override
    public Fragment getItem(int position) {
        // Positions at or past the list size return null rather than throwing.
        return pages != null && position < pages.size() ? pages.get(position) : null;
    }
}
