/*
 * Lists a customer's orders in a RecyclerView, with one extra footer row at the end while a page
 * is loading or has failed. The caller drives it: setItems replaces the orders, addItems appends a
 * page, and setShowLoading or setLoadError turns the footer on or off. The footer is always the
 * last position, so rows are told apart only by comparing the position with the order count. Taps
 * on an order go to the listener, and the footer's retry button runs the retry runnable.
 */
package com.mirotra.customer.core.history.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.order.network.dtos.OrderDto;

import java.util.ArrayList;
import java.util.List;

import app.history.HistoryOrderLayoutProvider;
import app.history.HistoryOrderWithIconLayoutProvider;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * The customer's orders, then a last row while more may come: its progress while a page loads, or
 * the failure with a retry button. The order rows' layout comes from the build's layout provider.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears taps on an order. */
    public interface HistoryAdapterListener {
        void onHistoryOrderSelected(OrderDto order);
    }

    /**
     * Rows below orders.size() use ORDER_TYPE; the single row just past them uses FOOTER_TYPE.
     */
    private static final int ORDER_TYPE = 0;
    private static final int FOOTER_TYPE = 1;

    /**
     * A private copy of the list passed in, so setItems and addItems change only this list and
     * never the caller's.
     */
    private final List<OrderDto> orders;
    private final HistoryAdapterListener listener;
    private final Runnable retry;
    /**
     * Layout resource of every order row, fixed once at construction by the provider that
     * layoutProvider chooses.
     */
    private final int orderLayout;
    private boolean showLoading;
    private boolean loadError;

    public HistoryAdapter(Context context, List<OrderDto> orders, HistoryAdapterListener listener, Runnable retry) {
        this.orders = new ArrayList<>(orders);
        this.listener = listener;
        this.retry = retry;
        this.orderLayout = layoutProvider(context).getHistoryLayout();
    }

    /** The provider of the rows with a status icon where the build turns them on. */
    static HistoryOrderLayoutProvider layoutProvider(Context context) {
        // The choice rests on a boolean resource, so each build or resource configuration can turn
        // the icon rows on or off without code changes.
        return context.getResources().getBoolean(R.bool.history_order_icons)
                ? new HistoryOrderWithIconLayoutProvider() : new HistoryOrderLayoutProvider();
    }

    public void setItems(List<OrderDto> items) {
        orders.clear();
        orders.addAll(items);
        // Every row may differ after a replace, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public void addItems(List<OrderDto> items) {
        // start is the index of the first new row; with 10 orders and a page of 5, this notifies
        // an insertion of 5 rows at index 10, and the footer, if shown, moves down below them.
        int start = orders.size();
        orders.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public int getOrderCount() {
        return orders.size();
    }

    /**
     * Either flag changes whether the footer exists and what it shows, so the whole list is
     * rebound.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }

    /**
     * If loadError is true, the footer stays even when showLoading is false.
     */
    public void setLoadError(boolean loadError) {
        this.loadError = loadError;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return showLoading || loadError;
    }

    @Override
    public int getItemCount() {
        // For example, 10 orders with loading on give 11 rows, and the footer sits at position 10.
        return orders.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < orders.size() ? ORDER_TYPE : FOOTER_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == FOOTER_TYPE) {
            View footer = inflater.inflate(R.layout.li_load_state, parent, false);
            // The listener is set once when the holder is created, because the retry runnable
            // never changes.
            footer.findViewById(R.id.load_state_retry).setOnClickListener(v -> retry.run());
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created.
            return new RecyclerView.ViewHolder(footer) { };
        }
        return new RecyclerView.ViewHolder(inflater.inflate(orderLayout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        if (position >= orders.size()) {
            // The footer shows progress while loading and the retry button after an error; if both
            // flags are set, the error wins. The message view is always hidden.
            row.findViewById(R.id.load_state_progress).setVisibility(loadError ? View.GONE : View.VISIBLE);
            row.findViewById(R.id.load_state_retry).setVisibility(loadError ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.load_state_message).setVisibility(View.GONE);
            return;
        }
        // Each text is null-safe: a missing status, store, creation date or amount leaves that
        // field empty instead of throwing.
        OrderDto order = orders.get(position);
        Context context = row.getContext();
        ((TextView) row.findViewById(R.id.history_order_number)).setText(
                context.getString(R.string.history_order_number, order.number));
        ((TextView) row.findViewById(R.id.history_order_status)).setText(order.orderStatus != null ? order.orderStatus.name() : null);
        ((TextView) row.findViewById(R.id.history_order_store)).setText(order.store != null ? order.store.name : null);
        ((TextView) row.findViewById(R.id.history_order_date)).setText(
                order.created != null ? DateFormatter.formatDate(order.created, true) : null);
        ((TextView) row.findViewById(R.id.history_order_total)).setText(
                order.amount != null ? DateFormatter.formatPrice(order.amount, order.store) : null);
        // The click listener is set on every bind because holders are recycled, and each tap must
        // report the order now bound to this row.
        row.setOnClickListener(v -> listener.onHistoryOrderSelected(order));
    }
}
