/*
 * Builds the main screen from two child fragments: the settings fragment goes in the frag1 slot
 * and the banner fragment in the frag2 slot of fragment_container.
 */
package com.mivoria.wifikill.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivoria.wifikill.R;

public class MainFragment extends Fragment {
	
	public MainFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_container, container, false);

		SmartWiFiKillFragment frag1 = (SmartWiFiKillFragment)getChildFragmentManager().findFragmentById(R.id.frag1);
		MainAdFragment fragAd = (MainAdFragment)getChildFragmentManager().findFragmentById(R.id.frag2);
		
		// The child FragmentManager keeps its fragments when the view is recreated, so each child
		// is added only when its slot is empty; adding every time would stack duplicates on each
		// onCreateView.
		if (frag1 == null)
        {
			SmartWiFiKillFragment frag11 = new SmartWiFiKillFragment();
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.add(R.id.frag1, frag11).commit();
        }
		
		if (fragAd == null)
        {
			MainAdFragment fragAd1 = new MainAdFragment();
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.add(R.id.frag2, fragAd1).commit();
        }
		
		return rootView;
	}

}
