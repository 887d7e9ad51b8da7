/*
 * Supplies a view pager with three fixed pages, local, top and radio, each titled from a string
 * resource. The three fragments are built once in the constructor and kept in public fields. Other
 * code can therefore reach the same instances the pager shows.
 */
package com.quarero.app.vt.qqmusic.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quarero.app.vt.qqmusic.fragment.BaseFragment;
import com.quarero.app.vt.qqmusic.fragment.LocalFragment;
import com.quarero.app.vt.qqmusic.fragment.RadioFragment;
import com.quarero.app.vt.qqmusic.fragment.TopFragment;
import com.quarero.lib.main.common.R;

public class ViewPagerAdapter  extends FragmentPagerAdapter {
    public LocalFragment localFragment;
    public TopFragment topFragment;
    public RadioFragment radioFragment;

    Context context;

    private String[] titles = new String[3];

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        titles[0] = context.getResources().getString(R.string.local);
        titles[1] = context.getResources().getString(R.string.top);
        titles[2] = context.getResources().getString(R.string.radio);

        localFragment = new LocalFragment();
        topFragment = new TopFragment();
        radioFragment = new RadioFragment();
    }

    /**
     * Positions 0, 1 and 2 map to local, top and radio, the same order as titles. Any other
     * position returns null.
     */
    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = localFragment;
                break;
            case 1:
                fragment = topFragment;
                break;
            case 2:
                fragment = radioFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at 3 to match both the titles array and the cases in getItem.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the three-element array directly, so a position outside 0..2 throws.
        return titles[position];
    }
}
