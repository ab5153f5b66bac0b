/*
 * Static helpers for an Android app, mostly for building image URLs. getImageUrl,
 * getCloudinaryURLFromEdgeImageId and getCloudinaryURLFromEdgeURL rewrite edge-host image
 * addresses into upload-host addresses. Each one uses a transformation name picked by
 * JalronoImage.sizeToUse, then wraps the result in a JalronoImage, often with the edge URL as its
 * second value. getImageUrl falls back to getCloudinaryURLFromEdgeURL when no direct rewrite
 * applies. The rest are independent UI, file, hashing, feedback and account helpers, and
 * showFeedbackDialog chains into getPlayStoreUri and sendFeedbackEmail. The only shared field is
 * the logging tag.
 */
package com.jalrono.lib.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * Log tag, used only by md5 when the MD5 algorithm is unavailable.
	 */
	private static String TAG = Utils.class.getSimpleName();

	/**
	 * Prepends a fixed fetch prefix that applies a medium transformation plus blur; the edge URL
	 * is appended as is, query string included.
	 */
	public static String getBlurCloudinaryURLFromEdgeURL(String edgeImageURL) {
        return "http://res.cloudinary.com/travelsite-com/image/fetch/t_medium,e_blur:500/" + edgeImageURL;
    }

    //Sanitized URL of images
    public static JalronoImage getImageUrl(String uri, boolean useThumbImage, Context context, boolean checkForScale) {
        JalronoImage jalronoImage = null;
        JalronoImage.Size size = JalronoImage.sizeToUse(context, uri, useThumbImage, checkForScale);
        String transformation = size.getTransformationName();
        // sizeToUse has already been called with the uri, even when it is null. A null uri returns
        // an empty JalronoImage.
        if(uri == null) {
            jalronoImage = new JalronoImage();// no image
        } else {
            // Normalizes the alternate edge host so the replace() patterns below, which name only
            // the plain edge host, can match.
            uri = uri.replace("edge.neo.travelsite.example", "edge.travelsite.example");
            if(useThumbImage) {
                // Names containing "/hotel_" map straight onto the upload path; the thumb branch
                // also drops the 240x240 suffix, so ".../image/hotel/hotel_abc_240x240_fit.jpg"
                // becomes ".../upload/<transformation>/hotel_abc.jpg".
                if(uri!=null && uri.contains("/hotel/hotel_")){
                    uri = uri.replace("http://edge.travelsite.example/image/hotel/",
                            "https://images.travelsite.example/image/upload/" + transformation + "/").replace("_240x240_fit.jpg", ".jpg");
                    jalronoImage = new JalronoImage(uri, null);
                } else if(uri!=null){
                    // The edge prefix, ".jpg" and both size suffixes are stripped; a 20-character
                    // id followed by "_100x100_fit.jpg" leaves just the id, while a URL on another
                    // host keeps its host and fails the length test.
                    String nameToUse = uri.replace("http://edge.travelsite.example/image/hotel/", "")
                            .replace(".jpg","")
                            .replace("_100x100_fit","")
                            .replace("_240x240_fit","");
                    // Only a 20-character remainder is used as a bare image id. Anything else
                    // leaves jalronoImage null and falls through to the edge URL conversion.
                    if(nameToUse!=null && nameToUse.length()==20){
                        uri="https://images.travelsite.example/image/upload/"+transformation+"/"+nameToUse+".jpg";
                        jalronoImage = new JalronoImage(uri, null);
                    }
                }
            } else {
                // Unlike the thumb branch, only the prefix is replaced here, so a "_240x240_fit"
                // suffix stays in the resulting name.
                if(uri!=null && uri.contains("/hotel/hotel_")) {
                    uri = uri.replace("http://edge.travelsite.example/image/hotel/",
                            "https://images.travelsite.example/image/upload/" + transformation + "/");
                    jalronoImage = new JalronoImage(uri, null);
                } else if(uri!=null){
                    String nameToUse = uri.replace("http://edge.travelsite.example/image/hotel/", "")
                            .replace(".jpg","")
                            .replace("_100x100_fit","")
                            .replace("_240x240_fit","");
                    if(nameToUse!=null && nameToUse.length()==20){
                        uri="https://images.travelsite.example/image/upload/"+transformation+"/"+nameToUse+".jpg";
                        jalronoImage = new JalronoImage(uri, null);
                    }
                }
            }

            // Fall back to the cloudinary URL, keeping the edge URL alongside it
            if(jalronoImage == null) {
                // The two branches differ only in the isCenterCrop flag, true for thumbs; uri here
                // is the already normalized edge URL.
                if(useThumbImage) {
                    String cloudinaryUrl = Utils.getCloudinaryURLFromEdgeURL(uri, true, context, checkForScale);
                    jalronoImage = new JalronoImage(cloudinaryUrl, uri);
                } else {
                    String cloudinaryUrl = Utils.getCloudinaryURLFromEdgeURL(uri, false, context, checkForScale);
                    jalronoImage = new JalronoImage(cloudinaryUrl, uri);
                }
            }
        }

        return jalronoImage;
    }

    public static JalronoImage getFacebookThumbImage(String imageUrl) {
        JalronoImage jalronoImage;
        // A non-empty URL is used directly with no edge fallback; otherwise, as
        // StringUtils.isEmpty decides, an empty JalronoImage is returned.
        if(!StringUtils.isEmpty(imageUrl))
            jalronoImage = new JalronoImage(imageUrl, null);
        else
            jalronoImage = new JalronoImage();
        return jalronoImage;
    }

	public static JalronoImage getCloudinaryURLFromEdgeImageId(String imageId, String seoName,	boolean isCenterCrop, Context context, boolean checkForScale) {
        if (imageId == null) {
            return new JalronoImage();
        }

        String seoSuffix = "";
        // The literal string "null" is treated like a missing name; with seoName "taj" and imageId
        // "x" the file part becomes "taj-x.jpg".
        if (seoName != null && !"".equals(seoName) && !"null".equals(seoName)) {
            seoSuffix = seoName + "-";
        }


        JalronoImage.Size size = JalronoImage.sizeToUse(context, imageId, isCenterCrop, checkForScale);
        String transformation = size.getTransformationName();

        // The raw seoName is passed, not seoSuffix, because getEdgeImageUrl builds its own slug
        // from it.
        String edgeImageUrl = getEdgeImageUrl(imageId, seoName, isCenterCrop);

        String baseUrl = "http://images.travelsite.example/image/upload/" + transformation + "/" + seoSuffix + imageId + ".jpg";

        return new JalronoImage(baseUrl, edgeImageUrl);
	}

    public static String getEdgeImageUrl(String imageId, String seoName, boolean isCenterCrop) {
        // Center-crop requests use the 240x240 edge variant; all others use 700x700.
        return isCenterCrop ? getEdgeImageUrl(imageId, seoName, "240", "240") : getEdgeImageUrl(imageId, seoName, "700", "700");
    }

    public static String getEdgeImageUrl(String imageId, String name, String w, String h) {
        // Slug rule: a null name becomes "a", characters other than letters, digits and spaces are
        // dropped, whitespace runs become hyphens, and the text is lower-cased; "Hotel  Sea-View!"
        // gives "hotel-seaview-images-photos-<id>".
        String seoName =(((name == null) ? "a" : name).trim()).replaceAll("[^\\dA-Za-z ]", "").replaceAll("\\s+", "-").toLowerCase() + "-images-photos-" + imageId;
        String url = NetworkUtils.getJalronoPrefixEdgeHost() + "/img/";
        url += seoName + "_" + w + "x" + h + "_fit.jpg";
        // getCloudinaryURLFromEdgeURL cuts everything from the last "?", so this flag never
        // reaches the upload URL.
        return url + "?force=true";
    }

    /**
     * edgeImageURL must not be null, since contains() runs before the try block.
     */
    public static String getCloudinaryURLFromEdgeURL(String edgeImageURL,	boolean isCenterCrop, Context context, boolean checkForScale) {
        if(edgeImageURL.contains("?")) {
            edgeImageURL = edgeImageURL.substring(0, edgeImageURL.lastIndexOf("?"));
        }

        JalronoImage.Size size = JalronoImage.sizeToUse(context, edgeImageURL, isCenterCrop, checkForScale);
        String transformation = size.getTransformationName();

        // Any parsing failure, such as an out-of-range substring, prints the trace and returns the
        // query-stripped input unchanged.
        try {
			// The suffix runs from the last dot, typically ".jpg", and is reused for the rebuilt
			// URL.
			String suffix = edgeImageURL.substring(edgeImageURL.lastIndexOf("."));
			int index;
            String edge;
            if(edgeImageURL.indexOf("/image/hotel")!=-1) {
                edge = "edge.travelsite.example/image/hotel/";
            }
            else {
                edge = "edge.travelsite.example/img/";
            }
            index = edgeImageURL.indexOf(edge);
            if(index<0)
                index = edgeImageURL.indexOf(edge.replace("edge.neo.travelsite.example", "edge.travelsite.example"));
            int startIndex = index+edge.length();
            int endIndex;
            // The name ends at the first underscore anywhere in the URL, unless the URL has
            // "/hotel_", where it runs to the last dot to keep those underscores.
            // ".../img/taj-images-photos-abc_700x700_fit.jpg" yields "taj-images-photos-abc.jpg".
            if(edgeImageURL.indexOf("_")!=-1 && edgeImageURL.indexOf("/hotel_")==-1)
                endIndex = edgeImageURL.indexOf("_");
            else
                endIndex = edgeImageURL.lastIndexOf(".");
			String imageName = edgeImageURL.substring(startIndex, endIndex);
			// Needed in the "/hotel_" case, where cutting at the last dot leaves the size suffix
			// in the name.
			imageName = imageName.replace("_100x100_fit","");
			edgeImageURL = "http://images.travelsite.example/image/upload/" + transformation + "/" + imageName + suffix;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return edgeImageURL;
	}

    public static void showNoInternetSuperToast(Activity activity) {
        // Each of the three toast helpers shows a gray fly-in SuperToast for 3500 ms and differs
        // only in its string resource.
        SuperToast.create(activity, activity.getResources().getString(R.string.no_internet_connectivity), 3500, Style.getStyle(Style.GRAY, SuperToast.Animations.FLYIN)).show();
    }

    public static void showLocationUnavailableSuperToast(Activity activity) {
        SuperToast.create(activity, activity.getResources().getString(R.string.location_unavailable), 3500, Style.getStyle(Style.GRAY, SuperToast.Animations.FLYIN)).show();
    }

    public static void showLocationRequestedToast(Activity activity) {
        SuperToast.create(activity, activity.getResources().getString(R.string.detecting_location), 3500, Style.getStyle(Style.GRAY, SuperToast.Animations.FLYIN)).show();
    }


    public static void showSoftKeyboard(Activity activity, View view) {
        // Focus is requested first so that the implicit show request applies to this view.
        view.requestFocus();
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Without a focused view there is no window token, so nothing is hidden.
        if(activity.getCurrentFocus()!=null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * For callers that hold a window token but not an activity.
     */
    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }


    public static int getPixelsFromDp(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5,
        // not 4.
        return (int) ((dp * metrics.density) + 0.5f);
    }

    public static String readStringFromRawResource(Context context, int resourceId){
        String jsonStr = null;
        try (InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            // The buffer is sized from available() and filled by one read call; on any exception
            // the trace is printed and null is returned. Bytes are decoded with the platform
            // default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            jsonStr = new String(buffer);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * The file is read in 1 KB chunks until read returns 0 or less; IOException propagates to the
     * caller, and the stream is closed by try-with-resources.
     */
    public static String readTextFile(Context context, File file) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (InputStream inputStream = new FileInputStream(file.getPath())) {
            int i;
            byte[] buffer = new byte[1024];
            while ((i = inputStream.read(buffer)) > 0)
                outputStream.write(buffer, 0, i);
        }
        return new String(outputStream.toByteArray());
    }

    /**
     * Returns 32 lowercase hex characters for the bytes of s in the default charset, or an empty
     * string if MD5 is unavailable; a null s throws.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF keeps negative bytes from sign-extending, and the loop pads
                // single digits, so byte 0x0a becomes "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "error in md5", e);
        }
        return "";
    }

    /**
     * Any package not listed gets its own store page the same way.
     */
    public static String getPlayStoreUri(Context mContext) {
        // Every listed package yields the same string as the default, so the result is always the
        // market details URI for the running package.
        String packageName = mContext.getApplicationContext().getPackageName();
        String playStoreUri = "market://details?id=" + packageName;
        if ("com.jalrono.train.ixitrain".equals(packageName)) {
            playStoreUri = "market://details?id=com.jalrono.train.ixitrain";
        }  else if("com.jalrono.mypnr".equals(packageName)) {
            playStoreUri = "market://details?id=com.jalrono.mypnr";
        }
        else if("com.jalrono" .equals(packageName)) {
            playStoreUri = "market://details?id=com.jalrono";
        }
        else if("com.jalrono.cabs" .equals(packageName)) {
            playStoreUri = "market://details?id=com.jalrono.cabs";
        }
        return playStoreUri;
    }

    public static void showFeedbackDialog(final Context ctx, final File dump) {
        Dialog d = new Dialog(ctx);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The positive button opens the store page, and the negative one dismisses the dialog and
        // starts the feedback email with the same dump file.
        builder.setMessage("If you enjoy using " + PackageUtils.getName(ctx) + ", please take a moment to rate the app. Thank you for your support!")
                .setTitle("Rate " + PackageUtils.getName(ctx))
                .setCancelable(true)
                .setPositiveButton("Rate Now",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Without a store app nothing opens.
                                try {
                                    ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(getPlayStoreUri(ctx))));
                                } catch (ActivityNotFoundException e) {
                                }
                                // Runs whether or not a store activity was found.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("Just send a Feedback",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                sendFeedbackEmail(ctx, dump);
                            }
                        });
        builder.create().show();
    }

    public static void sendFeedbackEmail(Context ctx, File dump) {
        // ACTION_SENDTO with mailto data limits handlers to email apps; the subject is URI-encoded
        // from the app name and version name.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:feedback@travelsite.example?" + "subject="
                + Uri.encode("Your Feedback for " + PackageUtils.getName(ctx) + " v" + PackageUtils.getVersionName(ctx) + " (Android)")));
        try {
            // The dump is attached only when it exists and is readable; any exception while
            // attaching is ignored and the email goes without it.
            if (dump != null && dump.canRead()) {
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dump));
            }
        } catch (Exception e) {
        }

        try {
            // With no email app installed the exception is swallowed and nothing is shown.
            ctx.startActivity(i);
        } catch (Exception e) {
        }
    }

    public static void sendFeedbackEmail(Context ctx, File dump, String subject, String text) {
        // Same flow as the other overload, but with a caller-supplied subject and body text.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:feedback@travelsite.example?" + "subject="
                + Uri.encode(subject)));
        i.putExtra(Intent.EXTRA_TEXT, text);
        try {
            if (dump != null && dump.canRead()) {
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dump));
            }
        } catch (Exception e) {
        }
        try {
            ctx.startActivity(i);
        } catch (Exception e) {
        }
    }

    public static List<String> getEmails(Context context) {
        List<String> emails = new ArrayList<String>();
        try {
            // Only accounts of type "com.google" are kept, in the order AccountManager returns
            // them; any exception, such as a missing permission, yields the list gathered so far.
            Account[] accounts = AccountManager.get(context).getAccounts();
            for(Account account : accounts) {
                if(account.type.equals("com.google")) {
                    emails.add(account.name);
                }
            }
            if(emails.size() > 0) {
                // The first address is reported to Crashlytics as the user email as a side effect
                // of every call.
                Crashlytics.setUserEmail(emails.get(0));
            }
        } catch(Exception e){
        }
        return  emails;
    }

    public static String getEmail(Context context) {
        String email = null;
        List<String> emails = getEmails(context);
        // Returns null when no Google account is found.
        if(!emails.isEmpty()) {
            email = emails.get(0);
        }
        return email;
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi/160 without rounding: at 480 dpi, 10 dp gives 30.0 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10.0 dp.
        return px / (metrics.densityDpi / 160f);
    }

    public static String getDeviceId(Context context) {
        // Reads Settings.Secure.ANDROID_ID through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
