/*
 * Wraps the order time editor in a bottom sheet. The sheet's view is a bare container, and the
 * sheet adds one EditOrderTimeFragment to it, handing over the sheet's own arguments. As a
 * CartHost, the sheet answers presenter requests by asking its own parent, which must also be a
 * CartHost.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mirotra.customer.core.order.presenters.OrderPresenter;

import java.util.Date;

import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The order time editor in a sheet over the order screen, whose presenter it hands on. */
public class EditOrderTimeBottomSheet extends BottomSheetDialogFragment implements CartHost {

    public static EditOrderTimeBottomSheet newInstance(Date selectedTime, String title, boolean preventAsap) {
        EditOrderTimeBottomSheet sheet = new EditOrderTimeBottomSheet();
        // Borrows the bundle that the editor's own factory builds, so the time, title and
        // preventAsap flag reach the editor unchanged in onViewCreated.
        sheet.setArguments(EditOrderTimeFragment.newInstance(selectedTime, title, preventAsap).getArguments());
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout holder = new FrameLayout(requireContext());
        // The id lets the child transaction below find this container.
        holder.setId(R.id.fragmentHolder);
        return holder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the editor itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            EditOrderTimeFragment editor = new EditOrderTimeFragment();
            editor.setArguments(getArguments());
            // commitNow attaches the editor before this method returns.
            getChildFragmentManager().beginTransaction().add(R.id.fragmentHolder, editor, "EditOrderTimeFragment").commitNow();
        }
    }

    @Override
    public OrderPresenter getPresenter() {
        return ((CartHost) getParentFragment()).getPresenter();
    }
}
