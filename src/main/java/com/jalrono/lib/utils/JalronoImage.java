/*
 * Holds a primary and a fallback image URL plus a failed flag, and loads them into an ImageView
 * with Picasso. renderImage starts with the primary URL, or with the fallback once failed is set.
 * When a load reports an error, it requests the other URL and sets failed, so the next render on
 * the same object starts with the URL that was tried last. sizeToUse separately picks a Size from
 * the thumbnail flag, the URL and the screen density.
 */
package com.jalrono.lib.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

/**
 *
 * A POJO impl for holding information about an Jalrono Image. Holds primary image
 * and a fallback image in the same object.
 *
 */
public class JalronoImage implements Serializable {


    /**
     * A fixed UID keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -2483351392557572547L;
    protected static final String TAG = JalronoImage.class.getSimpleName();
    private String url;
    private String fallbackUrl;
    /**
     * Serialized with the object, so a copy that had already switched to the fallback keeps
     * starting there.
     */
    private boolean failed;

    public JalronoImage(String url, String fallbackUrl) {
        super();
        this.url = url;
        this.fallbackUrl = fallbackUrl;
    }

    public JalronoImage() {
        super();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public static Size sizeToUse(Context context, boolean isThumb, boolean verticalImage) {
        // With a null URL the "hotel_" check is skipped, so only LARGE, MEDIUM or THUMB can come
        // back.
        return sizeToUse(context, null, isThumb, verticalImage);
    }

    /**
     * Choices, checked in order: a thumbnail is always THUMB. URLs containing "hotel_", matched
     * without regard to case, use the _W variants. Vertical images on screens with a density of at
     * least 2 get the large size; everything else gets the medium one. For example, a vertical
     * non-hotel image at density 3 gives LARGE, and the same image laid out horizontally gives
     * MEDIUM.
     */
    public static Size sizeToUse(Context context, String url, boolean isThumb, boolean verticalImage) {
        Size size = Size.THUMB;
        if (!isThumb) {
            if(url!= null && url.toLowerCase().contains("hotel_")) {
                size = verticalImage ?
                        context.getResources().getDisplayMetrics().density >= 2
                                ? Size.LARGE_W : Size.MEDIUM_W
                        : Size.MEDIUM_W;
            } else {
                size = verticalImage ?
                        context.getResources().getDisplayMetrics().density >= 2
                                ? Size.LARGE : Size.MEDIUM
                        : Size.MEDIUM;
            }

        }
        return size;
    }

    public void renderImage(final Context context, final int defaultResId, final ImageView view) {
		/*
         * Decide the url of image to load. If the primary url fails to load, attempt
		 * to load the fallback url. The flag failed is used to determine which to url
		 * to load.
		 */
        String urlToLoad = null;
        String primaryUrl = getUrl();
        String fallbackUrl = getFallbackUrl();
        // Once failed is set, the two URLs swap roles, so the original primary becomes the one
        // retried on error.
        if (isFailed()) {
            urlToLoad = fallbackUrl;
            fallbackUrl = primaryUrl;
        } else {
            urlToLoad = primaryUrl;
        }

        // Below API level 9, each load builds its own instance through a Picasso.Builder with an
        // OkHttpDownloader. Otherwise Picasso.with(context) is used. Both are given the
        // application context.
        if(Build.VERSION.SDK_INT < 9){

            final String fPrimaryUrl = urlToLoad;
            final String fSecondaryUrl = fallbackUrl;
            final JalronoImage image = this;

            Picasso.Builder piBuilder = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttpDownloader(context.getApplicationContext()));
            // defaultResId is shown while loading and again if this load fails, before the
            // fallback is attempted.
            piBuilder.build().load(urlToLoad)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .into(view, new Callback() {
                        @Override
                        public void onSuccess() {
                            if(BuildConfig.DEBUG) Log.d(TAG, "Image Loaded-CLOUDINARY:" + fPrimaryUrl);
                        }

                        @Override
                        public void onError() {
                            // Any exception from the second load is swallowed, so the view keeps
                            // the error drawable.
                            try {
                                Picasso.Builder piBuilder = new Picasso.Builder(context.getApplicationContext())
                                        .downloader(new OkHttpDownloader(context.getApplicationContext()));

                                piBuilder.build().load(fSecondaryUrl)
                                        .placeholder(defaultResId)
                                        .error(defaultResId)
                                        .into(view);
                                if(BuildConfig.DEBUG) Log.d(TAG, "Image Loaded-EDGE:" + fSecondaryUrl);
                                // Set right after the fallback load is requested. Picasso loads
                                // asynchronously, so the flag does not show whether that load
                                // succeeded.
                                image.setFailed(true);
                            } catch (Exception e) {/** Fail Silently **/}
                        }
                    });

        } else{

            final String fPrimaryUrl = urlToLoad;
            final String fSecondaryUrl = fallbackUrl;
            final JalronoImage image = this;

            // Uses the shared Picasso instance from with(), built once for the application
            // context.
            Picasso.with(context.getApplicationContext())
                    .load(urlToLoad)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .into(view, new Callback() {
                        @Override
                        public void onSuccess() {
                            if(BuildConfig.DEBUG) Log.d(TAG, "Image Loaded-CLOUDINARY:" + fPrimaryUrl);
                        }

                        @Override
                        public void onError() {
                            try {

                                Picasso.with(context.getApplicationContext())
                                        .load(fSecondaryUrl)
                                        .placeholder(defaultResId)
                                        .error(defaultResId)
                                        .into(view);
                                if(BuildConfig.DEBUG) Log.d(TAG, "Image Loaded-EDGE:" + fSecondaryUrl);
                                // The flag is set on the captured instance, so a later renderImage
                                // on the same object tries the fallback first.
                                image.setFailed(true);
                            } catch (Exception e) {/** Fail Silently **/}
                        }
                    });
        }
    }

    /**
     * Same flow as the overload above, but no placeholder or error drawable is set, so the view
     * shows nothing new while loading or after a failure.
     */
    public void renderImage(final Context context,final ImageView view) {
		/*
         * Decide the url of image to load. If the primary url fails to load, attempt
		 * to load the fallback url. The flag failed is used to determine which to url
		 * to load.
		 */
        String urlToLoad = null;
        String primaryUrl = getUrl();
        String fallbackUrl = getFallbackUrl();
        if (isFailed()) {
            urlToLoad = fallbackUrl;
            fallbackUrl = primaryUrl;
        } else {
            urlToLoad = primaryUrl;
        }

        // Below API 9 a separate Picasso instance with an OkHttpDownloader is built, both for this
        // load and for the fallback in onError.
        if(Build.VERSION.SDK_INT < 9){

            final String fPrimaryUrl = urlToLoad;
            final String fSecondaryUrl = fallbackUrl;
            final JalronoImage image = this;

            Picasso.Builder piBuilder = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttpDownloader(context.getApplicationContext()));
            piBuilder.build().load(urlToLoad)
                    .into(view, new Callback() {
                        @Override
                        public void onSuccess() {
                            if(BuildConfig.DEBUG) Log.d(TAG, "Image Loaded-CLOUDINARY:" + fPrimaryUrl);
                        }

                        @Override
                        public void onError() {
                            try {
                                Picasso.Builder piBuilder = new Picasso.Builder(context.getApplicationContext())
                                        .downloader(new OkHttpDownloader(context.getApplicationContext()));

                                piBuilder.build().load(fSecondaryUrl)
                                        .into(view);
                                if(BuildConfig.DEBUG) Log.d(TAG, "Image Loaded-EDGE:" + fSecondaryUrl);
                                // As in the other overload, this is set once the fallback is
                                // requested, not once it has loaded.
                                image.setFailed(true);
                            } catch (Exception e) {/** Fail Silently **/}
                        }
                    });

        } else{

            final String fPrimaryUrl = urlToLoad;
            final String fSecondaryUrl = fallbackUrl;
            final JalronoImage image = this;

            Picasso.with(context.getApplicationContext())
                    .load(urlToLoad)
                    .into(view, new Callback() {
                        @Override
                        public void onSuccess() {
                            if(BuildConfig.DEBUG) Log.d(TAG, "Image Loaded-CLOUDINARY:" + fPrimaryUrl);
                        }

                        @Override
                        public void onError() {
                            try {

                                Picasso.with(context.getApplicationContext())
                                        .load(fSecondaryUrl)
                                        .into(view);
                                if(BuildConfig.DEBUG) Log.d(TAG, "Image Loaded-EDGE:" + fSecondaryUrl);
                                image.setFailed(true);
                            } catch (Exception e) {/** Fail Silently **/}
                        }
                    });
        }
    }

    /**
     * Transformation names in the same form as ImageUtils.Transform, plus the _W variants.
     */
    public enum Size {
        /**
         * Each constant carries its transformation name; only the _W names have no matching
         * ImageUtils.Transform constant.
         */
        STHUMB("t_sthumb"), THUMB("t_thumb"), MEDIUM("t_medium"), MEDIUM_W("t_medium_w"),
        LARGE("t_large"), LARGE_W("t_large_w");
        private String transformationName;

        Size(String transformationName) {
            this.transformationName = transformationName;
        }

        public String getTransformationName() {
            return transformationName;
        }
    }

}
