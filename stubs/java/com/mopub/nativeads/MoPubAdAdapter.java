// Stand-in for MoPub's native ad adapter: passes every list call on to the app's adapter and, with no ad server, places one plain ad row at a fixed position.
package com.mopub.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Map;

public class MoPubAdAdapter extends BaseAdapter {

    private static final int AD_POSITION = 2;
    private static final String FILTER_KEY = "m_ad_filter_";

    private final Activity activity;
    private final Adapter adapter;
    private MoPubAdRenderer<StaticNativeAd> renderer;
    private StaticNativeAd ad;

    public MoPubAdAdapter(Activity activity, Adapter adapter,
                          MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
        this.activity = activity;
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void registerAdRenderer(MoPubAdRenderer<StaticNativeAd> renderer) {
        this.renderer = renderer;
    }

    /**
     * Fills a request for a non-empty placement whose keywords name a creative type
     * ("m_ad_filter_N:TYPE", the first one counts) with one plain ad carrying that type in its
     * extras as "jalrono_creative_type"; other requests get no ad. Answers on the main thread.
     */
    public void loadAds(String placement, RequestParameters parameters) {
        String creativeType = null;
        if (!TextUtils.isEmpty(placement) && parameters != null && parameters.getKeywords() != null) {
            for (String keyword : parameters.getKeywords().split(",")) {
                String[] pair = keyword.trim().split(":", 2);
                if (pair.length == 2 && pair[0].startsWith(FILTER_KEY)) {
                    creativeType = pair[1];
                    break;
                }
            }
        }
        final StaticNativeAd filled;
        if (creativeType != null) {
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("jalrono_creative_type", creativeType);
            // The creative's custom fields; the app fills their texts from its own offer.
            extras.put("jalrono_text", "");
            extras.put("jalrono_price", "");
            filled = new StaticNativeAd("Ad", null, null, null, "Open", extras);
        } else {
            filled = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ad = filled;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The ad row's position, or -1 while there is none (no ad, no renderer, or an empty list).
     */
    private int adPosition() {
        if (ad == null || renderer == null || adapter.getCount() == 0) {
            return -1;
        }
        return Math.min(AD_POSITION, adapter.getCount());
    }

    private int wrappedPosition(int position) {
        int adPosition = adPosition();
        return adPosition >= 0 && position > adPosition ? position - 1 : position;
    }

    @Override
    public int getCount() {
        return adapter.getCount() + (adPosition() >= 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position == adPosition() ? ad : adapter.getItem(wrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position == adPosition() ? -1 : adapter.getItemId(wrappedPosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == adPosition()
                ? adapter.getViewTypeCount() : adapter.getItemViewType(wrappedPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        if (position == adPosition() || !(adapter instanceof ListAdapter)) {
            return true;
        }
        return ((ListAdapter) adapter).isEnabled(wrappedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != adPosition()) {
            return adapter.getView(wrappedPosition(position), convertView, parent);
        }
        View view = convertView != null ? convertView : renderer.createAdView(activity, parent);
        renderer.renderAdView(view, ad);
        return view;
    }
}
