// Stand-in for Picasso under the app's short names: hands on to the served Picasso 2.5.2 (with, load, placeholder, error, into, and Picasso.Builder with a downloader).
package com.squareup.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t {

    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /**
     * Picasso.with(context).
     */
    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /**
     * Picasso.load(url).
     */
    public Request a(String url) {
        return new Request(picasso.load(url));
    }

    /**
     * Picasso.Builder.
     */
    public static class a_2 {

        private final Picasso.Builder builder;

        public a_2(Context context) {
            builder = new Picasso.Builder(context);
        }

        public a_2 a(Downloader downloader) {
            builder.downloader(downloader);
            return this;
        }

        public t a() {
            return new t(builder.build());
        }
    }

    /**
     * Picasso's RequestCreator.
     */
    public static class Request {

        private final RequestCreator creator;

        private Request(RequestCreator creator) {
            this.creator = creator;
        }

        public Request a(int placeholderResId) {
            creator.placeholder(placeholderResId);
            return this;
        }

        public Request b(int errorResId) {
            creator.error(errorResId);
            return this;
        }

        public void a(ImageView view) {
            creator.into(view);
        }

        public void a(ImageView view, e callback) {
            creator.into(view, callback);
        }
    }
}
