/*
 * Hosts a single smart-banner ad. onCreateView creates an AdView with the main ad unit id, adds it
 * at full width to the adLayoutNational container of the inflated layout, and requests an ad right
 * away. A new AdView is created on every onCreateView and kept in mAdView.
 */
package com.mivoria.wifikill.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivoria.wifikill.R;

public class MainAdFragment extends Fragment {

	private AdView mAdView;
	
	public MainAdFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ad, container, false);

		mAdView = new AdView(getActivity());
		// The empty AdListener leaves load failures and clicks unhandled, and the request uses a
		// default-built AdRequest.
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_main));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdListener(new AdListener() {
		});

		RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.adLayoutNational);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(mAdView, params);
		mAdView.loadAd(new AdRequest.Builder().build());
		
		return rootView;
	}
	
}
