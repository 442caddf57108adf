/*
 * Base of the paged promo lists: a subclass supplies the item class and a way to read each item's
 * coupon id, and fills the shared PromoViewHolder row in bind. The constructor builds the diff
 * rules and passes the click listener up to the base adapter. createItemTypes registers the only
 * row type, which matches items by class and builds holders that report taps to that same
 * listener.
 */
package com.mirotra.customer.core.promo.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mirotra.customer.core.base.adapters.BaseAdapter;
import com.mirotra.customer.core.base.adapters.BaseViewType;
import com.mirotra.customer.core.common.adapters.PromoClickListener;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** A paged promo list whose rows are {@link PromoViewHolder}s; promos are told apart by coupon id. */
abstract class PromoListAdapter<T> extends BaseAdapter<T> {

    private final Class<T> type;
    private final PromoClickListener promoClickListener;

    PromoListAdapter(Class<T> type, Function<T, String> couponId, PromoClickListener listener) {
        // Two rows are the same promo when their coupon ids match; Objects.equals also counts two
        // null ids as the same row.
        super(new DiffUtil.ItemCallback<T>() {
            @Override
            public boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem) {
                return Objects.equals(couponId.apply(oldItem), couponId.apply(newItem));
            }

            @Override
            public boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem) {
                // Contents match only for the very same object, so a freshly loaded copy of a
                // promo is bound again even when all its fields are equal.
                return oldItem == newItem;
            }
        }, listener::onPromoClick);
        this.type = type;
        this.promoClickListener = listener;
    }

    /** Binds the promo, or a row not loaded yet when it is null. */
    protected abstract void bind(PromoViewHolder holder, T promo);

    @Override
    protected List<BaseViewType> createItemTypes() {
        return Collections.singletonList(new BaseViewType<T, PromoViewHolder>() {
            @Override
            public boolean matchesItem(int position, Object item) {
                // isInstance is false for null and for items of any other class.
                return type.isInstance(item);
            }

            @Override
            public int getLayoutId() {
                return R.layout.promo_li;
            }

            @Override
            public int getPlaceholderLayoutId() {
                // The same layout as a loaded row, so a row still waiting for its promo takes up
                // the same space.
                return R.layout.promo_li;
            }

            @Override
            public void bindViewHolder(PromoViewHolder holder, T item) {
                bind(holder, item);
            }

            @Override
            public PromoViewHolder createViewHolder(ViewGroup parent) {
                return new PromoViewHolder(inflate(parent), promoClickListener);
            }
        });
    }

    @Override
    protected String getTag() {
        // Gives the concrete subclass's simple name, since this class is abstract.
        return getClass().getSimpleName();
    }
}
