/*
 * Keeps a growing list of stores plus one footer row, which exists while more pages remain or a
 * retry is offered. setResponse starts a new search, setStores appends the next page, and addStore
 * adds or updates a single store. The two flags decide whether the footer shows progress or a
 * retry button. The span lookup needs setColumnCount to match the grid's column count so the
 * footer stretches across.
 */
package com.mirotra.customer.core.store.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.browse.injection.presenters.StoreListHolderPresenter;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.ArrayList;
import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import storeresults.StoreListResponse;

/**
 * The store grid: one card per store, then a full-width row that shows the next page loading or,
 * after a failed page, a retry button.
 */
public class StoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_STORE = 0;
    private static final int TYPE_FOOTER = 1;

    private final StoreListHolderPresenter presenter;
    private final Runnable retry;
    private final List<StoreLessDto> stores = new ArrayList<>();
    private boolean hasMore;
    private boolean retryVisible;
    /**
     * Stays 1 until set, so until then the footer spans just one column. setColumnCount does not
     * redraw; the lookup reads the value on the next layout.
     */
    private int columnCount = 1;

    public StoreListAdapter(StoreListHolderPresenter presenter, Runnable retry) {
        this.presenter = presenter;
        this.retry = retry;
    }

    /** The first page of a new search, in place of the stores shown. */
    public void setResponse(StoreListResponse response) {
        stores.clear();
        stores.addAll(response.stores);
        notifyDataSetChanged();
    }

    /** The next page, after the stores shown. */
    public void setStores(List<StoreLessDto> page) {
        int start = stores.size();
        stores.addAll(page);
        // Only the new range is announced, so rows already shown keep their state; the footer
        // stays after them.
        notifyItemRangeInserted(start, page.size());
    }

    /** Puts the store in place of the shown one with its id, or adds it. */
    public void addStore(StoreLessDto store) {
        // Stores are matched by id with a linear scan; the first match is replaced and redrawn in
        // place.
        for (int i = 0; i < stores.size(); i++) {
            if (stores.get(i).id.equals(store.id)) {
                stores.set(i, store);
                notifyItemChanged(i);
                return;
            }
        }
        stores.add(store);
        // No store had the id, so it is appended after the last store and before the footer.
        notifyItemInserted(stores.size() - 1);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // A full redraw, because the footer row can appear or vanish.
        notifyDataSetChanged();
    }

    public void setRetryVisible(boolean retryVisible) {
        this.retryVisible = retryVisible;
        notifyDataSetChanged();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /** A store takes one column, the footer row all of them. */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == TYPE_FOOTER ? columnCount : 1;
            }
        };
    }

    @Override
    public int getItemCount() {
        // The footer adds one row: 3 stores with hasMore true give 4 rows, and position 3 is the
        // footer. With both flags false there are 3 rows and no footer.
        return stores.size() + (hasMore || retryVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < stores.size() ? TYPE_STORE : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_STORE ? R.layout.browse_li_store : R.layout.browse_li_store_footer;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_FOOTER) {
            // When retry is shown the progress hides. Otherwise the footer is there only because
            // more pages remain, so progress shows.
            view.findViewById(R.id.store_footerProgress).setVisibility(retryVisible ? View.GONE : View.VISIBLE);
            View retryButton = view.findViewById(R.id.store_footerRetry);
            retryButton.setVisibility(retryVisible ? View.VISIBLE : View.GONE);
            retryButton.setOnClickListener(v -> retry.run());
            return;
        }
        StoreLessDto store = stores.get(position);
        ((TextView) view.findViewById(R.id.store_name)).setText(store.name);
        ((TextView) view.findViewById(R.id.store_address)).setText(store.address);
        TextView distance = view.findViewById(R.id.store_distance);
        // A null distance leaves the text empty and hides the view, so a recycled card does not
        // show the previous store's distance.
        distance.setText(store.distance != null ? view.getContext().getString(R.string.store_distance, store.distance) : null);
        distance.setVisibility(store.distance != null ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> presenter.onStoreClicked(store));
    }
}
