/*
 * Supplies the fragments for MainActivity's tab pager: position 0 gives MainFrag, 1 gives LogFrag,
 * 2 gives TrustedFrag, and any other position gives null. The page count is the tab count passed
 * in, so with 3 only those positions are requested.
 */
package com.mivoria.wifikill.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    public PagerAdapter(FragmentManager fm, int iNumOfTabs) {
        super(fm);
        this.mNumOfTabs = iNumOfTabs;
    }
    @Override
    public Fragment getItem(int iPosition) {
        switch (iPosition) {
            case 0:
                // Settings Fragment
                return new MainFrag();
            case 1:
                return new LogFrag();
            case 2:
                return new TrustedFrag();
            default:
                return null;
        }
    }
    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
