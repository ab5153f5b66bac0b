// Stand-in for a Picasso downloader under the app's short name: the served Picasso 2.5.2 OkHttpDownloader.
package com.squareup.a;

import android.content.Context;

import com.squareup.picasso.OkHttpDownloader;

public class ad extends OkHttpDownloader {

    public ad(Context context) {
        super(context);
    }
}
