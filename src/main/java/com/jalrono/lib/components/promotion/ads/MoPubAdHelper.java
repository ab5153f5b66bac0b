/*
 * Wraps an existing list Adapter in a MoPub native ad adapter whose ad slots come from server-side
 * positioning, with rows drawn by a renderer built from the given ViewBinder and callbacks. The
 * activity and the last created ad adapter are kept for subclasses, and getAdapter returns null
 * until createAdapter has run.
 */
package com.jalrono.lib.components.promotion.ads;

import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;

import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.NativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

public class MoPubAdHelper
{
    public static final String TAG = MoPubAdHelper.class.getSimpleName();

    private MoPubAdAdapter adapter;

    private FragmentActivity activity;

    public MoPubAdHelper(FragmentActivity activity)
    {
        this.activity = activity;
    }

    public MoPubAdAdapter createAdapter(Adapter adapter, ViewBinder viewBinder, NativeAdRenderer.Callbacks callbacks)
    {
        NativeAdRenderer nativeAdRenderer = new NativeAdRenderer(viewBinder);
        nativeAdRenderer.setCallbacks(callbacks);

        final MoPubNativeAdPositioning.MoPubServerPositioning adPlacementSettings = MoPubNativeAdPositioning.serverPositioning();
        // Each call replaces the stored adapter, so getAdapter returns only the most recently
        // created one.
        this.adapter = new MoPubAdAdapter(activity, adapter, adPlacementSettings);
        this.adapter.registerAdRenderer(nativeAdRenderer);

        return this.adapter;
    }

    protected FragmentActivity getActivity()
    {
        return activity;
    }

    protected MoPubAdAdapter getAdapter()
    {
        return adapter;
    }
}
