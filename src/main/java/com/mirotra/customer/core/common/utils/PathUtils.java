/*
 * Reads a file path straight from the Uri's path component, with no lookup through a content
 * resolver.
 */
package com.mirotra.customer.core.common.utils;

import android.content.Context;
import android.net.Uri;

/** File paths of the app's own file Uris. */
public final class PathUtils {

    private PathUtils() {
    }

    public static String getPath(Context context, Uri uri) {
        return uri.getPath();
    }
}
