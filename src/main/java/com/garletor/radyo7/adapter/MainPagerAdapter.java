/*
 * Supplies the main screen's pager with a stations page and, when the app detail reports podcasts,
 * a shows page; only the current page's fragment is resumed.
 */
package com.garletor.radyo7.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garletor.radyo7.fragment.ShowsFragment;
import com.garletor.radyo7.fragment.StationsFragment;
import com.garletor.radyo7.util.Data;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static and computed once when the class loads, so Data.appDetail must be set beforehand, and
     * later changes to it are not reflected.
     */
    private static int NUM_ITEMS = Data.appDetail.getHasPodcast() ? 2 : 1;
    public List<String> titles;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return StationsFragment.newInstance();
            default:
                return ShowsFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && titles.size() > position ? titles.get(position) : "";
    }
}
