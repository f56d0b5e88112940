package com.mivoria.wifikill.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivoria.wifikill.R;

/**
 * Page for the Preferences tab. It adds a banner ad to its layout at runtime.
 */
public class MainFrag extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        // Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
        AdView adView = new AdView(this.getActivity());
        // The unit ID and size must be set before loadAd. A new AdView and request are made each
        // time this view is created.
        adView.setAdUnitId(getResources().getString(R.string.ad_unit_main));
        adView.setAdSize(AdSize.SMART_BANNER);

        // Set an AdListener on the AdView to respond to lifecyle events.
        adView.setAdListener(new AdListener() {

        });

        // Add the ad view to the ad container of the layout.
        RelativeLayout adLayout = (RelativeLayout) v.findViewById(R.id.adLayoutNational);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // fragment_main must contain adLayoutNational as a RelativeLayout, or the cast or addView
        // fails.
        adLayout.addView(adView, adParams);

        // Start loading the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return v;
    }
}
