/*
 * Pages a ViewPager with one GeneroFragment per genre reference, titled from a matching list of
 * names. The page count follows the reference list, so the title list must have at least as many
 * entries.
 */
package com.ia.cinepolisklic.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ia.cinepolisklic.view.fragments.GeneroFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private List<Integer> mRefenciaList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm, List<Integer> referencia, List<String> titleList) {
        super(fm);
        // Both lists are stored as given, replacing the empty defaults. Later changes to the
        // caller's lists change what the pager sees.
        mRefenciaList = referencia;
        mTitleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return GeneroFragment.newInstance(mRefenciaList.get(position));
    }

    @Override
    public int getCount() {
        return mRefenciaList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }
}
