/*
 * Immutable pair: the title and the action are final and set once by the constructor.
 */
package com.mirotra.customer.core.common.misc;

/** One choice of a chooser sheet: its title and what choosing it does. */
public class ChooserItem {
    public final String title;
    public final Runnable action;

    public ChooserItem(String title, Runnable action) {
        this.title = title;
        this.action = action;
    }
}
