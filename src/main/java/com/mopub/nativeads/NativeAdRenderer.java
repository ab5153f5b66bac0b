// The app's own renderer for static native ads, kept in MoPub's package; no MoPub SDK has this class.
package com.mopub.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Renders a static native ad into the ViewBinder's layout: title, text, icon, main image and call
 * to action. onPreAdRender sees the view before binding and onBindCustomFields after it; a click on
 * the call to action opens the URL that onRequestCustomCtaUrl gives for the ad's creative type.
 */
public class NativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {

    public enum AdCategory {
        STATIC
    }

    public interface Callbacks {
        String onRequestCustomCtaUrl(String placementType);

        void onBindCustomFields(StaticNativeAd staticNativeAd, View view);

        void onPreAdRender(AdCategory adCategory, StaticNativeAd staticNativeAd, View adView);
    }

    private final ViewBinder viewBinder;
    private Callbacks callbacks;

    public NativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, final StaticNativeAd staticNativeAd) {
        if (callbacks != null)
            callbacks.onPreAdRender(AdCategory.STATIC, staticNativeAd, view);

        setText(view, viewBinder.titleId, staticNativeAd.getTitle());
        setText(view, viewBinder.textId, staticNativeAd.getText());
        setText(view, viewBinder.callToActionId, staticNativeAd.getCallToAction());
        // Images with no URL are skipped.
        loadImage(view, viewBinder.iconImageId, staticNativeAd.getIconImageUrl());
        loadImage(view, viewBinder.mainImageId, staticNativeAd.getMainImageUrl());

        View callToAction = view.findViewById(viewBinder.callToActionId);
        if (callToAction != null) {
            callToAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCtaUrl(v.getContext(), staticNativeAd);
                }
            });
        }

        if (callbacks != null)
            callbacks.onBindCustomFields(staticNativeAd, view);
    }

    /**
     * The URL is asked for at click time, so offers delivered after rendering are used. No
     * creative type or no URL means the click opens nothing.
     */
    private void openCtaUrl(Context context, StaticNativeAd staticNativeAd) {
        Object creativeType = staticNativeAd.getExtras() != null
                ? staticNativeAd.getExtras().get("jalrono_creative_type") : null;
        if (callbacks == null || creativeType == null)
            return;

        String url = callbacks.onRequestCustomCtaUrl(creativeType.toString());
        if (url != null)
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void setText(View root, int id, String text) {
        View view = root.findViewById(id);
        if (view instanceof TextView)
            ((TextView) view).setText(text);
    }

    private static void loadImage(View root, int id, String url) {
        View view = root.findViewById(id);
        if (view instanceof ImageView && !TextUtils.isEmpty(url))
            Picasso.with(root.getContext()).load(url).into((ImageView) view);
    }
}
