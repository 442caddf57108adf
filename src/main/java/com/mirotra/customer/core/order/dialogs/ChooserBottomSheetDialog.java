/*
 * Builds a vertical list with one platform text row per item. Each row's click closes the sheet
 * and then runs that item's action. The items arrive only through newInstance, which stores them
 * in a field rather than in the arguments.
 */
package com.mirotra.customer.core.order.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mirotra.customer.core.common.misc.ChooserItem;

import java.util.ArrayList;
import java.util.List;

/** A sheet of choices; choosing one closes the sheet and does it. */
public class ChooserBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Starts empty, so a sheet made without newInstance shows no rows.
     */
    private List<ChooserItem> items = new ArrayList<>();

    public static ChooserBottomSheetDialog newInstance(List<ChooserItem> items) {
        ChooserBottomSheetDialog dialog = new ChooserBottomSheetDialog();
        dialog.items = items;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (ChooserItem item : items) {
            // The row is inflated against the list without being attached, so it gets LinearLayout
            // layout params. The platform layout's root is a single TextView, which is why the
            // cast holds.
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
            row.setText(item.title);
            row.setOnClickListener(v -> {
                // The sheet is dismissed before the action runs, so it is already closing even if
                // the action throws or opens more UI.
                dismiss();
                item.action.run();
            });
            list.addView(row);
        }
        return list;
    }
}
