/*
 * Binds the shopping cart layout. inflate creates the layout's root and attaches it if asked, and
 * the private constructor then looks up the bottom panel, the three buttons and the cart list
 * once, so callers reach them as fields.
 */
package ru.FoodSoul.OktyabrskiyPapaBurgers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The views of {@code store_f_shopping_cart}, as view binding would generate it. */
public final class StoreFShoppingCartBinding {

    private final FrameLayout rootView;
    public final View bottomPanel;
    public final Button cancelButton;
    public final Button proceedButton;
    public final Button menuButton;
    public final RecyclerView cartList;

    private StoreFShoppingCartBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id that is not in the inflated layout, so any of these
        // fields can be null.
        bottomPanel = rootView.findViewById(R.id.bottomPanel);
        cancelButton = rootView.findViewById(R.id.cancelButton);
        proceedButton = rootView.findViewById(R.id.proceedButton);
        menuButton = rootView.findViewById(R.id.menuButton);
        cartList = rootView.findViewById(R.id.cartList);
    }

    public static StoreFShoppingCartBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and adding the root afterwards gives the same tree either way; with
        // attachToParent true the parent must be non-null. The cast requires the layout's root to
        // be a FrameLayout.
        View root = inflater.inflate(R.layout.store_f_shopping_cart, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new StoreFShoppingCartBinding((FrameLayout) root);
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
