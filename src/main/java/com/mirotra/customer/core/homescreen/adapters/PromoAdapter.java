/*
 * Binds personal promotions into rows that show progress toward a gift and opens the promo when a
 * row is tapped. For each row the quantities come from a ContentPersonalPromoDto built from the
 * item's category set when that set is non-empty, and otherwise from its item set.
 * formatPromoLabel both returns the first label and toggles the color and grey images. A tap reads
 * the same shared list by position and opens the promo by couponId.
 */
package com.mirotra.customer.core.homescreen.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.utils.StringResources;
import com.mirotra.customer.core.homescreen.network.dto.ContentPersonalPromoDto;

import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class PromoAdapter extends RecyclerView.Adapter {

    /**
     * Shared with every holder so that clicks read the current entry.
     */
    private final List<ContentPersonalPromoDto> promos;

    public PromoAdapter(List<ContentPersonalPromoDto> items) {
        this.promos = items;
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.home_screen_pers_promo_li, parent, false);
        return new PromoViewHolder(view, promos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPromoItem((PromoViewHolder) holder, position);
    }

    /**
     * Besides returning the text, this also switches the images by whether the goal is reached. For
     * example, qty 5 with 3 bought gives "need to buy" plus 2, and 5 bought gives gift available.
     * Each value is truncated before subtracting, so 5.0 minus 2.5 gives 3.
     */
    private String formatPromoLabel(PromoViewHolder holder, double boughtQty, double qty) {
        String noticeString;

        if (boughtQty >= qty) {
            holder.colorImage.setVisibility(View.VISIBLE);
            holder.greyImage.setVisibility(View.GONE);
            noticeString = StringResources.getString(R.string.promo_label_giftAvailable);
        } else {
            holder.colorImage.setVisibility(View.GONE);
            holder.greyImage.setVisibility(View.VISIBLE);
            noticeString = StringResources.getString(R.string.promo_label_needToBuy) + " " + ((int) qty - (int) boughtQty);
        }

        return noticeString;
    }

    public void bindPromoItem(PromoViewHolder holder, int position) {
        ContentPersonalPromoDto item = promos.get(position);

        // The title is cleared for a null item so a recycled row does not keep an old name.
        holder.titleText.setText(item != null ? item.name : null);

        // The category set takes priority; an empty or null category set falls through to the item
        // set, which is checked only for null.
        if (item != null && item.relevantSetCategories != null && item.relevantSetCategories.size() != 0) {
            // setup labels using common category quantity
            ContentPersonalPromoDto promoDto = new ContentPersonalPromoDto(item.relevantSetCategories);
            showLabels(holder);
            holder.promoText.setText(formatPromoLabel(holder, promoDto.boughQty, promoDto.qty));
            // The casts truncate, so 2.7 bought of 5 is shown as 2 and 5.
            holder.promo2Text.setText(StringResources.format(R.string.promo_label_boughtFormat, (int)promoDto.boughQty, (int)promoDto.qty));
        }
        else if (item != null && item.relevantSetItemsWithCommonQuantity != null) {
            // setup labels using product quantity
            ContentPersonalPromoDto promoDto = new ContentPersonalPromoDto(item.relevantSetItemsWithCommonQuantity);
            showLabels(holder);
            // This branch reads the boughQtyPromo and qtyPromo pair, not boughQty and qty.
            holder.promoText.setText(formatPromoLabel(holder, promoDto.boughQtyPromo, promoDto.qtyPromo));
            holder.promo2Text.setText(StringResources.format(R.string.promo_label_boughtFormat, (int)promoDto.boughQtyPromo, (int)promoDto.qtyPromo));
        }
        else {
            // Rows with neither set hide both labels, which showLabels brings back on a later
            // bind.
            holder.promoText.setVisibility(View.GONE);
            holder.promo2Text.setVisibility(View.GONE);
        }

    }

    /** A recycled row may come with the labels hidden. */
    private static void showLabels(PromoViewHolder holder) {
        holder.promoText.setVisibility(View.VISIBLE);
        holder.promo2Text.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return promos.size();
    }

    public static class PromoViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView promoText;
        TextView promo2Text;
        ImageView colorImage;
        ImageView greyImage;

        public PromoViewHolder(View view, List<ContentPersonalPromoDto> items) {
            super(view);
            // The lambda reads the adapter's list at click time, so taps follow list changes.
            view.setOnClickListener(v -> onPromoClicked(items, view, v));
            titleText = view.findViewById(R.id.text_pers_title);
            promoText = view.findViewById(R.id.text_pers_promo);
            promo2Text = view.findViewById(R.id.text_pers_promo2);
            colorImage = view.findViewById(R.id.image_promo_pic_color);
            greyImage = view.findViewById(R.id.image_promo_pic_grey);
        }

        private void onPromoClicked(List<ContentPersonalPromoDto> items, View view, View v) {
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            ContentPersonalPromoDto item = items.get(this.getAdapterPosition());
            // The context is cast to Activity, so the row must be inflated with an activity
            // context.
            Navigator.openPromo((Activity) view.getContext(), item.couponId, item.name);
        }
    }
}
