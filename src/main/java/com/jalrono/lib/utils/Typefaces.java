/*
 * Holds four app-wide typefaces (regular, bold, light, semibold) in static fields that one of the
 * two init methods fills and the getters then hand out. The first init builds them from system
 * sans-serif families. The second loads each one from a raw resource through a temporary file, and
 * uses the default typeface for any null id. A shared flag makes init calls after a successful one
 * do nothing, and the getters return null until init has run.
 */
package com.jalrono.lib.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Typefaces {
    private static Typeface boldFont, regularFont, lightFont, semiboldFont;
    /**
     * Set only after all four fields are assigned, so an init that throws leaves it false and a
     * later init call can try again.
     */
    private static boolean isInitiated;

    public static void init(Context context) {
        try {
            if (!Typefaces.isInitiated) {
                boldFont = Typeface.create("sans-serif", Typeface.BOLD);
                regularFont = Typeface.create("sans-serif", Typeface.NORMAL);
                lightFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
                semiboldFont = Typeface.create("sans-serif", Typeface.NORMAL);
                Typefaces.isInitiated = true;
            }
        } catch (Exception e) {
            // On any failure, default typefaces replace all four fields and the error is reported
            // to Crashlytics.
            boldFont = Typeface.create((Typeface) null, Typeface.BOLD);
            regularFont = Typeface.create((Typeface) null, Typeface.NORMAL);
            lightFont = Typeface.create((Typeface) null, Typeface.NORMAL);
            semiboldFont = Typeface.create((Typeface) null, Typeface.NORMAL);
            Crashlytics.logException(e);
        }
    }

    public static void init(Context context, Integer regularResID, Integer boldResID, Integer lightResID, Integer semiBoldResID) {
        try {
            if (!Typefaces.isInitiated) {
                // A null id selects the default typeface. A non-null id whose loading fails with
                // an IOException leaves the field null and does not reach the catch below.
                if (regularResID != null) {
                    regularFont = fileStreamTypeface(context, regularResID);
                } else {
                    regularFont = Typeface.create((Typeface) null, Typeface.NORMAL);
                }

                if (boldResID != null) {
                    boldFont = fileStreamTypeface(context, boldResID);
                } else {
                    boldFont = Typeface.create((Typeface) null, Typeface.BOLD);
                }

                if (lightResID != null) {
                    lightFont = fileStreamTypeface(context, lightResID);
                } else {
                    lightFont = Typeface.create((Typeface) null, Typeface.NORMAL);
                }

                if (semiBoldResID != null) {
                    semiboldFont = fileStreamTypeface(context, semiBoldResID);
                } else {
                    semiboldFont = Typeface.create((Typeface) null, Typeface.NORMAL);
                }

                Typefaces.isInitiated = true;
            }
        } catch (Exception e) {
            boldFont = Typeface.create((Typeface) null, Typeface.BOLD);
            regularFont = Typeface.create((Typeface) null, Typeface.NORMAL);
            lightFont = Typeface.create((Typeface) null, Typeface.NORMAL);
            semiboldFont = Typeface.create((Typeface) null, Typeface.NORMAL);
            Crashlytics.logException(e);
        }
    }

    private static Typeface fileStreamTypeface(Context context, int fontFileRawId) {
        Typeface typeface = null;

        try (InputStream inputStream = context.getResources().openRawResource(fontFileRawId)) {
            // Typeface.createFromFile needs a file, so the raw resource is copied into a temporary
            // file first, and that file is deleted once the typeface is built.
            File font = File.createTempFile("font", "raw");
            // The buffer is sized from available() and reused for each read until read() stops
            // returning bytes.
            byte[] buf = new byte[inputStream.available()];
            int nBytes;
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(font.getAbsolutePath()));
            while ((nBytes = inputStream.read(buf)) > 0) {
                bos.write(buf, 0, nBytes);
            }
            bos.close();
            typeface = Typeface.createFromFile(font);
            font.delete();
        } catch (IOException ignored) {

        }

        // Null when opening, copying or closing the resource threw an IOException.
        return typeface;
    }

    public static Typeface getSemiBold() {
        return semiboldFont;
    }

    public static Typeface getBold() {
        return boldFont;
    }

    public static Typeface getLight() {
        return lightFont;
    }

    public static Typeface getRegular() {
        return regularFont;
    }

}
