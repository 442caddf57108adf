/*
 * Treats null and empty alike, for collections and for strings, so callers need no separate null
 * check.
 */
package com.mirotra.customer.core.common.utils;

import java.util.Collection;

/** Null-safe checks of collections. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
