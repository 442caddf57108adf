/*
 * load or create makes an instance, the setters chain on it, and into starts the work. Downloads
 * run on a shared pool of two threads, and the result is applied on the main thread. The view's
 * tag holds the URL it waits for, so a late result for a view since bound to another image is
 * dropped.
 */
package com.mirotra.customer.core.common.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mirotra.customer.core.common.misc.CircleTransform;

import app.config.AppConfig;

/**
 * Loads an image of the image server by its id into an ImageView: the placeholder shows at once,
 * the picture replaces it when it arrives, and the error image shows when it fails. The image base
 * URL is the system property {@code image.base.url}, else {@link AppConfig#IMAGE_BASE_URL}.
 */
public class ImageLoader {

    /**
     * At most two downloads run at once across all loaders; more wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Views may only be changed on the main thread, so results are posted here.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private int placeholderRes;
    private Drawable placeholder;
    private int errorRes;
    /**
     * A fixed image that takes the place of any placeholder; with create() it is all the view
     * shows.
     */
    private int resource;
    private CircleTransform transform;

    private ImageLoader(String url) {
        this.url = url;
    }

    /** An image of the server; {@code scaled} asks the server for a {@code size}-pixel version. */
    public static ImageLoader load(String imageId, int size, boolean scaled) {
        // load("abc", 200, true) gives base + "/images/abc?size=200"; with scaled false the query
        // is left off.
        String base = System.getProperty("image.base.url", AppConfig.IMAGE_BASE_URL);
        return new ImageLoader(base + "/images/" + imageId + (scaled ? "?size=" + size : ""));
    }

    /** A loader with no URL, which shows its resource or placeholder only. */
    public static ImageLoader create() {
        return new ImageLoader(null);
    }

    public ImageLoader placeholder(int drawableRes) {
        this.placeholderRes = drawableRes;
        return this;
    }

    public ImageLoader placeholder(Drawable drawable) {
        this.placeholder = drawable;
        return this;
    }

    public ImageLoader error(int drawableRes) {
        this.errorRes = drawableRes;
        return this;
    }

    public ImageLoader resource(int drawableRes) {
        this.resource = drawableRes;
        return this;
    }

    /** Loads into the view through the transform, as for round logos. */
    public void into(ImageView view, CircleTransform transform) {
        this.transform = transform;
        into(view);
    }

    public void into(ImageView view) {
        // A null tag from create() also makes any download still pending for this view drop its
        // result.
        view.setTag(url);
        // Precedence is resource, then placeholder drawable, then placeholder resource; with none
        // set the view keeps its current image until the download ends.
        if (resource != 0) {
            view.setImageResource(resource);
        } else if (placeholder != null) {
            view.setImageDrawable(placeholder);
        } else if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        if (url == null) {
            return;
        }
        EXECUTOR.execute(() -> {
            // fetch does network I/O, so it runs on a pool thread, off the main thread.
            Bitmap bitmap = fetch(url);
            MAIN.post(() -> {
                // the view may have been rebound to another image meanwhile
                if (!url.equals(view.getTag())) {
                    return;
                }
                if (bitmap != null) {
                    // transform and errorRes are fields read when the result arrives, not when
                    // into is called.
                    view.setImageBitmap(transform != null ? transform.transform(bitmap) : bitmap);
                } else if (errorRes != 0) {
                    view.setImageResource(errorRes);
                }
            });
        });
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data that is not an image, and that counts as a
                // failure too.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs after the stream is closed, whether decoding worked or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL, an HTTP error status or a lost connection, is logged
            // and becomes null.
            ErrorLogger.logException(e);
            return null;
        }
    }
}
