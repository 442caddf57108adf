/*
 * Pairs a title with an action that receives the dialog it was tapped in, so the action can
 * dismiss or otherwise use it. Both are final and read through getters.
 */
package com.mirotra.customer.core.common.misc;

import android.content.DialogInterface;

import rx.functions.Action1;

/** An entry of a context menu dialog: its title and what a tap on it does with the dialog. */
public class ContextMenuItem {
    private final String title;
    private final Action1<DialogInterface> action;

    public ContextMenuItem(String title, Action1<DialogInterface> action) {
        this.title = title;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public Action1<DialogInterface> getAction() {
        return action;
    }
}
