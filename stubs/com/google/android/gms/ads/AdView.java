// Stand-in for the ad SDK's banner view, which no registry here serves: it lays out as a plain
// View and serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * The listener is dropped here, while the SDK's AdView keeps it and reports load results to
     * it.
     */
    public void setAdListener(AdListener listener) {
    }
}
