/*
 * Base adapter for a mixed list of lines that all use one layout: OrderItem, ServiceItemDto, a
 * String note and Detail rows. Subclasses call setLines first, because it clears the list, and
 * then addDetail for each detail row. onBindViewHolder picks the texts by each line's runtime
 * type. The store from setLines formats every price.
 */
package com.mirotra.customer.core.order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.network.dtos.ServiceItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.util.ArrayList;
import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * The lines of an order: its items with their modifiers and totals, then its service lines, then
 * an optional note.
 */
abstract class OrderLinesAdapter extends RecyclerView.Adapter<OrderLinesAdapter.LineHolder> {

    private final Context context;
    /**
     * Kept in the order items, service lines, note, then details; the position in this list is the
     * adapter position.
     */
    private final List<Object> lines = new ArrayList<>();
    /**
     * Used to format every price shown; it is replaced by each setLines call.
     */
    private StoreFullDto store;

    OrderLinesAdapter(Context context) {
        this.context = context;
    }

    final void setLines(List<OrderItem> items, List<ServiceItemDto> services, StoreFullDto store, String note) {
        this.store = store;
        // Cleared so that repeated calls start from an empty list instead of adding to it.
        lines.clear();
        lines.addAll(items);
        lines.addAll(services);
        if (note != null) {
            lines.add(note);
        }
        notifyDataSetChanged();
    }

    /** A line of the order's details: what it is, its value if set, and what a tap on it opens. */
    final void addDetail(String label, String value, Runnable open) {
        lines.add(new Detail(label, value, open));
        // Each call notifies the whole list, so nine details cause nine full rebinds.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_li_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LineHolder holder, int position) {
        Object line = lines.get(position);
        String details = null;
        String price = null;
        if (line instanceof OrderItem) {
            OrderItem item = (OrderItem) line;
            // The quantity drops trailing zeros, so 2.000 shows as "2" and 1.50 as "1.5".
            holder.name.setText(context.getString(R.string.order_item_quantity, item.name, item.quantity.stripTrailingZeros().toPlainString()));
            details = item.getModifiersText();
            price = DateFormatter.formatPrice(item.getTotal(), store);
        } else if (line instanceof ServiceItemDto) {
            ServiceItemDto service = (ServiceItemDto) line;
            holder.name.setText(service.getDisplayName(context));
            price = DateFormatter.formatPrice(service.amount, store);
        } else if (line instanceof Detail) {
            Detail detail = (Detail) line;
            holder.name.setText(detail.label);
            details = detail.value;
        } else {
            // The only remaining kind is the String note.
            holder.name.setText((String) line);
        }
        // Non-detail rows get a null listener, because a recycled holder may still carry a
        // previous detail's listener.
        holder.itemView.setOnClickListener(line instanceof Detail ? v -> ((Detail) line).open.run() : null);
        holder.details.setText(details);
        // Details are hidden when null, as for service lines, notes and unset detail values.
        holder.details.setVisibility(details == null ? View.GONE : View.VISIBLE);
        holder.price.setText(price);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    /**
     * A detail row: its label, an optional value and the action a tap runs.
     */
    private static class Detail {
        final String label;
        final String value;
        final Runnable open;

        Detail(String label, String value, Runnable open) {
            this.label = label;
            this.value = value;
            this.open = open;
        }
    }

    /**
     * Looks up the three text views once, so binding does not search the view each time.
     */
    static class LineHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;
        final TextView price;

        LineHolder(View view) {
            super(view);
            name = view.findViewById(R.id.line_name);
            details = view.findViewById(R.id.line_details);
            price = view.findViewById(R.id.line_price);
        }
    }
}
