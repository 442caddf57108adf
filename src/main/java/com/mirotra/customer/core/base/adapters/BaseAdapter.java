/*
 * A paged RecyclerView adapter that hands each row to the first BaseViewType whose matchesItem
 * accepts it; that type's index in the list is the row's view type. Any network state other than
 * null or LOADED adds one extra row after the paged items. That row, from li_load_state, shows a
 * spinner while loading, or a message and a retry button on error. setNetworkState tells the
 * RecyclerView when that row is inserted, changed or removed.
 */
package com.mirotra.customer.core.base.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.adapters.OnNewsClickListener;
import com.mirotra.customer.core.common.network.LoadState;

import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * A paged list adapter whose rows are drawn by its {@link BaseViewType}s, with a last row that
 * shows the next page's loading or its error with a retry button.
 */
public abstract class BaseAdapter<T> extends PagedListAdapter<T, RecyclerView.ViewHolder> {

    /**
     * A reserved view type far above any index into itemTypes, so it never collides with a row
     * type.
     */
    private static final int LOAD_STATE_TYPE = Integer.MAX_VALUE;

    protected final OnNewsClickListener clickListener;
    /** Runs when the retry button of the load-state row is pressed. */
    public Runnable retryCallback;

    private final List<BaseViewType> itemTypes;
    /**
     * Null until it is first set; both null and LOADED mean there is no load-state row.
     */
    private LoadState networkState;

    protected BaseAdapter(DiffUtil.ItemCallback<T> diffCallback, OnNewsClickListener clickListener) {
        super(diffCallback);
        this.clickListener = clickListener;
        // Called from the constructor, so a subclass's createItemTypes runs before the subclass's
        // own fields are set and must not depend on them.
        this.itemTypes = createItemTypes();
    }

    protected abstract List<BaseViewType> createItemTypes();

    protected abstract String getTag();

    /** The item at the position, or null for the load-state row or an item not loaded yet. */
    public T getItemAt(int position) {
        // super.getItemCount counts only the paged items, and getItem may still return null for a
        // paged-list placeholder.
        return position < super.getItemCount() ? getItem(position) : null;
    }

    /** True for the load-state row after the items. */
    public boolean isStateItem(int position) {
        return position >= super.getItemCount();
    }

    public void setNetworkState(LoadState state) {
        // Compares whether the row exists before and after, to send the matching notification: no
        // row to row inserts, row to no row removes, row to row rebinds, and no row to no row
        // sends nothing.
        boolean hadRow = hasLoadStateRow();
        networkState = state;
        boolean hasRow = hasLoadStateRow();
        // The load-state row always sits right after the paged items; with 20 items, it is at
        // index 20.
        int row = super.getItemCount();
        if (hadRow && !hasRow) {
            notifyItemRemoved(row);
        } else if (!hadRow && hasRow) {
            notifyItemInserted(row);
        } else if (hasRow) {
            notifyItemChanged(row);
        }
    }

    private boolean hasLoadStateRow() {
        return networkState != null && networkState != LoadState.LOADED;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasLoadStateRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= super.getItemCount()) {
            return LOAD_STATE_TYPE;
        }
        T item = getItem(position);
        for (int i = 0; i < itemTypes.size(); i++) {
            // The first match wins, so the order of the list decides between types that overlap.
            if (itemTypes.get(i).matchesItem(position, item)) {
                return i;
            }
        }
        // a row not loaded yet takes the first type, which binds it as a placeholder
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOAD_STATE_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_load_state, parent, false);
            view.findViewById(R.id.load_state_retry).setOnClickListener(v -> {
                if (retryCallback != null) {
                    retryCallback.run();
                }
            });
            // A bare holder; binding looks up its views by id each time.
            return new RecyclerView.ViewHolder(view) { };
        }
        return itemTypes.get(viewType).createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == LOAD_STATE_TYPE) {
            // networkState cannot be null here, because the row exists only when the state is
            // neither null nor LOADED.
            boolean error = networkState.isError();
            holder.itemView.findViewById(R.id.load_state_progress).setVisibility(error ? View.GONE : View.VISIBLE);
            holder.itemView.findViewById(R.id.load_state_retry).setVisibility(error ? View.VISIBLE : View.GONE);
            TextView message = holder.itemView.findViewById(R.id.load_state_message);
            message.setVisibility(error ? View.VISIBLE : View.GONE);
            message.setText(networkState.message);
            return;
        }
        // The item passed may be null for a row that is not loaded yet.
        itemTypes.get(viewType).bindViewHolder(holder, getItem(position));
    }
}
