/*
 * Lays out one flat list, promos first and then menu categories, in a grid where every row uses
 * the same category layout. Span sizes make a promo fill a two-column row and a category fill one
 * column. Taps go to the promo listener or to the presenter.
 */
package com.mirotra.customer.core.store.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.promo.network.dto.PromoListDto;
import com.mirotra.customer.core.store.injection.presenter.MenuPresenter;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;

import java.util.ArrayList;
import java.util.List;

import ch.PromoSelectionListener;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The store's promos, each across the grid, then its categories, two a row. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {

    private final Activity activity;
    private final PromoSelectionListener promoListener;
    private final MenuPresenter presenter;
    /**
     * Holds PromoListDto and MenuCategoryDto objects; binding treats anything that is not a promo
     * as a category.
     */
    private final List<Object> rows = new ArrayList<>();

    public MenuAdapter(Activity activity, PromoSelectionListener promoListener, MenuPresenter presenter) {
        this.activity = activity;
        this.promoListener = promoListener;
        this.presenter = presenter;
    }

    public void setData(List<MenuCategoryDto> categories, List<PromoListDto> promos, TenantFullDto tenant, boolean subCategoriesEnabled) {
        // setData replaces everything, so rows never build up across calls; a null promo list
        // gives categories only.
        rows.clear();
        if (promos != null) {
            rows.addAll(promos);
        }
        rows.addAll(categories);
        // A full redraw, since the rows are rebuilt rather than changed one by one.
        notifyDataSetChanged();
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The 2 fits a grid of two columns. With promos [P] and categories [A, B, C], P
                // takes the first row, A and B share the second, and C sits alone in the third.
                return rows.get(position) instanceof PromoListDto ? 2 : 1;
            }
        };
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.store_li_menu_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object row = rows.get(position);
        TextView name = holder.itemView.findViewById(R.id.menuCategory_name);
        if (row instanceof PromoListDto) {
            PromoListDto promo = (PromoListDto) row;
            name.setText(promo.name);
            // The background is set on every bind, in both branches, because a recycled row may
            // have shown the other kind.
            name.setBackgroundResource(R.color.menu_promo_background);
            holder.itemView.setOnClickListener(v -> promoListener.onPromoSelected(promo));
        } else {
            MenuCategoryDto category = (MenuCategoryDto) row;
            name.setText(category.name);
            name.setBackgroundResource(R.color.menu_category_background);
            holder.itemView.setOnClickListener(v -> presenter.selectCategory(category));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
