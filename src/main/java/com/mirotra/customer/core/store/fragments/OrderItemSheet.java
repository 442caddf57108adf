/*
 * OrderItemSheet is a bottom sheet that shows an item's total for a given quantity and, on add,
 * hands the item to the parent fragment's ModifiersFragment.Listener. Item, quantity and currency
 * travel as strings in the arguments, so they survive the sheet being rebuilt.
 */
package com.mirotra.customer.core.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import java.math.BigDecimal;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Adds an item in the given quantity to the order, after the customer sees the total. */
public class OrderItemSheet extends BottomSheetDialogFragment {

    /**
     * quantity must not be null, because toPlainString is called on it here.
     */
    public static OrderItemSheet newInstance(MenuItemVo item, BigDecimal quantity, String currency) {
        Bundle args = new Bundle();
        args.putString("item", JsonUtils.toJson(item));
        // A plain string parses back to the same value in onCreateView.
        args.putString("quantity", quantity.toPlainString());
        args.putString("currency", currency);
        OrderItemSheet sheet = new OrderItemSheet();
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_f_order_item_sheet, container, false);
        // The item is read back from JSON each time the view is created, so this is a new object
        // and not the caller's instance.
        MenuItemVo item = JsonUtils.fromJson(requireArguments().getString("item"), MenuItemVo.class);
        BigDecimal quantity = new BigDecimal(requireArguments().getString("quantity"));
        ((TextView) view.findViewById(R.id.orderItem_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.orderItem_total)).setText(DateFormatter.formatPrice(
                item.getPromoPrice().multiply(quantity), requireArguments().getString("currency")));
        view.findViewById(R.id.orderItem_add).setOnClickListener(v -> {
            ((ModifiersFragment.Listener) requireParentFragment()).onItemOrdered(item, quantity, null, null, null);
            dismiss();
        });
        return view;
    }
}
