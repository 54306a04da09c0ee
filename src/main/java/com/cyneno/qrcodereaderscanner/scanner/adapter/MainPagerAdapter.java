/*
 * Maps the main screen's five tab positions to new fragment instances, with the tab count taken
 * from the size of the given name list.
 */
package com.cyneno.qrcodereaderscanner.scanner.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyneno.qrcodereaderscanner.scanner.fragment.FavoritesFragment;
import com.cyneno.qrcodereaderscanner.scanner.fragment.HistoryFragment;
import com.cyneno.qrcodereaderscanner.scanner.fragment.ScanFragment;
import com.cyneno.qrcodereaderscanner.scanner.fragment.SelectGenerationTypeFragment;
import com.cyneno.qrcodereaderscanner.scanner.fragment.SettingsFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Only its size is used, as the page count.
     */
    private ArrayList<String> mFragmentItems;

    public MainPagerAdapter(FragmentManager fm, ArrayList<String> list) {
        super(fm);
        this.mFragmentItems = list;
    }

    @Override public Fragment getItem(int position) {
        // Positions 0 to 4 map to scan, generate, history, favorites and settings. A list longer
        // than five entries would request a position that gets null.
        if (position == 0) return new ScanFragment();
        else if (position == 1) return new SelectGenerationTypeFragment();
        else if (position == 2) return new HistoryFragment();
        else if (position == 3) return new FavoritesFragment();
        else if (position == 4) return new SettingsFragment();

        return null;
    }

    @Override
    public int getCount() {
        return mFragmentItems.size();
    }
}
