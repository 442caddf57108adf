/*
 * ModifierItemFragment is a bottom sheet with one modifier option's name, its price formatted for
 * the store, and its description. The option, callback and store are set on fields by newInstance
 * rather than put into arguments. Pressing the add button runs the callback first and then closes
 * the sheet.
 */
package com.mirotra.customer.core.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import callbacks.UpdateCallback;
import modifieritems.ModifierItem;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** One modifier option's details: name, price, description; closing it redraws the option. */
public class ModifierItemFragment extends BottomSheetDialogFragment {

    private ModifierItem item;
    private UpdateCallback callback;
    private StoreFullDto store;

    /**
     * The values are stored only in fields, so a sheet that the system rebuilds has them all null;
     * onCreateView checks item for that case.
     */
    public static ModifierItemFragment newInstance(ModifierItem item, UpdateCallback callback, StoreFullDto store, boolean isDeleted) {
        ModifierItemFragment fragment = new ModifierItemFragment();
        fragment.item = item;
        fragment.callback = callback;
        fragment.store = store;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as OrderItemSheet, so the option's price goes into the total field.
        View view = inflater.inflate(R.layout.store_f_order_item_sheet, container, false);
        if (item == null) {
            // recreated without its option: nothing to show
            dismiss();
            return view;
        }
        ((TextView) view.findViewById(R.id.orderItem_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.orderItem_total)).setText(DateFormatter.formatPrice(item.getPrice(), store));
        ((TextView) view.findViewById(R.id.orderItem_description)).setText(item.getDescription());
        // The callback runs before dismiss, so the caller redraws while the sheet is still
        // attached.
        view.findViewById(R.id.orderItem_add).setOnClickListener(v -> {
            callback.call();
            dismiss();
        });
        return view;
    }
}
