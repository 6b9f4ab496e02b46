// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the banner view of the
// main layout; it loads no ad and stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing, unlike the SDK, which fetches an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
