/*
 * Builds, encodes and checks URL strings, and reads query parameters from Android Uri objects.
 */
package com.jalrono.lib.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

    public static String getUrlWithParams(String urlString, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(urlString);

        if (params != null && !params.isEmpty()) {
            urlBuilder.append("?");

            for (String key : params.keySet()) {
                try {
                    urlBuilder.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) { }
            }

            // Drops the '&' left after the last pair. With a non-empty map the '?' was always
            // appended, so there is at least one character to delete.
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }

        return urlBuilder.toString();
    }

    public static String encodeUrl(String url) {
        String encodedUrlString = "";

        try {
            // Encodes the whole string, separators included, so "a/b c" becomes "a%2Fb+c". If
            // encoding fails, the result is the empty string.
            encodedUrlString = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodedUrlString;
    }

    public static boolean isQueryParamPresent(Uri uri, String paramName) {
        return getQueryParamValue(uri, paramName) != null;
    }

    public static String getQueryParamValue(Uri uri, String paramName) {
        // Looks up the upper-cased name only when the exact name has no value.
        return uri.getQueryParameter(paramName) != null ? uri.getQueryParameter(paramName) : uri.getQueryParameter(paramName.toUpperCase());
    }

    public static boolean isUrlValid(String url) {
        boolean valid = true;

        try {
            new URL(url);
        } catch (MalformedURLException e) {
            valid = false;
        }

        return valid;
    }

    public static boolean isUriValid(String uri) {
        boolean valid = true;

        try {
            new URI(uri);
        } catch (URISyntaxException e) {
            valid = false;
        }

        return valid;
    }

}
