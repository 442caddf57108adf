/*
 * SheetCallback closes the given MenuItemFragment once its bottom sheet reaches the hidden state,
 * for example after being dragged away.
 */
package com.mirotra.customer.core.store.fragments;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** Closes the item sheet once it is dragged away. */
public class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    private final MenuItemFragment fragment;

    public SheetCallback(MenuItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // The isAdded check skips dismiss on a fragment that is no longer attached.
        if (newState == BottomSheetBehavior.STATE_HIDDEN && fragment.isAdded()) {
            fragment.dismiss();
        }
    }

    /**
     * Required by BottomSheetCallback; sliding needs no response here.
     */
    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
