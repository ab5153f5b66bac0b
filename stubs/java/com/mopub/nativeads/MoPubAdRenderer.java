// Stand-in for MoPub's native ad renderer type: what MoPubAdAdapter needs to draw an ad row.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer<T> {

    View createAdView(Context context, ViewGroup parent);

    void renderAdView(View view, T ad);
}
