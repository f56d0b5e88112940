/* Stand-in for Google Play services, which these machines lack (see README): */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for a banner ad: a plain, empty view. Ads never load anything. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** No ad is shown, so the banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    /**
     * The unit id, size and listener are dropped here; the library's view keeps them.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}
