/*
 * Reads a promo code from a text field. On the add button it hides the keyboard and passes the
 * trimmed code to the order presenter of its parent fragment, which must be a CartHost.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mirotra.customer.core.base.fragments.BaseFragment;

import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Takes one promo code for the order's list of codes. */
public class AddPromoCodeFragment extends BaseFragment {

    public interface Listener {
        void onPromoCodeAdded(String promoCode);
    }

    public static AddPromoCodeFragment newInstance() {
        Bundle args = new Bundle();
        // The screen's layout is passed under "layoutIdArg", the key the BaseFragment screens here
        // share.
        args.putInt("layoutIdArg", R.layout.order_f_add_promo_code);
        AddPromoCodeFragment fragment = new AddPromoCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        EditText input = findView(R.id.promo_code_input);
        // The code is trimmed but not checked, so an empty field passes an empty string.
        setClickListener(R.id.promo_code_add, v -> {
            hideKeyboard();
            ((CartHost) getParentFragment()).getOrderPresenter().addPromoCode(input.getText().toString().trim());
        });
    }
}
