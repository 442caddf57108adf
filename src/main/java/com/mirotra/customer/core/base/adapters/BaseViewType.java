/*
 * An abstract row kind: BaseAdapter asks matchesItem whether a row is of this kind, then calls
 * createViewHolder and bindViewHolder of the matching kind.
 */
package com.mirotra.customer.core.base.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** One kind of row of a {@link BaseAdapter}: which items it shows, its layout and its holder. */
public abstract class BaseViewType<T, VH extends RecyclerView.ViewHolder> {

    /**
     * Receives the adapter position and an item, which may be null before it loads.
     */
    public abstract boolean matchesItem(int position, Object item);

    public abstract int getLayoutId();

    /** The layout of a row whose item is not loaded yet. */
    public abstract int getPlaceholderLayoutId();

    public abstract void bindViewHolder(VH holder, T item);

    public abstract VH createViewHolder(ViewGroup parent);

    protected View inflate(ViewGroup parent) {
        // attachToRoot is false: the RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }
}
