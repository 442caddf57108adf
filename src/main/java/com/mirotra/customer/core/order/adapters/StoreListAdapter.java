/*
 * Lists stores in rows of name, address and distance, sending a tap to the fragment's selectStore
 * and a long tap to its openStore. The fragment supplies data through setStores, which replaces
 * the whole list and redraws every row. The rows reuse the generic line layout, and its price slot
 * carries the distance.
 */
package com.mirotra.customer.core.order.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.order.fragments.StoreListSelectionFragment;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The stores to order from, with their distance when known; a tap chooses one, a long tap shows its info. */
public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreHolder> {

    private final StoreListSelectionFragment fragment;
    private final List<StoreLessDto> stores = new ArrayList<>();

    public StoreListAdapter(StoreListSelectionFragment fragment, String orderType, Date orderDate) {
        this.fragment = fragment;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list only
     * show after the next setStores. An empty list clears the rows.
     */
    public void setStores(List<StoreLessDto> list) {
        stores.clear();
        stores.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_li_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StoreHolder holder, int position) {
        StoreLessDto store = stores.get(position);
        holder.name.setText(store.name);
        holder.address.setText(store.address);
        // A null distance clears the text, so a recycled row never shows the distance of the store
        // it held before. A known distance such as 1.5 is formatted into store_distance_km.
        holder.distance.setText(store.distance == null ? null
                : holder.itemView.getContext().getString(R.string.store_distance_km, store.distance));
        holder.itemView.setOnClickListener(v -> fragment.selectStore(store));
        holder.itemView.setOnLongClickListener(v -> {
            fragment.openStore(store);
            // Returning true consumes the long press, so the plain click does not also select the
            // store.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    static class StoreHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final TextView distance;

        StoreHolder(View view) {
            super(view);
            name = view.findViewById(R.id.line_name);
            address = view.findViewById(R.id.line_details);
            distance = view.findViewById(R.id.line_price);
        }
    }
}
