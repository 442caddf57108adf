/*
 * Creates unique empty JPEG files for photos in an images directory under the app's cache.
 */
package com.mirotra.customer.core.common.utils;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.ErrorLogger;

import java.io.File;
import java.io.IOException;

/** Files for photos the app takes or crops, in its cache, where its FileProvider shares them. */
public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /** A new empty JPEG file, or null when none can be made. */
    public static File createImageFile() {
        File directory = new File(Application.getInstance().getCacheDir(), "images");
        try {
            // Creates the directory on first use. If that fails, the method returns null without
            // logging, unlike an IOException below.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                return null;
            }
            // createTempFile puts a unique middle part between photo_ and .jpg, so names don't
            // clash.
            return File.createTempFile("photo_", ".jpg", directory);
        } catch (IOException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }
}
