/*
 * Robolectric run that starts the app against a local API server, lets it settle, and saves the
 * launcher screen as a PNG. The order matters: the base URLs are set as system properties before
 * the activity is built.
 */
package com.mirotra.customer.core;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mirotra.customer.core.base.activities.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;

/**
 * Starts the app as its host would: the stand-in API server on a free 127.0.0.1 port, the app
 * pointed at it, the launcher activity, then a PNG of the screen. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 asks for a free port, so getBaseUrl reports whichever one was taken.
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.base.url", server.getBaseUrl() + "/api");
        System.setProperty("image.base.url", server.getBaseUrl());
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Gives 2 s of looper time in 20 ms steps, with short real sleeps between them so that
        // responses from the server thread can arrive.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the window at exactly 480 by 800 pixels so it matches the bitmap
        // it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes the
        // file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        server.stop();
    }
}
