/*
 * Shows menu items as rows of name and price, taken from its own copy of the items, and passes a
 * tapped item to the presenter to open. Prices are formatted with the chain's currency once tenant
 * has been set.
 */
package com.mirotra.customer.core.store.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.store.injection.presenter.MenuPresenter;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;

import java.util.ArrayList;
import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Menu items with their prices; a tap opens the item. */
public class MenuItemsAdapter extends RecyclerView.Adapter<MenuItemsAdapter.Holder> {

    private final Activity activity;
    private final MenuPresenter presenter;
    /**
     * Filled only through setItems, which copies, so later changes to the caller's list never
     * reach it.
     */
    private final List<MenuItemDto> items = new ArrayList<>();
    /** The chain, for the prices' currency. */
    public TenantFullDto tenant;

    public MenuItemsAdapter(Activity activity, MenuPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    public void setItems(List<MenuItemDto> items) {
        this.items.clear();
        // A null list simply clears the rows.
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.store_li_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MenuItemDto item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.menuItem_name)).setText(item.name);
        ((TextView) holder.itemView.findViewById(R.id.menuItem_price)).setText(item.price == null ? ""
                : DateFormatter.formatPrice(item.promoPrice != null ? item.promoPrice : item.price, tenant == null ? null : tenant.currency));
        holder.itemView.setOnClickListener(v -> presenter.openItem(item));
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
