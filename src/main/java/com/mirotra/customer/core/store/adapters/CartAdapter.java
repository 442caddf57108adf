/*
 * Lists cart rows from a mixed list of category name strings and order items, telling them apart
 * by type. The adapter does the removal itself: it reports the item through the remove listener,
 * drops the row and any category left empty, and calls the reload listener when nothing is left.
 * The listeners must be set before rows are tapped or emptied.
 */
package com.mirotra.customer.core.store.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.order.network.dtos.OrderItem;

import java.util.ArrayList;
import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import rx.functions.Action1;

/**
 * The cart's rows: category names and items with their modifiers and totals. An item can be
 * removed, and edited while its store is known; the last removal asks the screen to reload.
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CATEGORY = 0;
    private static final int ITEM = 1;

    private final Context context;
    /**
     * Any object that is not an OrderItem is treated as a category name and cast to String when
     * bound.
     */
    private final List<Object> rows;
    private final boolean editable;
    private Runnable onReload;
    private Action1<OrderItem> onEdit;
    private Action1<OrderItem> onRemove;

    public CartAdapter(Context context, List<Object> rows, Boolean storeKnown) {
        this.context = context;
        // Copied, so removals here never change the caller's list.
        this.rows = new ArrayList<>(rows);
        // A null storeKnown counts as false, which hides the edit buttons.
        this.editable = Boolean.TRUE.equals(storeKnown);
    }

    public void setOnReloadListener(Runnable listener) {
        onReload = listener;
    }

    public void setOnEditListener(Action1<OrderItem> listener) {
        onEdit = listener;
    }

    public void setOnRemoveListener(Action1<OrderItem> listener) {
        onRemove = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof OrderItem ? ITEM : CATEGORY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType == ITEM ? R.layout.store_li_cart_item : R.layout.store_li_cart_category, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object row = rows.get(position);
        if (!(row instanceof OrderItem)) {
            ((TextView) view).setText((String) row);
            return;
        }
        OrderItem item = (OrderItem) row;
        ((TextView) view.findViewById(R.id.cart_itemName)).setText(
                context.getString(R.string.order_item_quantity, item.name, item.quantity.stripTrailingZeros().toPlainString()));
        TextView modifiers = view.findViewById(R.id.cart_itemModifiers);
        modifiers.setText(item.getModifiersText());
        modifiers.setVisibility(item.getModifiersText() == null ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.cart_itemPrice)).setText(DateFormatter.formatPrice(item.getTotal(), item.currency));
        View edit = view.findViewById(R.id.cart_itemEdit);
        edit.setVisibility(editable ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(v -> onEdit.call(item));
        view.findViewById(R.id.cart_itemRemove).setOnClickListener(v -> remove(item));
    }

    private void remove(OrderItem item) {
        onRemove.call(item);
        int position = rows.indexOf(item);
        rows.remove(position);
        notifyItemRemoved(position);
        // a category name left without items goes too
        if (position > 0 && !(rows.get(position - 1) instanceof OrderItem)
                && (position == rows.size() || !(rows.get(position) instanceof OrderItem))) {
            // After the removal, position points at the row that followed the item. With rows [Cat
            // A, item 1, Cat B, item 2], removing item 2 leaves Cat B last, so it goes; removing
            // item 1 leaves Cat A right before Cat B, so Cat A goes.
            rows.remove(position - 1);
            notifyItemRemoved(position - 1);
        }
        // Emptiness is checked only after a removal, so an adapter built with no rows never calls
        // the reload listener.
        if (rows.isEmpty()) {
            onReload.run();
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
