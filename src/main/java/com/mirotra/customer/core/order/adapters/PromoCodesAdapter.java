/*
 * Shows promo code strings in one-line platform rows. setItems replaces the contents, and a tap
 * reports the row's adapter position to the ItemActionListener, which can map it back to a code
 * with getItem.
 */
package com.mirotra.customer.core.order.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.adapters.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

/** The order's promo codes; a tap on one asks for its actions. */
public class PromoCodesAdapter extends RecyclerView.Adapter<PromoCodesAdapter.CodeHolder> {

    private final ItemActionListener listener;
    /**
     * Owned by the adapter; setItems copies codes into it.
     */
    private final List<String> items = new ArrayList<>();

    public PromoCodesAdapter(ItemActionListener listener) {
        this.listener = listener;
    }

    /** Null for none. */
    public void setItems(List<String> codes) {
        items.clear();
        if (codes != null) {
            items.addAll(codes);
        }
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        // Returns null for any position outside the list, such as NO_POSITION (-1).
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @NonNull
    @Override
    public CodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of simple_list_item_1 is a TextView, which the cast in onBindViewHolder relies
        // on.
        return new CodeHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CodeHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position));
        // The position is read at tap time rather than bind time, so a shifted row reports where
        // it is now; a row being removed may report -1.
        holder.itemView.setOnClickListener(v -> listener.onItemActionRequested(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Has no fields, because the row's root view is itself the text.
     */
    static class CodeHolder extends RecyclerView.ViewHolder {
        CodeHolder(View view) {
            super(view);
        }
    }
}
